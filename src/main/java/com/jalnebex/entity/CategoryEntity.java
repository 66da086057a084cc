/*
 * Mutable bean for one deal category, filled through its setters; each category names its parent
 * by storing that parent's categoryId in pid, so a flat list can be rebuilt into a parent and
 * child hierarchy.
 */
package com.jalnebex.entity;

/**
 * 团购分类：categoryId 为分类编号，pid 为上级分类的 categoryId（顶级为 0）
 */
public class CategoryEntity {
	private int categoryId;
	private String name;
	private String pinyin;
	private int pid;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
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
