/*
 * Cursor adapter for rows that show a name and a check or non-check icon. newView inflates a row
 * and caches its two text views in a holder stored as the view tag; bindView reads that holder
 * back and fills it from the cursor's name and visible columns. It starts with no cursor, so rows
 * appear only after one is supplied.
 */
package com.welvevik.coins.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.welvevik.coins.R;

public class CheckableListAdapter extends CursorAdapter {

    public CheckableListAdapter(Context context) {
        super(context, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ListItemViewHolder holder = (ListItemViewHolder) view.getTag();

        holder.text.setText(cursor.getString(cursor.getColumnIndex("name")));
        // Only a stored 1 counts as visible; 0 or any other value gets the non-check icon.
        boolean visible = cursor.getInt(cursor.getColumnIndex("visible")) == 1;
        if (visible) {
            holder.commonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
        } else {
            holder.commonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_noncheck, 0, 0, 0);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_list_item, viewGroup, false);

        ListItemViewHolder holder = new ListItemViewHolder();
        holder.text = (TextView) view.findViewById(R.id.text);
        holder.commonText = (TextView) view.findViewById(R.id.ctext);
        view.setTag(holder);

        return view;
    }
}
