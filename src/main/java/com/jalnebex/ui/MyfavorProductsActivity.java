/*
 * Shows the user's favourite products, read from a serialized list in app storage, in a list with
 * a checkbox on each row. The user can open, share or delete one row, delete the checked rows, or
 * clear everything. Every edit writes the list back with ToolMethod.serializeObject and then posts
 * UPDATE to the handler, which rereads the list from storage and builds a new adapter, so the
 * screen always shows what was last written. Each product's image sits under a FileUtil "collect"
 * directory, keyed by its encoded big image URL, and every delete path removes those files as
 * well. The adapter's mChecked list holds the row selection that the select-all and
 * delete-selected buttons read.
 */
package com.jalnebex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnebex.entity.ProductEntity;
import com.jalnebex.util.FileUtil;
import com.jalnebex.util.ShareUtil;
import com.jalnebex.util.ToolMethod;

import java.util.ArrayList;
import java.util.List;

public class MyfavorProductsActivity extends Activity {
	/**
	 * Message code the handler treats as "reread the list from storage and redraw".
	 */
	private static final int UPDATE = 1;
	/**
	 * Storage name shared by every read and write of the favourites list, so all paths work on the
	 * same saved copy.
	 */
	private static final String MyfavorFilename = "favorProductsCache.ca";
	private ListView shoucangLv;
	private MyfavorProductListAdapter adapter;
	private List<ProductEntity> favorProductsCache;
	private LinearLayout noShoucangLayout;
	private LinearLayout clearBt;
	private RelativeLayout selectLayout;
	private TextView selectTv;
	private LinearLayout selectAllLayout;
	private LinearLayout delSelectLayout;
	/**
	 * Opened on the "collect" directory, the same one the adapter loads row images from, so
	 * deleting here removes the image a row would show.
	 */
	private FileUtil fileUtil;
	
	/**
	 * Created during activity construction, so it runs on the main thread; edit paths post UPDATE
	 * here instead of redrawing themselves.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case UPDATE:
					// The selection bar is hidden because fillData below builds a new adapter
					// whose mChecked starts all false, so any shown count would be stale.
					selectLayout.setVisibility(View.GONE);
					// Rereads from storage rather than keeping the in-memory list, so the view
					// reflects exactly what the edit just persisted.
					favorProductsCache = (List<ProductEntity>) ToolMethod.unserializeObject(MyfavorProductsActivity.this, MyfavorFilename);
					if(favorProductsCache.size() > 0) {
						uiShowList();
						fillData();
					} else {
						// An empty list swaps the list view for the "no favourites" placeholder.
						uiHideList();
					}
					break;
			}
		}
	};
	
	@SuppressWarnings("unchecked")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileUtil = new FileUtil(this, "collect");
        setContentView(R.layout.myfavor_products);
        HaoApplication.getInstance().addActivity(this);
        setupView();
        setupListener();
        // Loads the saved list once for the first layout; onResume then posts UPDATE and loads it
        // again.
        favorProductsCache = (List<ProductEntity>) ToolMethod.unserializeObject(this, MyfavorFilename);
        if(favorProductsCache.size() == 0) {
        	uiHideList();
        } else {
        	fillData();
        }
    }
	
	private void setupView() {
		shoucangLv = (ListView) findViewById(R.id.shoucang_lv); 
		noShoucangLayout = (LinearLayout) findViewById(R.id.no_shoucang);
		clearBt = (LinearLayout) findViewById(R.id.clear_myfavour);
		selectLayout = (RelativeLayout) findViewById(R.id.select_layout);
		selectTv = (TextView) findViewById(R.id.select_tv);
		selectAllLayout = (LinearLayout) findViewById(R.id.select_all);
		delSelectLayout = (LinearLayout) findViewById(R.id.del_select);
	}

	private void setupListener() {
		clearBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MyfavorProductsActivity.this);
				builder.setMessage("确定清空收藏夹？")
					   .setPositiveButton("清空", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
							   // Clearing removes the whole image directory first, then empties
							   // the list and persists the empty list before the reload.
							   fileUtil.deleteDir();
							   favorProductsCache.clear();
							   ToolMethod.serializeObject(MyfavorProductsActivity.this, favorProductsCache, MyfavorFilename);
							   handler.sendEmptyMessage(UPDATE);
						   }
					   })
					   .setNegativeButton("取消", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
					       }
					   })
					   .setCancelable(false);
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		shoucangLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// The position indexes favorProductsCache directly; this matches the rows because
				// the adapter wraps this same list instance.
				ProductEntity productEntity = favorProductsCache.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("product", productEntity);
				Intent intent = new Intent(MyfavorProductsActivity.this, ProductDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		shoucangLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int position, long id) {
				openDialog(position);
				// Returning true consumes the long press, so the item click that opens the detail
				// screen does not also fire.
				return true;
			}
		});
		
		selectAllLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counts the checked rows: if fewer than all are checked, every row is checked; if
				// all are already checked, all are cleared and the bar hidden. Example: with 5
				// rows and 2 checked, all 5 become checked and the bar reads 已选定5个; a second press
				// clears all 5.
				int count = adapter.getCount();
				List<Integer> listItemID = new ArrayList<Integer>();
				for (int i = 0; i < adapter.mChecked.size(); i++) {
					if (adapter.mChecked.get(i))
						listItemID.add(i);
				}
				if (listItemID.size() < count) {
					for (int i = 0; i < count; i++) {
						adapter.mChecked.set(i, true);
						adapter.notifyDataSetChanged();
						
						selectTv.setText("已选定" + count + "个");
					}
				} else {
					for (int i = 0; i < count; i++) {
						adapter.mChecked.set(i, false);
						adapter.notifyDataSetChanged();
						selectLayout.setVisibility(View.GONE);
					}
				}
			}
		});
		
		delSelectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MyfavorProductsActivity.this);
				builder.setMessage("确定删除选中项？")
					   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
							   selectLayout.setVisibility(View.GONE);
							   List<ProductEntity> delProducts = new ArrayList<ProductEntity>();
							   // Checked products are gathered first and removed only after the
							   // loop, so mChecked indexes keep matching adapter positions while
							   // iterating; each one's cached image is deleted by its encoded URL.
							   for(int i=0;i<adapter.mChecked.size();i++) {
								   if(adapter.mChecked.get(i)) {
									   ProductEntity productEntity = (ProductEntity)adapter.getItem(i);
									   fileUtil.deleteOne(ToolMethod.encodeUrl(productEntity.getBigImageUrl()));
									   delProducts.add(productEntity);
								   }
							   }
							   favorProductsCache.removeAll(delProducts);
							   // The shortened list is persisted before UPDATE, because the
							   // handler rebuilds the view from storage, not from this list.
							   ToolMethod.serializeObject(MyfavorProductsActivity.this, favorProductsCache, MyfavorFilename);
							   handler.sendEmptyMessage(UPDATE);
						   }
					   })
					   .setNegativeButton("取消", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
					       }
					   })
					   .setCancelable(false);
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}
	
	/**
	 * Long-press menu for one row: choice 0 deletes that product's image file and list entry,
	 * persists and reloads; choice 1 hands the product to ShareUtil.
	 */
	private void openDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    final String[] action = {"删除", "分享"};
	    builder.setItems(action, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	switch(which) {
	        	case 0://delete
	        		fileUtil.deleteOne(ToolMethod.encodeUrl(favorProductsCache.get(position).getBigImageUrl()));
	        		// remove(int) removes by index, so position must still point at the row the
	        		// user pressed.
	        		favorProductsCache.remove(position);
	        		ToolMethod.serializeObject(MyfavorProductsActivity.this, favorProductsCache, MyfavorFilename);
	        		handler.sendEmptyMessage(UPDATE);
	        		break;
	        	case 1://share
	        		ProductEntity product = favorProductsCache.get(position);
	        		ShareUtil shareUtil = new ShareUtil(MyfavorProductsActivity.this);
	        		shareUtil.ShareProduct(product);
	        		break;
	        	}
	           }
	    });
	    builder.create().show();
	}
	
	/**
	 * Each call makes a fresh adapter over the current list, which resets all checkboxes to
	 * unchecked.
	 */
	private void fillData() {
		adapter = new MyfavorProductListAdapter(this, favorProductsCache);
		shoucangLv.setAdapter(adapter);
	}
	
	private void uiShowList() {
		noShoucangLayout.setVisibility(View.GONE);
		shoucangLv.setVisibility(View.VISIBLE);
	}
	
	private void uiHideList() {
		shoucangLv.setVisibility(View.GONE);
		noShoucangLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Row adapter over the favourites list; mChecked runs parallel to products, flag i belonging
	 * to row i, and the constructor fills it with one false per product.
	 */
	public class MyfavorProductListAdapter extends BaseAdapter {
		private Context context;
		private List<ProductEntity> products;
		/**
		 * Its own FileUtil on the same "collect" directory, used only to test for and load cached
		 * row images.
		 */
		private FileUtil fileUtil;
		public List<Boolean> mChecked;
		
		public MyfavorProductListAdapter(Context context, List<ProductEntity> products) {
			this.context = context;
			this.products = products;
			this.fileUtil = new FileUtil(context, "collect");

			mChecked = new ArrayList<Boolean>();   
			for(int i=0; i<products.size(); i++){  
	            mChecked.add(false);   
	        }
		}
		
		@Override
		public int getCount() {
			return products.size();
		}
		
		@Override
		public Object getItem(int position) {
			return products.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			ViewHolder holder = null;
			if(v == null) {
				v = View.inflate(context, R.layout.product_item_favor, null);
				holder = new ViewHolder();
				
				holder.imgIv = (ImageView) v.findViewById(R.id.img);
				holder.titleTv = (TextView) v.findViewById(R.id.title);
				holder.discoutPriceTv = (TextView) v.findViewById(R.id.discount_price);
				holder.costPriceTv = (TextView) v.findViewById(R.id.cost_price);
				holder.countyTv = (TextView) v.findViewById(R.id.county);
				holder.shopTv = (TextView) v.findViewById(R.id.shop);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			
			//item selection toggle
			LinearLayout chooseLayout = (LinearLayout) v.findViewById(R.id.choose_layout);
			final CheckBox listSelectBox = (CheckBox) v.findViewById(R.id.list_select);
			// The listener captures this row's position, so a toggle writes to the right mChecked
			// flag even after the view is recycled.
			final int p = position; 
			
			chooseLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(listSelectBox.isChecked()) {
						listSelectBox.setChecked(false);
					} else {
						listSelectBox.setChecked(true);
					}
					// Copies the checkbox into mChecked, which outlives recycled views and is what
					// select-all and delete read.
					mChecked.set(p, listSelectBox.isChecked());
					
					// Counts checked rows: zero hides the selection bar, otherwise the bar shows
					// the count, e.g. three checked gives 已选定3个.
					List<Integer> listItemID = new ArrayList<Integer>();
					for (int i = 0; i < mChecked.size(); i++) {
						if (mChecked.get(i))
							listItemID.add(i);
					}
					if(listItemID.size() == 0) {
						selectLayout.setVisibility(View.GONE);
					} else {
						selectLayout.setVisibility(View.VISIBLE);
						selectTv.setText("已选定" + listItemID.size() + "个");
					}
				}
			});
			
			
			ProductEntity product = products.get(position);
			holder.shopTv.setText(product.getShop());
			holder.titleTv.setText("[" + product.getWebsite() + "]" + product.getTitle());
			holder.discoutPriceTv.setText("¥" + product.getDiscountPrice());
			holder.costPriceTv.setText("¥" + product.getCostPrice());
			//中划线样式
			holder.costPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			holder.countyTv.setText(product.getCounty());
			
			// Resets the checkbox from mChecked, because a recycled view may still show another
			// row's state.
			listSelectBox.setChecked(mChecked.get(position));//使CheckBox保持不动
			
			// Shows the cached image if a file exists under the encoded URL, otherwise the loading
			// placeholder.
			String subBigImgUrl = ToolMethod.encodeUrl(product.getBigImageUrl());
			if(this.fileUtil.isFileExists(subBigImgUrl)) {
				holder.imgIv.setImageBitmap(this.fileUtil.getBitmap(subBigImgUrl));
			} else {
				holder.imgIv.setImageResource(R.drawable.img_loading);
			}
			
			return v;
		}
	}
	
	/**
	 * Holds a row's subviews, found once when the row is inflated and kept in the view's tag.
	 */
	static class ViewHolder{
		ImageView imgIv;
		TextView titleTv;
		TextView discoutPriceTv;
		TextView costPriceTv;
		TextView countyTv;
		TextView shopTv;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the selection bar and posts UPDATE, so the list is reread from storage each time
		// the screen returns to the foreground.
		selectLayout.setVisibility(View.GONE);
		handler.sendEmptyMessage(UPDATE);
	}
}
