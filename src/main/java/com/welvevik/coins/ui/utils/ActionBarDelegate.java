package com.welvevik.coins.ui.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Hands the action bar work of ActionBarActivity to the platform action bar and keeps the options
 * menu once it has been created.
 */
public class ActionBarDelegate {

    private final Activity activity;
    private final boolean homeAsUp;
    private Menu menu;

    private ActionBarDelegate(Activity activity, boolean homeAsUp) {
        this.activity = activity;
        this.homeAsUp = homeAsUp;
    }

    public static ActionBarDelegate createInstance(Activity activity, boolean homeAsUp) {
        return new ActionBarDelegate(activity, homeAsUp);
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
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        }
    }

    public void onTitleChanged(CharSequence title) {
    }
}
