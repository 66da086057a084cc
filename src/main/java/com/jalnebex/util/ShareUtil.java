/*
 * Lets the user share a product as plain text through one of a filtered set of installed apps.
 * getShareAppList queries the apps that accept a text/plain send, keeps only those whose package
 * name or label matches fixed keywords, and wraps each in an AppInfo; ShareProduct shows them
 * through ShareAdapter in a single-choice dialog and sends the composed text straight to the
 * chosen activity. AppInfo and ShareAdapter are inner classes, so each instance belongs to a
 * ShareUtil.
 */
package com.jalnebex.util;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnebex.entity.ProductEntity;
import com.jalnebex.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p>Description: 分享工具类</p>
 */
public class ShareUtil {

    private Context context;
    /**
     * 功能： 构造函数
     * 
     */
    public ShareUtil(Context context) {
        super();
        this.context = context;
    }

    /**
     * 功能：获得所有分享的应用程序
     * @param context
     * @return
     */
    public List<ResolveInfo> getShareApps(Context context) {
        List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        PackageManager pManager = context.getPackageManager();
        // Lists every activity that accepts a plain-text ACTION_SEND in the default category;
        // flags 0 adds no further filtering, and the empty list above is simply replaced.
        mApps = pManager.queryIntentActivities(intent, 0);
        return mApps;
    }
    
    /**
     * 
     * <p>Title: getShareAppList</p>
     * <p>Description: 获得分享软件对象类表</p>
     * @return
     */
    public List<AppInfo> getShareAppList(){
        List<AppInfo> shareAppInfos = new ArrayList<AppInfo>();;
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = this.getShareApps(context);
        // A null query result gives null rather than an empty list, so callers must check for
        // both.
        if(resolveInfos==null){
            return null;
        }
        for(ResolveInfo resolveInfo:resolveInfos){
            // Lower-cased only for matching; the package name as returned is what gets stored and
            // launched.
            String packageName = resolveInfo.activityInfo.packageName.toLowerCase(Locale.getDefault());
            String label = resolveInfo.loadLabel(packageManager).toString();
            // An app is kept when its lower-cased package name contains any of seven fixed
            // keywords or its label contains any of three fixed words; all others are dropped.
            if(packageName.contains("sina")||packageName.contains("tencent")||packageName.contains("weibo")||packageName.contains("mms")||packageName.contains("message")||packageName.contains("qq")||packageName.contains("sms")||label.contains("信息")||label.contains("短信")||label.contains("消息")){
                Log.i("hehe", packageName);
                AppInfo appInfo = new AppInfo();
                appInfo.setPackageName(resolveInfo.activityInfo.packageName);
                appInfo.setLauncherClassName(resolveInfo.activityInfo.name);
                // Two exact package names get fixed display labels; every other kept app shows the
                // label loaded from the system.
                if(packageName.equals("com.tencent.mobileqq")){
                    appInfo.setLabel("QQ");
                }else if(packageName.equals("com.tencent.mm")){
                    appInfo.setLabel("微信");
                }else{
                    appInfo.setLabel(label);
                }
                appInfo.setIcon(resolveInfo.loadIcon(packageManager));
                shareAppInfos.add(appInfo);
            }
        }
        return shareAppInfos;
    }

    /**
     * 
     * <p>Title: ShareProduct</p>
     * <p>Description: 分享商品</p>
     * @param product
     */
    public void ShareProduct(final ProductEntity product) {
        
        // 如果分享应用列表不为空，则进行下一步
        if(this.getShareAppList()!=null&&this.getShareAppList().size()!=0){
            // The check above already built the list twice; this third call builds the list the
            // dialog actually shows.
            final ShareAdapter shareAdapter = new ShareAdapter(context, getShareAppList());
            // Index 2 marks the third row as checked when the dialog opens; tapping any row closes
            // the dialog and shares to that row's app.
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(true).setTitle("分享到")
                    .setSingleChoiceItems(shareAdapter, 2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            dialog.dismiss();
                            // Content is the fixed prefix, city, website, ":", the title cut to at
                            // most 32 characters, then the product link, with no separators
                            // between the other parts.
                            String content = "【示例商城】";
                            content += product.getCity();
                            content += product.getWebsite();
                            // 截取分享内容
                            String title = product.getTitle();
                            // A 40-character title keeps characters 0 to 31; a 20-character title
                            // is kept whole.
                            int end = title.length() < 32 ? title.length() : 32;
                            title = title.substring(0, end);
                            content += ":" + title;
                            content += product.getLocUrl();
                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            // The click position indexes the same adapter the dialog shows, so it
                            // maps straight to the chosen AppInfo.
                            AppInfo appInfo = (AppInfo) shareAdapter.getItem(position);
                            // Naming the package and activity sends the text straight to the
                            // chosen app instead of opening the system chooser.
                            intent.setComponent(new ComponentName(appInfo.getPackageName(), appInfo.getLauncherClassName()));
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, content);
                            // 以新任务方式启动分享应用
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }else{
            ToolMethod.showToast(context, "您的手机还没有安装任何分享软件~~~");
        }
    }

    /**
     *分享信息类.
     */
    public class AppInfo {
        private Drawable icon;
        private String label;
        private String packageName;
        private String launcherClassName;

        public Drawable getIcon() {
            return icon;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getLauncherClassName() {
            return launcherClassName;
        }

        public void setLauncherClassName(String launcherClassName) {
            this.launcherClassName = launcherClassName;
        }
    }

    /**
     * 显示分享列表适配器
     */
    public class ShareAdapter extends BaseAdapter {

        private Context context;
        private List<AppInfo> shareAppInfos;

        public ShareAdapter(Context context, List<AppInfo> shareAppInfos) {
            this.context = context;
            this.shareAppInfos = shareAppInfos;
        }

        @Override
        public int getCount() {
            // One row per kept app, in the order the query returned them.
            return this.shareAppInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return this.shareAppInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            AppInfo appInfo = (AppInfo) this.getItem(position);
            ImageView shareImg;
            TextView shareLabel;
            if (view == null) {
                // Inflated only when no recycled row is passed in; the icon and label are set on
                // every call either way.
                view = View.inflate(this.context, R.layout.share_item, null);
            }

            shareImg = (ImageView) view.findViewById(R.id.share_img);
            shareLabel = (TextView) view.findViewById(R.id.share_label);
            shareImg.setImageDrawable(appInfo.getIcon());
            shareLabel.setText(appInfo.getLabel());
            return view;

        }

    }

}
