/*
 * TreeMap with nothing added, so request parameters iterate in ascending key order.
 */
package com.welvevik.coins.api;

import java.util.TreeMap;

public class ParamMap extends TreeMap{

}
