package com.jalnebex.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.jalnebex.db.CityDao;
import com.jalnebex.entity.ProductEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolMethodTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	@SuppressWarnings("unchecked")
	public void favouritesSurviveSaveAndReload() {
		List<ProductEntity> saved = new ArrayList<ProductEntity>();
		saved.add(product("双人火锅套餐", "http://deal/1", "88"));
		saved.add(product("KTV欢唱", "http://deal/2", "50"));
		ToolMethod.serializeObject(ctx, saved, "favor.ca");

		List<ProductEntity> loaded = (List<ProductEntity>) ToolMethod.unserializeObject(ctx, "favor.ca");
		assertEquals(2, loaded.size());
		// A freshly parsed copy of the same deal (other fields may differ) is found again.
		assertTrue(loaded.contains(product("双人火锅套餐", "http://deal/1", "99")));
		assertFalse(loaded.contains(product("双人火锅套餐", "http://deal/3", "88")));
		assertEquals("50", loaded.get(1).getDiscountPrice());
	}

	@Test
	public void missingFileGivesEmptyList() {
		Object result = ToolMethod.unserializeObject(ctx, "no-such-file.ca");
		assertTrue(result instanceof List);
		assertTrue(((List<?>) result).isEmpty());
	}

	@Test
	public void firstEnterOnlyWhileCityTableEmpty() {
		assertTrue(ToolMethod.isFirstEnter(ctx));
		new CityDao(ctx).initCities();
		assertFalse(ToolMethod.isFirstEnter(ctx));
	}

	private static ProductEntity product(String title, String locUrl, String price) {
		ProductEntity p = new ProductEntity();
		p.setTitle(title);
		p.setLocUrl(locUrl);
		p.setDiscountPrice(price);
		return p;
	}
}
