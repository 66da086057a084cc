/*
 * Robolectric tests that drive city choice, the version check in settings, the update prompt on
 * the tab screen and feedback, against the deal server the rule starts for each test. Each test
 * begins with 北京 chosen and its areas stored, category 2 kept in "dataSet" and a keyword cached on
 * HaoApplication. That setup lets a test see what a city change clears and what a failed change
 * leaves alone. Background work runs on real AsyncTask threads, so every check first waits through
 * Wait.until or afterBackgroundTasks.
 */
package com.jalnebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnebex.DealServerRule;
import com.jalnebex.Wait;
import com.jalnebex.db.AreaDao;
import com.jalnebex.db.CityDao;
import com.jalnebex.entity.AreaEntity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Picking a city, the version check with its refused download, and feedback, against the deal
 * server stand-in. The app starts with 北京 chosen, its areas stored and a category remembered.
 */
@RunWith(RobolectricTestRunner.class)
public class CityVersionFeedbackJobsTest {
	@Rule
	public DealServerRule server = new DealServerRule();

	private Context ctx;

	@Before
	public void chooseBeijing() {
		ctx = RuntimeEnvironment.getApplication();
		// Cities are seeded first so the city list has rows to pick.
		new CityDao(ctx).initCities();
		server.chooseBeijing();
		// A remembered category and a cached keyword give the city-change test something to see
		// cleared.
		ctx.getSharedPreferences("dataSet", Context.MODE_PRIVATE).edit().putInt("parent_category", 2).commit();
		HaoApplication.getInstance().keywords = new String[] { "烤鸭" };
	}

	@Test
	public void pickingACityStoresItsAreasAndOpensTheTabs() {
		WhichCityActivity a = Robolectric.buildActivity(WhichCityActivity.class).setup().get();
		pick((ListView) a.findViewById(R.id.city_list), "上海");
		// Finishing marks that the areas are stored and the switch to the tabs has been made.
		Wait.until(a::isFinishing);

		assertEquals(MainTabActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// 北京's areas have been replaced by 上海's top-level list.
		assertEquals(Arrays.asList("全城", "黄浦区", "徐汇区", "浦东新区"), mainAreas());
		SharedPreferences login = ctx.getSharedPreferences("loginStore", Context.MODE_PRIVATE);
		assertEquals("上海", login.getString("city", null));
		assertEquals("shanghai", login.getString("cityEN", null));
		// Choosing a new city empties the kept filters and drops the cached keywords.
		assertTrue(ctx.getSharedPreferences("dataSet", Context.MODE_PRIVATE).getAll().isEmpty());
		assertNull(HaoApplication.getInstance().keywords);
	}

	@Test
	public void aFailingServerKeepsTheOldCity() {
		server.server().stop();
		WhichCityActivity a = Robolectric.buildActivity(WhichCityActivity.class).setup().get();
		pick((ListView) a.findViewById(R.id.city_list), "天津");
		// With the server down, this toast is the only sign that the pick has been handled.
		Wait.until(() -> "网络异常，请先检查网络".equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		// 北京's areas, city and category all stay as they were.
		assertEquals(Arrays.asList("全城", "朝阳区", "海淀区", "东城区", "西城区"), mainAreas());
		assertEquals("beijing", ctx.getSharedPreferences("loginStore", Context.MODE_PRIVATE).getString("cityEN", null));
		assertEquals(2, ctx.getSharedPreferences("dataSet", Context.MODE_PRIVATE).getInt("parent_category", 0));
	}

	@Test
	public void settingsChecksTheVersionAndRefusesAForeignDownload() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.check_version).performClick();
		// The prompt shows the release notes the server sends.
		AlertDialog prompt = waitForUpdatePrompt();
		assertEquals("1.新增附近团购地图\n2.修复已知问题", text(prompt, R.id.update_content));
		// no "never again" here
		assertEquals(View.GONE, prompt.findViewById(R.id.is_update_layout).getVisibility());

		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 现在更新
		// Idling delivers the click, so the download dialog becomes the latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress.findViewById(R.id.pb) != null);
		// The download dialog closes once the fetch ends.
		Wait.until(() -> !progress.isShowing());
		// the update file was fetched, failed the signature check and was deleted: nothing installed
		File downloads = new File(ctx.getApplicationInfo().dataDir, "app_download");
		assertTrue(downloads.isDirectory());
		assertEquals(0, downloads.list().length);
		assertNull(shadowOf(s).getNextStartedActivity());

		// With the server reporting 1.0, the same check answers that the app is up to date.
		server.server().setVersionCode("1.0");
		s.findViewById(R.id.check_version).performClick();
		Wait.until(() -> "当前应用已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// only the "checking" spinner was shown, no prompt
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void firstTabOpenOffersTheUpdateUntilNeverAgain() {
		Robolectric.buildActivity(MainTabActivity.class).setup();
		AlertDialog prompt = waitForUpdatePrompt();
		// Ticking never-again and then ignoring stores the choice together with the version it was
		// made for.
		prompt.findViewById(R.id.is_show_update).performClick(); // 不再提示
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 忽略
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您可以在设置界面手动更新版本...", ShadowToast.getTextOfLatestToast());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		assertFalse(prefs.getBoolean("isShowUpdate", true));
		assertEquals("1.1", prefs.getString("lastVersion", null));

		// the next run of the app does not ask about 1.1 again
		HaoApplication.getInstance().isFirstOpen = true;
		Robolectric.buildActivity(MainTabActivity.class).setup();
		// No dialog would appear to wait for, so this waits for the check itself to finish.
		afterBackgroundTasks();
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
		// but a newer one is offered
		server.server().setVersionCode("1.2");
		// A version newer than the stored lastVersion brings up a new prompt.
		HaoApplication.getInstance().isFirstOpen = true;
		Robolectric.buildActivity(MainTabActivity.class).setup();
		assertTrue(waitForUpdatePrompt() != prompt);
	}

	@Test
	public void feedbackReachesTheServerAndEmptyTextIsRefused() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.callback).performClick();
		Intent intent = shadowOf(s).getNextStartedActivity();
		CallbackActivity c = Robolectric.buildActivity(CallbackActivity.class, intent).setup().get();
		((TextView) c.findViewById(R.id.content)).setText("  ");
		// Blank text of two spaces is refused at once, and the screen stays open.
		c.findViewById(R.id.send).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());

		((TextView) c.findViewById(R.id.content)).setText("希望多一些天津的团购&优惠");
		((TextView) c.findViewById(R.id.contact)).setText("QQ 12345");
		// The server records the text and contact joined by a tab; the & in the text shows it
		// arrives intact.
		c.findViewById(R.id.send).performClick();
		Wait.until(c::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("希望多一些天津的团购&优惠\tQQ 12345"), server.server().feedback());
	}

	// ---- helpers

	/** The latest dialog once it is an update prompt (it follows the "checking" spinner). */
	private static AlertDialog waitForUpdatePrompt() {
		// The spinner shown during the check is an AlertDialog too; only the prompt has
		// update_content.
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.update_content) != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Lets every AsyncTask started so far finish (they run one after another) and deliver. */
	private static void afterBackgroundTasks() {
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks in order, so this marker runs only after every task queued
		// before it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		Wait.until(done::get);
		// Idling then delivers those tasks' results on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> mainAreas() {
		List<String> names = new ArrayList<String>();
		// Pid 0 gives the top-level areas, in stored order.
		for (AreaEntity area : new AreaDao(ctx).getAreasByPid(0)) {
			names.add(area.getName());
		}
		return names;
	}

	private static String text(AlertDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Taps the first row that shows the city's name. */
	private static void pick(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// Each row is built afresh from the adapter and matched by its city text; the first
			// match is clicked.
			if (name.equals(((TextView) row.findViewById(R.id.city)).getText().toString())) {
				lv.performItemClick(row, i, lv.getAdapter().getItemId(i));
				return;
			}
		}
		// The test fails when no row shows the name.
		fail("no city " + name);
	}
}
