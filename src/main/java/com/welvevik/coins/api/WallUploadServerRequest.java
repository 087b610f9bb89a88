/*
 * GET request for photos.getWallUploadServer whose reply is parsed as a single UploadServer
 * holding the URL the file is sent to; setUid or setGid adds the target owner to the query.
 */
package com.welvevik.coins.api;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class WallUploadServerRequest extends ApiMethodRequest {

    public WallUploadServerRequest() {
        super("photos.getWallUploadServer");
    }

    @Override
    public ApiResult parseItem(JsonReader reader) throws IOException {
        return parseUploadServer(reader);
    }

    @Override
    protected ApiResponse parseResponse(JsonReader reader) throws IOException {
        return parseSingle(reader);
    }


    public UploadServer parseUploadServer(JsonReader reader) throws IOException {
        return new UploadServer(reader);
    }

    public void setUid(String uid){
        params.put("uid", uid);
    }

    public void setGid(String gid){
        params.put("gid", gid);
    }

}
