/*
 * Shows a product's web page, loaded from its location URL, inside a WebView with a toolbar for
 * back, forward and refresh, plus a progress bar and the page title. The WebViewClient keeps link
 * navigation inside the view and swaps the progress bar with the refresh icon as pages start and
 * finish. The chrome client updates progress, the title and the back and forward icons, and asks
 * the user before granting geolocation. History can be walked from the toolbar icons, from left
 * and right flings and, for going back, from the hardware back key; each step happens only when
 * the history allows it. The top-left back layout closes the screen.
 */
package com.jalnebex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnebex.entity.ProductEntity;
import com.jalnebex.util.BuileGestureExt;

@SuppressWarnings("deprecation")
public class ProductWebviewActivity extends Activity{
	private LinearLayout backBt;
	private TextView titleTv;// 标题textview
	private ProgressBar pb;
	private ImageView backIv;// 后退图片imageview
	private ImageView forwardIv;// 前进图片imageview
	private ImageView refreshIv;// 刷新图片imageview
	private WebView productWv;
	private GestureDetector gestureDetector;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product_webview);
		Intent intent = getIntent();
		// Expects the product under the key "product", as ProductDetailActivity supplies it.
		final ProductEntity product = (ProductEntity) intent.getExtras()
				.getSerializable("product");
		backBt = (LinearLayout) findViewById(R.id.back);
		pb = (ProgressBar) findViewById(R.id.pb);
		productWv = (WebView) findViewById(R.id.product_wv);
		titleTv = (TextView) findViewById(R.id.title);
		backIv = (ImageView) findViewById(R.id.back_iv);
		forwardIv = (ImageView) findViewById(R.id.forward_iv);
		refreshIv = (ImageView) findViewById(R.id.refresh_iv);
		backBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ProductWebviewActivity.this.finish();
			}
		});

		WebSettings webSettings = productWv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true); // 设置可以支持缩放
		webSettings.setBuiltInZoomControls(true); // 设置出现缩放工具
		webSettings.setUseWideViewPort(true);// 扩大比例的缩放
		webSettings.setLoadWithOverviewMode(true);// 自适应屏幕
		//启用地理定位
		webSettings.setDatabaseEnabled(true);  
		// A private app directory named "database" serves as the WebView's geolocation database
		// path.
		String dir = getDir("database", MODE_PRIVATE).getPath();  
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(dir);  
		webSettings.setDomStorageEnabled(true);  

		productWv.loadUrl(product.getLocUrl());
		productWv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The progress bar and refresh icon take turns: the bar shows while a page loads
				// and the icon once it finishes.
				pb.setVisibility(View.GONE);
				refreshIv.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pb.setVisibility(View.VISIBLE);
				refreshIv.setVisibility(View.GONE);
			}

		});

		productWv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				pb.setProgress(newProgress);
			}

			// New titles arrive as pages change, so this is also where the back and forward icons
			// switch between an active selector and a plain normal image, depending on available
			// history.
			public void onReceivedTitle(WebView view, String title) {
				titleTv.setText(title);
				if (productWv.canGoBack()) {
					backIv.setImageResource(R.drawable.selector_webview_back);
				} else {
					backIv.setImageResource(R.drawable.ic_webview_back_normal);
				}
				if (productWv.canGoForward()) {
					forwardIv
							.setImageResource(R.drawable.selector_webview_forward);
				} else {
					forwardIv
							.setImageResource(R.drawable.ic_webview_forward_normal);
				}
				super.onReceivedTitle(view, title);
			}
			// Each answer calls invoke with retain set to false, so the choice is not remembered
			// across prompts; cancelling the dialog counts as refusal.
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				new AlertDialog.Builder(ProductWebviewActivity.this)
						.setMessage(origin + " 请求获取您的位置信息")
						.setPositiveButton("允许", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						})
						.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								callback.invoke(origin, false, false);
							}
						})
						.show();
	            super.onGeolocationPermissionsShowPrompt(origin, callback);  
			}
		});

		backIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (productWv.canGoBack()) {
					productWv.goBack();
				}
			}
		});

		forwardIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (productWv.canGoForward()) {
					productWv.goForward();
				}
			}
		});

		refreshIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				productWv.reload();
			}
		});
		gestureDetector = new BuileGestureExt(
				ProductWebviewActivity.this,
				new BuileGestureExt.OnGestureResult() {

					@Override
					public void onGestureResult(int direction) {
						// A fling to the right steps back and one to the left steps forward in history.
						switch (direction) {
						case BuileGestureExt.GESTURE_RIGHT:
							if (productWv.canGoBack()) {
								productWv.goBack();
							}
							break;
						case BuileGestureExt.GESTURE_LEFT:
							if (productWv.canGoForward()) {
								productWv.goForward();
							}
							break;
						}
					}
				}).Buile();
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the detector before normal dispatch, so flings over the WebView
		// still move through history while the page keeps receiving its touches.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps back in page history while possible; with no history left, the
		// default handling takes over.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && productWv.canGoBack()) {
			productWv.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
