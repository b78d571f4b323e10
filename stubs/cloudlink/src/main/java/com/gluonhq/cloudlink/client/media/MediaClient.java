package com.gluonhq.cloudlink.client.media;

import com.gluonhq.cloudlink.client.ServerSetting;
import com.gluonhq.connect.provider.RestDataSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import javafx.scene.image.Image;

/**
 * Stand-in for the cloud client's media client: loads a media file that the sign-in server
 * serves.
 */
public class MediaClient {

    /**
     * Throws an IOException when the server can't be reached or has no such media.
     */
    public Image loadImage(String name) throws IOException {
        return new Image(new ByteArrayInputStream(new RestDataSource("GET", ServerSetting.url("/media/" + name), Map.of()).sendForOk()));
    }
}
