/*
 * Shows the top-level areas, those AreaDao returns for parent id 0, as a single-selection menu.
 * The list is read once in the constructor. For each row, getView asks the DAO whether the area
 * has children and shows or hides the arrow to match. The row at selectedPosition gets a light
 * gray background and an orange marker. setSelectedPosition stores the index and redraws, so only
 * one row is highlighted at a time.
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

import com.jalnebex.db.AreaDao;
import com.jalnebex.entity.AreaEntity;
import com.jalnebex.ui.R;

import java.util.List;

public class MainAreaAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private AreaDao areaDao;

    private List<AreaEntity> mainAreas;

    /**
     * Starts at 0, so the first area is highlighted until another is chosen; a negative value
     * highlights none.
     */
    private int selectedPosition = 0;

    public MainAreaAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        areaDao = new AreaDao(context);
        // Loaded once, so later changes to the area table need a new adapter to appear.
        mainAreas = areaDao.getAreasByPid(0);
    }

    @Override
    public int getCount() {
        return mainAreas.size();
    }

    @Override
    public Object getItem(int position) {
        return mainAreas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AreaEntity area = (AreaEntity) getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menu_item, null);
        }

        TextView area_txt = (TextView) convertView
                .findViewById(R.id.menu_txt);

        View itemSelectedFlag = convertView
                .findViewById(R.id.item_selected_flag);

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

        ImageView arrow_right = (ImageView) convertView
                .findViewById(R.id.arrow_right);
        //是否具有子分类
        if (areaDao.hasChildrenArea(area.getAreaId())) {
            arrow_right.setVisibility(View.VISIBLE);
        } else {
            arrow_right.setVisibility(View.GONE);
        }


        //主区域不需要显示icon，因此隐藏它
        icon.setVisibility(View.GONE);

        area_txt.setText(area.getName());
        //根据是否选中，设置不同的背景色
        if (selectedPosition >= 0  && selectedPosition == position) {

            convertView.setBackgroundColor(Color.parseColor("#ffdddddd"));
            itemSelectedFlag.setBackgroundColor(Color.parseColor("#fffc7007"));
        } else {


            // Both branches set colors because recycled rows keep the previous row's background.
            convertView.setBackgroundColor(Color.TRANSPARENT);

            itemSelectedFlag.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }
}
