package com.gluonhq.connect.provider;

import java.io.IOException;

/**
 * Stand-in for the cloud client's reader of one object.
 */
public interface ObjectDataReader<T> {

    T readObject() throws IOException;
}
