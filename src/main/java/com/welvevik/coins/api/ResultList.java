/*
 * ArrayList of parsed items with a total field that starts at -1.
 */
package com.welvevik.coins.api;

import java.util.ArrayList;

public class ResultList extends ArrayList {

	protected int total = -1;

}
