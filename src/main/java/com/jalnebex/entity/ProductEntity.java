/*
 * Serializable value object for one group-buy deal, filled field by field by ProductJsonParse and
 * passed between screens as an Intent extra and inside map marker bundles. Every field is a string
 * as the server sent it, with missing values turned into empty strings by the parser, so whoever
 * needs numbers must parse prices, distance or coordinates. Identity is narrowed to locUrl plus
 * title, so two copies that differ only in price or image count as the same deal.
 */
package com.jalnebex.entity;

import java.io.Serializable;

/**
 * 团购商品。收藏列表序列化保存，contains/remove 按 locUrl 与 title 判断是否同一单
 */
public class ProductEntity implements Serializable {
	/**
	 * The fixed serial version lets objects saved earlier still be read after compatible field
	 * changes; changing this number makes existing serialized data unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String title;// 标题
	private String website;// 团购网站名
	private String uname;// 团购网站标识
	private String city;// 城市
	private String county;// 行政区
	private String shop;// 商家
	private String address;// 地址
	private String telephone;// 电话
	private String discountPrice;// 团购价
	private String costPrice;// 原价
	private String distance;// 距离
	/**
	 * Coordinates are kept as text and run through Double.parseDouble by the map screens, so an
	 * empty string here fails to parse there.
	 */
	private String lng;// 经度
	private String lat;// 纬度
	private String imageUrl;// 小图地址
	private String bigImageUrl;// 大图地址
	private String locUrl;// 团购详情页地址

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getShop() {
		return shop;
	}

	public void setShop(String shop) {
		this.shop = shop;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getCostPrice() {
		return costPrice;
	}

	public void setCostPrice(String costPrice) {
		this.costPrice = costPrice;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getBigImageUrl() {
		return bigImageUrl;
	}

	public void setBigImageUrl(String bigImageUrl) {
		this.bigImageUrl = bigImageUrl;
	}

	public String getLocUrl() {
		return locUrl;
	}

	public void setLocUrl(String locUrl) {
		this.locUrl = locUrl;
	}

	@Override
	public int hashCode() {
		// Combines only locUrl and title, matching equals; with both null the result is 17 * 31 *
		// 31 = 16337.
		int result = 17;
		result = 31 * result + (locUrl == null ? 0 : locUrl.hashCode());
		result = 31 * result + (title == null ? 0 : title.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ProductEntity)) {
			return false;
		}
		ProductEntity other = (ProductEntity) obj;
		// A null field equals only another null, so two deals with no link and no title are
		// treated as the same deal.
		return (locUrl == null ? other.locUrl == null : locUrl.equals(other.locUrl))
				&& (title == null ? other.title == null : title.equals(other.title));
	}
}
