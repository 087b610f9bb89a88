/*
 * Parses the upload server's JSON reply into three strings that the getters return. The superclass
 * constructor runs first on the same reader, then this constructor consumes one object, keeping
 * server, photo and hash and skipping every other key.
 */
package com.welvevik.coins.api;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * The upload server's reply: server, photo and hash, passed on unchanged to photos.saveWallPhoto.
 */
public class UploadedPhoto extends ApiResult {

    private String server;
    private String photo;
    private String hash;

    public UploadedPhoto(JsonReader reader) throws IOException {
        super(reader);

        // beginObject throws IOException when the next token is not an object, and a key absent
        // from the reply leaves its field null.
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();

            // server is a number in the reply and is kept as text; other keys are skipped.
            if (name.equals("server")) {
                server = reader.nextString();
            } else if (name.equals("photo")) {
                photo = reader.nextString();
            } else if (name.equals("hash")) {
                hash = reader.nextString();
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();
    }

    public String getServer() {
        return server;
    }

    public String getPhoto() {
        return photo;
    }

    public String getHash() {
        return hash;
    }
}
