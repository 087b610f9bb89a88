/*
 * Parses the reply of an upload-server request, keeping only upload_url and skipping every other
 * key.
 */
package com.welvevik.coins.api;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class UploadServer extends ApiResult {

    protected String uploadUrl;

    /**
     * Leaves uploadUrl null, and ApiResult ignores the null reader passed to it.
     */
    public UploadServer() {
        super(null);
    }

    public UploadServer(JsonReader reader) throws IOException {
        super(reader);

        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals("upload_url")) {
                uploadUrl = reader.nextString();
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();
    }

    public String getUploadUrl() {
        return uploadUrl;
    }
}
