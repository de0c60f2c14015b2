// Plays the GET API: the JDK's own HttpServer on 127.0.0.1, a stand-in for a real API, answers each GET
// with its path and query as the body's first line. Run after `mvn -B test`:
//   java -cp target/classes example/Example.java
import braderex.Request;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

public class Example {
    public static void main(String[] a) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().toString().getBytes();
            // The length is known before writing, so the body goes out with a fixed length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        Request request = new Request(url);
        // Name/value pairs, where the empty value of day is filled with mon, tue and wed in turn.
        String[] args = {"city", "Paris", "units", "metric", "day", ""};
        System.out.println(request.buildURI(args, url, "/weather"));
        System.out.println(request.RequestService(args, new String[] {"mon", "tue", "wed"}, url, "/weather"));
        server.stop(0);
    }
}
