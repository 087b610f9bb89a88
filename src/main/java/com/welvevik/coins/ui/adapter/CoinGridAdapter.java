/*
 * Cursor adapter for a grid whose cells show a name, a bundled image and an optional counter. Each
 * row is matched to its image and its count by _id treated as 1-based, so id 1 uses index 0 of
 * both arrays. setCounts swaps in the count pairs and triggers a rebind; while counts is null the
 * counter is hidden.
 */
package com.welvevik.coins.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvevik.coins.R;

public class CoinGridAdapter extends CursorAdapter {

    /**
     * The image for row _id n sits at index n - 1, so ids must run from 1 to 19; an id of 0 or
     * above 19 falls outside this array.
     */
    public static final int[] COIN_IMAGES = {
            R.drawable.c10_1,
            R.drawable.c10_2,
            R.drawable.c10_3,
            R.drawable.c10_4,
            R.drawable.c10_5,
            R.drawable.c10_6,
            R.drawable.c10_7,
            R.drawable.c10_8,
            R.drawable.c10_9,
            R.drawable.c10_10,
            R.drawable.c10_11,
            R.drawable.c10_12,
            R.drawable.c10_13,
            R.drawable.c10_14,
            R.drawable.c10_15,
            R.drawable.c10_16,
            R.drawable.c10_17,
            R.drawable.c10_18,
            R.drawable.c10_19,
    };

    /**
     * One pair per row, indexed by _id - 1 and shown as first/second; null hides every counter.
     */
    private Pair[] counts;

    public CoinGridAdapter(Context context) {
        super(context, null);
    }

    public void setCounts(Pair[] counts) {
        this.counts = counts;
        notifyDataSetChanged();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        GridItemViewHolder holder = (GridItemViewHolder) view.getTag();

        holder.text.setText(cursor.getString(cursor.getColumnIndex("name")));
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        holder.image.setImageResource(COIN_IMAGES[id - 1]);
        if (counts == null) {
            holder.counter.setVisibility(View.GONE);
        } else {
            holder.counter.setVisibility(View.VISIBLE);
            // For example a pair holding 3 and 10 is shown as 3/10.
            holder.counter.setText(counts[id - 1].first + "/" + counts[id - 1].second);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.grid_item, viewGroup, false);

        GridItemViewHolder holder = new GridItemViewHolder();
        holder.text = (TextView) view.findViewById(R.id.text);
        holder.counter = (TextView) view.findViewById(R.id.counter);
        holder.image = (ImageView) view.findViewById(R.id.image);
        view.setTag(holder);

        return view;
    }
}
