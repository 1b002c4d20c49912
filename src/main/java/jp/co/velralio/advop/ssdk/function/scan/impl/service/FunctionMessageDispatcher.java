package jp.co.velralio.advop.ssdk.function.scan.impl.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;
import jp.co.velralio.advop.ssdk.function.common.impl.AsyncEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.ScanEventReceiver;
import jp.co.velralio.advop.ssdk.function.scan.attribute.HashScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AuthenticationStatusNotification;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OccuredErrorLevel;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalPlacingStatus;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerRemainingMemory;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStateReasons;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStatusDetails;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStatusSupplementary;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.TestConnectionErrorReason;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.TestConnectionResult;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetScannerStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Job;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Scanner;

/**
 * Hands the scanner's asynchronous events to their listeners.
 * <p>
 * The SDK service's event broadcasts carry only ids. For a job event the dispatcher reads the job
 * status from the device and hands it to every {@link AsyncJobEventHandler} registered for that job
 * id or for all jobs (job id null); for a scanner state event it reads the scanner status and hands
 * the attributes built from it to the {@link ServiceListener}; connection events go to the
 * {@link ConnectListener}s and reset events to the ServiceListener. All events are handled in
 * order on the dispatcher's own thread.
 */
public class FunctionMessageDispatcher implements AsyncEventListener {

  private static final String TAG = "SS:SN:FncMsgDsptchr";

  /**
   * One dispatcher per process, created lazily under the class lock in getInstance.
   */
  private static FunctionMessageDispatcher sInstance = null;

  private final Handler mHandler;

  /**
   * Copy-on-write so the dispatcher thread can iterate while other threads add or remove; a loop
   * already running works on a snapshot, so a handler removed during it may still be told of that
   * event.
   */
  private final List<AsyncJobEventHandler> mJobEventHandlers =
      new CopyOnWriteArrayList<AsyncJobEventHandler>();

  private final List<ConnectListener> mConnectListeners =
      new CopyOnWriteArrayList<ConnectListener>();

  /**
   * Volatile because it is set on caller threads and read on the dispatcher thread; readers copy
   * it to a local once so a concurrent removal cannot null it between check and call.
   */
  private volatile ServiceListener mServiceListener = null;

  private ScanEventReceiver mReceiver = null;

  /** The context the receiver was registered with. */
  private Context mReceiverContext = null;

  /** True while the SDK service sends this process job events. */
  private boolean mJobEventSubscribed = false;

  private FunctionMessageDispatcher() {
    // A single thread handles all events, so they run in order and a slow listener or device read
    // delays every later event.
    HandlerThread thread = new HandlerThread("FunctionMessageDispatcher");
    thread.start();
    mHandler = new Handler(thread.getLooper());
  }

  /**
   * The dispatcher of this process. Its event receiver is registered with the application context
   * on first use, and again when the application context has changed.
   *
   * @return the dispatcher
   */
  public static synchronized FunctionMessageDispatcher getInstance() {
    if (sInstance == null) {
      sInstance = new FunctionMessageDispatcher();
    }
    // Runs on every call, not only the first, so a changed application context gets a fresh
    // receiver.
    sInstance.registerReceiver();
    return sInstance;
  }

  private synchronized void registerReceiver() {
    Context context = SmartSDKApplication.getContext();
    // Identity comparison: the same context keeps the existing receiver and its subscription.
    if (context != null && context != mReceiverContext) {
      if (mReceiver != null) {
        try {
          mReceiver.destroy();
        } catch (IllegalArgumentException e) {
          // registered with a context that is gone
          Logger.d(TAG, "old receiver: " + e.getMessage());
        }
      }
      mReceiver = new ScanEventReceiver(this, mHandler);
      mReceiverContext = context;
      // The new receiver has no job event subscription; handlers already registered get no job
      // events through it until addAsyncJobEventListener subscribes again.
      mJobEventSubscribed = false;
    }
  }

  /**
   * The receiver through which the scanner's events are subscribed to.
   *
   * @return the receiver, or null when there is no application context
   */
  public synchronized ScanEventReceiver getEventReceiver() {
    return mReceiver;
  }

  /**
   * Registers a job event handler. A handler registered twice is told twice.
   *
   * @param handler the handler
   */
  public void addAsyncJobEventListener(AsyncJobEventHandler handler) {
    if (handler != null) {
      // Added before subscribing, so an event arriving just after the subscription already finds
      // the handler. Subscribing is tried on every add until one succeeds.
      mJobEventHandlers.add(handler);
      startReceiveJobEvent();
    }
  }

  /**
   * Subscribes to the job events of the SDK service, unless already subscribed. A refused or
   * unanswered subscription is asked for again at the next call.
   */
  private void startReceiveJobEvent() {
    ScanEventReceiver receiver;
    synchronized (this) {
      if (mJobEventSubscribed) {
        return;
      }
      // Read under the lock but used outside it, so the call to the SDK service does not hold the
      // dispatcher's lock.
      receiver = mReceiver;
    }
    if (receiver != null) {
      String id = receiver.startReceiveJobEvent();
      Logger.i(TAG, "startReceiveJobEvent: " + id);
      synchronized (this) {
        // Recorded only if the receiver was not replaced meanwhile, since a replacement starts
        // unsubscribed.
        mJobEventSubscribed = (id != null) && (receiver == mReceiver);
      }
    }
  }

  /**
   * Ends the subscription to the job events of the SDK service.
   */
  public void endReceiveJobEvent() {
    ScanEventReceiver receiver;
    synchronized (this) {
      receiver = mReceiver;
      // Cleared before the call so the next handler added subscribes again, whatever
      // endReceiveJobEvent does. Registered handlers stay registered.
      mJobEventSubscribed = false;
    }
    if (receiver != null) {
      receiver.endReceiveJobEvent();
    }
  }

  /**
   * Removes a job event handler; a null or unknown handler is ignored.
   *
   * @param handler the handler
   */
  public void removeAsyncJobEventListener(AsyncJobEventHandler handler) {
    if (handler != null) {
      // Removes one occurrence; a handler added twice stays registered once.
      mJobEventHandlers.remove(handler);
    }
  }

  /**
   * Registers a connection listener.
   *
   * @param listener the listener
   */
  public void addConnectListener(ConnectListener listener) {
    // Unlike job handlers, a connection listener is registered at most once.
    if (listener != null && !mConnectListeners.contains(listener)) {
      mConnectListeners.add(listener);
    }
  }

  /**
   * Removes one connection listener.
   *
   * @param listener the listener
   */
  public void removeConnectListener(ConnectListener listener) {
    mConnectListeners.remove(listener);
  }

  /**
   * Removes every connection listener.
   */
  public void removeConnectListener() {
    mConnectListeners.clear();
  }

  /**
   * Sets the listener of scanner state and reset events, replacing the previous one.
   *
   * @param listener the listener
   */
  public void addServiceListener(ServiceListener listener) {
    // Only one listener is held; a second call replaces the first.
    mServiceListener = listener;
  }

  /**
   * Removes the listener of scanner state and reset events.
   */
  public void removeServiceListener() {
    mServiceListener = null;
  }

  // ---------------------------------------------------------------------------------------------
  // AsyncEventListener: called on the dispatcher's thread by the receiver
  // ---------------------------------------------------------------------------------------------

  @Override
  public void onReceiveConnectState() {
    ScanEventReceiver receiver = getEventReceiver();
    if (receiver == null) {
      return;
    }
    AsyncConnectState state = receiver.getAsyncConnectState();
    Logger.i(TAG, "connect state: " + state);
    // A null state is logged but not dispatched.
    if (state != null) {
      dispatchConnectState(state);
    }
  }

  /**
   * Reads the scanner status on the dispatcher's thread and hands it to the ServiceListener, as a
   * scanner state event would. Used when a subscription starts, so the listener learns the current
   * state without waiting for the next change.
   */
  public void requestAppState() {
    // Posted so it runs in order with received events and the device read happens off the caller's
    // thread.
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        // onReceiveAppEvent does not use the app id.
        onReceiveAppEvent(null);
      }
    });
  }

  /**
   * Tells every connection listener of a connection state.
   *
   * @param state the state
   */
  void dispatchConnectState(AsyncConnectState state) {
    // An exception from one listener ends the loop, so later listeners are not told.
    for (ConnectListener listener : mConnectListeners) {
      listener.onChangeConnectState(state);
    }
  }

  @Override
  public void onReceiveAuthStateEvent(LinkedHashMap<String, String> state) {
    // not supporting
  }

  @Override
  public void onReceiveAuthSettingEvent(LinkedHashMap<String, Boolean> state) {
    // not supporting
  }

  @Override
  public void onReceiveAppEvent(String appId) {
    ServiceListener listener = mServiceListener;
    if (listener == null) {
      return;
    }
    // A blocking device read on the dispatcher thread; a failed read tells the listener nothing
    // and is not retried.
    GetScannerStatusResponseBody status = getScannerStatus();
    if (status != null) {
      listener.onChangeScanServiceAttributes(toAttributes(status));
    }
  }

  @Override
  public void onReceiveJobEvent(String jobId) {
    // No device request is made while no handler is registered.
    if (mJobEventHandlers.isEmpty()) {
      return;
    }
    // Read when the event is handled, so it may show a later state than the one that raised the
    // event.
    GetJobStatusResponseBody status = getJobStatus(jobId);
    if (status == null) {
      return;
    }
    dispatchJobEvent(jobId, status);
  }

  /**
   * Hands a job status to the handlers of its job and to those of all jobs.
   *
   * @param jobId the job id
   * @param status the job status
   */
  void dispatchJobEvent(String jobId, GetJobStatusResponseBody status) {
    for (AsyncJobEventHandler handler : mJobEventHandlers) {
      String handlerJobId = handler.getJobId();
      // A null handler job id means all jobs; an event with a null job id reaches only those
      // handlers.
      if (handlerJobId == null || handlerJobId.equals(jobId)) {
        handler.onReceiveJobEvent(status);
      }
    }
  }

  @Override
  public void onReceiveFaxReceiveEvent(String faxInfo) {
    // not supporting
  }

  @Override
  public void onReceiveResetSettingEvent(String uid) {
    ServiceListener listener = mServiceListener;
    if (listener != null) {
      listener.onNotifyResetSetting(uid);
    }
  }

  @Override
  public void onReceiveResetTimerEvent(String extras) {
    ServiceListener listener = mServiceListener;
    if (listener != null) {
      listener.onNotifyResetTimer(extras);
    }
  }

  /**
   * Reads the scanner's status from the device.
   *
   * @return the status, or null when it could not be read
   */
  public static GetScannerStatusResponseBody getScannerStatus() {
    try {
      // Only InvalidResponseException and IOException are caught; any other exception reaches the
      // caller.
      return new Scanner().getStatus(createRequest()).getBody();
    } catch (InvalidResponseException e) {
      Logger.w(TAG, "scanner status: " + e.getStatusCode());
    } catch (IOException e) {
      Logger.w(TAG, "scanner status: " + e);
    }
    return null;
  }

  /**
   * Builds the scan service attributes from a scanner status. Values the status lacks are left
   * out.
   *
   * @param status the scanner status
   * @return the attributes, never null
   */
  public static ScanServiceAttributeSet toAttributes(GetScannerStatusResponseBody status) {
    HashScanServiceAttributeSet attributes = new HashScanServiceAttributeSet();
    // A null status gives an empty set.
    if (status != null) {
      // Each factory returns null for an absent or unknown value.
      attributes.add(ScannerState.fromString(status.getScannerStatus()));
      attributes.add(ScannerStateReasons.getInstance(status.getScannerStatusReasons()));
      attributes.add(ScannerStatusDetails.getInstance(status.getScannerStatusDetails()));
      attributes.add(ScannerStatusSupplementary.fromString(status.getScannerStatusSupplementary()));
      attributes.add(OriginalPlacingStatus.fromString(status.getOriginalPlacingStatus()));
      attributes.add(ScannerRemainingMemory.getInstance(status.getRemainingMemory()));
      attributes.add(TestConnectionResult.fromString(status.getTestConnectionResult()));
      attributes.add(TestConnectionErrorReason.fromString(status.getTestConnectionErrorReason()));
      attributes.add(OccuredErrorLevel.fromString(status.getOccuredErrorLevel()));
      attributes.add(AuthenticationStatusNotification.fromString(status.getAuthenticationStatusNotification()));
    }
    return attributes;
  }

  /**
   * A request carrying the application id, as every scanner request does.
   *
   * @return the request
   */
  public static Request createRequest() {
    RequestHeader header = new RequestHeader();
    // The product id is sent as the application id.
    header.put("X-Application-Id", SmartSDKApplication.getProductId());
    Request request = new Request();
    request.setHeader(header);
    return request;
  }

  /**
   * Reads a job's status from the device.
   *
   * @param jobId the job id
   * @return the status, or null when it could not be read
   */
  public static GetJobStatusResponseBody getJobStatus(String jobId) {
    try {
      // A new Job on each read; the id is passed unchanged, including null.
      Response<GetJobStatusResponseBody> response = new Job(jobId).getJobStatus(createRequest());
      return response.getBody();
    } catch (InvalidResponseException e) {
      Logger.w(TAG, "job status " + jobId + ": " + e.getStatusCode());
    } catch (IOException e) {
      Logger.w(TAG, "job status " + jobId + ": " + e);
    }
    return null;
  }
}
