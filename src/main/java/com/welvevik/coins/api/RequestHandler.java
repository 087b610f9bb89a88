/*
 * Turns an HTTP response stream into the owning request's parsed result or an ApiException.
 */
package com.welvevik.coins.api;

import com.welvevik.coins.net.ResponseHandler;
import com.welvevik.coins.util.DebugLog;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;

class RequestHandler extends ResponseHandler {

    final ApiMethodRequest owner;

    RequestHandler(ApiMethodRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onStream(InputStream is, int code) throws ApiException {

        if (owner.debug) {
            String result = ApiMethodRequest.readStream(is);
            DebugLog.debug("HTTP RESPONSE=" + result);

            is = ApiMethodRequest.toInputStream(result);
        }

        try {

            JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));

            if (owner.rawResponse) {
                setData(owner.parseResponse(reader));
            } else {
                reader.beginObject();

                if (reader.hasNext()) {

                    String name = reader.nextName();

                    if ("response".equals(name)) {
                        setData(owner.parseResponse(reader));
                    } else if ("error".equals(name)) {
                        ApiError apiError = new ApiError(reader);
                        DebugLog.debug("error code = " + apiError.getErrorCode());
                        DebugLog.debug("error message = " + apiError.getErrorMsg());

                        throw new ApiException(apiError);
                    }
                }

                reader.endObject();
            }

        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ApiException(-999);
        }
    }

}
