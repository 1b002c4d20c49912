/*
 * Converts a scanner's dropout-color capability into the lists of supported erase colors and erase
 * color levels. Both lists are built once in the constructor and returned by the two getters.
 */
package jp.co.velralio.advop.ssdk.function.scan.supported;

import java.util.List;

import jp.co.velralio.advop.ssdk.function.common.Conversions;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Capability;

public final class DropoutColorSettingSupported {

	private final List<String> supportedEraseColor;
	private final List<String> supportedEraseColorLevel;

	/**
	 * A null capability throws NullPointerException here, before either list is built.
	 */
	public DropoutColorSettingSupported(Capability.DropoutColorSettingCapability capability) {
		supportedEraseColor = Conversions.getList(capability.getEraseColorList());
		supportedEraseColorLevel = Conversions.getList(capability.getEraseColorLevel());
	}

	public List<String> getSupportedEraseColorList() {
		return supportedEraseColor;
	}

	public List<String> getSupportedEraseColorLevelList() {
		return supportedEraseColorLevel;
	}

}
