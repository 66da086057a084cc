/*
 * Mutable bean for one selectable city whose setters check nothing, so whoever fills it must keep
 * firstWord as the uppercase index letter and type as one of the two expected words.
 */
package com.jalnebex.entity;

/**
 * 城市：firstWord 为拼音的大写首字母（索引用），type 为 "hot" 或 "all"
 */
public class CityEntity {
	private int cityId;
	private String name;
	private String pinyin;
	private String firstWord;
	private String type;

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getFirstWord() {
		return firstWord;
	}

	public void setFirstWord(String firstWord) {
		this.firstWord = firstWord;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
