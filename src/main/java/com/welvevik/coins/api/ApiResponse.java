/*
 * Holds a parsed reply: items for list calls, result for single-object calls, plus an extras map.
 */
package com.welvevik.coins.api;

import java.io.Serializable;
import java.util.HashMap;

public class ApiResponse implements Serializable {

	public ResultList items;
	public Object result;

	public HashMap extras = new HashMap();

}
