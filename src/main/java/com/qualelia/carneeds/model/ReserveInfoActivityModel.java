/*
 * Fills the booking-detail screen from a MyReserve parcel in the launching Intent. It adds a
 * ShopHeadFragment for the shop, shows the date, service name and summed price, and, for bookings
 * whose names are joined with '#', a list of items sized to its content. The cancel button is
 * shown only when AppTools.timeFormatCompare returns false for the booking's date and time.
 * Confirming the cancel dialog broadcasts "update_broad" with the list position, starts
 * LocalService and closes the screen. All view setters must be called before main(), since the
 * listeners and text updates use the views as they are at that moment.
 */
package com.qualelia.carneeds.model;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.adapter.ReserveInfoListViewAdapter;
import com.qualelia.carneeds.fragment.ShopHeadFragment;
import com.qualelia.carneeds.model.javabean.MyReserve;
import com.qualelia.carneeds.model.javabean.ReserveInfoListBean;
import com.qualelia.carneeds.service.LocalService;
import com.qualelia.carneeds.util.AppTools;
import com.qualelia.carneeds.util.MVolley;

import java.util.ArrayList;

/**
 * 功能：查看详细预约记录的说明的业务逻辑
 * 
 */
public class ReserveInfoActivityModel extends BaseModel {

	/**
	 * Host activity; it supplies the Intent, the fragment manager, the dialog context and
	 * broadcasts.
	 */
	private FragmentActivity mContext;
	/** 标题关闭按钮 */
	private Button mBtnClose;
	/** 预约重置显示View */
	private LinearLayout mLayoutReserveSet;
	/** 取消预约按钮 */
	private Button mBtnCancel;
	/** 预约服务日期 */
	private TextView mTvTime;
	/** 预约服务项目 */
	private TextView mTvProject;
	/** 所需支付金额 */
	private TextView mTvPrice;
	/** 保养项目ListView显示 */
	private ListView mListView;
	/** 保养ListView敞口视图LinearLayout */
	private LinearLayout mLayoutAdd;
	/** 网络请求队列 */
	private RequestQueue mQueue;
	/** 数据解析器 */
	private Gson mGson;
	/** 预约列表的数据适配器 */
	private ReserveInfoListViewAdapter adapter;
	/** 洗车店编号 */
	private String mShopId;
	/** 网络请求 */
	private StringRequest request;

	public ReserveInfoActivityModel(FragmentActivity context) {
		this.mContext = context;
	}

	/**
	 * 程序入口
	 */
	public void main() {
		init();
	}

	/**
	 * 功能：初始化
	 */
	private void init() {
		// The Intent must carry a MyReserve under "reserve"; otherwise reserve is null and
		// getShopId throws. mShopId is read before addFragment because the header fragment is
		// created with it.
		this.mQueue = MVolley.getRequestQueue();

		// 获取上一个Activity传递过来的MyReserve对象
		MyReserve reserve = mContext.getIntent().getParcelableExtra("reserve");

		// 获取IntentShopId
		mShopId = reserve.getShopId();

		// 添加本界面上面的Fragment显示
		addFragment();

		// 初始化Json解析器
		this.mGson = new Gson();

		// 设置监听
		setListener();

		// 根据服务日期与当前日期的对比，显示取消预约按钮
		compareTime(reserve.getDate(), reserve.getTime());
		// 设置界面上显示的信息
		setInfo(reserve.getDate(), reserve.getTime(), reserve.getServiceName(),
				priceAll(reserve) + "元");

		// 初始化List预约保养服务项目
		initListItem(reserve);

	}

	/**
	 * 功能：初始化ListView
	 * 
	 * @param reserve
	 */
	private void initListItem(MyReserve reserve) {
		// Only a service name with more than one '#'-separated part produces list rows. For
		// example, "A#B" gives two rows, while a single name leaves the list hidden.
		String[] listNameArray = reserve.getServiceName().split("#");
		if (listNameArray.length > 1) {
			// This replaces the project text that setInfo wrote earlier, because init calls
			// initListItem after setInfo.
			mTvProject.setText("保养");
			// The -1 limit keeps trailing empty fields so the indexes line up with the names; for
			// example, "100#" splits to ["100", ""]. Each array needs at least as many parts as
			// there are names, or the loop throws ArrayIndexOutOfBoundsException.
			String[] listPriceArray = reserve.getPrice().split("#", -1);
			String[] listProjectArray = reserve.getGoodsName().split("#", -1);
			ArrayList<ReserveInfoListBean> listBean = new ArrayList<ReserveInfoListBean>();
			for (int i = 0, length = listNameArray.length; i < length; i++) {
				ReserveInfoListBean info = new ReserveInfoListBean();
				info.setName(listNameArray[i]);
				info.setPrice(listPriceArray[i]);
				info.setService(listProjectArray[i]);
				listBean.add(info);
			}
			// 初始化ListView的适配器并且设置
			setAdapter(listBean);
			// 设置ListView的高度,以避免嵌套Scrollview导致Listview只显示一行部分BUG
			setLvHeight();

			// The list is made visible only after its adapter and height are set.
			this.mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 功能:保养的价格
	 * 
	 * @param reserve
	 * @return
	 */
	private String priceAll(MyReserve reserve) {
		// split without a limit drops trailing empty parts, and the check below skips inner ones.
		// For example, "100##50#" becomes ["100", "", "50"] and sums to 150. A non-integer part
		// throws NumberFormatException out of init.
		String[] price = reserve.getPrice().split("#");
		int count = 0;
		for (int i = 0, length = price.length; i < length; i++) {
			if (!price[i].isEmpty()) {
				count += Integer.parseInt(price[i]);
			}
		}
		// The total is returned as a string, and init appends "元" to it.
		return count + "";
	}

	/**
	 * 功能：设置监听
	 */
	private void setListener() {
		// 取消预订按钮的监听
		btnCancelListener();

		// 预约重置显示区域按钮的监听
		reserveSetListener();

		// 关闭按钮的监听
		btnCloseListener();
	}

	/**
	 * 功能：设置关闭按钮的监听
	 */
	private void btnCloseListener() {
		if (this.mBtnClose != null) {
			this.mBtnClose.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					mContext.finish();
				}
			});
		}
	}

	/**
	 * 功能：主要用来关闭当前网络请求
	 */
	public void destroyNet() {
		if (this.request != null) {
			this.request.cancel();
		}
	}

	/**
	 * 功能：设置预约重置显示区域按钮的监听
	 */
	private void reserveSetListener() {
		if (this.mLayoutReserveSet != null) {
			this.mLayoutReserveSet.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
				}
			});
		}
	}

	/**
	 * 功能：显示预约重置区域
	 */
	@SuppressWarnings("unused")
	private void showReserve() {
		if (this.mLayoutReserveSet != null) {
			this.mLayoutReserveSet.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 功能：设置取消预约按钮的监听
	 */
	private void btnCancelListener() {
		if (this.mBtnCancel != null) {
			this.mBtnCancel.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					// Confirming sends no network request here; it only broadcasts, starts
					// LocalService and finishes. The "取消" button just dismisses the dialog.
					new AlertDialog.Builder(mContext)
							.setTitle("取消预约")
							.setMessage("您确定取消此次预约吗?")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// 发送广播，让我的预约界面更新UI，同时启动服务
											Intent it = new Intent("update_broad");
											// The broadcast carries the "position" extra this
											// screen was started with, or 0 if it is absent.
											it.putExtra("position", mContext
													.getIntent().getIntExtra(
															"position", 0));
											mContext.sendBroadcast(it);
											mContext.startService(new Intent(
													mContext,
													LocalService.class));
											mContext.finish();
										}
									}).setNegativeButton("取消", null).show();
				}

			});
		}
	}

	/**
	 * 功能：显示取消预约按钮
	 */
	private void showCancel() {

		if (this.mBtnCancel != null) {
			this.mBtnCancel.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 功能：判断是否显示取消预约按钮
	 * 
	 * @param date
	 * @param time
	 */
	private void compareTime(String date, String time) {

		// The cancel button appears exactly when timeFormatCompare returns false; setInfo uses the
		// same call to choose between the full date and "今天".
		if (!AppTools.timeFormatCompare(date + " " + time)) {
			showCancel();
		}

	}

	/**
	 * 功能：添加本界面上面的Fragment显示
	 */
	private void addFragment() {

		FragmentManager fragmentManager = mContext.getSupportFragmentManager();
		FragmentTransaction tra = fragmentManager.beginTransaction();
		ShopHeadFragment fragment = ShopHeadFragment
				.newInstance(mShopId);
		// The fragment goes into R.id.fragment_container, which the activity layout must contain.
		// commit() is asynchronous, so the fragment attaches after init returns.
		tra.add(R.id.fragment_container, fragment);

		tra.commit();

	}

	/**
	 * 功能：设置界面上的信息
	 * 
	 * @param date
	 * @param time
	 * @param project
	 * @param price
	 */
	private void setInfo(String date, String time, String project, String price) {

		this.mTvProject.setText(project);
		// 判断预约日期是否早于当前
		if (AppTools.timeFormatCompare(date + " " + time)) {
			this.mTvTime.setText(date + " " + time);
		} else {
			this.mTvTime.setText("今天 " + time);
		}
		this.mTvPrice.setText(price);
	}

	/**
	 * 功能：设置Listview的适配器
	 * 
	 * @param listBean
	 */
	private void setAdapter(ArrayList<ReserveInfoListBean> listBean) {
		adapter = new ReserveInfoListViewAdapter(mContext, listBean);
		this.mListView.setAdapter(adapter);
	}

	/**
	 * 功能：设置ListView高度
	 * 
	 */
	private void setLvHeight() {
		if (adapter != null) {

			int totalHeight = 0;
			for (int i = 0, len = adapter.getCount(); i < len; i++) {
				View listItem = adapter.getView(i, null, this.mListView);
				// measure(0, 0) passes unspecified specs, so each row reports its natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = this.mListView.getLayoutParams();
			// The total is the row heights plus one divider between each pair of rows; for
			// example, 3 rows of 100 px with 2 px dividers give 304.
			params.height = totalHeight
					+ (this.mListView.getDividerHeight() * (adapter.getCount() - 1));

			// The params object taken from the ListView, now holding the computed height, is
			// applied to mLayoutAdd.
			this.mLayoutAdd.setLayoutParams(params);
		}
	}

	public void setmBtnClose(Button mBtnClose) {
		this.mBtnClose = mBtnClose;
	}

	public void setmLayoutReserveSet(LinearLayout mLayoutReserveSet) {
		this.mLayoutReserveSet = mLayoutReserveSet;
	}

	public void setmBtnCancel(Button mBtnCancel) {
		this.mBtnCancel = mBtnCancel;
	}

	public void setmTvTime(TextView mTvTime) {
		this.mTvTime = mTvTime;
	}

	public void setmTvProject(TextView mTvProject) {
		this.mTvProject = mTvProject;
	}

	public void setmTvPrice(TextView mTvPrice) {
		this.mTvPrice = mTvPrice;
	}

	public void setmListView(ListView mListView) {
		this.mListView = mListView;
	}

	public void setmLayoutAdd(LinearLayout mLayoutAdd) {
		this.mLayoutAdd = mLayoutAdd;
	}

}
