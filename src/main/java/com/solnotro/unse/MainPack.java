/*
 * Shows one fortune-menu package and lets the user open its items. onCreate loads local config and
 * the user from DBAdapter, then posts a request through UnseMenuAsyncTask, whose onPostExecute
 * fills the header and the ListView. Tapping an item, or the all-button for the whole package, may
 * first pass through the opposite-sex partner picker popUList before reaching checkReview.
 * checkReview either opens a free screen directly or asks the server through reviewCheck whether a
 * previous result exists, and the reply leads to a drawPopMsg popup whose buttons open the result,
 * Tarot, AddList or pointCheck. The steps share the fields selectItem, uUser, mUser, mConfig and
 * review_idx, so selectItem must be set before any of them runs.
 */
package com.solnotro.unse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnotro.unse.adapter.Item;
import com.solnotro.unse.adapter.MenuListAdapter;
import com.solnotro.unse.adapter.User;
import com.solnotro.unse.db.DBAdapter;
import com.solnotro.unse.util.AppStorage;
import com.solnotro.unse.util.Common;
import com.solnotro.unse.util.LOG;
import com.solnotro.unse.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own list click listener, registered on pack_lvList in onCreate.
 */
public class MainPack extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Both menus are re-initialised on every init_Config call, so they reflect the config as of
	 * the last onCreate or onResume.
	 */
	private MenuTop top;
	private MenuBottom bottom;
	/**
	 * Top-menu index from the "stm" extra, passed on as "stm" to every screen this activity
	 * starts.
	 */
	int subTopMenu;

	/**
	 * Package values taken from the launching intent. onPostExecute overwrites title, price and
	 * both type values with the server's reply, and checkMenuAll turns them into an Item; mnuFType
	 * 2 routes through the partner picker.
	 */
	int mnuCode, mnuPay, mnuMType, mnuFType;
	String mnuTitle;
	private ProgressBar waitProgress;

	/**
	 * Filled only by onPostExecute and handed to the adapter as the same list, so onItemClick can
	 * index it by row position.
	 */
	List<Item> arrayOfList;
	/**
	 * Opposite-sex users loaded from the DB by popUList each time it runs.
	 */
	List<User> arrayOfYours = null;

	MenuListAdapter adapter;
	/**
	 * Item being checked or paid for, set by onItemClick or checkMenuAll. checkReview, getUseInfo,
	 * both server callbacks and the popup buttons read it later, so they act on whatever was
	 * picked last.
	 */
	Item selectItem;
	ListView pack_lvList;

	private AQuery aq;
	/**
	 * Current user from the DB, or guest defaults from init_Config; its fields are sent through
	 * getUseInfo.
	 */
	private User mUser;
	/**
	 * Partner for two-person readings; id 0 means none was chosen, and its id is sent to
	 * WebActivity as "uidx".
	 */
	private User uUser;
	/**
	 * Config row reloaded on each init_Config. Its getEk and getEi values feed every setFortune82
	 * call, and its getMp value is shown in the top bar and compared with item prices.
	 */
	private ConfigItem mConfig;
	private Common common;
	private Context mContext;
	private DBAdapter db;
	private AppStorage storage;
	private Fortune82App f82app;
	/**
	 * Reset to 0 before each check, set from the "ix" field of the reviewcheck reply, and passed
	 * as "rno" by the popup type 5 button.
	 */
	int review_idx;

	/**
	 * Density turns dp sizes in popUList into pixels, e.g. 200 dp at density 2.0 gives a 400 px
	 * tall list.
	 */
	float screenDensity;
	int screenWidth, screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainpack);

		mContext = this;
		common = new Common(this);
		storage = new AppStorage(this);
		db = new DBAdapter(mContext);
		// The DB stays open until onDestroy because init_Config, popUList and
		// pointCheck_showResult query it throughout the activity's life.
		db.open();
		aq = new AQuery(this);
		mUser = new User();
		uUser = new User();
		mConfig = new ConfigItem();
		top = new MenuTop(this);
		bottom = new MenuBottom(this);
		f82app = (Fortune82App) getApplicationContext();

		Intent intent = getIntent();
		// Every extra defaults to 0 when absent; "title" becomes null, which the server title
		// later replaces.
		subTopMenu = intent.getIntExtra("stm", 0);

		mnuTitle = intent.getStringExtra("title");
		mnuCode = intent.getIntExtra("cd", 0);
		mnuPay = intent.getIntExtra("pt", 0);
		mnuMType = intent.getIntExtra("mt", 0);
		mnuFType = intent.getIntExtra("ft", 0);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenDensity = metrics.density;

		// Must run before getUnseMenuAsync, because the request reads the getEk and getEi values
		// from the mConfig loaded here.
		init_Config();

		waitProgress = (ProgressBar) findViewById(R.id.progcir);

		// ListView
		pack_lvList = (ListView) findViewById(R.id.pack_lvList);
		pack_lvList.setOnItemClickListener(this);

		// Without a network the screen shows a toast and closes with a fade instead of requesting
		// the list.
		if (Utils.isNetworkAvailable(MainPack.this)) {
			getUnseMenuAsync();
		} else {
			common.showToast(getString(R.string.err_network2), Toast.LENGTH_SHORT);
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the connection opened in onCreate; callbacks arriving after this point would find
		// the DB closed.
		db.close();
		// 어댑터를 비워준다
		pack_lvList.setAdapter(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reading on resume refreshes the top bar after returning from screens such as AddList
		// or UserList, and picks up the value pointCheck_showResult wrote to the DB.
		init_Config();
	}

	@Override
	public void onBackPressed() {
		// Besides the back key, error paths call this to leave the screen with the same fade.
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Builds a pop1 dialog whose buttons depend on type: 1 registers a user, 2 confirms payment, 3
	 * offers a charge, 4 opens Tarot anew, 5 reopens a stored result and 6 asks for an
	 * opposite-sex user. Any other type gets two buttons that only dismiss.
	 */
	private void drawPopMsg(int type, String title, String msg) {

		final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
		dialog.setContentView(R.layout.pop1);

		LinearLayout layoutBox = (LinearLayout) dialog.findViewById(R.id.pop_layoutBox);
		layoutBox.setBackgroundResource(R.mipmap.pop_box_bg2);

		TextView tvTitle = (TextView) dialog.findViewById(R.id.pop_tvTitle);
		tvTitle.setText(title);

		ImageView ivIcon = (ImageView) dialog.findViewById(R.id.pop_ivIcon);
		ivIcon.setVisibility(View.GONE);

		// Newlines become <br/> because Html.fromHtml treats raw newlines as whitespace; "a\nb"
		// and "a<br/>b" therefore render alike.
		String msgStr = common.str_replace_i("\n", "<br/>", msg);
		TextView tvMsg = (TextView) dialog.findViewById(R.id.pop_tvMsg);
		tvMsg.setText(Html.fromHtml(msgStr));

		LinearLayout layoutBtn1 = (LinearLayout) dialog.findViewById(R.id.pop_layoutBtn1);
		LinearLayout layoutBtn2 = (LinearLayout) dialog.findViewById(R.id.pop_layoutBtn2);
		TextView tvBtn1 = (TextView) dialog.findViewById(R.id.pop_tvBtn1);
		TextView tvBtn2 = (TextView) dialog.findViewById(R.id.pop_tvBtn2);

		if (type == 1) {
			// Type 1 cannot be dismissed by back or an outside touch; its only button opens
			// UserList on the first tab.
			dialog.setCancelable(false);

			tvBtn1.setText("사용자 등록");
			layoutBtn2.setVisibility(View.GONE);
			layoutBtn1.setVisibility(View.VISIBLE);
			layoutBtn1.setBackgroundResource(R.mipmap.pop_bottom_bg4);
			layoutBtn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(mContext, UserList.class);
					intent.putExtra("seltab", 0);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			});

		} else if (type == 2) {
			// Type 2 confirm starts pointCheck, which asks the server to deduct the price of
			// selectItem.
			dialog.setCancelable(true);

			tvBtn1.setText("" + getString(R.string.title_confirm));
			tvBtn2.setText("" + getString(R.string.title_cancel));
			layoutBtn1.setVisibility(View.VISIBLE);
			layoutBtn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					pointCheck();
				}
			});
			layoutBtn2.setVisibility(View.VISIBLE);
			layoutBtn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else if (type == 3) {
			// Type 3 confirm opens AddList with CLEAR_TOP, so an existing AddList instance above
			// which activities sit is brought forward instead of stacking a new one.
			dialog.setCancelable(true);

			tvBtn1.setText("" + getString(R.string.title_confirm));
			tvBtn2.setText("" + getString(R.string.title_cancel));
			layoutBtn1.setVisibility(View.VISIBLE);
			layoutBtn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(mContext, AddList.class);
					intent.putExtra("stm", 0);
					intent.putExtra("stb", 1);
					intent.putExtra("seltab", 0);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			layoutBtn2.setVisibility(View.VISIBLE);
			layoutBtn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else if (type == 4) {
			// Type 4 starts Tarot afresh with the selected item's code, type, title and price.
			dialog.setCancelable(true);

			tvBtn1.setText("새로보기");
			tvBtn2.setText("" + getString(R.string.title_cancel));
			layoutBtn1.setVisibility(View.VISIBLE);
			layoutBtn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(mContext, Tarot.class);
					intent.putExtra("stm", subTopMenu);
					intent.putExtra("mcode", selectItem.getCode());
					intent.putExtra("mtype", selectItem.getMType());
					intent.putExtra("title", selectItem.getTitle());
					intent.putExtra("pt", selectItem.getPay());
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			});
			layoutBtn2.setVisibility(View.VISIBLE);
			layoutBtn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else if (type == 5) {
			// Type 5 reopens a stored result in WebActivity, using review_idx from the last
			// reviewcheck reply as "rno".
			dialog.setCancelable(true);

			tvBtn1.setText("다시보기");
			tvBtn2.setText("" + getString(R.string.title_cancel));
			layoutBtn1.setVisibility(View.VISIBLE);
			layoutBtn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(mContext, WebActivity.class);
					intent.putExtra("stm", subTopMenu);
					intent.putExtra("mcode", selectItem.getCode());
					intent.putExtra("ftype", selectItem.getFType());
					intent.putExtra("uidx", uUser.getId());
					intent.putExtra("rno", review_idx);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			});
			layoutBtn2.setVisibility(View.VISIBLE);
			layoutBtn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else if (type == 6) {
			// Type 6 cannot be cancelled by back. Its first button opens UserList and finishes
			// this screen, so returning does not come back to this package.
			dialog.setCancelable(false);

			tvBtn1.setText("이성사용자추가");
			layoutBtn2.setVisibility(View.GONE);
			layoutBtn1.setVisibility(View.VISIBLE);
			layoutBtn1.setBackgroundResource(R.mipmap.pop_bottom_bg2);
			layoutBtn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(mContext, UserList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("seltab", 0);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					finish();
				}
			});

			// The second button was hidden above but is shown again here, so type 6 ends with both
			// buttons.
			tvBtn2.setText("" + getString(R.string.title_cancel));
			layoutBtn2.setVisibility(View.VISIBLE);
			layoutBtn2.setBackgroundResource(R.mipmap.pop_bottom_bg3);
			layoutBtn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			dialog.setCancelable(true);

			tvBtn1.setText("" + getString(R.string.title_confirm));
			tvBtn2.setText("" + getString(R.string.title_cancel));
			layoutBtn1.setVisibility(View.VISIBLE);
			layoutBtn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			layoutBtn2.setVisibility(View.VISIBLE);
			layoutBtn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.show();
	}

	/**
	 * Loads config and the current user, falls back to guest defaults when no member row exists,
	 * sets the shared MainActivity.isMember flag, and wires the top bar and the two header
	 * buttons. Any exception is only logged, which can leave the menus uninitialised.
	 */
	private void init_Config() {
		try {
			mConfig = db.getConfigItem();
			// countMember decides membership; with zero rows mUser keeps the guest values set
			// below, overwriting whatever the object held.
			if (db.countMember() > 0) {
				mUser = db.getSelectUser();
				MainActivity.isMember = true;
			} else { // 회원이 아니면 기본값으로 비회원 생성
				MainActivity.isMember = false;
				mUser.setName("손님");
				mUser.setBymd("19800101");
				mUser.setBtime("0000");
				mUser.setBleap(1);
				mUser.setSex(1);
				mUser.setMarried("N");
			}
			String mnm = mUser.getName();
			// Bymd must be at least eight characters in yyyymmdd form, e.g. "19800101" gives
			// "1980.01.01" in the top bar. A shorter value throws, and the catch below only logs
			// it, skipping the menu and button setup.
			String byy = mUser.getBymd().substring(0, 4);
			String bmm = mUser.getBymd().substring(4, 6);
			String bdd = mUser.getBymd().substring(6, 8);
			top.init(subTopMenu, mnm + " " + byy + "." + bmm + "." + bdd + " ", common.addComma(mConfig.getMp()));
			top.showTopMenu(true);
			top.setDreamText(null);
			bottom.init(0);

			// Because this runs on every resume, the listener is set again each time; setting a
			// click listener replaces the previous one rather than adding another.
			aq.id(R.id.pack_ivBtnAll).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkMenuAll();
				}

			});

			// The sample button opens WebActivity for the package code with "sample" 1, skipping
			// the user, price and review checks.
			aq.id(R.id.pack_ivBtnSample).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, WebActivity.class);
					intent.putExtra("stm", subTopMenu);
					intent.putExtra("mcode", mnuCode);
					intent.putExtra("sample", 1);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}

			});
		} catch (Exception er) {
			LOG.e("MainPack", "initConfig=" + er.toString());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes arrayOfList directly; the partner id is cleared so a partner chosen for
		// an earlier item is not sent again.
		selectItem = arrayOfList.get(position);
		uUser.setId(0);

		// Items with FType 2 need a partner, so the picker runs first and calls checkReview itself
		// once someone is chosen.
		if (selectItem.getFType() == 2) {
			popUList();
		} else {
			checkReview();
		}
	}

	/**
	 * 이성 사용자 선택 팝업
	 */
	private void popUList() {
		// 선택 사용자 성별과 반대되는 사용자 종류
		int utype = 1;
		// A current user with sex 1 gets partners of sex 2; any other value gets partners of sex
		// 1.
		if (mUser.getSex() == 1)
			utype = 2;

		arrayOfYours = db.getAllUsers(utype);
		// With no opposite-sex users stored, popup 6 offers to add one instead of showing an empty
		// picker.
		if (arrayOfYours.isEmpty()) {
			drawPopMsg(6, getString(R.string.title_info), getString(R.string.err_uinfo));
			return;
		}

		final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
		dialog.setContentView(R.layout.pop1);

		LinearLayout layoutBox = (LinearLayout) dialog.findViewById(R.id.pop_layoutBox);
		layoutBox.setBackgroundResource(R.mipmap.pop_box_bg2);

		TextView tvTitle = (TextView) dialog.findViewById(R.id.pop_tvTitle);
		tvTitle.setText(mUser.getName() + "님의 이성정보");

		ImageView ivIcon = (ImageView) dialog.findViewById(R.id.pop_ivIcon);
		ivIcon.setVisibility(View.GONE);

		LinearLayout layoutMsg = (LinearLayout) dialog.findViewById(R.id.pop_layoutMsg);
		TextView tvMsg = (TextView) dialog.findViewById(R.id.pop_tvMsg);
		tvMsg.setVisibility(View.GONE);

		ScrollView sv = new ScrollView(this);
		// Fixed 200 dp height so a long list scrolls inside the dialog instead of stretching it.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (200 * screenDensity));
		sv.setLayoutParams(lp);

		LinearLayout mainLayout = new LinearLayout(this);
		LinearLayout.LayoutParams mainLayoutLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(mainLayoutLP);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER);

		// Each entry reads like "name (남, 미혼, 1990.05.01)"; tapping it stores that user as uUser
		// and continues with checkReview.
		for (int i = 0; i < arrayOfYours.size(); i++) {
			final User you = arrayOfYours.get(i);

			StringBuilder sb = new StringBuilder();
			sb.append(you.getName());
			sb.append(" (");
			if (you.getSex() == 1) {
				sb.append("남, ");
			} else {
				sb.append("여, ");
			}
			// Only the exact value "N" counts as unmarried; any other string is shown as married.
			if (you.getMarried().equals("N")) {
				sb.append("미혼, ");
			} else {
				sb.append("기혼, ");
			}
			sb.append(you.getBymd().substring(0, 4)).append(".").append(you.getBymd().substring(4, 6)).append(".").append(you.getBymd().substring(6, 8));
			sb.append(")");

			TextView user = new TextView(MainPack.this);
			LinearLayout.LayoutParams userLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			user.setPadding(0, (int) (10 * screenDensity), 0, (int) (10 * screenDensity));
			user.setLayoutParams(userLP);
			user.setTextColor(Color.parseColor("#9d938e"));
			user.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			user.setPaintFlags(user.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
			user.setText(sb.toString());
			user.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					uUser = you;
					checkReview();
				}
			});
			mainLayout.addView(user);

			// The first three entries always get a divider and later ones get one unless they are
			// last. With two users both get dividers; with five, entries 0 to 3 do and entry 4
			// does not.
			if (i < 3 || i < arrayOfYours.size() - 1) {
				LinearLayout line = new LinearLayout(MainPack.this);
				LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (1 * screenDensity));
				lineLP.setMargins(0, (int) (5 * screenDensity), 0, (int) (5 * screenDensity));
				line.setLayoutParams(lineLP);
				line.setBackgroundColor(Color.parseColor("#d8d0c8"));
				mainLayout.addView(line);
			}
		}
		sv.addView(mainLayout);
		layoutMsg.addView(sv);

		LinearLayout layoutBtn1 = (LinearLayout) dialog.findViewById(R.id.pop_layoutBtn1);
		LinearLayout layoutBtn2 = (LinearLayout) dialog.findViewById(R.id.pop_layoutBtn2);
		TextView tvBtn1 = (TextView) dialog.findViewById(R.id.pop_tvBtn1);

		// The picker has a single cancel button; choosing a user is done by tapping a name.
		dialog.setCancelable(true);
		tvBtn1.setText("" + getString(R.string.title_cancel));
		layoutBtn2.setVisibility(View.GONE);
		layoutBtn1.setVisibility(View.VISIBLE);
		layoutBtn1.setBackgroundResource(R.mipmap.pop_bottom_bg4);
		layoutBtn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public void setAdapterToListview() {
		// The adapter wraps arrayOfList itself rather than a copy, so positions match between the
		// adapter and onItemClick.
		adapter = new MenuListAdapter(MainPack.this, R.layout.row, arrayOfList, true);
		pack_lvList.setAdapter(adapter);
	}

	/**
	 * Routes selectItem. Code 4001 opens DreamMain, paid items and codes 5000 to 6000 go to the
	 * server check in reviewCheck, and free items open WebActivity directly.
	 */
	private void checkReview() {
		int payType = selectItem.getPay();
		int icode = selectItem.getCode();

		// Code 4001 bypasses price and review checks entirely.
		if (icode == 4001) { // 해몽
			Intent intent = new Intent(mContext, DreamMain.class);
			intent.putExtra("stm", subTopMenu);
			intent.putExtra("mcode", selectItem.getCode());// 해몽코드
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			return;
		}

		// For codes 2001 to 2999 and 6001 to 7999 this sets f82app's V1 value to "2022";
		// getUseInfo sets it again for the same ranges.
		if ((icode > 2000 && icode < 3000) || (icode > 6000 && icode < 8000)) {
			f82app.setV1(Integer.toString(2022));
		}

		// E.g. code 1005 with price 0 opens WebActivity at once, code 5001 with price 0 still goes
		// to reviewCheck, and any item with a non-zero price does too.
		if (payType != 0 || (icode >= 5000 && icode <= 6000)) {
			reviewCheck();
		} else {
			Intent intent = new Intent(mContext, WebActivity.class);
			intent.putExtra("stm", subTopMenu);
			intent.putExtra("mcode", selectItem.getCode());
			intent.putExtra("ftype", selectItem.getFType());
			intent.putExtra("uidx", uUser.getId());
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	/**
	 * 전체 메뉴 보기 처리
	 */
	private void checkMenuAll() {
		// Builds a pseudo-item from the package's own extras, or from the values the server
		// returned in onPostExecute. The whole package is then checked or paid for like a single
		// item, and, as on an item tap, the partner id is reset.
		selectItem = new Item();
		selectItem.setCode(mnuCode);
		selectItem.setTitle(mnuTitle);
		selectItem.setPay(mnuPay);
		selectItem.setMType(mnuMType);
		selectItem.setFType(mnuFType);
		uUser.setId(0);
		// A package with FType 2 goes through popUList, whose pick calls checkReview, so the
		// package code's range rules apply. Other packages go straight to reviewCheck and skip the
		// DreamMain and free-item branches.
		if (selectItem.getFType() == 2) {
			popUList();
		} else {
			reviewCheck();
		}
	}

	/**
	 * Builds an ampersand-joined key=value string of the user's birth data, e.g.
	 * "nm=손님&bd=19800101&bt=0000&bs=1&sx=1&wd=N" for the guest. Values are not URL-encoded;
	 * callers pass the whole string through setFortune82 before sending it as "info".
	 */
	private String getUseInfo() {

		int icode = selectItem.getCode();

		StringBuilder infoStr = new StringBuilder();
		infoStr.append("nm=").append(mUser.getName());
		infoStr.append("&bd=").append(mUser.getBymd());
		infoStr.append("&bt=").append(mUser.getBtime());
		infoStr.append("&bs=").append(mUser.getBleap());
		infoStr.append("&sx=").append(mUser.getSex());
		infoStr.append("&wd=").append(mUser.getMarried());

		// Partner fields repeat the same keys with a "2" suffix, except the married flag, which is
		// not sent for the partner.
		if (selectItem.getFType() == 2) {
			infoStr.append("&nm2=").append(uUser.getName());
			infoStr.append("&bd2=").append(uUser.getBymd());
			infoStr.append("&bt2=").append(uUser.getBtime());
			infoStr.append("&bs2=").append(uUser.getBleap());
			infoStr.append("&sx2=").append(uUser.getSex());
		}

		// Code 1018 sends the current year and month; pattern "M" gives the month without a
		// leading zero.
		if (icode == 1018) {
			infoStr.append("&v1=").append(common.getTodayStr("yyyy"));
			infoStr.append("&v2=").append(common.getTodayStr("M"));

		} else if (icode == 1019) {
			// Code 1019 uses getMonthStr with offset 1 in place of the current month.
			infoStr.append("&v1=").append(common.getMonthStr(1, "yyyy"));
			infoStr.append("&v2=").append(common.getMonthStr(1, "M"));

		} else if ((icode > 2000 && icode < 3000) || (icode > 6000 && icode < 8000)) {
			// Codes 2040 to 2044 get two getRand(1, 8) results concatenated into one string; the
			// rest of both ranges get "2022".
			if ((icode > 2039) && (icode < 2045)) {
				f82app.setV1("" + common.getRand(1, 8) + common.getRand(1, 8));
			} else {
				f82app.setV1(Integer.toString(2022));
			}
			// Whatever f82app holds after the branch above is what gets sent.
			infoStr.append("&v1=").append(f82app.getV1());
		}

		return infoStr.toString();
	}

	/**
	 * 운세/타로 다시보기, 운세 선택하기 요청
	 */
	private void reviewCheck() {

		String apiUrl = "";

		try {
			apiUrl = "https://www.unse-app.example/mapp" + "/reviewcheck.asp";

			// Cleared first so a failed or "ix"-less reply cannot reuse an index from a previous
			// item.
			review_idx = 0;
			String pn = storage.getConfigPn();
			// Only a stored number of 10 or 11 characters passes; then the value from
			// getConfigPnEnc is sent. Any other length shows a toast and leaves the screen.
			if (pn.length() >= 10 && pn.length() <= 11) { // 폰번호 유효성 체크
				pn = storage.getConfigPnEnc();
			} else {
				common.showToast(getString(R.string.err_phone), 0);
				onBackPressed();
				return;
			}

			// Dots in the domain resource become "#", a suffix is appended, and the result goes
			// through setFortune82 mode 0 before being sent as "ak".
			String domain = common.str_replace(".", "#", getString(R.string.domain));
			domain = domain + "=5518";
			domain = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), domain);

			String iInfoStr = getUseInfo();
			iInfoStr = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), iInfoStr);

			// "ic" and "ic2" go out as integers and "ip" as a string; AQuery posts the map as form
			// fields.
			Map<String, Object> params = new HashMap<>();
			params.put("pn", pn);
			params.put("ak", domain);
			params.put("info", iInfoStr);
			params.put("ic", selectItem.getCode());
			params.put("ic2", selectItem.getMType());
			params.put("ip", "" + selectItem.getPay());
			
			// AQuery shows progcir while the request runs. A null body means the request failed
			// and gives a toast; otherwise the body is passed through setFortune82 mode 1 before
			// it is parsed.
			aq.progress(R.id.progcir).ajax(apiUrl, params, String.class, new AjaxCallback<String>() {

				@Override
				public void callback(String url, String str, AjaxStatus status) {

					if (str != null) {
						str = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), str);
						reviewCheck_showResult(str);
					} else {
						common.showToast(getString(R.string.err_wait), 0);
					}
				}
			});

		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e("MainPack", e.toString());
		} catch (Exception er) {
			Log.e("MainPack", er.toString());
		}

	}

	/**
	 * Reads code, desc, day and ix from the reply. Code "0000" means a stored result exists and
	 * offers to reopen it; otherwise tarot items open Tarot and fortune items are offered payment
	 * or charging.
	 */
	private void reviewCheck_showResult(String str) {

		try {

			review_idx = 0;

			if (str == null || "".equals(str)) {
				common.showToast(getString(R.string.err_wait2), 0);
				return;
			}

			String code = "", desc = "";
			int day = 0, ix = 0;

			// Walking names and the matching values lets keys arrive in any order; keys that are
			// absent keep their defaults. An empty object yields null arrays and lands in the
			// generic catch with the same toast.
			JSONObject jObject = new JSONObject(str);
			JSONArray names = jObject.names();
			JSONArray values = jObject.toJSONArray(names);
			for (int i = 0; i < values.length(); i++) {

				if (names.getString(i).equals("code")) {
					code = values.getString(i);
				}
				if (names.getString(i).equals("desc")) {
					desc = values.getString(i);
				}
				if (names.getString(i).equals("day")) {
					day = values.getInt(i);
				}
				if (names.getString(i).equals("ix")) {
					ix = values.getInt(i);
					review_idx = ix;
				}
			}

			int ptype = selectItem.getPay();
			int icode = selectItem.getCode();
			String agreecode = "0000";

			if (code.equals(agreecode)) { //보기 가능
				// Tarot here means codes 5001 to 5999 only; codes 5000 and 6000 passed
				// checkReview's inclusive range but are handled as fortunes.
				if ((icode > 5000) && (icode < 6000)) { //타로
					drawPopMsg(4, getString(R.string.title_info), desc);
				} else { //운세
					drawPopMsg(5, getString(R.string.title_info), desc);
				}
			} else { //보기 불가능

				// With no stored result, a tarot item opens Tarot directly without the point
				// comparison used for fortunes.
				if ((icode > 5000) && (icode < 6000)) { //타로
					Intent intent = new Intent(mContext, Tarot.class);
					intent.putExtra("stm", subTopMenu);
					intent.putExtra("mcode", selectItem.getCode());
					intent.putExtra("mtype", selectItem.getMType());
					intent.putExtra("title", selectItem.getTitle());
					intent.putExtra("pt", selectItem.getPay());
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				} else { //운세
					// If the getMp value is at least the price (e.g. 3000 against 2000), popup 2
					// names the price and its confirm runs pointCheck. Below the price (e.g.
					// 1000), popup 3 offers AddList instead.
					if (mConfig.getMp() >= selectItem.getPay()) {
						drawPopMsg(2, getString(R.string.title_info), common.addComma(ptype) + "포인트가 차감됩니다.<br/>이용하시겠습니까?");
					} else {
						drawPopMsg(3, getString(R.string.title_info), "포인트가 부족합니다.<br/>포인트 충전을 하시겠습니까?");
					}
				}
			}

		} catch (JSONException e) {
			LOG.e("MainPack", e.toString());
			common.showToast(getString(R.string.err_wait2), 0);
		} catch (ArrayIndexOutOfBoundsException e) {
			LOG.e("MainPack", e.toString());
			common.showToast(getString(R.string.err_wait2), 0);
		} catch (Exception er) {
			LOG.e("MainPack", er.toString());
			common.showToast(getString(R.string.err_wait2), 0);
		}
	}

	/**
	 * 포인트 차감 요청
	 */
	private void pointCheck() {

		String apiUrl = "";

		try {
			apiUrl = "https://www.unse-app.example/mapp" + "/point/pcheck.asp";

			String pn = storage.getConfigPn();
			if (pn.length() >= 10 && pn.length() <= 11) { // 폰번호 유효성 체크
				pn = storage.getConfigPnEnc();
			} else {
				common.showToast(getString(R.string.err_phone), 0);
				onBackPressed();
				return;
			}

			String domain = common.str_replace(".", "#", getString(R.string.domain));
			domain = domain + "=5518";
			domain = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), domain);
			String iInfoStr = getUseInfo();
			iInfoStr = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), iInfoStr);

			Map<String, Object> params = new HashMap<>();
			params.put("pn", pn);
			params.put("ak", domain);
			params.put("info", iInfoStr);
			params.put("it", selectItem.getTitle());
			params.put("ic", selectItem.getCode());
			params.put("ip", "" + selectItem.getPay());
			
			aq.progress(R.id.progcir).ajax(apiUrl, params, String.class, new AjaxCallback<String>() {

				@Override
				public void callback(String url, String str, AjaxStatus status) {
					if (str != null) {
						str = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), str);
						pointCheck_showResult(str);
					} else {
						common.showToast(getString(R.string.err_wait2), 0);
					}
				}
			});

		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e("MainPack", e.toString());
		} catch (Exception er) {
			Log.e("MainPack", er.toString());
		}
	}

	/**
	 * On code "0000" it stores a positive "p" and opens the result; any other code shows the
	 * server's desc as a toast.
	 */
	private void pointCheck_showResult(String str) {

		if (str == null || "".equals(str)) {
			common.showToast(getString(R.string.err_wait2), 0);
			return;
		}

		String code = "", desc = "";
		int p = 0;

		try {
			JSONObject jObject = new JSONObject(str);
			JSONArray names = jObject.names();
			JSONArray values = jObject.toJSONArray(names);
			for (int i = 0; i < values.length(); i++) {

				if (names.getString(i).equals("code")) {
					code = values.getString(i);
				}
				if (names.getString(i).equals("desc")) {
					desc = values.getString(i);
				}
				if (names.getString(i).equals("p")) {
					p = values.getInt(i);
				}
			}

			String agreecode = "0000";
			if (code.equals(agreecode)) { //보기 가능
				// A positive "p" replaces the stored getMp value both in mConfig and in the DB, so
				// the next init_Config shows it. Zero or a missing "p" leaves it unchanged.
				if (p > 0) {
					mConfig.setMp(p);
					db.updateConfig_Mp(p);
				}

				// Opens the paid result with the partner id, which stays 0 when no partner was
				// picked.
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("stm", subTopMenu);
				intent.putExtra("mcode", selectItem.getCode());
				intent.putExtra("ftype", selectItem.getFType());
				intent.putExtra("uidx", uUser.getId());
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} else {
				common.showToast(desc, 0);
			}
		} catch (JSONException e) {
			LOG.e("pointCheck_showResult", e.toString());
			common.showToast(getString(R.string.err_wait2), 0);
		} catch (ArrayIndexOutOfBoundsException e) {
			LOG.e("pointCheck_showResult", e.toString());
			common.showToast(getString(R.string.err_wait2), 0);
		} catch (Exception er) {
			LOG.e("pointCheck_showResult", er.toString());
			common.showToast(getString(R.string.err_wait2), 0);
		}
	}

	/**
	 * 전체 운세메뉴 요청
	 */
	private void getUnseMenuAsync() {

		String apiUrl = "";

		try {
			apiUrl = "https://www.unse-app.example/mapp" + "/pkglist.asp";

			String pn = storage.getConfigPn();
			if (pn.length() >= 10 && pn.length() <= 11) { // 폰번호 유효성 체크
				pn = storage.getConfigPnEnc();
			} else {
				common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
				onBackPressed();
				return;
			}

			String domain = common.str_replace(".", "#", getString(R.string.domain));
			domain = domain + "=5518";
			domain = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), domain);

			// "c" carries the package code as a string and "wy" a fixed year string; the task
			// posts these as UTF-8 form fields.
			HashMap<String, String> inputData = new HashMap<String, String>();
			inputData.put("pn", pn);
			inputData.put("ak", domain);
			inputData.put("c", mnuCode + "");
			inputData.put("wy", "2022");

			// Each call creates a new task because an AsyncTask instance can be executed only
			// once.
			UnseMenuAsyncTask uSyncTask = new UnseMenuAsyncTask(MainPack.this, inputData);
			uSyncTask.execute(apiUrl);

		} catch (ArrayIndexOutOfBoundsException e) {
			LOG.e("MainPack", e.toString());
		} catch (Exception er) {
			LOG.e("MainPack", er.toString());
		}
	}

	/**
	 * UnseMenuAsyncTask 비동기방식으로 요청하는 방법
	 */
	public class UnseMenuAsyncTask extends AsyncTask<String, Void, String> {
		private Context pContext; // 파라미터로 받은 Context 객체를 저장하기 위함

		/**
		 * Connection timeout is 3 s; the socket read and connection-pool wait below are 30 s each,
		 * applied in doInBackground.
		 */
		private final static int REGISTRATION_TIMEOUT = 3 * 1000; // 연결 타임아웃
		private final static int WAIT_TIMEOUT = 30 * 1000; // SO 타임아웃

		/**
		 * Field initialisers run when the task is constructed, so getHttpClient reads the raw
		 * certificate on the calling thread, before execute.
		 */
		private final HttpClient httpclient = getHttpClient();
		private final HttpParams params = httpclient.getParams();
		HttpResponse response;
		private String content = null;
		private boolean error = false;
		private HashMap<String, String> mData = null;// post data

		/**
		 * constructor
		 */
		public UnseMenuAsyncTask(Context pContext, HashMap<String, String> data) {
			// Context used only to show toasts from the callbacks.
			this.pContext = pContext;
			mData = data;
		}

		@Override
		protected void onPreExecute() {
			// 진행 표시
			waitProgress.setVisibility(View.VISIBLE);
		}

		/**
		 * 실제 네트웍 요청은 이 메소드에서 이루어짐
		 * 
		 * @param url
		 */
		@Override
		protected String doInBackground(String... url) {
			try {
				// Only the first URL argument is used.
				String URL = url[0];
				String returnString = null;
				// The timeouts are written into the client's own params object, so they apply to
				// the execute call below.
				HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
				ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);

				HttpPost httppost = new HttpPost(URL);
				ArrayList<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
				// Each map entry becomes one form field; HashMap iteration order decides the field
				// order.
				for (String key : mData.keySet())
					postParameters.add(new BasicNameValuePair(key, mData.get(key)));
				UrlEncodedFormEntity formEntity;
				formEntity = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);
				httppost.setEntity(formEntity);
				response = httpclient.execute(httppost);
				final StatusLine statusLine = response.getStatusLine();

				// Only status 200 yields a body. Any other status closes the response stream and
				// throws, which the IOException catch turns into a cancel.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// The whole body is buffered in memory, then decoded with the platform default
					// charset.
					response.getEntity().writeTo(out);
					out.close();
					// 스트링으로 변환
					returnString = out.toString();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
				content = returnString;
			} catch (ClientProtocolException e) {
				content = e.getMessage();
				// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so the
				// error message stored in content never reaches the JSON parser.
				cancel(true);
			} catch (IOException e) {
				content = e.getMessage();
				cancel(true);
			} catch (Exception er) {
				content = er.getMessage();
				cancel(true);
			}
			// 콘텐트를 결과값으로 리턴
			return content;
		}

		/**
		 * 네트웍 요청이 취소되면 호출
		 */
		@Override
		protected void onCancelled() {
			// 취소되었음을 알림
			waitProgress.setVisibility(View.INVISIBLE);
			// Every network failure ends with this toast and onBackPressed, which finishes the
			// activity.
			Toast.makeText(pContext, getString(R.string.err_page), Toast.LENGTH_SHORT).show();
			onBackPressed();
		}

		/**
		 * 네트웍 요청이 끝나면 호출.
		 */
		@Override
		protected void onPostExecute(String content) {
			waitProgress.setVisibility(View.INVISIBLE);

			// Reached when a 200 reply has an empty body; the screen is left the same way as after
			// a cancel.
			if (content == null || "".equals(content)) {
				// 오류 발생
				Toast.makeText(pContext, getString(R.string.err_page), Toast.LENGTH_SHORT).show();
				onBackPressed();
				return;
			}

			try {
				JSONObject jObject = new JSONObject(content);

				// A fresh list is assigned before the code check, so after any parse failure
				// arrayOfList is empty rather than stale.
				arrayOfList = new ArrayList<Item>();

				if (jObject.getString("code").equals("0000")) {
					aq.id(R.id.pack_ivIcon).image("https://www.unse-app.example/mapp/images/bn/126/" + mnuCode + ".png");

					// The first digit of the package code picks the badge, e.g. 3015 gives "3" and
					// sm_pack3_icon1; digits without a case, such as 1 or 7, fall to the pack1
					// icon.
					int icode = Integer.parseInt((mnuCode + "").substring(0, 1));
					switch (icode) {
						case 2:
							aq.id(R.id.pack_ivPimg).image(R.mipmap.sm_pack2_icon1);
							break;
						case 3:
							aq.id(R.id.pack_ivPimg).image(R.mipmap.sm_pack3_icon1);
							break;
						case 4:
							aq.id(R.id.pack_ivPimg).image(R.mipmap.sm_pack4_icon1);
							break;
						case 5:
							aq.id(R.id.pack_ivPimg).image(R.mipmap.sm_pack5_icon1);
							break;
						case 6:
							aq.id(R.id.pack_ivPimg).image(R.mipmap.sm_pack6_icon1);
							break;
						default:
							aq.id(R.id.pack_ivPimg).image(R.mipmap.sm_pack1_icon1);
							break;
					}

					// These values replace the intent's values and later feed checkMenuAll. A
					// missing key throws JSONException, which is only logged, leaving the list
					// unbound.
					mnuTitle = jObject.getString("p1");
					mnuPay = jObject.getInt("p2");
					mnuMType = jObject.getInt("p5");
					mnuFType = jObject.getInt("p6");
					aq.id(R.id.pack_tvTitle).text(mnuTitle);
					aq.id(R.id.pack_tvPay).text(common.addComma(mnuPay));
					aq.id(R.id.pack_tvDesc).text(jObject.getString("p3"));
					aq.id(R.id.pack_tvOkhit).text(jObject.getString("p4"));

					JSONArray subArr = jObject.getJSONArray("items");
					// Every element needs all nine keys; one missing key aborts the whole loop
					// through the catch below.
					for (int i = 0; i < subArr.length(); i++) {
						Item oItem = new Item();
						oItem.setCode(subArr.getJSONObject(i).getInt("c"));
						oItem.setTitle(subArr.getJSONObject(i).getString("n"));
						oItem.setDesc1(subArr.getJSONObject(i).getString("d1"));
						oItem.setDesc2(subArr.getJSONObject(i).getString("d2"));
						oItem.setPay(subArr.getJSONObject(i).getInt("p"));
						oItem.setHit(subArr.getJSONObject(i).getInt("h"));
						oItem.setOkhit(subArr.getJSONObject(i).getInt("o"));
						oItem.setMType(subArr.getJSONObject(i).getInt("m"));
						oItem.setFType(subArr.getJSONObject(i).getInt("f"));
						oItem.setImg("https://www.unse-app.example/mapp/images/bn/126/" + subArr.getJSONObject(i).getString("i") + ".png");

						arrayOfList.add(oItem);
					}

					// A success code with no items still counts as an error and leaves the screen.
					if (arrayOfList == null || arrayOfList.size() == 0) {
						// 오류 메시지 처리
						Toast.makeText(pContext, getString(R.string.err_page), Toast.LENGTH_SHORT).show();
						onBackPressed();
					} else {
						setAdapterToListview();
					}
				} else {
					Toast.makeText(pContext, getString(R.string.err_page), Toast.LENGTH_SHORT).show();
					onBackPressed();
				}

			} catch (JSONException e) {
				LOG.e("MainPack", e.toString());
			} catch (ArrayIndexOutOfBoundsException e) {
				LOG.e("MainPack", e.toString());
			} catch (Exception er) {
				LOG.e("MainPack", er.toString());
			}
		}

		/**
		 * 인증서 사용 HttpClient 얻는 방법
		 */
		private HttpClient getHttpClient() {
			// Builds an HttpClient whose https scheme uses the single certificate from R.raw.cert
			// as its trust store. Any exception along the way returns a DefaultHttpClient with
			// default settings instead.
			try {
				// 인증서 읽기
				InputStream is = getResources().openRawResource(R.raw.cert);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				String ks_str = null;
				try {
					int temp = is.read();
					while (temp != -1) {
						bos.write(temp);
						temp = is.read();
					}
					ks_str = new String(bos.toByteArray());
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				InputStream is_ks = new ByteArrayInputStream(ks_str.getBytes());

				// 리소스에서 읽은 X.509 인증서 생성
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				// The stream must hold exactly one X.509 certificate; anything else throws and
				// leads to the default client.
				X509Certificate ca = (X509Certificate) cf.generateCertificate(is_ks);

				// 키스토어에 Key정보 저장
				String keyName = ca.getSubjectX500Principal().getName();
				// An empty in-memory keystore is created and given the certificate under its
				// subject name; SSLSocketFactory uses it to check server certificates on port 443.
				KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				keyStore.load(null, null);
				keyStore.setCertificateEntry(keyName, ca);

				HttpParams params = new BasicHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

				// 기본 포트는 틀이 다르니 HTTP,HTTPS 설정 모두 해준다.
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", new SSLSocketFactory(keyStore), 443));

				// A thread-safe manager lets the client be used from the background thread that
				// runs doInBackground.
				ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
				return new DefaultHttpClient(manager, params);
			} catch (Exception e) {
				return new DefaultHttpClient();
			}
		}

	}
}
