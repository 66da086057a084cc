/*
 * Shows a fixed array of map filter conditions as text rows and highlights one with a light gray
 * background. setSelectedPosition stores the index and redraws the list. Rows are inflated from
 * map_condition_item or reused, and both the text and the background are reset on each bind.
 */
package com.jalnebex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnebex.ui.R;

public class MapConditionAdapter extends BaseAdapter {

    private Context context;

    private String[] condtions;

    /**
     * Left at the int default of 0, so the first condition starts highlighted.
     */
    private int selectedPosition;

    public MapConditionAdapter(Context context, String[] conditions) {
        super();
        this.context = context;
        this.condtions = conditions;
    }

    @Override
    public int getCount() {
        return condtions.length;
    }

    @Override
    public String getItem(int position) {
        return condtions[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            view = View.inflate(context, R.layout.map_condition_item, null);
        }

        TextView conditionName = (TextView) view
                .findViewById(R.id.condition_name);
        conditionName.setText(getItem(position));

        // Any negative index highlights nothing; an index past the end also matches no row.
        if (selectedPosition >=0  && selectedPosition == position) {
            view.setBackgroundColor(Color.parseColor("#ffdddddd"));
        } else {
            // The transparent reset keeps a recycled highlighted view from staying gray.
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        return view;
    }

}
