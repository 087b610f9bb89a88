/*
 * Calls photos.saveWallPhoto with the server, photo and hash from an upload and parses the reply
 * array into Photo items.
 */
package com.welvevik.coins.api;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class SaveWallPhotoRequest extends ApiMethodRequest {

    public SaveWallPhotoRequest(String server, String photo, String hash) {
        super("photos.saveWallPhoto");

        params.put("server", server);
        params.put("photo", photo);
        params.put("hash", hash);
    }

    @Override
    public ApiResult parseItem(JsonReader reader) throws IOException {
        return parseSavedPhoto(reader);
    }

    @Override
    protected ApiResponse parseResponse(JsonReader reader) throws IOException {
        return parseList(reader);
    }

    public Photo parseSavedPhoto(JsonReader reader) throws IOException {
        return new Photo(reader);
    }


    /**
     * Calling both setters adds both keys; WallPhotoUploader picks one by the sign of the id.
     */
    public void setUid(String uid){
        params.put("uid", uid);
    }

    public void setGid(String gid){
        params.put("gid", gid);
    }

}
