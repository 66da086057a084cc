/*
 * Map of deals near the location saved by an earlier fix. onCreate reads city and coordinates from
 * the loginStore preferences, centres the map and calls loadMarkers. The category and distance
 * bars open popup menus; an item click updates the filter field and calls loadMarkers again, which
 * fetches every page in a background task and redraws the markers. Each marker carries its
 * ProductEntity, so a tap can show a summary and open ProductDetailActivity. loadCount lets only
 * the newest request reach the map.
 */
package com.jalnebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.jalnebex.entity.ProductEntity;
import com.jalnebex.parse.ProductJsonParse;
import com.jalnebex.ui.adapter.MapConditionAdapter;
import com.jalnebex.ui.adapter.nearbyMenuAdapter;
import com.jalnebex.util.ToolMethod;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附近团购地图：以保存的位置为中心，附近团购显示为标注，可按分类和距离筛选
 */
public class BDMapActivity extends Activity {
	private MapView mapView;
	private BaiduMap baiduMap;
	private LinearLayout backBt;
	private ImageView myLocationBt;
	private LinearLayout conditionFenleiLayout;
	private TextView categoryNowTv;
	private LinearLayout conditionJuliLayout;
	private TextView distanceNowTv;
	/**
	 * Only one menu popup is kept at a time; showPopup dismisses the previous one, and item
	 * handlers close the current one through this field.
	 */
	private PopupWindow popupWindow;

	// 分类名与发给服务器的拼音，下标一一对应，第一项"全部"发空串
	private String[] categorys;
	private String[] categorysEn;
	// 分类图标，与 map_category 同序
	private int[] categoryIcons = { R.drawable.category_all, R.drawable.ico_map_food,
			R.drawable.ico_map_film, R.drawable.ico_map_fun, R.drawable.ico_map_hotel,
			R.drawable.ico_map_music, R.drawable.ico_map_service };
	private String[] distanceArray = { "1千米", "2千米", "3千米", "5千米" };
	// 作为 jl 参数发送，与 distanceArray 同序
	private int[] distanceEnArray = { 1, 2, 3, 5 };
	/**
	 * Starts at 2 so the first label and the default distance of 3 both refer to the third option;
	 * changing one default without the other makes the label disagree with the request.
	 */
	private int distancePos = 2;

	/**
	 * Starts empty, the value the first menu entry sends, so the first load is unfiltered and
	 * agrees with the label set in onCreate.
	 */
	private String category = "";
	private int distance = 3;
	private String city;
	private float lng;
	private float lat;
	// 只采用最后一次请求的结果
	private int loadCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bmap);

		mapView = (MapView) findViewById(R.id.bmapView);
		backBt = (LinearLayout) findViewById(R.id.back);
		myLocationBt = (ImageView) findViewById(R.id.my_location);
		conditionFenleiLayout = (LinearLayout) findViewById(R.id.condition_fenlei);
		categoryNowTv = (TextView) findViewById(R.id.category_now);
		conditionJuliLayout = (LinearLayout) findViewById(R.id.condition_juli);
		distanceNowTv = (TextView) findViewById(R.id.distance_now);
		baiduMap = mapView.getMap();

		categorys = getResources().getStringArray(R.array.map_category);
		categorysEn = getResources().getStringArray(R.array.map_category_en);
		categoryNowTv.setText(categorys[0]);
		distanceNowTv.setText(distanceArray[distancePos]);

		// 与附近列表相同：没有定位结果时城市为空、坐标为 0
		SharedPreferences sp = getSharedPreferences("loginStore", MODE_PRIVATE);
		city = sp.getString("location_cityEN", "");
		lng = sp.getFloat("lng", 0);
		lat = sp.getFloat("lat", 0);
		// With no saved fix both values are 0, so the map opens at latitude 0, longitude 0.
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng)));

		setupListener();
		loadMarkers();
	}

	private void setupListener() {
		backBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		myLocationBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng)));
			}
		});
		conditionFenleiLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCategoryWindow();
			}
		});
		conditionJuliLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDistanceWindow();
			}
		});
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				showShopPopup(marker);
				return true;
			}
		});
	}

	/**
	 * 菜单弹窗：点外面或返回键关闭
	 */
	private void showPopup(View content, View anchor) {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		// The final true makes the popup focusable, which lets it receive the back key.
		popupWindow = new PopupWindow(content, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// A background is set, fully transparent, because on older Android versions PopupWindow
		// dismisses on outside touches and the back key only when it has one.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(anchor, 0, 0);
	}

	/**
	 * 分类菜单
	 */
	private void openCategoryWindow() {
		// categoryIcons is read at the same position as the category names, so it needs at least
		// as many entries as the map_category array.
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < categorys.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("icon", categoryIcons[i]);
			item.put("text", categorys[i]);
			items.add(item);
		}
		GridView categoryGv = new GridView(this);
		categoryGv.setNumColumns(4);
		categoryGv.setBackgroundResource(R.drawable.map_popwindow);
		categoryGv.setAdapter(new nearbyMenuAdapter(this, items));
		categoryGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Label and server value come from the same position; the menu then closes and a
				// new request replaces the markers.
				category = categorysEn[position];
				categoryNowTv.setText(categorys[position]);
				popupWindow.dismiss();
				loadMarkers();
			}
		});
		showPopup(categoryGv, conditionFenleiLayout);
	}

	/**
	 * 距离菜单
	 */
	private void openDistanceWindow() {
		View distancePopView = getLayoutInflater().inflate(R.layout.map_condition_pop, null);
		ListView distanceLv = (ListView) distancePopView.findViewById(R.id.condition_lv);
		MapConditionAdapter distanceAdapter = new MapConditionAdapter(this, distanceArray);
		distanceAdapter.setSelectedPosition(distancePos);
		distanceLv.setAdapter(distanceAdapter);
		distanceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Storing the position makes the menu highlight this choice next time; position 3,
				// for example, sends jl=5 and shows 5千米.
				distancePos = position;
				distance = distanceEnArray[position];
				distanceNowTv.setText(distanceArray[position]);
				popupWindow.dismiss();
				loadMarkers();
			}
		});
		showPopup(distancePopView, conditionJuliLayout);
	}

	/**
	 * 标注上方显示团购信息，点它进入详情
	 */
	private void showShopPopup(Marker marker) {
		// Every marker added by loadMarkers carries this bundle entry, which is the only place the
		// product is read back from.
		final ProductEntity product = (ProductEntity) marker.getExtraInfo().getSerializable("product");
		View popView = getLayoutInflater().inflate(R.layout.map_popup_shop, null);
		ImageView imgIv = (ImageView) popView.findViewById(R.id.img);
		((TextView) popView.findViewById(R.id.title)).setText(product.getTitle());
		((TextView) popView.findViewById(R.id.discount_price)).setText("¥" + product.getDiscountPrice());
		((TextView) popView.findViewById(R.id.cost_price)).setText("¥" + product.getCostPrice());
		((TextView) popView.findViewById(R.id.shop)).setText(product.getShop());
		if (ToolMethod.isShowPic(this)) {
			ImageLoader.getInstance().displayImage(product.getImageUrl(), imgIv);
		}
		popView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BDMapActivity.this, ProductDetailActivity.class);
				intent.putExtra("product", product);
				startActivity(intent);
			}
		});
		baiduMap.showInfoWindow(new InfoWindow(popView, marker.getPosition(),
				ToolMethod.dip2px(this, 26)));
	}

	/**
	 * 按当前分类和距离请求附近团购，换成新的标注
	 */
	private void loadMarkers() {
		// The task keeps its own sequence number; if another call raises loadCount before it
		// finishes, onPostExecute drops its result, so an older, slower response cannot overwrite
		// the map.
		final int request = ++loadCount;
		// The URL ends with the page parameter left open for the task to append a page number, 1
		// for the first page; the float coordinates use Float's default string form.
		String requestUrl = "http://m.nearbydeals.example/tg_near.php?leibie=" + category
				+ "&lng=" + lng + "&lat=" + lat + "&jl=" + distance + "&sort=&city=" + city + "&p=";
		new AsyncTask<String, Void, List<ProductEntity>>() {
			@Override
			protected List<ProductEntity> doInBackground(String... url) {
				ProductJsonParse parse = new ProductJsonParse(url[0] + 1);
				List<ProductEntity> result = parse.parse();
				// 服务器一页 12 个：接着取后面的页，直到取满 max 个
				for (int page = 2; result != null && result.size() > 0 && result.size() < parse.getMax(); page++) {
					List<ProductEntity> more = new ProductJsonParse(url[0] + page).parse();
					// A failed or empty later page ends paging and keeps the pages already
					// collected.
					if (more == null || more.size() == 0) {
						break;
					}
					result.addAll(more);
				}
				return result;
			}

			@Override
			protected void onPostExecute(List<ProductEntity> result) {
				if (request != loadCount) {
					return;
				}
				// Old markers and any open info window are cleared before the result is checked,
				// so a failed or empty load leaves the map blank.
				baiduMap.clear();
				// null：附近没有团购；空列表：请求失败
				if (result == null) {
					ToolMethod.showToast(BDMapActivity.this, "附近没有团购");
					return;
				}
				if (result.size() == 0) {
					ToolMethod.showToast(BDMapActivity.this, "网络不给力...");
					return;
				}
				for (ProductEntity product : result) {
					LatLng point;
					try {
						// Deals with empty or non-numeric coordinates are skipped instead of
						// aborting the redraw.
						point = new LatLng(Double.parseDouble(product.getLat()),
								Double.parseDouble(product.getLng()));
					} catch (NumberFormatException e) {
						// 没有坐标的团购不上地图
						continue;
					}
					Bundle extraInfo = new Bundle();
					extraInfo.putSerializable("product", product);
					baiduMap.addOverlay(new MarkerOptions().position(point)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_popup_shop))
							.title(product.getTitle()).extraInfo(extraInfo));
				}
			}
		}.execute(requestUrl);
	}
}
