/*
 * Plain data holder for one area from the area request; AreaJsonParse fills all four fields, and
 * pid points at the parent's areaId so a flat list can be grouped into parents and children.
 */
package com.jalnebex.entity;

/**
 * 地区：areaId 为服务器给的编号，pid 为上级地区的 areaId（顶级为 0）
 */
public class AreaEntity {
	private int areaId;
	private String name;
	private String pinyin;
	private int pid;

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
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

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}
}
