/*
 * Fetches one page of deals from the given URL, converts each item into a ProductEntity and
 * records the server's total match count in max for paging. The result has three meanings: an
 * empty list for request or JSON failure, null for a valid response with no deals, and a filled
 * list otherwise; BDMapActivity picks its message from this split.
 */
package com.jalnebex.parse;

import com.jalnebex.entity.ProductEntity;
import com.jalnebex.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 团购列表解析：{"max": 总数, "products": [ {...}, ... ]}
 */
public class ProductJsonParse {
	private String url;
	/**
	 * Keeps its last value, 0 for a new instance, when the request or parsing fails.
	 */
	private int max = 0;// 符合条件的团购总数

	public ProductJsonParse(String url) {
		this.url = url;
	}

	/**
	 * 请求失败或返回内容不是团购列表时返回空列表；服务器返回没有团购时返回 null
	 */
	public List<ProductEntity> parse() {
		List<ProductEntity> products = new ArrayList<ProductEntity>();
		String json = HttpUtil.getRequest(url);
		if (json.equals("失败")) {
			return products;
		}
		try {
			JSONObject root = new JSONObject(json);
			JSONArray array = root.getJSONArray("products");
			int total = root.getInt("max");
			if (array.length() == 0) {
				max = total;
				return null;
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				ProductEntity product = new ProductEntity();
				product.setTitle(getString(item, "title"));
				product.setWebsite(getString(item, "website"));
				product.setUname(getString(item, "uname"));
				product.setCity(getString(item, "city"));
				product.setCounty(getString(item, "county"));
				product.setShop(getString(item, "shop"));
				product.setAddress(getString(item, "address"));
				product.setTelephone(getString(item, "telephone"));
				product.setDiscountPrice(getString(item, "discountPrice"));
				product.setCostPrice(getString(item, "costPrice"));
				product.setDistance(getString(item, "distance"));
				product.setLng(getString(item, "lng"));
				product.setLat(getString(item, "lat"));
				product.setImageUrl(getString(item, "imageUrl"));
				product.setBigImageUrl(getString(item, "bigImageUrl"));
				product.setLocUrl(getString(item, "locUrl"));
				products.add(product);
			}
			// Set only after every item parsed, so a failure partway through clears the list and
			// leaves max unchanged.
			max = total;
		} catch (JSONException e) {
			e.printStackTrace();
			products.clear();
		}
		return products;
	}

	public int getMax() {
		return max;
	}

	/**
	 * 缺少的字段或 null 值都当作 ""
	 */
	private String getString(JSONObject item, String key) {
		// isNull is true for both a missing key and a JSON null, so every string field ends up
		// non-null.
		return item.isNull(key) ? "" : item.optString(key, "");
	}
}
