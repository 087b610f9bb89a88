/*
 * Builds a wall.post API request by filling the inherited params map through setters, and reads
 * its reply as a WallPostResult. The constructor fixes the services parameter, and each other
 * setter writes one key.
 */
package com.welvevik.coins.api;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class WallPostRequest extends ApiMethodRequest {

    private String ownerId;

    public WallPostRequest() {
        super("wall.post");

        {
            // Joins the service names with commas, adding a separator only after a name is already
            // present, so services becomes twitter,facebook.
            StringBuilder sb = new StringBuilder();
            // socials
            sb.append("twitter");
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append("facebook");
            params.put("services", sb.toString());
        }

    }

    public void setOwnerId(String owner_id) {
        this.ownerId = owner_id;
        params.put("owner_id", owner_id);
    }

    public void setMessage(String message) {
        params.put("message", message);
    }

    public void setAttachment(String attachment) {
        params.put("attachment", attachment);
    }

    public void setFriendsOnly(boolean friends_only) {
        // The flag is sent as the text 1 or 0.
        params.put("friends_only", String.valueOf((friends_only ? 1 : 0)));
    }

    @Override
    protected ApiResponse parseResponse(JsonReader reader) throws IOException {
        return parseSingle(reader);
    }

    @Override
    public ApiResult parseItem(JsonReader reader) throws IOException {
        return createResult(reader);
    }

    public WallPostResult createResult(JsonReader reader) throws IOException {
        return new WallPostResult(reader);
    }
}
