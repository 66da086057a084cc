package com.jalnebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.jalnebex.db.CityDao;
import com.jalnebex.entity.ProductEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The shop's address map, and the Baidu location stand-in as the city screen uses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapScreensTest.CityGeocoder.class)
public class MapScreensTest {

	/** Robolectric's own ShadowGeocoder keeps its answer per instance; the stand-in makes its own */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		static List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		CityGeocoder.addresses = new ArrayList<Address>();
	}

	@Test
	public void addressMapIsCentredOnTheShopWithOneMarker() {
		ProductEntity product = new ProductEntity();
		product.setShop("老北京涮肉");
		product.setAddress("东城区东直门内大街1号");
		product.setLng("116.4335");
		product.setLat("39.9402");
		Intent intent = new Intent(ctx, AddressMapActivity.class).putExtra("product", product);
		AddressMapActivity activity = Robolectric.buildActivity(AddressMapActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		MapView mapView = (MapView) activity.findViewById(R.id.bmapView);
		BaiduMap map = mapView.getMap();
		LatLng target = map.getMapStatus().target;
		assertEquals(39.9402, target.latitude, 1e-9);
		assertEquals(116.4335, target.longitude, 1e-9);
		// the shop's name and address are shown above the marker; tapping them hides them
		TextView info = (TextView) mapView.getChildAt(0);
		assertEquals("老北京涮肉\n东城区东直门内大街1号", info.getText().toString());
		info.performClick();
		assertEquals(0, mapView.getChildCount());

		final List<Marker> tapped = new ArrayList<Marker>();
		map.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				tapped.add(marker);
				return true;
			}
		});
		Point centre = map.getProjection().toScreenLocation(target);
		assertEquals(mapView.getWidth() / 2, centre.x);
		tap(mapView, centre.x, centre.y);
		assertEquals(1, tapped.size());
		assertEquals("老北京涮肉\n东城区东直门内大街1号", tapped.get(0).getTitle());
		// far from the marker nothing is hit
		tap(mapView, 2, 2);
		assertEquals(1, tapped.size());
	}

	@Test
	public void cityScreenShowsTheLocatedCityAndStoresIt() {
		new CityDao(ctx).initCities();
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(39.9087);
		location.setLongitude(116.3975);
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		Address address = new Address(Locale.CHINA);
		address.setLocality("北京市");
		address.setAddressLine(0, "北京市东城区东长安街");
		CityGeocoder.addresses.add(address);

		WhichCityActivity activity = Robolectric.buildActivity(WhichCityActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		TextView result = (TextView) activity.findViewById(R.id.locate_result);
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals("北京", result.getText().toString());
		SharedPreferences sp = ctx.getSharedPreferences("loginStore", Context.MODE_PRIVATE);
		assertEquals("北京", sp.getString("location_city", null));
		assertEquals("beijing", sp.getString("location_cityEN", null));
		assertEquals("北京市东城区东长安街", sp.getString("address", null));
		assertEquals(116.3975f, sp.getFloat("lng", 0), 1e-4f);
		assertEquals(39.9087f, sp.getFloat("lat", 0), 1e-4f);
	}

	@Test
	public void cityScreenShowsTheErrorWithoutALocation() {
		new CityDao(ctx).initCities();
		WhichCityActivity activity = Robolectric.buildActivity(WhichCityActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.locate_error).getVisibility());
		assertTrue(activity.findViewById(R.id.locate_result).getVisibility() != View.VISIBLE);
		assertTrue(!ctx.getSharedPreferences("loginStore", Context.MODE_PRIVATE).contains("location_city"));
	}

	private static void tap(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}
}
