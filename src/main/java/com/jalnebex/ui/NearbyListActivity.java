/*
 * Shows a paged list of nearby products loaded from a server, filtered by category, distance and
 * sort order chosen from three drop-down menus. onCreate reads the starting category from the
 * intent and the location from shared preferences. fillData then starts an AsyncTask that builds
 * the request from the filter fields and page number, and fills or extends the
 * ProductListNearAdapter. Menu picks change those fields and call reload, which resets paging and
 * drops the adapter so the next result replaces the list. A scroll listener asks for the next page
 * when the footer comes into view, using page, max, isloading and footViewState, which it shares
 * with the task's callbacks.
 */
package com.jalnebex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnebex.db.CategoryDao;
import com.jalnebex.entity.CategoryEntity;
import com.jalnebex.entity.ProductEntity;
import com.jalnebex.parse.ProductJsonParse;
import com.jalnebex.ui.adapter.MainCategoryAdapter;
import com.jalnebex.ui.adapter.ProductListNearAdapter;
import com.jalnebex.ui.adapter.SortAdapter;
import com.jalnebex.ui.adapter.SubCategoryAdapter;
import com.jalnebex.util.ToolMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

/**
 * 附近商品列表显示页面
 */
public class NearbyListActivity extends Activity {
    private LinearLayout backBt;
    private LinearLayout openMapBt;
    /**
     * Holds one header row (the address) and one footer row, so product rows sit at list positions
     * 1 to n and the footer sits at n + 1.
     */
    private ListView nearListLv;
    /**
     * Footer whose two child layouts show either "loading more" or a tap-to-retry error; both are
     * hidden once paging has ended.
     */
    private View listFootView;
    private LinearLayout noProductLayout;
    private LinearLayout loadingErrorLayout;
    private LinearLayout loadingLayout;
    private LinearLayout loadingMoreLayout;
    private LinearLayout faiLayout;
    /**
     * Null until the first non-empty page for the current filters arrives, and reload sets it back
     * to null; several callbacks treat null as "no list yet".
     */
    private ProductListNearAdapter adapter;
    private RelativeLayout conditionCategoryLayout;
    private TextView conditionCategoryTv;
    private RelativeLayout conditionAreaLayout;
    private TextView conditionAreaTv;
    private RelativeLayout conditionSortLayout;
    private TextView conditionSortTv;
    private ImageLoader imageLoader;
    private CategoryDao categoryDao;
    /**
     * Built once by initPopupWindow and reused for all three menus; each open method only swaps
     * its content view.
     */
    private PopupWindow popupWindow;

    private boolean reloading = true;// 是否是刷新状态
    /**
     * True from a task's onPreExecute until the end of its onPostExecute; while it is set, the
     * scroll listener does not start another page.
     */
    private boolean isloading = false;
    private LayoutInflater inflater;
    // 向服务器传送的参数
    private String category = "";
    /**
     * Radius sent as the jl parameter; it starts at 3, matching distancePos 2 and the area label
     * set in setupMenuChoice.
     */
    public int distance = 3;
    /**
     * Sort key sent to the server, taken from sortEnArray; the empty string is the default
     * nearest-first order.
     */
    public String sort = "";
    private String city;
    private float lng;
    private float lat;
    /**
     * 1-based page number put in the request; the scroll listener raises it and reload sets it
     * back to 1.
     */
    private int page = 1;
    /**
     * Total product count reported by the server; 0 means not known yet, which lets doInBackground
     * fill it in.
     */
    private int max = 0;
    /**
     * Most recently started load; reload cancels it before starting the next one.
     */
    private AsyncTask<String, Void, List<ProductEntity>> loadTask;
    /**
     * Page size compared against max in the scroll listener and against the first page's size in
     * onPostExecute.
     */
    private int count = 12;
    // 近处初始的category信息
    private String initCategoryName;
    // 菜单选项选择状态
    private int mainCategoryPos = 0;
    /**
     * Row in the sub-category menu, where row 0 stands for the parent category itself.
     */
    private int subCategoryPos = 0;
    /**
     * Index into distanceArray and distanceEnArray; 2 is the 3 km default.
     */
    private int distancePos = 2;
    /**
     * Index into sortArray and sortEnArray; 0 is the nearest-first default.
     */
    private int sortPos = 0;
    private int footViewState; // 脚部视图状态(1:正常更多, 2:加载完成, 3:加载失败)
    // 排序信息
    private String sortArray[] = { "离我最近", "价格最低", "价格最高" };
    /**
     * Server sort keys, parallel to sortArray by index.
     */
    private String sortEnArray[] = { "", "priceasc", "pricedesc" };
    // 距离数据
    private String distanceArray[] = { "1千米", "2千米", "3千米" };
    /**
     * Kilometre values, parallel to distanceArray by index.
     */
    private int distanceEnArray[] = { 1, 2, 3 };
    // 请求产品数据后台地址
    private String requestUrl;
    /**
     * The "loginStore" preferences, which supply the city, coordinates and address used on this
     * screen.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nearby_list);
        categoryDao = new CategoryDao(getApplicationContext());
        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String nearbyCategorysEn[] = getResources().getStringArray(
                R.array.near_category_en);
        String nearbyCategorys[] = getResources().getStringArray(
                R.array.near_category);

        // 一级分类菜单的位置
        int mainCategoryPoss[] = getResources().getIntArray(
                R.array.near_main_category_pos);
        // 二级分类菜单的位置
        int subCategoryPoss[] = getResources().getIntArray(
                R.array.near_sub_category_pos);

        // This one position indexes four resource arrays, so it must be in range for each, and the
        // arrays must list the same categories in the same order; with no extra it falls back to
        // 0.
        int categoryPos = getIntent().getIntExtra("category_position", 0);
        category = nearbyCategorysEn[categoryPos];
        initCategoryName = nearbyCategorys[categoryPos];
        mainCategoryPos = mainCategoryPoss[categoryPos];
        subCategoryPos = subCategoryPoss[categoryPos];

        sp = getSharedPreferences("loginStore",
                Context.MODE_PRIVATE);
        // City, latitude and longitude are read once here; missing values become an empty city and
        // 0 coordinates, which still go into every request.
        city = sp.getString("location_cityEN", "");
        lat = sp.getFloat("lat", 0);
        lng = sp.getFloat("lng", 0);

        nearListLv = (ListView) findViewById(R.id.nearby_list);
        noProductLayout = (LinearLayout) findViewById(R.id.no_product_layout);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        faiLayout = (LinearLayout) findViewById(R.id.fail_layout);
        openMapBt = (LinearLayout) findViewById(R.id.open_map);
        backBt = (LinearLayout) findViewById(R.id.back);
        // *请稍等* 所使用的脚部视图
        listFootView = inflater.inflate(R.layout.list_foot_view, null);
        loadingMoreLayout = (LinearLayout) listFootView
                .findViewById(R.id.loading_more_layout);
        loadingErrorLayout = (LinearLayout) listFootView
                .findViewById(R.id.loading_error_layout);
        // The footer starts in its "loading more" form, and footViewState is set to 1 below to
        // match.
        loadingErrorLayout.setVisibility(View.GONE);
        loadingMoreLayout.setVisibility(View.VISIBLE);
        // Passing false makes the footer unselectable, so taps on it never reach the list's item
        // click listener; its error layout has its own click handler.
        nearListLv.addFooterView(listFootView, null, false);

        // 在头部添加当前位置信息
        View locationHeadView = inflater.inflate(R.layout.location_view, null);
        TextView myLocationTv = (TextView) locationHeadView
                .findViewById(R.id.my_location_tv);
        myLocationTv.setText(sp.getString("address", ""));
        // Adding this header shifts every product to list position index + 1, which the item click
        // and scroll listeners both correct for.
        nearListLv.addHeaderView(locationHeadView, null, false);

        footViewState = 1;
        // 添加数据
        fillData();

        setupListener();
        setupMenuChoice();
    }

    /**
     * 方法描述：设置点击菜单的动作，使用popuwindow显示出来
     */
    private void setupMenuChoice() {
        conditionCategoryLayout = (RelativeLayout) findViewById(R.id.condition_category_layout);
        conditionAreaLayout = (RelativeLayout) findViewById(R.id.condition_area_layout);
        conditionSortLayout = (RelativeLayout) findViewById(R.id.condition_sort_layout);
        conditionCategoryTv = (TextView) findViewById(R.id.condition_category_text);
        conditionAreaTv = (TextView) findViewById(R.id.condition_area_text);
        conditionSortTv = (TextView) findViewById(R.id.condition_sort_text);
        // 给初始化分类和分区赋值
        conditionCategoryTv.setText(initCategoryName);
        // These labels must stay in step with the defaults of distancePos, distance, sortPos and
        // sort, or the buttons would show a filter that is not being sent.
        conditionAreaTv.setText("3千米");
        conditionSortTv.setText("离我最近");
        // 点击分类时popupwindow的动作
        conditionCategoryLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each button first makes sure the shared popup exists, because the open methods
                // use popupWindow without a null check.
                initPopupWindow();
                openCategoryWindow();
            }
        });
        // 点击分区上的动作
        conditionAreaLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initPopupWindow();
                openDistanceWindow();
            }
        });
        // 点击排序时的动作
        conditionSortLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initPopupWindow();
                openSortWindow();
            }
        });
    }

    /**
     * 初始化下拉菜单
     */
    public void initPopupWindow() {
        // Only the first call sets the popup up, so its height is fixed from whichever content
        // view was laid out at that moment.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
            // 实例化一个ColorDrawable颜色为透明
            ColorDrawable cd = new ColorDrawable(0x000000);

            // A non-null background lets the popup react to outside touches and the back key on
            // older platform versions.
            popupWindow.setBackgroundDrawable(cd);

            popupWindow.update();

            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);

            popupWindow.setWidth(LayoutParams.FILL_PARENT);
            // Height follows the first of the list, loading, failure and no-product views that has
            // a non-zero height, since these views take turns being shown; if none is laid out
            // yet, the popup keeps its default height.
            if (nearListLv.getHeight() > 0) {
                popupWindow.setHeight(nearListLv.getHeight());
            } else if (loadingLayout.getHeight() > 0) {
                popupWindow.setHeight(loadingLayout.getHeight());
            } else if (faiLayout.getHeight() > 0) {
                popupWindow.setHeight(faiLayout.getHeight());
            } else if (noProductLayout.getHeight() > 0) {
                popupWindow.setHeight(noProductLayout.getHeight());
            }
            // Outside touches dismiss the popup and are consumed; every other event returns false
            // so the popup handles it normally.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean flag = false;
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        popupWindow.dismiss();
                        flag = true;
                    }
                    return flag;
                }
            });

            // Dismissal restores the normal background of all three filter buttons, undoing the
            // dark background each open method sets.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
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
     * 弹出分类选择的popupwindow
     */
    public void openCategoryWindow() {
        conditionCategoryLayout
                .setBackgroundResource(R.drawable.nav_btn_dark);
        LinearLayout catePopLayout = (LinearLayout) inflater.inflate(
                R.layout.menu_popwindow, null);

        final ListView mainCategoryLv = (ListView) catePopLayout
                .findViewById(R.id.main_menu_lv);
        final ListView erjiCategoryLv = (ListView) catePopLayout
                .findViewById(R.id.erji_menu_lv);
        erjiCategoryLv.setDivider(null);
        // 安装一级分类的adapter
        final MainCategoryAdapter mainCategoryAdapter = new MainCategoryAdapter(
                getApplicationContext());
        mainCategoryAdapter.setSelectedPosition(mainCategoryPos);
        mainCategoryLv.setAdapter(mainCategoryAdapter);
        // 安装二级分类的adapter
        List<CategoryEntity> mainCategorys = categoryDao.getCategorysByPid(0);
        List<CategoryEntity> subCategorys = categoryDao
                .getCategorysByPid(mainCategorys.get(mainCategoryPos)
                        .getCategoryId());
        SubCategoryAdapter subCategoryAdapter = new SubCategoryAdapter(
                getApplicationContext(), subCategorys);
        subCategoryAdapter.setSelectedPosition(subCategoryPos);
        // The adapter keeps the parent so the sub-list handler can build the filter from row 0.
        subCategoryAdapter.setParentCategory(mainCategorys
                .get(mainCategoryPos));
        // A parent without children leaves the sub list invisible but still taking space, so the
        // popup keeps its two-column shape.
        if (!categoryDao.hasChildrenCategory(mainCategorys.get(mainCategoryPos)
                .getCategoryId())) {
            erjiCategoryLv.setVisibility(View.INVISIBLE);
        }
        erjiCategoryLv.setAdapter(subCategoryAdapter);

        popupWindow.setContentView(catePopLayout);
        popupWindow.update();
        // All three menus drop down from the category button, so they open at the same place.
        popupWindow.showAsDropDown(
                findViewById(R.id.condition_category_layout), 0, 0);
        // 分类菜单的事件
        mainCategoryLv
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Only the highlight moves here; mainCategoryPos changes when a final
                        // choice is made, either below or in the sub-list handler.
                        mainCategoryAdapter.setSelectedPosition(position);
                        CategoryEntity mainCategory = (CategoryEntity) mainCategoryAdapter
                                .getItem(position);
                        // A main category with children just refreshes the sub list and leaves the
                        // popup open, so the filter changes only when a leaf is picked.
                        if (categoryDao.hasChildrenCategory(mainCategory
                                .getCategoryId())) {
                            erjiCategoryLv.setVisibility(View.VISIBLE);
                            List<CategoryEntity> subCategorys = categoryDao
                                    .getCategorysByPid(mainCategory
                                            .getCategoryId());
                            SubCategoryAdapter subCategoryAdapter = new SubCategoryAdapter(
                                    getApplicationContext(), subCategorys);
                            subCategoryAdapter.setParentCategory(mainCategory);
                            erjiCategoryLv.setAdapter(subCategoryAdapter);
                        } else {
                            mainCategoryPos = position;
                            subCategoryPos = 0;
                            // Row 0 of the main list clears the category filter instead of sending
                            // its pinyin.
                            if (0 == position) {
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
        // 二级分类菜单的事件
        erjiCategoryLv
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Read from the adapter because the highlighted main row can differ from
                        // mainCategoryPos until this pick is made.
                        mainCategoryPos = mainCategoryAdapter
                                .getSelectedPosition();
                        subCategoryPos = position;
                        SubCategoryAdapter subCategoryAdapter = (SubCategoryAdapter) parent
                                .getAdapter();
                        String categoryName = "";
                        // Row 0 selects the parent category itself, and later rows map to
                        // getItem(position - 1); for example, tapping row 3 uses getItem(2), the
                        // third sub-category.
                        if (position == 0) {
                            CategoryEntity mainCategory = subCategoryAdapter
                                    .getParentCategory();
                            category = mainCategory.getPinyin();
                            categoryName = mainCategory.getName();
                            // A parent named "全部分类" clears the filter the same way main row 0
                            // does.
                            if (categoryName.equals("全部分类")) {
                                category = "";
                            }
                        } else {
                            CategoryEntity subCategory = (CategoryEntity) subCategoryAdapter
                                    .getItem(position - 1);
                            category = subCategory.getPinyin();
                            categoryName = subCategory.getName();
                        }
                        conditionCategoryTv.setText(categoryName);
                        // The filter fields are set before reload, because fillData reads them
                        // when it builds the request.
                        reload();
                        popupWindow.dismiss();
                    }
                });
    }

    /**
     * 弹出分区选项的popupwindow
     */
    public void openDistanceWindow() {
        conditionAreaLayout
                .setBackgroundResource(R.drawable.nav_btn_dark);
        LinearLayout distancePopLayout = (LinearLayout) inflater.inflate(
                R.layout.menu_sort_popwindow, null);
        final ListView distanceLv = (ListView) distancePopLayout
                .findViewById(R.id.sort_menu_lv);
        // Each open builds a fresh adapter and content view and highlights the stored choice.
        SortAdapter distanceAdapter = new SortAdapter(getApplicationContext(),
                distanceArray);
        distanceAdapter.setSelectedPosition(distancePos);
        distanceLv.setAdapter(distanceAdapter);
        popupWindow.setContentView(distancePopLayout);
        popupWindow.update();
        popupWindow.showAsDropDown(
                findViewById(R.id.condition_category_layout), 0, 0);
        // 分区选择的事件
        distanceLv
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // For example, position 1 sets distance to 2 and the label to "2千米" before
                        // reloading.
                        distancePos = position;
                        distance = distanceEnArray[position];
                        conditionAreaTv.setText(distanceArray[position]);
                        reload();
                        popupWindow.dismiss();
                    }
                });
    }

    /**
     * 弹出排序的popupwindow
     */
    public void openSortWindow() {
        conditionSortLayout
                .setBackgroundResource(R.drawable.nav_btn_dark);
        LinearLayout sortPopLayout = (LinearLayout) inflater.inflate(
                R.layout.menu_sort_popwindow, null);

        final ListView sortLv = (ListView) sortPopLayout
                .findViewById(R.id.sort_menu_lv);
        SortAdapter sortAdapter = new SortAdapter(getApplicationContext(),
                sortArray);
        sortAdapter.setSelectedPosition(sortPos);
        sortLv.setAdapter(sortAdapter);
        popupWindow.setContentView(sortPopLayout);
        popupWindow.update();
        popupWindow.showAsDropDown(
                findViewById(R.id.condition_category_layout), 0, 0);
        // 排序选择的事件
        sortLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // For example, position 2 sends "pricedesc" and shows "价格最高".
                sortPos = position;
                sort = sortEnArray[position];
                conditionSortTv.setText(sortArray[position]);
                reload();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Starts the list over for new filters, using the same fillData path as the first load.
     */
    private void reload() {
        // Paging goes back to the first page with an unknown total, and reloading brings back the
        // full-screen loading view in onPreExecute.
        page = 1;
        max = 0;
        reloading = true;
        // Clearing the adapter makes the next result build a fresh list instead of appending to
        // the old one. It also makes the scroll listener ignore events until that list exists. A
        // load for the old filters that is still running is cancelled, so its result never shows.
        loadTask.cancel(false);
        adapter = null;
        loadingErrorLayout.setVisibility(View.GONE);
        loadingMoreLayout.setVisibility(View.VISIBLE);
        // The footer returns to its "loading more" form, so an earlier "all loaded" or error state
        // does not carry over to the new filters.
        footViewState = 1;

        fillData();
    }

    /**
     * 
     * 方法描述：为按钮设置监听事件
     */
    private void setupListener() {
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        openMapBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NearbyListActivity.this,
                        BDMapActivity.class);
                startActivity(intent);
            }
        });
        // 点击失败页面时
        faiLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Retries with the same page and filters; reloading is still true here because no
                // adapter was built, so the full-screen loading view is shown again.
                fillData();
            }
        });
        // 点击脚部视图加载错误页面
        loadingErrorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The scroll listener already counted the failed page in page, so this retries
                // that same page.
                loadingErrorLayout.setVisibility(View.GONE);
                loadingMoreLayout.setVisibility(View.VISIBLE);
                footViewState = 1;

                fillData();
            }
        });
        // 显示更多数据动作
        nearListLv.setOnScrollListener(new PauseOnScrollListener(imageLoader,
                false, false, new AbsListView.OnScrollListener() {

                    // The wrapper is a PauseOnScrollListener with both pause flags false, so image
                    // loading keeps running while the list moves. When scrolling stops with the
                    // footer as the last visible row, this either marks the end of paging or asks
                    // for the next page.
                    @Override
                    public void onScrollStateChanged(AbsListView view,
                            int scrollState) {
                        // 无数据时
                        if (adapter == null) {
                            return;
                        }
                        // 停止滚动状态
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            int position = view.getLastVisiblePosition();
                            // The footer's position is the product count plus one because the
                            // header takes position 0; for example, 12 products put the footer at
                            // position 13.
                            int totalCount = adapter.getCount() + 1;
                            // 判断是否是最后的位置及脚部视图的加载状态; a failed page (state 3)
                            // waits for the footer's retry
                            if (position == totalCount && footViewState != 3) {
                                // For example, with max 20 and count 12, page 1 gives 12 < 20, so
                                // page 2 loads; on page 2, 24 >= 20 ends paging with state 2.
                                // While max is still 0 this test is false, and the next page is
                                // requested.
                                if (page * count >= max) {
                                    loadingMoreLayout.setVisibility(View.GONE);
                                    loadingErrorLayout.setVisibility(View.GONE);
                                    footViewState = 2;
                                } else if (!isloading
                                        && footViewState != 2) {
                                    // page is raised before fillData because fillData reads it
                                    // when building the request.
                                    page++;
                                    fillData();
                                }
                            }
                        }
                    }

                    // Clears reloading once a list for the current filters exists and shows rows,
                    // so later page loads skip the full-screen loading view and keep the list on
                    // screen.
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {
                        if (adapter == null || !reloading) {
                            return;
                        }
                        if (visibleItemCount > 0) {
                            reloading = false;
                        }
                    }
                }));
        // 点击商品时的动作
        nearListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // position - 1 undoes the header offset; the footer cannot reach here because it
                // was added as unselectable.
                ProductEntity productEntity = (ProductEntity) adapter
                        .getItem(position - 1);

                Intent intent = new Intent(NearbyListActivity.this,
                        ProductDetailActivity.class);
                // Passing the entity as an extra requires ProductEntity to be Serializable or
                // Parcelable.
                intent.putExtra("product", productEntity);
                startActivity(intent);
            }
        });
    }

    /**
     * 
     * 方法描述：加载附近商品数据信息
     */
    private void fillData() {
        // The request is rebuilt from the current page and filter fields on every call, so callers
        // must change those fields first.
        requestUrl = "http://m.nearbydeals.example/tg_near.php?p=" + page + "&leibie="
                + category + "&lng=" + lng + "&lat=" + lat + "&jl=" + distance
                + "&sort=" + sort + "&city=" + city;
        // The new task replaces loadTask, so reload can cancel only the latest load.
        loadTask = new AsyncTask<String, Void, List<ProductEntity>>() {
            @Override
            protected void onPreExecute() {
                // The full-screen loading view is shown only for a first load; later pages keep
                // the list visible and use the footer instead.
                if (reloading) {
                    nearListLv.setVisibility(View.GONE);
                    noProductLayout.setVisibility(View.GONE);
                    faiLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                isloading = true;
            }

            @Override
            protected void onPostExecute(List<ProductEntity> result) {
                // The list is made visible here even when a branch below then hides it in favour
                // of the failure or no-product view.
                if (reloading) {
                    loadingLayout.setVisibility(View.GONE);
                    nearListLv.setVisibility(View.VISIBLE);
                }

                // A null first page shows the no-product page. An empty first page shows the retry
                // page. An empty or null later page turns the footer into a retry button (state 3).
                // A non-empty result either starts a new adapter or is appended.
                int size = result == null ? 0 : result.size();
                if (result != null && size > 0 && adapter != null) {
                    adapter.addMoreProducts(result);
                    adapter.notifyDataSetChanged();
                } else if (result != null && size > 0 && adapter == null) {
                    adapter = new ProductListNearAdapter(NearbyListActivity.this, result);
                    nearListLv.setAdapter(adapter);
                    // 如果初始页就有数据，且数据没有一页，就隐藏脚部视图
                    if (result.size() < count) {
                        loadingMoreLayout.setVisibility(View.GONE);
                        loadingErrorLayout.setVisibility(View.GONE);
                        footViewState = 2;
                    }
                } else if (result != null && size == 0 && adapter == null) {
                    nearListLv.setVisibility(View.GONE);
                    faiLayout.setVisibility(View.VISIBLE);
                    ToolMethod.showToast(NearbyListActivity.this, "网络不给力...");
                } else if (size == 0 && adapter != null) {
                    // The products already shown stay in the adapter; only the footer changes, and
                    // the scroll listener waits until the footer is tapped.
                    loadingMoreLayout.setVisibility(View.GONE);
                    loadingErrorLayout.setVisibility(View.VISIBLE);
                    footViewState = 3;
                    ToolMethod.showToast(NearbyListActivity.this, "网络不给力...");
                } else {
                    nearListLv.setVisibility(View.GONE);
                    noProductLayout.setVisibility(View.VISIBLE);
                }
                // Cleared at the end of every branch, failures included, so a later scroll or
                // retry can load again.
                isloading = false;
            }

            @Override
            protected List<ProductEntity> doInBackground(String... url) {
                // ProductJsonParse receives the URL passed to execute, which is the requestUrl
                // built just before.
                ProductJsonParse parse = new ProductJsonParse(url[0]);
                List<ProductEntity> result = parse.parse();
                // max is read from the first response that reports one and kept while it is
                // non-zero. Later pages do not replace it; reload resets it and cancels the load
                // still running. This runs on the background thread.
                max = max == 0 && !isCancelled() ? parse.getMax() : max;

                return result;
            }
        }.execute(requestUrl);
    }
}
