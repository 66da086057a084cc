/*
 * Robolectric tests for the favourites screen, sharing a deal, the settings screen and leaving the
 * app from the tabs, run against page 1 of the Shanghai deal list. Favourites are created the way
 * the app creates them, through a real detail screen that is paused. The favourites screen then
 * reads the serialized list file "favorProductsCache.ca" and the pictures in the private "collect"
 * directory, and tests check that deletions reach both. The settings tests follow the "isShowPic"
 * preference into list rows built by ProductListAdapter, and the image loader's disc cache in the
 * private "cache" directory. The last test opens settings before the tabs and checks that
 * confirming exit finishes both screens.
 */
package com.jalnebex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnebex.DealServerRule;
import com.jalnebex.Wait;
import com.jalnebex.entity.ProductEntity;
import com.jalnebex.parse.ProductJsonParse;
import com.jalnebex.ui.adapter.ProductListAdapter;
import com.jalnebex.util.ToolMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Favourites, sharing a deal, settings and leaving the app from the tabs. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesShareSettingsJobsTest {
	/**
	 * Serves the list parsed in setUp and the pictures the image loader fetches for detail screens
	 * and rows.
	 */
	@Rule
	public DealServerRule server = new DealServerRule();

	private final Context ctx = RuntimeEnvironment.getApplication();
	private List<ProductEntity> deals;// Shanghai: 5 deals

	@Before
	public void setUp() {
		deals = new ProductJsonParse("http://m.tuangou.example/tg_list.php?c=shanghai&p=1&leibie=&county=&zhoubian=&sort=").parse();
	}

	private static boolean inMemory(String url) {
		// The loader's memory-cache keys carry a size part after the URI, so the lookup matches
		// all cached sizes of the URL.
		return !MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty();
	}

	/** Favourites a deal as the user does: its detail screen, once the picture is shown, star, leave. */
	private void favourite(ProductEntity p) {
		// A fresh detail screen per call, so repeated calls add to the same saved list. The wait
		// makes sure the big picture is in memory before the star is pressed, since pausing saves
		// that picture next to the deal.
		ActivityController<ProductDetailActivity> c = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent(ctx, ProductDetailActivity.class).putExtra("product", p)).setup();
		Wait.until(() -> inMemory(p.getBigImageUrl()));
		c.get().findViewById(R.id.shoucang_layout).performClick();
		// Pause is where the favourite is written; stop and destroy then close the screen, as
		// leaving it would.
		c.pause().stop().destroy();
	}

	private File picture(ProductEntity p) {
		return new File(ctx.getDir("collect", Context.MODE_PRIVATE), ToolMethod.encodeUrl(p.getBigImageUrl()));
	}

	private MyfavorProductsActivity favourites() {
		return Robolectric.buildActivity(MyfavorProductsActivity.class).setup().get();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.shoucang_lv);
	}

	/**
	 * Returns the deserialized object as stored; callers compare it to a list or cast it.
	 */
	private static Object saved(Context c) {
		return ToolMethod.unserializeObject(c, "favorProductsCache.ca");
	}

	@Test
	public void noFavouritesShowThePanel() {
		MyfavorProductsActivity a = favourites();
		// With nothing saved, the empty panel is shown in place of the list.
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_shoucang).getVisibility());
		assertEquals(View.GONE, list(a).getVisibility());
	}

	@Test
	public void favouritesListedNewestFirstAndTapOpensTheDetail() {
		favourite(deals.get(0));
		favourite(deals.get(1));
		MyfavorProductsActivity a = favourites();
		ListView lv = list(a);
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(2, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		// Row 0 holds the deal favourited last, so the list runs newest first; its title is
		// prefixed by the site name in brackets.
		assertEquals("[糯米]" + deals.get(1).getTitle(), ((TextView) row.findViewById(R.id.title)).getText().toString());
		lv.performItemClick(row, 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(deals.get(1), open.getSerializableExtra("product"));
	}

	private static AlertDialog longPress(ListView lv, int position) {
		// The long-click listener is called directly with a freshly built row, using the position
		// as the row id too.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(position, null, lv), position, position);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "删除", "分享" }, shadowOf(d).getItems());
		return d;
	}

	@Test
	public void longPressDeletesWithThePictureOrSharesWithNoAppInstalled() {
		favourite(deals.get(0));
		favourite(deals.get(1));
		MyfavorProductsActivity a = favourites();
		assertTrue(picture(deals.get(1)).isFile());
		// Deletes row 0, which is deals.get(1). Idling the looper lets the deletion finish; after
		// it only deals.get(0) stays saved, and the deleted deal's picture is gone.
		shadowOf(longPress(list(a), 0)).clickOnItem(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(deals.get(0)), saved(a));
		assertFalse(picture(deals.get(1)).exists());
		assertEquals(1, list(a).getAdapter().getCount());

		// Sharing the remaining row with no app registered for the share intent only shows a
		// toast. The share test further down registers one app first.
		shadowOf(longPress(list(a), 0)).clickOnItem(1);
		assertEquals("您的手机还没有安装任何分享软件~~~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chosenRowsCountedSelectAllTogglesAndDeleteRemovesThem() {
		for (int i = 0; i < 3; i++) {
			favourite(deals.get(i));
		}
		MyfavorProductsActivity a = favourites();
		ListView lv = list(a);
		TextView selectTv = (TextView) a.findViewById(R.id.select_tv);
		View selectBar = a.findViewById(R.id.select_layout);
		// Newest first, so rows 0, 1 and 2 hold deals 2, 1 and 0.
		View row0 = lv.getAdapter().getView(0, null, lv);// deal 2, the newest
		row0.findViewById(R.id.choose_layout).performClick();
		assertTrue(((CheckBox) row0.findViewById(R.id.list_select)).isChecked());
		assertEquals(View.VISIBLE, selectBar.getVisibility());
		assertEquals("已选定1个", selectTv.getText().toString());
		// Select-all with one row chosen selects all three; pressing it again clears the choice
		// and hides the selection bar.
		a.findViewById(R.id.select_all).performClick();
		assertEquals("已选定3个", selectTv.getText().toString());
		a.findViewById(R.id.select_all).performClick();
		assertEquals(View.GONE, selectBar.getVisibility());

		// Each getView call builds a new row, yet the choices add up to 2, so the chosen state is
		// kept outside the row views.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.choose_layout).performClick();
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.choose_layout).performClick();
		assertEquals("已选定2个", selectTv.getText().toString());
		// The deletion only happens after the confirmation's positive button and a looper idle. It
		// removes deals 2 and 0 from the file and their pictures, and keeps deal 1 and its
		// picture.
		a.findViewById(R.id.del_select).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(deals.get(1)), saved(a));
		assertFalse(picture(deals.get(0)).exists());
		assertFalse(picture(deals.get(2)).exists());
		assertTrue(picture(deals.get(1)).isFile());
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void clearAllEmptiesTheListAndThePicturesAndDropsTheChoice() {
		favourite(deals.get(0));
		favourite(deals.get(1));
		MyfavorProductsActivity a = favourites();
		ListView lv = list(a);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.choose_layout).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.select_layout).getVisibility());
		// Clearing asks for confirmation first. Once confirmed it leaves an empty saved list and
		// an empty "collect" directory, shows the empty panel, and hides the selection bar even
		// though a row was chosen.
		a.findViewById(R.id.clear_myfavour).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定清空收藏夹？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(((List<?>) saved(a)).isEmpty());
		assertEquals(0, ctx.getDir("collect", Context.MODE_PRIVATE).list().length);
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_shoucang).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.select_layout).getVisibility());
	}

	@Test
	public void shareListsTheMessagingAppAndSendsTheDealText() throws Exception {
		ComponentName mms = new ComponentName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
		// Registers one activity with a SEND filter for text/plain, so the share chooser has
		// exactly one entry.
		shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(mms);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("text/plain");
		shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(mms, send);

		ProductEntity p = deals.get(0);
		ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent(ctx, ProductDetailActivity.class).putExtra("product", p)).setup().get();
		a.findViewById(R.id.share_layout).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("分享到", shadowOf(d).getTitle().toString());
		assertEquals(1, shadowOf(d).getAdapter().getCount());
		shadowOf(d).clickOnItem(0);
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(mms, sent.getComponent());
		// The shared text is a bracketed prefix, then city and site with a colon, the title, and
		// then the loc URL with no separator.
		assertEquals("【示例商城】上海美团:" + p.getTitle() + p.getLocUrl(), sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	private SettingActivity settings() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/** A product list row's picture: the loader's pending load for it, or null */
	private String rowLoad() {
		// Builds the first row of a fresh adapter and returns the loader's key for its picture.
		// When no load is pending, the row must show the loading placeholder.
		ImageView img = (ImageView) new ProductListAdapter(ctx, deals).getView(0, null, new FrameLayout(ctx))
				.findViewById(R.id.img);
		String key = ImageLoader.getInstance().getLoadingUriForView(img);
		if (key == null) {
			assertEquals(R.drawable.img_loading, shadowOf(img.getDrawable()).getCreatedFromResId());
		}
		return key;
	}

	@Test
	public void picturesOffFlipsTheBoxAndListsShowThePlaceholder() {
		SettingActivity a = settings();
		assertEquals("v1.0", ((TextView) a.findViewById(R.id.version_name)).getText().toString());
		CheckBox box = (CheckBox) a.findViewById(R.id.show_check);
		// An unchecked box means pictures are on; checking it stores false under "isShowPic".
		assertFalse(box.isChecked());
		a.findViewById(R.id.is_show_pic).performClick();
		assertTrue(box.isChecked());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("isShowPic", true));
		// With pictures off, rows start no load and keep the placeholder.
		assertNull(rowLoad());
		a.findViewById(R.id.is_show_pic).performClick();
		assertFalse(box.isChecked());
		// With pictures back on, the row loads the deal's small image; startsWith is needed
		// because the key ends with a size part.
		assertTrue(rowLoad().startsWith(deals.get(0).getImageUrl()));
	}

	@Test
	public void clearCacheEmptiesTheImageCache() {
		// the loader holds the row's picture view weakly: the row is kept until the picture is in
		View row = new ProductListAdapter(ctx, deals).getView(0, null, new FrameLayout(ctx));
		Wait.until(() -> row != null && inMemory(deals.get(0).getImageUrl()));// written to the disc cache first
		File cache = ctx.getDir("cache", Context.MODE_PRIVATE);
		// The loader's disc cache lives in the private "cache" directory, so it is not empty once
		// the picture has loaded.
		assertTrue(cache.list().length > 0);
		SettingActivity a = settings();
		a.findViewById(R.id.clear_cache).performClick();
		// Clearing finishes after the click returns, so the test waits for the completion toast
		// before listing the directory.
		Wait.until(() -> "清除缓存完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, cache.list().length);
	}

	@Test
	public void rateAboutAndFeedbackOpenTheirScreens() {
		SettingActivity a = settings();
		a.findViewById(R.id.good_comment).performClick();
		Intent rate = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.jalnebex.ui", rate.getDataString());
		a.findViewById(R.id.about_us).performClick();
		assertEquals(AboutUsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.callback).performClick();
		assertEquals(CallbackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOnTheTabsAsksAndExitFinishesEveryScreen() {
		// later opens of the tabs: no version check or location lookup
		HaoApplication.getInstance().isFirstOpen = false;
		// Settings is opened before the tabs so the test can check that exit finishes screens
		// other than the tabs too.
		SettingActivity setting = settings();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// other keys go on to the view in focus
		List<Integer> keys = new ArrayList<>();
		View tabs = main.findViewById(android.R.id.tabhost);
		assertTrue(tabs.requestFocus());
		// The listener returns the result of add, which is true, so the key is consumed there.
		// Seeing ENTER recorded shows the tab activity passed it on to the focused view.
		tabs.setOnKeyListener((v, keyCode, event) -> keys.add(keyCode));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_ENTER), keys);
		// A full back press on the tabs does not finish them; it shows the exit confirmation.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出团购大全？", shadowOf(d).getMessage().toString());
		// The negative button only closes the dialog, and both screens stay open.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing() || setting.isFinishing());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The positive button finishes every open screen, so the tabs and the earlier settings
		// screen are both finishing.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing() && setting.isFinishing());
	}
}
