/*
 * Parses an API error object from JSON into a code, a message, captcha fields and a list of
 * request parameters, reading it field by field with a streaming reader. The constructor consumes
 * the whole object, so the reader must sit at its opening brace and ends just past the closing
 * one. Unknown keys are skipped, so extra fields in the error do not break parsing.
 */
package com.welvevik.coins.api;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

public class ApiError extends ApiResult {

    /**
     * Stays -1 when the object has no error_code key.
     */
    private int errorCode = -1;
    private String errorMsg;
    private String captchaSid;
    private String captchaImg;
    private ArrayList requestParams;

    public ApiError(JsonReader reader) throws IOException {
        super(reader);

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals("error_code")) {
                errorCode = reader.nextInt();
            } else if (name.equals("error_msg")) {
                errorMsg = reader.nextString();
            } else if (name.equals("captcha_sid")) {
                captchaSid = reader.nextString();
            } else if (name.equals("captcha_img")) {
                captchaImg = reader.nextString();
            } else if (name.equals("request_params")) {
                requestParams = parseRequestParams(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Reads an array of objects holding key and value strings into RequestParam entries, skipping
     * other keys in each object; an empty array gives an empty list.
     */
    private ArrayList parseRequestParams(JsonReader reader) throws IOException {
        ArrayList list = new ArrayList();
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();

            RequestParam param = new RequestParam();

            while (reader.hasNext()) {
                String name = reader.nextName();

                if (name.equals("key")) {
                    param.setKey(reader.nextString());
                } else if (name.equals("value")) {
                    param.setValue(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            // Each element adds one entry even when it lacked key or value, in which case that
            // setter is never called.
            list.add(param);
            reader.endObject();
        }
        reader.endArray();
        return list;
    }

    public String getCaptchaSid() {
        return captchaSid;
    }

    public String getCaptchaImg() {
        return captchaImg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("error_code=").append(errorCode).append(";");
        sb.append("error_msg=").append(errorMsg).append(";");
        // Appends the list's own string form, or the text null when no request_params key was
        // seen.
        sb.append(requestParams);

        return sb.toString();
    }
}
