/*
 * Mirrors the application's lifecycle onto a help service through a PAUSE/RESUME state machine
 * that starts in PAUSE. executeCommand forwards only four command IDs, using the command itself as
 * both event and parameter. A start that is not in shortcut mode moves PAUSE to RESUME and asks
 * the receiver to start the help service. A stop or exit moves back to PAUSE and asks it to end.
 * Help-info responses are forwarded to the receiver from either state without a transition.
 * Help-service events from the receiver are relayed to the service as a help-info request
 * notification.
 */
package jp.co.velralio.advop.smartapp.application;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandControlException;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.impl.HelpServiceEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.HelpServiceEventReceiver;

public class SmartAppAssist implements SmartAppFunction, HelpServiceEventListener {

	private static final String TAG = "SS:AP:AppAsst";

	/**
	 * Double-brace initialisation builds an anonymous HashSet subclass. This set is the filter
	 * executeCommand applies before feeding the state machine.
	 */
	private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {
		{
			add(SmartAppCmdId.REQUEST_APPSTART);
			add(SmartAppCmdId.REQUEST_APPSTOP);
			add(SmartAppCmdId.REQUEST_APPEXIT);
			add(SmartAppCmdId.REQUEST_HELP_SERVICE_INFO_RES);
		}
	};

	/**
	 * Lnch Help Service State
	 *
	 */
	private static enum HelpServiceState implements SmartAppState {

		/** 一時停止 */
		PAUSE {
			@Override
			public SmartAppState getNextState(SmartAppFunction function, GenericId event, Object param) throws CommandControlException {

				if (event == SmartAppCmdId.REQUEST_APPSTART) {
					// ショートカットから起動された場合はヘルプ再開しない
					boolean isShortcutMode = ((SmartAppCommand)param).getParams().getBoolean("IS_SHORTCUT_MODE", false);
					if (!isShortcutMode) {
						return RESUME;
					}
				}

				// A shortcut start, and every event other than APPSTART, goes to the shared
				// handler. There, a help-info response is forwarded and null is returned.
				return super.getNextState(function, event, param);
			}

			@Override
			public void entry(SmartAppFunction function, Object param) {
				SmartAppAssist assist = (SmartAppAssist)function;
				// The initial PAUSE value is set directly in the field, so the end request is sent
				// only on a transition from RESUME.
				assist.mReceiver.reqEndHelpService();
			}

		},

		/** 再開 */
		RESUME {
			@Override
			public SmartAppState getNextState(SmartAppFunction function, GenericId event, Object param) throws CommandControlException {
				// Stop and exit are treated alike. Either one ends the help service.
				if (event == SmartAppCmdId.REQUEST_APPSTOP) {
					return PAUSE;
				} else if (event == SmartAppCmdId.REQUEST_APPEXIT) {
					return PAUSE;
				}

				return super.getNextState(function, event, param);
			}

			@Override
			public void entry(SmartAppFunction function, Object param) {
				SmartAppAssist assist = (SmartAppAssist)function;
				assist.mReceiver.reqStartHelpService();
			}
		};

		@Override
		public SmartAppState getNextState(SmartAppFunction function, GenericId event, Object param) throws CommandControlException {

			SmartAppAssist assist = (SmartAppAssist)function;
			// Handled at enum level, so a help-info response is forwarded in both PAUSE and
			// RESUME. The method still returns null, so the state is unchanged.
			if (event == SmartAppCmdId.REQUEST_HELP_SERVICE_INFO_RES) {
				SmartAppCommand command = (SmartAppCommand)param;
				assist.mReceiver.reqHelpInfoRes(command.getParams());
			}
			return null;
		}

		@Override
		public void entry(SmartAppFunction function, Object param) {}

		@Override
		public void exit(SmartAppFunction function, Object param) {}

	}

	private final SmartAppService mService;
	private AtomicReference<HelpServiceState> mHelpServiceState = new AtomicReference<HelpServiceState>(HelpServiceState.PAUSE);
	private final HelpServiceEventReceiver mReceiver;

	public SmartAppAssist(SmartAppService service, HelpServiceEventReceiver receiver) {
		mService = service;
		mReceiver = receiver;
		mReceiver.addHelpServiceListener(this);
	}

	/**
	 * Unlike a swallowed exception, a CommandControlException from the transition propagates out
	 * through executeCommand.
	 */
	private void procEvent(GenericId event, Object param) throws CommandControlException {
		mHelpServiceState.set((HelpServiceState) SmartAppState.StateUtils.procStateEvent(this, mHelpServiceState.get(), event, param));
	}

	/**
	 * No events from this interface are handled. Help-service traffic arrives through
	 * onReceiveHelpServiceEvent instead.
	 */
	@Override
	public void onReceiveEvent(GenericId event, ParamSet param) {
	}

	@Override
	public void onReceiveHelpServiceEvent() {

		// The relayed notification carries no parameters. The answer is expected to come back as a
		// REQUEST_HELP_SERVICE_INFO_RES command.
		mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_HELP_SERVICE_INFO_ASK, null);

	}

	@Override
	public void executeCommand(SmartAppCommand command) throws CommandControlException {

		if (USING_COMMAND.contains(command.getCommand())) {
			// The command ID doubles as the event, so the states compare events directly against
			// SmartAppCmdId values.
			procEvent(command.getCommand(), command);
		}

	}

}
