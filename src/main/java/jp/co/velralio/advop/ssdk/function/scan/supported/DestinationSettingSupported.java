package jp.co.velralio.advop.ssdk.function.scan.supported;

import java.util.List;

import jp.co.velralio.advop.ssdk.function.common.Conversions;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Capability;

/**
 * Immutable snapshot of the destinations the scanner supports: the kinds ("mail", "smb", "ftp",
 * "ncp"), how many destinations a job may have (null when not reported) and the FTP settings.
 */
public final class DestinationSettingSupported {

	private final List<String> supportedDestinationKinds;
	private final MaxBroadcastNumberSupported maxBroadcastNumber;
	private final FtpAddressManualDestinationSettingSupported supportedFtpAddressManualDestinationSetting;

	public DestinationSettingSupported(Capability.DestinationSettingCapability capability) {
		supportedDestinationKinds = Conversions.getList(capability.getDestinationKindList());
		Capability.MaxBroadcastNumberCapability max = capability.getMaxBroadcastNumber();
		// The broadcast limit is optional, so the getter returns null when the device omits it and
		// callers must check before reading its counts.
		maxBroadcastNumber = (max == null) ? null : new MaxBroadcastNumberSupported(max);
		// The FTP part is always built, even when the device lists no character codes.
		supportedFtpAddressManualDestinationSetting =
				new FtpAddressManualDestinationSettingSupported(capability.getFtpCharacterCodeList());
	}

	public List<String> getSupportedDestinationKinds() {
		return supportedDestinationKinds;
	}

	public MaxBroadcastNumberSupported getMaxBroadcastNumber() {
		return maxBroadcastNumber;
	}

	public FtpAddressManualDestinationSettingSupported getSupportedFtpAddressManualDestinationSetting() {
		return supportedFtpAddressManualDestinationSetting;
	}
}
