/*
 * Robolectric tests for the deal detail screen and the deal's in-app web view, run against deals
 * parsed from page 1 of the Beijing list that the rule's server provides. Each test starts an
 * activity with the deal under the "product" extra, then clicks views or feeds it key, touch and
 * web callbacks. It then checks what the app produced: toasts, the next started intent, the
 * serialized favourites file and picture files in the private "collect" directory. The web view
 * tests build the back and forward history by hand on the shadow web view and drive the client
 * callbacks directly.
 */
package com.jalnebex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnebex.DealServerRule;
import com.jalnebex.Wait;
import com.jalnebex.entity.ProductEntity;
import com.jalnebex.parse.ProductJsonParse;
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
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Deal detail (favourite, dial, more info, more deals, buy, swipe) and the deal's web view. */
@RunWith(RobolectricTestRunner.class)
public class DetailAndWebviewJobsTest {
	@Rule
	public DealServerRule server = new DealServerRule();

	private final Context ctx = RuntimeEnvironment.getApplication();
	/** Beijing, first page: deal 1 (美团, all fields), 3 (no phone), 4 (58团购) */
	private List<ProductEntity> deals;

	@Before
	public void setUp() {
		// Parsed anew before every test, so the setters called on these entities in one test act
		// only on that test's list.
		deals = new ProductJsonParse("http://m.tuangou.example/tg_list.php?c=beijing&p=1&leibie=&county=&zhoubian=&sort=").parse();
	}

	/** Started as the lists start it: the deal under "product". */
	private ActivityController<ProductDetailActivity> detail(ProductEntity p) {
		// setup() runs create, start and resume, so the views are filled before a test reads them.
		return Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent(ctx, ProductDetailActivity.class).putExtra("product", p)).setup();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void favouriteIsSavedWithItsPictureOnPauseAndRemovedWhenOff() {
		ProductEntity p = deals.get(0);
		ActivityController<ProductDetailActivity> c = detail(p);
		ProductDetailActivity a = c.get();
		assertEquals(p.getTitle(), text(a, R.id.title));
		// The list shows prices with the yuan sign and no decimals; for this deal the sale price
		// is 68 and the original price is 100.
		assertEquals("¥68", text(a, R.id.discount_price));
		assertEquals("¥100", text(a, R.id.cost_price));
		// The original price must be drawn struck through, so the strike-through bit has to be set
		// in the view's paint flags.
		assertTrue((((TextView) a.findViewById(R.id.cost_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(p.getAddress(), text(a, R.id.address_tv));
		// the big picture comes from the deal server into the loader's memory cache
		Wait.until(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(p.getBigImageUrl(),
				ImageLoader.getInstance().getMemoryCache()).isEmpty());

		// The click only switches the label and shows a toast; the assertions after pause show
		// that the list and the picture are written at that point.
		a.findViewById(R.id.shoucang_layout).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已收藏", text(a, R.id.shoucang_tv));
		// Pausing is what persists the favourite: the cache file then holds a one-element list
		// equal to this deal.
		c.pause();
		assertEquals(Arrays.asList(p), ToolMethod.unserializeObject(ctx, "favorProductsCache.ca"));
		// The saved picture is named by the encoded big-image URL inside the private "collect"
		// directory.
		File pic = new File(ctx.getDir("collect", Context.MODE_PRIVATE), ToolMethod.encodeUrl(p.getBigImageUrl()));
		assertTrue(pic.isFile());

		// The activity is resumed before the second click, which turns the favourite off again.
		c.resume();
		a.findViewById(R.id.shoucang_layout).performClick();
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		c.pause();
		// After unfavouriting, the file still exists but holds an empty list, and the picture file
		// is deleted.
		assertTrue(((List<ProductEntity>) ToolMethod.unserializeObject(ctx, "favorProductsCache.ca")).isEmpty());
		assertFalse(pic.exists());
	}

	@Test
	public void shopBlockHiddenWithoutShopAndPlaceholdersWithoutAddressOrPhone() {
		ProductEntity noShop = deals.get(0);
		// An empty shop name is enough to hide the whole shop block.
		noShop.setShop("");
		assertEquals(View.GONE, detail(noShop).get().findViewById(R.id.shop_layout).getVisibility());

		// The third deal has no phone number, and its address is cleared here, so both rows fall
		// back to their placeholder texts.
		ProductEntity bare = deals.get(2);
		bare.setAddress("");
		ProductDetailActivity a = detail(bare).get();
		assertEquals("暂无地址", text(a, R.id.address_tv));
		assertEquals("暂无电话", text(a, R.id.telephone_tv));
		// With no number, tapping the phone row must start no activity at all.
		a.findViewById(R.id.telephone_layout).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void dialOpensTheDialerWithTheNumber() {
		ProductDetailActivity a = detail(deals.get(0)).get();
		a.findViewById(R.id.telephone_layout).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		// ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-65280932", dial.getData().toString());
	}

	@Test
	public void moreInfoOpensTheWebViewOrTheBrowserFor58() {
		ProductDetailActivity a = detail(deals.get(0)).get();
		a.findViewById(R.id.more_info_layout).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		// By default, more info stays in the app: the web view is started with the very same deal.
		assertEquals(ProductWebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(deals.get(0), web.getSerializableExtra("product"));

		// For a deal from the website checked on the next line, more info hands the deal's URL to
		// an outside browser through ACTION_VIEW instead.
		ProductEntity p58 = deals.get(3);
		assertEquals("58团购", p58.getWebsite());
		ProductDetailActivity b = detail(p58).get();
		b.findViewById(R.id.more_info_layout).performClick();
		Intent view = shadowOf(b).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(p58.getLocUrl(), view.getData().toString());
	}

	@Test
	public void moreDealsOpensTheSitesListAndBuyOpensTheWebView() {
		ProductDetailActivity a = detail(deals.get(0)).get();
		a.findViewById(R.id.more_product_layout).performClick();
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(WebsiteListActivity.class.getName(), list.getComponent().getClassName());
		// The sites list is given the deal itself, whose uname identifies the site.
		assertEquals("meituan", ((ProductEntity) list.getSerializableExtra("product")).getUname());
		a.findViewById(R.id.buy).performClick();
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductWebviewActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals(deals.get(0), buy.getSerializableExtra("product"));
	}

	/** A quick horizontal fling from x0 to x1 through the activity's touch dispatch */
	private static void fling(android.app.Activity a, float x0, float x1) {
		// Three events over 80 ms that move horizontally from x0 to x1 while y drifts only 5 px.
		// For example, fling(a, 20, 300) moves 280 px right. Sending them through
		// dispatchTouchEvent lets the activity's own gesture handling see them.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 302, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x1, 305, 0));
	}

	@Test
	public void rightSwipeClosesTheDetailLeftDoesNot() {
		ProductDetailActivity a = detail(deals.get(0)).get();
		// A leftward fling (300 to 20) must leave the screen open; only the rightward fling (20 to
		// 300) finishes it.
		fling(a, 300, 20);
		assertFalse(a.isFinishing());
		fling(a, 20, 300);
		assertTrue(a.isFinishing());
	}

	private ProductWebviewActivity webview(ProductEntity p) {
		return Robolectric.buildActivity(ProductWebviewActivity.class,
				new Intent(ctx, ProductWebviewActivity.class).putExtra("product", p)).setup().get();
	}

	private static int iconOf(android.app.Activity a, int id) {
		// Reads the resource id the ImageView's drawable was created from, so icons are compared
		// by resource rather than by bitmap.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void webViewLoadsTheDealAndItsButtonsFollowTheHistory() {
		ProductEntity p = deals.get(0);
		ProductWebviewActivity a = webview(p);
		WebView wv = (WebView) a.findViewById(R.id.product_wv);
		ShadowWebView sw = shadowOf(wv);
		// The web view loads the deal's loc URL as soon as the activity is set up.
		assertEquals(p.getLocUrl(), sw.getLastLoadedUrl());
		// a link inside the page loads in the same view; the finished page shows refresh
		sw.performSuccessfulPageLoadClientCallbacks();
		String next = "http://m.tuangou.example/deal/2.html";
		// Returning true means the activity handles the link itself, loading it into the same web
		// view. The refresh icon appears later, so the test waits for it.
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(wv, next));
		Wait.until(() -> a.findViewById(R.id.refresh_iv).getVisibility() == View.VISIBLE);
		assertEquals(next, sw.getLastLoadedUrl());
		assertEquals(View.GONE, a.findViewById(R.id.pb).getVisibility());

		// Two history entries with the second current, so going back is possible and going forward
		// is not.
		sw.pushEntryToHistory(p.getLocUrl());
		sw.pushEntryToHistory(next);
		WebChromeClient chrome = sw.getWebChromeClient();
		// The title callback is where the activity updates the title and both button icons. The
		// selector drawable marks the enabled button and the normal drawable the disabled one.
		chrome.onReceivedTitle(wv, "双人套餐");
		assertEquals("双人套餐", text(a, R.id.title));
		assertEquals(R.drawable.selector_webview_back, iconOf(a, R.id.back_iv));
		assertEquals(R.drawable.ic_webview_forward_normal, iconOf(a, R.id.forward_iv));

		// Going back lands on the deal URL, and the next title callback swaps the icons: back
		// becomes disabled and forward enabled.
		a.findViewById(R.id.back_iv).performClick();
		assertEquals(p.getLocUrl(), wv.getUrl());
		chrome.onReceivedTitle(wv, "团购");
		assertEquals(R.drawable.ic_webview_back_normal, iconOf(a, R.id.back_iv));
		assertEquals(R.drawable.selector_webview_forward, iconOf(a, R.id.forward_iv));
		a.findViewById(R.id.forward_iv).performClick();
		assertEquals(next, wv.getUrl());
		a.findViewById(R.id.refresh_iv).performClick();
		// Refresh reloads the current page exactly once.
		assertEquals(1, sw.getReloadInvocations());
	}

	@Test
	public void locationPromptAnswersTheCallbackForAllowDenyAndCancel() {
		ProductWebviewActivity a = webview(deals.get(0));
		WebView wv = (WebView) a.findViewById(R.id.product_wv);
		WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
		List<String> answers = new ArrayList<String>();
		GeolocationPermissions.Callback cb = (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain);
		String origin = "http://m.tuangou.example";
		// Zero is not a dialog button constant, so it serves as the marker for cancelling the
		// dialog instead of pressing a button.
		int[] buttons = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, 0 };
		for (int button : buttons) {
			chrome.onGeolocationPermissionsShowPrompt(origin, cb);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(origin + " 请求获取您的位置信息", shadowOf(d).getMessage().toString());
			if (button != 0) {
				d.getButton(button).performClick();
			} else {
				d.cancel();
			}
			// Idling the main looper runs the dialog's click or cancel handling before the next
			// prompt is shown.
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		// Only the positive button grants access. Every answer asks not to retain the choice, and
		// cancelling still answers the callback with a denial.
		assertEquals(Arrays.asList(origin + " true false", origin + " false false", origin + " false false"), answers);
	}

	@Test
	public void backKeyWalksTheHistoryThenLeaves() {
		ProductEntity p = deals.get(0);
		ProductWebviewActivity a = webview(p);
		WebView wv = (WebView) a.findViewById(R.id.product_wv);
		shadowOf(wv).pushEntryToHistory(p.getLocUrl());
		shadowOf(wv).pushEntryToHistory("http://m.tuangou.example/deal/2.html");
		// With history behind the current page, the back key steps back and the screen stays open.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(p.getLocUrl(), wv.getUrl());
		assertFalse(a.isFinishing());
		// Back at the first entry, the key falls through to the default Activity behaviour, which
		// acts on key up, so the up event is required for the screen to finish.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
