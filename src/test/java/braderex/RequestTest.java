/*
 * Tests Request against a local HttpServer that is started on a free port before each test and
 * stopped after it. The tests cover building addresses from name/value pairs, fetching one address
 * per value with the first body lines returned in value order, and failing with ExecutionException
 * on a 404. The last test checks that a failed batch still closes a response that is never read.
 */
package braderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RequestTest {

private HttpServer server;
private String base;
/**
 * The expected addresses show each value given to RequestService taking the place of the final
 * empty q value.
 */
private final String[] args = {"a", "1", "b", "2", "q", ""};
/**
 * Released only once the endless big-body write stops, which happens when the client has closed
 * that connection.
 */
private final CountDownLatch bigClosed = new CountDownLatch(1);

@Before
public void start() throws Exception {
    // Answers each GET with its path and query, then a second line; an address with "missing" answers 404,
    // and "q=big" sends a body far larger than socket buffers, so its writes end only once the client closes.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/", exchange -> {
        if (exchange.getRequestURI().getQuery().endsWith("q=big")) {
            // The declared length of 2^40 bytes means the client can never finish reading this
            // body.
            exchange.sendResponseHeaders(200, 1L << 40);
            try {
                while (true) exchange.getResponseBody().write(new byte[65536]);
            } finally {
                bigClosed.countDown();
            }
        }
        byte[] body = (exchange.getRequestURI() + "\nsecond").getBytes();
        exchange.sendResponseHeaders(exchange.getRequestURI().toString().contains("missing") ? 404 : 200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
}

@After
public void stop() {
    server.stop(0);
}

@Test
public void buildURIJoinsNamesAndValues() {
    Request request = new Request(base);
    assertEquals("http://h/p?a=1&b=2", request.buildURI(new String[] {"a", "1", "b", "2"}, "http://h", "/p"));
    // With no pairs, the expected address has no question mark.
    assertEquals("http://h/p", request.buildURI(new String[0], "http://h", "/p"));
}

@Test
public void requestServiceReturnsFirstLinesInOrder() throws Exception {
    assertEquals(Arrays.asList("/get?a=1&b=2&q=x", "/get?a=1&b=2&q=y", "/get?a=1&b=2&q=z"),
            new Request(base).RequestService(args, new String[] {"x", "y", "z"}, base, "/get"));
}

@Test(expected = ExecutionException.class)
public void requestServiceThrowsWhenAnAddressAnswers404() throws Exception {
    // The path contains "missing", so the server answers 404.
    new Request(base).RequestService(args, new String[] {"x"}, base, "/missing");
}

@Test
public void requestServiceClosesUnreadResponsesWhenOneFails() throws Exception {
    try {
        // The value "missing" gets a 404 and "big" never ends, so passing requires the big
        // response to be closed within five seconds.
        new Request(base).RequestService(args, new String[] {"missing", "big"}, base, "/get");
    } catch (ExecutionException expected) {
    }
    assertTrue(bigClosed.await(5, TimeUnit.SECONDS));
}
}
