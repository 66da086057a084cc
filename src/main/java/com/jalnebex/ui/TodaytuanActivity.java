/*
 * Shows a city's group-buy product list, filtered by category, area and price sort, and loads it
 * page by page from a network endpoint. onCreate restores the last filter positions and image mode
 * from shared preferences, binds views and listeners, then starts the first load through fillData.
 * fillData's AsyncTask parses the page off the main thread, and onPostExecute either builds the
 * list adapter, appends to it, or switches to the loading, empty or failure layout. Scrolling to
 * the footer requests the next page until page times count reaches max. Choosing a filter in one
 * of three popup menus, or toggling image mode, goes through reload, which resets paging and
 * clears the adapter before loading again; filter positions are written to the "dataSet"
 * preferences as they are chosen, and image mode is saved in onPause.
 */
package com.jalnebex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnebex.db.AreaDao;
import com.jalnebex.db.CategoryDao;
import com.jalnebex.entity.AreaEntity;
import com.jalnebex.entity.CategoryEntity;
import com.jalnebex.entity.ProductEntity;
import com.jalnebex.parse.ProductJsonParse;
import com.jalnebex.ui.adapter.MainAreaAdapter;
import com.jalnebex.ui.adapter.MainCategoryAdapter;
import com.jalnebex.ui.adapter.ProductListAdapter;
import com.jalnebex.ui.adapter.ProductListBaseAdapter;
import com.jalnebex.ui.adapter.ProductListBigAdapter;
import com.jalnebex.ui.adapter.SortAdapter;
import com.jalnebex.ui.adapter.SubAreaAdapter;
import com.jalnebex.ui.adapter.SubCategoryAdapter;
import com.jalnebex.util.ToolMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class TodaytuanActivity extends Activity {


	private LayoutInflater inflater;
	private CategoryDao categoryDao;
	private AreaDao areaDao;

	/**
	 * Reassigned three times in initData; after it returns this points at the "dataSet"
	 * preferences, which the popup menus read and write for the saved filter positions.
	 */
	private SharedPreferences sp;

	// 网络请求的参数
	private String cityEN; // 已选择城市拼音名
	private String cityName; // 已选择中文城市名
	private String category; // 已选择分类
	private String county; // 已选择行政区
	private String zhoubian; // 已选择周边
	private String sort; // 已选价格排序方式

	// 筛选条件操作相关
	private RelativeLayout conditionCategoryLayout;
	private RelativeLayout conditionAreaLayout;
	private RelativeLayout conditionSortLayout;
	private TextView conditionCategoryTv;
	private TextView conditionAreaTv;
	private TextView conditionSortTv;
	private PopupWindow popupWindow = null;

	private String initCategoryName;
	private String initAreaName;
	private String initSortName;
	/**
	 * Display labels for the sort menu; the entry at the same index in sortEnArray is the sort
	 * value sent in the request, so both arrays must keep the same length and order, with index 0
	 * sending an empty sort.
	 */
	private String[] sortArray = { "默认排序", "价格最低", "价格最高" };
	private String[] sortEnArray = { "", "priceasc", "pricedesc" };

	// 列表相关
	private ListView tuanLv;
	private ProductListBaseAdapter adapter = null;
	/**
	 * 0 selects the small-picture adapter and styling, any other value the big-picture one; read
	 * in initData and saved in onPause.
	 */
	private int imgModel;//图片模式
	/**
	 * True at start and after each reload until the list shows rows; while true, a load hides the
	 * list behind the loading layout and shows it again when done.
	 */
	private boolean reloading = true;//是否为重新加载
	/**
	 * Set in onPreExecute and cleared in onPostExecute; the scroll listener starts no further page
	 * while it is true.
	 */
	private boolean isloading = false;//联网状态

	// 当前城市名称，更改城市，图片模式切换，搜索
	private TextView cityTv;
	private ImageView modelImgIv;
	private LinearLayout changeCityBt;
	private LinearLayout imgModelBt;
	private LinearLayout searchBt;

	//进度条
	private LinearLayout loadingLayout;
	//没有团购
	private LinearLayout noProductLayout;
	//失败点击刷新
	private LinearLayout faiLayout;

	//底部状态 1 加载更多  2 已加载完  3 加载失败
	private int footViewState;
	//列表底列表
	private View listFootView;
	private View dividerLine;
	//加载更多
	private LinearLayout loadingMoreLayout;
	//请求失败
	private LinearLayout loadingErrorLayout;

	private int max = 0; //最大数
	private int count = 12;//每页显示的条数
	private int page = 1; //当前页
	/**
	 * Kept so reload can cancel a load still running for the previous filters.
	 */
	private AsyncTask<String, Void, List<ProductEntity>> loadTask; //最近一次加载
	private String requestUrl; //请求的地址

	private ImageLoader imageLoader;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.todaytuan);
		// initData must run first: setupView reads imgModel, cityName and the inflater, and
		// setupMenuChoice shows the filter names it computes; fillData needs the views bound by
		// setupView.
		initData();
		setupView();
		setupMenuChoice();
		setupListener();
		fillData();
		HaoApplication.getInstance().addActivity(this);
	}



	/**
	 * Restores request parameters from preferences and turns saved menu positions back into filter
	 * values. A parent position of 0 is the all-entry and leaves the filter empty; a child
	 * position is shifted by one because row 0 of each sub menu stands for the parent itself, so
	 * parent 2, child 3 sends the pinyin of element 2 of parent 2's sub list, while child 0 or -1
	 * sends the parent's own pinyin.
	 */
	private void initData() {
		category = "";
		county = "";
		zhoubian = "";
		sort = "";
		categoryDao = new CategoryDao(getApplicationContext());
		areaDao = new AreaDao(getApplicationContext());
		imageLoader = ImageLoader.getInstance();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//记忆上次状态
		sp = PreferenceManager.getDefaultSharedPreferences(this);

		// imgModel lives in the default preferences, where onPause writes it; the city names come
		// from "loginStore" and default to empty strings.
		imgModel = sp.getInt("imgModel", 0);
		sp = getSharedPreferences("loginStore", MODE_PRIVATE);
		cityName = sp.getString("city", "");
		cityEN = sp.getString("cityEN", "");

		//最后点击的筛选条件
		sp = getSharedPreferences("dataSet", MODE_PRIVATE);
		// The defaults 0 and -1 mean no category was chosen before, which gives the "全部分类" label
		// and an empty category.
		int parentCategoryPos = sp.getInt("parent_category", 0);
		int childCategoryPos = sp.getInt("child_category", -1);
		CategoryEntity initCategory;
		//专门用来区分是否为全部分类
		if (parentCategoryPos > 0) {
			initCategory = categoryDao.getCategorysByPid(0).get(
					parentCategoryPos);
			if (childCategoryPos > 0) {
				CategoryEntity initSubCategory = categoryDao
						.getCategorysByPid(initCategory.getCategoryId()).get(
								childCategoryPos - 1);
				category = initSubCategory.getPinyin();
				initCategoryName = initSubCategory.getName();

			} else {
				category = initCategory.getPinyin();
				initCategoryName = initCategory.getName();
			}
		} else {
			initCategoryName = "全部分类";
		}


		int parentAreaPos = sp.getInt("parent_area", 0);
		int childAreaPos = sp.getInt("child_area", -1);
		AreaEntity initArea;
		if (parentAreaPos > 0) {
			// Unlike category, a saved area always sets county from the parent; zhoubian is set
			// only when a sub-area row above 0 was saved.
			initArea = areaDao.getAreasByPid(0).get(parentAreaPos);
			county = initArea.getPinyin();
			if (childAreaPos > 0) {
				AreaEntity initSubArea = areaDao
						.getAreasByPid(initArea.getAreaId()).get(
								childAreaPos - 1);
				zhoubian = initSubArea.getPinyin();

				initAreaName = initSubArea.getName();
			} else {
				initAreaName = initArea.getName();
			}
		} else {
			initAreaName = "全城";
		}


		// The saved index addresses both sort arrays, so it must be 0 to 2.
		int sortPos = sp.getInt("sort", 0);

		initSortName = sortArray[sortPos];
		sort = sortEnArray[sortPos];
	}

	//获取团购数据
	private void fillData() {
		// Built from the current field values on every call, so page and filters must be updated
		// before calling; empty filters are sent as empty parameters.
		requestUrl  = "http://m.tuangou.example/tg_list.php?c=" + cityEN + "&p=" + page + "&leibie=" + category + "&county=" + county + "&zhoubian=" + zhoubian + "&sort=" + sort;

		loadTask = new AsyncTask<String, Void, List<ProductEntity>>() {

			@Override
			protected void onPreExecute() {
				// Only a reload hides the list; loading a further page leaves it visible with the
				// footer's loading-more row.
				if (reloading) {
					tuanLv.setVisibility(View.GONE);
					noProductLayout.setVisibility(View.GONE);
					faiLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
				}
				isloading = true;
			}

			@Override
			protected List<ProductEntity> doInBackground(String... url) {
				ProductJsonParse parse = new ProductJsonParse(url[0]);
				List<ProductEntity> result = parse.parse();
				// Only the first non-zero total is kept; later pages never overwrite max, and
				// reload resets it for the new filters after cancelling the load still running.
				max = max == 0 && !isCancelled() ? parse.getMax() : max;
				return result;
			}

			@Override
			protected void onPostExecute(List<ProductEntity> result) {

				if (reloading) {
					loadingLayout.setVisibility(View.GONE);
					tuanLv.setVisibility(View.VISIBLE);
				}

				// A null result counts as size 0; the branches below then choose by whether an
				// adapter already exists.
				int size = (result == null) ? 0 : result.size();
				// 加载更多数据
				if (result != null && size > 0 && adapter != null) {
					// Later pages are appended to the existing adapter's data and the list is
					// refreshed in place.
					adapter.addMoreProducts(result);
					adapter.notifyDataSetChanged();
				}
				// 第一页加载数据
				else if (result != null && size > 0 && adapter == null) {
					// The adapter type is fixed when the first page arrives; switching image mode
					// therefore goes through reload, which clears the adapter.
					if (imgModel == 0) {
						adapter = new ProductListAdapter(TodaytuanActivity.this,  result);
					} else {
						adapter = new ProductListBigAdapter(TodaytuanActivity.this,result);
					}
					tuanLv.setAdapter(adapter);

					// 如果加载的团购数量小于设定数量
					if (result.size() < count) {
						// A first page shorter than count means there is nothing more, so the
						// footer rows are hidden and marked finished; for example 7 of 12 rows
						// gives state 2.
						loadingMoreLayout.setVisibility(View.GONE);
						loadingErrorLayout.setVisibility(View.GONE);
						footViewState = 2;
					}
				}
				// 第一页（全部或根据筛选条件）没有数据
				else if (result != null && size == 0 && adapter == null) {
					// An empty but non-null first page shows the tap-to-retry layout, whose click
					// calls fillData again with page still 1.
					tuanLv.setVisibility(View.GONE);
					faiLayout.setVisibility(View.VISIBLE);
					ToolMethod.showToast(TodaytuanActivity.this, "网络不给力...");
				}
				// 第～页加载数据失败
				else if (size == 0 && adapter != null) {
					// A later page that came back empty or null keeps the rows already shown and
					// switches the footer to its error row (state 3), which stops the scroll
					// listener until that row is tapped.
					loadingMoreLayout.setVisibility(View.GONE);
					loadingErrorLayout.setVisibility(View.VISIBLE);
					footViewState = 3;
					ToolMethod.showToast(TodaytuanActivity.this, "网络不给力...");
				} else {
					// Reached only when result is null and there is no adapter: the no-product
					// layout replaces the list.
					tuanLv.setVisibility(View.GONE);
					noProductLayout.setVisibility(View.VISIBLE);
				}
				// Cleared for every outcome, so the next scroll or retry can start a load.
				isloading = false;
			}

		}.execute(requestUrl);

	}

	private void setupListener() {
		changeCityBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TodaytuanActivity.this, WhichCityActivity.class);
				startActivity(intent);
			}
		});

		imgModelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restyles the list and footer at once; reload then builds a new adapter of the
				// matching type from page 1.
				if (imgModel == 0) {
					imgModel = 1;
					bigImageSetting();
				} else {
					imgModel = 0;
					smallImageSetting();
				}
				reload();
			}
		});

		searchBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TodaytuanActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});

		faiLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries the same request; adapter is still null here, so a success is handled as
				// a first page.
				fillData();
			}
		});

		loadingErrorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingErrorLayout.setVisibility(View.GONE);
				loadingMoreLayout.setVisibility(View.VISIBLE);
				// page was already advanced when this page first failed, so fillData retries that
				// same page rather than the next one.
				footViewState = 1;
				fillData();
			}
		});

		// PauseOnScrollListener forwards scroll events to the listener below; both pause flags are
		// false, so image loading is not paused while scrolling or flinging.
		tuanLv.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				false, false, new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// 如果有适配器且已停止滚动
						if (adapter != null
								&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							// The footer sits right after the last data row: with 12 rows in
							// positions 0 to 11 the footer is position 12, equal to
							// adapter.getCount(), so the two match only when the footer is the
							// last visible row.
							int position = view.getLastVisiblePosition();
							int totalCount = adapter.getCount();
							// 滚动到底部; a failed page (state 3) waits for the footer's retry
							if (position == totalCount && footViewState != 3) {
								// 如果已加载完，隐藏并设置结束标签
								if (page * count >= max) {
									loadingMoreLayout.setVisibility(View.GONE);
									loadingErrorLayout.setVisibility(View.GONE);
									footViewState = 2;
								}
								// 未加载完，加载之
								else {
									// 如果没有加载、或者不是加载失败模式，则加载
									if (!isloading && footViewState != 3) {
										// page is advanced before fillData because the URL reads
										// the field. With max 30 and count 12, pages 2 and 3 load
										// after 12 and 24 rows; once page is 3, 36 ≥ 30 hides the
										// footer and sets state 2.
										page++;
										fillData();
									}
								}
							}
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// Clears reloading once the rebuilt list shows rows, so later page loads
						// append without hiding the list behind the loading layout.
						if (adapter != null && reloading) {
							if (visibleItemCount > 0) {
								reloading = false;
							}
						}
					}
				}));

		tuanLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer was added as not selectable and the list has no header, so clicks
				// come from data rows and position indexes the adapter's items directly.
				ProductEntity productEntity = (ProductEntity) adapter
						.getItem(position);
				Bundle bundle = new Bundle();
				// The entity goes to the detail screen as a Serializable extra under the key
				// "product".
				bundle.putSerializable("product", productEntity);

				Intent intent = new Intent(TodaytuanActivity.this, ProductDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	//筛选相关
	private void setupMenuChoice() {
		conditionCategoryLayout = (RelativeLayout) findViewById(R.id.condition_category_layout);
		conditionAreaLayout = (RelativeLayout) findViewById(R.id.condition_area_layout);
		conditionSortLayout = (RelativeLayout) findViewById(R.id.condition_sort_layout);
		conditionCategoryTv = (TextView) findViewById(R.id.condition_category_text);
		conditionAreaTv = (TextView) findViewById(R.id.condition_area_text);
		conditionSortTv = (TextView) findViewById(R.id.condition_sort_text);

		// Shows the names initData derived from the saved positions.
		conditionCategoryTv.setText(initCategoryName);
		conditionAreaTv.setText(initAreaName);
		conditionSortTv.setText(initSortName);

		// Each click first makes sure the shared popup exists, then fills it with that menu's
		// content.
		conditionCategoryLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 初始化窗口
				initPopupWindow();
				// 打开分类选择窗口
				openCategoryWindow();
			}
		});
		conditionAreaLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 初始化窗口
				initPopupWindow();
				// 打开行政区选择窗口
				openAreaWindow();
			}
		});
		conditionSortLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 初始化窗口
				initPopupWindow();
				// 打开价格排序窗口
				openSortWindow();
			}
		});
	}

	private void setupView() {
		
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		noProductLayout = (LinearLayout) findViewById(R.id.no_product_layout);
		faiLayout = (LinearLayout) findViewById(R.id.fail_layout);
		
		tuanLv = (ListView) findViewById(R.id.tuan_lv);
		changeCityBt = (LinearLayout) findViewById(R.id.change_city);
		imgModelBt = (LinearLayout) findViewById(R.id.img_model);
		modelImgIv = (ImageView) findViewById(R.id.model_img);
		searchBt = (LinearLayout) findViewById(R.id.search);
		cityTv = (TextView) findViewById(R.id.city_name);
		
		// The footer holds the loading-more and error rows that footViewState tracks; it is added
		// before any adapter is set, as not selectable, and starts in the loading-more state.
		listFootView = inflater.inflate(R.layout.list_foot_view, null);
		dividerLine = listFootView.findViewById(R.id.divider_line);
		loadingMoreLayout = (LinearLayout) listFootView.findViewById(R.id.loading_more_layout);
		loadingErrorLayout = (LinearLayout) listFootView.findViewById(R.id.loading_error_layout);
		loadingErrorLayout.setVisibility(View.GONE);
		loadingMoreLayout.setVisibility(View.VISIBLE);
		tuanLv.addFooterView(listFootView, null, false);
		//底部显示加载更多
		footViewState = 1;
		
		// Applies the style for the restored image mode before the first load.
		if (imgModel == 0) {
			smallImageSetting();
		} else {
			bigImageSetting();
		}
		cityTv.setText(cityName);
	}

	/**
	 * Big-picture style: hides the footer divider, gives the list 10dp side margins and top
	 * padding, and uses 10dp transparent gaps between rows. The cast needs the list's layout
	 * params to be margin params.
	 */
	private void bigImageSetting() {
		dividerLine.setVisibility(View.GONE);
		loadingMoreLayout
				.setBackgroundResource(R.drawable.shape_category_normal);
		loadingErrorLayout
				.setBackgroundResource(R.drawable.shape_biglist_error);
		modelImgIv.setImageResource(R.drawable.button_datu);

		ViewGroup.LayoutParams params = tuanLv.getLayoutParams();
		int length = ToolMethod.dip2px(TodaytuanActivity.this, 10.0F);
		((ViewGroup.MarginLayoutParams) params).setMargins(length, 0, length, 0);

		tuanLv.setLayoutParams(params);
		tuanLv.setPadding(0, length, 0, 0);
		tuanLv.setDivider(new ColorDrawable(Color.TRANSPARENT));
		tuanLv.setDividerHeight(length);
		tuanLv.setBackgroundColor(Color.TRANSPARENT);

	}

	/**
	 * Small-picture style: undoes the big-picture margins and padding and restores the drawable
	 * divider, 1.5dp high, on a light grey background.
	 */
	private void smallImageSetting() {
		dividerLine.setVisibility(View.VISIBLE);
		loadingMoreLayout.setBackgroundColor(Color.parseColor("#f3f3f3"));
		loadingErrorLayout.setBackgroundColor(Color.parseColor("#f0f0f0"));
		modelImgIv.setImageResource(R.drawable.button_liebiao);

		ViewGroup.LayoutParams params = tuanLv.getLayoutParams();
		((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
		tuanLv.setLayoutParams(params);
		tuanLv.setPadding(0, 0, 0, 0);
		tuanLv.setDivider(getResources().getDrawable(
				R.drawable.shape_list_divider));
		tuanLv.setDividerHeight(ToolMethod.dip2px(TodaytuanActivity.this, 1.5f));
		tuanLv.setBackgroundColor(Color.parseColor("#f3f3f3"));

	}


	/**
	 * Builds the single popup shared by the three filter menus on first use only; later calls
	 * leave it as is and the open methods swap its content. Its height is taken once, from the
	 * first of the list, failure, loading or no-product layouts that has a measured height; if
	 * none has one yet, no height is set.
	 */
	public void initPopupWindow() {
		if (popupWindow == null) {

			popupWindow = new PopupWindow(TodaytuanActivity.this);


			ColorDrawable cd = new ColorDrawable(0x00000000); // 背景颜色全透明
			popupWindow.setBackgroundDrawable(cd); // 屏幕透明
			popupWindow.update();

			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

			// 设置可以触摸
			popupWindow.setTouchable(true);

			// 设置点击窗口外边窗口消失
			popupWindow.setOutsideTouchable(true);

			popupWindow.setFocusable(true);

			// 设置popupWindow的宽、高
			popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

			// 刷新页面时，不一定要显示tuan_lv，因此获取popupWindow的高时，确保可获得正确的高

			if (tuanLv.getHeight() > 0) {
				popupWindow.setHeight(tuanLv.getHeight());
			} else if (faiLayout.getHeight() > 0) {
				popupWindow.setHeight(faiLayout.getHeight());
			} else if (loadingLayout.getHeight() > 0) {
				popupWindow.setHeight(loadingLayout.getHeight());
			} else if (noProductLayout.getHeight() > 0) {
				popupWindow.setHeight(noProductLayout.getHeight());
			}

			// 点击窗口外部时关闭窗口
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A touch outside the popup closes it and is consumed.
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						popupWindow.dismiss();
						return true;
					}
					return false;
				}
			});

			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				// 关闭时恢复筛选按钮背景
				@Override
				public void onDismiss() {

					// Every filter button is reset, since any one of them may have been darkened
					// when its menu opened.
					conditionCategoryLayout
							.setBackgroundResource(R.drawable.selector_nav_btn);
					conditionAreaLayout
							.setBackgroundResource(R.drawable.selector_nav_btn);
					conditionSortLayout
							.setBackgroundResource(R.drawable.selector_nav_btn);
				}
			});
		}
	}

	/**
	 * Opens the two-level category menu preset to the saved positions: the parent list selects the
	 * saved parent and its sub list is shown, or made invisible when that parent has no children.
	 * Picking a parent with children only swaps in its sub list; picking a childless parent or any
	 * sub row saves the positions, sets category and calls reload.
	 */
	public void openCategoryWindow() {
		conditionCategoryLayout
				.setBackgroundResource(R.drawable.nav_btn_dark);
		// sp is the "dataSet" preferences here, the same store the click handlers below write.
		int parentCategoryPos = sp.getInt("parent_category", 0);
		int childCategoryPos = sp.getInt("child_category", -1);
		LinearLayout catePopLayout = (LinearLayout) inflater.inflate(
				R.layout.menu_popwindow, null);

		ListView mainCategoryLv = (ListView) catePopLayout
				.findViewById(R.id.main_menu_lv);
		final ListView erjiCategoryLv = (ListView) catePopLayout
				.findViewById(R.id.erji_menu_lv);

		erjiCategoryLv.setDivider(null);

		final MainCategoryAdapter mainCategoryAdapter = new MainCategoryAdapter(
				getApplicationContext());


		mainCategoryAdapter.setSelectedPosition(parentCategoryPos);
		mainCategoryLv.setAdapter(mainCategoryAdapter);

		List<CategoryEntity> mainCategorys = categoryDao.getCategorysByPid(0);
		List<CategoryEntity> subCategorys = categoryDao.getCategorysByPid(mainCategorys
				.get(parentCategoryPos).getCategoryId());

		final SubCategoryAdapter subCategoryAdapter = new SubCategoryAdapter(
				getApplicationContext(), subCategorys);


		subCategoryAdapter.setSelectedPosition(childCategoryPos);
		subCategoryAdapter.setParentCategory(mainCategorys
				.get(parentCategoryPos));

		erjiCategoryLv.setAdapter(subCategoryAdapter);

		// INVISIBLE rather than GONE keeps the second column's space in the layout.
		if (!categoryDao.hasChildrenCategory(mainCategorys
				.get(parentCategoryPos).getCategoryId())) {
			erjiCategoryLv.setVisibility(View.INVISIBLE);
		}

		popupWindow.setContentView(catePopLayout);

		popupWindow.update();
		popupWindow.showAsDropDown(
				findViewById(R.id.condition_category_layout), 0, 0);

		// 主分类的事件监听
		mainCategoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				mainCategoryAdapter.setSelectedPosition(position);


				CategoryEntity mainCategory = (CategoryEntity) mainCategoryAdapter
						.getItem(position);

				// The parent choice is not saved here; it is saved together with the sub row when
				// one is picked, using the main adapter's selected position.
				if (categoryDao.hasChildrenCategory(mainCategory
						.getCategoryId())) {
					erjiCategoryLv.setVisibility(View.VISIBLE);

					List<CategoryEntity> subCategorys = categoryDao
							.getCategorysByPid(mainCategory.getCategoryId());

					// This sub adapter gets no selected position, unlike the one built when the
					// menu opened.
					SubCategoryAdapter subCategoryAdapter = new SubCategoryAdapter(
							getApplicationContext(), subCategorys);
					subCategoryAdapter.setParentCategory(mainCategory);
					erjiCategoryLv.setAdapter(subCategoryAdapter);
				} else {

					sp.edit().putInt("parent_category", position).commit();
					sp.edit().putInt("child_category", -1).commit();

					// Position 0 is the all-categories row and sends an empty category.
					if (position == 0) {
						category = "";
					} else {
						category = mainCategory.getPinyin();
					}
					conditionCategoryTv.setText(mainCategory.getName());
					reload();
					popupWindow.dismiss();
				}
			}
		});

		// 二级分类的事件监听
		erjiCategoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// commit writes synchronously, so both positions are stored before reload starts.
				sp.edit()
						.putInt("parent_category",
								mainCategoryAdapter.getSelectedPosition())
						.commit();
				sp.edit().putInt("child_category", position).commit();
				CategoryEntity mainCategory;
				String categoryName;
				// Read from the list itself because the main list may have swapped in a new sub
				// adapter after the menu opened.
				SubCategoryAdapter subCategoryAdapter = (SubCategoryAdapter) parent
						.getAdapter();
				// Row 0 stands for the whole parent, so sub rows are read at position - 1: row 3
				// is element 2 of the parent's sub list.
				if (position == 0) {
					mainCategory = subCategoryAdapter.getParentCategory();
					category = mainCategory.getPinyin();
					categoryName = mainCategory.getName();
					//全部分类
					if (categoryName.equals("全部分类")){
						category = "";
					}
				} else {
					CategoryEntity subCategory = (CategoryEntity) subCategoryAdapter
							.getItem(position - 1);
					category = subCategory.getPinyin();
					categoryName = subCategory.getName();
				}

				conditionCategoryTv.setText(categoryName);

				// 获取数据
				reload();
				popupWindow.dismiss();
			}

		});

	}

	/**
	 * Mirrors the category menu for areas: a parent with sub-areas swaps in its sub list;
	 * otherwise county is set from the parent (empty for row 0) and zhoubian is cleared. A sub row
	 * keeps the parent's county and sets zhoubian from the sub-area, except row 0, which clears
	 * zhoubian and, for the "全城" parent, county too.
	 */
	private void openAreaWindow() {
		conditionAreaLayout.setBackgroundResource(R.drawable.nav_btn_dark);
		int parentAreaPos = sp.getInt("parent_area", 0);
		int childAreaPos = sp.getInt("child_area", -1);
		LinearLayout areaPopLayout = (LinearLayout) inflater.inflate(
				R.layout.menu_popwindow, null);

		ListView mainAreaLv = (ListView) areaPopLayout.findViewById(R.id.main_menu_lv);
		final ListView erjiAreaLv = (ListView) areaPopLayout.findViewById(R.id.erji_menu_lv);

		erjiAreaLv.setDivider(null);

		final MainAreaAdapter mainAreaAdapter = new MainAreaAdapter(getApplicationContext());
		mainAreaAdapter.setSelectedPosition(parentAreaPos);
		mainAreaLv.setAdapter(mainAreaAdapter);

		List<AreaEntity> mainAreas = areaDao.getAreasByPid(0);
		List<AreaEntity> subAreas = areaDao.getAreasByPid(mainAreas.get(parentAreaPos).getAreaId());
		final SubAreaAdapter subAreaAdapter = new SubAreaAdapter(getApplicationContext(), subAreas);
		subAreaAdapter.setSelectedPosition(childAreaPos);
		subAreaAdapter.setParentArea(mainAreas.get(parentAreaPos));

		erjiAreaLv.setAdapter(subAreaAdapter);

		if (!areaDao.hasChildrenArea(mainAreas.get(parentAreaPos).getAreaId())) {
			erjiAreaLv.setVisibility(View.INVISIBLE);
		}

		popupWindow.setContentView(areaPopLayout);

		popupWindow.update();

		// Anchored at the category button like the other two menus, so all three drop down from
		// the same spot.
		popupWindow.showAsDropDown(findViewById(R.id.condition_category_layout), 0, 0);
		// 主行政区的事件监听
		mainAreaLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 设置行政区的选择
				mainAreaAdapter.setSelectedPosition(position);
				// 更新从行政区列表
				AreaEntity mainArea = (AreaEntity) mainAreaAdapter.getItem(position);
				// 如果有二级行政区
				if (areaDao.hasChildrenArea(mainArea.getAreaId())) {
					erjiAreaLv.setVisibility(View.VISIBLE);
					List<AreaEntity> subAreas = areaDao.getAreasByPid(mainArea.getAreaId());
					SubAreaAdapter subAreaAdapter = new SubAreaAdapter(
							getApplicationContext(), subAreas);
					subAreaAdapter.setParentArea(mainArea);
					erjiAreaLv.setAdapter(subAreaAdapter);
				} else {
					// As with categories, -1 for the child marks that no sub-area was chosen,
					// which initData reads back as the parent alone.
					sp.edit().putInt("parent_area", position).commit();
					sp.edit().putInt("child_area", -1).commit();
					if (position == 0) {
						county = "";
					} else {
						county = mainArea.getPinyin();
					}
					zhoubian = "";
					conditionAreaTv.setText(mainArea.getName());
					reload();
					popupWindow.dismiss();
				}
			}
		});
		// 二级行政区的事件监听
		erjiAreaLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				sp.edit()
						.putInt("parent_area",
								mainAreaAdapter.getSelectedPosition()).commit();
				sp.edit().putInt("child_area", position).commit();

				AreaEntity parentArea;
				String areaName;
				SubAreaAdapter subAreaAdapter = (SubAreaAdapter) parent
						.getAdapter();

				parentArea = subAreaAdapter.getParentArea();
				county = parentArea.getPinyin();
				if (position > 0) {
					AreaEntity subArea = (AreaEntity) subAreaAdapter
							.getItem(position - 1);
					zhoubian = subArea.getPinyin();
					areaName = subArea.getName();
				} else {
					zhoubian = "";
					areaName = parentArea.getName();
					//全城
					if (areaName.equals("全城")){
						county = "";
					}
				}

				conditionAreaTv.setText(areaName);

				// 获取数据
				reload();
				popupWindow.dismiss();
			}

		});
	}

	/**
	 * Single-level sort menu: the clicked index is saved and picks both the label and the sort
	 * value from the parallel arrays.
	 */
	public void openSortWindow() {
		conditionSortLayout.setBackgroundResource(R.drawable.nav_btn_dark);
		int sortPos = sp.getInt("sort", 0);
		LinearLayout sortPopLayout = (LinearLayout) inflater.inflate(
				R.layout.menu_sort_popwindow, null);

		ListView sortLv = (ListView) sortPopLayout
				.findViewById(R.id.sort_menu_lv);


		final SortAdapter sortAdapter = new SortAdapter(
				getApplicationContext(), sortArray);


		sortAdapter.setSelectedPosition(sortPos);
		sortLv.setAdapter(sortAdapter);

		popupWindow.setContentView(sortPopLayout);

		popupWindow.update();
		popupWindow.showAsDropDown(
				findViewById(R.id.condition_category_layout),
				0, 0);


		sortLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				sp.edit().putInt("sort", position).commit();
				conditionSortTv.setText(sortArray[position]);
				sort = sortEnArray[position];
				reload();
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Starts over from page 1 for changed filters or image mode; setting max to 0 lets the next
	 * result set a new total.
	 */
	private void reload() {
		page = 1;
		max = 0;
		reloading = true;
		// Clearing the adapter makes onPostExecute treat the next result as a first page and build
		// a new adapter whose type follows the current imgModel. A load for the old filters that
		// is still running is cancelled, so its result never reaches the new list.
		loadTask.cancel(false);
		adapter = null;
		// Puts the footer back to loading-more, so a page error from the old list does not block
		// scrolling in the new one.
		loadingErrorLayout.setVisibility(View.GONE);
		loadingMoreLayout.setVisibility(View.VISIBLE);
		footViewState = 1;
		fillData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The default preferences are looked up locally because the sp field points at "dataSet";
		// initData reads imgModel from this same store.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		sp.edit().putInt("imgModel", imgModel).commit();
	}
}
