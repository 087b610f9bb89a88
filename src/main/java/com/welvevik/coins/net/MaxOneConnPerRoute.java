/*
 * Per-route limit for an Apache connection manager that allows at most one connection to any
 * route.
 */
package com.welvevik.coins.net;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

final class MaxOneConnPerRoute implements ConnPerRoute {

    /**
     * Always {@code 1}.
     */
    public int getMaxForRoute(HttpRoute route) {
        return 1;
    }

}
