package com.jalnebex;

import org.junit.rules.ExternalResource;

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
}
