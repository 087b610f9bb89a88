/*
 * Gives activities an action bar helper whose lifecycle hooks do nothing, so the platform action
 * bar does all the work. Its one piece of state is the options menu, which onCreateOptionsMenu
 * stores and getMenu hands back later. getMenuInflater returns the inflater it is given.
 */
package com.welvevik.coins.ui.utils;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Leaves the action bar work of ActionBarActivity to the platform action bar (the up button is set
 * by the activities themselves) and keeps the options menu once it has been created.
 */
public class ActionBarDelegate {

    private Menu menu;

    public static ActionBarDelegate createInstance(Activity activity, boolean homeAsUp) {
        return new ActionBarDelegate();
    }

    public MenuInflater getMenuInflater(MenuInflater inflater) {
        return inflater;
    }

    public void onCreate() {
    }

    /**
     * Null until the options menu has been created.
     */
    public Menu getMenu() {
        return menu;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        return true;
    }

    public void onPostCreate() {
    }

    public void onTitleChanged(CharSequence title) {
    }
}
