/*
 * Shows the sub-areas of one parent area, preceded by an extra "all" row at position 0, so list
 * positions sit one ahead of subAreas indices. The selected row is marked by orange text instead
 * of a background. parentArea is only stored and returned for the caller; rendering does not read
 * it. setSelectedPosition stores a list position, counting the "all" row, and redraws.
 */
package com.jalnebex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnebex.entity.AreaEntity;
import com.jalnebex.ui.R;

import java.util.List;

public class SubAreaAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Held only for the caller to read back; the selected parent does not change which sub-areas
     * are shown.
     */
    private AreaEntity parentArea;

    private List<AreaEntity> subAreas;

    /**
     * Starts at -1, so no row is highlighted until one is chosen.
     */
    private int selectedPosition = -1;

    public SubAreaAdapter(Context context, List<AreaEntity> subAreas) {
        this.context = context;
        this.subAreas = subAreas;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // 多一个“全部”菜单，所以+1
        return subAreas.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Takes an index into subAreas, not a list position, so a list position needs 1 subtracted
        // first, as getView does.
        return subAreas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public AreaEntity getParentArea() {
        return parentArea;
    }

    public void setParentArea(AreaEntity parentArea) {
        this.parentArea = parentArea;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menu_sub_item, null);
        }

        TextView sub_area_txt = (TextView) convertView
                .findViewById(R.id.sub_menu_txt);
        if (position == 0) {
            sub_area_txt.setText("全部");
        } else {
            // Example: list position 3 shows subAreas.get(2).
            AreaEntity subArea = (AreaEntity) getItem(position - 1);
            sub_area_txt.setText(subArea.getName());
        }
        //根据是否选中，设置不同的文本颜色
        if (selectedPosition >= 0 && selectedPosition == position) {
            sub_area_txt.setTextColor(Color.parseColor("#fffc7007"));
        } else {
            // Black is set explicitly so a recycled, previously selected row loses its orange
            // text.
            sub_area_txt.setTextColor(Color.BLACK);
        }

        return convertView;
    }

}
