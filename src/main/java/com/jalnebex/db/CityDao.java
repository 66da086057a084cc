/*
 * Reads and writes rows of the city table through the database helper inherited from BaseDao,
 * turning each row into a CityEntity and back. Every method opens its own database handle and
 * closes it before returning, except getCursor, which leaves the handle open because the returned
 * cursor still reads from it. initCities seeds the table from three built-in arrays. It derives
 * each city's first_word sort key with getSortKey and its type from membership in the hot list, so
 * the hot-city and first-letter queries work on rows it wrote. The finder methods share one
 * positional row mapping that relies on the table's column order.
 */
package com.jalnebex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnebex.entity.CityEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CityDao extends BaseDao {

	/**
	 * The Context is only handed to BaseDao, which supplies getDatabaseHelper() to every method
	 * here.
	 */
	public CityDao(Context context) {
		super(context);
	}

	/**
	 * Copies the four descriptive fields into a ContentValues and inserts one row; cityId is never
	 * put, so its value comes from the table definition.
	 */
	public void addCity(CityEntity city) {
		SQLiteDatabase db = this.getDatabaseHelper().getWritableDatabase();
		ContentValues cvs = new ContentValues();
		cvs.put("name", city.getName());
		cvs.put("pinyin", city.getPinyin());
		cvs.put("type", city.getType());
		cvs.put("first_word", city.getFirstWord());
		db.insert("city", null, cvs);
		db.close();
	}

	/**
	 * Inserts each entity through a single writable handle opened once for the whole list. No
	 * transaction is begun, so SQLite commits each insert on its own. An empty list opens and
	 * closes the handle without writing anything.
	 */
	public void addCitys(List<CityEntity> cities) {
		SQLiteDatabase db = this.getDatabaseHelper().getWritableDatabase();
		for (CityEntity city : cities) {
			ContentValues cvs = new ContentValues();
			cvs.put("name", city.getName());
			cvs.put("pinyin", city.getPinyin());
			cvs.put("type", city.getType());
			cvs.put("first_word", city.getFirstWord());
			db.insert("city", null, cvs);
		}
		db.close();
	}

	/**
	 * Returns every row with no ORDER BY, so the order is whatever SQLite yields; an empty table
	 * gives an empty list, never null.
	 */
	public List<CityEntity> findAllCity() {

		SQLiteDatabase db = this.getDatabaseHelper().getReadableDatabase();
		String sql = "SELECT * FROM city";
		List<CityEntity> citys = new ArrayList<CityEntity>();
		Cursor cursor = db.rawQuery(sql, null);

		while (cursor.moveToNext()) {
			CityEntity city = new CityEntity();
			// Columns are read by position after SELECT *, so this mapping assumes the order
			// cityId, pinyin, name, first_word, type. Reordering the table's columns would put
			// values into the wrong fields without any error. The same mapping is repeated in the
			// three finders below, so a change must be made in all four places.
			city.setCityId(cursor.getInt(0));
			city.setPinyin(cursor.getString(1));
			city.setName(cursor.getString(2));
			city.setFirstWord(cursor.getString(3));
			city.setType(cursor.getString(4));
			citys.add(city);
		}
		cursor.close();
		db.close();
		return citys;
	}

	public List<CityEntity> findHotCity() {

		SQLiteDatabase db = this.getDatabaseHelper().getReadableDatabase();
		// The literal 'hot' matches the type value initCities writes for cities listed in
		// hot_city_ens; every other seeded city carries 'all'.
		String sql = "SELECT * FROM city WHERE type='hot'";
		List<CityEntity> citys = new ArrayList<CityEntity>();
		Cursor cursor = db.rawQuery(sql, null);

		while (cursor.moveToNext()) {
			CityEntity city = new CityEntity();
			city.setCityId(cursor.getInt(0));
			city.setPinyin(cursor.getString(1));
			city.setName(cursor.getString(2));
			city.setFirstWord(cursor.getString(3));
			city.setType(cursor.getString(4));
			citys.add(city);
		}
		cursor.close();
		db.close();
		return citys;
	}

	/**
	 * Exact match on the sort key, for example "B" returns every seeded city whose pinyin starts
	 * with b, such as beijing and baoding. String.valueOf turns a null argument into the text
	 * "null", which no key made by getSortKey equals.
	 */
	public List<CityEntity> findCityByFirstWord(String firstWord) {
		SQLiteDatabase db = this.getDatabaseHelper().getReadableDatabase();
		String sql = "SELECT * FROM city WHERE first_word=?";
		List<CityEntity> citys = new ArrayList<CityEntity>();
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(firstWord) });
		while (cursor.moveToNext()) {
			CityEntity city = new CityEntity();
			city.setCityId(cursor.getInt(0));
			city.setPinyin(cursor.getString(1));
			city.setName(cursor.getString(2));
			city.setFirstWord(cursor.getString(3));
			city.setType(cursor.getString(4));
			citys.add(city);
		}
		cursor.close();
		db.close();
		return citys;
	}

	public List<CityEntity> findCityByKw(String kw) {
		SQLiteDatabase db = this.getDatabaseHelper().getReadableDatabase();
		String sql = "SELECT * FROM city WHERE name like ? or pinyin like ?";
		List<CityEntity> citys = new ArrayList<CityEntity>();
		// Prefix search on either name or pinyin: kw "bei" becomes the pattern "bei%", matching
		// pinyin beijing and beihai. SQLite's LIKE ignores case for ASCII letters, so "Bei" finds
		// the same rows. A % or _ typed in kw acts as a wildcard, and an empty kw becomes "%",
		// which matches every row with a non-null name or pinyin.
		Cursor cursor = db.rawQuery(sql, new String[] { kw + "%", kw + "%" });
		while (cursor.moveToNext()) {
			CityEntity city = new CityEntity();
			city.setCityId(cursor.getInt(0));
			city.setPinyin(cursor.getString(1));
			city.setName(cursor.getString(2));
			city.setFirstWord(cursor.getString(3));
			city.setType(cursor.getString(4));
			citys.add(city);
		}
		cursor.close();
		db.close();
		return citys;
	}

	public String getPinyinByName(String name) {
		SQLiteDatabase db = this.getDatabaseHelper().getReadableDatabase();
		String sql = "SELECT pinyin FROM city WHERE name=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(name) });
		// Only the first matching row is used, so if several rows share a name the first one
		// returned wins. The name is expected to exist in the table, since the cursor is read
		// without checking whether moveToFirst found a row.
		cursor.moveToFirst();

		String pinyin = cursor.getString(0);
		cursor.close();
		db.close();
		return pinyin;
	}

	/**
	 * Returns an open cursor whose columns are name, first_word and pinyin in that order. The
	 * handle is not closed here because closing it would invalidate the cursor, so the caller owns
	 * the cursor and must close it.
	 */
	public Cursor getCursor() {
		SQLiteDatabase db = this.getDatabaseHelper().getReadableDatabase();
		String sql = "SELECT name,first_word,pinyin FROM city";

		return db.rawQuery(sql, null);
	}

	public boolean isEmpty() {
		SQLiteDatabase db = this.getDatabaseHelper().getReadableDatabase();
		String sql = "SELECT cityId FROM city";
		Cursor cursor = db.rawQuery(sql, null);
		boolean isEmpty = false;

		// Only the row count matters: zero rows reports true, one or more rows reports false.
		if (cursor.getCount() > 0) {
			isEmpty = false;
		} else {
			isEmpty = true;
		}

		cursor.close();
		db.close();
		return isEmpty;
	}

	/**
	 * Seeds the table from parallel arrays: entry i of city_chs is the display name stored with
	 * the pinyin at entry i of city_ens.
	 */
	public void initCities() {

		String city_chs[] = { "\u963f\u575d", "\u963f\u514b\u82cf", "\u963f\u91cc", "\u963f\u62c9\u5c14",
				"\u963f\u62c9\u5584\u76df", "\u6fb3\u95e8", "\u5b89\u5eb7", "\u5b89\u5e86", "\u978d\u5c71",
				"\u5b89\u987a", "\u5b89\u9633", "\u767d\u57ce", "\u767e\u8272", "\u767d\u5c71", "\u868c\u57e0",
				"\u4fdd\u5b9a", "\u5b9d\u9e21", "\u5305\u5934", "\u5df4\u4e2d", "\u5317\u6d77", "\u5317\u4eac",
				"\u672c\u6eaa", "\u535a\u5c14\u5854\u62c9", "\u6bd5\u8282", "\u897f\u53cc\u7248\u7eb3", "\u4eb3\u5dde",
				"\u4fdd\u5c71", "\u767d\u94f6", "\u6ee8\u5dde", "\u6ca7\u5dde", "\u957f\u6625", "\u5e38\u5fb7",
				"\u660c\u90fd", "\u957f\u845b", "\u660c\u5409", "\u957f\u6c99", "\u5e38\u719f", "\u957f\u6cbb",
				"\u5e38\u5dde", "\u5de2\u6e56", "\u6f6e\u5dde", "\u627f\u5fb7", "\u6210\u90fd", "\u90f4\u5dde",
				"\u8d64\u5cf0", "\u8d64\u6c34", "\u6c60\u5dde", "\u91cd\u5e86", "\u5d07\u5de6", "\u6ec1\u5dde",
				"\u695a\u96c4", "\u671d\u9633", "\u5927\u4e30", "\u5927\u7406", "\u5927\u8fde", "\u4e39\u4e1c",
				"\u4e39\u9633", "\u5927\u5e86", "\u5927\u540c", "\u8fbe\u5dde", "\u5fb7\u60e0", "\u767b\u5c01",
				"\u5fb7\u9633", "\u5fb7\u5dde", "\u5fb7\u5b8f", "\u5b9a\u5dde", "\u8fea\u5e86", "\u4e1c\u839e",
				"\u4e1c\u9633", "\u4e1c\u8425", "\u6566\u5316", "\u6566\u714c", "\u90fd\u5300", "\u5b9a\u897f",
				"\u5927\u5174\u5b89\u5cad", "\u9102\u5c14\u591a\u65af", "\u5ce8\u7709\u5c71", "\u6069\u65bd",
				"\u9102\u5dde", "\u9632\u57ce\u6e2f", "\u4f5b\u5c71", "\u629a\u987a", "\u961c\u9633", "\u5bcc\u9633",
				"\u798f\u5dde", "\u961c\u65b0", "\u629a\u5dde", "\u5e7f\u5b89", "\u8d63\u5dde", "\u7518\u5b5c",
				"\u8d35\u6e2f", "\u7518\u5357", "\u9986\u9676", "\u5e7f\u5143", "\u5e7f\u5dde", "\u6842\u6797",
				"\u8d35\u9633", "\u679c\u6d1b", "\u56fa\u539f", "\u54c8\u5c14\u6ee8", "\u6d77\u5317", "\u6d77\u57ce",
				"\u6d77\u4e1c", "\u6d77\u53e3", "\u6d77\u5357", "\u6d77\u5b81", "\u54c8\u5bc6", "\u90af\u90f8",
				"\u676d\u5dde", "\u6c49\u4e2d", "\u9e64\u58c1", "\u6cb3\u6c60", "\u5408\u80a5", "\u9e64\u5c97",
				"\u9ed1\u6cb3", "\u8861\u9633", "\u8861\u6c34", "\u548c\u7530", "\u548c\u53bf", "\u6cb3\u6e90",
				"\u83cf\u6cfd", "\u8d3a\u5dde", "\u9ec4\u5188", "\u547c\u4f26\u8d1d\u5c14", "\u6d77\u62c9\u5c14",
				"\u7ea2\u6cb3", "\u970d\u90b1", "\u82b1\u90fd", "\u6dee\u5b89", "\u6dee\u5317", "\u6000\u5316",
				"\u6dee\u5357", "\u9ec4\u5357", "\u9ec4\u5c71", "\u9ec4\u77f3", "\u547c\u548c\u6d69\u7279",
				"\u60e0\u5dde", "\u846b\u82a6\u5c9b", "\u6e56\u5dde", "\u6d77\u897f", "\u5409\u5b89",
				"\u4f73\u6728\u65af", "\u5efa\u5fb7", "\u6c5f\u95e8", "\u6c5f\u9634", "\u86df\u6cb3", "\u7126\u4f5c",
				"\u5609\u5174", "\u63ed\u9633", "\u5409\u6797", "\u6d4e\u5357", "\u91d1\u660c", "\u664b\u57ce",
				"\u666f\u5fb7\u9547", "\u8346\u95e8", "\u8346\u5dde", "\u91d1\u534e", "\u6d4e\u5b81", "\u9526\u5dde",
				"\u4e5d\u6c5f", "\u9e21\u897f", "\u6d4e\u6e90", "\u9152\u6cc9", "\u5609\u5cea\u5173", "\u664b\u4e2d",
				"\u5f00\u5c01", "\u5580\u4ec0", "\u5e93\u5c14\u52d2", "\u57a6\u5229", "\u6606\u660e", "\u6606\u5c71",
				"\u83b1\u829c", "\u5eca\u574a", "\u5170\u5dde", "\u62c9\u8428", "\u6765\u5bbe", "\u5a04\u5e95",
				"\u4e50\u9675", "\u4e50\u5c71", "\u51c9\u5c71", "\u8fde\u4e91\u6e2f", "\u804a\u57ce", "\u8fbd\u9633",
				"\u8fbd\u6e90", "\u4e3d\u6c5f", "\u4e34\u6ca7", "\u4e34\u6c7e", "\u4e34\u6c5f", "\u4e34\u590f",
				"\u4e34\u6c82", "\u4e34\u7317", "\u6797\u829d", "\u4e3d\u6c34", "\u516d\u5b89", "\u516d\u76d8\u6c34",
				"\u6d4f\u9633", "\u67f3\u5dde", "\u9647\u5357", "\u9f99\u5ca9", "\u6f2f\u6cb3", "\u6d1b\u9633",
				"\u6cf8\u5dde", "\u5415\u6881", "\u9a6c\u978d\u5c71", "\u8302\u540d", "\u6885\u6cb3\u53e3",
				"\u6885\u5dde", "\u660e\u6e2f", "\u7ef5\u9633", "\u7709\u5c71", "\u7261\u4e39\u6c5f", "\u5357\u660c",
				"\u5357\u5145", "\u5357\u4eac", "\u5357\u5b81", "\u5357\u901a", "\u5b81\u6ce2", "\u5b81\u5fb7",
				"\u5185\u6c5f", "\u5357\u5e73", "\u90a3\u66f2", "\u6012\u6c5f", "\u5357\u9633", "\u76d8\u9526",
				"\u756a\u79ba", "\u6500\u679d\u82b1", "\u5e73\u9876\u5c71", "\u840d\u4e61", "\u5e73\u51c9",
				"\u5e84\u6cb3", "\u8386\u7530", "\u666e\u6d31", "\u6fee\u9633", "\u9ed4\u4e1c\u5357", "\u8fc1\u5b89",
				"\u6f5c\u6c5f", "\u9752\u5c9b", "\u6e05\u5f90", "\u5e86\u9633", "\u6e05\u8fdc", "\u79e6\u7687\u5c9b",
				"\u94a6\u5dde", "\u9f50\u9f50\u54c8\u5c14", "\u4e03\u53f0\u6cb3", "\u9ed4\u5357", "\u5168\u56fd",
				"\u6cc9\u5dde", "\u66f2\u961c", "\u66f2\u9756", "\u8862\u5dde", "\u9ed4\u897f\u5357", "\u4ec1\u6000",
				"\u65e5\u7167", "\u65e5\u5580\u5219", "\u745e\u4e3d", "\u6c5d\u5dde", "\u4e09\u6cb3", "\u4e09\u4e9a",
				"\u4e0a\u6d77", "\u5546\u4e18", "\u4e0a\u9976", "\u6c55\u5934", "\u6c55\u5c3e", "\u97f6\u5173",
				"\u97f6\u5c71", "\u7ecd\u5174", "\u90b5\u9633", "\u6c88\u9633", "\u6df1\u5733", "\u77f3\u5bb6\u5e84",
				"\u5341\u5830", "\u5bff\u5149", "\u987a\u5fb7", "\u6714\u5dde", "\u6cad\u9633", "\u77f3\u6cb3\u5b50",
				"\u56db\u5e73", "\u5546\u6d1b", "\u4e09\u660e", "\u4e09\u95e8\u5ce1", "\u5c71\u5357",
				"\u795e\u519c\u67b6", "\u677e\u539f", "\u5bbf\u5dde", "\u7ee5\u82ac\u6cb3", "\u7ee5\u5316",
				"\u9042\u5b81", "\u968f\u5dde", "\u5bbf\u8fc1", "\u82cf\u5dde", "\u53cc\u9e2d\u5c71",
				"\u77f3\u5634\u5c71", "\u6cf0\u5b89", "\u53f0\u5317", "\u53f0\u5c71", "\u592a\u539f", "\u53f0\u4e2d",
				"\u6cf0\u5dde", "\u5858\u6cbd", "\u5510\u5c71", "\u94dc\u5ddd", "\u6ed5\u5dde", "\u5929\u6d25",
				"\u5929\u6c34", "\u94c1\u5cad", "\u5929\u95e8", "\u56fe\u6728\u8212\u514b", "\u6850\u57ce",
				"\u901a\u5316", "\u901a\u8fbd", "\u94dc\u9675", "\u6850\u4e61", "\u94dc\u4ec1", "\u5410\u9c81\u756a",
				"\u53f0\u6e7e", "\u53f0\u5dde", "\u6f4d\u574a", "\u5a01\u6d77", "\u6e2d\u5357", "\u6587\u767b",
				"\u6e29\u5dde", "\u74e6\u623f\u5e97", "\u4e94\u5bb6\u6e20", "\u4e4c\u5170\u5bdf\u5e03", "\u6587\u5c71",
				"\u4e4c\u6d77", "\u6b66\u6c49", "\u829c\u6e56", "\u4e4c\u9c81\u6728\u9f50", "\u6b66\u5a01",
				"\u65e0\u9521", "\u6b66\u5937\u5c71", "\u5434\u5fe0", "\u68a7\u5dde", "\u4e94\u6307\u5c71",
				"\u5174\u5b89\u76df", "\u8bb8\u660c", "\u8944\u9633", "\u53a6\u95e8", "\u897f\u5b89", "\u8944\u6a0a",
				"\u9999\u6e2f", "\u6e58\u6f6d", "\u6e58\u897f", "\u54b8\u5b81", "\u4ed9\u6843", "\u54b8\u9633",
				"\u5b5d\u611f", "\u8365\u9633", "\u897f\u5b81", "\u65b0\u6c11", "\u65b0\u4e61", "\u4fe1\u9633",
				"\u65b0\u4f59", "\u65b0\u90d1", "\u5ffb\u5dde", "\u9521\u6797\u90ed\u52d2\u76df", "\u90a2\u53f0",
				"\u5ba3\u57ce", "\u5f90\u5dde", "\u96c5\u5b89", "\u5ef6\u5b89", "\u5ef6\u8fb9", "\u76d0\u57ce",
				"\u9633\u6625", "\u9633\u6c5f", "\u626c\u5dde", "\u5ef6\u5409", "\u9122\u9675", "\u70df\u53f0",
				"\u5156\u5dde", "\u4e91\u6d6e", "\u5b9c\u5bbe", "\u4f0a\u6625", "\u5b9c\u660c", "\u5b9c\u6625",
				"\u4f0a\u7281", "\u94f6\u5ddd", "\u8425\u53e3", "\u9e70\u6f6d", "\u4e49\u4e4c", "\u5b9c\u5174",
				"\u76ca\u9633", "\u6986\u6797", "\u6c38\u5dde", "\u9633\u6cc9", "\u7389\u6811", "\u5cb3\u9633",
				"\u7389\u6797", "\u8fd0\u57ce", "\u7389\u6eaa", "\u79b9\u5dde", "\u6c38\u65b0", "\u67a3\u5e84",
				"\u8bf8\u57ce", "\u6b63\u5b9a", "\u589e\u57ce", "\u81ea\u8d21", "\u5f20\u5317", "\u5f20\u5bb6\u6e2f",
				"\u5f20\u5bb6\u754c", "\u7ae0\u4e18", "\u5f20\u6396", "\u6f33\u5dde", "\u6e5b\u6c5f", "\u8087\u5e86",
				"\u90d1\u5dde", "\u9547\u6c5f", "\u4e2d\u5c71", "\u821f\u5c71", "\u73e0\u6d77", "\u6dbf\u5dde",
				"\u682a\u6d32", "\u6dc4\u535a", "\u5f20\u5bb6\u53e3", "\u5468\u53e3", "\u9a7b\u9a6c\u5e97",
				"\u662d\u901a", "\u9075\u5316", "\u9075\u4e49", "\u4e2d\u536b", "\u8d75\u53bf", "\u8d44\u9633" };

		// The insert loop runs over this array's length, so city_chs must hold at least as many
		// entries. Both arrays must stay aligned index by index when a city is added or removed,
		// or names get paired with the wrong pinyin.
		String city_ens[] = { "ab", "aks", "al", "ale", "alsm", "am", "ankang", "anqing", "anshan", "anshun", "anyang",
				"baicheng", "baise", "baishan", "bangbu", "baoding", "baoji", "baotou", "bazhong", "beihai", "beijing",
				"benxi", "betl", "bijie", "bn", "bozhou", "bs", "by", "bz", "cangzhou", "changchun", "changde",
				"changdu", "changge", "changji", "changsha", "changshu", "changzhi", "changzhou", "chaohu", "chaozhou",
				"chengde", "chengdu", "chenzhou", "chifeng", "chishui", "chizhou", "chongqing", "chongzuo", "chuzhou",
				"cx", "cy", "dafeng", "dali", "dalian", "dandong", "danyang", "daqing", "datong", "dazhou", "dehui",
				"dengfeng", "deyang", "dezhou", "dh", "dingzhou", "diqing", "dongguan", "dongyang", "dongying",
				"dunhua", "dunhuang", "duyun", "dx", "dxal", "eerduosi", "emeishan", "es", "ezhou", "fcg", "foshan",
				"fushun", "fuyangah", "fuyangzj", "fuzhou", "fx", "fz", "ga", "ganzhou", "ganzi", "gg", "gn", "gt",
				"guangyuan", "guangzhou", "guilin", "guiyang", "guoluo", "guyuan", "haerbin", "haibei", "haicheng",
				"haidong", "haikou", "hainan", "haining", "hami", "handan", "hangzhou", "hanzhong", "hb", "hc",
				"hefei", "hegang", "heihe", "hengyang", "henshui", "hetian", "hexian", "heyuan", "heze", "hezhou",
				"hg", "hlbe", "hlr", "honghe", "hq", "huadu", "huaian", "huaibei", "huaihua", "huainan", "huangnan",
				"huangshan", "huangshi", "huhehaote", "huizhou", "huludao", "huzhou", "hx", "ja", "jiamusi", "jiande",
				"jiangmen", "jiangyin", "jiaohe", "jiaozuo", "jiaxing", "jieyang", "jilin", "jinan", "jinchang",
				"jincheng", "jindezhen", "jingmen", "jingzhou", "jinhua", "jining", "jinzhou", "jiujiang", "jixi",
				"jiyuan", "jq", "jyg", "jz", "kaifeng", "kashi", "kel", "kl", "kunming", "kunshan", "laiwu", "langfang",
				"lanzhou", "lasa", "lb", "ld", "leling", "leshan", "liangshan", "lianyungang", "liaocheng", "liaoyang",
				"liaoyuan", "lijiang", "lincang", "linfen", "linjiang", "linxia", "linyi", "linyixian", "linzhi",
				"lishui", "liuan", "liupanshui", "liuyang", "liuzhou", "ln", "longyan", "luohe", "luoyang", "luzhou",
				"lvliang", "maanshan", "maoming", "meihekou", "meizhou", "mg", "mianyang", "ms", "mudanjiang",
				"nanchang", "nanchong", "nanjing", "nanning", "nantong", "ningbo", "ningde", "nj", "np", "nq",
				"nujiang", "ny", "panjin", "panyu", "panzhihua", "pds", "pingxiang", "pl", "pld", "pt", "puer",
				"puyang", "qdn", "qianan", "qianjiang", "qingdao", "qingxu", "qingyang", "qingyuan", "qinhuangdao",
				"qinzhou", "qiqihaer", "qitaihe", "qn", "quanguo", "quanzhou", "qufu", "qujing", "quzhou", "qxn",
				"renhuai", "rizhao", "rkz", "ruili", "ruzhou", "sanhe", "sanya", "shanghai", "shangqiu", "shangrao",
				"shantou", "shanwei", "shaoguan", "shaoshan", "shaoxing", "shaoyang", "shenyang", "shenzhen",
				"shijiazhuang", "shiyan", "shouguang", "shunde", "shuozhou", "shuyang", "shz", "siping", "sl", "sm",
				"smx", "sn", "snj", "songyuan", "su", "suifenhe", "suihua", "suining", "suizhou", "suqian", "suzhou",
				"sys", "szs", "taian", "taibei", "taishan", "taiyuan", "taizhong", "taizhou", "tanggu", "tangshan",
				"tc", "tengzhou", "tianjin", "tianshui", "tieling", "tm", "tmsk", "tongcheng", "tonghua", "tongliao",
				"tongling", "tongxiang", "tr", "tulufan", "tw", "tz", "weifang", "weihai", "weinan", "wendeng",
				"wenzhou", "wfd", "wjq", "wlcb", "ws", "wuhai", "wuhan", "wuhu", "wulumuqi", "wuwei", "wuxi",
				"wuyishan", "wuzhong", "wuzhou", "wzs", "xam", "xc", "xf", "xiamen", "xian", "xiangfan", "xianggang",
				"xiangtan", "xiangxi", "xianning", "xiantao", "xianyang", "xiaogan", "xingyang", "xining", "xinmin",
				"xinxiang", "xinyang", "xinyu", "xinzheng", "xinzhou", "xl", "xt", "xuancheng", "xuzhou", "ya", "yanan",
				"yanbian", "yancheng", "yangchun", "yangjiang", "yangzhou", "yanji", "yanling", "yantai", "yanzhou",
				"yf", "yibin", "yich", "yichang", "yichun", "yili", "yinchuan", "yingkou", "yingtan", "yiwu", "yixing",
				"yiyang", "yl", "yongzhou", "yq", "ys", "yueyang", "yulin", "yuncheng", "yuxi", "yuzhou", "yxx",
				"zaozhuang", "zc", "zd", "zengcheng", "zg", "zhangbei", "zhangjiagang", "zhangjiajie", "zhangqiu",
				"zhangye", "zhangzhou", "zhanjiang", "zhaoqing", "zhengzhou", "zhenjiang", "zhongshan", "zhoushan",
				"zhuhai", "zhuozhou", "zhuzhou", "zibo", "zjk", "zk", "zmd", "zt", "zunhua", "zunyi", "zw", "zx", "zy" };

		// Must stay in ascending order, because Arrays.binarySearch below only reliably finds
		// entries in a sorted array; an entry out of order could be missed and its city stored as
		// 'all'. Spellings must match city_ens exactly.
		String hot_city_ens[] = { "beijing", "changchun", "changsha", "chengdu", "chongqing", "dongguan", "foshan",
				"fuzhou", "guangzhou", "haerbin", "hangzhou", "jinan", "nanjing", "ningbo", "qingdao", "shanghai",
				"shenyang", "shenzhen", "shijiazhuang", "suzhou", "taiyuan", "tianjin", "weifang", "wenzhou", "wuhan",
				"wuxi", "xiamen", "xian", "zhengzhou" };

		// All inserts run inside one transaction so they are written in a single commit rather
		// than one per row. setTransactionSuccessful must be called before endTransaction,
		// otherwise endTransaction rolls every insert back.
		SQLiteDatabase db = this.getDatabaseHelper().getWritableDatabase();
		ContentValues cvs = null;
		// 开启事务
		db.beginTransaction();
		// 遍历城市数组并保存到数据库中
		for (int i = 0; i < city_ens.length; i++) {
			// A fresh ContentValues per row ensures no column value carries over from the previous
			// city.
			cvs = new ContentValues();
			cvs.put("name", city_chs[i]);
			cvs.put("pinyin", city_ens[i]);
			// For example pinyin "anqing" gives first_word "A", which findCityByFirstWord later
			// matches.
			cvs.put("first_word", getSortKey(city_ens[i]));
			// binarySearch returns the index, which is 0 or more, when the pinyin is present and a
			// negative insertion point otherwise. "beijing" is found and stored as 'hot', while
			// "anshan" gets a negative result and is stored as 'all'.
			cvs.put("type", Arrays.binarySearch(hot_city_ens, city_ens[i]) >= 0 ? "hot" : "all");
			db.insert("city", null, cvs);
		}
		// 设置事务当前为成功状态
		db.setTransactionSuccessful();
		// 结束事务
		db.endTransaction();
		
		// Closed only after the transaction has ended, so the commit completes on this handle
		// first.
		db.close();
	}

	/**
	 * 获得城市拼音的大写首字母，非字母返回 "#"
	 */
	private String getSortKey(String sortKeyString) {
		// Upper-cases just the first character of the pinyin; an empty string would make substring
		// throw, so callers must pass non-empty pinyin.
		String key = sortKeyString.substring(0, 1).toUpperCase();
		// The character class accepts only ASCII A to Z, so "beijing" yields "B", while a key
		// starting with a digit or any other character falls through to "#".
		if (key.matches("[A-Z]")) {
			return key;
		}
		return "#";
	}
}
