package com.jalnebex;

import android.content.Context;

import com.jalnebex.db.AreaDao;
import com.jalnebex.parse.AreaJsonParse;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import server.DealServer;

/**
 * Starts the deal server stand-in (stubs/server) on a free loopback port for one test and points
 * the JVM's HTTP proxy at it, so the app's own URLs reach it.
 */
public class DealServerRule extends ExternalResource {
	private DealServer server;

	@Override
	protected void before() {
		// Maven runs the tests in the project directory
		server = new DealServer(Paths.get("stubs", "server", "data"));
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@Override
	protected void after() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	public DealServer server() {
		return server;
	}

	/** 北京 chosen as city selection leaves it: "loginStore" city/cityEN and its areas from the server. */
	public void chooseBeijing() {
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("loginStore", Context.MODE_PRIVATE).edit()
				.putString("city", "北京").putString("cityEN", "beijing").commit();
		new AreaDao(ctx).addAreas(new AreaJsonParse("beijing").parse());
	}
}
