/*
 * Shows the top-level categories, those CategoryDao returns for parent id 0, as a single-selection
 * menu with an icon per row. The list is loaded once in the constructor. getView looks up child
 * categories for each row to toggle the arrow, takes the icon from a fixed drawable array indexed
 * by row position, and highlights the row at selectedPosition with a gray background and orange
 * marker. setSelectedPosition updates the index and triggers a redraw.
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

import com.jalnebex.db.CategoryDao;
import com.jalnebex.entity.CategoryEntity;
import com.jalnebex.ui.R;

import java.util.List;

public class MainCategoryAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private CategoryDao categoryDao;

    private List<CategoryEntity> mainCategorys;

    /**
     * Icons are matched by row position, not by category id, so the order of the DAO's result must
     * line up with this array; it has ten entries.
     */
    private int[] icons = {R.drawable.category_all,
            R.drawable.category_movie, R.drawable.category_meishi,
            R.drawable.category_yule, R.drawable.category_shenghuo,
            R.drawable.category_jiudian, R.drawable.category_meifa,
            R.drawable.category_huazhuang, R.drawable.category_wanggou,
            R.drawable.category_qita};

    /**
     * Starts at 0 so the first category, the one paired with category_all, is highlighted at
     * first.
     */
    private int selectedPosition = 0;

    public MainCategoryAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        categoryDao = new CategoryDao(context);
        // Read once; category changes after construction are not picked up.
        mainCategorys = categoryDao.getCategorysByPid(0);
    }

    @Override
    public int getCount() {
        return mainCategorys.size();
    }

    @Override
    public Object getItem(int position) {
        return mainCategorys.get(position);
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
        CategoryEntity mainCategory = (CategoryEntity) getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menu_item, null);
        }

        TextView category_txt = (TextView) convertView
                .findViewById(R.id.menu_txt);
        ImageView category_icon = (ImageView) convertView
                .findViewById(R.id.icon);

        View itemSelectedFlag = convertView
                .findViewById(R.id.item_selected_flag);
        ImageView arrow_right = (ImageView) convertView
                .findViewById(R.id.arrow_right);
        //是否具有子分类
        if (categoryDao.hasChildrenCategory(mainCategory
                .getCategoryId())) {
            arrow_right.setVisibility(View.VISIBLE);
        } else {
            arrow_right.setVisibility(View.GONE);
        }

        category_txt.setText(mainCategory.getName());
        // Example: the row at position 2 always gets category_meishi, whatever category the DAO
        // returned there.
        category_icon.setImageResource(icons[position]);
        //根据是否选中，设置不同的背景色
        if (selectedPosition >=0  && selectedPosition == position) {
            convertView.setBackgroundColor(Color.parseColor("#ffdddddd"));
            itemSelectedFlag.setBackgroundColor(Color.parseColor("#fffc7007"));
        } else {
            // Reset explicitly so a recycled, previously selected view does not stay highlighted.
            convertView.setBackgroundColor(Color.TRANSPARENT);
            itemSelectedFlag.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

}
