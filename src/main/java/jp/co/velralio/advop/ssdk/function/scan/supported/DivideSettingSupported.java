/*
 * Converts a scanner's divide-setting capability into the supported per-sheets range and the list
 * of supported division-check flags. Both are computed once in the constructor and afterwards only
 * read through the getters.
 */
package jp.co.velralio.advop.ssdk.function.scan.supported;

import java.util.List;

import jp.co.velralio.advop.ssdk.function.common.Conversions;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Capability;

public final class DivideSettingSupported {

	private final MaxMinSupported supportedPerSheets;
	private final List<Boolean> supportedDivisionCheck;

	/**
	 * The capability must be non-null; each getter returns the object built here.
	 */
	public DivideSettingSupported(Capability.DivideSettingCapability capability) {
		supportedPerSheets = MaxMinSupported.getMaxMinSupported(capability.getPerSheetsRange());
		supportedDivisionCheck = Conversions.getList(capability.getDivisionCheckList());
	}

	public MaxMinSupported getSupportedPerSheets() {
		return supportedPerSheets;
	}

	public List<Boolean> getSupportedDivisionCheck() {
		return supportedDivisionCheck;
	}

}
