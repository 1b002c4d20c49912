/*
 * Runs a scanner test-connection request as a small state machine driven by commands and
 * notifications. executeCommand turns start and cancel commands into events, and
 * procTestConnectionEvent moves the current state. A connecting state sends the request; a request
 * error, or a result notification later arriving through onReceiveEvent, moves to a result state.
 * That state reports true or false and drops straight back to idle. The service, pending command
 * and current state are static, so every instance shares one machine.
 */
package jp.co.velralio.advop.smartscanner.application;

import java.io.IOException;
import java.util.HashMap;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppFunction;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.TestConnectionResult;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.CreateTestConnectionRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Scanner;

public class SmartScanTestConnection implements SmartAppFunction {

    public static final String TAG = "ScanTestConnection";

    public static final String KEY_SMB = "smb";
    public static final String KEY_NCP = "ncp";
    public static final String KEY_FTP = "ftp";

    /**
     * Events consumed by procTestConnectionEvent; REQUEST_* ones come from commands or from
     * internal returns to idle, CHANGE_* ones report outcomes of the attempt.
     */
    private enum SmartScanTestConnectionEvent {
        CHANGE_TEST_CONNECTIONG,
        CHANGE_TEST_CONNECT_SUCCESS,
        CHANGE_TEST_CONNECT_FAILED,
        CHANGE_TEST_CONNECT_CANCELED,
        REQUEST_TEST_CONNECTION_IDLE,
        REQUEST_TEST_CONNECTION_START,
        REQUEST_TEST_CONNECTION_CANCEL
    }

    /**
     * Each constant overrides getNextState with the events it accepts and falls back to the base,
     * which returns null so any other event leaves the state unchanged.
     */
    public enum TestConnectionState {
        IDLE {
            @Override
            public TestConnectionState getNextState(SmartScanTestConnectionEvent event, Object prm) {
                TestConnectionState state = null;
                switch (event) {
                    // Only a start request leaves idle; a cancel or stray result while idle is
                    // ignored.
                    case REQUEST_TEST_CONNECTION_START:
                        state = TEST_CONNECTIONG;
                        break;
                    default:
                        state = super.getNextState(event, prm);
                }
                return state;
            }

            @Override
            public void entry(Object prm) {
                // Restarts the reset timer that the connecting state stops, and forgets the
                // command so late notifications reaching onReceiveEvent are dropped.
                SmartAppReset reset = mService.getAppReset();
                reset.startTimer(SmartAppReset.ResetStopReason.TEST_CONNECT);

                mCommand = null;
            }
        },
        TEST_CONNECTIONG {
            @Override
            public TestConnectionState getNextState(SmartScanTestConnectionEvent event, Object prm) {
                TestConnectionState state = null;
                switch (event) {
                    case CHANGE_TEST_CONNECT_SUCCESS:
                        state = TEST_CONNECT_SUCCESS;
                        break;
                    case CHANGE_TEST_CONNECT_FAILED:
                        state = TEST_CONNECT_FAILED;
                        break;
                    // A cancel returns to idle; the cancel paths in testConnection and
                    // onReceiveEvent send their own empty result notification, while a cancel
                    // command from executeCommand sends none.
                    case REQUEST_TEST_CONNECTION_CANCEL:
                        state = IDLE;
                        break;
                    default:
                        state = super.getNextState(event, prm);
                        break;
                }
                return state;
            }

            @Override
            public void entry(Object prm) {
                // The timer stays stopped for the whole attempt; prm is the start command passed
                // through from executeCommand.
                SmartAppReset reset = mService.getAppReset();
                reset.stopTimer(SmartAppReset.ResetStopReason.TEST_CONNECT);

                testConnection(prm);
            }
        },
        TEST_CONNECT_SUCCESS {
            @Override
            public TestConnectionState getNextState(SmartScanTestConnectionEvent event, Object prm) {
                TestConnectionState state = null;
                switch (event) {
                    case REQUEST_TEST_CONNECTION_IDLE:
                        state = IDLE;
                        break;
                    default:
                        state = super.getNextState(event, prm);
                        break;
                }
                return state;
            }

            @Override
            public void entry(Object prm) {
                // Reports success, then re-enters procTestConnectionEvent from inside this entry;
                // this works because mState already points here, so the nested call moves to IDLE
                // before the outer call returns.
                ParamSet param = new ParamSet();
                param.put("TEST_CONNECTION_RESULT", true);

                mService.notifyEventSearch(SmartScanEventId.EVENT_NOTIFY_TEST_CONNECTION_RESULT, param);
                procTestConnectionEvent(SmartScanTestConnectionEvent.REQUEST_TEST_CONNECTION_IDLE, null);
            }
        },
        TEST_CONNECT_FAILED {
            @Override
            public TestConnectionState getNextState(SmartScanTestConnectionEvent event, Object prm) {
                TestConnectionState state = null;
                switch (event) {
                    case REQUEST_TEST_CONNECTION_IDLE:
                        state = IDLE;
                        break;
                    default:
                        state = super.getNextState(event, prm);
                        break;
                }
                return state;
            }

            @Override
            public void entry(Object prm) {
                // Same as success but reports false; the nested return to idle restarts the reset
                // timer.
                ParamSet param = new ParamSet();
                param.put("TEST_CONNECTION_RESULT", false);
                mService.notifyEventSearch(SmartScanEventId.EVENT_NOTIFY_TEST_CONNECTION_RESULT, param);

                procTestConnectionEvent(SmartScanTestConnectionEvent.REQUEST_TEST_CONNECTION_IDLE, null);
            }
        };

        /**
         * Base transition: every event yields null, so procTestConnectionEvent makes no change.
         */
        public TestConnectionState getNextState(SmartScanTestConnectionEvent event, Object prm) {
            switch (event) {
                default:
                    return null;
            }
        }

        public void exit(Object prm) {
        }

        public void entry(Object prm) {
        }

        /**
         * Builds a request with the product id header and the TEST_CONNECTION_INFO map from the
         * command, and sends it synchronously. prm must be the SmartAppCommand; a null prm fails
         * at getParams.
         */
        protected void testConnection(Object prm) {
            RequestHeader header = new RequestHeader();
            header.put("X-Application-Id", SmartSDKApplication.getProductId());

            SmartAppCommand command = (SmartAppCommand) prm;
            // Stored before sending so onReceiveEvent can match a later notification to this
            // command.
            mCommand = command;

            HashMap<String, Object> connectionInfo = (HashMap<String, Object>) command.getParams().get("TEST_CONNECTION_INFO");

            HashMap<String, Object> reqBodyVal = new HashMap<>();
            reqBodyVal.put("connectionInfo", connectionInfo);

            CreateTestConnectionRequestBody reqBody = new CreateTestConnectionRequestBody(reqBodyVal);

            Request req = new Request();
            req.setHeader(header);
            req.setBody(reqBody);

            Scanner scanner = new Scanner();
            // event stays null when the call returns normally: success is then decided later by
            // the EVENT_NOTIFY_TEST_CONNECTION notification, not here.
            SmartScanTestConnectionEvent event = null;
            try {
                scanner.testConnection(req);
            } catch (InvalidResponseException e) {
                event = SmartScanTestConnectionEvent.CHANGE_TEST_CONNECT_FAILED;
            } catch (IOException e) {
                event = SmartScanTestConnectionEvent.CHANGE_TEST_CONNECT_FAILED;
            }

            // A cancel seen after the call wins over any error: the machine goes back to idle and
            // an empty ParamSet, with no TEST_CONNECTION_RESULT key, is sent as the result
            // notification.
            if (command.isCanceled()) {
                procTestConnectionEvent(SmartScanTestConnectionEvent.REQUEST_TEST_CONNECTION_CANCEL, null);
                mService.notifyEventSearch(SmartScanEventId.EVENT_NOTIFY_TEST_CONNECTION_RESULT, new ParamSet());
            } else if(event != null) {
                procTestConnectionEvent(event, null);
            }
        }
    }

    /**
     * Static, so constructing another instance replaces the service and resets the state for all
     * instances.
     */
    private static SmartScanService     mService     = null;
    private static SmartAppCommand      mCommand     = null;
    private static TestConnectionState  mState       = TestConnectionState.IDLE;

    public SmartScanTestConnection(SmartScanService service) {
        mService = service;

        // Sets IDLE without running its entry, so the reset timer is not started here.
        mState = TestConnectionState.IDLE;
    }

    @Override
    public void executeCommand(SmartAppCommand command) throws SmartAppCommand.CommandControlException {
        SmartAppCmdId commandId = (SmartAppCmdId) command.getCommand();
        // Only start and cancel commands are handled; other ids fall into the empty default and
        // are ignored.
        switch (commandId) {
            case REQUEST_TEST_CONNECTION_START:
                procTestConnectionEvent(SmartScanTestConnectionEvent.REQUEST_TEST_CONNECTION_START, command);
                break;
            case REQUEST_TEST_CONNECTION_CANCEL:
                procTestConnectionEvent(SmartScanTestConnectionEvent.REQUEST_TEST_CONNECTION_CANCEL, command);
                break;
            default:

        }

    }

    @Override
    public void onReceiveEvent(GenericId event, ParamSet param) {
        // Acts only while a command is pending, which is after the connecting state sent its
        // request. A TEST_CNT_RESULT other than SUCCESS or ERROR leaves the machine waiting in the
        // connecting state.
        if (event == SmartScanEventId.EVENT_NOTIFY_TEST_CONNECTION) {
            if (mCommand != null) {
                if (mCommand.isCanceled()) {
                    procTestConnectionEvent(SmartScanTestConnectionEvent.REQUEST_TEST_CONNECTION_CANCEL, null);
                    mService.notifyEventSearch(SmartScanEventId.EVENT_NOTIFY_TEST_CONNECTION_RESULT, new ParamSet());
                } else {
                    TestConnectionResult result = (TestConnectionResult) param.get("TEST_CNT_RESULT");
                    if (TestConnectionResult.SUCCESS == result) {
                        procTestConnectionEvent(SmartScanTestConnectionEvent.CHANGE_TEST_CONNECT_SUCCESS, null);
                    } else if (TestConnectionResult.ERROR == result) {
                        procTestConnectionEvent(SmartScanTestConnectionEvent.CHANGE_TEST_CONNECT_FAILED, null);
                    }
                }
            }
        }
    }

    /**
     * Example: in TEST_CONNECTIONG, CHANGE_TEST_CONNECT_FAILED gives TEST_CONNECT_FAILED, whose
     * entry reports false and recursively fires REQUEST_TEST_CONNECTION_IDLE, ending in IDLE. An
     * event the current state does not accept returns null and is only logged.
     */
    public static void procTestConnectionEvent(SmartScanTestConnectionEvent event, Object prm) {
        TestConnectionState newState = null;

        Logger.i(TAG, ">evtp :" + event);
        Logger.i(TAG, "CurrentState:" + mState);

        newState = mState.getNextState(event, prm);
        if (newState != null) {
            Logger.i(TAG, "evtp :" + event + " NewState:" + mState + " > " + newState);
            mState.exit(prm);
            mState = newState;
            mState.entry(prm);
        }
    }

    public TestConnectionState getTestConnectionState() {
        return mState;
    }
}
