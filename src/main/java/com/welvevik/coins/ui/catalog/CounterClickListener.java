/*
 * Click handler that adds a fixed step, which may be negative, to the count shown in a text view
 * and writes the result back.
 */
package com.welvevik.coins.ui.catalog;

import android.view.View;
import android.widget.TextView;

public class CounterClickListener implements View.OnClickListener {
    private TextView target;
    private int step;

    public CounterClickListener(TextView target, int step) {
        this.target = target;
        this.step = step;
    }

    public static CounterClickListener of(TextView target, int step) {
        return new CounterClickListener(target, step);
    }

    @Override
    public void onClick(View v) {
        int val = CoinsFragment.parseCount(target) + step;
        // The count is clamped at zero, so a step of -1 on 0 leaves 0.
        if (val < 0)
            val = 0;
        target.setText(String.valueOf(val));
    }
}
