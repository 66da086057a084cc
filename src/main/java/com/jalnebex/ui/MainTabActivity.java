/*
 * Hosts the app's four tab screens. On a creation where the application object's isFirstOpen flag
 * is set, it also runs two startup jobs: a server version check that may offer an update, and a
 * Baidu location lookup. The location callback stores the found city, coordinates and address in
 * the "loginStore" preferences, then reports the device to the server on a worker thread, and a
 * success is posted to the main-thread handler. If the located city differs from the chosen one,
 * the handler offers a switch that rewrites the chosen city, clears the "dataSet" cache, reloads
 * the area table and restarts this activity.
 */
package com.jalnebex.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalnebex.db.AreaDao;
import com.jalnebex.db.CityDao;
import com.jalnebex.entity.AreaEntity;
import com.jalnebex.parse.AreaJsonParse;
import com.jalnebex.util.AppUpdate;
import com.jalnebex.util.AppUpdate.VersionInfo;
import com.jalnebex.util.HttpUtil;
import com.jalnebex.util.ToolMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 主界面
 */
public class MainTabActivity extends TabActivity {
    /** 返回位置信息成功 */
    private static final int LOCATION_OK = 0x10;

    /** TabHost对象 */
    private TabHost tabHost;

    /**
     * Shared by the four tab builders to inflate each tab's indicator layout; it must be set in
     * onCreate before initTabHost runs.
     */
    private LayoutInflater inflater;
    /**
     * Baidu location client, created in onCreate and started and configured by getLocation. The
     * location callback stops it once a non-null result arrives, whether or not that result has a
     * city.
     */
    private LocationClient mLocationClient;
    /**
     * Area table access, used by the city switch flow to replace the stored areas with the newly
     * downloaded list.
     */
    private AreaDao areaDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        setContentView(R.layout.main_tab);

        // 获取TabHost
        tabHost = getTabHost();
        inflater = LayoutInflater.from(this);
        // 初始化Tab
        initTabHost();

        // 把当前的Activity加入到队列中
        HaoApplication.getInstance().addActivity(this);

        mLocationClient = new LocationClient(this);
        areaDao = new AreaDao(this);
        // The flag is cleared before the startup jobs run. A later creation, such as the restart
        // after a city switch, therefore skips the version check and the location lookup unless
        // the flag is set again.
        if(HaoApplication.getInstance().isFirstOpen) {
            HaoApplication.getInstance().isFirstOpen = false;
            // 检查版本更新
            checkVersion();
            new Thread() {
                @Override
                public void run() {
                    // 尝试获取位置信息
                    getLocation();
                }
            }.run();
        }


    }

    /**
     * 初始化Tab
     */
    private void initTabHost() {
        // Tabs appear in the order they are added, and the first one added is the tab shown when
        // the host opens.
        tabHost.addTab(getTodaytuanTab()); // 今日开团
        tabHost.addTab(getNearbyTab());  // 附近
        tabHost.addTab(getMyfavorTab());  // 我的收藏
        tabHost.addTab(getSettingTab()); // 设置
    }

    /**
     * 今日开团
     */
    private TabSpec getTodaytuanTab() {
        Intent intent = new Intent(this, TodaytuanActivity.class);
        // The tag names the tab inside the TabHost. The indicator is a custom inflated view, and
        // the content is a whole activity launched by the intent.
        TabSpec spec = tabHost.newTabSpec("todayTuan");
        spec.setIndicator(inflater.inflate(R.layout.tab_nav_todaytuan, null));
        spec.setContent(intent);
        return spec;
    }

    /**
     * 附近
     */
    private TabSpec getNearbyTab() {
        Intent intent = new Intent(this, NearbyActivity.class);
        // Same pattern as the first tab, with its own tag, indicator layout and activity.
        TabSpec spec = tabHost.newTabSpec("nearby");
        spec.setIndicator(inflater.inflate(R.layout.tab_nav_nearby, null));
        spec.setContent(intent);
        return spec;
    }

    /**
     * 我的收藏
     */
    private TabSpec getMyfavorTab() {
        Intent intent = new Intent(this, MyfavorProductsActivity.class);
        TabSpec spec = tabHost.newTabSpec("myfavor");
        spec.setIndicator(inflater.inflate(R.layout.tab_nav_myfavor, null));
        spec.setContent(intent);
        return spec;
    }

    /**
     * 设置
     */
    private TabSpec getSettingTab() {
        Intent intent = new Intent(this, SettingActivity.class);
        TabSpec spec = tabHost.newTabSpec("setting");
        spec.setIndicator(inflater.inflate(R.layout.tab_nav_setting, null));
        spec.setContent(intent);
        return spec;
    }

    /**
     * 检查客户端版本更新
     */
    private void checkVersion() {
        new AsyncTask<Void, Void, VersionInfo>() {
            // Kept as a field of the task so the background fetch and onPostExecute share one
            // AppUpdate; getVersionName gives the installed version to compare with the server's.
            private AppUpdate appUpdate = new AppUpdate(MainTabActivity.this);
            @Override
            protected VersionInfo doInBackground(Void... params) {
                // Runs off the main thread; a null result makes onPostExecute do nothing.
                return appUpdate.getServerVersion();
            }

            @Override
            protected void onPostExecute(VersionInfo serverVersion) {
                if(serverVersion != null) {
                    // 读取保存的配置文件
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainTabActivity.this);
                    String lastVersion = sp.getString("lastVersion", ""); // 读取上一次提醒对话框所显示的版本号
                    Boolean isShowUpdate = sp.getBoolean("isShowUpdate", true); // 读取上次对话框的显示与否

                    String versionName = appUpdate.getVersionName();
                    String serverVersionName = serverVersion.getVersionName();
                    // Only string inequality counts, so any differing server name leads toward the
                    // dialog, even one for an older version.
                    if(!versionName.equals(serverVersionName)) {
                        /**
                         * 当期版本名与服务器上版本名不同，即客户端上的版本号与服务器上的版本号不同
                         * 1.上次对话框的提醒版本与当期提醒版本相同，并且isShowUpdate==true
                         * 2.上次对话框的提醒版本与当期提醒版本不同
                         */
                        if(!lastVersion.equals(serverVersionName) || (lastVersion.equals(serverVersionName) && isShowUpdate)) {
                            // 保存当期即将提醒的版本号，用于下次提醒对话框时判断
                            SharedPreferences.Editor editor = sp.edit();
                            // The condition above reduces to: show unless this same server version
                            // was already recorded with isShowUpdate false. For example, last
                            // "1.2" and server "1.3" shows the dialog, while last "1.3" with
                            // isShowUpdate false stays silent. Recording the version with true
                            // before showing prepares that check for the next launch.
                            editor.putString("lastVersion", serverVersionName);
                            editor.putBoolean("isShowUpdate", true);
                            editor.commit();

                            // Called from onPostExecute, so the dialog is built on the main
                            // thread.
                            appUpdate.showUpdateDialog(serverVersion);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * 尝试获取所在城市
     */
    public void getLocation() {
        // The client is started before the options are set; the isStarted check at the end decides
        // whether an explicit request is issued.
        mLocationClient.start();// 开启定位服务
        // 百度地图定位相关选项
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setPriority(LocationClientOption.NetWorkFirst); // 设置网络优先
        option.setAddrType("all"); // 返回的定位结果包含详细地址等信息


        // 定位提供方的自定义名称，请填写符合您APP特征信息的字符串，该字符串代表您的APP名字,用于网络定位时进行区分
        option.setProdName("YOUR_PROD_NAME");

        // The options apply from here on; the listener registered next receives the result.
        mLocationClient.setLocOption(option);
        // 注册一个监听地位结果变化的listener
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceivePoi(BDLocation poi) {
            }

            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null location is ignored and leaves the client running; a location without a
                // city only stops the client.
                if(location != null) {
                    if(location.getCity() != null) {
                        // 获取当前所在的城市
                        String city = location.getCity().replace("市", "");

                        // 将城市名转化为拼音
                        CityDao cityDao = new CityDao(getApplicationContext());
                        // The suffix 市 was stripped first, so "北京市" becomes "北京" and the lookup
                        // uses the bare name. The pinyin is used later by the server request and
                        // the area download.
                        String cityEN = cityDao.getPinyinByName(city);
                        // Coordinates are narrowed from double to float to fit putFloat.
                        float lng = (float) location.getLongitude(); // 获取经度信息
                        float lat = (float) location.getLatitude(); // 获取纬度信息
                        String address = location.getAddrStr(); // 地址信息

                        // 百度LBS定位保存的数据
                        SharedPreferences sp2 = getSharedPreferences("loginStore", MODE_PRIVATE);
                        Editor editor = sp2.edit();
                        // The location_* keys are kept apart from the chosen city and cityEN keys,
                        // so the handler can compare the two later.
                        editor.putString("location_city", city);
                        editor.putString("location_cityEN", cityEN);
                        editor.putString("address", address);
                        editor.putFloat("lng", lng);
                        editor.putFloat("lat", lat);
                        editor.commit();

                        // 停止定位服务
                        mLocationClient.stop();

                        // The blocking HTTP request runs on its own thread and uses cityEN
                        // captured from the enclosing callback.
                        new Thread() {
                            @Override
                            public void run() {
                                String phone = "";
                                try {
                                    // The model name can contain spaces or other characters not
                                    // allowed in a query string. If encoding fails, phone stays
                                    // empty.
                                    phone = URLEncoder.encode(Build.MODEL, "UTF-8");
                                } catch (UnsupportedEncodingException e) {}
                                StringBuilder sb = new StringBuilder();
                                sb.append("http://m.tuangou.example");
                                sb.append("/login_store.php?code=");
                                // The query carries the device code, the city pinyin, the encoded
                                // model and the Android release string.
                                sb.append(ToolMethod.getDeviceCode(MainTabActivity.this));
                                sb.append("&city="+cityEN);
                                sb.append("&phone="+phone);
                                sb.append("&version="+Build.VERSION.RELEASE);
                                String result = HttpUtil.getRequest(sb.toString());
                                // Any reply other than the literal 失败 counts as success. The
                                // message goes through handler so that the dialog is built on the
                                // main thread.
                                if(!result.equals("失败")) {
                                    handler.sendEmptyMessage(LOCATION_OK);
                                }
                            };
                        }.start();
                    } else {
                        // 停止定位服务
                        mLocationClient.stop();
                    }
                }
            }
        });

        // requestLocation is only sent if the client reports that it has started.
        if(mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        }
    }

    /**
     * Created as a field initializer on the main thread, so its messages are handled there even
     * when the request thread sends them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOCATION_OK:
                    SharedPreferences sp = getSharedPreferences("loginStore", MODE_PRIVATE);
                    // With no chosen city stored, the empty default differs from the located city,
                    // so the dialog appears.
                    String city = sp.getString("city", "");
                    String locationCity = sp.getString("location_city", "");
                    if(!city.equals(locationCity)) {
                        // 切换城市
                        showChangeCityDialog();
                    }
                    break;

                default:
                    break;
            }
        };
    };

    /**
     * 切换城市提醒对话框
     */
    private void showChangeCityDialog() {
        // Reads the located city saved by the location callback; the final locals are captured by
        // the button listener.
        final SharedPreferences sp = getSharedPreferences("loginStore", MODE_PRIVATE);
        final String locationCity = sp.getString("location_city", "");
        final String locationCityEN = sp.getString("location_cityEN", "");
        AlertDialog.Builder builder = new Builder(this);
        builder.setTitle("提示").setMessage("你当前所在的城市为"+locationCity+"，是否切换至"+locationCity+"？")
        .setPositiveButton("确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 保存新城市信息
                SharedPreferences.Editor editor = sp.edit();
                // Copying the located city into the chosen-city keys also makes the handler's
                // comparison equal, so the same switch is not offered again.
                editor.putString("city", locationCity);
                editor.putString("cityEN", locationCityEN);
                editor.commit();

                // 清空缓存
                SharedPreferences sp2 = getSharedPreferences("dataSet", MODE_PRIVATE);
                // The whole dataSet file is wiped, not only entries for the old city.
                sp2.edit().clear().commit();

                // Chain of tasks: show a spinner, download and parse the area list for the city
                // pinyin, then replace the area table on a second task before restarting.
                new AsyncTask<String, Void, List<AreaEntity>>() {
                    private ProgressDialog pd;

                    @Override
                    protected void onPostExecute(final List<AreaEntity> result) {
                        // An empty list is treated as a network failure. The spinner closes, the
                        // city keys written above stay changed, and the area table is left as it
                        // was.
                        if(result.size()==0) {
                            ToolMethod.showToast(MainTabActivity.this, "网络异常，请先检查网络");
                            pd.dismiss();
                        } else {
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    // Truncating and then inserting leaves the table holding only
                                    // the new city's areas; both run in the background because
                                    // they touch the database.
                                    areaDao.truncateTable();
                                    areaDao.addAreas(result);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    // The spinner is dismissed only after the table has been
                                    // rewritten.
                                    pd.dismiss();
                                    // 跳转到首页
                                    Intent intent = new Intent(MainTabActivity.this, MainTabActivity.class);
                                    // A new MainTabActivity is started and this one is finished,
                                    // so every tab reloads with the new city; onCreate skips the
                                    // startup jobs because isFirstOpen was already cleared.
                                    startActivity(intent);
                                    finish();
                                }
                            }.execute();
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        // Created in onPreExecute on the main thread, so it is showing before the
                        // download starts. It is not cancelable, so it stays until one of the
                        // branches dismisses it.
                        pd = new ProgressDialog(MainTabActivity.this);
                        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        pd.setMessage("正在加载...");
                        pd.setCancelable(false);
                        pd.setIndeterminate(false);
                        pd.show();
                    }

                    @Override
                    protected List<AreaEntity> doInBackground(String... params) {
                        // params[0] is the city pinyin passed to execute.
                        AreaJsonParse parse = new AreaJsonParse(params[0]);
                        return parse.parse();
                    }
                }.execute(locationCityEN);
            }
        }).setNegativeButton("取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back presses reach here before the tab activities. Only the down event opens the dialog,
        // so one press shows one dialog.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 弹出退出提示
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("确定退出团购大全？")
                    .setPositiveButton("退出", new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Exits through the application object, which holds the activity list
                            // this screen joined in onCreate.
                            HaoApplication.getInstance().exit();
                        }
                    })
                    .setNegativeButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setCancelable(false);
            // Because setCancelable(false) is set, only the two buttons close the dialog.
            dialog.create().show();

        }
        // Back, down and up, stays here; every other key goes on to the tabs.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }
}
