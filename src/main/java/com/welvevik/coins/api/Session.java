/*
 * Reads and writes the login result as a query string of access_token, expires_in and user_id
 * pairs joined by '&'.
 */
package com.welvevik.coins.api;

public class Session extends ApiResult {

    private String accessToken;
    private String userId;

    private long expiresIn = -1;

    /**
     * Each pair is split on '='; unknown keys are ignored, and missing ones leave the fields null
     * and expiresIn -1. For example a=1&user_id=7 sets only userId, to 7.
     */
    public Session(String str) {

        String[] params = str.split("&");

        for (String param : params) {
            String tokens[] = param.split("=");

            if (tokens[0].equals("access_token")) {
            	accessToken = tokens[1];
            } else if (tokens[0].equals("expires_in")) {
                expiresIn = Long.valueOf(tokens[1]);
            } else if (tokens[0].equals("user_id")) {
                userId = tokens[1];
            }
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setAccessToken(String accessToken) {
    	this.accessToken = accessToken;
    }
    
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Writes the same format the constructor reads, so SessionStore can save a session and parse
     * it back.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("access_token").append('=').append(accessToken).append('&');
        sb.append("expires_in").append('=').append(expiresIn).append('&');
        sb.append("user_id").append('=').append(userId);

        return sb.toString();
    }

}
