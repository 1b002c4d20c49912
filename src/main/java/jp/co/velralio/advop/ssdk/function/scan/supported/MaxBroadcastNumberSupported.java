package jp.co.velralio.advop.ssdk.function.scan.supported;

import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Capability;

/**
 * How many destinations one job may have: mail and folder destinations from the address book,
 * mail and folder destinations entered by hand, and all together. A number the device does not
 * report is 0.
 */
public final class MaxBroadcastNumberSupported {

	private final int supportedMails;
	private final int supportedFolders;
	private final int supportedManualMails;
	private final int supportedManualFolders;
	private final int supportedTotals;

	/**
	 * A null capability throws here. DestinationSettingSupported builds this only when the device
	 * reports the limits.
	 */
	public MaxBroadcastNumberSupported(Capability.MaxBroadcastNumberCapability capability) {
		supportedMails = intValue(capability.getMails());
		supportedFolders = intValue(capability.getFolders());
		supportedManualMails = intValue(capability.getManualMails());
		supportedManualFolders = intValue(capability.getManualFolders());
		supportedTotals = intValue(capability.getTotals());
	}

	/**
	 * Maps a missing count to 0 so the getters can return int. A caller cannot tell an unreported
	 * limit from a reported 0.
	 */
	private static int intValue(Integer value) {
		return (value == null) ? 0 : value;
	}

	public int getSupportedMails() {
		return supportedMails;
	}

	public int getSupportedFolders() {
		return supportedFolders;
	}

	public int getSupportedManualMails() {
		return supportedManualMails;
	}

	public int getSupportedManualFolders() {
		return supportedManualFolders;
	}

	public int getSupportedTotals() {
		return supportedTotals;
	}
}
