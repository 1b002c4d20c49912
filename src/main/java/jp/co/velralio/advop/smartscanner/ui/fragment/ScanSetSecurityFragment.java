/*
 * Popup where the user turns S/MIME signing and encryption of the scan job on or off. onCreateView
 * sorts the device's supported signature values into one of three states, seeds both check boxes
 * from the job-setting holder and wires the buttons. The release button writes OFF for both and
 * closes. OK writes the box states. If a box was turned on during this popup it starts a
 * certificate check through SecurityComfirmManager, and it closes directly only when that check
 * returns false. The check's dialogs report back through the events in getActions. Each receiver
 * adjusts the holder and asks the same manager for its next message, and the manager's upDate
 * sends the update and close events that closeSelf also sends.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.CertificationManager;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmimeEncryption;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmimeSignature;

public class ScanSetSecurityFragment extends SmartAppFragment {

    private static final String TAG = "SS:FG:Scrty";

    //データ保持
    private ScanJobSettingDataHolder mScanJobSettingDataHolder;
    private ScanDestinationSettingDataHolder mScanDestSettingDataHolder;

    //画面の部品
    private FrameLayout mLayoutSignatureCheck;
    private FrameLayout mLayoutEncryptionCheck;

    //各ボタンの表示／非表示や選択状態
    private SignatureStatus mSignatureStatus = SignatureStatus.NoSignature;
    /**
     * True only when the user's last tap in this popup turned the box on; boxes pre-selected from
     * the holder leave these false, so OK checks certificates only for newly enabled options.
     */
    private boolean mIsCheckSig = false;
    private boolean mIsCheckEnc = false;

    //証明書アラート関連
    SecurityComfirmManager mComfirmManager = null;

    private enum SignatureStatus {
        Signature,//常に署名する
        NoSignature,//署名は使わない(グレーアウト)
        SelectSignature//ユーザーが選択可能
    }

    public static Fragment newInstance() {
        Fragment fragment = new ScanSetSecurityFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mScanJobSettingDataHolder = (ScanJobSettingDataHolder) ((SmartScanApplication) getActivity().getApplication()).getJobSettingHolder();
        mScanDestSettingDataHolder = (ScanDestinationSettingDataHolder) ((SmartScanApplication) getActivity().getApplication()).getDestinationSettingDataHolder();

        //タイトルの設定とレイアウトの生成
        View rootView = inflater.inflate(R.layout.fragment_scanset_security, container, false);

        TextView popTitle = ((TextView) rootView.findViewById(R.id.pop_title));
        popTitle.setText(R.string.txid_scan_t_set_security_title);
        popTitle.setVisibility(View.VISIBLE);

        mLayoutSignatureCheck = (FrameLayout) rootView.findViewById(R.id.btn_signature_check);
        mLayoutEncryptionCheck = (FrameLayout) rootView.findViewById(R.id.btn_encrypt_check);

        // 署名
        final List<SmimeSignature> signatureSupportedList = mScanJobSettingDataHolder.getSmimeSignatureList();
        // Decision table: null gives NoSignature, [OFF] gives NoSignature, [ON] gives Signature
        // (always on) and [ON, OFF] gives SelectSignature (user choice).
        if (signatureSupportedList == null) {
            mSignatureStatus = SignatureStatus.NoSignature;

        } else if (!signatureSupportedList.contains(SmimeSignature.ON) && signatureSupportedList.contains(SmimeSignature.OFF)) {
            mSignatureStatus = SignatureStatus.NoSignature;

        } else if (signatureSupportedList.contains(SmimeSignature.ON) && !signatureSupportedList.contains(SmimeSignature.OFF)) {
            mSignatureStatus = SignatureStatus.Signature;

        } else if (signatureSupportedList.contains(SmimeSignature.ON) && signatureSupportedList.contains(SmimeSignature.OFF)) {
            mSignatureStatus = SignatureStatus.SelectSignature;
        }

        switch (mSignatureStatus) {
            case Signature:
                mLayoutSignatureCheck.setSelected(true);
                break;
            case NoSignature:
                mLayoutSignatureCheck.setSelected(false);
                KeyAvailability.setKeyAvailability(mLayoutSignatureCheck, false);
                break;
            case SelectSignature:
                // In the selectable state the box starts from the holder's stored choice, whose
                // value is unboxed as a Boolean.
                mLayoutSignatureCheck.setSelected((Boolean) mScanJobSettingDataHolder.getSelectedSmimeSignature().getValue());
                break;
        }


        // 暗号化
        SmimeEncryption encType = mScanJobSettingDataHolder.getSelectedSmimeEncryption();
        // Encryption starts selected only when the holder's choice is ON; otherwise the box keeps
        // its default unselected state.
        if (encType == SmimeEncryption.ON) {
            mLayoutEncryptionCheck.setSelected(true);
        }

        // Availability is set again here from whether ON is supported, so the box is enabled in
        // both the Signature and SelectSignature states and stays disabled otherwise.
        KeyAvailability.setKeyAvailability(mLayoutSignatureCheck, signatureSupportedList != null && signatureSupportedList.contains(SmimeSignature.ON));
        KeyAvailability.setKeyAvailability(mLayoutEncryptionCheck, mScanJobSettingDataHolder.getSmimeEncryptionList().contains(SmimeEncryption.ON));

        RelativeLayout btnRelease = (RelativeLayout) rootView.findViewById(R.id.pop_release_layout);
        // OFFボタンが選択された場合
        btnRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getUIManager() == null || !getUIManager().isTouchable()) {
                    return;
                } else {
                    // クリック操作無効
                    getUIManager().setTouchable(false);
                }
                Buzzer.play(0);

                // 暗号化 & 署名無
                mScanJobSettingDataHolder.setSelectedSmimeSignature(SmimeSignature.OFF);
                mScanJobSettingDataHolder.setSelectedSmimeEncryption(SmimeEncryption.OFF);
                getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));

                ParamSet param = new ParamSet();
                param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
                // ポップアップウィンドウクローズイベントを送信。
                getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
            }
        });

        RelativeLayout btnOk = (RelativeLayout) rootView.findViewById(R.id.pop_ok_layout);
        // OKボタンが選択された場合
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getUIManager() == null || !getUIManager().isTouchable()) {
                    return;
                } else {
                    // クリック操作無効
                    getUIManager().setTouchable(false);
                }
                Buzzer.play(0);

                // 設定されているチェック状態を保存
                mScanJobSettingDataHolder.setSelectedSmimeSignature(SmimeSignature.fromBoolean(mLayoutSignatureCheck.isSelected()));
                mScanJobSettingDataHolder.setSelectedSmimeEncryption(SmimeEncryption.fromBoolean(mLayoutEncryptionCheck.isSelected()));

                if (mIsCheckSig || mIsCheckEnc) {//証明書確認する
                    SecurityComfirmManager comfirm = createComfirmManager();
                    // A true result leaves the popup open; closing is then left to the manager's
                    // dialog flow, which ends in upDate.
                    if (!comfirm.comfirmCertification()) {
                        closeSelf();
                    }
                } else {
                    closeSelf();
                }
            }
        });

        mLayoutEncryptionCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Buzzer.play(0);
                // Unlike the buttons, the toggles have no touch gate and only flip the visual
                // state and the check flag.
                if (mLayoutEncryptionCheck.isSelected()) {
                    mIsCheckEnc = false;
                    mLayoutEncryptionCheck.setSelected(false);
                } else {
                    mIsCheckEnc = true;
                    mLayoutEncryptionCheck.setSelected(true);
                }
            }
        });

        mLayoutSignatureCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored unless the user may choose; in the Signature state the box is
                // enabled but stays on.
                if (mSignatureStatus == SignatureStatus.SelectSignature) {

                    Buzzer.play(0);
                    if (mLayoutSignatureCheck.isSelected()) {
                        mIsCheckSig = false;
                        mLayoutSignatureCheck.setSelected(false);
                    } else {
                        mIsCheckSig = true;
                        mLayoutSignatureCheck.setSelected(true);
                    }
                }
            }
        });

        return rootView;
    }


    /**
     * Sends the job-setting update before the popup close, the same pair upDate sends.
     */
    private void closeSelf() {
        getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
        ParamSet param = new ParamSet();
        param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
        // ポップアップウィンドウクローズイベントを送信。
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
    }


    /**
     * Reuses one manager per fragment, so the receivers below reach the instance that OK started.
     */
    private SecurityComfirmManager createComfirmManager() {
        if (mComfirmManager == null) {
            mComfirmManager = new SecurityComfirmManager(getActivity(), getUIManager());
        }
        return mComfirmManager;
    }

    /**
     * Null until OK has started a certificate check; every receiver tests for that.
     */
    private SecurityComfirmManager getComfirmManager() {
        return mComfirmManager;
    }

    @Override
    protected GenericId[] getActions() {
        // Each id listed here has a receiver in mScanUIEventMap; an id without an entry would get
        // null from getActionReceiver.
        return new GenericId[]{ScanUIEventId.UIEVENT_SECU_CANNOT_SIGNATURE,
                ScanUIEventId.UIEVENT_SECU_CANNOT_CIPHER,
                ScanUIEventId.UIEVENT_UPDATE_CIPHER_ADDRESS_CLEAR,
                ScanUIEventId.UIEVENT_UPDATE_SECU_SCREEN_COMFIRM_CIPHER,
                ScanUIEventId.UIEVENT_UPDATE_SECU_SCREEN_COMFIRM_SIGNATURE};
    }

    /**
     * Filled by an instance initializer of an anonymous EnumMap subclass, one receiver per action
     * id.
     */
    final Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap =
            new EnumMap<ScanUIEventId, UIEventReceiver>(ScanUIEventId.class) {
                {
                    put(ScanUIEventId.UIEVENT_SECU_CANNOT_SIGNATURE, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            // A signature that cannot be used is turned off in the holder before
                            // the check moves on to its next message.
                            mScanJobSettingDataHolder.setSelectedSmimeSignature(SmimeSignature.fromBoolean(false));
                            SecurityComfirmManager comfirm = getComfirmManager();
                            if (comfirm != null) {
                                comfirm.comfirmCertNextMessage();
                            }
                        }
                    });

                    put(ScanUIEventId.UIEVENT_SECU_CANNOT_CIPHER, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            // Likewise, encryption that cannot be used is turned off before the
                            // check continues.
                            mScanJobSettingDataHolder.setSelectedSmimeEncryption(SmimeEncryption.fromBoolean(false));
                            SecurityComfirmManager comfirm = getComfirmManager();
                            if (comfirm != null) {
                                comfirm.comfirmCertNextMessage();
                            }
                        }
                    });

                    put(ScanUIEventId.UIEVENT_UPDATE_CIPHER_ADDRESS_CLEAR, new UIEventReceiver() { //宛先設定をリセットする。
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            // Clears every destination setting through the application's holder,
                            // then continues the check.
                            getUIManager().getSmartAppApplication().getDestinationSettingDataHolder().reset();
                            SecurityComfirmManager comfirm = getComfirmManager();
                            if (comfirm != null) {
                                comfirm.comfirmCertNextMessage();
                            }
                        }
                    });

                    // Confirmation events change no settings and only advance the check to its
                    // next message.
                    put(ScanUIEventId.UIEVENT_UPDATE_SECU_SCREEN_COMFIRM_CIPHER, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            SecurityComfirmManager comfirm = getComfirmManager();
                            if (comfirm != null) {
                                comfirm.comfirmCertNextMessage();
                            }
                        }
                    });

                    put(ScanUIEventId.UIEVENT_UPDATE_SECU_SCREEN_COMFIRM_SIGNATURE, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            SecurityComfirmManager comfirm = getComfirmManager();
                            if (comfirm != null) {
                                comfirm.comfirmCertNextMessage();
                            }
                        }
                    });

                }
            };

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {

        UIEventReceiver receiver;

        // Yields the receiver registered for the action, or null for any action not in the map.
        receiver = mScanUIEventMap.get(action);
        if (receiver == null) {
            receiver = null;
        }

        return receiver;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    /**
     * Certificate-check flow bound to this popup; it only supplies upDate, which the base class
     * calls.
     */
    private class SecurityComfirmManager extends CertificationManager {

        public SecurityComfirmManager(Activity act, UIManager manager) {

            super(act, manager, 3);
        }

        @Override
        protected void upDate() {
            getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
            ParamSet param = new ParamSet();
            param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
        }
    }

}
