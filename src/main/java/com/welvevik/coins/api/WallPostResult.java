/*
 * Parses a wall post reply, keeping only post_id as a string and skipping every other key; the
 * reader must sit at the object's opening brace.
 */
package com.welvevik.coins.api;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class WallPostResult extends ApiResult {

    private String postId;
    
    public WallPostResult(JsonReader reader) throws IOException {
        super(reader);

        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals("post_id")) {
                postId = reader.nextString();
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();
    }

}
