/*
 * Converts one OCR capability object into typed, read-only lists once, in the constructor, and the
 * getters return what it built. Language strings pass through OcrLanguage.fromString and keep
 * their order, while the two yes/no lists go through Conversions.getList without a change of type.
 */
package jp.co.velralio.advop.ssdk.function.scan.supported;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.common.Conversions;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OcrSetting;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Capability;

/**
 * Immutable snapshot of the OCR settings the scanner supports: the languages (unknown ones are
 * dropped), omitting blank pages and naming the file from the text.
 */
public final class OcrSettingSupported {

	private final List<OcrSetting.OcrLanguage> supportedOcrLanguageList;
	private final List<Boolean> supportedOmitBlankPageList;
	private final List<Boolean> supportedAutoFileNameList;

	public OcrSettingSupported(Capability.OcrSettingCapability capability) {
		List<OcrSetting.OcrLanguage> languages = new ArrayList<OcrSetting.OcrLanguage>();
		for (String value : Conversions.getList(capability.getOcrLanguageList())) {
			OcrSetting.OcrLanguage language = OcrSetting.OcrLanguage.fromString(value);
			// fromString gives null for a string it does not know, and such entries are skipped:
			// if the device lists three languages and one is not recognized, the list holds the
			// other two.
			if (language != null) {
				languages.add(language);
			}
		}
		supportedOcrLanguageList = Collections.unmodifiableList(languages);
		supportedOmitBlankPageList = Conversions.getList(capability.getOmitBlankPageList());
		supportedAutoFileNameList = Conversions.getList(capability.getAutoFileNameList());
	}

	public List<OcrSetting.OcrLanguage> getSupportedOcrLanguageList() {
		return supportedOcrLanguageList;
	}

	public List<Boolean> getSupportedOmitBlankPageList() {
		return supportedOmitBlankPageList;
	}

	public List<Boolean> getSupportedAutoFileNameList() {
		return supportedAutoFileNameList;
	}
}
