/*
 * Lets the user pick a city from a location fix, a scrolling list of hot and all cities, or a
 * keyword search, then loads that city's area data and opens MainTabActivity. onCreate wires the
 * views, starts a location request and fills the list from a CityDao cursor that an
 * AlphabetIndexer keeps reading. The cursor rows are also copied into citis, so a list position
 * past the adapter offset indexes both in the same order. The location listener saves its result
 * in the loginStore preferences and then posts a message to the handler, which updates
 * locationState and the header views. Every selection path ends in loadAreaData, which fetches and
 * parses areas in the background, rewrites the area table, and only after that stores the new city
 * in preferences.
 */
package com.jalnebex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalnebex.db.AreaDao;
import com.jalnebex.db.CityDao;
import com.jalnebex.entity.AreaEntity;
import com.jalnebex.entity.CityEntity;
import com.jalnebex.parse.AreaJsonParse;
import com.jalnebex.ui.adapter.CityListAdapter;
import com.jalnebex.util.ToolMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 选择城市、定位城市
 */
public class WhichCityActivity extends Activity {

    
    private TextView activityTitle;
    
    /**
     * Created in onCreate, started by getLocation, and stopped after each fix, failure or
     * onDestroy.
     */
    private LocationClient mLocationClient;
    
    /**
     * Message codes sent from the location listener to the handler so the header views change on
     * the handler's thread.
     */
    private static final int LOCATION_OK = 16;
    private static final int LOCATION_ERROR = 17;
    
    private LinearLayout locationCityLayout;
    private LinearLayout locatingLayout;
    private LinearLayout locateErrorLayout;
    private TextView locateResultTv;
    private ListView cityListLv;
    
    private EditText searchEt;
    private TextView cleanBt;
    private ListView cityResultLv;
    private LinearLayout searchResultLayout;
    
    private LinearLayout cityNowLayout;
    private RelativeLayout allCityLayout;
    
    private RelativeLayout sectionToastLayout;
    private TextView sectionToastText;
    private TextView sectionTitleTv;
    
    private LinearLayout alphabetLayout;
    private int alphabetHeight;//字母索引的高度
    
    private LinearLayout backBt;
    
    /**
     * The loginStore preferences: read for the current city ("cityEN") and the located city
     * ("location_city", "location_cityEN"), written by loadAreaData and the location listener.
     */
    private SharedPreferences sp;
    private CityDao cityDao;
    
    private CityListAdapter cityListAdapter;
    private AlphabetIndexer indexer;
    /**
     * Opened in onCreate and closed in onDestroy, since the AlphabetIndexer reads it for as long
     * as the list is shown.
     */
    private Cursor cursor;
    private int locationState = 1;// 1.定位中 2.定位成功 3.定位失败
    private String[] alphabet_arr = new String[] { "热门", "A", "B", "C", "D", "E",
            "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T",
            "W", "X", "Y", "Z" };
    
    private List<CityEntity> citis = new ArrayList<CityEntity>();//所有城市

    private String alphabet = "#ABCDEFGHJKLMNPQRSTWXYZ";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the keyboard down when the screen opens even though the search EditText is
        // present.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.which_city);
        
        setupView();
        setupListener();
        
        // The same screen serves both locating and choosing; only the title changes when the
        // caller passes select_city=true.
        if(this.getIntent().getBooleanExtra("select_city", false)){
        	activityTitle.setText("选择城市");
        }
        
        //定位
        mLocationClient = new LocationClient(this);
        // Must be set before getLocation runs, because the handler and the location click read
        // located values from it.
        sp = this.getSharedPreferences("loginStore", MODE_PRIVATE);
        cityDao = new CityDao(this);
        new Thread(){
            public void run() {
                getLocation();
            };
        }.run();
        
        
        // The adapter takes both lists; its getOffest() is the number of list positions that come
        // before the first entry of citis.
        List<CityEntity> hotCities = cityDao.findHotCity();
        cityListAdapter = new CityListAdapter(this, hotCities, citis);//热门城市
        
        // Cursor columns as read below: 0 is the name, 1 the first letter (also the indexer's
        // column), 2 the pinyin.
        cursor = cityDao.getCursor();

        //遍历城市
        if (cursor.moveToFirst()) {
            // Copies every row in cursor order, so citis.get(n) and cursor row n describe the same
            // city; both the click handler and the scroll handler rely on this.
            do {
                CityEntity cityEntity = new CityEntity();
                cityEntity.setName(cursor.getString(0));
                cityEntity.setPinyin(cursor.getString(2));
                cityEntity.setFirstWord(cursor.getString(1));
                citis.add(cityEntity);
            } while (cursor.moveToNext());
        }
        
        // AlphabetIndexer keeps reading this cursor, so it stays open until onDestroy. Its column 1
        // is the first letter, and the indexer's binary search expects rows sorted by it. Section
        // i of "#ABC...Z" maps to alphabet_arr[i], with "#" standing for 热门. Both have 23
        // entries, without I, O, U or V, and must stay in step.
        indexer = new AlphabetIndexer(cursor, 1, alphabet);
        cityListAdapter.setIndexer(indexer);
        // With no cities the adapter is not attached, so the list stays empty and its click and
        // scroll handlers get no rows.
        if(citis.size()>0){
            cityListLv.setAdapter(cityListAdapter);
        }
        
        
        //给ListView 添加onScrollListener，显示section上的title
        cityListLv.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The big letter overlay shows only while a finger drags the list and hides once
                // scrolling stops; a fling keeps whatever state the drag left.
                if(scrollState==OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                    sectionToastLayout.setVisibility(View.VISIBLE);
                }
                else if(scrollState==OnScrollListener.SCROLL_STATE_IDLE){
                    sectionToastLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Works out the section of the top row. For example, with offset 1 and
                // firstVisibleItem 40, cursor row 39 is passed to the indexer; if that row starts
                // with "C" the indexer returns 3 and alphabet_arr[3] is "C". Rows above the offset
                // all count as 热门, shown in a smaller font because the label is two characters.
                int offest = cityListAdapter.getOffest();
                String sectionLetter = "";
                String sectionTitle = "";
                if (firstVisibleItem < offest) {
                    sectionLetter = "热门";
                    sectionTitle = "热门城市";
                    sectionToastText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                } else {
                    sectionLetter = alphabet_arr[indexer
                            .getSectionForPosition(firstVisibleItem - offest)];//indexer的getSection方法从0 开始，忽略了热门城市
                    sectionTitle = sectionLetter;
                    sectionToastText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
                }
                sectionToastText.setText(sectionLetter);
                sectionTitleTv.setText(sectionTitle);
            }
        });
    }
    
    private void setupListener(){
        
        backBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                WhichCityActivity.this.finish();
            }
        });
        
        searchEt.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Lowercasing lets typed pinyin in any case be matched by findCityByKw.
                String kw = s.toString().toLowerCase(Locale.getDefault());
                if (!kw.equals("")) {
                    cleanBt.setVisibility(View.VISIBLE);
                    cityNowLayout.setVisibility(View.GONE);
                    allCityLayout.setVisibility(View.GONE);
                    searchResultLayout.setVisibility(View.VISIBLE);
                    // Any non-empty keyword hides the located-city and full-list areas and runs a
                    // fresh query on every keystroke. The result list is rebuilt from the names
                    // only, so its items are plain Strings.
                    List<CityEntity> cityList = cityDao.findCityByKw(kw);

                    String[] city_results = new String[cityList.size()];
                    for (int i = 0; i < cityList.size(); i++) {
                        city_results[i] = cityList.get(i).getName();
                    }
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                            WhichCityActivity.this, R.layout.city_now_item,
                            R.id.city_name_tv, city_results);
                    cityResultLv.setAdapter(arrayAdapter);
                } else {
                    // An empty box restores the normal layout. Clearing with cleanBt ends here
                    // too, because setText("") fires onTextChanged.
                    cleanBt.setVisibility(View.GONE);
                    searchResultLayout.setVisibility(View.GONE);
                    cityNowLayout.setVisibility(View.VISIBLE);
                    allCityLayout.setVisibility(View.VISIBLE);
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {}

            public void afterTextChanged(Editable s) {}
        });

        cleanBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                searchEt.setText("");
            }
        });

        locationCityLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on locationState: 1 only reports that locating is in progress, 2 opens the
                // located city using the name and pinyin the listener saved, 3 swaps the error
                // view for the locating view and asks for a new fix.
                switch (locationState) {
                case 1:
                    ToolMethod.showToast(WhichCityActivity.this,"正在定位...");
                    break;
                case 2:
                    // 定位成功后加载数据
                    loadAreaData(sp.getString("location_cityEN", ""),sp.getString("location_city", ""));
                    break;
                case 3:
                    // 定位失败，重新定位
                    locateErrorLayout.setVisibility(View.GONE);
                    locatingLayout.setVisibility(View.VISIBLE);
                    new Thread(){
                        public void run() {
                            getLocation();
                        };
                    }.run();
                    break;
                }
            }
        });

        cityListLv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                String pinyin = "";
                String city = "";
                List<CityEntity> hotCities = cityListAdapter.getHotCities();
                int offest = cityListAdapter.getOffest();
                // Positions below the offset index the hot city list directly. For example, with
                // offset 1, position 5 is citis.get(4).
                if (position < offest){
                    pinyin = hotCities.get(position).getPinyin();
                    city = hotCities.get(position).getName();
                }
                else{
                    pinyin = citis.get(position-offest).getPinyin();
                    city = citis.get(position-offest).getName();
                }
                loadAreaData(pinyin, city);
            }
        });

        cityResultLv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Search items carry only the city name, so the pinyin that loadAreaData needs is
                // looked up by name again.
                Adapter adpter = parent.getAdapter();
                String city = (String) adpter.getItem(position);
                String pinyin = cityDao.getPinyinByName(city);
                loadAreaData(pinyin, city);
            }
        });
    }
    
    private void setupView(){
        activityTitle = (TextView) findViewById(R.id.activity_title);
        alphabetLayout = (LinearLayout) findViewById(R.id.alphabet_layout);
        sectionToastLayout = (RelativeLayout) findViewById(R.id.section_toast_layout);
        sectionToastText = (TextView) findViewById(R.id.section_toast_text);
        locationCityLayout = (LinearLayout) findViewById(R.id.location_city_layout);
        locatingLayout = (LinearLayout) findViewById(R.id.locating);
        locateErrorLayout = (LinearLayout) findViewById(R.id.locate_error);
        locateResultTv = (TextView) findViewById(R.id.locate_result);
        cityListLv = (ListView) findViewById(R.id.city_list);
        searchEt = (EditText) findViewById(R.id.search_kw);
        cleanBt = (TextView) findViewById(R.id.clean_tv);
        cityResultLv = (ListView) findViewById(R.id.city_search_result);
        searchResultLayout = (LinearLayout) findViewById(R.id.search_result_layout);
        cityNowLayout = (LinearLayout) findViewById(R.id.city_now_layout);
        allCityLayout = (RelativeLayout) findViewById(R.id.all_city_layout);
        sectionTitleTv = (TextView) findViewById(R.id.section_title);
        backBt = (LinearLayout) findViewById(R.id.back);
    }
    
    
    /**
     * Receives LOCATION_OK or LOCATION_ERROR from the location listener. Any other message code
     * changes nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case LOCATION_OK:
                // On success the city name is read back from preferences. The listener commits it
                // before sending this message, so the value is already there.
                locationState = 2;
                locatingLayout.setVisibility(View.GONE);
                locateResultTv.setVisibility(View.VISIBLE);
                locateResultTv.setText(sp.getString("location_city", ""));
                break;
            case LOCATION_ERROR:
                locationState = 3;
                locatingLayout.setVisibility(View.GONE);
                locateErrorLayout.setVisibility(View.VISIBLE);
                break;
            }
        };
    };
    

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Splits the strip's pixel height evenly over the 23 labels. For example, 690 px gives 30
        // px per letter. The same height is used to turn a touch's y back into an index. This runs
        // on every focus change and rebuilds the strip each time.
        alphabetHeight = alphabetLayout.getHeight() / alphabet_arr.length;//获取每个字母所占高度(像素单位)
        getIndexView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the cursor the indexer reads and stops any location request still running.
        cursor.close();
        mLocationClient.stop();
    }
    
    //加载区域数据
    private void loadAreaData(final String pinyin, final String city){
    	// Choosing the city already stored as cityEN skips any reload and goes straight to the
    	// main tabs, keeping its stored areas and the dataSet preferences.
    	if(sp.getString("cityEN", "").equals(pinyin)){//选择的还是当前所在的城市
    		 Intent intent = new Intent(WhichCityActivity.this,
                     MainTabActivity.class);
             startActivity(intent);
             finish();
    	}
    	else{
    		// Fetching and parsing run off the main thread behind a dialog the user cannot cancel.
    		// The pinyin is the only parameter passed to execute().
    		new AsyncTask<String, Void, List<AreaEntity>>() {
            	
    			ProgressDialog pd;
    			
                @Override
                protected void onPostExecute(List<AreaEntity> areas) {
                    // A null or empty result is treated as a network failure. The dialog closes,
                    // the user stays on this screen, and nothing stored changes.
                    if(areas == null || areas.size() == 0){
                    	ToolMethod.showToast(WhichCityActivity.this,"网络异常，请先检查网络");
                    	pd.dismiss();
                    	
                    	return;
                    }
                    // A second background task writes the database, so the area table is changed
                    // only after a non-empty list has arrived.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            AreaDao areaDao = new AreaDao(WhichCityActivity.this);
                            // Truncating first means the table ends up holding only the new city's
                            // areas and no rows from the previous one.
                            areaDao.truncateTable();
                            areaDao.addAreas(areas);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // The city is saved only after its areas are in the table, so
                            // preferences never name a city whose areas were not written. The
                            // dataSet preferences and the application's keywords are then reset.
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("city", city);
                            editor.putString("cityEN", pinyin);
                            editor.commit();
                            
                            SharedPreferences dataSetSp = WhichCityActivity.this.getSharedPreferences("dataSet", MODE_PRIVATE);
                            dataSetSp.edit().clear().commit();
                            pd.dismiss();
                            HaoApplication.getInstance().keywords = null;
                            Intent intent = new Intent(WhichCityActivity.this,
                                    MainTabActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }.execute();
                }
                @Override
                protected void onPreExecute() {
                	// Built in onPreExecute, which runs before doInBackground, so it already
                	// exists on both exits of onPostExecute that dismiss it.
                	pd = new ProgressDialog(WhichCityActivity.this);   
                    //设置进度条风格，风格为圆形，旋转的   
            		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);   
                    //设置ProgressDialog 提示信息   
                	pd.setMessage("正在加载...");   
                    //设置ProgressDialog 的进度条是否不明确 false 就是不设置为不明确    
                	pd.setCancelable(false);   
                	pd.setIndeterminate(false);   
                    pd.show();
                }

                @Override
                protected List<AreaEntity> doInBackground(String... params) {
                    // The pinyin is the only thing the parser gets from this screen.
                    AreaJsonParse parse = new AreaJsonParse(params[0]);
                    return parse.parse();
                }
            }.execute(pinyin);
    	}
    	
    }
    
    //获取索引视图
    private void getIndexView() {
        // Each focus change builds the strip again, so the letters of the last one go first.
        alphabetLayout.removeAllViews();
        // One params object, sized from alphabetHeight, is shared by all labels, so each label is
        // as tall as the band that touches map to it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, alphabetHeight);
        for (int i = 0; i < alphabet_arr.length; i++) {
            TextView tv = new TextView(this);
            tv.setLayoutParams(params);
            tv.setText(alphabet_arr[i]);
            tv.setPadding(5, 0, 5, 0);
            alphabetLayout.addView(tv);

            // A single listener on the whole strip turns a touch's y into a label index, so the
            // touch does not depend on which TextView is under the finger.
            alphabetLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    float y = event.getY();
                    // Integer division picks the band. For example, with 30 px bands, y = 95 gives
                    // 3, which is "C". A drag above the strip gives a negative value and becomes
                    // 0. A drag below gives more than 22 and becomes 22 ("Z").
                    int selectPosition = (int) (y / alphabetHeight);
                    if (selectPosition < 0) {
                        selectPosition = 0;
                    } else if (selectPosition > alphabet_arr.length - 1) {
                        selectPosition = alphabet_arr.length - 1;
                    }
                    
                    String selectLetter = "";
                    String selectTitle = "";
                    int position = 0;
                    // Index 0 (热门) jumps to the top of the list. For letters, the index is passed
                    // to the indexer unchanged, because "#" takes section 0 in its alphabet just
                    // as 热门 does here, and the result is shifted down past the hot rows by the
                    // offset.
                    if (selectPosition == 0) {
                        selectLetter = "热门";
                        selectTitle = "热门城市";
                        position = 0;
                        sectionToastText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                    } else {
                        selectLetter = alphabet_arr[selectPosition];
                        selectTitle = selectLetter;
                        position = indexer.getPositionForSection(selectPosition)
                                + cityListAdapter.getOffest();//因为indexer的getSection不包含热门，所以要加上offest
                        sectionToastText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
                    }

                    // Press tints the strip and shows the overlay. Drag only updates the text and
                    // the list position. Any other action, such as up or cancel, sets a zero-alpha
                    // background and hides the overlay.
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        alphabetLayout.setBackgroundColor(Color.parseColor("#bbbbbbbb"));
                        sectionToastLayout.setVisibility(View.VISIBLE);
                        sectionToastText.setText(selectLetter);
                        sectionTitleTv.setText(selectTitle);
                        cityListLv.setSelection(position);

                        break;
                    
                    case MotionEvent.ACTION_MOVE:
                        sectionToastText.setText(selectLetter);
                        sectionTitleTv.setText(selectTitle);
                        cityListLv.setSelection(position);
                        break;

                    default:
                        alphabetLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
                        sectionToastLayout.setVisibility(View.GONE);
                        break;
                    }
                    // Returning true claims the gesture, so the strip keeps getting the MOVE and
                    // UP events of the same touch.
                    return true;
                }
            });

        }

    }
    
    //获取坐标
    public void getLocation() {
        // Starts the client, sets its options (GPS on, bd09ll coordinates, network first, full
        // address), registers the listener and then asks for one fix if the client reports it has
        // started.
        mLocationClient.start();
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // 设置坐标类型
        option.setCoorType("bd09ll");
        // 设置优先级
        option.setPriority(LocationClientOption.NetWorkFirst);
        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setProdName("hao224");// 设置产品线名称
        mLocationClient.setLocOption(option);

        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceivePoi(BDLocation arg0) {
            }

            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null location posts no message, so locationState stays 1 and the locating view
                // stays up.
                if (location != null) {
                    if (location.getCity() != null) {
                        // Every "市" is removed so the name matches the city names in the table.
                        // For example, "杭州市" becomes "杭州", which is then used to look up the
                        // pinyin.
                        String locationCity = location.getCity().replace("市", "");
                        CityDao cityDao = new CityDao(WhichCityActivity.this.getApplicationContext());
                        String locationCityEN = cityDao.getPinyinByName(locationCity);
                        float lng = (float) location.getLongitude();
                        float lat = (float) location.getLatitude();
                        String address = location.getAddrStr();
                        SharedPreferences sp = WhichCityActivity.this.getSharedPreferences("loginStore", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("location_city", locationCity);
                        editor.putString("location_cityEN", locationCityEN);
                        editor.putString("address", address);
                        editor.putFloat("lng", lng);
                        editor.putFloat("lat", lat);
                        // The commit finishes before the handler is told, because the handler and
                        // the later click in state 2 read these keys.
                        editor.commit();
                        mLocationClient.stop();// 停止定位
                        handler.sendEmptyMessage(LOCATION_OK);
                    } else {
                        // A fix without a city counts as a failure. State 3 lets a tap on the
                        // location row try again.
                        mLocationClient.stop();// 停止定位
                        handler.sendEmptyMessage(LOCATION_ERROR);
                    }
                }
            }
        });
        // A request is sent only when the client reports it has started. Otherwise no fix arrives
        // and locationState stays 1.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        }
    }
}
