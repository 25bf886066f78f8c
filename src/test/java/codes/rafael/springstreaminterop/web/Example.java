/*
 * Fetches the URL given as the first argument with the JDK HTTP client and wraps the streamed
 * response in JdkClientHttpResponse. It then prints the status line, each header and the whole
 * body, and the try-with-resources block closes the response.
 */
package codes.rafael.springstreaminterop.web;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

public class Example {

    public static void main(String[] args) throws Exception {
        try (JdkClientHttpResponse response = new JdkClientHttpResponse(HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create(args[0])).build(), HttpResponse.BodyHandlers.ofInputStream()))) {
            // getStatusCode throws IllegalArgumentException for codes with no HttpStatus constant,
            // such as 299 in the test, so such responses end the program here.
            System.out.println(response.getRawStatusCode() + " " + response.getStatusCode()
                    + " " + response.getStatusText());
            response.getHeaders().forEach((name, values) -> System.out.println(name + ": " + values));
            System.out.println(new String(response.getBody().readAllBytes()));
        }
    }
}
