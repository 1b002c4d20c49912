package jp.co.velralio.advop.ssdk.function.scan.supported;

import java.util.List;

import jp.co.velralio.advop.ssdk.function.common.Conversions;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Capability;

/**
 * Immutable snapshot of what the scanner supports for magnifying to a paper size: the sizes (device
 * names, e.g. "iso_a4") and the ranges of a custom size, given either as short and long edge or as
 * x and y. A range the device does not report is null.
 */
public final class MagnificationSizeSupported {

	private final List<String> supportedScanSize;
	private final MaxMinSupported supportedShortEdge;
	private final MaxMinSupported supportedLongEdge;
	private final MaxMinSupported supportedCustomX;
	private final MaxMinSupported supportedCustomY;

	public MagnificationSizeSupported(Capability.MagnificationSizeCapability capability) {
		// Sizes stay as the device's strings and are not mapped to an enum, so no size is dropped
		// here.
		supportedScanSize = Conversions.getList(capability.getSizeList());
		// Each of the four ranges can be null on its own, so check every one before use.
		supportedShortEdge = MaxMinSupported.getMaxMinSupported(capability.getCustomShortEdgeRange());
		supportedLongEdge = MaxMinSupported.getMaxMinSupported(capability.getCustomLongEdgeRange());
		supportedCustomX = MaxMinSupported.getMaxMinSupported(capability.getCustomXRange());
		supportedCustomY = MaxMinSupported.getMaxMinSupported(capability.getCustomYRange());
	}

	public List<String> getSupportedScanSize() {
		return supportedScanSize;
	}

	public MaxMinSupported getSupportedShortEdge() {
		return supportedShortEdge;
	}

	public MaxMinSupported getSupportedLongEdge() {
		return supportedLongEdge;
	}

	public MaxMinSupported getSupportedCustomX() {
		return supportedCustomX;
	}

	public MaxMinSupported getSupportedCustomY() {
		return supportedCustomY;
	}
}
