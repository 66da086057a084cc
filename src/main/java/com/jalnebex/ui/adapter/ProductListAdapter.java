/*
 * Binds product entries held by ProductListBaseAdapter into the compact product_item layout. A
 * ViewHolder stored as the row's tag caches the child views, so recycled rows skip the lookups.
 * Each bind fills in the bracketed website and title, the discount price, the struck-through cost
 * price, county and shop. It then loads the product image through the inherited image loader, or
 * shows a placeholder when isShowPic is false.
 */
package com.jalnebex.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnebex.entity.ProductEntity;
import com.jalnebex.ui.R;

import java.util.List;

public class ProductListAdapter extends ProductListBaseAdapter {

	public ProductListAdapter(Context context, List<ProductEntity> products) {
		super(context, products);
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            // A recycled row always has a holder, because the inflation branch sets the tag before
            // the row is first returned.
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.product_item, null);
            holder = new ViewHolder();
            holder.imgIv = (ImageView) convertView.findViewById(R.id.img);
            holder.titleTv = (TextView) convertView.findViewById(R.id.title);
            holder.discoutPriceTv = (TextView) convertView
                    .findViewById(R.id.discount_price);
            holder.costPriceTv = (TextView) convertView
                    .findViewById(R.id.cost_price);
            holder.countyTv = (TextView) convertView.findViewById(R.id.county);
            holder.shopTv = (TextView) convertView.findViewById(R.id.shop);
            convertView.setTag(holder);
        }
        ProductEntity product = (ProductEntity) getItem(position);
        // Example: website "A" and title "Deal" give " [ A ] Deal".
        holder.titleTv.setText(" [ " + product.getWebsite() + " ] "
                + product.getTitle());
        holder.discoutPriceTv.setText("¥"
                + product.getDiscountPrice());
        holder.costPriceTv.setText("¥" + product.getCostPrice());
        // setFlags replaces all paint flags, so anti-aliasing is listed along with strike-through
        // to keep text smooth.
        holder.costPriceTv.getPaint().setFlags(
                Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 设置中划线
        holder.countyTv.setText(product.getCounty());
        // A null shop is shown as empty text.
        holder.shopTv.setText(product.getShop() == null ? "" : product
                .getShop());

        String imgUrl = product.getImageUrl();
        // The placeholder branch also replaces any image left on a recycled row.
        if (isShowPic) {
            imageLoader.displayImage(imgUrl, holder.imgIv, options,
                    new AnimateFirstDisplayListener());
        } else {
            holder.imgIv.setImageResource(R.drawable.img_loading);
        }
        return convertView;
    }


}
