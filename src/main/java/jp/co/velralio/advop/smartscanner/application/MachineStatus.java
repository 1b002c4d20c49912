/*
 * Reads device settings from the device's REST property and address-book services for the scanner
 * app. init runs first. It fetches the startup info and caches the device description, two
 * extended-security flags and the system parameters. It then looks up the LDAP search setting and
 * whether a fax application is present. Most getters read these cached values and put in defaults
 * for missing fields, while getMachineInfo and getModelName send a new request on each call.
 * Depending on the method, a failed request is either logged and replaced with a default, or
 * thrown to the caller.
 */
package jp.co.velralio.advop.smartscanner.application;

import android.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetCapabilityResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.DeviceProperty;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetDeviceInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetExtendedSecurityResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetLdapPropertyResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetMailPropertyResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetStartUpInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetSystemParameterResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.Property;

public class MachineStatus {

    private static final String TAG = "SS:AP:MSt";

    public static final String DEST_JAPAN = "japan";
    public static final String DEST_NORTH_AMERICA = "north_america";
    public static final String DEST_NORTH_ASIA = "asia";
    public static final String DEST_NORTH_CHINA = "china";
    public static final String DEST_NORTH_EUROPE = "europe";
    public static final String DEST_NORTH_KOREA = "korea";
    public static final String DEST_NORTH_TAIWAN = "taiwan";

    public static final String PAPER_SIZE_TYPE_JAPAN = "japan";
    public static final String PAPER_SIZE_TYPE_AMERICA = "north_america";
    public static final String PAPER_SIZE_TYPE_CHINA = "china";
    public static final String PAPER_SIZE_TYPE_EUROPE = "europe";

    /**
     * FEED_START_METHOD_AUTO is also what getFeedStartMethod returns when no value is available.
     */
    public static final String FEED_START_METHOD_AUTO = "auto";
    public static final String FEED_START_METHOD_PRESS_START_KEY = "press_start_key";

    /**
     * Filled by init from the startup info. getDestination and getPaperSizeType dereference it, so
     * they rely on init having received a startup body.
     */
    private GetDeviceInfoResponseBody mMachineInfo = null;
    /**
     * This flag and the next keep false unless the startup info carries a non-null value for them.
     */
    private boolean mExtendedSecurity = false;
    private boolean mRestrictAddingOfUserDestinations = false;
    private GetSystemParameterResponseBody mSystemParameter = null;
    private String mLdapSearch = null;
    private boolean mIsLoadedFaxApl = false;
    /**
     * Starts true and changes only through setUserToolsAddress.
     */
    private boolean mUserToolsAddress = true;

    /**
     * A failure while fetching startup info stops init before the LDAP and fax lookups run. Those
     * two lookups turn I/O and invalid-response failures into null and false instead of throwing.
     */
    public void init() throws InvalidResponseException, SmartAppCommand.CommandContinueException, IOException {
        Logger.i(TAG, "[BOOTLOG] ### Seq-36 ###");
        GetStartUpInfoResponseBody startUpInfo = getPropertyStartupInfo();
        Logger.i(TAG, "[BOOTLOG] ### Seq-39 ###");
        // A null body leaves every startup-derived field at its default. Later getters with no
        // fallback then depend on these fields being set.
        if (startUpInfo != null) {
            mMachineInfo = startUpInfo.getDeviceRoot();
            Logger.i(TAG, "[BOOTLOG] ### Seq-45 ###");
            Boolean destAddressUseLimitScan = startUpInfo.getExtendedSecurityRoot().getDestAddressUseLimitScan();
            if (destAddressUseLimitScan != null) {
                mExtendedSecurity = destAddressUseLimitScan;
            }
            Logger.i(TAG, "[BOOTLOG] ### Seq-48 ###");
            Boolean restrictAddingOfUserDestinationsScan = startUpInfo.getExtendedSecurityRoot()
                    .getRestrictAddingOfUserDestinationsScan();
            if (restrictAddingOfUserDestinationsScan != null) {
                mRestrictAddingOfUserDestinations = restrictAddingOfUserDestinationsScan;
            }
            Logger.i(TAG, "[BOOTLOG] ### Seq-41 ###");
            mSystemParameter = startUpInfo.getSystemParametersRoot();
            Logger.i(TAG, "[BOOTLOG] ### Seq-44 ###");
        }
        Logger.i(TAG, "[BOOTLOG] ### Seq-49 ###");
        mLdapSearch = getPropertyLdapSearch();
        Logger.i(TAG, "[BOOTLOG] ### Seq-52 ###");
        Logger.i(TAG, "[BOOTLOG] ### Seq-53 ###");
        mIsLoadedFaxApl = getLoadedFaxApl();
        Logger.i(TAG, "[BOOTLOG] ### Seq-56 ###");
    }

    /**
     * Asks the address-book capability service, over an https context, which applications are
     * loaded. Returns true only if the list contains "fax". A failed request, a missing body or a
     * missing list all give false.
     */
    private boolean getLoadedFaxApl() {
        boolean ret = false;
        Addressbook addressbook = new Addressbook(new BasicRestContext("https"));
        Response<GetCapabilityResponseBody> res = null;

        Request request = new Request();
        RequestHeader header = new RequestHeader();
        header.put("X-SS-ApplicationType", "Scanner");
        request.setHeader(header);
        try {
            res = addressbook.getCapability(request);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidResponseException e) {
            e.printStackTrace();
        }

        if (res != null) {
            GetCapabilityResponseBody body = res.getBody();
            if (body != null) {
                List<String> list = body.getApplication();
                if (list != null) {
                    if (list.contains("fax")) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }


    /**
     * Sends the application id and type headers and returns the LDAP search value from the
     * property service.
     */
    private String getPropertyLdapSearch() {
        RequestHeader header = new RequestHeader();
        header.put("X-Application-Id", SmartSDKApplication.getProductId());
        header.put("X-SS-ApplicationType", "Scanner");

        Request req = new Request();
        req.setHeader(header);

        try {
            Property property = new Property(new BasicRestContext("https"));
            Response<GetLdapPropertyResponseBody> resp = property.getLdapInfo(req);
            // Any status other than 200 returns null, the same as a failed request.
            if (resp.getStatusCode() == 200) {
                return resp.getBody().getLdapSearch();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (InvalidResponseException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same pattern as the LDAP lookup, for the administrator mail address. It sends only the
     * application id, and returns null on a non-200 status or a failed request.
     */
    private String getPropertyAdministratorEmailAddress() {
        // ヘッダー情報の定義
        RequestHeader header = new RequestHeader();
        header.put("X-Application-Id", SmartSDKApplication.getProductId());

        // 処理要求情報の定義
        Request req = new Request();
        req.setHeader(header);

        try {
            // プロパティ操作クラスの初期化
            Property property = new Property(new BasicRestContext("https"));
            // プロパティ情報の取得
            Response<GetMailPropertyResponseBody> resp = property.getMailProperty(req);
            if (resp.getStatusCode() == 200) {
                GetMailPropertyResponseBody body = resp.getBody();
                // GetMailPropertyResponseBodyから対象情報を取得する
                return body.getAdminEmailAddress();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidResponseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns every InvalidResponseException from getStartUpInfo, including the 400, 401 and 403
     * ones it throws on, into CommandContinueException(100L). IOException and
     * CommandContinueException pass through unchanged. A null result is only logged.
     */
    private GetStartUpInfoResponseBody getPropertyStartupInfo() throws SmartAppCommand.CommandContinueException, IOException {
        try {
            GetStartUpInfoResponseBody response = getStartUpInfo();
            if (response == null) {
                Logger.d(TAG, "Can't get property startup info");
            }
            return response;
        } catch (InvalidResponseException e) {
            e.printStackTrace();
            throw new SmartAppCommand.CommandContinueException(100L);
        }
    }

    /**
     * 接続先仕向地を返す。
     * 
     * @return
     */
    public String getDestination() {
        // Reads the device info cached by init. A missing description or destination gives an
        // empty string, so the result is never null.
        GetDeviceInfoResponseBody.DeviceDescription dd = mMachineInfo.getDeviceDescription();
        String destination = null;
        if (dd != null) {
            destination = dd.getDestination();
        }
        if (destination == null) {
            destination = "";
        }
        return destination;
    }

    /**
     * 宛先使用制限スキャンの設定を返す。
     * 
     * @return true：宛先使用制限スキャンが行われる、false：行われない
     */
    public boolean getExtendedSecurity() {
        return mExtendedSecurity;
    }

    public boolean getRestrictAddingOfUserDestinations() {
        return mRestrictAddingOfUserDestinations;
    }

    /**
     * Null when init's LDAP request failed or returned a status other than 200.
     */
    public String getLdapSearch() {
        return mLdapSearch;
    }

    /**
     * マシン情報を取得する。
     * 
     * @return マシン情報
     */
    public GetDeviceInfoResponseBody getMachineInfo() throws InvalidResponseException {
        // Not cached: every call builds a new request with the application-id header and asks the
        // device again.
        GetDeviceInfoResponseBody body = null;
        // リクエストヘッダー情報の生成
        RequestHeader reqHeader = getRequestHeader();

        // 処理要求情報の定義
        Request request = new Request();
        request.setHeader(reqHeader);

        // プロパティ操作クラスの初期化
        BasicRestContext context = new BasicRestContext();
        DeviceProperty property = new DeviceProperty(context);

        Response<GetDeviceInfoResponseBody> deviceInfo;
        try {
            deviceInfo = property.getDeviceInfo(request);
        } catch (InvalidResponseException ire) {
            logOutputErrorResponse(ire);
            throw ire;
        } catch (IOException ioe) {
            logOutputErrorResponse(ioe);
            return body;
        } catch (Exception e) {
            logOutputErrorResponse(e);
            return body;
        }
        body = deviceInfo.getBody();
        return body;
    }

    /**
     * FAX送信先制限の設定を取得する。
     * 
     * @return <li>true：有効、false：無効</li>
     * @throws InvalidResponseException
     */
    private boolean getDestAddressUseLimitFax() throws InvalidResponseException {
        // Builds its request like getMachineInfo. An invalid response is thrown to the caller.
        // Other failures, and a missing flag in the body, give false.
        boolean ret = false;
        // リクエスト情報の作成
        RequestHeader reqHeader = getRequestHeader();

        // 処理要求情報の定義
        Request request = new Request();
        request.setHeader(reqHeader);

        // プロパティ操作クラスの初期化
        BasicRestContext context = new BasicRestContext();
        DeviceProperty property = new DeviceProperty(context);

        Response<GetExtendedSecurityResponseBody> extendedSecurity;
        try {
            // セキュリティ設定の取得
            extendedSecurity = property.getExtendedSecurity(request);
        } catch (InvalidResponseException ire) {
            Log.e(TAG,"can't get extendedSecurity!!");
            throw ire;
        } catch (IOException e) {
            // FAX制限の設定取得失敗、デフォルト設定とする
            Log.e(TAG,"can't get extendedSecurity!!");
            return ret;
        } catch (Exception e) {
            // FAX制限の設定取得失敗、デフォルト設定とする
            Log.e(TAG,"can't get extendedSecurity!!");
            return ret;
        }
        GetExtendedSecurityResponseBody body = extendedSecurity.getBody();
        Boolean destAddressUseLimitFax = body.getDestAddressUseLimitFax();
        if (destAddressUseLimitFax != null) {
            ret = destAddressUseLimitFax;
        }
        return ret;
    }

    /**
     * システムパラメータを取得する。
     * 
     * @return システムパラメータ
     * @throws InvalidResponseException
     */
    private GetSystemParameterResponseBody getSystemParameter() throws InvalidResponseException {
        // Same failure handling as getMachineInfo: invalid responses are thrown again, and every
        // other failure returns null.
        GetSystemParameterResponseBody body = null;
        // リクエスト情報の作成
        RequestHeader reqHeader = getRequestHeader();

        // 処理要求情報の定義
        Request request = new Request();
        request.setHeader(reqHeader);

        // プロパティ操作クラスの初期化
        BasicRestContext context = new BasicRestContext();
        DeviceProperty property = new DeviceProperty(context);

        Response<GetSystemParameterResponseBody> systemParameters;
        try {
            // システムパラメータの取得
            systemParameters = property.getSystemParameters(request);
        } catch (InvalidResponseException ire) {
            Log.e(TAG, "can't get extendedSecurity!!");
            throw ire;
        } catch (IOException e) {
            Log.e(TAG, "can't get extendedSecurity!!");
            return body;
        } catch (Exception e) {
            Log.e(TAG, "can't get extendedSecurity!!");
            return body;
        }
        body = systemParameters.getBody();
        return body;
    }

    /**
     * 本体設定情報を取得する。
     * 
     * @return 本体設定情報
     */
    public GetStartUpInfoResponseBody getStartUpInfo() throws InvalidResponseException, SmartAppCommand.CommandContinueException, IOException {
        // リクエストヘッダー情報の生成
        RequestHeader reqHeader = getRequestHeader();

        // 処理要求情報の定義
        Request request = new Request();
        request.setHeader(reqHeader);

        // プロパティ操作クラスの初期化
        BasicRestContext context = new BasicRestContext();
        DeviceProperty property = new DeviceProperty(context);
        // 本体設定情報の取得
        Response<GetStartUpInfoResponseBody> startUpInfo;
        try {
            startUpInfo = property.getStartUpInfo(request);
        } catch (InvalidResponseException ire) {
            // Statuses 400, 401 and 403 are thrown again unchanged. Any other status becomes a
            // CommandContinueException that carries that status code.
            int statusCode = ire.getStatusCode();
            switch (statusCode) {
            case 400:
                throw ire;
            case 401:
                throw ire;
            case 403:
                throw ire;
            default:
                // 理由わからないエラー
                throw new SmartAppCommand.CommandContinueException(100L, statusCode);
            }
        }
        // Null when the response or its body is absent. IOException is not caught above and
        // reaches the caller.
        GetStartUpInfoResponseBody body = (startUpInfo == null) ? null : startUpInfo.getBody();
        return body;
    }

    // リクエストヘッダー情報の生成
    private RequestHeader getRequestHeader() {
        // Carries only the application id. The LDAP and fax requests build their own headers that
        // add the application type.
        RequestHeader header = new RequestHeader();
        header.put("X-Application-Id", SmartSDKApplication.getProductId());
        return header;
    }

    /**
     * For an invalid response, logs the stack trace, then one text block: "Request failed.", the
     * status code, and one indented "messageId : message" line per error when a body exists. Other
     * exceptions are logged with their message.
     */
    private void logOutputErrorResponse(Exception e) {

        if (e instanceof InvalidResponseException) {
            InvalidResponseException ire = (InvalidResponseException) e;

            Log.e("", "", ire);
            StringBuffer buf = new StringBuffer();
            buf.append("Request failed.").append("\n");
            buf.append("  ").append("Error code = ").append(ire.getStatusCode()).append("\n");
            if (ire.hasBody()) {
                ErrorResponseBody errorBody = ire.getBody();
                ErrorResponseBody.ErrorsArray errorsArray = errorBody.getErrors();
                Iterator<ErrorResponseBody.Errors> itr = errorsArray.iterator();
                while (itr.hasNext()) {
                    ErrorResponseBody.Errors errors = itr.next();
                    buf.append("    ").append(errors.getMessageId()).append(" : ").append(errors.getMessage())
                            .append("\n");
                }
            }

            Log.e("", buf.toString());
        } else {
            Log.e("", e.getMessage(), e);
        }
    }

    /**
     * 用紙サイズ標準単位の設定値を返す。
     * 
     * @return
     */
    public String getPaperSizeType() {
        // Same rules as getDestination: it needs the cached device info and returns an empty
        // string when the value is missing.
        GetDeviceInfoResponseBody.DeviceDescription dd = mMachineInfo.getDeviceDescription();
        String paperSizeType = null;
        if (dd != null) {
            paperSizeType = dd.getPaperSizeType();
        }
        if (paperSizeType == null) {
            paperSizeType = "";
        }
        return paperSizeType;
    }

    public String getDisplayLengthUnit() {
        // Has no fallback, unlike getFeedStartMethod and getOriginalFeedDelay2, so it needs init
        // to have stored system parameters.
        return mSystemParameter.getDisplayLengthUnit();
    }

    public boolean getIsLoadedFaxApl() {
        return mIsLoadedFaxApl;
    }

    public String getFeedStartMethod() {
        // Falls back to FEED_START_METHOD_AUTO when the parameters are absent or the value is
        // null.
        String feedStartMedhod = null;
        if (mSystemParameter != null) {
            feedStartMedhod = mSystemParameter.getFeedStartMethod();
        }
        if (feedStartMedhod == null) {
            feedStartMedhod = FEED_START_METHOD_AUTO;
        }
        return feedStartMedhod;
    }

    /**
     * Never returns null. A stored value of 3 gives 3000, and missing parameters or a missing
     * value give 1 × 1000 = 1000.
     */
    public Integer getOriginalFeedDelay2() {
        Integer originalFeedDelay2 = null;
        if (mSystemParameter != null) {
            originalFeedDelay2 = mSystemParameter.getOriginalFeedDelay2();
        }
        if (originalFeedDelay2 == null) {
            originalFeedDelay2 = 1;
        }
        return originalFeedDelay2 * 1000;
    }

    /**
     * MFP のモデル名を取得する
     * 
     * @return MFP 着のモデル情報
     * @throws InvalidResponseException
     */
    public String getModelName() throws InvalidResponseException {
        // Sends a new request through getMachineInfo. Returns null when that call gives null or
        // the description or model name is missing, while InvalidResponseException passes through
        // to the caller.
        String rtn = null;

        GetDeviceInfoResponseBody response = getMachineInfo();
        if (response != null) {
            GetDeviceInfoResponseBody.DeviceDescription description = response.getDeviceDescription();
            if (description != null) {
                rtn = description.getModelName();
            }
        }

        return rtn;
    }

    public void setUserToolsAddress(boolean userToolsAddress) {
        mUserToolsAddress = userToolsAddress;
    }

    public boolean getUserToolsAddress() {
        return mUserToolsAddress;
    }

}
