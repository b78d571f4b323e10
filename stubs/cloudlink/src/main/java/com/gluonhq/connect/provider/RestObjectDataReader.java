package com.gluonhq.connect.provider;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the cloud client's REST reader: reads the answer's body as a String.
 */
public class RestObjectDataReader<T> implements ObjectDataReader<T> {

    private final RestDataSource restDataSource;
    private final Class<T> objectClass;

    RestObjectDataReader(RestDataSource restDataSource, Class<T> objectClass) {
        this.restDataSource = restDataSource;
        this.objectClass = objectClass;
    }

    public RestDataSource getRestDataSource() {
        return restDataSource;
    }

    @Override
    public T readObject() throws IOException {
        // Only String.class works here, because the body is cast rather than converted as Gluon
        // Connect's reader does with its input converter.
        return objectClass.cast(new String(restDataSource.send(), StandardCharsets.UTF_8));
    }
}
