/*
 * Feeds a list view of sub-categories in which row 0 is a synthetic "全部" (all) entry and rows 1..n
 * show names from the supplied list, so every row index is one ahead of its list index. A caller
 * marks one row with setSelectedPosition, which repaints the list so that row is drawn in orange
 * and every other row in black; parentCategory is only stored for callers to read back.
 */
package com.jalnebex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnebex.entity.CategoryEntity;
import com.jalnebex.ui.R;

import java.util.List;

/**
 * <p>Description: 子分类项目</p>
 */
public class SubCategoryAdapter extends BaseAdapter{

    private Context context; // 上下文
    private List<CategoryEntity> subCategorys; // 子分类集合
    private LayoutInflater inflater; // 布局填充器
    private CategoryEntity parentCategory; // 父分类对象
    /**
     * -1 means no row is highlighted, and any negative value has the same effect in getView; the
     * value is an adapter position, so 0 highlights the "全部" row.
     */
    private int selectedPosition = -1;//被选中的位置
    
    public SubCategoryAdapter(Context context, List<CategoryEntity> subCategorys){
        this.context = context;
        this.subCategorys = subCategorys;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * 功能：条目总数（第一项为"全部"）
     * @see android.widget.BaseAdapter#getCount()
    */
    @Override
    public int getCount() {
        // The extra 1 is the leading "全部" row, so an empty list still yields one row.
        return this.subCategorys.size() + 1;
    }

    /**
     * @see android.widget.BaseAdapter#getItem(int)
    */
    @Override
    public Object getItem(int position) {
        return this.subCategorys.get(position);
    }

    /**
     * @see android.widget.BaseAdapter#getItemId(int)
    */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @return 返回 parentCategory
     */
    public CategoryEntity getParentCategory() {
        return parentCategory;
    }

    /**
     * @param parentCategory 要设置的 parentCategory
     */
    public void setParentCategory(CategoryEntity parentCategory) {
        this.parentCategory = parentCategory;
    }
    
    /**
     * <p>Title: setSelectedPosition</p>
     * <p>Description: 设置被选中的位置用来显示特殊的颜色，默认情况下为-1（即没有任何元素被选中）</p>
     * @param selectedPosition
     */
    public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		// Makes the list call getView again for visible rows, so the highlight moves at once.
		notifyDataSetChanged();
	}
    
	/**
     * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
    */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 校验当前convertView对象，没有则进行初始化操作
        if(convertView==null){
            // Inflated only when no recycled row is passed in; a recycled row keeps its old text
            // and colour, so both are set again below on every call.
            convertView = this.inflater.inflate(R.layout.menu_sub_item, null);
        }
        TextView sub_category_txt = (TextView)convertView.findViewById(R.id.sub_menu_txt);
        if(position==0){
            sub_category_txt.setText("全部");
        }else{
            // Shifts back by one to skip the "全部" row: position 3 reads list element 2.
            CategoryEntity subCategory = (CategoryEntity)this.getItem(position-1);
            // 加载子类别名称
            sub_category_txt.setText(subCategory.getName());
        }
        if(selectedPosition>=0&&selectedPosition == position){
			sub_category_txt.setTextColor(Color.parseColor("#fffc7007"));
		}else{
			sub_category_txt.setTextColor(Color.BLACK);
		}
        return convertView;
    }

}
