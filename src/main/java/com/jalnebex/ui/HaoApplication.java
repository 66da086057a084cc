/*
 * Process-wide Application reached through the static getInstance: it configures the shared
 * ImageLoader when the process starts, keeps the opened activities that exit closes together, and
 * holds fields such as the hot keywords that screens share.
 */
package com.jalnebex.ui;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.LinkedList;
import java.util.List;

/**
 * 全局 Application：记录打开的界面以便一起退出，缓存热门搜索词，初始化图片加载器
 */
public class HaoApplication extends Application {
	/**
	 * Assigned in onCreate, so getInstance returns null before the Application has been created.
	 */
	private static HaoApplication instance;
	private List<Activity> activities = new LinkedList<Activity>();
	public boolean isFirstOpen = true;// 本次启动是否第一次打开主界面
	public String[] keywords;// 当前城市的热门搜索词

	public static HaoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initImageLoader();
	}

	/**
	 * 图片加载器：磁盘缓存放在 getDir("cache")，设置界面的清除缓存清空的就是这个目录
	 */
	private void initImageLoader() {
		// Image threads run below normal priority, LIFO serves the most recent requests first,
		// such as rows just scrolled into view, and memory keeps only one size per image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(new UnlimitedDiskCache(getDir("cache", MODE_PRIVATE)))
				.build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// ImageLoader 是进程内单例，新的 Application 实例换上自己的配置（缓存目录）
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(config);
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 关闭所有记录的界面
	 */
	public void exit() {
		// Activities already finishing are skipped; the list is then emptied, so a later exit
		// affects only activities added after this call.
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
