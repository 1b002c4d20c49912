package jp.co.velralio.advop.ssdk.function.scan.supported;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.common.Conversions;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileSetting;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Capability;

/**
 * Immutable snapshot of the file settings the scanner supports: the file formats (unknown ones are
 * dropped), single and/or multi page files, the longest file name and the range of the start
 * number of single page files (null when not reported).
 */
public final class FileSettingSupported {

	private final List<FileSetting.FileFormat> supportedFileFormatList;
	private final List<Boolean> supportedMultiPageFormatList;
	private final MaxLengthSupported supportedFileNameLength;
	private final MaxMinSupported supportedStartNoRange;

	public FileSettingSupported(Capability.FileSettingCapability capability) {
		// Each device string is mapped through fromString. A string it does not recognise gives
		// null and is skipped, so the list can be shorter than the device's.
		List<FileSetting.FileFormat> formats = new ArrayList<FileSetting.FileFormat>();
		for (String value : Conversions.getList(capability.getFileFormatList())) {
			FileSetting.FileFormat format = FileSetting.FileFormat.fromString(value);
			if (format != null) {
				formats.add(format);
			}
		}
		// Wrapped unmodifiable so the snapshot cannot be changed through the getter. The device's
		// order is kept.
		supportedFileFormatList = Collections.unmodifiableList(formats);
		supportedMultiPageFormatList = Conversions.getList(capability.getMultiPageFormatList());
		supportedFileNameLength = MaxLengthSupported.getMaxLengthSupported(capability.getFileNameMaxLength());
		// Null when the device reports no start number range.
		supportedStartNoRange = MaxMinSupported.getMaxMinSupported(capability.getStartNoRange());
	}

	public List<FileSetting.FileFormat> getSupportedFileFormatList() {
		return supportedFileFormatList;
	}

	public List<Boolean> getSupportedMultiPageFormatList() {
		return supportedMultiPageFormatList;
	}

	public MaxLengthSupported getSupportedFileNameLength() {
		return supportedFileNameLength;
	}

	public MaxMinSupported getSupportedStartNoRange() {
		return supportedStartNoRange;
	}
}
