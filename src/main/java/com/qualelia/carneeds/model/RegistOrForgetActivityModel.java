/*
 * Drives a registration or password-reset screen for a host Activity. The activity hands in its
 * views through the setters, then calls main, which reads the stateFR intent extra to pick the
 * mode and wires the click listeners. Requesting a code posts Login.code and, on success, starts a
 * 60-second countdown on the code label; submitting posts Login.regist or Login.editPassword with
 * the code and a hashed password. Every request sends an encrypted p parameter through the shared
 * Volley queue, and every reply treats a non-zero resCode as success. A successful reset can chain
 * into Login.login, which caches user and car data before finishing the activity.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.message.UmengRegistrar;
import com.qualelia.carneeds.activity.OtherWebViewActivity;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MD5;
import com.qualelia.carneeds.util.MVolley;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistOrForgetActivityModel extends BaseModel {
	private TextView mTvXieyi;
	private Activity mContext;
	private Button mBtnActionBarClose;
	private Button mBtnRegist;
	private TextView mTvActionTitle;

	/**
	 * Trimmed password text, set on submit and reused by the reset and login requests, which read
	 * it when Volley builds their parameters.
	 */
	private String mPswdNum;
	private EditText mEditTestNum;
	/**
	 * Value of the stateFR extra; only state_regist and state_forget select a mode.
	 */
	private String mTag;
	/**
	 * Mode label used for the title, the submit button and the code dialog; it stays null if mTag
	 * matches neither mode.
	 */
	private String mState;
	private EditText mEditPhoneNum;
	private TextView mTvGetTestNum;
	private EditText mEditPassword;
	/**
	 * Countdown delay and period in milliseconds.
	 */
	private int mScrollTime = 1000;
	private Timer mTimer;
	private static final int TIME = 60;
	/**
	 * Seconds left in the countdown; stopCount resets it to TIME.
	 */
	private int mTime = TIME;

	private LinearLayout mLayoutShopId;
	private EditText mEditShopId;
	private RequestQueue mQueue;
	/**
	 * Phone number captured when the code button is pressed; the code, registration and follow-up
	 * login requests use this copy, not the field's current text.
	 */
	private String mPhoneNum;

	public RegistOrForgetActivityModel(Activity context) {
		mContext = context;
	}

	/**
	 * Must be called after all setters: init uses mLayoutShopId without a null check when the mode
	 * is known, and the listener methods skip any view that is still null.
	 */
	public void main() {
		init();
	}

	private void init() {

		mTag = mContext.getIntent().getStringExtra("stateFR");
		if ("state_regist".equals(mTag)) {
			mState = "注册";
			mLayoutShopId.setVisibility(View.VISIBLE);
		} else if ("state_forget".equals(mTag)) {
			mState = "重置密码";
			mLayoutShopId.setVisibility(View.GONE);
		}
		setTitle(mState);
		// The queue is fetched before the listeners are set, so no click can send a request on a
		// null queue.
		mQueue = MVolley.getRequestQueue();
		setListener();
	}

	private void setListener() {
		onClickGetTest();
		onClickRegist();
		onClickActionBarClose();
		onClickXieyi();
	}

	private void onClickXieyi() {
		if (null != mTvXieyi) {
			mTvXieyi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the user agreement page in OtherWebViewActivity, passing it title and
					// url extras.
					mContext.startActivity(new Intent(mContext,
							OtherWebViewActivity.class).putExtra("title",
							"用户协议").putExtra("url",
							"http://203.0.113.10/csm/html/userprotocol.html"));
				}
			});
		}
	}

	private void onClickActionBarClose() {
		if (null != mBtnActionBarClose) {
			mBtnActionBarClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mContext.finish();
				}
			});
		}
	}

	private void onClickRegist() {
		if (null != mBtnRegist) {
			// The button label follows the mode, so it matches the title.
			mBtnRegist.setText(mState);
			mBtnRegist.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getTestAndPassWord();
				}
			});

		}
	}

	private void onClickGetTest() {
		if (null != mTvGetTestNum) {
			mTvGetTestNum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The number is captured now and confirmed in a dialog; only the confirm
					// button sends the code request, and an empty number shows a warning instead.
					mPhoneNum = getPhoneNum();
					if (!TextUtils.isEmpty(mPhoneNum)) {
						// 弹出对话框
						new AlertDialog.Builder(mContext)
								.setTitle(mState)
								.setMessage(
										"发送到此手机号码:\n"
												+ mPhoneNum)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialogInterface,
													int i) {
												getNetcode();
											}
										})
								.setNegativeButton("取消", null).show();
					} else {
						new AlertDialog.Builder(mContext).setTitle("提示")
								.setMessage("输入手机号码不能为空")
								.setPositiveButton("确定", null).show();
					}
				}
			});
		}
	}
 
	/**
	 * 设置点击注册按钮
	 */
	private void getTestAndPassWord() {
		// Does nothing unless both the code field and the password field were set.
		if (null != mEditTestNum && null != mEditPassword) {
			String text_num = mEditTestNum.getText().toString().trim();
			mPswdNum = mEditPassword.getText().toString().trim();
			if (!TextUtils.isEmpty(text_num) && !TextUtils.isEmpty(mPswdNum)) {
				// Passwords need at least six characters: "abc12" is rejected, "abc123" passes.
				if (mPswdNum.length() > 5) {
					// Any running countdown is stopped and the code label re-enabled before the
					// request goes out.
					stopCount();
					// If mTag matches neither mode, validation still runs and stopCount is called,
					// but no request is sent.
					if ("state_regist".equals(mTag)) {
						setNetLoginState(text_num);
					} else if ("state_forget".equals(mTag)) {
						setForgetState(text_num);
					}
				} else {
					new AlertDialog.Builder(mContext).setTitle("提示")
							.setMessage("输入的密码长度有误")
							.setPositiveButton("确定", null).show();
				}
			} else {
				new AlertDialog.Builder(mContext).setTitle("提示")
						.setMessage("输入验证码或密码为空")
						.setPositiveButton("确定", null).show();
			}
		}
	}

	/**
	 * 设置点击忘记密码按钮
	 */
	private void setForgetState(final String text_num) {
		StringRequest request = new StringRequest(Request.Method.POST,
				"http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						LocationForgetJson(s);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = new JSONObject();
				try {
					netHead(jsonObject, mContext);
					// Unlike registration, the account here is read from the phone field when
					// Volley builds the body, so edits made after the code request are sent.
					jsonObject.put("account", getPhoneNum());
					// The password is sent as characters 4 to 23 (20 characters) of the string
					// MD5.getMessageDigest returns for the trimmed password; netLogin derives it
					// the same way, so a login after a reset sends the same value.
					jsonObject
							.put("password",
									MD5.getMessageDigest(
											mPswdNum.getBytes()).substring(4,
											24));
					jsonObject.put("code", text_num);

					// m names the server method; p carries the JSON, DES3-encrypted and then
					// Base64-encoded.
					map.put("m", "Login.editPassword");
					map.put(
							"p",
							new String(Base64.encode(DES3Utils
									.encryptMode(jsonObject.toString()
											.getBytes()))));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return map;
			}
		};
		mQueue.add(request);
	}

	/**
	 * 设置点击注册按钮
	 */
	private void setNetLoginState(final String text_num) {
		StringRequest request = new StringRequest(Request.Method.POST,
				"http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						LocationJson(s);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = new JSONObject();
				try {
					netHead(jsonObject, mContext);
					jsonObject.put("account", mPhoneNum);
					jsonObject
							.put("password",
									MD5.getMessageDigest(
											mPswdNum.getBytes()).substring(4,
											24));
					// mEditShopId is read without a null check, so registration needs it to be
					// set.
					jsonObject.put("shopId", mEditShopId.getText().toString()
							.trim());
					jsonObject.put("code", text_num);

					map.put("m", "Login.regist");
					map.put(
							"p",
							new String(Base64.encode(DES3Utils
									.encryptMode(jsonObject.toString()
											.getBytes()))));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return map;
			}
		};
		mQueue.add(request);
	}

	/**
	 * 解析json
	 */
	private void LocationForgetJson(String json) {
		try {
			JSONObject jb;
			jb = new JSONObject(json);
			int resCode = jb.getInt("resCode");
			if (0 != resCode) {
				// After a successful reset the activity logs in with the new password unless the
				// isLogin extra is false; a missing extra counts as true.
				if (mContext.getIntent().getBooleanExtra("isLogin", true)) {
					// Logs in with the number captured at the code request and the password just
					// submitted.
					netLogin(mPhoneNum, mPswdNum);
				} else {
					Toast.makeText(mContext, "密码修改成功", Toast.LENGTH_SHORT).show();
					mContext.finish();
				}
			} else {
				JSONObject error = jb.getJSONObject("error");
				String loginErrorMessage = error.getString("errMsg");
				String loginErrorCode = error.getString("errCode");
				// The error code and message go to failureLogin before the message is shown in a
				// dialog.
				failureLogin(mContext, loginErrorCode, loginErrorMessage);
				new AlertDialog.Builder(mContext).setTitle("错误")
						.setMessage(loginErrorMessage)
						.setPositiveButton("确定", null).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析json
	 */
	private void LocationJson(String json) {
		try {
			JSONObject jb;
			jb = new JSONObject(json);
			int resCode = jb.getInt("resCode");
			if (0 != resCode) {
				// Registration caches the whole data object as user info and marks the user logged
				// in, whereas LocationLoginJson stores only data.userMsg and the car list.
				JSONObject data = jb.getJSONObject("data");
				CacheTools.setLoginState(mContext, true);
				CacheTools.setUserInfo(mContext, data.toString());
				mContext.finish();
			} else {
				JSONObject error = jb.getJSONObject("error");
				String loginErrorMessage = error.getString("errMsg");
				String loginErrorCode = error.getString("errCode");
				failureLogin(mContext, loginErrorCode, loginErrorMessage);
				new AlertDialog.Builder(mContext).setTitle("错误")
						.setMessage(loginErrorMessage)
						.setPositiveButton("确定", null).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取验证码的网络方法
	 */
	private void getNetcode() {
		StringRequest request = new StringRequest(Request.Method.POST,
				"http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						LocationCodeJson(s);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Only the account is added beyond the netHead fields; the request asks Login.code
				// for that account.
				Map<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = new JSONObject();
				try {
					netHead(jsonObject, mContext);
					jsonObject.put("account", mPhoneNum); 

					map.put("m", "Login.code");
					map.put(
							"p",
							new String(Base64.encode(DES3Utils
									.encryptMode(jsonObject.toString()
											.getBytes()))));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return map;
			}
		};
		mQueue.add(request);
	}

	/**
	 * 解析json
	 */
	private void LocationCodeJson(String json) {
		try {
			JSONObject jb;
			jb = new JSONObject(json);
			int resCode = jb.getInt("resCode");
			if (0 != resCode) {
				Toast.makeText(mContext, "验证码发送中", Toast.LENGTH_SHORT).show();
				// The countdown starts only after the server accepts the code request.
				setGetTestState();
			} else {
				JSONObject error = jb.getJSONObject("error");
				String loginErrorMessage = error.getString("errMsg");
				String loginErrorCode = error.getString("errCode");
				failureLogin(mContext, loginErrorCode, loginErrorMessage);
				new AlertDialog.Builder(mContext).setTitle("错误")
						.setMessage(loginErrorMessage)
						.setPositiveButton("确定", null).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取验证码后设置的状态
	 */
	private void setGetTestState() {
		// The first tick fires after mScrollTime ms and then every mScrollTime ms.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on a background thread, so each tick posts its view updates to
				// the UI thread.
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// With TIME at 60, the first tick shows 59 and disables the label; the
						// 60th tick brings mTime to 0, and stopCount restores the label and resets
						// mTime to 60.
						mTime--;
						if (0 == mTime) {
							stopCount();
						} else {
							mTvGetTestNum.setEnabled(false);
							mTvGetTestNum.setText(mTime + "秒");
						}
					}
				});
			}
		}, mScrollTime, mScrollTime);
	}

	/**
	 * 点击注册或登录后停止计时
	 */
	public void stopCount() {
		// Acts only while a countdown exists, so a call with no countdown, as on submit, leaves
		// the label alone.
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
			mTvGetTestNum.setText("获取验证码");
			mTvGetTestNum.setEnabled(true);
			mTime = TIME;
		}
	}

	/**
	 * 获取手机号码
	 */
	private String getPhoneNum() {
		// Returns an empty string when no phone field was set, which the code button treats as
		// missing input.
		if (null != mEditPhoneNum) {
			return mEditPhoneNum.getText().toString().trim();
		}
		return "";
	}

	private void setTitle(String title) {
		if (null != mTvActionTitle) {
			mTvActionTitle.setText(title);
		}
	}

	/**
	 * 进行登录网络
	 */
	private void netLogin(final String num, final String pswd) {
		StringRequest request = new StringRequest(Request.Method.POST,
				"http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						// Empty bodies are ignored, so nothing happens and the activity stays
						// open.
						if (!TextUtils.isEmpty(s)) {
							LocationLoginJson(s);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = new JSONObject();
				try {
					netHead(jsonObject, mContext);
					jsonObject.put("account", num);
					jsonObject.put("password", MD5.getMessageDigest(
							pswd.getBytes()).substring(4, 24));

					map.put("m", "Login.login");
					map.put(
							"p",
							new String(Base64.encode(DES3Utils
									.encryptMode(jsonObject.toString()
											.getBytes()))));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return map;
			}
		};
		mQueue.add(request);
	}

	/**
	 * 解析json
	 */
	private void LocationLoginJson(String json) {
		Log.i("json", json);

		try {
			JSONObject jb = new JSONObject(json);
			int resCode = jb.getInt("resCode");
			if (0 != resCode) {
				// data must contain both userMsg and carList; if either is missing, the
				// JSONException skips caching and the activity stays open.
				JSONObject data = jb.getJSONObject("data");
				JSONObject userMsg = data.getJSONObject("userMsg");
				JSONArray carList = data.getJSONArray("carList");
				CacheTools.setLoginState(mContext, true);
				CacheTools.setUserInfo(mContext, userMsg.toString());
				CacheTools.setMyCarInfo(mContext, carList.toString());
				// The push registration id is sent to the server only when it is non-empty; the
				// activity closes either way.
				String deviceToken = UmengRegistrar.getRegistrationId(mContext);
				if (!TextUtils.isEmpty(deviceToken)) {
					new SendDeviceToken(mContext, deviceToken);
				}
				mContext.finish();
			} else {
				JSONObject error = jb.getJSONObject("error");
				String loginErrorMessage = error.getString("errMsg");
				String loginErrorCode = error.getString("errCode");
				failureLogin(mContext, loginErrorCode, loginErrorMessage);
				new AlertDialog.Builder(mContext).setTitle("错误")
						.setMessage(loginErrorMessage)
						.setPositiveButton("确定", null).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each setter only stores a view; listeners are attached only when main runs, so a view set
	 * after main stays unwired.
	 */
	public void setmBtnActionBarClose(Button mBtnActionBarClose) {
		this.mBtnActionBarClose = mBtnActionBarClose;
	}

	public void setmBtnRegist(Button mBtnRegist) {
		this.mBtnRegist = mBtnRegist;
	}

	public void setmTvActionTitle(TextView mTvActionTitle) {
		this.mTvActionTitle = mTvActionTitle;
	}

	public void setmTvGetTestNum(TextView mTvGetTestNum) {
		this.mTvGetTestNum = mTvGetTestNum;
	}

	public void setmEditPhoneNum(EditText mEditPhoneNum) {
		this.mEditPhoneNum = mEditPhoneNum;
	}

	public void setmEditTestNum(EditText mEditTestNum) {
		this.mEditTestNum = mEditTestNum;
	}

	public void setmEditPassword(EditText mEditPassword) {
		this.mEditPassword = mEditPassword;
	}

	public void setmLayoutShopId(LinearLayout mLayoutShopId) {
		this.mLayoutShopId = mLayoutShopId;
	}

	public void setmEditShopId(EditText mEditShopId) {
		this.mEditShopId = mEditShopId;
	}

	public void setmTvXieyi(TextView mTvXieyi) {
		this.mTvXieyi = mTvXieyi;
	}

}
