package com.gluonhq.connect.provider;

import java.util.Map;

/**
 * Stand-in for the cloud client's REST client: one request, by method, URL and form fields.
 */
public class RestClient {

    private final String method;
    private final String url;
    private final Map<String, String> formParams;

    public RestClient(String method, String url, Map<String, String> formParams) {
        this.method = method;
        this.url = url;
        this.formParams = formParams;
    }

    public <T> ObjectDataReader<T> createObjectDataReader(Class<T> objectClass) {
        return new RestObjectDataReader<>(new RestDataSource(method, url, formParams), objectClass);
    }
}
