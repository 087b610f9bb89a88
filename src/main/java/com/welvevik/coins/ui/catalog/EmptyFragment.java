/*
 * Shows only the empty_fragment layout, inflated into its container without attaching it; it has
 * no state, arguments or callbacks.
 */
package com.welvevik.coins.ui.catalog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvevik.coins.R;

public class EmptyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        return inflater.inflate(R.layout.empty_fragment, container, false);
    }
}
