package com.google.ads;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Stand-in for the AdMob SDK's banner view. There is no ad network here: a load shows a plain
 * house banner of the requested size and tells the listener; a destroyed view loads nothing.
 */
public class AdView extends View {
    private final AdSize adSize;
    private final String adUnitId;
    private AdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        this.adSize = adSize;
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (destroyed) {
            if (listener != null) {
                listener.onFailedToReceiveAd(this, "destroyed");
            }
            return;
        }
        loaded = true;
        setContentDescription("Ad " + adUnitId);
        requestLayout();
        invalidate();
        if (listener != null) {
            listener.onReceiveAd(this);
        }
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = loaded ? (int) (adSize.width * density) : 0;
        int height = loaded ? (int) (adSize.height * density) : 0;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (loaded) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.LTGRAY);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(getHeight() / 3f);
            canvas.drawText("Ad", getHeight() / 3f, getHeight() * 0.6f, paint);
        }
    }
}
