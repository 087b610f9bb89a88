/*
 * Posts a local photo to a wall through four dependent API calls run in order: get an upload URL,
 * upload the file there, save the uploaded photo, then create a wall post with the saved photo
 * attached. Each step builds its own request, copies this object's captcha values and mode into
 * it, and throws ApiException when the reply lacks what the next step needs, so the chain stops at
 * the first failure. ownerId picks the target wall: a leading '-' sends it as gid, otherwise as
 * uid.
 */
package com.welvevik.coins.api;

import com.welvevik.coins.util.DebugLog;

public class WallPhotoUploader extends ApiRequest {

	private static final String TAG = WallPhotoUploader.class.getSimpleName();

    private String filePath;
    private String message;
    private boolean sendToWall;
    
    /**
     * Null means no uid or gid parameter is sent.
     */
    private String ownerId;

    public WallPhotoUploader(String filePath, String message, String toID, boolean sendToWall) {
        this.filePath = filePath;
        this.message = message;
        this.ownerId = toID;
        this.sendToWall = sendToWall;
    }
    
    /**
     * Returns a response whose result is the WallPostResult and whose items stay null; an
     * exception from any step reaches the caller unchanged.
     */
    public ApiResponse upload(Session session) throws ApiException {
        String url = fetchWallUploadUrl(session);
        UploadedPhoto upload = uploadProfilePhoto(session, url);

        Photo photo = saveWallPhoto(session, upload.getServer(), upload.getPhoto(), upload.getHash());

        WallPostResult result = postWallPhoto(session, photo.getOwnerId(), photo.getPid());

        ApiResponse response = new ApiResponse();
        response.result = result;
        
        return response;
    }

    /**
     * A null response or missing upload_url fails with code -999; every failure is logged and
     * rethrown, so no upload starts without a URL.
     */
    private String fetchWallUploadUrl(Session session) throws ApiException {
        try {

            WallUploadServerRequest request = new WallUploadServerRequest();

            request.setCaptcha(captchaSid, captchaKey);

            // For example "-42" is sent as gid=-42 and "42" as uid=42; the sign stays in the
            // value.
            if (ownerId != null){
                if (ownerId.startsWith("-")) {
                    request.setGid(ownerId);
                } else {
                    request.setUid(ownerId);
                }
            }
            
            request.setMode(getMode());

            ApiResponse response = request.execute(session);

            if (response == null) {
                throw new ApiException(-999);
            }

            if (response.result != null && ((UploadServer) response.result).getUploadUrl() != null) {
                return ((UploadServer) response.result).getUploadUrl();
            }

            throw new ApiException(-999);
            
        } catch (ApiException e) {
        	DebugLog.error(TAG, "errorCode = " + e.getErrorCode());
        	DebugLog.error(TAG, "errorMsg  = " + e.getMessage());
            throw e;
        }
    }
    
    private UploadedPhoto uploadProfilePhoto(Session session, String url) throws ApiException {

        try {

            ProfilePhotoUploadRequest request = new ProfilePhotoUploadRequest(url, filePath);

            request.setCaptcha(captchaSid, captchaKey);
            request.setMode(getMode());

            // Only this step of the four receives the listener.
            ResponseListener listener = getListener();

            if (listener != null) {
                request.setListener(listener);
            }

            ApiResponse response = request.execute(session);

			// saveWallPhoto needs all three fields, so a reply missing any of them is treated as a
			// failure.
			if (response.result != null
					&& ((UploadedPhoto) response.result).getHash() != null
					&& ((UploadedPhoto) response.result).getPhoto() != null
					&& ((UploadedPhoto) response.result).getServer() != null) {
				return ((UploadedPhoto) response.result);
			}
            throw new ApiException(-999);
            
        } catch (ApiException e) {
        	DebugLog.error(TAG, "errorCode = " + e.getErrorCode());
        	DebugLog.error(TAG, "errorMsg  = " + e.getMessage());
            e.printStackTrace();
            throw e;
        }
    }

    private Photo saveWallPhoto(Session session, String server, String photo, String hash) throws ApiException {

        try {
            SaveWallPhotoRequest request = new SaveWallPhotoRequest(server, photo, hash);

            request.setCaptcha(captchaSid, captchaKey);

            if (ownerId != null){
                if (ownerId.startsWith("-")) {
                    request.setGid(ownerId);
                } else {
                    request.setUid(ownerId);
                }
            }
            
            request.setMode(getMode());

            ApiResponse response = request.execute(session);

            if (response != null && response.items != null && !response.items.isEmpty()) {
                // Only the first saved photo is used.
                return (Photo) response.items.get(0);
            }

            throw new ApiException(-999);
            
        } catch (ApiException e) {
        	DebugLog.error(TAG, "errorCode = " + e.getErrorCode());
        	DebugLog.error(TAG, "errorMsg  = " + e.getMessage());
            throw e;
        }
    }
    
    private WallPostResult postWallPhoto(Session session, String ownerId, String photoId) throws ApiException {
    	
    	try {
    		WallPostRequest request = new WallPostRequest();
    		request.setCaptcha(captchaSid, captchaKey);

    		// Joins the saved photo's owner id and id as photo<owner>_<id>, then a comma and a
    		// fixed link; for owner 5 and photo 9 it starts photo5_9.
    		request.setAttachment("photo" + ownerId + "_" + photoId
                    + ",http://play.google.com/store/apps/details?id=com.welvevik.coins");

    		request.setMessage(message);
    		// The post goes to the id given to the constructor, not to the owner id returned for
    		// the saved photo.
    		request.setOwnerId(this.ownerId);
    		request.setFriendsOnly(sendToWall);
    		
    		request.setMode(getMode());

    		ApiResponse response = request.execute(session);

    		if (response != null && response.result != null) {
    			return (WallPostResult)response.result;
    		}

    		throw new ApiException(-999);
    		
    	} catch (ApiException e) {
        	DebugLog.error(TAG, "errorCode = " + e.getErrorCode());
        	DebugLog.error(TAG, "errorMsg  = " + e.getMessage());
    		e.printStackTrace();
    		throw e;
    	}
    }

}
