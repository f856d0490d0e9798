/*
 * Builds the price comparison list shown in lv_match_price: one row per shop project, pairing its
 * 4s-store price with the shop price, followed by a labour-fee row and a total row. The 4s prices
 * come from the cached health table JSON, whose fields are comma-joined strings that setItem
 * splits and pairs up by index into HealthTableItem objects, also storing the 4s labour fee in
 * mWp. The shop prices come from the project data held by MyApplication. main() must run after the
 * activity's content view is set, because the list and header views are looked up by id.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.adapter.MatchPriceListViewAdapter;
import com.qualelia.carneeds.app.MyApplication;
import com.qualelia.carneeds.model.javabean.HealthItemData;
import com.qualelia.carneeds.model.javabean.HealthTableItem;
import com.qualelia.carneeds.model.javabean.MatchPriceBean;
import com.qualelia.carneeds.util.CacheTools;

import java.util.ArrayList;

public class Match4sPriceActivityModel extends BaseModel {

	private Activity mContext;
	private final LayoutInflater mInflater;
	private ListView mListView;
	private ArrayList<MatchPriceBean> mList;
	/**
	 * The 4s labour fee, set as a side effect of setItem; it stays null until initDate has parsed
	 * the cache.
	 */
	private String mWp;

	public Match4sPriceActivityModel(Activity context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void main() {
		init();
	}

	/**
	 * Order matters: initView creates mList, initDate fills it, and only then does setAdapter hand
	 * it to the list.
	 */
	private void init() {
		initView();
		initDate();
		setAdapter();
	}

	private void initView() {
		mListView = (ListView) mContext.findViewById(R.id.lv_match_price);
		mList = new ArrayList<MatchPriceBean>();
	}

	private void initDate() {

		Log.i("jsonDAF", CacheTools.getHealthTable(mContext));
		// 4s店
		ArrayList<HealthTableItem> match4sPriceData = setItem(CacheTools
				.getHealthTable(mContext));

		// 商铺
		ArrayList<HealthTableItem> matchShopPriceData = MyApplication
				.getInstance().getmProjectData();
		MatchPriceBean matchPriceBeanSource;

		// 循环填充模块价格
		int listSize = matchShopPriceData.size();
		// The shop list decides the row count, so the 4s list must have at least as many items, or
		// get(i) throws IndexOutOfBoundsException.
		for (int i = 0; i < listSize; i++) {

			matchPriceBeanSource = new MatchPriceBean();
			matchPriceBeanSource.setName(matchShopPriceData.get(i)
					.getProjectName());

			// 4s店
			matchPriceBeanSource.setPrice4s(match4sPriceData.get(i)
					.getDiscount().split("#")[0]);
			// 商店
			matchPriceBeanSource.setPriceShop(matchShopPriceData.get(i)
					.getDiscount());

			mList.add(matchPriceBeanSource);
		}

		// 填充工时费
		matchPriceBeanSource = new MatchPriceBean();
		matchPriceBeanSource.setName("工时费");
		// Relies on setItem having already run earlier in this method to fill mWp.
		matchPriceBeanSource.setPrice4s(mWp);
		matchPriceBeanSource.setPriceShop(MyApplication.getInstance()
				.getmWorkPrice());
		mList.add(matchPriceBeanSource);

		// 填充总计
		int price4s = 0;
		int priceShop = 0;
		int listSizeAll = mList.size();
		// The total covers every row added so far, including the labour fee; a price that is null
		// or not an integer, such as "120.5", throws, is caught and adds 0. For example, 4s prices
		// "100", "200" and "50" total "350".
		for (int j = 0; j < listSizeAll; j++) {

			try {
				price4s += Integer.parseInt(mList.get(j).getPrice4s());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				priceShop += Integer.parseInt(mList.get(j).getPriceShop());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		matchPriceBeanSource = new MatchPriceBean();
		matchPriceBeanSource.setName("总计");
		matchPriceBeanSource.setPrice4s("" + price4s);
		matchPriceBeanSource.setPriceShop("" + priceShop);
		mList.add(matchPriceBeanSource);

	}

	/**
	 * 得到4s店报价
	 */
	private ArrayList<HealthTableItem> setItem(String data) {
		// id
		String[] arryaProjectId;

		// name
		String[] arryaProjectName;

		// 品牌id
		String[] arryaGoodsBrandId;

		// 品牌名称
		String[] arryaGoodsBrandName;

		// 服务id
		String[] arrayGoodsId;

		// 服务名称
		String[] arrayGoodsName;

		// 服务数量
		String[] arrayGoodsNum;

		// 服务价格
		String[] arrayPrice;

		// 优惠价格
		String[] arrayDiscount;

		Gson gson = new Gson();
		// data.toString() on a String returns the same text; a null cache value would throw here.
		HealthItemData healthItemData = gson.fromJson(data.toString(),
				HealthItemData.class);

		// id
		arryaProjectId = healthItemData.getProjectId().split(",");

		// name
		arryaProjectName = healthItemData.getProjectName().split(",");

		// 品牌id
		arryaGoodsBrandId = healthItemData.getGoodsBrandId().split(",");

		// 品牌名称
		arryaGoodsBrandName = healthItemData.getGoodsBrandName().split(",");

		// 服务id
		arrayGoodsId = healthItemData.getGoodsId().split(",");

		// 服务名称
		arrayGoodsName = healthItemData.getGoodsName().split(",");

		// 服务数量
		arrayGoodsNum = healthItemData.getGoodsNum().split(",");

		// 原价格
		arrayPrice = healthItemData.getPrice().split(",");

		// 优惠价格
		arrayDiscount = healthItemData.getDiscount().split(",");

		// 设置工时费
		mWp = healthItemData.getWorkPrice();

		// 数据模型
		ArrayList<HealthTableItem> modelData = new ArrayList<HealthTableItem>();

		// 循环设置每一模块
		int size = arryaProjectId.length;
		HealthTableItem healthTableItem;
		for (int i = 0; i < size; i++) {

			// 模块--设置
			healthTableItem = new HealthTableItem();
			// id
			healthTableItem.setProjectId(arryaProjectId[i]);
			// name
			healthTableItem.setProjectName(arryaProjectName[i]);
			// 品牌id
			healthTableItem.setGoodsBrandId(arryaGoodsBrandId[i]);
			// 品牌名称
			healthTableItem.setGoodsBrandName(arryaGoodsBrandName[i]);
			// 服务id
			healthTableItem.setGoodsId(arrayGoodsId[i]);
			// 服务名称
			healthTableItem.setGoodsName(arrayGoodsName[i]);
			// 服务数量
			healthTableItem.setGoodsNum(arrayGoodsNum[i]);
			// 服务价格(即原有价格)
			healthTableItem.setPrice(arrayPrice[i]);
			// 优惠价格
			healthTableItem.setDiscount(arrayDiscount[i]);
			modelData.add(healthTableItem);
		}
		return modelData;
	}

	// 头处理
	private void initHeard() {
		// 4s店
		TextView price4S = (TextView) mContext.findViewById(R.id.tv_4s_price);
		// 商店
		TextView priceShop = (TextView) mContext
				.findViewById(R.id.tv_shop_price);

		price4S.setText("4s店");
		priceShop.setText("商铺");
	}

	// -----------------------页面更新--------------------------------------
	private void setAdapter() {
		// The header labels are set here, just before the adapter is attached, so they appear
		// together with the rows.
		initHeard();
		MatchPriceListViewAdapter adapter = new MatchPriceListViewAdapter(
				mContext, mList);
		mListView.setAdapter(adapter);
	}

}
