/*
 * Base for a single API call: subclasses set the method name, query parameters or an upload file
 * and supply the JSON parsing, while this class builds the URL, picks GET or POST from httpMethod
 * and runs it on the HTTP client from ApiRequest. The response stream goes to a RequestHandler,
 * which calls back into parseResponse and, through parseList or parseSingle, into parseItem;
 * execute then returns whatever the handler stored. readStream and toInputStream let the handler
 * log a body and still parse it.
 */
package com.welvevik.coins.api;

import com.welvevik.coins.net.CoinsHttpClient;
import com.welvevik.coins.net.multipart.ProgressListener;
import com.welvevik.coins.util.DebugLog;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

public abstract class ApiMethodRequest extends ApiRequest {

    /**
     * A sorted map, so query parameters appear in the URL in ascending key order.
     */
    protected ParamMap params = new ParamMap();
    /**
     * In execute, 0 selects GET and 1 selects POST; any other value makes execute throw.
     */
    protected int httpMethod = -1;
    protected String filePath;
    protected String fileName;
    /**
     * When true the handler parses the body directly instead of expecting a top-level object keyed
     * by response or error.
     */
    protected boolean rawResponse;

    protected ProgressListener progressListener;

    protected String postBody;
    /**
     * When set, execute uses this URL as given and buildUrl is skipped, so neither params nor the
     * access token are added.
     */
    protected String fullUrl;

    protected abstract ApiResponse parseResponse(JsonReader reader) throws IOException;

    protected abstract ApiResult parseItem(JsonReader reader) throws IOException;

    protected boolean debug;

    public ApiMethodRequest(String methodName) {
        this(methodName, 0);
    }

    public ApiMethodRequest(String methodName, int httpMethod) {
        this.methodName = methodName;
        this.httpMethod = httpMethod;
    }

    /**
     * Captcha values from setCaptcha are copied into params first, so they travel like any other
     * parameter. Null values are left out, each other value is URL-encoded and followed by '&',
     * and the access token comes last, so the query never ends in '&'. For method m and params
     * {uid=5} the result is the endpoint followed by m?uid=5&access_token= and the token.
     */
    public String buildUrl(Session session) {
        if (captchaSid != null) {
            params.put("captcha_sid", captchaSid);
        }

        if (captchaKey != null) {
            params.put("captcha_key", captchaKey);
        }

        Set keys = params.keySet();

        StringBuilder sb = new StringBuilder("https://api.vk.com/method/");
        sb.append(methodName);
        sb.append('?');
        for (Object key : keys) {
            String str = (String) params.get(key);
            if (str != null) {
                sb.append(key).append('=').append(URLEncoder.encode(str)).append('&');
            }
        }

        sb.append("access_token").append("=").append(session.getAccessToken());

        return sb.toString();
    }

    /**
     * Reads the handler's data as soon as the client call returns, so it relies on that call
     * having delivered the response by then; API errors arrive as ApiException thrown from the
     * handler.
     */
    public ApiResponse execute(Session session) throws ApiException {

        ApiResponse apiResponse;

        HashMap headers = new HashMap();
        headers.put("Accept-Encoding", "gzip");

        RequestHandler asyncHandler = new RequestHandler(this);

        String url;
        if (fullUrl != null) {
            url = fullUrl;
        } else {
            url = buildUrl(session);
        }

        CoinsHttpClient httpClient = getHttpClient();

        switch (httpMethod) {
            case 0: {
                if (debug) {
                    // The token value is masked up to the next '&' or the end of the URL before
                    // logging.
                    DebugLog.debug("HTTP GET URL = " + url.replaceAll("access_token=[^&]*", "access_token=hidden"));
                    DebugLog.debug("HTTP GET HEADERS.keys = " + headers.keySet());
                    DebugLog.debug("HTTP GET HEADERS.values = " + headers.values());
                }

                httpClient.executeGet(asyncHandler, url, headers, null);
                apiResponse = (ApiResponse) asyncHandler.getData();

                break;
            }
            case 1: {
                // A file path selects a multipart file upload; without one, postBody is sent as
                // the body.
                if (filePath != null) {
                    if (debug) {
                        DebugLog.debug("HTTP POST URL = " + url.replaceAll("access_token=[^&]*", "access_token=hidden"));
                        DebugLog.debug("HTTP POST FILEPATH = " + filePath);
                        DebugLog.debug("HTTP POST FILE NAME = " + fileName);
                        DebugLog.debug("HTTP POST HEADERS.keys = " + headers.keySet());
                        DebugLog.debug("HTTP POST HEADERS.values = " + headers.values());
                    }
                    httpClient.executePostFile(asyncHandler, url, filePath, progressListener, fileName, headers, null);
                } else {
                    if (debug) {
                        DebugLog.debug("HTTP POST URL = " + url.replaceAll("access_token=[^&]*", "access_token=hidden"));
                        DebugLog.debug("HTTP POST mPostBody = " + postBody);
                        DebugLog.debug("HTTP POST HEADERS.keys = " + headers.keySet());
                        DebugLog.debug("HTTP POST HEADERS.values = " + headers.values());
                    }
                    httpClient.executePostBody(asyncHandler, url, postBody, headers, null);
                }
                apiResponse = (ApiResponse) asyncHandler.getData();

                break;
            }
            default: {
                throw new ApiException(-999);
            }
        }

        return apiResponse;
    }

    /**
     * Expects an array and adds each non-null parsed item; an object in its place must be empty
     * and yields an empty list, so items is never null.
     */
    protected ApiResponse parseList(JsonReader reader) throws IOException {
        ApiResponse response = new ApiResponse();
        ResultList items = new ResultList();

        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            while (reader.hasNext()) {
                ApiResult item = parseItem(reader);
                if (item != null) {
                    items.add(item);
                }
            }
            reader.endArray();
        } else {
            reader.beginObject();
            reader.endObject();
        }

        response.items = items;
        return response;
    }

    /**
     * Parses one item into result and leaves items null.
     */
    protected ApiResponse parseSingle(JsonReader reader) throws IOException {
        ApiResponse response = new ApiResponse();
        response.result = parseItem(reader);

        return response;
    }

    /**
     * Reads the whole stream as UTF-8 text in 1024-char chunks and closes it; a null stream or any
     * failure gives null.
     */
    public static String readStream(InputStream is) {
        String result = null;

        try {
            if (is != null) {
                Writer writer = new StringWriter();

                char[] buffer = new char[1024];
                try {
                    Reader reader = new BufferedReader(
                            new InputStreamReader(is, "UTF-8"));
                    int n;
                    while ((n = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, n);
                    }
                } finally {
                    is.close();
                }

                result = writer.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }

        return result;
    }

    /**
     * Wraps the text's UTF-8 bytes in a new stream so a body already consumed for logging can be
     * parsed again.
     */
    public static InputStream toInputStream(String json) {
        InputStream in = null;
        try {
            in = new ByteArrayInputStream(json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return in;
    }

}
