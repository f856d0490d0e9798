/*
 * Sets up the feedback screen. main wires the close button, turns the title bar's right-hand text
 * into a "发送" button, and then sets the title. Pressing send builds a feedback object from the
 * trimmed text, closes the screen and shows a thank-you toast.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.qualelia.carneeds.util.MVolley;

/**
 * 功能:发送意见的业务逻辑类
 * 
 * 
 */
public class SendIdearActivityModel {
	private Activity mContext;
	/** 关闭按钮 */
	private Button mBtnClose;
	/** 标题 */
	private TextView mTvTitle;
	/** 标题栏右侧的发送按钮 */
	private TextView mTvOhter;
	/** 网络请求队列 */
	private RequestQueue mQueue;

	private EditText mEdit;

	public SendIdearActivityModel(Activity context) {
		this.mContext = context;
	}

	/**
	 * The setters must run before main; any view that is still null here gets no listener, title
	 * or label.
	 */
	public void main() {
		init();
		setTitle("意见反馈");

	}

	private void init() {
		// 初始化网络请求队列
		this.mQueue = MVolley.getRequestQueue();
		setListener();

	}

	private void setListener() {
		onClickClose();
		onClilckSend();
	}

	private void onClilckSend() {
		if (mTvOhter != null) {
			this.mTvOhter.setVisibility(View.VISIBLE);
			this.mTvOhter.setText("发送");
			this.mTvOhter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The object is created only for its constructor's effect and is not kept.
					// mEdit must have been set, or getText throws here.
					@SuppressWarnings("unused")
					UmengReturnModel mUmenReturn = new UmengReturnModel(
							mContext, mEdit.getText().toString().trim());
					mContext.finish();
					Toast.makeText(mContext, "谢谢您的反馈", Toast.LENGTH_SHORT)
							.show();
				}
			});

		}

	}

	/**
	 * 功能：关闭Activity
	 * 
	 */
	private void onClickClose() {
		if (this.mBtnClose != null) {
			this.mBtnClose.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					mContext.finish();
				}
			});
		}
	}

	/**
	 * 功能：设置标题
	 * 
	 * @param str
	 */
	private void setTitle(String str) {
		if (this.mTvTitle != null) {
			this.mTvTitle.setText(str);
		}
	}

	public void setmBtnClose(Button mBtnClose) {
		this.mBtnClose = mBtnClose;
	}

	public void setmTvTitle(TextView mTvTitle) {
		this.mTvTitle = mTvTitle;
	}

	public void setmTvOhter(TextView mTvOhter) {
		this.mTvOhter = mTvOhter;
	}

	public void setmEdit(EditText mEdit) {
		this.mEdit = mEdit;
	}

}
