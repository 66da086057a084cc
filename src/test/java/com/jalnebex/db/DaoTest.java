/*
 * Robolectric tests of the city, category, area and keyword DAOs on the test application's
 * database. Each test seeds or adds rows, then checks what the queries return and in what order.
 */
package com.jalnebex.db;

import static org.junit.Assert.*;

import android.content.Context;

import com.jalnebex.entity.AreaEntity;
import com.jalnebex.entity.CategoryEntity;
import com.jalnebex.entity.CityEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void citiesByHotLetterKeywordAndName() {
		CityDao dao = new CityDao(ctx);
		dao.initCities();
		// The seeded data has 29 hot cities and 18 cities under B. Lowercase b finds none, so the
		// letter lookup is case-sensitive.
		assertEquals(29, dao.findHotCity().size());
		assertEquals(18, dao.findCityByFirstWord("B").size());
		assertTrue(dao.findCityByFirstWord("b").isEmpty());
		// A keyword matches Chinese names and pinyin alike: both 北 and bei give 北海 before 北京.
		assertEquals(Arrays.asList("北海", "北京"), cityNames(dao.findCityByKw("北")));
		assertEquals(Arrays.asList("北海", "北京"), cityNames(dao.findCityByKw("bei")));
		assertEquals("shanghai", dao.getPinyinByName("上海"));
	}

	@Test
	public void categoryTree() {
		CategoryDao dao = new CategoryDao(ctx);
		dao.initCategories();
		List<String> top = new ArrayList<String>();
		// Pid 0 selects the top-level categories, which are listed in this fixed order.
		for (CategoryEntity c : dao.getCategorysByPid(0)) {
			top.add(c.getName());
		}
		assertEquals(Arrays.asList("全部分类", "电影", "餐饮美食", "休闲娱乐", "生活服务",
				"酒店旅游", "美容美发", "化妆品", "精品网购", "其他团购"), top);
		// Category 3 has sub-categories and category 2 has none.
		assertTrue(dao.hasChildrenCategory(3));
		assertFalse(dao.hasChildrenCategory(2));
	}

	@Test
	public void truncateThenAddReplacesAreas() {
		AreaDao dao = new AreaDao(ctx);
		dao.addAreas(Arrays.asList(area(1, "全城", 0), area(2, "朝阳区", 0), area(3, "三里屯", 2)));
		// The truncate empties the table, so the second batch's ids 1 to 3 stand alone and the
		// lookups below see only the 海淀区 tree.
		dao.truncateTable();
		dao.addAreas(Arrays.asList(area(1, "全城", 0), area(2, "海淀区", 0),
				area(3, "中关村", 2), area(4, "五道口", 2)));
		assertEquals(Arrays.asList("全城", "海淀区"), areaNames(dao.getAreasByPid(0)));
		// Sub-areas come back under their district's id, in the order they were added.
		assertEquals(Arrays.asList("中关村", "五道口"), areaNames(dao.getAreasByPid(2)));
		assertTrue(dao.hasChildrenArea(2));
		assertFalse(dao.hasChildrenArea(3));
	}

	@Test
	public void keywordsNewestFirstAtMostTen() {
		KeywordDao dao = new KeywordDao(ctx);
		dao.addKeyword("火锅");
		dao.addKeyword("KTV");
		dao.addKeyword("自助餐");
		assertArrayEquals(new String[] { "自助餐", "KTV", "火锅" }, dao.getKeyword(""));
		// Adding an existing keyword moves it to the front rather than storing it twice.
		dao.addKeyword("火锅");
		assertArrayEquals(new String[] { "火锅", "自助餐", "KTV" }, dao.getKeyword(""));
		// Twelve more make fifteen distinct keywords. Only the ten newest come back, k11 first.
		for (int i = 0; i < 12; i++) {
			dao.addKeyword("k" + i);
		}
		String[] latest = dao.getKeyword("");
		assertEquals(10, latest.length);
		assertEquals("k11", latest[0]);
		dao.truncateTable();
		assertEquals(0, dao.getKeyword("").length);
	}

	private static AreaEntity area(int id, String name, int pid) {
		AreaEntity a = new AreaEntity();
		a.setAreaId(id);
		a.setName(name);
		// Pinyin is left empty because these tests look areas up only by pid.
		a.setPinyin("");
		a.setPid(pid);
		return a;
	}

	private static List<String> areaNames(List<AreaEntity> areas) {
		List<String> names = new ArrayList<String>();
		for (AreaEntity a : areas) {
			names.add(a.getName());
		}
		return names;
	}

	private static List<String> cityNames(List<CityEntity> cities) {
		List<String> names = new ArrayList<String>();
		for (CityEntity c : cities) {
			names.add(c.getName());
		}
		return names;
	}
}
