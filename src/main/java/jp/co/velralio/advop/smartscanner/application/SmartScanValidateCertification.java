/*
 * Checks S/MIME and PDF signing certificates on the scanner for a confirm-certificate command,
 * using a two-state machine held per instance. executeCommand hands the command to procStateEvent,
 * which moves IDLE to COMFIRMING only for an uncanceled command while the app is connected.
 * Entering COMFIRMING runs comfirmCertification synchronously. That method sends one validation
 * request for each enabled kind, stores each response in the command's results, then fires a
 * completion event that returns the machine to IDLE from inside the same entry call.
 */
package jp.co.velralio.advop.smartscanner.application;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import jp.co.velralio.advop.smartapp.application.SmartApp;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppFunction;
import jp.co.velralio.advop.smartapp.application.SmartAppState;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.CertAddressbookDestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.PostValidateCertificationRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.PostValidateCertificationResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Scanner;

public class SmartScanValidateCertification implements SmartAppFunction {
    public static final String TAG = "AP:VC";

    private SmartScanService            mService              = null;

    /**
     * Replaced by procStateEvent before the new state's entry runs, so events fired from inside
     * that entry see COMFIRMING.
     */
    private ValidateCertificateState mState = ValidateCertificateState.IDLE;

    /**
     * Together these bound the wait on a busy scanner: up to 100 attempts with a 100 ms sleep
     * after each 503 reply, about 10 s of sleeping in total.
     */
    private static final int RETRY_COUNT = 100;
    private static final int RETRY_WAIT_TIME = 100;

    /**
     * constructor
     */
    public SmartScanValidateCertification(SmartScanService service) {
        mService = service;
    }

    @Override
    public void executeCommand(SmartAppCommand command) throws SmartAppCommand.CommandControlException {
        // Only REQUEST_COMFIRM_CERTIFICATE is handled; the command id doubles as the state-machine
        // event, and an exception thrown by IDLE, such as the continue exception when
        // disconnected, propagates to the caller.
        SmartAppCmdId id = (SmartAppCmdId) command.getCommand();
        switch (id) {
            case REQUEST_COMFIRM_CERTIFICATE:
                procEvent(id, command);
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceiveEvent(GenericId event, ParamSet param) {
    }

    /**
     * Runs up to three requests in fixed order: cipher, signature, then PDF digital signature,
     * each enabled by its boolean parameter defaulting to false. With all three false no request
     * is sent and the machine goes straight back to IDLE.
     */
    private void comfirmCertification(SmartAppCommand command) throws SmartAppCommand.CommandControlException{
        ParamSet params = command.getParams();
        boolean cipher = params.getBoolean("CERTIFICATE_CIPHER", false);
        boolean signature = params.getBoolean("CERTIFICATE_SIGNATURE", false);
        boolean digitalSignature = params.getBoolean("CERTIFICATE_DIGITAL", false);
        // Destinations are attached only to the cipher request; a null list sends it with none.
        List<CertAddressbookDestinationSetting> settingDst = (List<CertAddressbookDestinationSetting>)
                params.get("CERTIFICATE_DEST_SETTING");

        if (cipher) {
            PostValidateCertificationRequestBody cipherBody = new PostValidateCertificationRequestBody();

            cipherBody.setCertificationKind("smime");
            cipherBody.setCipher(cipher);
            cipherBody.setSignature(false);

            PostValidateCertificationRequestBody.AddressbookDestinationSettingArray destArray = cipherBody.getAddressbookDestinationSettingArray();
            if(settingDst!=null){
                for (CertAddressbookDestinationSetting addressbookDst: settingDst) {
                    destArray.add(addressbookDst);
                }
            }
            execComfirmCertification(cipherBody, command);
        }

        if (signature) {
            PostValidateCertificationRequestBody SignatureBody = new PostValidateCertificationRequestBody();

            SignatureBody.setCertificationKind("smime");
            SignatureBody.setCipher(false);
            SignatureBody.setSignature(signature);

            execComfirmCertification(SignatureBody, command);
        }

        if (digitalSignature) {
            PostValidateCertificationRequestBody digitalBody = new PostValidateCertificationRequestBody();
            // The kind comes from the parameters, defaulting to digital_signature_pdf;
            // execComfirmCertification files any kind other than smime under
            // CERTIFICATE_DIGITAL_RESPONSE.
            String pdfType = params.getString("CERTIFICATE_DIGITAL_PDF_TYPE", "digital_signature_pdf");
            digitalBody.setCertificationKind(pdfType);
            digitalBody.setCipher(false);
            digitalBody.setSignature(false);
            execComfirmCertification(digitalBody, command);
        }

        // Fired from inside COMFIRMING's entry; mState already holds COMFIRMING, so the nested
        // transition lands in IDLE.
        SmartScanValidateCertEvent event = SmartScanValidateCertEvent.CHANGE_COMFIRM_CERTIFICATE_COMP;
        procEvent(event, null);
    }
    /**
     * Sends one request and records the outcome in the command's results. RESULT is reset to false
     * first, so after several requests it reflects only the last one: a failure here overwrites an
     * earlier success from the same command.
     */
    private void execComfirmCertification(PostValidateCertificationRequestBody body, SmartAppCommand command){

        RequestHeader header = new RequestHeader();
        header.put("X-Application-Id", SmartSDKApplication.getProductId());

        Request req = new Request();
        req.setHeader(header);
        req.setBody(body);

        Scanner scanner = new Scanner();
        ParamSet params = command.getResults();
        params.putBoolean("RESULT", false);

        Logger.d(TAG, " exec validateCertification");
        // Only a 503 reply is retried after a sleep; any other error response or an IOException
        // ends the loop with RESULT false, as does running out of all 100 attempts.
        for (int i = 0; i < RETRY_COUNT; i++) {
            try {
                Response<PostValidateCertificationResponseBody> res = scanner.validateCertification(req);
                Logger.d(TAG, " validateCertification result:" + res.getBody().getCertificateValidateResult());

                params.putBoolean("RESULT", true);
                String kind = body.getCertificationKind();
                // A smime cipher body is filed under CERTIFICATE_DEST_SETTING_RESPONSE, a smime
                // signature body under CERTIFICATE_SIGNATURE_RESPONSE, and any other kind under
                // CERTIFICATE_DIGITAL_RESPONSE.
                if (kind != null && kind.equals("smime")) {
                    if (body.getCipher()) {
                        params.put("CERTIFICATE_DEST_SETTING_RESPONSE", res.getBody());
                    } else if (body.getSignature()) {
                        params.put("CERTIFICATE_SIGNATURE_RESPONSE", res.getBody());
                    }
                } else {
                    params.put("CERTIFICATE_DIGITAL_RESPONSE", res.getBody());
                }
                break;
            } catch (InvalidResponseException err) {
                if (HttpURLConnection.HTTP_UNAVAILABLE == err.getStatusCode()) {
                    try {
                        Thread.sleep(RETRY_WAIT_TIME);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop then moves on to the next
                        // attempt.
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            } catch (IOException err) {
                break;
            }
        }
    }

    private void procEvent(GenericId event, Object param) throws SmartAppCommand.CommandControlException{
        procStateEvent(this, mState, event, param);
    }

    /**
     * Asks the state for a successor; null means the event is ignored. Otherwise the old state's
     * exit runs, mState is replaced, and the new state's entry runs, which for COMFIRMING does all
     * the work before this method returns.
     */
    private void procStateEvent(SmartAppFunction func, SmartAppState state, GenericId event, Object param) throws SmartAppCommand.CommandControlException {

        Logger.d(TAG, "" + func.getClass().getSimpleName() + ": " + state + " event:" + event + " param:"
                + param);

        SmartAppState nextState = state.getNextState(func, event, param);
        if (nextState != null) {
            Logger.d(TAG, func.getClass().getSimpleName() + ": " + state + " -> " + nextState);
            state.exit(func, param);
            mState = (ValidateCertificateState)nextState;
            nextState.entry(func, param);
        }
    }

    private enum SmartScanValidateCertEvent implements GenericId{
        CHANGE_COMFIRM_CERTIFICATE_COMP
    }

    public enum ValidateCertificateState implements SmartAppState {
        IDLE {
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
                // A null or canceled command is dropped with no state change; the empty branch
                // lets a valid command fall through to the connection check.
                if(event == SmartAppCmdId.REQUEST_COMFIRM_CERTIFICATE) {
                    SmartAppCommand command = (SmartAppCommand) param;
                    if (command != null && command.isCanceled() == false) {
                    } else {
                        return null;
                    }
                } else {
                    return super.getNextState(func, event, param);
                }
                // While the app is not connected the command is not accepted; the continue
                // exception carrying 100L travels back through executeCommand to the command's
                // caller.
                if (isConnectState(func) == false) {
                    throw new SmartAppCommand.CommandContinueException(100L);
                }
                return COMFIRMING;
            }
        },
        COMFIRMING {
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
                if(event == SmartScanValidateCertEvent.CHANGE_COMFIRM_CERTIFICATE_COMP){
                    return IDLE;
                }else {
                    return super.getNextState(func, event, param);
                }
            }
            @Override
            public void entry(SmartAppFunction func, Object param) {
                // Control exceptions are printed and not rethrown, so procStateEvent still
                // finishes normally.
                try {
                    ((SmartScanValidateCertification) func).comfirmCertification((SmartAppCommand)param);
                } catch (SmartAppCommand.CommandControlException e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * Default for both states: no transition for any event.
         */
        @Override
        public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
            return null;
        }
        @Override
        public void exit(SmartAppFunction func, Object param) {
        }
        @Override
        public void entry(SmartAppFunction func, Object param) {
        }

        /**
         * Reports connected when func or its app is missing; otherwise the app's own connect state
         * decides.
         */
        protected boolean isConnectState(SmartAppFunction func){
            boolean result = true;
            if (func != null) {
                SmartApp app = ((SmartScanValidateCertification) func).mService.getApp();
                if (app != null) {
                    result = app.isConnectState();
                }
            }
            return result;
        }
    }
}
