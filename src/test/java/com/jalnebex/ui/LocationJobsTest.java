/*
 * Drives the location features end to end under Robolectric. Each test seeds the "loginStore"
 * prefs, either directly or through MapScreensTest.locate, which sets the shadowed last known
 * location and adds an answer to the shared CityGeocoder list. It then builds a screen and checks
 * the prefs, dialogs, started intents or map popups that result. The map tests find a marker by
 * projecting its LatLng to screen pixels and tapping just above that point. They then read the
 * popup as the map view's first child. The helpers idle the main looper after clicks so that
 * posted work runs before the assertions.
 */
package com.jalnebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.jalnebex.DealServerRule;
import com.jalnebex.Wait;
import com.jalnebex.db.AreaDao;
import com.jalnebex.db.CityDao;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the location goes: first open of the tabs (report, switch city), the nearby screens and
 * the map of nearby deals, against the deal server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapScreensTest.CityGeocoder.class)
public class LocationJobsTest {
	/**
	 * JUnit applies a public rule around each test. The tests also read the requests the deal
	 * server recorded through server.server().
	 */
	@Rule
	public DealServerRule server = new DealServerRule();

	/**
	 * The application context. Every DAO and prefs file in these tests is opened from it.
	 */
	private Context ctx;
	/**
	 * The "loginStore" prefs, where the locating code writes location_city, location_cityEN,
	 * address, lng and lat.
	 */
	private SharedPreferences sp;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		sp = ctx.getSharedPreferences("loginStore", Context.MODE_PRIVATE);
		// The geocoder's answer list is static, so it is replaced before each test. Otherwise an
		// address added by locate in an earlier test would still be returned, and a second locate
		// would append to it rather than replace it.
		MapScreensTest.CityGeocoder.addresses = new ArrayList<>();
	}

	@Test
	public void firstOpenStoresAndReportsTheLocationAndOffersToSwitchCity() {
		server.server().setVersionCode("1.0"); // no update prompt
		new CityDao(ctx).initCities();
		server.chooseBeijing();
		// A sortPos value is planted in "dataSet" so that the isEmpty check after the switch
		// proves the switch cleared it. With nothing planted, that check would pass whatever the
		// code did.
		ctx.getSharedPreferences("dataSet", 0).edit().putInt("sortPos", 1).commit();
		// The device is placed in Shanghai while Beijing stays the chosen city. That mismatch is
		// what the switch prompt asks about.
		MapScreensTest.locate(ctx, 121.4737, 31.2304, "上海市", "上海市黄浦区人民大道200号");

		// setup() runs create, start and resume, so the first-open locating happens here and has
		// already written the prefs checked next.
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertEquals("上海", sp.getString("location_city", null));
		assertEquals("shanghai", sp.getString("location_cityEN", null));
		assertEquals("上海市黄浦区人民大道200号", sp.getString("address", null));
		// lng and lat are stored as floats, so they are compared with a 1e-4 tolerance rather than
		// exactly.
		assertEquals(121.4737f, sp.getFloat("lng", 0), 1e-4f);
		assertEquals(31.2304f, sp.getFloat("lat", 0), 1e-4f);
		AlertDialog prompt = prompt(null);
		// The first request the deal server recorded must be the location report, carrying the
		// located city's English name.
		assertTrue(server.server().reports().get(0).contains("city=shanghai"));
		assertEquals("你当前所在的城市为上海，是否切换至上海？", shadowOf(prompt).getMessage().toString());
		// Declining keeps the chosen city (北京) and must start no activity, as the two asserts
		// below check.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京", sp.getString("city", null));
		assertNull(shadowOf(tabs).getNextStartedActivity());

		// the next start of the app: 确定 switches
		HaoApplication.getInstance().isFirstOpen = true;
		MainTabActivity again = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Passing the first dialog makes prompt wait for a new one. Without it,
		// getLatestAlertDialog would still return the dialog that was already answered.
		prompt(prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("shanghai", sp.getString("cityEN", null));
		// Switching city empties "dataSet", so the sortPos planted above is gone.
		assertTrue(ctx.getSharedPreferences("dataSet", 0).getAll().isEmpty());
		// Polled because the new city's areas are stored some time after the click returns, not at
		// once.
		Wait.until(() -> MapScreensTest.names(new AreaDao(ctx).getMainAreas()).contains("黄浦区"));
		// Beijing's 朝阳区 must be absent, so the area table was replaced rather than added to.
		assertTrue(!MapScreensTest.names(new AreaDao(ctx).getMainAreas()).contains("朝阳区"));
		Wait.until(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nearbyShowsTheStoredAddressAndBothNearbyScreensOpenTheMap() {
		storeWangfujing();
		NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class).setup().get();
		assertEquals("东城区东长安街", text(nearby, R.id.my_address));
		GridView tiles = (GridView) nearby.findViewById(R.id.category_gv);
		// Position 0 is the first category tile. The list screen is then built from the intent
		// this click started, so it gets the same extras.
		tiles.performItemClick(tiles.getAdapter().getView(0, null, tiles), 0, 0); // 餐饮美食
		NearbyListActivity list = Robolectric.buildActivity(NearbyListActivity.class,
				shadowOf(nearby).getNextStartedActivity()).setup().get();
		// the list around the stored point is checked in DealListJobsTest

		// both nearby screens open the map
		for (Activity screen : new Activity[] { nearby, list }) {
			// Each nearby screen's map button must start BDMapActivity.
			screen.findViewById(R.id.open_map).performClick();
			assertEquals(BDMapActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void mapShowsNearbyDealsFiltersThemAndOpensOne() {
		storeWangfujing();
		// The map screen reads the point stored by storeWangfujing, so its first target is 39.915,
		// 116.404.
		BDMapActivity map = Robolectric.buildActivity(BDMapActivity.class,
				new Intent(ctx, BDMapActivity.class)).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		BaiduMap baiduMap = mapView.getMap();
		assertEquals(39.915, baiduMap.getMapStatus().target.latitude, 1e-4);
		assertEquals(116.404, baiduMap.getMapStatus().target.longitude, 1e-4);
		LatLng quanjude = new LatLng(39.8995, 116.3975); // 1.8 km away
		LatLng liangzi = new LatLng(39.9122, 116.4022); // 347 m, 良子足疗
		LatLng xindongan = new LatLng(39.9150, 116.4105); // 554 m, the one 电影 deal
		// Markers appear only after the deals load, so the test waits until a deal 1.8 km away can
		// be tapped under the starting distance.
		Wait.until(() -> tapShows(mapView, quanjude) != null);

		map.findViewById(R.id.condition_juli).performClick();
		// Position 0 of the distance list is 1千米. The deal 1.8 km away must then disappear, while
		// the one 347 m away stays.
		pick(popup().findViewById(R.id.condition_lv), 0); // 1千米
		assertEquals("1千米", text(map, R.id.distance_now));
		Wait.until(() -> tapShows(mapView, quanjude) == null);
		assertEquals("仅售98元，价值198元足疗90分钟", text(tapShows(mapView, liangzi), R.id.title));

		map.findViewById(R.id.condition_fenlei).performClick();
		GridView menu = (GridView) popup();
		// The category menu has one entry for each map_category string. Entry 2 is 电影, with the
		// film icon.
		String[] names = ctx.getResources().getStringArray(R.array.map_category);
		assertEquals(names.length, menu.getAdapter().getCount());
		View film = menu.getAdapter().getView(2, null, menu);
		assertEquals("电影", text(film, R.id.pop_btn_label));
		assertEquals(R.drawable.ico_map_film, shadowOf(((ImageView) film.findViewById(R.id.pop_btn_icon))
				.getDrawable()).getCreatedFromResId());
		pick(menu, 2);
		assertEquals("电影", text(map, R.id.category_now));
		// After picking 电影, the foot-massage deal 347 m away drops out and only the cinema deal
		// remains to tap.
		Wait.until(() -> tapShows(mapView, liangzi) == null);
		View popup = tapShows(mapView, xindongan);
		assertEquals("新东安影城", text(popup, R.id.shop));

		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(liangzi)); // the user moved the map
		// After the map is panned to another point, the my-location button must bring the centre
		// back to the stored longitude 116.404.
		map.findViewById(R.id.my_location).performClick();
		assertEquals(116.404, baiduMap.getMapStatus().target.longitude, 1e-4);

		// Tapping the popup opens the deal detail, with the deal passed as the serializable
		// "product" extra.
		popup.performClick();
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("新东安影城", ((ProductEntity) detail.getSerializableExtra("product")).getShop());
	}

	@Test
	public void mapMarksEveryDealWithinTheDistanceNotOnlyTheFirstPage() {
		storeWangfujing();
		BDMapActivity map = Robolectric.buildActivity(BDMapActivity.class,
				new Intent(ctx, BDMapActivity.class)).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		map.findViewById(R.id.condition_juli).performClick();
		// Position 3 of the distance list is 5千米.
		pick(popup().findViewById(R.id.condition_lv), 3); // 5千米
		// The same query the map makes for 5 km around the stored point, with the page number
		// appended.
		String near = "http://m.nearbydeals.example/tg_near.php?leibie=&lng=116.404&lat=39.915&jl=5&sort=&city=beijing&p=";
		List<ProductEntity> deals = new ProductJsonParse(near + 1).parse();
		deals.addAll(new ProductJsonParse(near + 2).parse());
		// The deals within 5 km span two pages, so the map must fetch more than page 1 to mark
		// them all.
		assertEquals(21, deals.size()); // two pages of 12
		List<LatLng> points = new ArrayList<>();
		for (ProductEntity deal : deals) {
			// Deals hold their coordinates as strings, and LatLng takes latitude first.
			points.add(new LatLng(Double.parseDouble(deal.getLat()), Double.parseDouble(deal.getLng())));
		}
		// Index 20 is the last deal, which comes from page 2. Waiting for it means every marker
		// has been placed before each one is checked.
		Wait.until(() -> tapShows(mapView, points.get(20)) != null);
		for (int i = 0; i < deals.size(); i++) {
			// Each marker's popup must show the title of its own deal, in list order.
			assertEquals(deals.get(i).getTitle(), text(tapShows(mapView, points.get(i)), R.id.title));
		}
	}

	private void storeWangfujing() {
		// 116.404, 39.915 is the point the map tests expect as the first centre. "北京"/"beijing"
		// matches the city the deal queries use.
		sp.edit().putString("location_city", "北京").putString("location_cityEN", "beijing")
				.putString("address", "东城区东长安街").putFloat("lng", 116.404f).putFloat("lat", 39.915f).commit();
	}

	/** Waits for a dialog other than the one given */
	private static AlertDialog prompt(AlertDialog before) {
		// A null argument accepts the first dialog shown. Otherwise the test waits until the
		// latest dialog is a different object from the one passed in.
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the map on the picture of a marker at a point, which stands above it: the deal popup it shows, or null */
	private static View tapShows(MapView mapView, LatLng point) {
		// Converts the marker's geographic point to pixels in the map view, using the map's
		// current projection.
		Point p = mapView.getMap().getProjection().toScreenLocation(point);
		// The marker picture is drawn above its point, so the tap goes half the picture's height
		// higher, into its middle.
		float half = BitmapFactory.decodeResource(mapView.getResources(), R.drawable.map_popup_shop).getHeight() / 2f;
		MapScreensTest.tap(mapView, p.x, p.y - half);
		// The deal popup is taken as the map view's first child. With no child, nothing was hit
		// and the result is null.
		return mapView.getChildCount() == 0 ? null : mapView.getChildAt(0);
	}

	private static View popup() {
		// Idled first so that the popup window opened by the preceding click exists before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void pick(View view, int position) {
		AdapterView<?> list = (AdapterView<?>) view;
		// The position also serves as the row id. The looper is idled so that the item handler's
		// posted work finishes before the caller asserts.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		// Searches the whole window through the decor view, so ids in any part of the screen are
		// found.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
