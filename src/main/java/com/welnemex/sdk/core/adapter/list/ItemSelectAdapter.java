/*
 * Backs a list view with a copy of a list of strings. setItems replaces the copy and tells the
 * list to redraw, and getView builds or reuses a plain text row and binds each row's tap to that
 * row's text. The listener is read at tap time, so setting it after setItems still takes effect.
 */
package com.welnemex.sdk.core.adapter.list;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of text items; a tap on a row hands its text to the OnItemClickListener.
 */
public class ItemSelectAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(String data);
    }

    private final Context context;
    /**
     * The adapter's own copy; later changes to the list passed to setItems do not reach it.
     */
    private final List<String> items = new ArrayList<>();
    private OnItemClickListener listener;

    public ItemSelectAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> data) {
        items.clear();
        // data must not be null, since addAll throws on a null collection.
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable across setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        // Styling runs only for a new row; a reused row keeps its padding and colours and gets
        // only new text and a new listener.
        if (row == null) {
            row = new TextView(context);
            // 10 dp in pixels, truncated; e.g. density 2.0 gives 20 px and density 1.5 gives 15
            // px.
            int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setTextColor(Color.parseColor("#222222"));
            row.setBackgroundColor(Color.WHITE);
        }
        final String item = getItem(position);
        row.setText(item);
        // A new listener is set on every bind and captures this position's text, so a reused row
        // never reports the text of its earlier position.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
        return row;
    }
}
