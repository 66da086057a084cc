/*
 * Static helpers that answer screen code from a Context: the network type, whether this is a first
 * run, pixel sizes and screen metrics, a device identifier, objects saved to and read from
 * app-private files, a filename-safe form of a URL, and two app settings. None of them keeps state
 * between calls. Each reads its answer afresh from the system service, resources, database, files
 * or preferences it touches, so two calls can give different results.
 */
package com.jalnebex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalnebex.db.CityDao;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 常用工具方法
 */
public class ToolMethod {

	/**
	 * 当前联网方式是否为 wifi
	 */
	public static boolean isNetworkWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both give false. So does a network
		// that is not yet connected or whose type is anything other than TYPE_WIFI.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 是否第一次进入：城市表还没有数据
	 */
	public static boolean isFirstEnter(Context context) {
		// A new CityDao is built on each call. A DAO that reports no cities is taken to mean the
		// app is being entered for the first time.
		return new CityDao(context).isEmpty();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * dip 转为像素（四舍五入）
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for non-negative input: at density 1.5,
		// 11 dip gives 16.5 + 0.5 = 17.0, so 17 px.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 屏幕尺寸
	 */
	public static DisplayMetrics getScreenSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The new DisplayMetrics is filled in place from the default display and then handed to
		// the caller.
		windowManager.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * 设备标识：先取 IMEI，没有权限或取不到时用 ANDROID_ID
	 */
	public static String getDeviceCode(Context context) {
		String code = null;
		// getDeviceId throws SecurityException when the app lacks phone-state permission; that
		// case falls through to ANDROID_ID, just like a null IMEI.
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				code = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			code = null;
		}
		if (code == null) {
			code = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		// When neither identifier is available the result is an empty string, never null.
		return code == null ? "" : code;
	}

	/**
	 * 把对象序列化保存到应用私有文件
	 */
	public static void serializeObject(Context context, Object obj, String fileName) {
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any earlier file of the same name. A failure is only printed,
			// so the caller gets no sign that nothing was saved.
			oos = new ObjectOutputStream(context.openFileOutput(fileName,
					Context.MODE_PRIVATE));
			oos.writeObject(obj);
			oos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					// Closing in finally releases the file stream even when writeObject throws.
					oos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取序列化保存的对象；文件不存在或无法读取时返回空的 ArrayList
	 */
	public static Object unserializeObject(Context context, String fileName) {
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(context.openFileInput(fileName));
			// The object comes back as read and the caller casts it. Any failure, including a
			// missing file, goes to the catch and yields an empty ArrayList, so a caller cannot
			// tell a missing file from a saved empty list.
			return ois.readObject();
		} catch (Exception e) {
			return new ArrayList<Object>();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 由图片地址得到可作文件名的字符串（URL 编码后不含 "/"）
	 */
	public static String encodeUrl(String url) {
		String text = url == null ? "" : url;
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(text.hashCode());
		}
	}

	/**
	 * 是否显示图片，默认显示
	 */
	public static boolean isShowPic(Context context) {
		// A missing key counts as true, so pictures show until the setting is turned off.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("isShowPic", true);
	}

	/**
	 * 当前应用的版本名（manifest 中的 versionName）
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// An empty string stands for a version name that could not be read.
			return "";
		}
	}
}
