/*
 * Shows one product passed in the launching intent under the key "product": its title, prices,
 * shop details, website links and image. The user can also mark it as a favourite, share it, dial
 * the shop, open a map or open web pages from here. onCreate runs initData, setupView, fillData
 * and setupListener in that order, because fillData needs both the product and favourites list
 * from initData and the views from setupView. The favourites list is read from a serialized file
 * at start, changed in memory by the favourite click handler, and written back in onPause. onPause
 * also saves or deletes a local copy of the big image. A right fling, detected by the gesture
 * helper, closes the screen.
 */
package com.jalnebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalnebex.entity.ProductEntity;
import com.jalnebex.util.BuileGestureExt;
import com.jalnebex.util.FileUtil;
import com.jalnebex.util.ShareUtil;
import com.jalnebex.util.ToolMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailActivity extends Activity {
	/**
	 * Name of the file that ToolMethod serializes the favourites list to and reads it from;
	 * reading and writing must use the same name.
	 */
	private static final String MyfavorFilename = "favorProductsCache.ca";
	private ProductEntity product;
	private TextView titleTv;// 标题textview
	private TextView discountPriceTv;// 卖掉的价格textview
	private TextView costPriceTv;// 购买价格textview
	private ImageView proImgIv;// 产品图片imageview
	private LinearLayout backBt;// 返回按钮图片
	private Button buyBt;// 购买按钮
	private LinearLayout shoucangLayout;// 收藏的linearlayout
	private LinearLayout shareLayout;// 分享的linearlayout
	private LinearLayout shopLayout;// 商铺的linearlayout
	private TextView shopTv;// 商铺名字
	private ToggleButton shoucangTbt;// 收藏的显示按钮
	private TextView shoucangTv;// 收藏提示"收藏"-->"已收藏"
	private RelativeLayout addressLayout;// 地址的relativelayout
	private TextView addressTv;// 地址text
	private RelativeLayout telephoneLayout;// 电话的relativelayout
	private TextView telephoneTv;// 电话text
	private TextView websiteTv;// 网址text
	private RelativeLayout moreInfoLayout;// 更多详细的relativelayout
	private TextView moreInfoTv;// 更多详情的text
	private RelativeLayout moreProductLayout;// 更多产品的relativelayout
	private TextView moreProductTv;// 更多产品的text
	private GestureDetector gestureDetector;
	private FileUtil fileUtil;// 文件存取类
	private ImageLoader imageLoader;
	/**
	 * Shared by fillData (initial toggle state), the favourite click handler (add or remove) and
	 * onPause (persist); membership goes through contains and remove, so it relies on
	 * ProductEntity equality.
	 */
	private List<ProductEntity> favorProductsCache;
	private String subImageUrl;// 大图路径编码后的文件名
	private String bigImageUrl;// 大图路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product_info);
		initData();
		setupView();
		fillData();
		setupListener();
		// Only a right fling acts, by finishing the activity; every other direction result is
		// ignored.
		gestureDetector = new BuileGestureExt(
				ProductDetailActivity.this,
				new BuileGestureExt.OnGestureResult() {

					@Override
					public void onGestureResult(int direction) {
						switch (direction) {
						case BuileGestureExt.GESTURE_RIGHT:
							ProductDetailActivity.this.finish();
							break;
						}
					}
				}).Buile();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch is fed to the detector before normal dispatch, so a fling that starts over a
		// button or text view still registers, while the unchanged super result keeps view clicks
		// working.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Receives only touches that no view consumed, and reports them as handled when the
		// detector did.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Storage rooted at "collect" holds saved big images; fillData reads from it and onPause
		// writes to or deletes from it.
		fileUtil = new FileUtil(this.getApplicationContext(), "collect");
		imageLoader = ImageLoader.getInstance();
		Intent intent = getIntent();
		// Callers must put the product under the key "product", as this screen does itself when it
		// opens the other screens.
		product = (ProductEntity) intent.getExtras().getSerializable("product");
		bigImageUrl = product.getBigImageUrl();
		// The encoded form of the big image URL serves as the file name of the saved copy, checked
		// in both fillData and onPause.
		subImageUrl = ToolMethod.encodeUrl(bigImageUrl);
		// The result is cast unchecked to a product list; a null result becomes an empty list so
		// the later contains, add and serialize calls have a list to work on.
		favorProductsCache = (List<ProductEntity>) ToolMethod
				.unserializeObject(this, MyfavorFilename);
		if (favorProductsCache == null) {
			favorProductsCache = new ArrayList<ProductEntity>();
		}
	}

	/**
	 * 视图初始化
	 */
	private void setupView() {
		titleTv = (TextView) findViewById(R.id.title);
		discountPriceTv = (TextView) findViewById(R.id.discount_price);
		costPriceTv = (TextView) findViewById(R.id.cost_price);
		proImgIv = (ImageView) findViewById(R.id.pro_img);
		backBt = (LinearLayout) findViewById(R.id.back);
		shoucangTbt = (ToggleButton) findViewById(R.id.shouchang_btn);
		shoucangTv = (TextView) findViewById(R.id.shoucang_tv);
		shoucangLayout = (LinearLayout) findViewById(R.id.shoucang_layout);
		buyBt = (Button) findViewById(R.id.buy);

		shoucangLayout = (LinearLayout) findViewById(R.id.shoucang_layout);
		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		shopLayout = (LinearLayout) findViewById(R.id.shop_layout);
		shopTv = (TextView) findViewById(R.id.shop_tv);
		addressLayout = (RelativeLayout) findViewById(R.id.address_layout);
		addressTv = (TextView) findViewById(R.id.address_tv);
		telephoneLayout = (RelativeLayout) findViewById(R.id.telephone_layout);
		telephoneTv = (TextView) findViewById(R.id.telephone_tv);
		websiteTv = (TextView) findViewById(R.id.website_tv);
		moreInfoLayout = (RelativeLayout) findViewById(R.id.more_info_layout);
		moreInfoTv = (TextView) findViewById(R.id.more_info_tv);
		moreProductLayout = (RelativeLayout) findViewById(R.id.more_product_layout);
		moreProductTv = (TextView) findViewById(R.id.more_product_tv);

		// The loading placeholder's aspect ratio fixes the image view's height before any real
		// image arrives.
		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
				R.drawable.img_loading);
		Bitmap bitmap = bd.getBitmap();
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) this
				.getSystemService(WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		// Full screen width times the placeholder's height-to-width ratio, in integer math with
		// the multiply first; for example, width 1080 and a 400x300 placeholder give 1080*300/400
		// = 810 px.
		int imgHeight = dm.widthPixels * bitmap.getHeight() / bitmap.getWidth();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, imgHeight);
		proImgIv.setLayoutParams(mParams);
	}

	private void fillData() {
		titleTv.setText(product.getTitle());
		discountPriceTv.setText("¥" + product.getDiscountPrice());
		costPriceTv.setText("¥" + product.getCostPrice());
		// setFlags replaces all paint flags, so anti-aliasing is passed again next to
		// strike-through to keep the crossed-out cost price smooth.
		costPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG);
		// A missing or empty shop name hides the whole shop block; otherwise an empty address or
		// phone shows a placeholder text, which the telephone click handler later compares
		// against.
		if (product.getShop() == null || product.getShop().equals("")) {
			shopLayout.setVisibility(View.GONE);
		} else {
			shopTv.setText(product.getShop());
			addressTv.setText((product.getAddress().equals("") ? "暂无地址"
					: product.getAddress()));
			telephoneTv
					.setText(product.getTelephone().equals("") ? "暂无电话"
							: product.getTelephone());
		}

		String website = product.getWebsite();
		websiteTv.setText(website);
		moreInfoTv.setText("去" + website + "查看本单更多详情");
		moreProductTv.setText("查看" + website + "今日更多团购");

		// The toggle and its label start from whether the favourites list already holds this
		// product.
		if (favorProductsCache.contains(product)) {
			shoucangTbt.setChecked(true);
			shoucangTv.setText("已收藏");
		} else {
			shoucangTbt.setChecked(false);
			shoucangTv.setText("收藏");
		}
		// Image source order: the copy saved in the "collect" folder first, then a network load if
		// ToolMethod.isShowPic allows it, otherwise only the placeholder.
		if (fileUtil.isFileExists(subImageUrl)) {
			Log.i("hehe", "从收藏文件夹获取");
			Bitmap bitmap = fileUtil.getBitmap(subImageUrl);
			proImgIv.setImageBitmap(bitmap);
		} else if(ToolMethod.isShowPic(this)){
			// Memory caching matters beyond display, since onPause looks up this URL's bitmap in
			// the loader's memory cache to save a favourite's image.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_loading)
			.showImageForEmptyUri(R.drawable.img_loading)
			.showImageOnFail(R.drawable.img_loading)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
	imageLoader.displayImage(bigImageUrl, proImgIv, options);
		}else{
			proImgIv.setImageResource(R.drawable.img_loading);
		}
	}

	private void setupListener() {
		backBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductDetailActivity.this.finish();
			}
		});
		buyBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("product", product);
				Intent intent = new Intent(ProductDetailActivity.this,
						ProductWebviewActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Each click flips the toggle, but the list, toast and label change only when membership
		// disagreed with the old toggle state; nothing is written to disk until onPause.
		shoucangLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (shoucangTbt.isChecked()) {

					shoucangTbt.setChecked(false);
					if (favorProductsCache.contains(product)) {
						favorProductsCache.remove(product);
						ToolMethod.showToast(ProductDetailActivity.this,
								"取消收藏成功");
						shoucangTv.setText("收藏");
					}
				} else {

					shoucangTbt.setChecked(true);
					if (!favorProductsCache.contains(product)) {
						// Inserting at index 0 keeps the newest favourite first.
						favorProductsCache.add(0, product);
						ToolMethod.showToast(ProductDetailActivity.this, "收藏成功");
						shoucangTv.setText("已收藏");
					}
				}
			}
		});
		shareLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtil shareUtil = new ShareUtil(ProductDetailActivity.this);
				shareUtil.ShareProduct(product);
			}
		});
		addressLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The map opens only when both longitude and latitude are non-empty; otherwise the
				// click does nothing.
				if (!product.getLng().equals("")
						&& !product.getLat().equals("")) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("product", product);
					Intent intent = new Intent(ProductDetailActivity.this,
							AddressMapActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		telephoneLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The placeholder text set in fillData means there is no number; otherwise the
				// dialer opens with the number filled in, and ACTION_DIAL does not place the call.
				if (!telephoneTv.getText().equals("暂无电话")) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + telephoneTv.getText()));
					startActivity(intent);
				}
			}
		});
		moreInfoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// For this one website label the product's location URL opens in an outside app
				// through ACTION_VIEW; for every other label it opens in ProductWebviewActivity,
				// as the buy button does.
				if (product.getWebsite().equals("58团购")) {
					Uri uri = Uri.parse(product.getLocUrl());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("product", product);
					Intent intent = new Intent(ProductDetailActivity.this,
							ProductWebviewActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		moreProductLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The whole product is handed on so WebsiteListActivity can read whatever fields
				// it needs.
				Bundle bundle = new Bundle();
				bundle.putSerializable("product", product);
				Intent intent = new Intent(ProductDetailActivity.this,
						WebsiteListActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The favourites list and the saved image are only written here, on every pause. The image
		// is saved only while the product is checked, not yet on disk, and the loader still holds
		// the bitmap of this URL in its memory cache. Unchecking deletes the saved copy.
		if (shoucangTbt.isChecked()) {
			if (!fileUtil.isFileExists(subImageUrl)) {
				List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(
						bigImageUrl, imageLoader.getMemoryCache());
				// The cache lookup can return several entries for one URI; the first is used, and
				// an empty list leaves nothing to save.
				Bitmap bitmap = bitmaps.isEmpty() ? null : bitmaps.get(0);
				if (bitmap != null && !bitmap.isRecycled())
					fileUtil.saveBitmap(subImageUrl, bitmap);
			}
		} else {
			if (fileUtil.isFileExists(subImageUrl)) {
				fileUtil.deleteOne(subImageUrl);
			}
		}
		// The whole list is written on every pause, whether or not it changed.
		ToolMethod.serializeObject(ProductDetailActivity.this,
				favorProductsCache, MyfavorFilename);
	}

}
