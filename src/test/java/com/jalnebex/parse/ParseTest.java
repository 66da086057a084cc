/*
 * Parser tests that fetch over HTTP from the deal server the rule starts for each test. The JVM
 * proxy the rule sets routes the example host to that server. The tests cover page size against
 * total, an empty match, a failed request, hot keywords and the parent links of the area tree.
 */
package com.jalnebex.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnebex.DealServerRule;
import com.jalnebex.entity.AreaEntity;
import com.jalnebex.entity.ProductEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParseTest {
	/**
	 * p=1 asks for the first page, and the tests append their filter parameters to it.
	 */
	private static final String LIST = "http://m.tuangou.example/tg_list.php?c=beijing&p=1";

	@Rule
	public DealServerRule deals = new DealServerRule();

	@Test
	public void firstPageHoldsTwelveAndMaxCountsAll() {
		ProductJsonParse parse = new ProductJsonParse(LIST + "&leibie=&county=&zhoubian=&sort=");
		List<ProductEntity> products = parse.parse();
		// A page holds 12 deals, while getMax gives the total across all pages.
		assertEquals(12, products.size());
		assertEquals(30, parse.getMax()); // every Beijing deal in stubs/server/data/deals.tsv
		assertEquals("北京", products.get(0).getCity());
		assertTrue(products.get(0).getLocUrl().startsWith("http://"));
	}

	@Test
	public void noMatchGivesNull() {
		ProductJsonParse parse = new ProductJsonParse(LIST + "&kw=nosuchdeal");
		// No match yields null with a total of 0, whereas a failed request yields an empty list.
		assertNull(parse.parse());
		assertEquals(0, parse.getMax());
	}

	@Test
	public void failedRequestGivesEmptyList() {
		// Stopping the server makes every request that follows in this test fail.
		deals.server().stop();
		ProductJsonParse parse = new ProductJsonParse(LIST);
		List<ProductEntity> products = parse.parse();
		assertTrue(products.isEmpty());
		assertEquals(0, parse.getMax());
		assertTrue(new AreaJsonParse("beijing").parse().isEmpty());
	}

	@Test
	public void areasStartWithWholeCityAndSubAreasPointAtTheirDistrict() {
		List<AreaEntity> areas = new AreaJsonParse("beijing").parse();
		assertEquals("全城", areas.get(0).getName());
		assertEquals(0, areas.get(0).getPid());
		AreaEntity chaoyang = null, sanlitun = null;
		for (AreaEntity area : areas) {
			if (area.getPinyin().equals("chaoyang")) {
				chaoyang = area;
			} else if (area.getPinyin().equals("sanlitun")) {
				sanlitun = area;
			}
		}
		assertEquals(0, chaoyang.getPid());
		// A sub-area's pid is its district's area id, while districts, like the whole city, have
		// pid 0.
		assertEquals(chaoyang.getAreaId(), sanlitun.getPid());
	}

	@Test
	public void keywords() {
		// Hot keywords arrive in server order, 火锅 first.
		String[] result = new KeywordJsonParse("beijing").parse();
		assertEquals("火锅", result[0]);
		deals.server().stop();
		result = new KeywordJsonParse("beijing").parse();
		// SearchActivity's check must reject what a failed request gives
		assertFalse(result != null && result[0] != null);
	}
}
