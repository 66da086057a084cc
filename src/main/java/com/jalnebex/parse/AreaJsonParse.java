/*
 * Downloads the area list for one city and turns each JSON object into an AreaEntity, keeping the
 * server's order.
 */
package com.jalnebex.parse;

import com.jalnebex.entity.AreaEntity;
import com.jalnebex.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市地区解析：[{"areaId":1,"name":"全城","pinyin":"","pid":0}, ...]
 */
public class AreaJsonParse {
	private static final String AREA_URL = "http://m.tuangou.example/area.php?c=";
	private String cityPinyin;

	public AreaJsonParse(String cityPinyin) {
		this.cityPinyin = cityPinyin;
	}

	/**
	 * 任何失败都返回空列表
	 */
	public List<AreaEntity> parse() {
		List<AreaEntity> areas = new ArrayList<AreaEntity>();
		// The city pinyin is appended as given; HttpUtil reports any network or HTTP failure with
		// its failure text, which is checked before any parsing.
		String json = HttpUtil.getRequest(AREA_URL + cityPinyin);
		if (json.equals("失败")) {
			return areas;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				AreaEntity area = new AreaEntity();
				area.setAreaId(item.getInt("areaId"));
				area.setName(item.getString("name"));
				// A JSON null or missing pinyin becomes an empty string, while a missing areaId,
				// name or pid throws, and the catch then drops every area parsed so far, so
				// callers get an empty list, never a partial one.
				area.setPinyin(item.isNull("pinyin") ? "" : item.optString("pinyin", ""));
				area.setPid(item.getInt("pid"));
				areas.add(area);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			areas.clear();
		}
		return areas;
	}
}
