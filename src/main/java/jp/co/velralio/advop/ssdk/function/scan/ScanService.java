package jp.co.velralio.advop.ssdk.function.scan;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;
import jp.co.velralio.advop.ssdk.function.common.impl.ScanEventReceiver;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanServiceAttributeEvent;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanServiceAttributeListener;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.AsyncJobEventHandler;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.ConnectListener;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.ServiceListener;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.SupportedAttributeBuilder;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.AuthRestriction;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Capability;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Configuration;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetAuthRestrictionResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetScannerStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetStartUpInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Scanner;

/**
 * The scanner function of the device, one per process.
 * <p>
 * It reads the scanner's start-up information, capability, configuration, authentication
 * restriction and restricted panels from the device, keeps the scan service attributes built from
 * the scanner status, and tells its {@link ScanServiceAttributeListener}s of status changes,
 * connection state changes and reset events, which reach it through
 * {@link FunctionMessageDispatcher}.
 */
public final class ScanService {

    private static final String TAG = "SS:SN:ScanSrvc";

    private static final String HEADER_USER_CODE = "X-Authorization-UserCode";

    /**
     * Guarded by the class lock, because getService is the only place that creates the instance.
     */
    private static ScanService sService = null;

    private final Scanner mScanner = new Scanner();

    /**
     * Callers add listeners while the dispatcher iterates over them. Each loop sees a snapshot of
     * the list, so a listener added during a notification first hears the next event.
     */
    private final List<ScanServiceAttributeListener> mAttributeListeners =
            new CopyOnWriteArrayList<ScanServiceAttributeListener>();

    private final List<ScanServiceAttributeListener> mResetListeners =
            new CopyOnWriteArrayList<ScanServiceAttributeListener>();

    /** The job event handler handed with the attribute listener. */
    private AsyncJobEventHandler mJobEventHandler = null;

    /**
     * Written both by dispatcher callbacks and by callers' reads from the device. Volatile makes
     * each new reference visible to every thread.
     */
    private volatile ScanServiceAttributeSet mAttributes = null;
    private volatile Capability mCapability = null;
    private volatile Map<Class<? extends ScanRequestAttribute>, Object> mSupportedAttributes = null;
    private volatile Configuration mConfiguration = null;

    /**
     * Scanner state and reset events from the dispatcher, handed on to the listeners.
     */
    private final ServiceListener mServiceListener = new ServiceListener() {
        @Override
        public void onNotifyResetTimer(String resetTimer) {
            for (ScanServiceAttributeListener listener : mResetListeners) {
                listener.resetTimer(resetTimer);
            }
        }

        @Override
        public void onNotifyResetSetting(String resetSetting) {
            for (ScanServiceAttributeListener listener : mResetListeners) {
                listener.resetSetting(resetSetting);
            }
        }

        @Override
        public void onChangeScanServiceAttributes(ScanServiceAttributeSet attributeSet) {
            // The attributes are stored before any listener is told, so the kept value is never
            // older than the event.
            mAttributes = attributeSet;
            ScanServiceAttributeEvent event = new ScanServiceAttributeEvent(ScanService.this, attributeSet);
            for (ScanServiceAttributeListener listener : mAttributeListeners) {
                listener.attributeUpdate(event);
            }
        }
    };

    /**
     * Connection state changes from the dispatcher, handed on to the attribute listeners.
     */
    private final ConnectListener mConnectListener = new ConnectListener() {
        @Override
        public void onChangeConnectState(AsyncConnectState connectState) {
            for (ScanServiceAttributeListener listener : mAttributeListeners) {
                listener.changeConnectState(connectState);
            }
        }
    };

    private ScanService() {
    }

    /**
     * The scan service of this process.
     *
     * @return the scan service
     */
    public static synchronized ScanService getService() {
        if (sService == null) {
            sService = new ScanService();
        }
        return sService;
    }

    // =============================================================================================
    // listeners
    // =============================================================================================

    /**
     * Registers a listener of scanner status and connection changes, registers the job event
     * handler with the dispatcher, and subscribes to the scanner's state and job events. Once
     * connected, the listeners are told the current scanner status.
     *
     * @param listener the listener
     * @param jobEventHandler handler of job events, may be null
     * @return the connection state the SDK service answered, or null when it did not answer
     */
    public AsyncConnectState addScanServiceAttributeListener(ScanServiceAttributeListener listener,
            AsyncJobEventHandler jobEventHandler) {
        FunctionMessageDispatcher dispatcher = FunctionMessageDispatcher.getInstance();
        // The contains check keeps each listener once, so it is told of every event once. A null
        // listener skips this step but still subscribes below.
        if (listener != null && !mAttributeListeners.contains(listener)) {
            mAttributeListeners.add(listener);
        }
        // Done on every call, even when this service is already registered or the listener is
        // null.
        dispatcher.addServiceListener(mServiceListener);
        dispatcher.addConnectListener(mConnectListener);
        synchronized (this) {
            // The handler is replaced only by a different, non-null one, so a null argument keeps
            // the current handler. The old handler is removed before the new one is added, which
            // leaves the dispatcher with at most one handler from this service.
            if (jobEventHandler != null && jobEventHandler != mJobEventHandler) {
                dispatcher.removeAsyncJobEventListener(mJobEventHandler);
                dispatcher.addAsyncJobEventListener(jobEventHandler);
                mJobEventHandler = jobEventHandler;
            }
        }
        ScanEventReceiver receiver = dispatcher.getEventReceiver();
        // Without a receiver nothing is subscribed. The listeners and handler added above stay
        // registered.
        if (receiver == null) {
            return null;
        }
        AsyncConnectState state = receiver.startReceiveAppStateEvent();
        Logger.i(TAG, "startReceiveAppStateEvent: " + state);
        // In any other state the listeners learn of the connection through mConnectListener.
        if (state != null && state.getState() == AsyncConnectState.STATE.CONNECTED) {
            // the listener learns the current status without waiting for its next change
            dispatcher.requestAppState();
        }
        return state;
    }

    /**
     * Registers a listener of the reset setting and reset timer events and subscribes to them.
     *
     * @param listener the listener
     */
    public void addScanResetEventListener(ScanServiceAttributeListener listener) {
        FunctionMessageDispatcher dispatcher = FunctionMessageDispatcher.getInstance();
        if (listener != null && !mResetListeners.contains(listener)) {
            mResetListeners.add(listener);
        }
        dispatcher.addServiceListener(mServiceListener);
        ScanEventReceiver receiver = dispatcher.getEventReceiver();
        if (receiver != null) {
            // True subscribes to reset events; removeAllListener passes false.
            boolean result = receiver.receiveResetEvent(true);
            Logger.i(TAG, "receiveResetEvent: " + result);
        }
    }

    /**
     * Removes every listener and handler this service registered and ends its subscriptions.
     */
    public void removeAllListener() {
        FunctionMessageDispatcher dispatcher = FunctionMessageDispatcher.getInstance();
        // The lists are cleared first, so events arriving during the teardown below reach no
        // listener.
        mAttributeListeners.clear();
        mResetListeners.clear();
        dispatcher.removeConnectListener(mConnectListener);
        dispatcher.removeServiceListener();
        synchronized (this) {
            // Done under the same lock as the swap in addScanServiceAttributeListener, so the two
            // cannot interleave.
            dispatcher.removeAsyncJobEventListener(mJobEventHandler);
            mJobEventHandler = null;
        }
        ScanEventReceiver receiver = dispatcher.getEventReceiver();
        if (receiver != null) {
            receiver.endReceiveAppStateEvent();
            receiver.receiveResetEvent(false);
        }
        // Runs even when there is no receiver.
        dispatcher.endReceiveJobEvent();
    }

    // =============================================================================================
    // device information
    // =============================================================================================

    /**
     * Reads the start-up information and keeps the capability, configuration and scan service
     * attributes it holds.
     *
     * @return the start-up information
     * @throws InvalidResponseException when the device answers with an error
     * @throws IOException when the device cannot be reached
     */
    public GetStartUpInfoResponseBody getStartUpInfo() throws InvalidResponseException, IOException {
        // Each part is kept only when the body carries it. A missing part leaves the value read
        // before untouched.
        GetStartUpInfoResponseBody body = mScanner.getStartUpInfo(createRequest()).getBody();
        if (body != null) {
            Capability capability = body.getCapability();
            if (capability != null) {
                setCapability(capability);
            }
            Configuration configuration = body.getConfiguration();
            if (configuration != null) {
                mConfiguration = configuration;
            }
            GetScannerStatusResponseBody status = body.getScannerStatus();
            if (status != null) {
                mAttributes = FunctionMessageDispatcher.toAttributes(status);
            }
        }
        return body;
    }

    /**
     * Reads the capability again. On failure the capability read before is kept.
     */
    public void initCapability() {
        try {
            // A successful answer replaces the capability even when its body is null. Only an
            // exception keeps the old one.
            setCapability(mScanner.getCapability(createRequest()).getBody());
        } catch (InvalidResponseException e) {
            Logger.w(TAG, "initCapability: " + e.getStatusCode());
        } catch (IOException e) {
            Logger.w(TAG, "initCapability: " + e);
        }
    }

    /**
     * Every capability change goes through here, so the supported attributes are always rebuilt
     * from the capability just stored.
     */
    private void setCapability(Capability capability) {
        mCapability = capability;
        mSupportedAttributes = SupportedAttributeBuilder.getSupportedAttribute(capability);
    }

    /**
     * The capability last read.
     *
     * @return the capability, or null before one has been read
     */
    public Capability getCapability() {
        return mCapability;
    }

    /**
     * The supported values of each request attribute, built from the capability last read.
     *
     * @return supported values by attribute class, or null before a capability has been read
     */
    public Map<Class<? extends ScanRequestAttribute>, Object> getSupportedAttributes() {
        return mSupportedAttributes;
    }

    /**
     * Reads the configuration again. On failure the configuration read before is kept.
     */
    public void initScanConfig() {
        try {
            // As in initCapability, a successful answer with a null body replaces the
            // configuration.
            mConfiguration = mScanner.getConfiguration(createRequest()).getBody();
        } catch (InvalidResponseException e) {
            Logger.w(TAG, "initScanConfig: " + e.getStatusCode());
        } catch (IOException e) {
            Logger.w(TAG, "initScanConfig: " + e);
        }
    }

    /**
     * The scanner configuration, read from the device when none has been read yet.
     *
     * @return the configuration, or null when the device could not be reached
     * @throws InvalidResponseException when the device answers with an error
     */
    public Configuration getScanConfig() throws InvalidResponseException {
        // An IOException leaves the configuration null, so the next call reads again. An
        // InvalidResponseException is passed on to the caller.
        if (mConfiguration == null) {
            try {
                mConfiguration = mScanner.getConfiguration(createRequest()).getBody();
            } catch (IOException e) {
                Logger.w(TAG, "getScanConfig: " + e);
            }
        }
        return mConfiguration;
    }

    /**
     * Reads the scanner status and builds the scan service attributes from it.
     *
     * @return the attributes; empty when the status could not be read
     */
    public ScanServiceAttributeSet getAttributes() {
        GetScannerStatusResponseBody status = FunctionMessageDispatcher.getScannerStatus();
        // Built even from a null status, which yields the empty set. Only a status actually read
        // replaces the kept attributes.
        ScanServiceAttributeSet attributes = FunctionMessageDispatcher.toAttributes(status);
        if (status != null) {
            mAttributes = attributes;
        }
        return attributes;
    }

    /**
     * Reads whether a user may use the scanner.
     *
     * @param userCode the user code, null for the guest
     * @return the restriction; a refusal when the device could not be reached
     * @throws InvalidResponseException when the device answers with an error
     */
    public AuthRestriction getScanAuth(String userCode) throws InvalidResponseException {
        Request request = createRequest();
        // Without a user code no header is sent, and the device answers for the guest.
        if (userCode != null) {
            request.getHeader().put(HEADER_USER_CODE, userCode);
        }
        GetAuthRestrictionResponseBody body;
        try {
            body = mScanner.getAuthRestriction(request).getBody();
        } catch (IOException e) {
            Logger.w(TAG, "getScanAuth: " + e);
            // An unreachable device gives the same default restriction as an answer without a
            // body.
            return new AuthRestriction();
        }
        AuthRestriction auth = new AuthRestriction();
        if (body != null) {
            Boolean permission = body.getLoginPermission();
            // Login permission is set only when the device sends it; otherwise the AuthRestriction
            // default stands.
            if (permission != null) {
                auth.setLoginPermission(permission);
            }
            auth.setLoginErrorReason(body.getLoginErrorReason());
            auth.setRestrictionPanelId(body.getRestrictionPanelId());
            auth.setAuthenticationDevice(body.getAuthenticationDevice());
        }
        return auth;
    }

    /**
     * Reads the information of a restricted panel.
     *
     * @param panelId the panel id
     * @return the panel information as JSON text, or null when the device could not be reached
     * @throws InvalidResponseException when the device answers with an error
     */
    public String getScanRestrictPanel(String panelId) throws InvalidResponseException {
        try {
            // Only IOException becomes null. An InvalidResponseException reaches the caller.
            return mScanner.getRestrictedPanel(createRequest(), panelId).getBody().getPanelInfo();
        } catch (IOException e) {
            Logger.w(TAG, "getScanRestrictPanel: " + e);
            return null;
        }
    }

    /**
     * Tells the scanner whether the app is shown on the panel.
     *
     * @param showOn true when shown
     */
    public void requestDispInfo(boolean showOn) {
        ScanEventReceiver receiver = FunctionMessageDispatcher.getInstance().getEventReceiver();
        if (receiver != null) {
            boolean result = receiver.requestDispInfo(showOn);
            Logger.i(TAG, "requestDispInfo(" + showOn + "): " + result);
        }
    }

    private static Request createRequest() {
        return FunctionMessageDispatcher.createRequest();
    }
}
