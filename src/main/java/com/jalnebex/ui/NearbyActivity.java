/*
 * Shows a grid of nearby categories, pairing nine drawable icons by index with names from the
 * near_category string array, with the address saved in the "loginStore" preferences shown above
 * it. Tapping a cell starts NearbyListActivity with the cell's position as "category_position",
 * and the map button starts BDMapActivity. CategoryAdapter reads the shared list field and sizes
 * every cell as a square from the screen width.
 */
package com.jalnebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnebex.util.ToolMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyActivity extends Activity {
	private GridView categoryGv;//分类
	private LinearLayout openMapBt;
	private TextView myAddressTv;//当前所在地
	private String[] nearby_category;//分类名数组
	private int[] category_pic;//分类图标数组
	private List<Map<String, Object>> list;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby);
        HaoApplication.getInstance().addActivity(this);
        category_pic = new int[] {R.drawable.nearby_01, R.drawable.nearby_02, R.drawable.nearby_03, R.drawable.nearby_04, R.drawable.nearby_05, 
        		R.drawable.nearby_06, R.drawable.nearby_07, R.drawable.nearby_08, R.drawable.nearby_09};
        nearby_category = getResources().getStringArray(R.array.near_category);
        list = new ArrayList<Map<String,Object>>();
        // The loop runs over the icon count, so near_category must hold at least nine names; any
        // extra names are ignored.
        for(int i=0; i<category_pic.length; i++) {
        	Map<String, Object> item = new HashMap<String, Object>();
			item.put("name", nearby_category[i]);
			item.put("pic", category_pic[i]);
			list.add(item);
        }
        categoryGv = (GridView) findViewById(R.id.category_gv);
        openMapBt = (LinearLayout) findViewById(R.id.open_map);
        myAddressTv = (TextView) findViewById(R.id.my_address);
        
        SharedPreferences sp = getSharedPreferences("loginStore", MODE_PRIVATE);
        // Shows an empty string when no address has been saved.
        myAddressTv.setText(sp.getString("address", ""));
        
        categoryGv.setAdapter(new CategoryAdapter());
        
        categoryGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(NearbyActivity.this, NearbyListActivity.class);
				// The position is the grid index, which is also the index into near_category,
				// since the list is built in that order.
				intent.putExtra("category_position", position);
				startActivity(intent);
			}
        });
        
        openMapBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NearbyActivity.this, BDMapActivity.class);
				startActivity(intent);
			}
        });
	}
	
	public class CategoryAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(NearbyActivity.this);
		private int width;
		private int iconWidth;

		public CategoryAdapter() {
			DisplayMetrics dm = ToolMethod.getScreenSize(NearbyActivity.this);
			// Cell side is the screen width less 80dp, split three ways and truncated. Example: on
			// a 1080px screen where dip2px returns 240, cells are (1080-240)/3 = 280px and icons
			// 140px.
			width = (dm.widthPixels - ToolMethod.dip2px(NearbyActivity.this, 80.0F))/3;
			iconWidth = (int) (width*0.5);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public Map<String, Object> getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and given square width×width params, with a
			// square iconWidth icon centred horizontally.
			RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.nearby_category_item, null);
			AbsListView.LayoutParams mParams = new AbsListView.LayoutParams(width,width); 
			view.setLayoutParams(mParams); 
			
			ImageView iv = (ImageView) view.findViewById(R.id.pic);
			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(iconWidth,iconWidth);
			imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			iv.setLayoutParams(imgParams); 
			TextView tv = (TextView) view.findViewById(R.id.name);
			
			Map<String, Object> item = getItem(position);
			String name = (String) item.get("name");
			// Unboxes the Integer drawable id stored under "pic" when the list was built.
			int pic = (Integer) item.get("pic");
			iv.setImageResource(pic);
			tv.setText(name);
			return view;
		}
    }
}
