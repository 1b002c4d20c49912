package jp.co.velralio.advop.ssdk.function.scan.supported;

import java.util.List;

import jp.co.velralio.advop.ssdk.function.common.Conversions;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Capability;

/**
 * Immutable snapshot of the PDF settings the scanner supports: the kinds of PDF ("pdf_normal",
 * "pdf_high_compress", "pdf_a"), the high quality mode of high compression PDF and the digital
 * signature.
 */
public final class PdfSettingSupported {

	private final List<String> supportedPdfTypeList;
	private final List<Boolean> supportedHighCompressionPdfHighqualityModeList;
	private final List<Boolean> supportedDigitalSignatureList;

	public PdfSettingSupported(Capability.PdfSettingCapability capability) {
		// PDF types stay as the device's strings and are not filtered, so a type unknown to this
		// code still appears. The enum-mapped lists elsewhere behave differently.
		supportedPdfTypeList = Conversions.getList(capability.getPdfTypeList());
		supportedHighCompressionPdfHighqualityModeList =
				Conversions.getList(capability.getHighCompressionPdfHighqualityModeList());
		// The field name differs from the capability getter it reads, which names a digital
		// signature PDF list.
		supportedDigitalSignatureList = Conversions.getList(capability.getDigitalSignaturePdfList());
	}

	public List<String> getSupportedPdfTypeList() {
		return supportedPdfTypeList;
	}

	public List<Boolean> getSupportedHighCompressionPdfHighqualityModeList() {
		return supportedHighCompressionPdfHighqualityModeList;
	}

	public List<Boolean> getSupportedDigitalSignatureList() {
		return supportedDigitalSignatureList;
	}
}
