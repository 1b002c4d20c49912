/*
 * Converts a scanner's erase-center capability into the single supported erase width range, fixed
 * at construction.
 */
package jp.co.velralio.advop.ssdk.function.scan.supported;

import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Capability;

public final class EraseCenterSettingSupported {

	private final MaxMinSupported supportedEraseWidthRange;

	/**
	 * A null capability throws NullPointerException before the range is built.
	 */
	public EraseCenterSettingSupported(Capability.EraseCenterSettingCapability capability) {
		supportedEraseWidthRange = MaxMinSupported.getMaxMinSupported(capability.getEraseWidthRange());
	}

	public MaxMinSupported getSupportedEraseWidthRange() {
		return supportedEraseWidthRange;
	}

}
