/*
 * Robolectric tests that work the deal lists as a user would. They cover paging through a footer,
 * the category, area and sort menus and how "dataSet" remembers them, picture mode, retries after
 * the server goes down, search with hot keywords and history, the nearby list and a site's list.
 * Each test starts with 北京 chosen and categories seeded, and the lists load from the rule's deal
 * server through AsyncTasks on real threads. The helpers ask for the next page by calling the
 * scroll listener directly, and change a filter mid-load by holding the serial executor. They read
 * rows through the adapter that the footer wraps.
 */
package com.jalnebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnebex.DealServerRule;
import com.jalnebex.Wait;
import com.jalnebex.db.CategoryDao;
import com.jalnebex.db.KeywordDao;
import com.jalnebex.entity.ProductEntity;
import com.jalnebex.ui.adapter.ProductListAdapter;
import com.jalnebex.ui.adapter.ProductListBigAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

/**
 * Deal lists as the user works them: today's deals, search, the nearby list and a site's deals,
 * against the deal server stand-in (Beijing: 30 deals, 13 of them 餐饮美食, 12 from 美团; Tianjin: 13
 * deals from 美团, all 餐饮美食 within 2 km of 滨江道).
 */
@RunWith(RobolectricTestRunner.class)
public class DealListJobsTest {
	@Rule
	public DealServerRule server = new DealServerRule();

	private Context ctx;

	@Before
	public void chooseBeijing() {
		ctx = RuntimeEnvironment.getApplication();
		server.chooseBeijing();
		// Categories are seeded so the category menu has rows.
		new CategoryDao(ctx).initCategories();
	}

	@Test
	public void todaysDealsPageToTheEnd() {
		TodaytuanActivity a = Robolectric.buildActivity(TodaytuanActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.tuan_lv);
		// Pages hold 12 deals, so 30 deals take three pages: 12, then 24, then 30.
		Wait.until(() -> rows(lv) == 12);
		assertEquals(" [ 美团 ] 仅售68元，价值100元双人涮肉套餐", text(lv, 0, R.id.title));
		// Reaching the footer asks for the next page.
		scrollToFooter(lv);
		Wait.until(() -> rows(lv) == 24);
		scrollToFooter(lv);
		Wait.until(() -> rows(lv) == 30);
		assertEquals("¥199", text(lv, 29, R.id.discount_price));
		// all 30 shown: the footer goes away and no fourth page is asked for
		scrollToFooter(lv);
		// Lets any request the last scroll may have started finish before the rows are counted.
		afterBackgroundTasks();
		assertEquals(30, rows(lv));
		assertFooterGone(a);
	}

	@Test
	public void todaysDealsMenusFilterAndAreRemembered() {
		TodaytuanActivity a = Robolectric.buildActivity(TodaytuanActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.tuan_lv);
		Wait.until(() -> rows(lv) == 12);

		ViewGroup menu = openMenu(a, R.id.condition_category_layout);
		// Choosing 全部 under 餐饮美食 filters by the whole top-level category.
		pick(menu.findViewById(R.id.main_menu_lv), "餐饮美食");
		pick(menu.findViewById(R.id.erji_menu_lv), "全部");
		Wait.until(() -> rows(lv) == 12 && text(lv, 2, R.id.title).contains("牛排"));
		menu = openMenu(a, R.id.condition_area_layout);
		pick(menu.findViewById(R.id.main_menu_lv), "东城区");
		pick(menu.findViewById(R.id.erji_menu_lv), "全部");
		// Six of 北京's 餐饮美食 deals are in 东城区, so one page holds them all.
		Wait.until(() -> rows(lv) == 6);
		assertEquals(Arrays.asList("¥68", "¥89", "¥198", "¥79", "¥168", "¥199"), prices(lv));
		// the reload counts its own total: at the end no empty page is asked for, the list stays
		scrollToFooter(lv);
		afterBackgroundTasks();
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertFooterGone(a);
		menu = openMenu(a, R.id.condition_sort_layout);
		pick(menu.findViewById(R.id.sort_menu_lv), "价格最高");
		Wait.until(() -> prices(lv).equals(Arrays.asList("¥199", "¥198", "¥168", "¥89", "¥79", "¥68")));

		// The sort choice 价格最高 is stored as 2 under "sort".
		assertEquals(2, ctx.getSharedPreferences("dataSet", Context.MODE_PRIVATE).getInt("sort", 0));
		// the next visit starts with the same choices, kept in "dataSet"
		TodaytuanActivity again = Robolectric.buildActivity(TodaytuanActivity.class).setup().get();
		ListView lv2 = (ListView) again.findViewById(R.id.tuan_lv);
		// The new screen reads the filters from "dataSet" and loads the same six deals.
		Wait.until(() -> rows(lv2) == 6);
		assertEquals(prices(lv), prices(lv2));
		assertEquals("餐饮美食", text(again, R.id.condition_category_text));
		assertEquals("东城区", text(again, R.id.condition_area_text));
		assertEquals("价格最高", text(again, R.id.condition_sort_text));
	}

	@Test
	public void todaysDealsKeepToTheFilterChosenWhileAPageLoadsAndRetryAFailedPage() {
		TodaytuanActivity a = Robolectric.buildActivity(TodaytuanActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.tuan_lv);
		Wait.until(() -> rows(lv) == 12);
		// The category changes while page 2 of the unfiltered list is held back.
		changeWhileTheNextPageLoads(lv, () -> {
			ViewGroup menu = openMenu(a, R.id.condition_category_layout);
			pick(menu.findViewById(R.id.main_menu_lv), "餐饮美食");
			pick(menu.findViewById(R.id.erji_menu_lv), "全部");
		});
		// only the new filter's first page, paged to its own total of 13
		assertEquals(12, rows(lv));
		// A 牛排 deal in row 2 shows these rows come from the filtered list, not from the old page
		// 2.
		assertTrue(text(lv, 2, R.id.title).contains("牛排"));
		laterPageRetryAfterAFailingServer(a, lv);
		// At 13 of 13, the footer goes away and no further page is asked for.
		scrollToFooter(lv);
		afterBackgroundTasks();
		assertEquals(13, rows(lv));
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertFooterGone(a);
	}

	@Test
	public void todaysDealsSwitchPictureModeAndKeepIt() {
		ActivityController<TodaytuanActivity> c = Robolectric.buildActivity(TodaytuanActivity.class).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.tuan_lv);
		Wait.until(() -> rows(lv) == 12);
		// Switching the mode reloads the list with the big-picture adapter.
		c.get().findViewById(R.id.img_model).performClick();
		Wait.until(() -> rows(lv) == 12 && adapter(lv) instanceof ProductListBigAdapter);
		// Destroying the screen lets the next one show whether the mode outlives it.
		c.pause().stop().destroy();

		TodaytuanActivity again = Robolectric.buildActivity(TodaytuanActivity.class).setup().get();
		ListView lv2 = (ListView) again.findViewById(R.id.tuan_lv);
		Wait.until(() -> rows(lv2) == 12);
		// The new screen starts in the mode chosen last.
		assertTrue(adapter(lv2) instanceof ProductListBigAdapter);
		again.findViewById(R.id.img_model).performClick();
		Wait.until(() -> rows(lv2) == 12 && adapter(lv2) instanceof ProductListAdapter);
	}

	@Test
	public void todaysDealsRetryAfterAFailingServer() {
		retryAfterAFailingServer(() -> Robolectric.buildActivity(TodaytuanActivity.class).setup().get());
	}

	/** The first load fails with the server down; once it is back, a tap on the failure panel lists the deals and hides it. */
	private void retryAfterAFailingServer(Supplier<Activity> start) {
		// The server is stopped before the screen starts, so the first load fails.
		server.server().stop();
		Activity a = start.get();
		View retry = a.findViewById(R.id.fail_layout);
		Wait.until(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals("网络不给力...", ShadowToast.getTextOfLatestToast());

		serverBack();
		// A tap on the failure panel reloads the list from the first page.
		retry.performClick();
		ListView lv = (ListView) a.findViewById(R.id.tuan_lv);
		Wait.until(() -> lv.getVisibility() == View.VISIBLE && rows(lv) == 12);
		assertEquals(View.GONE, retry.getVisibility());
	}

	/** Page 2 of 13 deals fails with the server down; the footer keeps its retry, and a tap on it loads page 2. */
	private void laterPageRetryAfterAFailingServer(Activity a, ListView lv) {
		Wait.until(() -> rows(lv) == 12);
		server.server().stop();
		scrollToFooter(lv);
		// After a failed page, the footer shows its error view.
		View retry = a.findViewById(R.id.loading_error_layout);
		Wait.until(() -> retry.getVisibility() == View.VISIBLE);
		serverBack();
		// scrolling to it again leaves the failed page to the footer's retry
		scrollToFooter(lv);
		afterBackgroundTasks();
		// Still 12 rows: the scroll did not reload the failed page.
		assertEquals(12, rows(lv));
		assertEquals(View.VISIBLE, retry.getVisibility());
		// Only the tap on the footer's retry asks for page 2 again.
		retry.performClick();
		Wait.until(() -> rows(lv) == 13);
		assertEquals(View.GONE, retry.getVisibility());
	}

	private void serverBack() {
		// The proxy port is set again from the restarted server, because its port is read afresh
		// after start.
		server.server().start();
		System.setProperty("http.proxyPort", String.valueOf(server.server().getPort()));
	}

	@Test
	public void hotKeywordsSearchAndHistory() {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.keyword_gv);
		Wait.until(() -> grid.getVisibility() == View.VISIBLE);
		// Eight hot keywords arrive, in server order.
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals("火锅", grid.getAdapter().getItem(0));
		ListView lv = (ListView) a.findViewById(R.id.tuan_lv);
		// Tapping a hot keyword searches for it; 烤鸭 matches a single deal.
		pick(grid, "烤鸭");
		Wait.until(() -> rows(lv) == 1);
		assertEquals(" [ 美团 ] 仅售199元，价值298元烤鸭双人套餐", text(lv, 0, R.id.title));

		// a typed search goes to the history and pages on
		AutoCompleteTextView kw = (AutoCompleteTextView) a.findViewById(R.id.keyword_et);
		kw.setText("仅售");
		a.findViewById(R.id.search_bt).performClick();
		// 仅售 matches enough deals to need more than one page.
		Wait.until(() -> rows(lv) == 12);
		scrollToFooter(lv);
		Wait.until(() -> rows(lv) == 24);
		kw.setText("火锅");
		a.findViewById(R.id.search_bt).performClick();
		// A new search replaces the list rather than adding to it.
		Wait.until(() -> rows(lv) == 2);

		// picking a suggestion searches it; the last suggestion clears the history
		kw.setText("");
		// With the field empty, a click opens the history: 火锅 first, one more entry, then the
		// clear entry, three rows in all.
		kw.performClick();
		ListView drop = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		assertEquals(3, drop.getAdapter().getCount());
		assertEquals("火锅", drop.getAdapter().getItem(0));
		assertEquals("清空历史记录", drop.getAdapter().getItem(2));
		pick(drop, "仅售");
		Wait.until(() -> rows(lv) == 12);
		kw.setText("");
		kw.performClick();
		drop = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		pick(drop, "清空历史记录");
		// Clearing empties both the field and the stored keywords.
		assertEquals("", kw.getText().toString());
		assertEquals(0, new KeywordDao(ctx).getKeyword("").length);

		// a new search while the last one's next page loads lists only its own deals (13 for 餐)
		Wait.until(() -> rows(lv) == 12);
		changeWhileTheNextPageLoads(lv, () -> {
			kw.setText("餐");
			a.findViewById(R.id.search_bt).performClick();
		});
		// Only 餐's first page is shown, and the held page of the earlier search is not added.
		assertEquals(12, rows(lv));
		// 餐 then pages on to 13 after one failed page.
		laterPageRetryAfterAFailingServer(a, lv);
	}

	@Test
	public void searchRefusesAnEmptyKeywordAndSaysWhenNothingMatches() {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		Wait.until(() -> a.findViewById(R.id.keyword_gv).getVisibility() == View.VISIBLE);
		// An empty field is refused with a toast before any request is made.
		a.findViewById(R.id.search_bt).performClick();
		assertEquals("请输入要搜索的关键词", ShadowToast.getTextOfLatestToast());

		((TextView) a.findViewById(R.id.keyword_et)).setText("潜水");
		a.findViewById(R.id.search_bt).performClick();
		Wait.until(() -> "没有搜索到你想要的信息".equals(ShadowToast.getTextOfLatestToast()));
		// With no match, the hot keywords show again and the list hides.
		assertEquals(View.VISIBLE, a.findViewById(R.id.hot_keyword_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tuan_lv).getVisibility());
	}

	@Test
	public void nearbyListOfATileWithDistanceAndSortMenus() {
		// Puts a location in 北京 into "loginStore" for the nearby list to measure from.
		ctx.getSharedPreferences("loginStore", Context.MODE_PRIVATE).edit().putString("location_cityEN", "beijing")
				.putFloat("lng", 116.4112f).putFloat("lat", 39.9142f).putString("address", "王府井大街").commit();
		NearbyActivity tiles = Robolectric.buildActivity(NearbyActivity.class).setup().get();
		pick((GridView) tiles.findViewById(R.id.category_gv), "餐饮美食");
		// The tile passes its choice to NearbyListActivity in the started intent.
		Intent intent = shadowOf(tiles).getNextStartedActivity();
		NearbyListActivity a = Robolectric.buildActivity(NearbyListActivity.class, intent).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.nearby_list);
		Wait.until(() -> rows(lv) == 3);
		assertEquals("餐饮美食", text(a, R.id.condition_category_text));
		// The nearby list starts at the 3千米 range.
		assertEquals("3千米", text(a, R.id.condition_area_text));
		// Distances show in metres for 417 m and in kilometres with one decimal for 2 km.
		assertEquals(Arrays.asList("0米", "417米", "2.0千米"), column(lv, R.id.distance));

		ViewGroup menu = openMenu(a, R.id.condition_area_layout);
		pick(menu.findViewById(R.id.sort_menu_lv), "1千米");
		// Narrowing to 1千米 drops the deal that is 2.0千米 away.
		Wait.until(() -> rows(lv) == 2);
		menu = openMenu(a, R.id.condition_sort_layout);
		pick(menu.findViewById(R.id.sort_menu_lv), "价格最高");
		Wait.until(() -> prices(lv).equals(Arrays.asList("¥89", "¥68")));
		// Changing the sort keeps the chosen distance.
		assertEquals("1千米", text(a, R.id.condition_area_text));
	}

	@Test
	public void nearbyListPagesAfterAFailedPageAndKeepsToTheSortChosenWhileAPageLoads() {
		ctx.getSharedPreferences("loginStore", Context.MODE_PRIVATE).edit().putString("location_cityEN", "tianjin")
				.putFloat("lng", 117.2f).putFloat("lat", 39.125f).putString("address", "滨江道").commit();
		// The screen is started straight from an intent with category_position 0; 天津's 13 deals
		// take two pages.
		NearbyListActivity a = Robolectric.buildActivity(NearbyListActivity.class,
				new Intent(ctx, NearbyListActivity.class).putExtra("category_position", 0)).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.nearby_list);
		// Page 2 fails first, and its retry then brings the 13th deal.
		laterPageRetryAfterAFailingServer(a, lv);
		assertEquals("新疆红烧烤", text(lv, 12, R.id.shop));

		ViewGroup menu = openMenu(a, R.id.condition_area_layout);
		pick(menu.findViewById(R.id.sort_menu_lv), "2千米");
		Wait.until(() -> rows(lv) == 12);
		// The sort changes while page 2 of the 2千米 list is held, and only the new sort's first
		// page is kept.
		changeWhileTheNextPageLoads(lv, () -> pick(openMenu(a, R.id.condition_sort_layout).findViewById(R.id.sort_menu_lv), "价格最高"));
		assertEquals(12, rows(lv));
		// The most expensive deal leads after the new sort.
		assertEquals("¥188", prices(lv).get(0));
	}

	@Test
	public void aSitesDealList() {
		ProductEntity deal = new ProductEntity();
		deal.setWebsite("美团");
		deal.setUname("meituan");
		Bundle bundle = new Bundle();
		// The deal goes in as a Serializable under "product". The title joins its website with the
		// chosen city.
		bundle.putSerializable("product", deal);
		Intent intent = new Intent(ctx, WebsiteListActivity.class).putExtras(bundle);
		WebsiteListActivity a = Robolectric.buildActivity(WebsiteListActivity.class, intent).setup().get();
		assertEquals("美团北京今日团购", text(a, R.id.website_title));
		ListView lv = (ListView) a.findViewById(R.id.tuan_lv);
		Wait.until(() -> rows(lv) == 12);
		// Every row comes from the one site.
		assertTrue(column(lv, R.id.title).stream().allMatch(t -> t.startsWith(" [ 美团 ] ")));
		// Beijing has exactly 12 美团 deals: the footer goes, no second page
		scrollToFooter(lv);
		afterBackgroundTasks();
		assertEquals(12, rows(lv));
		assertFooterGone(a);
	}

	@Test
	public void aSitesDealListPagesAfterAFailedPage() {
		// Switches to 天津, whose 13 美团 deals take two pages.
		ctx.getSharedPreferences("loginStore", Context.MODE_PRIVATE).edit().putString("city", "天津").putString("cityEN", "tianjin").commit();
		ProductEntity deal = new ProductEntity();
		deal.setUname("meituan");
		WebsiteListActivity a = Robolectric.buildActivity(WebsiteListActivity.class,
				new Intent(ctx, WebsiteListActivity.class).putExtra("product", deal)).setup().get();
		laterPageRetryAfterAFailingServer(a, (ListView) a.findViewById(R.id.tuan_lv));
	}

	@Test
	public void aSitesDealListRetryAfterAFailingServer() {
		ProductEntity deal = new ProductEntity();
		deal.setUname("meituan");
		retryAfterAFailingServer(() -> Robolectric.buildActivity(WebsiteListActivity.class,
				new Intent(ctx, WebsiteListActivity.class).putExtra("product", deal)).setup().get());
	}

	// ---- helpers

	/** Brings the last deal and the footer below it on screen, then lets the list report that scrolling stopped. */
	private static void scrollToFooter(ListView lv) {
		// Selecting the second-to-last position brings the last deal and the footer, at count - 1,
		// into view.
		lv.setSelection(lv.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(lv.getCount() - 1, lv.getLastVisiblePosition());
		// Calls the list's own scroll listener with IDLE, as a finished scroll would, so the list
		// acts on the footer being in view.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Scrolls to the footer, so that the next page is asked for, and makes the change before that page arrives. */
	private static void changeWhileTheNextPageLoads(ListView lv, Runnable change) {
		CountDownLatch hold = new CountDownLatch(1);
		// A task blocking the serial executor holds back every task queued after it, including the
		// page request the scroll is about to start.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		scrollToFooter(lv);
		// The change runs while the page request is held, and its own request queues behind that
		// one.
		change.run();
		// Releasing the latch lets the old page and then the new load run in that order.
		hold.countDown();
		afterBackgroundTasks();
	}

	/** Lets every AsyncTask started so far finish (they run one after another) and deliver. */
	private static void afterBackgroundTasks() {
		AtomicBoolean done = new AtomicBoolean();
		// Queued last, the marker runs only once every earlier task has ended.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		Wait.until(done::get);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertFooterGone(Activity a) {
		// With both footer views hidden, the list is complete.
		assertEquals(View.GONE, a.findViewById(R.id.loading_more_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.loading_error_layout).getVisibility());
	}

	private static ViewGroup openMenu(Activity a, int conditionId) {
		a.findViewById(conditionId).performClick();
		// Menus open in a PopupWindow, and its content view holds the menu's lists.
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps the row of a list or grid that shows the text. */
	private static void pick(View view, String label) {
		AdapterView<?> list = (AdapterView<?>) view;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row matches when any TextView in it, at any depth, shows exactly the label.
			if (shows(row, label)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no row " + label);
	}

	private static boolean shows(View v, String label) {
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), label)) {
					return true;
				}
			}
		}
		return v instanceof TextView && label.equals(((TextView) v).getText().toString());
	}

	private static ListAdapter adapter(ListView lv) {
		// A list with a footer view hands out a HeaderViewListAdapter, so row counts and views
		// come from the wrapped adapter and leave the footer out.
		return lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static int rows(ListView lv) {
		return adapter(lv) == null ? 0 : adapter(lv).getCount();
	}

	private static String text(ListView lv, int row, int id) {
		// The row view is built afresh from the adapter rather than read from the screen, so rows
		// that are off screen count too.
		return ((TextView) adapter(lv).getView(row, null, lv).findViewById(id)).getText().toString();
	}

	private static List<String> column(ListView lv, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows(lv); i++) {
			texts.add(text(lv, i, id));
		}
		return texts;
	}

	private static List<String> prices(ListView lv) {
		return column(lv, R.id.discount_price);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
