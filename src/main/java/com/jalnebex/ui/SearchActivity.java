/*
 * Runs a city-scoped deal search: hot keywords fill a grid, and choosing one, picking a suggestion
 * or pressing search each set kw and call reload(), which resets paging and calls fillData().
 * fillData() fetches one page in the background, and its onPostExecute either starts a new list
 * adapter or appends to the current one. Scrolling until the footer shows loads the next page
 * until page*count reaches max. The footer's error row retries a failed page. Paging state is
 * shared in page, max, adapter, isReloading, isloading and footViewState; only max is written off
 * the main thread.
 */
package com.jalnebex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnebex.db.KeywordDao;
import com.jalnebex.entity.ProductEntity;
import com.jalnebex.parse.KeywordJsonParse;
import com.jalnebex.parse.ProductJsonParse;
import com.jalnebex.ui.adapter.KeywordAdapter;
import com.jalnebex.ui.adapter.ProductListAdapter;
import com.jalnebex.util.ToolMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SearchActivity extends Activity{

	private LinearLayout backBt, hotKeywordLayout,
			loadingKeywordLayout, loadingLayout, loadingMoreLayout, loadingErrorLayout;
	private AutoCompleteTextView keywordEt;
	private Button searchBt;
	private TextView cleanBt;
	/**
	 * city is used only in the hint; cityEN goes into the keyword request and every search URL; kw
	 * is the current term, set before each reload().
	 */
	private String city, cityEN, kw;

	private GridView keywordGv;
	private ListView tuanLv;
	private ProductListAdapter adapter;
	private KeywordAdapter keywordAdapter;
	private ImageLoader imageLoader;
	private KeywordDao keywordDao;
	private View listFootView;
	/**
	 * Held so reload() can cancel the request still running for the previous search.
	 */
	private AsyncTask<String, Void, List<ProductEntity>> loadTask;
	
	// footViewState: 1 = loading, 2 = everything loaded, 3 = loading more failed
	private int max = 0, page = 1, count = 12, footViewState;
	/**
	 * isReloading starts true so the first page shows the full-screen loading view; isloading
	 * stops the scroll listener from starting a second page request while one runs.
	 */
	private boolean isReloading = true, isloading = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
		setContentView(R.layout.search);
		keywordDao = new KeywordDao(this);
		imageLoader = ImageLoader.getInstance();
		setupView();
		setupListener();
		// The city chosen elsewhere is stored in "loginStore"; with none saved, both strings are
		// empty.
		SharedPreferences sp = getSharedPreferences("loginStore", Context.MODE_PRIVATE);
		city = sp.getString("city", "");
		cityEN = sp.getString("cityEN", "");
		keywordEt.setHint("搜索" + city + "的团购" );
		// Returns the application-wide keyword array if one is cached, otherwise parses a fresh
		// one for cityEN; onPostExecute stores it back, so later openings skip the request.
		new AsyncTask<String, Void, String[]>(){

			@Override
			protected String[] doInBackground(String... params) {
				String[] ss = null;
				if(HaoApplication.getInstance().keywords == null){
					KeywordJsonParse parse = new KeywordJsonParse(params[0]);		
					ss = parse.parse();				
				}else{
					ss = HaoApplication.getInstance().keywords;
				}
				return ss;
			}
			
			@Override
			protected void onPostExecute(String[] result) {
				
				// A null array or a null first entry counts as a failed load: the spinner goes
				// away but the grid stays hidden.
				if(result != null && result[0] != null){
					HaoApplication.getInstance().keywords = result;
					loadingKeywordLayout.setVisibility(View.GONE);
					keywordGv.setVisibility(View.VISIBLE);
					ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(SearchActivity.this, 
					R.layout.keyword_item, R.id.keyword, HaoApplication.getInstance().keywords);
					// The grid shows the cached array itself, so a grid position indexes straight
					// into it.
					keywordGv.setAdapter(arrayAdapter);
				}else{
					ToolMethod.showToast(SearchActivity.this, "网络异常，请检查网络");
					loadingKeywordLayout.setVisibility(View.GONE);
				}
				
			}

			@Override
			protected void onPreExecute() {
				keywordGv.setVisibility(View.GONE);
				loadingKeywordLayout.setVisibility(View.VISIBLE);
			}

			
		}.execute(cityEN);
	}

	/**
	 * 填充更多数据
	 */
	private void fillData() {
		String requestUrl = "";
		try {
			// kw is URL-encoded as UTF-8 (a space becomes "+"), while cityEN is appended as is.
			// UTF-8 is a charset every Java runtime must support, so the catch leaves requestUrl
			// empty only in theory.
			requestUrl = "http://m.tuangou.example/tg_list.php?c=" + cityEN + "&kw=" + URLEncoder.encode(kw, "UTF-8") + "&p=" + page;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Uses page as it stands: the scroll listener increments it first, while the footer retry
		// does not, so a failed page is requested again.
		loadTask = new AsyncTask<String, Void, List<ProductEntity>>() {

			protected void onPreExecute() {
				// Only the first page of a search swaps the list and hot keywords for the
				// full-screen loader; later pages load under the footer, because onScroll clears
				// isReloading once rows are visible.
				if(isReloading){
					adapter = null;
					tuanLv.setVisibility(View.GONE);
					hotKeywordLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
				}				
				// Set and cleared on the main thread, so the scroll listener sees a request in
				// flight until onPostExecute finishes.
				isloading = true;
			}

			@Override
			protected void onPostExecute(List<ProductEntity> result) {
				if(isReloading){
					loadingLayout.setVisibility(View.GONE);
					tuanLv.setVisibility(View.VISIBLE);
				}
				// Outcomes: items with an adapter are appended; items without one become page one;
				// an empty list with no adapter returns to hot keywords; an empty or null page while
				// paging sets footer state 3; null otherwise reports that nothing was found.
				int size = result == null ? 0 : result.size();
				if (result != null && size > 0 && adapter != null) {
					adapter.addMoreProducts(result);
					adapter.notifyDataSetChanged();
				} else if (result != null && size > 0 && adapter == null) {
					adapter = new ProductListAdapter(SearchActivity.this, result);
					tuanLv.setAdapter(adapter);
					// A short first page ends paging at once: with 7 rows, 7 < 12, so the footer
					// is hidden and state becomes 2 without waiting for the max check.
					if(result.size() < count){
						loadingMoreLayout.setVisibility(View.GONE);
						loadingErrorLayout.setVisibility(View.GONE);
						footViewState = 2;
					}
				} else if(result != null && size == 0 && adapter == null){
					ToolMethod.showToast(SearchActivity.this, "网络异常，请检查网络后重新搜索");
					tuanLv.setVisibility(View.GONE);
					hotKeywordLayout.setVisibility(View.VISIBLE);
				} else if(size == 0 && adapter != null){
					loadingMoreLayout.setVisibility(View.GONE);
					loadingErrorLayout.setVisibility(View.VISIBLE);
					footViewState = 3;
					ToolMethod.showToast(SearchActivity.this, "网络不给力...");
				}else{
					ToolMethod.showToast(SearchActivity.this, "没有搜索到你想要的信息");
					tuanLv.setVisibility(View.GONE);
					hotKeywordLayout.setVisibility(View.VISIBLE);
				}
				isloading = false;
			}

			@Override
			protected List<ProductEntity> doInBackground(String... url) {
				ProductJsonParse parse = new ProductJsonParse(url[0]);
				List<ProductEntity> result = parse.parse();
				// max is read only from the first response after reload() resets it to 0. With max
				// 30: after page 2, 24 < 30 loads page 3; after that, 36 >= 30 stops. A load that
				// reload() cancelled leaves it to the new search.
				max = max == 0 && !isCancelled() ? parse.getMax() : max;
				return result;
			}
		}.execute(requestUrl);
	
	}

	/**
	 * Finds the views and adds the footer to the list before any adapter is set, starting it in
	 * the loading state.
	 */
	private void setupView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		backBt = (LinearLayout) findViewById(R.id.back);
		keywordEt = (AutoCompleteTextView) findViewById(R.id.keyword_et);
		searchBt = (Button) findViewById(R.id.search_bt);
		cleanBt = (TextView) findViewById(R.id.clean_tv);		
		hotKeywordLayout = (LinearLayout) findViewById(R.id.hot_keyword_layout);
		keywordGv = (GridView) findViewById(R.id.keyword_gv);	
		tuanLv = (ListView) findViewById(R.id.tuan_lv);		
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadingKeywordLayout = (LinearLayout) findViewById(R.id.loading_keyword);
		listFootView = inflater.inflate(R.layout.list_foot_view, null);
		loadingMoreLayout = (LinearLayout) listFootView.findViewById(R.id.loading_more_layout);
		loadingErrorLayout = (LinearLayout) listFootView.findViewById(R.id.loading_error_layout);
		loadingErrorLayout.setVisibility(View.GONE);
		loadingMoreLayout.setVisibility(View.VISIBLE);
		// Passing false for isSelectable keeps footer taps out of onItemClick, so any position
		// there indexes a product.
		tuanLv.addFooterView(listFootView, null, false);
		footViewState = 1;
	}

	private void setupListener() {
		// With both pause flags false, images keep loading during scroll and fling, and every
		// scroll event is passed on to the inner listener.
		tuanLv.setOnScrollListener(new PauseOnScrollListener(imageLoader, false,
				false, new OnScrollListener() {

					public void onScrollStateChanged(AbsListView view, int scrollState) {
						
						if(adapter != null){
							
							if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
								int position = view.getLastVisiblePosition();
								int totalCount = adapter.getCount();
								// With no header, the footer sits at index adapter.getCount(). For
								// example, with 12 items the footer is 12, so this fires only once
								// the footer is on screen. A failed page (state 3) waits for the
								// footer's retry.
								if (position == totalCount && footViewState != 3) {
									if (page * count >= max) {
										loadingMoreLayout.setVisibility(View.GONE);
										loadingErrorLayout.setVisibility(View.GONE);
										footViewState = 2;
									} else {
										// Guards against a second idle event while a page is
										// loading, which would otherwise increment page twice.
										if (!isloading && footViewState != 3) {
											page++;
											fillData();
										}
									}
								}
							}
						}
					}

					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						if(adapter != null){
							// Ends the reload phase at the first scroll callback with visible rows
							// once an adapter exists.
							if(isReloading && visibleItemCount > 0){
								isReloading = false;
							}
						}
					}
				}));
		tuanLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no header and an unselectable footer, the list position matches the adapter
				// position.
				ProductEntity productEntity = (ProductEntity) adapter.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("product", productEntity);
				Intent intent = new Intent(SearchActivity.this, ProductDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Retrying puts the footer back to loading (state 1) and fetches the same page again.
		loadingErrorLayout.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				loadingErrorLayout.setVisibility(View.GONE);
				loadingMoreLayout.setVisibility(View.VISIBLE);
				footViewState = 1;
				fillData();
			}
		});
		keywordEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		backBt.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				SearchActivity.this.finish();
			}
		});
		// The clear button shows only while the field has text; every edit rebuilds the suggestion
		// adapter from keywordDao for the current text.
		keywordEt.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().equals("")){
					cleanBt.setVisibility(View.GONE);
				}else{
					cleanBt.setVisibility(View.VISIBLE);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				String keyword = s.toString();
				keywordAdapter = new KeywordAdapter(
						SearchActivity.this, 0, keywordDao.getKeyword(keyword), false);
				keywordEt.setAdapter(keywordAdapter);
			}
		});
		// Tapping the field rebuilds the adapter, passing whether the text is empty, and forces
		// the dropdown open, so entries appear even before typing.
		keywordEt.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				String keyword = keywordEt.getText().toString();
				boolean isEmpty = keyword.equals("");
				keywordAdapter = new KeywordAdapter(
						SearchActivity.this, 0, keywordDao.getKeyword(keyword), isEmpty);
				keywordEt.setAdapter(keywordAdapter);
				keywordEt.showDropDown();	
			}
		});
		keywordEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// AutoCompleteTextView writes the chosen entry into the field before this listener
				// runs, so the text read here is the selection. The fixed entry compared next
				// empties the keyword table instead of searching.
				String chooseKey = keywordEt.getText().toString();
				if(chooseKey.equals("清空历史记录")){
					keywordDao.truncateTable();
					keywordEt.setText("");
				}else{
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
		            imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		            // A picked suggestion searches without being added to the keyword table again.
		            kw = chooseKey;
					reload();
				}
			}
		
		});
		cleanBt.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				keywordEt.setText("");
			}
		});
		searchBt.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				String keyword = keywordEt.getText().toString();
				// Empty input only shows a toast; only this path adds the keyword to keywordDao
				// before searching.
				if(!keyword.equals("")){
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
		            imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
					keywordDao.addKeyword(keyword);					
					kw = keyword;
					reload();
				}else{
					ToolMethod.showToast(SearchActivity.this,
							"请输入要搜索的关键词");
				}
			}
		});
		keywordGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid positions index the same cached array the grid adapter was built from; a
				// grid search is not added to keywordDao.
				kw = HaoApplication.getInstance().keywords[position];
				keywordEt.setText(kw);
				reload();
			}
		});
	}

	/**
	 * 重新搜索变量重置
	 */
	private void reload(){
		// Resets paging so the next response is treated as page one and max is read again. A load
		// for the previous search that is still running is cancelled, so its rows never show.
		if(loadTask != null){
			loadTask.cancel(false);
		}
		page = 1;
		max = 0;
		isReloading = true;
		adapter = null;
		loadingErrorLayout.setVisibility(View.GONE);
		loadingMoreLayout.setVisibility(View.VISIBLE);
		footViewState = 1;
		fillData();
	}
	

}
