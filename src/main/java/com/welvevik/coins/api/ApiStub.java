/*
 * Empty package-private class that declares no members or behaviour.
 */
package com.welvevik.coins.api;

class ApiStub {

}
