/*
 * Keeps the current session in memory and in the app's default shared preferences under
 * session_info and session_cookie. loadSession returns the cached copy when there is one, and
 * otherwise parses the stored string and caches the result; saveSession updates both the cache and
 * storage.
 */
package com.welvevik.coins.api;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welvevik.coins.TheApp;

public class SessionStore {

    /**
     * Shared by all callers; it is reset only by saveSession with a null session or by
     * clearSession.
     */
    private static Session cachedSession = null;

    public static Session loadSession() {

        if (cachedSession != null) {
            return cachedSession;
        }

        String sessionString = getString("session_info", null);
        // A parse failure is printed and treated as no session, leaving the cache empty.
        if (sessionString != null) {
            try {
                Session session = new Session(sessionString);
                cachedSession = session;
                return session;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return null;
    }
    
    public static String getString(String key, String defValue){
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(
    			TheApp.getAppContext());
    	return settings.getString(key, defValue);
    }

    public static void saveSession(Session session, String cookie) {

        cachedSession = session;

        try {
            putString("session_info", session != null ? session.toString() : null);
            putString("session_cookie", cookie);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCookie() {
    	return getString("session_cookie", null);
    }

    /**
     * commit writes the change before returning, so a following getString sees it.
     */
    public static void putString(String key, String value){
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(
    			TheApp.getAppContext());
    	SharedPreferences.Editor editor = settings.edit();
    	
    	editor.putString(key, value);
    	editor.commit();
    }
    
    public static void logout() {
        saveSession(null, null);
    }

    /**
     * Same effect as logout, except that a storage error is not caught here.
     */
    public static void clearSession() {
        cachedSession = null;

        putString("session_info", null);
        putString("session_cookie", null);
    }

    /**
     * The first call may read and parse the stored session.
     */
    public static boolean isLoggedIn() {
        return loadSession() != null;
    }

}
