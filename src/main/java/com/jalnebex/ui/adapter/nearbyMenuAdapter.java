/*
 * Supplies icon-plus-label buttons to an adapter view from a list of maps, one map per button in
 * list order. Each map must hold an Integer drawable resource id under "icon" and a String under
 * "text"; getView reads both and fills either a recycled or a newly inflated row.
 */
package com.jalnebex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnebex.ui.R;

import java.util.List;
import java.util.Map;

/**
 * <p>Description: 条件按钮数据适配器</p>
 */
public class nearbyMenuAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing data, kept as the caller's list object, so later changes to it appear once the view
     * is refreshed.
     */
    private List<Map<String,Object>> conditionItems;
    private LayoutInflater inflater; // 布局填充器
    
    /**
     * 功能： 构造函数
     * @param context
     * @param coditionItems
     */
    public nearbyMenuAdapter(Context context,List<Map<String,Object>> coditionItems) {
        this.context = context;
        this.conditionItems = coditionItems;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * 功能：条目总数 
     * @see android.widget.BaseAdapter#getCount()
     */
    @Override
    public int getCount() {
        return this.conditionItems.size();
    }

    /**
     * <p>Description: 获取某位置的条目对象</p>
     * @param position
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Map<String, Object> getItem(int position) {
        return this.conditionItems.get(position);
    }

    /**
     * <p>Description: 获取条目的ID</p>
     * @param position
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id follows the slot, not the map in it.
        return position;
    }

    /**
     * <p>Description: 主要初始化条目对象</p>
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String,Object> conditionItem = this.getItem(position);

        // 对convertView对象进行校验
        if (convertView == null) {
            // A new row is inflated only when no recycled view is passed in; otherwise the old row
            // is refilled below.
            convertView = this.inflater.inflate(R.layout.condition_bt_item, null);
        }
        // 获得图标与文本控件
        ImageView iconIv = (ImageView) convertView.findViewById(R.id.pop_btn_icon);
        TextView labelTv = (TextView) convertView.findViewById(R.id.pop_btn_label);
        // 获取图标与文本的值
        int iconResourse = (Integer)conditionItem.get("icon");
        String labelStr = (String)conditionItem.get("text");
        // 对图标与值进行初始化
        iconIv.setImageResource(iconResourse);
        labelTv.setText(labelStr);

        return convertView;
    }

}
