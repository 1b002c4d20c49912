/*
 * Converts a scanner's erase-border capability into four supported width ranges, one for each page
 * edge: left, right, top and bottom. Each range goes through the same MaxMinSupported factory and
 * is kept for the object's life. Callers read the range for the edge they set through the matching
 * getter.
 */
package jp.co.velralio.advop.ssdk.function.scan.supported;

import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Capability;

public final class EraseBorderSettingSupported {

	private final MaxMinSupported supportedEraseWidthLeftRange;
	private final MaxMinSupported supportedEraseWidthRightRange;
	private final MaxMinSupported supportedEraseWidthTopRange;
	private final MaxMinSupported supportedEraseWidthBottomRange;

	/**
	 * Each edge is converted on its own, so the four ranges can differ and each side's limits must
	 * be checked separately.
	 */
	public EraseBorderSettingSupported(Capability.EraseBorderSettingCapability capability) {
		supportedEraseWidthLeftRange = MaxMinSupported.getMaxMinSupported(capability.getEraseWidthLeftRange());
		supportedEraseWidthRightRange = MaxMinSupported.getMaxMinSupported(capability.getEraseWidthRightRange());
		supportedEraseWidthTopRange = MaxMinSupported.getMaxMinSupported(capability.getEraseWidthTopRange());
		supportedEraseWidthBottomRange = MaxMinSupported.getMaxMinSupported(capability.getEraseWidthBottomRange());
	}

	public MaxMinSupported getSupportedEraseWidthLeftRange() {
		return supportedEraseWidthLeftRange;
	}

	public MaxMinSupported getSupportedEraseWidthRightRange() {
		return supportedEraseWidthRightRange;
	}

	public MaxMinSupported getSupportedEraseWidthTopRange() {
		return supportedEraseWidthTopRange;
	}

	public MaxMinSupported getSupportedEraseWidthBottomRange() {
		return supportedEraseWidthBottomRange;
	}

}
