/*
 * Shows one website's group-buy products for the city saved in preferences, fetching them page by
 * page from a list service. fillData runs an AsyncTask that builds the request from cityEN, page
 * and uname, parses it on a background thread with ProductJsonParse, and then on the UI thread
 * either creates the adapter or appends to it. The scroll listener asks for the next page when the
 * list stops at its footer. The reloading flag decides whether a load swaps in the full-screen
 * loading view, and isloading keeps a second page request from starting while one is running.
 */
package com.jalnebex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnebex.entity.ProductEntity;
import com.jalnebex.parse.ProductJsonParse;
import com.jalnebex.ui.adapter.ProductListAdapter;
import com.jalnebex.util.ToolMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class WebsiteListActivity extends Activity {
	
	private TextView titleTv;
	private LinearLayout backBt;
	private ListView tuanLv;
	private LinearLayout loadingLayout; // 加载等待界面
	private LinearLayout noProductLayout; // 无团购界面
	private LinearLayout failLayout; // 连接失败界面
	
	// listview footer
	private View listFootView;
	private LinearLayout loadingMoreLayout; //  正在加载
	private LinearLayout loadingErrorLayout; // 加载更多 （网络连接错误）
	
	
	private int page = 1; // 当前页
	/**
	 * Total product count reported by the parser; it is filled from the first fetch that reports
	 * one and then kept for the page-limit check.
	 */
	private int max = 0; // 团购总数
	private int count = 12; // 每页显示团购数
	
	private String cityEN; // 城市英文名
	private String uname; // 网站标识
	
	/**
	 * Stays true until the list has an adapter and has shown items; while true, fillData hides the
	 * list behind the full-screen loading layout.
	 */
	private boolean reloading = true; // 是否重载
	private boolean isloading = false; // 是否在加载
	
	private ProductListAdapter adapter = null;
	private ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.website_list);
		
		// 初始化组件
		backBt = (LinearLayout) findViewById(R.id.back);
		titleTv = (TextView) findViewById(R.id.website_title);
		tuanLv = (ListView) findViewById(R.id.tuan_lv);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		noProductLayout = (LinearLayout) findViewById(R.id.no_product_layout);
		failLayout = (LinearLayout) findViewById(R.id.fail_layout);
		
		// 加入 list foot view
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listFootView = inflater.inflate(R.layout.list_foot_view, null);
		loadingMoreLayout = (LinearLayout) listFootView.findViewById(R.id.loading_more_layout);
		loadingErrorLayout = (LinearLayout) listFootView.findViewById(R.id.loading_error_layout);
		// 初始隐藏错误提示，显示正在加载
		loadingErrorLayout.setVisibility(View.GONE);
		loadingMoreLayout.setVisibility(View.VISIBLE);
		// The footer holds the load-more and retry views and is added as not selectable, so it
		// sits at position adapter.getCount(), one past the last product.
		tuanLv.addFooterView(listFootView, null, false);
		
		imageLoader = ImageLoader.getInstance();
		
		SharedPreferences sp = getSharedPreferences("loginStore", MODE_PRIVATE);
		String cityCN = sp.getString("city", "");
		cityEN = sp.getString("cityEN", "");
		
		Intent intent = getIntent();
		ProductEntity productEntity = (ProductEntity) intent.getExtras().getSerializable("product");
		titleTv.setText(productEntity.getWebsite()+cityCN+"今日团购");
		uname = productEntity.getUname();
		
		// 返回
		backBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// 重新连接
		failLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Retries the current page unchanged, since page is only advanced before a
				// scroll-triggered load.
				fillData();
			}
		});
		
		// 重新连接
		loadingErrorLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				loadingErrorLayout.setVisibility(View.GONE);
				loadingMoreLayout.setVisibility(View.VISIBLE);
				// page was already advanced when this load failed, so the retry asks for that same
				// page again.
				fillData();
			}
		});
		
		// 添加滚动监听器
		tuanLv.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, false, new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				if (adapter != null) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  // 停止滚动了
						
						int position = view.getLastVisiblePosition();
						int totalCount = adapter.getCount();
						
						// 滚动到底部（footer）时加载下一页; a failed page waits for the footer's retry
						if (position == totalCount && loadingErrorLayout.getVisibility() != View.VISIBLE) {
							// Stops paging once the pages loaded cover the total: for example page
							// 2 with count 12 gives 24, which is at least a max of 20, so the
							// footer content is hidden.
							if ((page * count) >= max) {
								loadingMoreLayout.setVisibility(View.GONE);
								loadingErrorLayout.setVisibility(View.GONE);
							}else{
								if (!isloading) {
									// The page number is raised before the fetch because fillData
									// reads page when it builds the URL.
									page ++;
									fillData();
								}
							}
						}
						
						break;
					
					default:
						break;
					}
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Clears reloading once, so later page loads leave the list visible and use only
				// the footer.
				if (adapter != null && reloading && visibleItemCount>0) {
					reloading = false;
				}
			}
		}));
		
		tuanLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				ProductEntity productEntity = (ProductEntity) adapter.getItem(position);
				
				Bundle mData = new Bundle();
				mData.putSerializable("product", productEntity);
				
				Intent intent = new Intent(WebsiteListActivity.this, ProductDetailActivity.class);
				intent.putExtras(mData);
				
				startActivity(intent);
			}
		});
		
		// 加载团购数据
		fillData();
		
	}
	
	private void fillData(){
		
		String URL = "http://m.tuan-list.example/tg_list.php?c="+cityEN+"&p="+page+"&uname="+uname;
		
		new AsyncTask<String, Void, List<ProductEntity>>() {
			
			@Override
			protected void onPreExecute() {
				if (reloading) {
					tuanLv.setVisibility(View.GONE);
					failLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
				}
				// Set on the UI thread before the background work starts, so a scroll that stops
				// during the fetch does not start another page.
				isloading = true;
			}
			
			@Override
			protected void onPostExecute(List<ProductEntity> result) {
				
				if (reloading) {
					loadingLayout.setVisibility(View.GONE);
					tuanLv.setVisibility(View.VISIBLE);
				}
				
				// A null result counts as size 0 in the checks below.
				int size = result == null ? 0 : result.size();
				
				if (result !=null && size > 0 && adapter != null) {
					
					adapter.addMoreProducts(result);
					adapter.notifyDataSetChanged();
				}
				else if (result !=null && size > 0 && adapter == null) {
					
					adapter = new ProductListAdapter(WebsiteListActivity.this, result);
					tuanLv.setAdapter(adapter);
					// A first page shorter than count means there is no second page, so the footer
					// is emptied at once.
					if (result.size() < count) {
						loadingMoreLayout.setVisibility(View.GONE);
						loadingErrorLayout.setVisibility(View.GONE);
					}
				}
				else if (result != null && size == 0 && adapter == null) {
					tuanLv.setVisibility(View.GONE);
					failLayout.setVisibility(View.VISIBLE);
					ToolMethod.showToast(WebsiteListActivity.this, "网络不给力...");
				}
				else if (size == 0 && adapter != null) {
					
					loadingMoreLayout.setVisibility(View.GONE);
					loadingErrorLayout.setVisibility(View.VISIBLE);
					ToolMethod.showToast(WebsiteListActivity.this, "网络不给力...");
				}
				else {
					tuanLv.setVisibility(View.GONE);
					noProductLayout.setVisibility(View.VISIBLE);
				}
				
				isloading = false;
			}
			
			@Override
			protected List<ProductEntity> doInBackground(String... url) {
				ProductJsonParse productsParse = new ProductJsonParse(url[0]);
				List<ProductEntity> list = productsParse.parse();
				max = (max == 0) ? productsParse.getMax() : max;
				return list;
			}
		}.execute(URL);
		
	}
}
