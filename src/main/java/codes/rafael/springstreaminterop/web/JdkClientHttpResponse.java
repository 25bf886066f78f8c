/*
 * Adapts a JDK HttpResponse with an InputStream body to Spring's ClientHttpResponse, passing the
 * status code and body through directly. Headers are copied into Spring's HttpHeaders once, on
 * first request, and closing drains the body before closing it.
 */
package codes.rafael.springstreaminterop.web;

import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpResponse;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.lang.Nullable;

final class JdkClientHttpResponse implements ClientHttpResponse {

    private final HttpResponse<InputStream> httpResponse;

    /**
     * Stays null until the first getHeaders call fills it, after which that same instance is
     * returned.
     */
    @Nullable
    private HttpHeaders headers;

    JdkClientHttpResponse(HttpResponse<InputStream> httpResponse) {
        this.httpResponse = httpResponse;
    }

    @Override
    public HttpStatus getStatusCode() throws IOException {
        // HttpStatus.valueOf throws IllegalArgumentException for a code with no matching constant,
        // such as 599, while getRawStatusCode returns the number as is.
        return HttpStatus.valueOf(httpResponse.statusCode());
    }

    @Override
    @Deprecated
    public int getRawStatusCode() throws IOException {
        return httpResponse.statusCode();
    }

    @Override
    public String getStatusText() throws IOException {
        // No status text in HttpResponse.
        return "";
    }

    @Override
    public HttpHeaders getHeaders() {
        if (headers == null) {
            headers = new HttpHeaders();

            // addAll keeps every value of a header that appears more than once.
            httpResponse.headers().map().forEach(
                    (key, values) -> headers.addAll(key, values));
        }

        return headers;
    }

    @Override
    public InputStream getBody() throws IOException {
        return httpResponse.body();
    }

    @Override
    public void close() {
        try {
            // The finally block closes the stream even when reading it to the end fails.
            try {
                // Consume and close the response body InputStream
                httpResponse.body().readAllBytes();
            } finally {
                httpResponse.body().close();
            }
        } catch (IOException ex) {
            // Ignore exception on close...
        }
    }
}
