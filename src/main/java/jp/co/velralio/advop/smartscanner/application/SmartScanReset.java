/*
 * Turns scan-service reset notifications into local commands and ties the auto-reset timer to the
 * scanner's busy state. After connect() registers the listener, the scan service's timer-count
 * changes and setting resets are wrapped as SmartAppCommands and sent back through the
 * SmartScanService, with this object as sender. Separately, onReceiveEvent watches app-state
 * changes and starts or stops the timer under the APP_BUSY reason. getAutoResetTime converts the
 * configured timeout to milliseconds.
 */
package jp.co.velralio.advop.smartscanner.application;

import java.util.EnumSet;

import jp.co.velralio.advop.ssdk.function.scan.AutoResetTimer;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.scan.ScanService;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStateReason;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanServiceAttributeEvent;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanServiceAttributeListener;

public class SmartScanReset extends SmartAppReset {

	private static final String TAG = "SS:AP:ScnRst";

	// APP states which are judged as "busy".
	private static final EnumSet<ScannerState> APPSTATE_BUSY = EnumSet.of(ScannerState.MAINTENANCE);

	private final SmartScanService mService;
	private final ScanService mScanService;

	/**
	 * Listener registered in connect(). attributeUpdate is ignored, and only the two reset
	 * callbacks produce commands.
	 */
	private ScanServiceAttributeListener mScanServiceListener = new ScanServiceAttributeListener() {

		@Override
		public void attributeUpdate(ScanServiceAttributeEvent event) {
		}

		@Override
		public void resetTimer(String reason) {
			// Only the exact strings "counting" and "not_counting" are forwarded, and any other
			// reason, including null, sends nothing.
			if ("counting".equals(reason)) {
				SmartAppCommand command = new SmartAppCommand(LocalEventId.NOTIFY_TIMER_COUNTING, null);
				mService.executeFunctionCommand(SmartScanReset.this, command);
			} else if ("not_counting".equals(reason)) {
				SmartAppCommand command = new SmartAppCommand(LocalEventId.NOTIFY_TIMER_NOT_COUNTING, null);
				mService.executeFunctionCommand(SmartScanReset.this, command);
			}
		}

		@Override
		public void resetSetting(String reason) {
			ParamSet params = new ParamSet();
			// The reason string is matched against the ScanJobStateReason names, and anything
			// else, null included, falls back to APP_RESET, so every call sends a NOTIFY_RESET
			// command.
			if (ScanJobStateReason.CHARGE_UNIT_LIMIT.toString().equals(reason)) {
				params.put("RESET_REASON", ResetReason.CHARGE_UNIT_LIMIT);
			} else if (ScanJobStateReason.OTHER.toString().equals(reason)) {
				params.put("RESET_REASON", ResetReason.OTHER);
			} else {
				params.put("RESET_REASON", ResetReason.APP_RESET);
			}

			SmartAppCommand command = new SmartAppCommand(LocalEventId.NOTIFY_RESET, params);
			mService.executeFunctionCommand(SmartScanReset.this, command);
		}
	};

	public SmartScanReset(SmartAppService service, AutoResetTimer timer, ScanService scanService) {
		super(service, timer);
		// The cast throws ClassCastException unless the service passed in is a SmartScanService.
		this.mService = (SmartScanService) service;
		this.mScanService = scanService;
	}

	@Override
	protected void connect() {
		Logger.i(TAG, "connect()");

		mScanService.addScanResetEventListener(mScanServiceListener);
	}

	@Override
	protected long getAutoResetTime() {
		// The configured value is in seconds, so for example 60 gives 60000 ms.
		return mService.getConfigurationDataHolder().getAutoResetTimer() * 1000;
	}

	@Override
	protected void destroy() {
		super.destroy();
	}

	@Override
	public void onReceiveEvent(GenericId id, ParamSet params) {
		// Call super class method to process common things.
		super.onReceiveEvent(id, params);

		if (id == SmartAppEventId.EVENT_CHANGE_APPSTATE) {
			ScanServiceAttributeSet attrs = (ScanServiceAttributeSet)params.get("APP_STATE");
			if (attrs != null) {
				// Judge whether APP is "busy" or not.
				ScannerState state = (ScannerState) attrs.get(ScannerState.class);
				// EnumSet.contains(null) is false, so a missing ScannerState counts as not busy.
				// The timer is restarted only while APP_BUSY is one of its stop reasons, so
				// repeated not-busy states do nothing. During MAINTENANCE it is stopped under that
				// reason.
				if (!APPSTATE_BUSY.contains(state)
						&& mService.getAutoResetTimer().getStopReason(ResetStopReason.APP_BUSY)) {
					// Change from "busy" to "not busy" -> start timer
					startTimer(ResetStopReason.APP_BUSY);
				} else if (APPSTATE_BUSY.contains(state)) {
					// change from "not busy" to "busy" -> stop timer
					stopTimer(ResetStopReason.APP_BUSY);
				}
			}
		}
	}
}
