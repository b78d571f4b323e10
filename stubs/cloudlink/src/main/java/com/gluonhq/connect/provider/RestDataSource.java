package com.gluonhq.connect.provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for the cloud client's HTTP request: sends it and keeps the status code and message
 * of the answer.
 */
public class RestDataSource {

    private final String method;
    private final String url;
    private final Map<String, String> formParams;
    private int responseCode;
    private String responseMessage;

    public RestDataSource(String method, String url, Map<String, String> formParams) {
        this.method = method;
        this.url = url;
        this.formParams = formParams;
    }

    /**
     * Sends the request, the form fields as its body, and returns the body of any answer, an
     * error status included. Throws only when no answer comes.
     */
    public byte[] send() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (!formParams.isEmpty()) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String form = formParams.entrySet().stream()
                    .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                    .collect(Collectors.joining("&"));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        responseCode = connection.getResponseCode();
        responseMessage = connection.getResponseMessage();
        InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) {
            return new byte[0];
        }
        try (in) {
            return in.readAllBytes();
        }
    }

    /**
     * Sends the request and returns the body of a 200 answer; throws for any other.
     */
    public byte[] sendForOk() throws IOException {
        byte[] content = send();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new IOException(url + " answered " + responseCode + " " + responseMessage);
        }
        return content;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
