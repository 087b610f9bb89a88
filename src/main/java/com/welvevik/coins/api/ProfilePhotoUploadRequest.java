/*
 * POSTs a local file as a multipart part named photo to an upload URL supplied by the caller, then
 * parses the reply as one UploadedPhoto.
 */
package com.welvevik.coins.api;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class ProfilePhotoUploadRequest extends ApiMethodRequest {

    public ProfilePhotoUploadRequest(String uploadUrl, String filePath) {
        super("photos.upload.profile.image", 1);

        this.filePath = filePath;
        this.fileName = "photo";

        // The reply is parsed directly, without the response wrapper that method calls use.
        rawResponse = true;

        // Replaces the built URL, so no method name, params or token are added.
        fullUrl = uploadUrl;
    }

    @Override
    public ApiResult parseItem(JsonReader reader) throws IOException {
        return parseProfileUpload(reader);
    }

    @Override
    protected ApiResponse parseResponse(JsonReader reader) throws IOException {
        return parseSingle(reader);
    }

    public UploadedPhoto parseProfileUpload(JsonReader reader) throws IOException {
        return new UploadedPhoto(reader);
    }

}
