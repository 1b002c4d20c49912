package jp.co.velralio.advop.ssdk.function.scan.impl.service;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.device.Device;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;

@RunWith(RobolectricTestRunner.class)
@Config(application = SmartSDKApplication.class)
public class FunctionMessageDispatcherTest {

    private final List<String> told = new ArrayList<String>();

    @Before
    public void setUp() {
        // answers the job event subscription
        Device.install(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Device.uninstall();
    }

    private AsyncJobEventHandler handler(final String name, final String jobId) {
        return new AsyncJobEventHandler() {
            public String getJobId() { return jobId; }
            public void onReceiveJobEvent(GetJobStatusResponseBody status) { told.add(name); }
        };
    }

    @Test
    public void jobEventGoesToItsJobsHandlersAndToThoseOfAllJobs() {
        FunctionMessageDispatcher dispatcher = FunctionMessageDispatcher.getInstance();
        AsyncJobEventHandler own = handler("own", "7");
        AsyncJobEventHandler all = handler("all", null);
        AsyncJobEventHandler other = handler("other", "8");
        dispatcher.addAsyncJobEventListener(own);
        dispatcher.addAsyncJobEventListener(all);
        dispatcher.addAsyncJobEventListener(other);
        try {
            dispatcher.dispatchJobEvent("7", new GetJobStatusResponseBody(new HashMap<String, Object>()));
        } finally {
            dispatcher.removeAsyncJobEventListener(own);
            dispatcher.removeAsyncJobEventListener(all);
            dispatcher.removeAsyncJobEventListener(other);
        }
        List<String> expected = new ArrayList<String>();
        expected.add("own");
        expected.add("all");
        assertEquals(expected, told);
    }
}
