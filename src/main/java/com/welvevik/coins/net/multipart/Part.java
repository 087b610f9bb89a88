/*
 * Base for multipart fields: the name is fixed at construction, and subclasses supply the body
 * that MultipartEntity encodes.
 */
package com.welvevik.coins.net.multipart;

import org.apache.http.entity.mime.content.ContentBody;

/**
 * One named field of a multipart/form-data body.
 */
public abstract class Part {

    final String name;

    Part(String name) {
        this.name = name;
    }

    abstract ContentBody getBody();
}
