package jp.co.velralio.advop.ssdk.function.scan.supported;

import java.util.List;

import jp.co.velralio.advop.ssdk.function.common.Conversions;

/**
 * What the scanner supports for FTP destinations entered by hand: the character codes of the
 * server ("ascii", "sjis", "euc"); empty when the code cannot be chosen.
 */
public final class FtpAddressManualDestinationSettingSupported {

	private final List<String> supportedCharacterCodes;

	/**
	 * Callers pass the device's raw list, and it is stored only after going through
	 * Conversions.getList.
	 */
	public FtpAddressManualDestinationSettingSupported(List<String> characterCodes) {
		supportedCharacterCodes = Conversions.getList(characterCodes);
	}

	public List<String> getSupportedCharacterCodes() {
		return supportedCharacterCodes;
	}
}
