package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;

/**
 * The scanner calls against a loopback HTTP server: method, path and body go out as the stand-in
 * expects, the expected status gives the typed body, any other status the error body.
 */
public class ScannerJobApiTest {

    private HttpServer server;
    private final List<String> received = new ArrayList<String>();

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rws/service/scanner/jobs", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                        + " " + read(exchange.getRequestBody()));
                if ("POST".equals(exchange.getRequestMethod())) {
                    answer(exchange, 201, "{\"jobId\":\"12\"}");
                } else {
                    answer(exchange, 404, "{\"errors\":[{\"messageId\":\"error.job_not_found\",\"message\":\"no job\"}]}");
                }
            }
        });
        server.start();
        System.setProperty("rws.host", "127.0.0.1");
        System.setProperty("rws.http.port", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("rws.host");
        System.clearProperty("rws.http.port");
    }

    @Test
    public void createJobThenUnknownJobStatus() throws Exception {
        CreateJobRequestBody body = new CreateJobRequestBody();
        body.getJobSetting().setValue("scanColor", "grayscale");
        Request request = new Request();
        request.setBody(body);

        Response<CreateJobResponseBody> created = new Scanner().createJob(request);
        assertEquals("12", created.getBody().getJobId());
        assertEquals("POST /rws/service/scanner/jobs {\"jobSetting\":{\"scanColor\":\"grayscale\"}}", received.get(0));

        try {
            new Job("99").getJobStatus(new Request());
            fail("404 must not give a job status");
        } catch (InvalidResponseException e) {
            assertEquals(404, e.getStatusCode());
            assertEquals("error.job_not_found", e.getBody().getErrors().get(0).getMessageId());
        }
        assertEquals("GET /rws/service/scanner/jobs/99 ", received.get(1));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int n;
        while ((n = in.read(b)) != -1) {
            out.write(b, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
