/*
 * Passes creation, menu and title callbacks of a support FragmentActivity on to an
 * ActionBarDelegate. Subclasses choose the up-arrow setting by overriding one hook.
 */
package com.welvevik.coins.ui.utils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;

public abstract class ActionBarActivity extends FragmentActivity {

    /**
     * This initializer runs during construction, before subclass fields are set, so an override of
     * isDisplayHomeAsUpEnabled must not depend on subclass state.
     */
    private ActionBarDelegate actionBarDelegate = ActionBarDelegate.createInstance(this, isDisplayHomeAsUpEnabled());

    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    protected ActionBarDelegate getActionBarHelper() {
        return actionBarDelegate;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return actionBarDelegate.getMenuInflater(super.getMenuInflater());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBarDelegate.onCreate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;

        // The delegate sees the menu first. Because |= does not short-circuit, both calls always
        // run, and the result is true if either returns true.
        result |= actionBarDelegate.onCreateOptionsMenu(menu);
        result |= super.onCreateOptionsMenu(menu);

        return result;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        actionBarDelegate.onPostCreate();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // The delegate is told before the framework handles the new title.
        actionBarDelegate.onTitleChanged(title);
        super.onTitleChanged(title, color);
    }

}
