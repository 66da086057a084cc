/*
 * Binds products into the large-image product_item_big layout, using the same ViewHolder pattern
 * as the other product adapters. When a row is first inflated, the image view gets a fixed height
 * that keeps the placeholder bitmap's aspect ratio at screen width minus 40dp. Recycled rows keep
 * that size. Each bind fills in the text fields and loads the product's big-image URL, or shows
 * the placeholder when isShowPic is false.
 */
package com.jalnebex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnebex.entity.ProductEntity;
import com.jalnebex.ui.R;
import com.jalnebex.util.ToolMethod;

import java.util.List;

public class ProductListBigAdapter extends ProductListBaseAdapter {

	public ProductListBigAdapter(Context context, List<ProductEntity> products) {
		super(context, products);
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();

        } else {
            convertView = View.inflate(context, R.layout.product_item_big, null);
            holder = new ViewHolder();
            holder.imgIv = (ImageView)convertView.findViewById(R.id.img);
            
            holder.titleTv = (TextView) convertView.findViewById(R.id.title);
            holder.discoutPriceTv = (TextView) convertView
                    .findViewById(R.id.discount_price);
            holder.costPriceTv = (TextView) convertView
                    .findViewById(R.id.cost_price);
            holder.countyTv = (TextView) convertView.findViewById(R.id.county);
            holder.shopTv = (TextView) convertView.findViewById(R.id.shop);
            
            // 获取图片宽高
            BitmapDrawable bd = (BitmapDrawable) context.getResources()
                    .getDrawable(R.drawable.img_loading);
            // The placeholder drawable's bitmap supplies the aspect ratio used for every product
            // image, whatever size the real image turns out to be.
            Bitmap bitmap = bd.getBitmap();

            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);

            // Multiplying before dividing limits integer truncation. Example: 1080px width, 40dp =
            // 120px at density 3, placeholder 600x300 gives (1080-120)*300/600 = 480px.
            int imgHeight = (dm.widthPixels - ToolMethod.dip2px(context, 40.0F))
                    * bitmap.getHeight() / bitmap.getWidth();
            // FILL_PARENT width with the computed height, so every row's image box has the same
            // shape.
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, imgHeight);
            holder.imgIv.setLayoutParams(mParams);

            convertView.setTag(holder);
        }
        ProductEntity product = (ProductEntity) getItem(position);
        // Unlike the compact list, the brackets have no spaces: "[A]Deal".
        holder.titleTv.setText("[" + product.getWebsite()+ "]"
                + product.getTitle());
        holder.discoutPriceTv.setText("¥"+product.getDiscountPrice());
        holder.costPriceTv.setText("¥"+product.getCostPrice());
        holder.costPriceTv.getPaint().setFlags(
                Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 设置中划线
        holder.countyTv.setText(product.getCounty());
        holder.shopTv.setText(product.getShop() == null ? "" : product
                .getShop());
        // The big-image URL is used here instead of the normal image URL.
        String imgUrl = product.getBigImageUrl();
        if (isShowPic) {
            imageLoader.displayImage(imgUrl, holder.imgIv, options,
                    new AnimateFirstDisplayListener());
        } else {
            // The placeholder keeps the computed box height, so rows do not change size when
            // pictures are off.
            holder.imgIv.setImageResource(R.drawable.img_loading);
        }
        return convertView;
    }



}
