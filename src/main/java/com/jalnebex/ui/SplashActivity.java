/*
 * Records on every launch whether the device is on Wi-Fi, then leaves for the city picker or the
 * main tabs. On first entry, cities and then categories are seeded on two chained background
 * tasks, and the jump runs 1 s after seeding ends. Later launches jump after 1.5 s.
 * LoadMainTabTask picks the target from the saved city.
 */
package com.jalnebex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.jalnebex.db.CategoryDao;
import com.jalnebex.db.CityDao;
import com.jalnebex.util.ToolMethod;

/**
 * 应用程序起始页
 */
public class SplashActivity extends Activity {

	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// commit() stores the Wi-Fi flag synchronously before any delayed step runs.
		sp.edit().putBoolean("isWifi", ToolMethod.isNetworkWifi(this)).commit();
		if (ToolMethod.isFirstEnter(SplashActivity.this)) {
			new AsyncTask<Void, Void, Void>() {

				protected void onPostExecute(Void result) {
					// Starting the category task from the city task's onPostExecute runs the two
					// seeding steps one after the other.
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected void onPostExecute(Void result) {
							new Handler().postDelayed(new LoadMainTabTask(), 1000);
						}

						@Override
						protected Void doInBackground(Void... params) {
							CategoryDao categoryDao = new CategoryDao(SplashActivity.this);
							categoryDao.initCategories();
							return null;
						}
					}.execute();

				};

				@Override
				protected Void doInBackground(Void... params) {
					CityDao cityDao = new CityDao(SplashActivity.this);
					cityDao.initCities();
					return null;
				}
			}.execute();
		} else {
			new Handler().postDelayed(new LoadMainTabTask(), 1500);
		}
	}




	/**
	 * 跳转到相应的界面
	 * 第一次使用跳转到选择城市，再次使用调至主界面
	 */
	private class LoadMainTabTask implements Runnable {

		public void run() {
			// Points sp at "loginStore", the store SearchActivity reads the city from; an empty
			// city, as on first run, opens WhichCityActivity with select_city set to true.
			sp = getSharedPreferences("loginStore", Context.MODE_PRIVATE);
			String cityName = sp.getString("city", "");
			if (cityName.equals("")) {
				Intent intent = new Intent(SplashActivity.this, WhichCityActivity.class);
				intent.putExtra("select_city", true);
				startActivity(intent);
				SplashActivity.this.finish();
			} else {
				Intent intent = new Intent(SplashActivity.this, MainTabActivity.class);
				startActivity(intent);
				SplashActivity.this.finish();
			}
			SplashActivity.this.finish();
		}
	}
}
