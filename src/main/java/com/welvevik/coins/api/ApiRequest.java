/*
 * Holds what every request shares: the API method name, captcha values, an optional listener and
 * the mode that HttpClientHolder uses to pick the HTTP client.
 */
package com.welvevik.coins.api;

import com.welvevik.coins.net.CoinsHttpClient;
import com.welvevik.coins.net.HttpClientHolder;

import java.io.Serializable;

public abstract class ApiRequest implements Serializable {

	protected String methodName;

	private int flag = 1;

	protected String captchaSid;
	protected String captchaKey;

	private ResponseListener listener;

	protected int mode = 0;

	public ResponseListener getListener() {
		return listener;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setListener(ResponseListener listener) {
		this.listener = listener;
	}

	/**
	 * Both values are stored together; buildUrl in ApiMethodRequest adds each non-null one to the
	 * query.
	 */
	public void setCaptcha(String sid, String key) {
		captchaSid = sid;
		captchaKey = key;
	}

	public CoinsHttpClient getHttpClient() {
	    return HttpClientHolder.getClient(mode);
	}

	public int getMode(){
		return mode;
	}

}
