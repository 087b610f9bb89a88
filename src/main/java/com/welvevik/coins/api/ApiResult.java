package com.welvevik.coins.api;

import com.google.gson.stream.JsonReader;

import java.io.Serializable;

public abstract class ApiResult implements Serializable{

	public ApiResult(){
		// nothing to do
		
	}

	/**
	 * The reader is not touched and null is accepted. Subclasses consume their own object.
	 */
	public ApiResult(JsonReader reader){
		// nothing to do

	}

}
