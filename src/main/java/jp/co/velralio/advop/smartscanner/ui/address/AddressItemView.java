/*
 * Static helpers that show one scan destination in a list row view and edit a manually typed mail
 * address in place. updateView clears the row's texts, then chooses icon, texts and the TO/CC/BCC
 * button by the concrete type of the destination. The button cycles TO, CC, BCC and back to TO.
 * Address book entries change through the destination data holder, which can refuse, while manual
 * and LDAP mail entries are set directly. openSoftKeyboardPreparation and
 * closeSoftKeyboardPreparation work as a pair on the same row: the first hides the address text
 * and returns a prefilled EditText, and the second writes back only valid input and shows the text
 * again.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanBackKeyDetectableEditText;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.util.StringUtils;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FtpAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.LdapDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MailAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.NcpAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmbAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmimeEncryption;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;

/**
 * 宛先登録用アイテムViewクラス.
 *
 */
public class AddressItemView{

	/**
	 * アドレス情報に応じてアイテムビューの表示を更新する。
	 * メール種別ボタンはTO->CC->BCC->TOの順で切り替えてボタン表記を更新する。
	 * @param actitivy	Activity
	 * @param view		アドレス情報が表示されるアイテムビュー
	 * @param destItem	アドレス情報
	 */
	public static void updateView(
			final Activity actitivy,
			View view,
			final DestinationSettingItem destItem) {

		// The row view must contain every id looked up here and below.
		ImageView icon = (ImageView) view.findViewById(R.id.icon_service);
        TextView entry = (TextView) view.findViewById(R.id.item_address_entry);
        TextView address = (TextView) view.findViewById(R.id.item_address_path);
        TextView address_direct = (TextView) view.findViewById(R.id.item_address_direct);

		// All three texts are cleared first because a row view may be reused; each branch below
		// fills only the fields that apply to it.
		entry.setText("");
		address.setText("");
		address_direct.setText("");

		ImageView security = (ImageView) view.findViewById(R.id.icon_pict_secure);

		final TextView change = (TextView)view.findViewById(R.id.address_change_mail_type);
		// The button starts hidden, and only the mail branches show it. The listener is replaced
		// on every call and captures this call's destItem.
		change.setVisibility(View.GONE);
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddressbookDestinationSetting.MailToCcBcc current = null;
				AddressbookDestinationSetting addressbookDest = null;
				MailAddressManualDestinationSetting mailManualDest = null;
				LdapDestinationSetting ldapDest = null;
				// Only these three types carry a mail type. For any other type, current stays null
				// and nothing is changed.
				if (destItem instanceof AddressbookDestinationSetting) {
					addressbookDest = (AddressbookDestinationSetting) destItem;
					current = addressbookDest.getMailToCcBcc();
				} else if (destItem instanceof MailAddressManualDestinationSetting) {
					mailManualDest = (MailAddressManualDestinationSetting) destItem;
					current = mailManualDest.getMailToCcBcc();
				} else if (destItem instanceof LdapDestinationSetting) {
					ldapDest = (LdapDestinationSetting) destItem;
					current = ldapDest.getMailToCcBcc();
				}

				if (current != null) {
					// Advances the mail type one step: TO becomes CC, CC becomes BCC and BCC
					// becomes TO. For example, a button showing CC switches to BCC.
					switch(current) {
					case TO : current = AddressbookDestinationSetting.MailToCcBcc.CC; break;
					case CC : current = AddressbookDestinationSetting.MailToCcBcc.BCC; break;
					case BCC : current = AddressbookDestinationSetting.MailToCcBcc.TO; break;
					}
				}
				// Address book entries change only through isChangeMailToCcBcc. When it returns
				// false, the click ends with no buzzer, no relabel and no event.
				if (addressbookDest != null) {
					// アドレス帳の宛先はデータホルダー経由で変更する
					SmartScanApplication application
						= (SmartScanApplication)((SmartAppActivity) actitivy).getSmartAppApplication();
					ScanDestinationSettingDataHolder scanDestinationSettingDataHolder
						= (ScanDestinationSettingDataHolder)application.getDestinationSettingDataHolder();
					if (!scanDestinationSettingDataHolder.isChangeMailToCcBcc((SmartAppActivity) actitivy, addressbookDest, current)) {
						return;
					}
				} else if (mailManualDest != null) {
					mailManualDest.setMailToCcBcc(current);
				} else if (ldapDest != null) {
					ldapDest.setMailToCcBcc(current);
				}
				// Reached only after the change is applied. The click plays the buzzer and
				// relabels the button; v is cast to Button, so the layout's
				// address_change_mail_type view must be a Button. It then sends
				// UIEVENT_UPDATE_DEST_NUM so the mail destination count can be updated.
				Buzzer.play(0);
				((Button) v).setText(getMailTypeText(current));

				// メールの宛先数更新
				((SmartAppActivity) actitivy).sendUIEvent(
						new UIEvent(
								actitivy,
								ScanUIEventId.UIEVENT_UPDATE_DEST_NUM,
								new ParamSet()
								));
			}
		});


		// アドレス種別に応じて表示を変える。
		if (destItem instanceof AddressbookDestinationSetting) {
			AddressbookDestinationSetting item
			= (AddressbookDestinationSetting)destItem;

			int no = item.getRegistrationNo();
			// Formats the registration number as five zero-padded digits in brackets with
			// Locale.ENGLISH, so the digits stay ASCII, then appends the name. For example, number
			// 42 and name "Sales" give "[00042]Sales" before unwrapping.
			entry.setText(StringUtils.getUnwrappedString("["+String.format(Locale.ENGLISH,"%05d",no) + "]" + item.getName()));

			AddressbookDestinationSetting.DestinationKind dKind = item.getDestinationKind();
			// Any kind other than FOLDER is handled as mail.
			if (dKind == AddressbookDestinationSetting.DestinationKind.FOLDER) {
				// Group folder entries show only the group icon and no server or path.
				if (item.getEntryKind() == Entry.EntryKind.GROUP) {
					icon.setImageDrawable(ImageResource.getImageDrawable(icon, actitivy.getResources(), R.raw.icon_service_foldergroup));
				} else {
					icon.setImageDrawable(ImageResource.getImageDrawable(icon, actitivy.getResources(), R.raw.icon_service_folder));
					String server = item.getServerName();
					String path = item.getPath();
					// Builds the address text. With both server and path non-empty it shows
					// "server:path", for example "fs01:scan". With only a server it shows the
					// server. With no server it shows the path as it is.
					if (server != null && !server.isEmpty()) {
						if (path != null && !path.isEmpty()){
							address.setText(StringUtils.getUnwrappedString(server + ":" +path));
						} else {
							address.setText(StringUtils.getUnwrappedString(server));
						}
					} else {
						address.setText(StringUtils.getUnwrappedString(path));
					}
				}
				security.setVisibility(View.GONE);
			} else { // DestinationKind.MAIL
				if (item.getEntryKind() == Entry.EntryKind.GROUP) {
					icon.setImageDrawable(ImageResource.getImageDrawable(icon, actitivy.getResources(), R.raw.icon_service_mailgroup));
				} else {
					SmartScanApplication application
					= (SmartScanApplication)((SmartAppActivity) actitivy).getSmartAppApplication();
					ScanJobSettingDataHolder scanJobSettingDataHolder
					= (ScanJobSettingDataHolder)application.getJobSettingHolder();

					// Encryption値と暗号化の設定に応じてアイコンを切り替える
					String enc = item.getEncryption();
					// Shows the secure mail icon when encryption is "all", or when it is
					// "individually" and the job's S/MIME encryption setting is ON. Any other
					// value, including null, keeps the plain mail icon.
					Drawable draw = ImageResource.getImageDrawable(icon, actitivy.getResources(), R.raw.icon_service_mail);
					if (("all".equals(enc)) // 必ず暗号化
							|| ("individually".equals(enc)
									// 暗号化はユーザー設定で、ユーザーがその宛先に暗号化したいと判断
									&& (scanJobSettingDataHolder.getSelectedSmimeEncryption() == SmimeEncryption.ON))) {
						draw = ImageResource.getImageDrawable(icon, actitivy.getResources(), R.raw.icon_service_mailsecure);
					}
					icon.setImageDrawable(draw);
					if (item.getMailAddress() != null) {
						address.setText(StringUtils.getUnwrappedString(item.getMailAddress()));
					}
				}
				// The mail-type button appears for both group and single mail entries, labelled
				// from the entry's current setting.
				change.setVisibility(View.VISIBLE);
				change.setText(getMailTypeText(item.getMailToCcBcc()));
				security.setVisibility(View.GONE);
			}
		} else if (destItem instanceof MailAddressManualDestinationSetting) {
			MailAddressManualDestinationSetting item
			= (MailAddressManualDestinationSetting)destItem;
			// A manually typed mail address goes to address_direct rather than address, and the
			// entry text stays empty.
			icon.setImageDrawable(getScanTypeIcon(icon, actitivy.getResources(), AddressbookDestinationSetting.DestinationKind.MAIL));
			change.setVisibility(View.VISIBLE);
			change.setText(getMailTypeText(item.getMailToCcBcc()));
			address_direct.setText(StringUtils.getUnwrappedString(item.getMailAddress()));
			security.setVisibility(View.GONE);
		}else if (destItem instanceof LdapDestinationSetting) {
			LdapDestinationSetting item
			= (LdapDestinationSetting)destItem;
			// LDAP results show the name in entry and the mail address in address, along with the
			// mail-type button.
			icon.setImageDrawable(getScanTypeIcon(icon, actitivy.getResources(), AddressbookDestinationSetting.DestinationKind.MAIL));
			change.setVisibility(View.VISIBLE);
			change.setText(getMailTypeText(item.getMailToCcBcc()));
			entry.setText(StringUtils.getUnwrappedString(item.getName()));
			address.setText(StringUtils.getUnwrappedString(item.getMailAddress()));
			security.setVisibility(View.GONE);
		} else if (destItem instanceof SmbAddressManualDestinationSetting) {
			SmbAddressManualDestinationSetting item
			= (SmbAddressManualDestinationSetting)destItem;
			// Manual SMB destinations show only their path, in address_direct.
			icon.setImageDrawable(getScanTypeIcon(icon, actitivy.getResources(), AddressbookDestinationSetting.DestinationKind.FOLDER));
			address_direct.setText(StringUtils.getUnwrappedString(item.getPath()));
			security.setVisibility(View.GONE);
        } else if (destItem instanceof FtpAddressManualDestinationSetting) {
        	FtpAddressManualDestinationSetting item
			= (FtpAddressManualDestinationSetting)destItem;
		icon.setImageDrawable(getScanTypeIcon(icon, actitivy.getResources(), AddressbookDestinationSetting.DestinationKind.FOLDER));
		String server = item.getServerName();
		String path = item.getPath();
		// Unlike the address book folder branch, an FTP destination with no server name shows
		// nothing here; the path alone is not used.
		if (server != null && !server.isEmpty()) {
			if (path != null && !path.isEmpty()){
				address_direct.setText(StringUtils.getUnwrappedString(server + ":" +path));
			} else {
				address_direct.setText(StringUtils.getUnwrappedString(server));
			}
		}
		security.setVisibility(View.GONE);
		} else if (destItem instanceof NcpAddressManualDestinationSetting) {
        	NcpAddressManualDestinationSetting item
			= (NcpAddressManualDestinationSetting)destItem;
		// Manual NCP destinations show only their path, in address_direct.
		icon.setImageDrawable(getScanTypeIcon(icon, actitivy.getResources(), AddressbookDestinationSetting.DestinationKind.FOLDER));
		address_direct.setText(StringUtils.getUnwrappedString(item.getPath()));
		security.setVisibility(View.GONE);
		} else { // null、その他の宛先は表示しない。
			// Null and unlisted types get no icon and empty texts. The security icon is hidden in
			// every branch.
			icon.setImageDrawable(null);
			entry.setText("");
			address.setText("");
			address_direct.setText("");
			security.setVisibility(View.GONE);
		}
	}

	//「直接入力」を除く宛先種別ごとに大分類のアイコンを取得する
	static Drawable getScanTypeIcon(View view, Resources resouce, AddressbookDestinationSetting.DestinationKind kind) {
		// Returns null for any kind other than FOLDER or MAIL.
		Drawable draw = null;

		if(AddressbookDestinationSetting.DestinationKind.FOLDER == kind) {
			draw = ImageResource.getImageDrawable(view,resouce, R.raw.icon_service_folder);
		} else if(AddressbookDestinationSetting.DestinationKind.MAIL == kind) {
			draw = ImageResource.getImageDrawable(view,resouce, R.raw.icon_service_mail);
		}
		return draw;
	}

	// TO,CC,BCCのボタン名表記
	static int getMailTypeText(AddressbookDestinationSetting.MailToCcBcc mailToCcBcc) {
		// -1 is returned only if the value matches none of the three cases.
		int res = -1;
		switch(mailToCcBcc) {
		case TO:
			res = R.string.txid_scan_f_total_to;
			break;
		case CC:
			res = R.string.txid_scan_f_total_cc;
			break;
		case BCC:
			res = R.string.txid_scan_f_total_bcc;
			break;
		}
		return res;
	}

	/**
	 * メールアドレス編集エリアのセットアップ.
	 * @param view 直接入力を行うアイテム
	 * @param destItem 直接入力を行うメールアドレス宛先の情報
	 * @param activity Activity
	 * @return 作成したエディットテキスト
	 */
	public static ScanBackKeyDetectableEditText openSoftKeyboardPreparation(View view, MailAddressManualDestinationSetting destItem, Activity activity){
		// The returned EditText sits in a newly inflated manual_input layout that this method does
		// not attach to any parent; placing it on screen is up to the caller.
		TextView address_direct = (TextView) view.findViewById(R.id.item_address_direct);
		LayoutInflater infraView = activity.getLayoutInflater();

		View layout = infraView.inflate(R.layout.manual_input, null);
		ScanBackKeyDetectableEditText edit = (ScanBackKeyDetectableEditText) layout.findViewById(R.id.item_manual_edit);
		// INVISIBLE rather than GONE keeps the hidden text's space in the row layout.
		address_direct.setVisibility(View.INVISIBLE);
		// Sets email keyboard input, prefills the current address and fixes the size at 28 px,
		// which ignores display density and font scale.
		edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		edit.setText(destItem.getMailAddress());
		// 文字サイズ(px)
		edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28);
		edit.setVisibility(View.VISIBLE);
		// Takes focus so typed keys go to this field.
		edit.requestFocus();
		return edit;
	}

	/**
	 * 直接入力エリア閉じる処理.
	 * @param view 直接入力を行っているアイテム
	 * @param destItem 直接入力を行っているメールアドレス宛先の情報
	 * @param edit 追加したエディットテキスト
	 */
	public static void closeSoftKeyboardPreparation(View view, MailAddressManualDestinationSetting destItem, ScanBackKeyDetectableEditText edit){
		TextView address_direct = (TextView) view.findViewById(R.id.item_address_direct);

		// The address is replaced only when the text is non-empty and isMailFormat accepts it.
		// Otherwise the old address and its label stay unchanged.
		if(!edit.getText().toString().equals("")  && edit.isMailFormat()){
			destItem.setMailAddress(edit.getText().toString());
			address_direct.setText(StringUtils.getUnwrappedString(destItem.getMailAddress()));
		}
		// Whether or not the input was accepted, the editor is hidden and the address text shown
		// again.
		edit.setVisibility(View.INVISIBLE);
		address_direct.setVisibility(View.VISIBLE);
	}

}
