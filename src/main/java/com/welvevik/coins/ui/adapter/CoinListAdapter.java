/*
 * Cursor adapter for the coin list of one category: each row shows a name, a thumbnail read from
 * the app's assets, an optional year, a price marker and counters for spmd, mmd and common copies.
 * On every bind it reads the default shared preferences to decide whether counts are split by mint
 * type and which filter hides counters. Clicks on the image or title go through CoinClickListener,
 * which sets selectedId and reports the selection; clicks on the counters go through
 * CoinDetailClickListener to the callback. selectedId and callback are package-private so those
 * listeners can reach them.
 */
package com.welvevik.coins.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;
import com.welvevik.coins.ui.CoinsCallback;

import java.io.IOException;
import java.io.InputStream;

public class CoinListAdapter extends CursorAdapter {
    private int categoryId;
    /**
     * Asset folder for this category, e.g. category 3 gives images/3/.
     */
    private String imagePrefix;
    /**
     * Reloaded from preferences on each bind, so a settings change shows on the next redraw.
     */
    private boolean showYear, useMd;
    /**
     * Id of the highlighted row; starts at 0 and is written by CoinClickListener.
     */
    int selectedId;
    CoinsCallback callback;

    public CoinListAdapter(Context context, int category, CoinsCallback callback) {
        // No cursor at first; the true flag asks CursorAdapter to requery automatically when the
        // data changes.
        super(context, null, true);
        categoryId = category;
        imagePrefix = "images/" + category + "/";
        this.callback = callback;
    }

    /**
     * Colours a counter by count: above 1 green, exactly 1 yellow, 0 or less gray; the number is
     * shown in every case.
     */
    private void setBadge(TextView tv, int count) {
        if (count > 1) {
            tv.setBackgroundDrawable(TheApp.getAppContext().getResources().getDrawable(R.drawable.badge_green));
        } else if (count > 0) {
            tv.setBackgroundDrawable(TheApp.getAppContext().getResources().getDrawable(R.drawable.badge_yellow));
        } else {
            tv.setBackgroundDrawable(TheApp.getAppContext().getResources().getDrawable(R.drawable.badge_gray));
        }
        tv.setText(count + "");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CoinViewHolder holder = (CoinViewHolder) view.getTag();

        String name = cursor.getString(cursor.getColumnIndex("name"));
        // Turns the literal six-character text backslash-u00A0 stored in the data into a real
        // non-breaking space.
        name = name.replace("\\u00A0", "\u00A0");
        holder.title.setText(name);

        Bitmap bmp = null;
        InputStream bitmap_stream = null;
        String serial = cursor.getString(cursor.getColumnIndex("serial"));
        String avers = cursor.getString(cursor.getColumnIndex("avers"));
        // Categories 7..14 store the full image file name in "avers"
        String file;
        if (categoryId > 6 && categoryId < 15) {
            file = imagePrefix + avers;
        } else {
            // Other categories build the name from serial, e.g. serial 123 in category 2 gives
            // images/2/123R.jpg.
            file = imagePrefix + serial + "R.jpg";
        }
        // Any loading failure is printed and swallowed, so a missing asset leaves bmp null.
        try {
            String thumbFile;
            if (categoryId > 6 && categoryId < 15) {
                thumbFile = imagePrefix + avers;
            } else {
                // Thumbnails use the Rs suffix; categories 7..14 use the same file for thumbnail
                // and full image.
                thumbFile = imagePrefix + serial + "Rs.jpg";
            }
            bitmap_stream = TheApp.getAppContext().getAssets().open(thumbFile);
            bmp = BitmapFactory.decodeStream(bitmap_stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the asset stream even when decoding throws.
            if (bitmap_stream != null) {
                try {
                    bitmap_stream.close();
                } catch (IOException ignored) {
                }
            }
        }
        // A null bitmap clears the image, so a reused row does not keep the previous coin's
        // picture.
        holder.image.setImageBitmap(bmp);

        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        boolean spmd = cursor.getInt(cursor.getColumnIndex("spmd")) == 1;
        boolean mmd = cursor.getInt(cursor.getColumnIndex("mmd")) == 1;
        int has_spmd = cursor.getInt(cursor.getColumnIndex("has_spmd"));
        int has_mmd = cursor.getInt(cursor.getColumnIndex("has_mmd"));
        int has_common = cursor.getInt(cursor.getColumnIndex("has_common"));

        // A coin flagged for only one mint type gets all its counts folded into that type and the
        // rest zeroed: spmd only with counts 1, 2 and 3 becomes spmd 6, mmd 0, common 0. With both
        // flags or neither, counts stay as read.
        if (spmd && !mmd) {
            has_spmd = has_spmd + has_mmd + has_common;
            has_mmd = 0;
            has_common = 0;
        } else if (mmd && !spmd) {
            has_mmd = has_spmd + has_mmd + has_common;
            has_spmd = 0;
            has_common = 0;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext());
        showYear = pref.getBoolean("com.welvevik.coins.ui.PREF_UI_YEAR", true);
        useMd = pref.getBoolean("com.welvevik.coins.ui.PREF_USE_MD", true);
        // Filter mode: 1 collected, 2 duplicates, 3 missing, and 0 or any other value shows all;
        // it is used only when counts are split by mint type.
        int show = pref.getInt("com.welvevik.coins.SHOW_OPT_PREF", 0);
        if (useMd) {
            if (show == 3) {
                // only missing coins
                holder.spmdLayout.setVisibility(spmd && has_spmd == 0 ? View.VISIBLE : View.GONE);
                holder.mmdLayout.setVisibility(mmd && has_mmd == 0 ? View.VISIBLE : View.GONE);
                holder.commonLayout.setVisibility(View.GONE);
            } else if (show == 2) {
                // only duplicates
                holder.spmdLayout.setVisibility(spmd && has_spmd > 1 ? View.VISIBLE : View.GONE);
                holder.mmdLayout.setVisibility(mmd && has_mmd > 1 ? View.VISIBLE : View.GONE);
                holder.commonLayout.setVisibility(has_common > 1 ? View.VISIBLE : View.GONE);
            } else if (show == 1) {
                // only collected coins
                holder.spmdLayout.setVisibility(spmd && has_spmd > 0 ? View.VISIBLE : View.GONE);
                holder.mmdLayout.setVisibility(mmd && has_mmd > 0 ? View.VISIBLE : View.GONE);
                holder.commonLayout.setVisibility(has_common > 0 ? View.VISIBLE : View.GONE);
            } else {
                // Shows each mint counter the coin is flagged for even at count 0, but the common
                // counter only above 0.
                holder.spmdLayout.setVisibility(spmd ? View.VISIBLE : View.GONE);
                holder.mmdLayout.setVisibility(mmd ? View.VISIBLE : View.GONE);
                holder.commonLayout.setVisibility(has_common > 0 ? View.VISIBLE : View.GONE);
            }

            setBadge(holder.spmdCounter, has_spmd);
            setBadge(holder.mmdCounter, has_mmd);

            holder.commonLabel.setText(R.string.cmn);
            setBadge(holder.commonCounter, has_common);
        } else {
            // Without the mint split, one common counter shows the sum of all three counts and its
            // label is blank.
            holder.spmdLayout.setVisibility(View.GONE);
            holder.mmdLayout.setVisibility(View.GONE);
            holder.commonLayout.setVisibility(View.VISIBLE);
            setBadge(holder.commonCounter, (has_spmd + has_mmd + has_common));
            holder.commonLabel.setText("");
        }

        // Categories 7..14 never show a year.
        if (categoryId > 6 && categoryId < 15) {
            holder.year.setVisibility(View.GONE);
        } else if (showYear) {
            holder.year.setVisibility(View.VISIBLE);
            // Unlike the other lookups, a missing date column throws here instead of yielding
            // index -1.
            String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            // Keeps the text after the last dot, e.g. 1.2.3 gives 3; with no dot lastIndexOf
            // returns -1 and the whole string is kept.
            date = date.substring(date.lastIndexOf('.') + 1);
            holder.year.setText(date);
        } else {
            holder.year.setVisibility(View.GONE);
        }

        // Listeners are rebuilt on each bind so they carry this row's id and display name.
        CoinClickListener clickListener = new CoinClickListener(this, id, name);
        // file is the full-size image path, not the thumbnail that was decoded above.
        holder.countersLayout.setOnClickListener(new CoinDetailClickListener(this, id, name, spmd, mmd, has_spmd, has_mmd, has_common, file));
        // findViewById returns null when the inflated layout has no selector view, and then no
        // highlight is drawn.
        if (holder.selector != null) {
            if (selectedId == id) {
                holder.selector.setBackgroundResource(R.drawable.bg_selector);
            } else {
                holder.selector.setBackgroundColor(TheApp.getAppContext().getResources().getColor(android.R.color.white));
            }
        }

        holder.image.setOnClickListener(clickListener);
        holder.textBackground.setOnClickListener(clickListener);
        // Price is compared as text: exactly "0" shows no icon, and any other text, "0.0"
        // included, shows the gold icon.
        if (cursor.getString(cursor.getColumnIndex("price")).equals("0")) {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gold, 0);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The parent is passed for layout params but not attached, as CursorAdapter adds the view
        // itself.
        View view = inflater.inflate(R.layout.list_item, viewGroup, false);

        // Each child view is looked up once here and cached in the tag, so bindView skips repeated
        // lookups.
        CoinViewHolder holder = new CoinViewHolder();
        holder.title = (TextView) view.findViewById(R.id.text);
        holder.textBackground = view.findViewById(R.id.text_bg);
        holder.image = (ImageView) view.findViewById(R.id.image);
        holder.spmdCounter = (TextView) view.findViewById(R.id.spmdcntr);
        holder.mmdCounter = (TextView) view.findViewById(R.id.mmdcntr);
        holder.commonCounter = (TextView) view.findViewById(R.id.commoncntr);
        holder.countersLayout = view.findViewById(R.id.l1);
        holder.spmdLayout = view.findViewById(R.id.l1spmd);
        holder.mmdLayout = view.findViewById(R.id.l1mmd);
        holder.commonLabel = (TextView) view.findViewById(R.id.lblcommon);
        holder.commonLayout = view.findViewById(R.id.l1common);
        holder.year = (TextView) view.findViewById(R.id.year);
        holder.selector = view.findViewById(R.id.selector);
        view.setTag(holder);

        return view;
    }

}
