/*
 * Fetches a city's hot search words and returns them in the server's order, using null as the
 * single signal for request failure, bad JSON and no words.
 */
package com.jalnebex.parse;

import com.jalnebex.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 热门搜索词解析：["火锅","KTV","自助餐"]
 */
public class KeywordJsonParse {
	private static final String KEYWORD_URL = "http://m.tuangou.example/keywords.php?c=";
	private String cityPinyin;

	public KeywordJsonParse(String cityPinyin) {
		this.cityPinyin = cityPinyin;
	}

	/**
	 * 失败或没有热门词时返回 null
	 */
	public String[] parse() {
		String json = HttpUtil.getRequest(KEYWORD_URL + cityPinyin);
		if (json.equals("失败")) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(json);
			// An empty array also maps to null, so callers need only one check before showing
			// keywords.
			if (array.length() == 0) {
				return null;
			}
			String[] keywords = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				keywords[i] = array.getString(i);
			}
			return keywords;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
