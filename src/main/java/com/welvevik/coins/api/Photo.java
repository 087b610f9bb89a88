/*
 * Parses a photo object from the API into ids, a creation time, several image URLs, a caption and
 * nested likes. Keys are matched one by one and unknown ones are skipped; the caption has its HTML
 * stripped, and the likes object is handed to the Likes parser, which consumes it whole. Only the
 * photo id and owner id are exposed, and WallPhotoUploader uses them to build a post attachment.
 */
package com.welvevik.coins.api;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class Photo extends ApiResult {

    /**
     * Stays -1 when the object has no created key.
     */
    private long created = -1;
    private String aid;
    private String pid;
    private String ownerId;
    private String src;
    private String srcSmall;
    private String srcBig;
    private String srcXBig;
    private String srcXXBig;
    private String text;
    
    private Likes likes;

    public Photo(JsonReader reader) throws IOException {
        super(reader);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals("pid")) {
                pid = reader.nextString();
            } else if (name.equals("aid")) {
                aid = reader.nextString();
            } else if (name.equals("owner_id")) {
                ownerId = reader.nextString();
            } else if (name.equals("text")) {
                // Markup is reduced to trimmed plain text, and a null string becomes empty.
                text = TextHelper.stripHtml(reader.nextString());
            } else if (name.equals("created")) {
                created = reader.nextLong();
            } else if (name.equals("src")) {
                src = reader.nextString();
            } else if (name.equals("src_small")) {
                srcSmall = reader.nextString();
            } else if (name.equals("src_big")) {
                srcBig = reader.nextString();
            } else if (name.equals("src_xbig")) {
                srcXBig = reader.nextString();
            } else if (name.equals("src_xxbig")) {
                srcXXBig = reader.nextString();
            } else if (name.equals("likes")) {
                likes = new Likes(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public String getPid() {
        return pid;
    }

    public String getOwnerId(){
        return ownerId;
    }
}
