/*
 * Shows a fixed array of sort option labels in the shared menu_item layout as a single-selection
 * menu. Rows have no icon and no arrow handling. The row at selectedPosition gets a gray
 * background and an orange marker. setSelectedPosition changes the index and triggers a redraw so
 * the highlight moves.
 */
package com.jalnebex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnebex.ui.R;

public class SortAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private String[] sortArray;

    /**
     * Starts at 0, so the first sort option is highlighted until another is chosen.
     */
    private int selectedPosition = 0;

    public SortAdapter(Context context, String[] sortArray) {
        this.context = context;
        // The array is kept as given; its order is the row order.
        this.sortArray = sortArray;

        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return sortArray.length;
    }

    @Override
    public Object getItem(int position) {
        return sortArray[position];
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
        // getItem returns the raw array entry, cast back to String here.
        String sortString = (String) getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menu_item, null);
        }

        TextView sort_txt = (TextView) convertView.findViewById(R.id.menu_txt);

        View itemSelectedFlag = convertView
                .findViewById(R.id.item_selected_flag);

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        //不显示图标
        icon.setVisibility(View.GONE);

        sort_txt.setText(sortString);
        //根据是否选中，设置不同的背景色
        if (selectedPosition >= 0 && selectedPosition == position) {
            convertView.setBackgroundColor(Color.parseColor("#ffdddddd"));
            itemSelectedFlag.setBackgroundColor(Color.parseColor("#fffc7007"));
        } else {
            // Recycled views keep the last colors, so the unselected branch must reset both.
            convertView.setBackgroundColor(Color.TRANSPARENT);
            itemSelectedFlag.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }



}
