/*
 * Fills and queries the category tree in the category table, where pid links a row to its parent's
 * categoryId and 0 marks top level. Rows come either from a supplied list through addCategorys,
 * which first adds two fixed top rows, or from the built-in parallel arrays in initCategories.
 * Neither method clears the table, and categoryId is not unique, so loading twice leaves duplicate
 * rows. getCategorysByPid walks the tree one level at a time, and hasChildrenCategory tells
 * whether a row has children below it.
 */
package com.jalnebex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnebex.entity.CategoryEntity;

import java.util.ArrayList;
import java.util.List;

public class CategoryDao extends BaseDao {
	
	public CategoryDao(Context context) {
		super(context);
	}
	
	/**
	 * The fixed rows take categoryId 1 and 2, so ids in the supplied list that reuse these values
	 * would give ambiguous pid links. A row that fails to insert makes insert return -1 and is
	 * skipped while the rest of the transaction still commits.
	 */
	public void addCategorys(List<CategoryEntity> categorys) {
		SQLiteDatabase db=this.getDatabaseHelper().getWritableDatabase();
		db.beginTransaction();
		//先加入两个固定的顶级分类
		ContentValues cvs1=new ContentValues();
		cvs1.put("name", "全部分类");
		cvs1.put("pinyin", "quanbu");
		cvs1.put("pid", 0);
		cvs1.put("categoryId", 1);
		db.insert("category", null, cvs1);
		ContentValues cvs2=new ContentValues();
		cvs2.put("name", "电影");
		cvs2.put("pinyin", "dianying");
		cvs2.put("pid", 0);
		cvs2.put("categoryId", 2);
		db.insert("category", null, cvs2);
		
		for (CategoryEntity category : categorys) {
			ContentValues cvs=new ContentValues();
			cvs.put("name", category.getName());
			cvs.put("pinyin", category.getPinyin());
			cvs.put("pid", category.getPid());
			cvs.put("categoryId", category.getCategoryId());
			db.insert("category", null, cvs);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	public List<CategoryEntity> getCategorysByPid(int pid) {
		SQLiteDatabase db=this.getDatabaseHelper().getReadableDatabase();
		String sql="SELECT name,pinyin,categoryId,pid FROM category WHERE pid="+pid;
		List<CategoryEntity> categorys=new ArrayList<CategoryEntity>();
		Cursor cursor=db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			CategoryEntity category=new CategoryEntity();
			// Cursor indexes follow the SELECT list: 0 name, 1 pinyin, 2 categoryId, 3 pid.
			category.setCategoryId(cursor.getInt(2));
			category.setName(cursor.getString(0));
			category.setPid(cursor.getInt(3));
			category.setPinyin(cursor.getString(1));
			categorys.add(category);
		}
		cursor.close();
		db.close();
		return categorys;
	}

	/**
	 * The id is compared with pid, so pass a categoryId; one matching row is enough for true.
	 */
	public boolean hasChildrenCategory(int id) {
		SQLiteDatabase db=this.getDatabaseHelper().getReadableDatabase();
		String sql="SELECT categoryId FROM category WHERE pid="+id;
		Cursor cursor=db.rawQuery(sql, null);
		boolean result=false;
		if (cursor.getCount()>0) {
			result=true;;
		}
		cursor.close();
		db.close();
		return result;
	}
	
	public void initCategories() {
		// cat_chs, cat_ens and pids are parallel arrays: entry i of each describes the category
		// whose categoryId is i+1.
		String[] cat_chs={
				"全部分类",
				"电影",
				"餐饮美食",
				"地方菜",
				"日韩料理",
				"烧烤",
				"火锅",
				"自助餐",
				"西餐",
				"海鲜",
				"大闸蟹",
				"东南亚菜",
				"月饼",
				"快餐休闲",
				"蛋糕",
				"甜点饮品",
				"休闲娱乐",
				"电影票",
				"KTV",
				"游玩游乐",
				"运动健身",
				"温泉洗浴",
				"棋牌游戏",
				"酒吧",
				"赛事演出",
				"生活服务",
				"婚纱摄影",
				"儿童摄影",
				"艺术写真",
				"孕妇照",
				"全家福",
				"体检",
				"齿科",
				"足疗",
				"养生保健",
				"教育培训",
				"报刊杂志",
				"车房",
				"酒店旅游",
				"国内游",
				"港澳游",
				"境外游",
				"经济型酒店",
				"豪华酒店",
				"美容美发",
				"美发",
				"美甲",
				"美体",
				"化妆品",
				"护肤",
				"彩妆",
				"护理",
				"香水",
				"精品网购",
				"优惠券",
				"食品饮料",
				"家居用品",
				"服装鞋袜",
				"配件饰品",
				"孕婴儿童",
				"数码家电",
				"文体户外",
				"其他团购",
				"抽奖",
				"其他"
		};
		
		String[] cat_ens={
				"quanbu",
				"dianying",
				"canyinmeishi",
				"difangcai",
				"rihanliaoli",
				"shaokao",
				"huoguo",
				"zizhucan",
				"xican",
				"haixian",
				"dazhaxie",
				"dongnanyacai",
				"yuebing",
				"kuaicanxiuxian",
				"dangao",
				"tiandianyinpin",
				"xiuxianyule",
				"dianying",
				"ktv",
				"youwanyoule",
				"yundongjianshen",
				"wenquanxiyu",
				"qipaiyouxi",
				"jiuba",
				"saishiyanchu",
				"shenghuofuwu",
				"hunshasheying",
				"ertongsheying",
				"yishuxiezhen",
				"yunfuzhao",
				"quanjiafu",
				"tijian",
				"chike",
				"zuliao",
				"yangsheng",
				"jiaoyupeixun",
				"baokanzazhi",
				"chefang",
				"lvyoujiudian",
				"lvyou",
				"gangaoyou",
				"jingwaiyou",
				"jiudian",
				"haohuajiudian",
				"meirongmeifa",
				"meifa",
				"meijia",
				"meiti",
				"huazhuangpin",
				"hufu",
				"caizhuang",
				"huli",
				"xiangshui",
				"jingpinwanggou",
				"youhuiquan",
				"shipinyinliao",
				"jiajuyongpin",
				"fuzhuangxiewa",
				"peijianshipin",
				"yunyingertong",
				"shumajiadian",
				"wentihuwai",
				"qitatuangou",
				"choujiang",
				"qita"
			};
		
		// Each nonzero pid is the 1-based position of a top-level entry, which is also that
		// entry's categoryId. For example, index 3 gets categoryId 4 and pid 3, making it a child
		// of the third entry. The groups hold 16, 9, 13, 6, 4, 5, 9 and 3 values, 65 in all, which
		// matches both name arrays.
		int[] pids={
				0,0,0,3,3,3,3,3,3,3,3,3,3,3,3,3,
				0,17,17,17,17,17,17,17,17,
				0,26,26,26,26,26,26,26,26,26,26,26,26,
				0,39,39,39,39,39,
				0,45,45,45,
				0,49,49,49,49,
				0,54,54,54,54,54,54,54,54,
				0,63,63
			};
		
		SQLiteDatabase db=this.getDatabaseHelper().getWritableDatabase();
		db.beginTransaction();
		// The loop is bounded by pids.length, so both string arrays need at least that many
		// entries. categoryId comes from the loop index.
		for (int i = 0; i < pids.length; i++) {
			ContentValues cvs=new ContentValues();
			cvs.put("categoryId", i+1);
			cvs.put("name", cat_chs[i]);
			cvs.put("pinyin", cat_ens[i]);
			cvs.put("pid", pids[i]);
			db.insert("category", null, cvs);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
}
