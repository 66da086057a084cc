package com.jalnebex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnebex.ui.SplashActivity;
import com.jalnebex.ui.WhichCityActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The README's start command (`mvn -B -q test -Dtest=AppStart`; surefire does not pick this class
 * up on its own): starts SplashActivity, follows each activity started next and prints what each
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private static final int ROWS = 10;

	@Rule
	public DealServerRule server = new DealServerRule();

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Activity cityScreen = null;
		while (activity != null) {
			Intent next = runUntilNextStarted(activity);
			print(activity);
			if (activity instanceof WhichCityActivity) {
				cityScreen = activity;
			}
			activity = next == null ? null : (Activity) Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		assertTrue("city selection not reached", cityScreen != null);
		ListView cities = (ListView) cityScreen.findViewById(com.jalnebex.ui.R.id.city_list);
		assertTrue("city list is empty", cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
		StringBuilder first = new StringBuilder();
		texts(cities.getAdapter().getView(0, null, cities), "", first);
		assertTrue("no hot city first: " + first, first.toString().contains("北京"));
	}

	/** Runs the main looper (delays and AsyncTasks on real threads) for up to 5 s or until an activity is started. */
	private static Intent runUntilNextStarted(Activity activity) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static void print(Activity activity) {
		System.out.println("=== " + activity.getClass().getSimpleName());
		StringBuilder sb = new StringBuilder();
		texts(activity.getWindow().getDecorView(), "  ", sb);
		System.out.print(sb);
	}

	/** Visible texts of a view tree; a list or grid shows its first rows. */
	private static void texts(View view, String indent, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			sb.append(indent).append(view.getClass().getSimpleName()).append(" (").append(count).append(" rows)\n");
			// the first rows, then each row that opens a group (a header above it, as the city list's letters)
			int lines = 0;
			for (int i = 0; i < count; i++) {
				StringBuilder row = new StringBuilder();
				texts(adapter.getView(i, null, (ViewGroup) view), "", row);
				int rowLines = row.toString().split("\n").length;
				if (i < ROWS || rowLines > lines) {
					sb.append(indent).append(i < ROWS ? "  - " : "  " + i + ": ")
							.append(row.toString().trim().replace('\n', ' ')).append('\n');
				}
				lines = rowLines;
			}
		} else if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String text = tv.getText().length() > 0 ? tv.getText().toString()
					: tv.getHint() == null ? "" : "[" + tv.getHint() + "]";
			if (!text.trim().isEmpty()) {
				sb.append(indent).append(text.trim().replace('\n', ' ')).append('\n');
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), indent, sb);
			}
		}
	}
}
