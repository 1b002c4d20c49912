/*
 * Builds a read-only view of one e-mail capability object, converting each field once in the
 * constructor; the getters only hand back the stored results. Length limits go through
 * MaxLengthSupported.getMaxLengthSupported, so a limit the device leaves out becomes null rather
 * than 0. The four option lists are turned into attribute types by those types' own
 * getSupportedValue methods. The body text array is kept exactly as the device object gave it, and
 * the admin-sender flag is the only field forced to a primitive, so it has no null state.
 */
package jp.co.velralio.advop.ssdk.function.scan.supported;

import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileEmailingMethod;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ReceptionNotice;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmimeEncryption;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmimeSignature;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.BodyTextArray;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Capability;

/**
 * Snapshot of the e-mail settings the scanner supports: the longest subject and body (null when
 * not reported), the registered body texts, S/MIME signature and encryption, reception notice, the
 * ways to send the file and whether the administrator's address is the sender.
 */
public final class EmailSettingSupported {

	private final MaxLengthSupported supportedSubjectLength;
	private final MaxLengthSupported supportedBodyLength;
	/**
	 * Stored as the capability's own object, not copied or converted, so the getter returns that
	 * same instance.
	 */
	private final BodyTextArray supportedBodyTextList;
	private final List<SmimeSignature> supportedSmimeSignatureList;
	private final List<SmimeEncryption> supportedSmimeEncryptionList;
	private final List<ReceptionNotice> supportedReceptionNoticeList;
	private final List<FileEmailingMethod> supportedFileEmailingMethodList;
	private final boolean adminAddressAsSender;

	public EmailSettingSupported(Capability.EmailSettingCapability capability) {
		supportedSubjectLength = MaxLengthSupported.getMaxLengthSupported(capability.getSubjectMaxLength());
		supportedBodyLength = MaxLengthSupported.getMaxLengthSupported(capability.getBodyMaxLength());
		supportedBodyTextList = capability.getBodyTextList();
		supportedSmimeSignatureList = SmimeSignature.getSupportedValue(capability.getSmimeSignatureList());
		supportedSmimeEncryptionList = SmimeEncryption.getSupportedValue(capability.getSmimeEncryptionList());
		supportedReceptionNoticeList = ReceptionNotice.getSupportedValue(capability.getReceptionNoticeList());
		supportedFileEmailingMethodList = FileEmailingMethod.getSupportedValue(capability.getFileEmailingMethodList());
		// The Boolean is checked before unboxing, since unboxing null throws NullPointerException;
		// null and FALSE both give false, and only TRUE gives true.
		Boolean admin = capability.getAdminAddressAsSender();
		adminAddressAsSender = (admin != null) && admin;
	}

	public MaxLengthSupported getSupportedSubjectLength() {
		return supportedSubjectLength;
	}

	public MaxLengthSupported getSupportedBodyLength() {
		return supportedBodyLength;
	}

	/**
	 * @return the registered body texts, or null when the device reports none
	 */
	public BodyTextArray getSupportedBodyTextList() {
		return supportedBodyTextList;
	}

	public List<SmimeSignature> getSupportedSmimeSignatureList() {
		return supportedSmimeSignatureList;
	}

	public List<SmimeEncryption> getSupportedSmimeEncryptionList() {
		return supportedSmimeEncryptionList;
	}

	public List<ReceptionNotice> getSupportedReceptionNoticeList() {
		return supportedReceptionNoticeList;
	}

	public List<FileEmailingMethod> getSupportedFileEmailingMethodList() {
		return supportedFileEmailingMethodList;
	}

	public boolean getAdminAddressAsSender() {
		return adminAddressAsSender;
	}
}
