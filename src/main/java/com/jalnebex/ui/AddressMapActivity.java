/*
 * Shows one deal's location on a Baidu map. The deal arrives as a serialized ProductEntity extra;
 * its coordinates centre the map and place one marker whose title holds shop and address. showInfo
 * builds the popup from that title, once at start and again on each marker tap.
 */
package com.jalnebex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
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
import com.jalnebex.util.ToolMethod;

/**
 * 商家位置地图：以商家坐标为中心，一个标注，点标注显示商家名和地址
 */
public class AddressMapActivity extends Activity {
	private MapView mapView;
	private BaiduMap baiduMap;
	private LinearLayout backBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.address_map);

		mapView = (MapView) findViewById(R.id.bmapView);
		backBt = (LinearLayout) findViewById(R.id.back);
		baiduMap = mapView.getMap();

		// 详情页只在经纬度都不为空时才打开本页
		ProductEntity product = (ProductEntity) getIntent().getSerializableExtra("product");
		// Coordinates are stored as strings, so they are parsed here; LatLng takes latitude first.
		LatLng point = new LatLng(Double.parseDouble(product.getLat()),
				Double.parseDouble(product.getLng()));
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		// addOverlay returns the general Overlay type, and a MarkerOptions overlay is a Marker, so
		// the cast gives showInfo access to getTitle and getPosition.
		Marker marker = (Marker) baiduMap.addOverlay(new MarkerOptions()
				.position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_popup_shop))
				.title(product.getShop() + "\n" + product.getAddress()));
		showInfo(marker);

		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				showInfo(marker);
				// Returning true marks the tap as handled.
				return true;
			}
		});
		backBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 在标注上方显示商家名和地址，点一下收起
	 */
	private void showInfo(Marker marker) {
		TextView infoTv = new TextView(this);
		infoTv.setBackgroundResource(R.drawable.bg_map_popup);
		// Padding and the window's y offset are given in dip and converted, so the popup keeps its
		// size and placement across screen densities.
		int padding = ToolMethod.dip2px(this, 8);
		infoTv.setPadding(padding, padding, padding, padding);
		infoTv.setTextColor(getResources().getColor(R.color.black));
		infoTv.setText(marker.getTitle());
		infoTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baiduMap.hideInfoWindow();
			}
		});
		baiduMap.showInfoWindow(new InfoWindow(infoTv, marker.getPosition(),
				ToolMethod.dip2px(this, 26)));
	}
}
