/*
 * Marker interface with no methods; requests only store and pass on an instance.
 */
package com.welvevik.coins.api;

public interface ResponseListener {
	
}
