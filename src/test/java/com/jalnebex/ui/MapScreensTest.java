/*
 * Checks two location screens under Robolectric: the shop map opened from a deal's address row,
 * and the locating row of the city screen. CityGeocoder replaces Geocoder.getFromLocation with one
 * static list of addresses, and locate fills that list and the shadowed LocationManager's last
 * known network location. LocationJobsTest reuses CityGeocoder together with locate, names and
 * tap, so both test classes reset the static list in setUp. Deals come from ProductJsonParse
 * reading list queries.
 */
package com.jalnebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import com.jalnebex.DealServerRule;
import com.jalnebex.Wait;
import com.jalnebex.db.AreaDao;
import com.jalnebex.db.CityDao;
import com.jalnebex.entity.AreaEntity;
import com.jalnebex.entity.ProductEntity;
import com.jalnebex.parse.ProductJsonParse;

import org.junit.Before;
import org.junit.Rule;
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
 * The shop's address map from a deal's address row, and the city screen's locating row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapScreensTest.CityGeocoder.class)
public class MapScreensTest {
	/**
	 * The category key is the query's last parameter, so a test appends one (huoguo, dangao) to
	 * pick a category's list.
	 */
	private static final String LIST = "http://m.tuangou.example/tg_list.php?c=beijing&p=1&county=&zhoubian=&sort=&leibie=";

	@Rule
	public DealServerRule server = new DealServerRule();

	/** Robolectric's own ShadowGeocoder keeps its answer per instance; the stand-in makes its own */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * A single static list serves every Geocoder instance. getFromLocation below ignores its
		 * arguments and returns this list itself.
		 */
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
		// A fresh list for each test, so an address added by locate in one test is never answered
		// in the next.
		CityGeocoder.addresses = new ArrayList<Address>();
	}

	@Test
	public void addressRowOpensTheShopMapOnlyForADealWithCoordinates() {
		// 东来顺(王府井店) has coordinates, 21客蛋糕 (delivered citywide) has none
		ProductEntity product = new ProductJsonParse(LIST + "huoguo").parse().get(0);
		// The first 蛋糕 deal has no coordinates: its longitude is the empty string, as the next
		// line checks.
		ProductEntity noPoint = new ProductJsonParse(LIST + "dangao").parse().get(0);
		assertEquals("", noPoint.getLng());
		// Without coordinates, the address row must start nothing.
		assertNull(shadowOf(clickAddress(noPoint)).getNextStartedActivity());
		Intent intent = shadowOf(clickAddress(product)).getNextStartedActivity();
		assertEquals(AddressMapActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the started intent, so the map receives the same "product" extra the detail
		// screen passed.
		AddressMapActivity activity = Robolectric.buildActivity(AddressMapActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		MapView mapView = (MapView) activity.findViewById(R.id.bmapView);
		BaiduMap map = mapView.getMap();
		LatLng target = map.getMapStatus().target;
		// The 1e-9 tolerance demands that the map be centred exactly on the shop's coordinates.
		assertEquals(39.9142, target.latitude, 1e-9);
		assertEquals(116.4112, target.longitude, 1e-9);
		// the shop's name and address are shown above the marker; tapping them hides them
		TextView info = (TextView) mapView.getChildAt(0);
		assertEquals("东来顺(王府井店)\n东城区王府井大街198号新东安市场5层", info.getText().toString());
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
		// The shop's point projects to the horizontal middle of the map view, so the centre tap
		// lands on the marker.
		Point centre = map.getProjection().toScreenLocation(target);
		assertEquals(mapView.getWidth() / 2, centre.x);
		tap(mapView, centre.x, centre.y);
		assertEquals(1, tapped.size());
		assertEquals("东来顺(王府井店)\n东城区王府井大街198号新东安市场5层", tapped.get(0).getTitle());
		// far from the marker nothing is hit
		tap(mapView, 2, 2);
		assertEquals(1, tapped.size());
	}

	@Test
	public void cityScreenShowsTheLocatedCityStoresItAndPicksItOnATap() {
		new CityDao(ctx).initCities();
		// Places the device at a point in Beijing before the city screen starts, so its first
		// locating finds it.
		locate(ctx, 116.3975, 39.9087, "北京市", "北京市东城区东长安街");

		WhichCityActivity activity = Robolectric.buildActivity(WhichCityActivity.class).setup().get();
		// Idled so the locating work posted during setup runs before the result row is read.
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

		// a tap on the row picks the located city: its areas, then the tabs
		activity.findViewById(R.id.location_city_layout).performClick();
		// Polled because the pick completes some time after the click; the screen finishing marks
		// its end.
		Wait.until(activity::isFinishing);
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("beijing", sp.getString("cityEN", null));
		assertEquals("北京", sp.getString("city", null));
		// Picking the city also stored its areas, so a Beijing district is now listed.
		assertTrue(names(new AreaDao(ctx).getMainAreas()).contains("朝阳区"));
	}

	/** The device's last known (network) location and what the geocoder says of it */
	static void locate(Context ctx, double lng, double lat, String city, String line) {
		// A network-provider fix, the provider whose last known location is set below.
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		Address address = new Address(Locale.CHINA);
		// The locality carries the 市 suffix. The assertions expect the screens to store and show
		// the city without it (北京市 becomes 北京, 上海市 becomes 上海).
		address.setLocality(city);
		address.setAddressLine(0, line);
		// Appends, so two calls in one test leave two answers; setUp starts each test with an
		// empty list.
		CityGeocoder.addresses.add(address);
	}

	static List<String> names(List<AreaEntity> areas) {
		// Reduces areas to their names so the tests can check membership with contains.
		List<String> names = new ArrayList<String>();
		for (AreaEntity area : areas) {
			names.add(area.getName());
		}
		return names;
	}

	@Test
	public void cityScreenShowsTheErrorWithoutALocationAndLocatesAgainOnATap() {
		new CityDao(ctx).initCities();
		// No locate call here, so there is no last known location and the geocoder list is empty:
		// locating must fail.
		WhichCityActivity activity = Robolectric.buildActivity(WhichCityActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.locate_error).getVisibility());
		assertTrue(activity.findViewById(R.id.locate_result).getVisibility() != View.VISIBLE);
		// A failed locating must store nothing in the prefs.
		assertTrue(!ctx.getSharedPreferences("loginStore", Context.MODE_PRIVATE).contains("location_city"));

		// The device is located only now, so the tap on the row must locate again and replace the
		// error with the city.
		locate(ctx, 121.4737, 31.2304, "上海市", "上海市黄浦区人民大道200号");
		activity.findViewById(R.id.location_city_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.findViewById(R.id.locate_error).getVisibility());
		assertEquals("上海", ((TextView) activity.findViewById(R.id.locate_result)).getText().toString());
	}

	private ProductDetailActivity clickAddress(ProductEntity deal) {
		// Starts the detail screen the way the list screens do, with the deal as the "product"
		// extra. It returns the screen so the caller can read the intent the click started.
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent(ctx, ProductDetailActivity.class).putExtra("product", deal)).setup().get();
		detail.findViewById(R.id.address_layout).performClick();
		return detail;
	}

	static void tap(View view, float x, float y) {
		// A down at time 0 and an up 10 ms later at the same point make a short press without
		// movement, which the map view handles as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}
}
