/*
 * Checks that HttpRequest sends its request to a MockWebServer and reports the response and each
 * kind of failure through callbacks that are shadowed here to record into Engine. A response
 * arrives as one "created" call carrying the id, status and parallel header name and value lists,
 * then "data" calls with the body, and finally a single outcome recorded under "end", which
 * awaitEnd waits for.
 */
package com.gallador.ogk;

import com.gallador.DeviceContacts;
import com.gallador.Engine;
import com.gallador.mysterymatch.MysteryMatchActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.*;
import okio.Buffer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HttpRequestTest.Natives.class)
public class HttpRequestTest {
    @Implements(HttpRequest.class)
    public static class Natives {
        @Implementation protected void connectionCreated(int id, int code, String[] names, String[] values) {
            Engine.record("http", "created", id, code, Arrays.asList(names), Arrays.asList(values));
        }
        @Implementation protected void dataReceived(int id, byte[] buffer, long size) {
            // Keeps only the first size bytes of the buffer, the part the call reports as filled.
            Engine.record("http", "data", Arrays.copyOf(buffer, (int) size));
        }
        @Implementation protected void connectionFinished(int id) { Engine.record("end", "finished " + id); }
        @Implementation protected void connectionFailedTimeout(int id) { Engine.record("end", "timeout " + id); }
        @Implementation protected void connectionFailedInvalidHost(int id) { Engine.record("end", "host " + id); }
        @Implementation protected void connectionFailedUnknown(int id) { Engine.record("end", "unknown " + id); }
    }

    /**
     * As a rule, the server is started before each test and shut down after it.
     */
    @Rule public final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() {
        Engine.reset();
        DeviceContacts.install();
        Robolectric.buildActivity(MysteryMatchActivity.class).setup();
    }

    private static Object awaitEnd() {
        Engine.awaitUntil(() -> Engine.last("end") != null);
        return Engine.last("end").args[0];
    }

    private static Object get(int id, String url) {
        // Clears earlier calls so awaitEnd cannot return the outcome of a previous request.
        Engine.reset();
        HttpRequest.createRequest(id, url, "GET", "", "", new String[0], false, "", 5);
        return awaitEnd();
    }

    @Test
    public void responseReachesTheEngineInChunks() throws Exception {
        // 2500 bytes cannot fit in one 1024-byte chunk, so the body needs at least three data
        // calls; the fixed seed makes the bytes the same on every run.
        byte[] body = new byte[2500];
        new Random(1).nextBytes(body);
        server.enqueue(new MockResponse().setResponseCode(404).setHeader("X-Reply", "yes").setBody(new Buffer().write(body)));
        // A GET sends no body, so "ignored" never reaches the server and the recorded body size is
        // 0; the true flag with user:pass adds a Basic Authorization header.
        HttpRequest.createRequest(7, server.url("/a").toString(), "GET", "text/plain", "ignored",
            new String[] {"X-Ask", "1"}, true, "user:pass", 5);
        assertEquals("finished 7", awaitEnd());

        RecordedRequest request = server.takeRequest();
        assertEquals("GET /a HTTP/1.1", request.getRequestLine());
        assertEquals(0, request.getBodySize());
        assertEquals("1", request.getHeader("X-Ask"));
        assertEquals("Basic dXNlcjpwYXNz", request.getHeader("Authorization"));

        List<Engine.Call> calls = Engine.calls("http");
        Object[] created = calls.get(0).args;
        assertEquals(Arrays.asList("created", 7, 404), Arrays.asList(created).subList(0, 3));
        // Names and values are parallel lists, so the value of X-Reply sits at the index of its
        // name.
        assertEquals("yes", ((List<?>) created[4]).get(((List<?>) created[3]).indexOf("X-Reply")));
        Buffer received = new Buffer();
        for (Engine.Call call : calls.subList(1, calls.size())) {
            assertEquals("data", call.args[0]);
            byte[] chunk = (byte[]) call.args[1];
            assertTrue(chunk.length <= 1024);
            received.write(chunk);
        }
        assertArrayEquals(body, received.readByteArray());
    }

    @Test
    public void failuresReachTheEngine() throws Exception {
        // Swaps the shared client through reflection so the hanging response below times out
        // quickly.
        Field shared = HttpRequest.class.getDeclaredField("defaultClient");
        shared.setAccessible(true);
        shared.set(null, new OkHttpClient.Builder().readTimeout(1, TimeUnit.SECONDS).build()); // not 60 s
        String url = server.url("/").toString();
        // The server never answers, which is reported as a timeout.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        assertEquals("timeout 1", get(1, url));
        // A connection dropped in the middle of the body is reported as an unknown failure, not a
        // timeout.
        server.enqueue(new MockResponse().setBody("01234").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        assertEquals("unknown 2", get(2, url));
        // Names under .invalid never resolve, which is reported as an invalid host.
        assertEquals("host 3", get(3, "http://no.invalid/"));
        server.shutdown();
        // With the server shut down the connection is refused, which is also reported as unknown.
        assertEquals("unknown 4", get(4, url));
    }
}
