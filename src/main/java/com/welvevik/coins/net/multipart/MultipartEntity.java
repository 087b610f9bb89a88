/*
 * Adds each part under its name, in array order, to an httpmime builder and wraps the built entity
 * so that it serves as this class.
 */
package com.welvevik.coins.net.multipart;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * A multipart/form-data body of the given parts; httpmime does the encoding.
 */
public class MultipartEntity extends HttpEntityWrapper {

    public MultipartEntity(Part[] parts) {
        // build runs inside the super call, since super must come first in a constructor.
        super(build(parts));
    }

    private static HttpEntity build(Part[] parts) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (Part part : parts) {
            builder.addPart(part.name, part.getBody());
        }
        return builder.build();
    }
}
