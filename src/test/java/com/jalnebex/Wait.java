package com.jalnebex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * For Robolectric tests whose AsyncTasks run on real threads: runs the main looper until a
 * condition holds.
 */
public final class Wait {
	private static final long TIMEOUT_MS = 10000;

	private Wait() {
	}

	public static void until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within " + TIMEOUT_MS / 1000 + " s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new AssertionError("interrupted while waiting");
			}
		}
	}
}
