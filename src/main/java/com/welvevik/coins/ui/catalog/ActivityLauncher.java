/*
 * Contract for starting an activity class with a bundle of arguments.
 */
package com.welvevik.coins.ui.catalog;

import android.os.Bundle;

public interface ActivityLauncher {

    void launch(Bundle args, Class<?> clazz);
}
