/*
 * Wraps each RestTemplate exchange so that the request and its response are written to the debug
 * log after the call has finished. intercept runs the real execution first and then calls log. log
 * prints the method, the URI and the body decoded as UTF-8, then the raw status code, and finally
 * the response body in character chunks no longer than LOG_LIMIT.
 */
package com.evroren.lib.net;

import com.evroren.lib.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.CharBuffer;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class LoggingRequestInterceptor implements ClientHttpRequestInterceptor {
    /**
     * Capacity of the character buffer, so no single logged piece of the response body is longer
     * than 3800 characters.
     */
    private static final int LOG_LIMIT = 3800;

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        // The response must exist before logging because log reads its status and body; if execute
        // throws, the exception propagates and nothing is logged.
        ClientHttpResponse response = execution.execute(request, body);
        log(request, body, response);
        return response;
    }

    private void log(HttpRequest request, byte[] body, ClientHttpResponse response) throws IOException {
        String requestBody = new String(body, "UTF-8");
        Log.d("Request " + request.getMethod() + " " + request.getURI() + "\n" + requestBody + "\n");
        Log.d("Response: " + response.getRawStatusCode() + "\n");

        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody()));
        CharBuffer buffer = CharBuffer.allocate(LOG_LIMIT);
        // log the response body in chunks of at most LOG_LIMIT characters
        while (reader.read(buffer) > 0) {
            ((Buffer) buffer).flip();
            // flip has set the limit to the characters just read and the position to zero, so
            // toString returns only that chunk; the cast to Buffer binds the call to the
            // base-class flip method.
            Log.d(buffer.toString());
        }
    }

}
