/*
 * Tests ServerRequest against a JDK HttpServer on a free local port: /echo replies with the
 * request method followed by its raw query or form body, and /empty with a bodyless 204. Each call
 * gets its own Answers, which records what it receives, so the tests check that calls sharing one
 * ServerRequest keep their parameters and handlers apart. They also check that a bodyless reply
 * reaches onError once per call without crashing a thread, and that a later call still succeeds. A
 * new server and request are built before each test and the server is stopped after it.
 */
package com.evrorix.util.net;

import static org.junit.Assert.assertEquals;

import com.evrorix.kbox.StandIn;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {

    private HttpServer server;
    private ServerRequest request;

    /** What one handler is told, in order. */
    private static class Answers implements ServerResponse {
        /**
         * Synchronized because the callbacks and the polling in waitFor may run on different
         * threads.
         */
        final List<String> said = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onSuccess(String response) {
            said.add(response);
        }

        @Override
        public void onError(int responseCode) {
            said.add("error " + responseCode);
        }
    }

    /** A server on this machine: /echo answers its method and query or form, /empty a 204 with no body. */
    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for ServerRequest once the
        // server is bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/echo", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            // A GET carries its parameters in the query and a POST in the body, so a POST of a=1
            // is echoed as "POST a=1".
            String sent = query != null ? query : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = (exchange.getRequestMethod() + " " + sent).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/empty", exchange -> {
            // A length of -1 sends the 204 with no body at all.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        request = new ServerRequest("localhost", "", "", port, port, true);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static List<NameValuePair> form(String name, String value) {
        // Wrapped in an ArrayList so the list handed to ServerRequest can be modified, unlike the
        // fixed-size list from Arrays.asList.
        return new ArrayList<NameValuePair>(Arrays.asList(new BasicNameValuePair(name, value)));
    }

    @Test
    public void twoCallsOnOneRequestEachSendTheirOwnParamsToTheirOwnHandler() throws Exception {
        Answers posted = new Answers();
        Answers got = new Answers();
        // Both calls are in flight on the same ServerRequest at once, so each handler must receive
        // exactly its own echo.
        request.post("/echo", false, form("a", "1"), new HashMap<String, String>(), posted);
        request.get("/echo", false, form("b", "2"), got);
        StandIn.waitFor(() -> posted.said.size() + got.said.size() == 2);
        assertEquals(Arrays.asList("POST a=1"), posted.said);
        assertEquals(Arrays.asList("GET b=2"), got.said);
    }

    @Test
    public void aBodylessAnswerIsOneErrorAndTheNextCallStillGoesThrough() throws Exception {
        Answers posted = new Answers();
        Answers got = new Answers();
        Answers next = new Answers();
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        // Errors thrown on background threads are collected instead of going to the default
        // handler, which is put back before the assertions run.
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
        request.post("/empty", false, form("a", "1"), new HashMap<String, String>(), posted);
        request.get("/empty", false, form("b", "2"), got);
        request.get("/echo", false, form("c", "3"), next);
        // Only the third call is awaited; the assertions expect each bodyless call to have
        // reported exactly one "error 204" by then.
        StandIn.waitFor(() -> next.said.size() == 1);
        Thread.setDefaultUncaughtExceptionHandler(host);
        assertEquals(Collections.emptyList(), crashes);
        assertEquals(Arrays.asList("error 204"), posted.said);
        assertEquals(Arrays.asList("error 204"), got.said);
        assertEquals(Arrays.asList("GET c=3"), next.said);
    }
}
