/*
 * Starts each screen of the app under Robolectric, as the app would, and checks that the views its
 * job fills are shown and hold the expected text or rows. Every screen is built with setup() and
 * the main looper is idled, so work posted during creation has run before the asserts. Lists
 * filled from the deal server are polled until their first page arrives. Screens that read the
 * chosen city, the located point or a deal get them seeded first, from the helpers at the end.
 */
package com.jalnebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalnebex.DealServerRule;
import com.jalnebex.Wait;
import com.jalnebex.db.CategoryDao;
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

import java.time.Duration;

/**
 * Each screen of the manifest, started as the app starts it: the views its job fills are there
 * and shown. The tabs' screens are started on their own (TabHost's contents do not start here).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * JUnit applies this public rule around each test, so the screens' deal queries reach the deal
	 * server.
	 */
	@Rule
	public DealServerRule server = new DealServerRule();

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void splashFillsTheTablesOnAFirstRunThenOpensCitySelection() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(splash).getNextStartedActivity();
			Thread.sleep(50);
		}
		assertEquals(WhichCityActivity.class.getName(), next.getComponent().getClassName());
		// A first run opens city selection in its choosing mode, marked by the "select_city"
		// extra.
		assertTrue(next.getBooleanExtra("select_city", false));
		assertTrue(!new CityDao(ctx).isEmpty());
		// More than one top-level category (parent id 0) shows the category table was filled, not
		// just created.
		assertTrue(new CategoryDao(ctx).getCategorysByPid(0).size() > 1);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashWithAStoredCityOpensTheTabsAfterItsDelay() {
		new CityDao(ctx).initCities();
		// A stored city makes the splash skip city selection and go to the tabs.
		ctx.getSharedPreferences("loginStore", 0).edit().putString("city", "北京").commit();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Nothing has started at 1400 ms, but by 1500 ms the tabs have. This places the splash
		// delay between those two times.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void citySelectionListsHotCitiesThenAllCitiesByLetter() {
		CityDao cityDao = new CityDao(ctx);
		cityDao.initCities();
		Activity activity = start(WhichCityActivity.class,
				new Intent(ctx, WhichCityActivity.class).putExtra("select_city", true));
		assertEquals("选择城市", text(activity, R.id.activity_title));
		ListView list = (ListView) shown(activity, R.id.city_list);
		// The first hot rows hold the hot cities, led by 北京 under the 热门城市 header. Row number hot
		// is the first letter group, "A".
		int hot = cityDao.findHotCity().size();
		assertTrue(hot > 0 && list.getAdapter().getCount() > hot);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("热门城市", ((TextView) first.findViewById(R.id.sort_key)).getText().toString());
		assertEquals("北京", ((TextView) first.findViewById(R.id.city)).getText().toString());
		View firstOfAll = list.getAdapter().getView(hot, null, list);
		assertEquals("A", ((TextView) firstOfAll.findViewById(R.id.sort_key)).getText().toString());
		assertEquals(View.VISIBLE, firstOfAll.findViewById(R.id.sort_key_layout).getVisibility());
		// the letter strip holds each letter once, however often the window gains focus again
		activity.onWindowFocusChanged(false);
		activity.onWindowFocusChanged(true);
		assertEquals(23, ((ViewGroup) activity.findViewById(R.id.alphabet_layout)).getChildCount());
	}

	@Test
	public void mainTabsRegisterTheFourScreens() {
		chooseBeijing();
		MainTabActivity activity = start(MainTabActivity.class, new Intent(ctx, MainTabActivity.class));
		TabHost tabHost = activity.getTabHost();
		String[][] tabs = { { "todayTuan", TodaytuanActivity.class.getName() }, { "nearby", NearbyActivity.class.getName() },
				{ "myfavor", MyfavorProductsActivity.class.getName() }, { "setting", SettingActivity.class.getName() } };
		for (String[] tab : tabs) {
			// Each tab is looked up by its tag and must start the expected screen and have its own
			// indicator view.
			TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(tab[0]);
			assertEquals(tab[1], shadowOf(spec).getContentAsIntent().getComponent().getClassName());
			assertNotNull(shadowOf(spec).getIndicatorAsView());
		}
		assertEquals("todayTuan", tabHost.getCurrentTabTag());
	}

	@Test
	public void todaysDealsShowTheCityTheConditionsAndTheFirstPage() {
		chooseBeijing();
		Activity activity = start(TodaytuanActivity.class, new Intent(ctx, TodaytuanActivity.class));
		assertEquals("北京", text(activity, R.id.city_name));
		assertEquals("全部分类", text(activity, R.id.condition_category_text));
		assertEquals("全城", text(activity, R.id.condition_area_text));
		assertEquals("默认排序", text(activity, R.id.condition_sort_text));
		// A full first page of today's deals is 12 rows.
		assertEquals(12, rowsWhenFilled(activity, R.id.tuan_lv));
	}

	@Test
	public void nearbyShowsNineCategoryTilesAndTheAddress() {
		// Only the address is seeded; the nearby screen needs no chosen city to show it.
		ctx.getSharedPreferences("loginStore", 0).edit().putString("address", "北京市东城区东长安街").commit();
		Activity activity = start(NearbyActivity.class, new Intent(ctx, NearbyActivity.class));
		assertEquals("北京市东城区东长安街", text(activity, R.id.my_address));
		AdapterView<?> grid = (AdapterView<?>) shown(activity, R.id.category_gv);
		String[] names = ctx.getResources().getStringArray(R.array.near_category);
		// Nine tiles, named in the order of the near_category array.
		assertEquals(9, grid.getAdapter().getCount());
		for (int i = 0; i < 9; i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			assertEquals(names[i], ((TextView) tile.findViewById(R.id.name)).getText().toString());
		}
	}

	@Test
	public void nearbyListShowsTheChosenCategoryAndItsDeals() {
		chooseBeijing();
		locateAtWangfujing();
		Activity activity = start(NearbyListActivity.class,
				new Intent(ctx, NearbyListActivity.class).putExtra("category_position", 8));
		assertEquals("火锅", text(activity, R.id.condition_category_text));
		assertEquals("3千米", text(activity, R.id.condition_area_text));
		assertEquals("离我最近", text(activity, R.id.condition_sort_text));
		assertTrue(rowsWhenFilled(activity, R.id.nearby_list) > 0);
	}

	@Test
	public void favouritesShowTheEmptyNoticeWithoutFavourites() {
		// A fresh app has no favourites, so the notice is shown and the list is not.
		Activity activity = start(MyfavorProductsActivity.class, new Intent(ctx, MyfavorProductsActivity.class));
		shown(activity, R.id.no_shoucang);
		assertTrue(!activity.findViewById(R.id.shoucang_lv).isShown());
	}

	@Test
	public void settingsShowTheVersionName() {
		Activity activity = start(SettingActivity.class, new Intent(ctx, SettingActivity.class));
		assertEquals("v1.0", text(activity, R.id.version_name));
	}

	@Test
	public void searchShowsTheCityHintAndTheHotKeywords() {
		chooseBeijing();
		final Activity activity = start(SearchActivity.class, new Intent(ctx, SearchActivity.class));
		assertEquals("搜索北京的团购", ((EditText) activity.findViewById(R.id.keyword_et)).getHint().toString());
		final AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.keyword_gv);
		// The hot keywords are set into the grid some time after the screen starts, hence the
		// wait.
		Wait.until(() -> grid.getAdapter() != null);
		assertTrue(grid.isShown());
		assertEquals("火锅", grid.getAdapter().getItem(0));
	}

	@Test
	public void dealDetailShowsTheDeal() {
		ProductEntity deal = deal();
		Activity activity = start(ProductDetailActivity.class, new Intent(ctx, ProductDetailActivity.class).putExtra("product", deal));
		assertEquals(deal.getTitle(), text(activity, R.id.title));
		// Both prices are shown with a "¥" prefix.
		assertEquals("¥" + deal.getDiscountPrice(), text(activity, R.id.discount_price));
		assertEquals("¥" + deal.getCostPrice(), text(activity, R.id.cost_price));
		assertEquals(deal.getShop(), text(activity, R.id.shop_tv));
		assertEquals(deal.getAddress(), text(activity, R.id.address_tv));
		assertEquals(deal.getWebsite(), text(activity, R.id.website_tv));
	}

	@Test
	public void webViewLoadsTheDealsPage() {
		ProductEntity deal = deal();
		Activity activity = start(ProductWebviewActivity.class, new Intent(ctx, ProductWebviewActivity.class).putExtra("product", deal));
		WebView webView = (WebView) shown(activity, R.id.product_wv);
		// The web view loads the deal's page URL itself.
		assertEquals(deal.getLocUrl(), shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void websiteListShowsTheSitesDealsOfTheCity() {
		chooseBeijing();
		ProductEntity deal = deal();
		Activity activity = start(WebsiteListActivity.class, new Intent(ctx, WebsiteListActivity.class).putExtra("product", deal));
		// The title is the deal's site name followed by the chosen city and 今日团购.
		assertEquals(deal.getWebsite() + "北京今日团购", text(activity, R.id.website_title));
		assertTrue(rowsWhenFilled(activity, R.id.tuan_lv) > 0);
	}

	@Test
	public void aboutUsAndFeedbackShowTheirViews() {
		Activity about = start(AboutUsActivity.class, new Intent(ctx, AboutUsActivity.class));
		// The name view is the second child of the layout's root, reached by position under
		// android.R.id.content.
		View name = ((ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		assertTrue(name.isShown());
		assertEquals(ctx.getString(R.string.app_name), ((TextView) name).getText().toString());
		Activity callback = start(CallbackActivity.class, new Intent(ctx, CallbackActivity.class));
		shown(callback, R.id.content);
		shown(callback, R.id.contact);
		shown(callback, R.id.send);
	}

	@Test
	public void mapsShowTheirMapAndConditions() {
		Activity address = start(AddressMapActivity.class, new Intent(ctx, AddressMapActivity.class).putExtra("product", deal()));
		shown(address, R.id.bmapView);
		// Seeded before BDMapActivity, since that map reads the stored point; the address map
		// reads only the deal.
		locateAtWangfujing();
		Activity map = start(BDMapActivity.class, new Intent(ctx, BDMapActivity.class));
		shown(map, R.id.bmapView);
		// The map starts on the first map category and the 3千米 distance.
		assertEquals(ctx.getResources().getStringArray(R.array.map_category)[0], text(map, R.id.category_now));
		assertEquals("3千米", text(map, R.id.distance_now));
		shown(map, R.id.my_location);
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs create, start and resume; the idle then runs what they posted.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static View shown(Activity activity, int id) {
		View view = activity.findViewById(id);
		// The failure message names the view by its resource entry name.
		assertTrue(activity.getResources().getResourceEntryName(id) + " not shown", view.isShown());
		return view;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) shown(activity, id)).getText().toString();
	}

	/** Waits for the list's first page and gives its deal rows (footer not counted). */
	private static int rowsWhenFilled(Activity activity, int id) {
		final ListView list = (ListView) activity.findViewById(id);
		// The wait ends once the list has more items than footers, so the page has rows. The
		// result also subtracts headers: for example, 13 items with 1 footer and 0 headers gives
		// 12.
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount());
		assertTrue(list.isShown());
		return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
	}

	/** The city chosen as city selection leaves it: prefs, the city's areas, the categories. */
	private void chooseBeijing() {
		// The deal server's city setup is followed by the category table, which the condition bars
		// read.
		server.chooseBeijing();
		new CategoryDao(ctx).initCategories();
	}

	private void locateAtWangfujing() {
		// Seeds the "loginStore" location values as locating would write them: Beijing, at 116.41,
		// 39.914.
		ctx.getSharedPreferences("loginStore", 0).edit().putString("location_city", "北京").putString("location_cityEN", "beijing")
				.putString("address", "北京市东城区王府井大街").putFloat("lng", 116.4100f).putFloat("lat", 39.9140f).commit();
	}

	/** A Beijing deal as the list screens get it from the server. */
	private static ProductEntity deal() {
		// The first deal of page 1 of Beijing's unfiltered list.
		return new ProductJsonParse("http://m.tuangou.example/tg_list.php?c=beijing&p=1&leibie=&county=&zhoubian=&sort=").parse().get(0);
	}
}
