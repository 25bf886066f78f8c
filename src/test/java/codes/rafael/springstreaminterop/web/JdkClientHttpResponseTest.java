/*
 * Tests JdkClientHttpResponse against a local HTTP server that is started once for the class. Each
 * request names the status it wants in its query string. The server always answers with header
 * X-Test holding two values and the five-byte body "hello". Each test sends through a new JDK
 * HttpClient and checks one part of the wrapper.
 */
package codes.rafael.springstreaminterop.web;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import com.sun.net.httpserver.HttpServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.HttpStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

public class JdkClientHttpResponseTest {

    private static HttpServer server;

    @BeforeClass
    public static void start() throws IOException {
        // Port 0 lets the system choose a free port, which send later reads back through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().put("X-Test", List.of("a", "b"));
            // The whole query is parsed as the status code, so "/?201" gives 201, and the declared
            // length 5 matches "hello".
            exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getQuery()), 5);
            exchange.getResponseBody().write("hello".getBytes());
            exchange.close();
        });
        server.start();
    }

    private static JdkClientHttpResponse send(int status) throws Exception {
        URI uri = URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/?" + status);
        return new JdkClientHttpResponse(HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofInputStream()));
    }

    @Test
    public void status() throws Exception {
        assertEquals(HttpStatus.CREATED, send(201).getStatusCode());
        JdkClientHttpResponse response = send(299);
        assertEquals(299, response.getRawStatusCode());
        // 299 is kept as a raw code, but it has no HttpStatus constant, so only the mapped getter
        // fails.
        assertThrows(IllegalArgumentException.class, response::getStatusCode);
    }

    @Test
    public void headers() throws Exception {
        JdkClientHttpResponse response = send(200);
        // The lookup uses a different case from the sent name and still finds both values. A
        // second call returns the same headers instance.
        assertEquals(List.of("a", "b"), response.getHeaders().get("X-TEST"));
        assertSame(response.getHeaders(), response.getHeaders());
    }

    @Test
    public void bodyAndClose() throws Exception {
        JdkClientHttpResponse response = send(200);
        assertEquals('h', response.getBody().read());
        response.close();
        // After close, reads on the body fail, and the second close below must not throw.
        assertThrows(IOException.class, response.getBody()::read);
        response.close();
    }
}
