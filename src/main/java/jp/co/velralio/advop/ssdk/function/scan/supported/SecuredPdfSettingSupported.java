/*
 * Turns one secured-PDF capability object into typed, read-only values once, in the constructor,
 * and the getters only return what it stored. The yes/no lists pass through Conversions.getList
 * and the two password limits through MaxLengthSupported.getMaxLengthSupported. The encryption
 * levels and print permissions are each mapped string by string with their fromString methods, in
 * one loop apiece. Encryption and document security each pair a yes/no list with a separate
 * password length, and each length is null-checked on its own.
 */
package jp.co.velralio.advop.ssdk.function.scan.supported;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.common.Conversions;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SecuredPdfSetting;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Capability;

/**
 * Immutable snapshot of the PDF security the scanner supports: encryption with its password
 * length and levels, document security with its password length, and the print, edit and
 * copy/extract permissions. Unknown levels and print permissions are dropped; a password length
 * the device does not report is null.
 */
public final class SecuredPdfSettingSupported {

	private final List<Boolean> supportedEncryptionList;
	private final MaxLengthSupported supportedEncryptionPasswordLength;
	private final List<SecuredPdfSetting.EncryptionLevel> supportedEncryptionLevelList;
	private final List<Boolean> supportedDocumentSecurityList;
	private final MaxLengthSupported supportedDocumentSecurityPasswordLength;
	private final List<SecuredPdfSetting.AllowPrint> supportedAllowPrintList;
	private final List<Boolean> supportedAllowEditList;
	private final List<Boolean> supportedAllowCopyAndExtractList;

	public SecuredPdfSettingSupported(Capability.SecuredPdfSettingCapability capability) {
		supportedEncryptionList = Conversions.getList(capability.getEncryptionList());
		supportedEncryptionPasswordLength =
				MaxLengthSupported.getMaxLengthSupported(capability.getEncryptionPasswordMaxLength());
		List<SecuredPdfSetting.EncryptionLevel> levels = new ArrayList<SecuredPdfSetting.EncryptionLevel>();
		for (String value : Conversions.getList(capability.getEncryptionLevelList())) {
			SecuredPdfSetting.EncryptionLevel level = SecuredPdfSetting.EncryptionLevel.fromString(value);
			// fromString returns null for a level it cannot map, and the loop drops those, so the
			// list holds only known levels in the device's order; four reported levels with one
			// unknown leave three.
			if (level != null) {
				levels.add(level);
			}
		}
		// Wrapped so callers cannot add or remove levels; the local list is not kept anywhere
		// else, so the snapshot cannot change after construction.
		supportedEncryptionLevelList = Collections.unmodifiableList(levels);
		supportedDocumentSecurityList = Conversions.getList(capability.getDocumentSecurityList());
		// Read separately from the encryption password limit; either may be null while the other
		// holds a value.
		supportedDocumentSecurityPasswordLength =
				MaxLengthSupported.getMaxLengthSupported(capability.getDocumentSecurityPasswordMaxLength());
		List<SecuredPdfSetting.AllowPrint> prints = new ArrayList<SecuredPdfSetting.AllowPrint>();
		for (String value : Conversions.getList(capability.getAllowPrintList())) {
			SecuredPdfSetting.AllowPrint print = SecuredPdfSetting.AllowPrint.fromString(value);
			// Same filtering as the encryption levels: print permissions that fromString cannot
			// map are left out.
			if (print != null) {
				prints.add(print);
			}
		}
		supportedAllowPrintList = Collections.unmodifiableList(prints);
		supportedAllowEditList = Conversions.getList(capability.getAllowEditList());
		supportedAllowCopyAndExtractList = Conversions.getList(capability.getAllowCopyAndExtractList());
	}

	public List<Boolean> getSupportedEncryptionList() {
		return supportedEncryptionList;
	}

	public MaxLengthSupported getSupportedEncryptionPasswordLength() {
		return supportedEncryptionPasswordLength;
	}

	public List<SecuredPdfSetting.EncryptionLevel> getSupportedEncryptionLevelList() {
		return supportedEncryptionLevelList;
	}

	public List<Boolean> getSupportedDocumentSecurityList() {
		return supportedDocumentSecurityList;
	}

	public MaxLengthSupported getSupportedDocumentSecurityPasswordLength() {
		return supportedDocumentSecurityPasswordLength;
	}

	public List<SecuredPdfSetting.AllowPrint> getSupportedAllowPrintList() {
		return supportedAllowPrintList;
	}

	public List<Boolean> getSupportedAllowEditList() {
		return supportedAllowEditList;
	}

	public List<Boolean> getSupportedAllowCopyAndExtractList() {
		return supportedAllowCopyAndExtractList;
	}
}
