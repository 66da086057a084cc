/*
 * Binds products for a nearby list using the compact product_item layout, with the same
 * cached-holder pattern as the other product adapters. At inflation the county view is hidden and
 * the distance view shown, so each row shows the product's distance instead of its county. Text
 * fields and the image, or the placeholder when isShowPic is false, are set on every bind.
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

public class ProductListNearAdapter extends ProductListBaseAdapter {

	public ProductListNearAdapter(Context context, List<ProductEntity> products) {
		super(context, products);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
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
			holder.distanceTv = (TextView) convertView
					.findViewById(R.id.distance);
			holder.shopTv = (TextView) convertView.findViewById(R.id.shop);

			// Done only at inflation; this adapter creates every row it recycles, so reused rows
			// already have this visibility.
			holder.countyTv.setVisibility(View.GONE);
			holder.distanceTv.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		}
		ProductEntity product = (ProductEntity) getItem(position);
		holder.titleTv.setText("[" + product.getWebsite() + "]"
				+ product.getTitle());
		holder.discoutPriceTv.setText("¥" + product.getDiscountPrice());
		// Cost price text is followed by setting strike-through and anti-alias together, since
		// setFlags replaces all existing flags.
		holder.costPriceTv.setText("¥" + product.getCostPrice());
		holder.costPriceTv.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 设置中划线
		holder.shopTv.setText(product.getShop() == null ? "" : product
				.getShop());
		// County is never set here because its view stays hidden.
		holder.distanceTv.setText(product.getDistance());
		String imgUrl = product.getImageUrl();
		if (isShowPic) {
			imageLoader.displayImage(imgUrl, holder.imgIv, options,
					new AnimateFirstDisplayListener());
		} else {
			// Overwrites any image a recycled row still shows.
			holder.imgIv.setImageResource(R.drawable.img_loading);
		}
		return convertView;
	}

}
