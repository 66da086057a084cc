/*
 * Shows settings rows whose clicks all go to onClick, which dispatches on view id: clearing the
 * cache directory, toggling pictures, checking for a new version, and opening the store listing,
 * feedback and about screens. The picture setting is kept in default shared preferences under
 * "isShowPic", and the checkbox shows its inverse. Both background tasks open a progress dialog in
 * onPreExecute and dismiss it in onPostExecute.
 */
package com.jalnebex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnebex.util.AppUpdate;
import com.jalnebex.util.AppUpdate.VersionInfo;
import com.jalnebex.util.FileUtil;
import com.jalnebex.util.ToolMethod;

public class SettingActivity extends Activity implements OnClickListener {

	private RelativeLayout clearCacheLayout, isShowPicLayout, aboutUsLayout, checkVersionLayout,
			goodCommentLayout, callbackLayout;
	private CheckBox showCheckBox;
	private TextView versionNameTv;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// Registers this screen with the application object before building views.
		HaoApplication.getInstance().addActivity(this);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		setupView();
	}

	private void setupView() {
		clearCacheLayout = (RelativeLayout) findViewById(R.id.clear_cache);
		isShowPicLayout = (RelativeLayout) findViewById(R.id.is_show_pic);
		showCheckBox = (CheckBox) findViewById(R.id.show_check);
		goodCommentLayout = (RelativeLayout) findViewById(R.id.good_comment);
		aboutUsLayout = (RelativeLayout) findViewById(R.id.about_us);
		checkVersionLayout = (RelativeLayout) findViewById(R.id.check_version);
		versionNameTv = (TextView) findViewById(R.id.version_name);
		callbackLayout = (RelativeLayout) findViewById(R.id.callback);
		clearCacheLayout.setOnClickListener(this);
		isShowPicLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
		checkVersionLayout.setOnClickListener(this);
		goodCommentLayout.setOnClickListener(this);
		callbackLayout.setOnClickListener(this);
		versionNameTv.setText("v" + ToolMethod.getVersionName(SettingActivity.this));
		// Checked means pictures are off: with no stored value the default true leaves the box
		// unchecked.
		showCheckBox.setChecked(!sp.getBoolean("isShowPic", true));
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.clear_cache:
			// Deletes the "cache" directory off the main thread behind a dialog the user cannot
			// cancel.
			new AsyncTask<Void, Void, Void>() {

				ProgressDialog pd;

				@Override
				protected Void doInBackground(Void... params) {
					FileUtil fileUtil = new FileUtil(getApplicationContext(),
							"cache");
					fileUtil.deleteDir();
					try {
						// Keeps the dialog up at least 500 ms even when deletion finishes at once.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					pd.dismiss();
					ToolMethod.showToast(SettingActivity.this, "清除缓存完成");
				}

				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(SettingActivity.this);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setMessage("正在清空缓存");
					pd.setCancelable(false);
					pd.setIndeterminate(false);
					pd.show();
				}
			}.execute();
			break;
		case R.id.is_show_pic:
			// Flips both the box and the stored flag: a checked box becomes unchecked and stores
			// true; an unchecked box becomes checked and stores false. commit() writes
			// synchronously, so the value is saved before the click returns.
			if (showCheckBox.isChecked()) {
				showCheckBox.setChecked(false);
				sp.edit().putBoolean("isShowPic", true).commit();
			} else {
				showCheckBox.setChecked(true);
				sp.edit().putBoolean("isShowPic", false).commit();
			}
			break;
		case R.id.callback:
			Intent callbackIntent = new Intent(SettingActivity.this, CallbackActivity.class);
			startActivity(callbackIntent);
			break;
		case R.id.good_comment:
			String packageName = getPackageName();
			// A market: URI with this app's package name opens its store listing.
			Uri uri = Uri.parse("market://details?id=" + packageName);
			Intent goodCommentIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(goodCommentIntent);
			break;
		case R.id.check_version:
			new AsyncTask<Void, Void, AppUpdate.VersionInfo>() {

				ProgressDialog pd;
				AppUpdate appUpdate = new AppUpdate(SettingActivity.this);

				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(SettingActivity.this);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setMessage("正在检测新版本");
					// Cancelling the dialog cancels the task with interruption; a cancelled
					// AsyncTask skips onPostExecute, and the cancel itself closes the dialog.
					pd.setCancelable(true);
					pd.setOnCancelListener(new OnCancelListener() {

						public void onCancel(DialogInterface arg0) {
							cancel(true);
						}
					});
					pd.setIndeterminate(false);
					pd.show();
				}

				@Override
				protected void onPostExecute(VersionInfo serverVersion) {
					pd.dismiss();
					if (serverVersion != null) {
						String versionName = appUpdate.getVersionName();
						// Version names are compared for equality only, so any server name that
						// differs from the installed one, higher or lower, opens the update
						// dialog.
						if (!versionName.equals(serverVersion
								.getVersionName())) {
							appUpdate.showUpdateDialog1(serverVersion);
						} else {
							ToolMethod.showToast(SettingActivity.this,
									"当前应用已经是最新版本");
						}
					} else {
						// A null result from getServerVersion is reported as a network problem.
						ToolMethod.showToast(SettingActivity.this, "网络异常，请先检查网络");
					}
				}

				@Override
				protected VersionInfo doInBackground(Void... params) {
					return appUpdate.getServerVersion();
				}
			}.execute();
			break;
		case R.id.about_us:
			Intent intent = new Intent(SettingActivity.this,
					AboutUsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
