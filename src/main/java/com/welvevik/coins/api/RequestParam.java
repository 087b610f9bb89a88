/*
 * Holds one key/value pair of an error's request parameters, filled through setters and printed as
 * key=value.
 */
package com.welvevik.coins.api;

import java.io.Serializable;

/**
 * One entry of an error's "request_params" list.
 */
public class RequestParam implements Serializable {

    private String key;
    private String value;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // An unset field prints as "null", so key "v" with no value gives "v=null".
        return key + "=" + value;
    }
}
