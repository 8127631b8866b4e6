/*
 * Supplies share targets, each a TextView with an icon above its label, from two parallel arrays
 * indexed by position. The row count comes from drawableIds alone, so txt must be at least as long
 * or getView throws ArrayIndexOutOfBoundsException.
 */
package com.talmeria.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoro.libary.h.DensityTools;
import com.telvivio.R;

public class ShareViewAapter extends BaseAdapter {

    private final LayoutInflater mInflater;

    private final Context context;
    private final int[] drawable;
    private final String[] txt;

    /**
     * Square icon edge, the value DensityTools.dipToPx gives for 50, computed once in the
     * constructor.
     */
    private int iconSize = 0;

    public ShareViewAapter(Context context, int[] drawableIds, String[] txt) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.txt = txt;
        this.drawable = drawableIds;
        iconSize = DensityTools.dipToPx(this.context, 50);
    }

    @Override
    public int getCount() {
        return drawable.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers must go by position and the arrays.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView item;
        // New views get padding, centering and color once. Recycled ones keep these settings and
        // only have their icon and label replaced.
        if (convertView == null) {
            item = new TextView(context);
            item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            item.setPadding(0, DensityTools.dipToPx(context, 10), 0, DensityTools.dipToPx(context, 10));
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setTextColor(context.getResources().getColor(R.color.GRAY_31));
        } else
            item = (TextView) convertView;
        Drawable icon = context.getResources().getDrawable(drawable[position]);
        // setCompoundDrawables draws with the bounds as given, so the icon needs explicit bounds
        // to be sized at iconSize by iconSize.
        icon.setBounds(0, 0, iconSize, iconSize);
        item.setCompoundDrawables(null, icon, null, null);
        item.setText(txt[position]);
        return item;
    }

}
