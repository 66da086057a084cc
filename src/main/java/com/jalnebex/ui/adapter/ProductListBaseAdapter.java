/*
 * Base for deal list adapters: it holds the deal list, the shared ImageLoader with options that
 * show a loading image while loading, for an empty URI and on failure, and the picture setting,
 * leaving getView to subclasses. ViewHolder caches row views, and AnimateFirstDisplayListener
 * fades each image in once.
 */
package com.jalnebex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnebex.entity.ProductEntity;
import com.jalnebex.ui.R;
import com.jalnebex.util.ToolMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 团购列表适配器的公共部分，子类只负责 getView
 */
public abstract class ProductListBaseAdapter extends BaseAdapter {
	protected Context context;
	protected List<ProductEntity> products;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	protected boolean isShowPic;// 是否显示图片（设置界面）

	public ProductListBaseAdapter(Context context, List<ProductEntity> products) {
		this.context = context;
		// The list is kept by reference, so addMoreProducts also changes the caller's list.
		this.products = products;
		this.imageLoader = ImageLoader.getInstance();
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_loading)
				.showImageForEmptyUri(R.drawable.img_loading)
				.showImageOnFail(R.drawable.img_loading)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		// Read once here, so a changed picture setting applies only to adapters built afterwards.
		this.isShowPic = ToolMethod.isShowPic(context);
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 加载更多：追加到列表末尾，调用者随后 notifyDataSetChanged
	 */
	public void addMoreProducts(List<ProductEntity> moreProducts) {
		products.addAll(moreProducts);
	}

	static class ViewHolder {
		ImageView imgIv;
		TextView titleTv;
		TextView discoutPriceTv;
		TextView costPriceTv;
		TextView countyTv;
		TextView shopTv;
		TextView distanceTv;
	}

	/**
	 * 图片第一次显示时淡入，之后（如列表回滚）直接显示
	 */
	protected static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static, so the record of shown URIs is shared by every adapter for the life of the
		 * process; the synchronized wrapper serialises access from different threads.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed load of a URI fades in over 500 ms; later loads of it
				// show at once.
				if (!displayedImages.contains(imageUri)) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
