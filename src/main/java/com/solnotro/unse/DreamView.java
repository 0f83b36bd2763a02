/*
 * Shows the server's reading of a dream text passed in by the launching Intent, and offers
 * bottom-bar actions to earn points, mail the result or move to other screens. onCreate reads the
 * Intent extras and opens the local database. It then wires the bottom bar, loads config and user
 * data into the top menu, and posts the dream request. Each server call follows one pattern: check
 * the stored phone number, build the "ak" key with setFortune82 mode 0 from mConfig's Ek and Ei,
 * post through AQuery, run the reply through setFortune82 mode 1, then parse JSON where a "code"
 * of "0000" means success. mConfig and mUser are shared state that init_Config reloads on every
 * resume.
 */
package com.solnotro.unse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnotro.unse.adapter.User;
import com.solnotro.unse.db.DBAdapter;
import com.solnotro.unse.util.AppStorage;
import com.solnotro.unse.util.Common;
import com.solnotro.unse.util.LOG;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DreamView extends Activity {
	private Context mContext;
	private AQuery aq;
	private DBAdapter db;

	private Common common;
	private AppStorage storage;
	private User mUser;
	private ConfigItem mConfig;
	private int subTopMenu;
	private int subBottomMenu;
	private MenuTop top;

	/**
	 * Dream text from the "dreamtxt" extra; it is shown in the top menu when non-empty and sent to
	 * the server unchanged.
	 */
	private String strDream;
	/**
	 * Title from the "dreamtitle" extra, placed above the result only after a successful reply.
	 */
	private String strDreamTitle;
	private int m_code=0;
	/**
	 * Identifiers from the launching Intent, each defaulting to 0 ("deep" feeds gr_deep); all four
	 * are sent as strings with the dream request, and idx is also sent as "v1" when mailing.
	 */
	private int idx=0, gr_idx=0, gr_ref=0, gr_deep=0;

	int screenWidth;
	int screenHeight;
	/**
	 * Used in goMail to turn dp sizes into pixels.
	 */
	float screenDensity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dreamview);
		mContext = this;
		common = new Common(this);
		storage = new AppStorage(this);
		db = new DBAdapter(mContext);
		db.open();
		aq = new AQuery(this);
		mUser = new User();
		mConfig = new ConfigItem();

		top = new MenuTop(this);

		DisplayMetrics metrics  = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenDensity = metrics.density;
		Intent i = getIntent();
		subTopMenu = i.getIntExtra("stm", 0);
		subBottomMenu = i.getIntExtra("stb", 0);
		m_code = i.getIntExtra("mcode", 0);
		idx = i.getIntExtra("idx", 0);
		gr_idx = i.getIntExtra("gr_idx", 0);
		gr_ref = i.getIntExtra("gr_ref", 0);
		gr_deep = i.getIntExtra("deep", 0);
		strDream = i.getStringExtra("dreamtxt");
		strDreamTitle = i.getStringExtra("dreamtitle");
		
		InitKakaoLink();

		// Order matters: the extras above must be read before init_Config, which uses strDream,
		// and init_Config must load mConfig before getDreamData builds its key from mConfig's Ek
		// and Ei.
		init_Bottom();
		init_Config();
		
		getDreamData();
	}

	/**
	 * Every exit path in this class goes through here, so a failed check or a server error closes
	 * the screen with the same fade.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * Closes the database that onCreate opened.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (aq != null) { aq = null; }
		db.close();
	}

	/**
	 * Runs after onCreate as well, so init_Config executes twice on first launch; on later resumes
	 * it reloads points and user data from the database.
	 */
	protected void onResume() {
		super.onResume();
		init_Config();
	}

	private void init_Bottom() {
		// Reads the static flag as it stands now; in onCreate this happens before init_Config sets
		// it, so the value is the one left from earlier. A non-member gets a toast and the screen
		// closes without any button being wired.
		if (!MainActivity.isMember) {
			common.showToast(getString(R.string.err_nouser), Toast.LENGTH_SHORT);
			onBackPressed();
			return;
		}

		aq.id(R.id.ivBottom1).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(DreamView.this, UserList.class);
				// Clear-top returns to an existing instance of the target screen in the back stack
				// rather than stacking a new one.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("stm",0);
				i.putExtra("seltab", 0);
				startActivity(i);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		// Buttons 2 to 4 get screen-specific images and route to goOkhit, goMail and goKakao.
		aq.id(R.id.ivBottom2).image(R.drawable.btn_main_bottom6).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				goOkhit();
			}
		});
		aq.id(R.id.ivBottom3).image(R.drawable.btn_main_bottom7).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				goMail();
			}
		});
		aq.id(R.id.ivBottom4).image(R.drawable.btn_main_bottom8).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				goKakao();
			}
		});
		aq.id(R.id.ivBottom5).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(DreamView.this, SetList.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("stm",0);
				i.putExtra("stb", 5);
				startActivity(i);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}

	/**
	 * Loads config and user data from the database and fills the top menu with name, birth date
	 * and points.
	 */
	private void init_Config() {
		try {
			mConfig = db.getConfigItem();
			int counts = db.countMember();
			StringBuilder sbTopText = new StringBuilder();
			// With no stored member a fixed default profile is used, so the header below still has
			// a name and an eight-digit birth date to slice.
			if (counts > 0) {
				mUser = db.getSelectUser();
				MainActivity.isMember = true;
			} else {
				MainActivity.isMember = false;
				mUser.setName("손님");
				mUser.setBymd("19800101");
				mUser.setBtime("0000");
				mUser.setBleap(1);
				mUser.setSex(1);
				mUser.setMarried("N");
			}
			// Bymd is sliced as yyyymmdd; for "19800101" the header gets "1980.01.01 " after the
			// name. A shorter value throws here, and the catch below logs it before top.init runs.
			sbTopText.append(mUser.getName()+" ")
				.append(mUser.getBymd().substring(0,4)+".")
				.append(mUser.getBymd().substring(4,6)+".")
				.append(mUser.getBymd().substring(6,8)+" ");
			
			// Points from mConfig are shown with comma grouping through addComma.
			top.init(6, sbTopText.toString(), common.addComma(mConfig.getMp()));
			top.showTopMenu(true);
			if (strDream.length() > 0) { top.setDreamText(strDream); }
		} catch (Exception e) {
			// Any failure in this method is only logged; the screen stays open.
			LOG.e("DreamView", "initConfig=" + e.toString());
		}
	}

	private void getDreamData() {
		StringBuilder builder = new StringBuilder();
		builder.append("https://www.saju-service.example/mapp")
			.append("/dream.asp");

		String pno = storage.getConfigPn();
		// The stored phone number must be 10 or 11 characters long; a length of 9 or 12 shows
		// err_phone and closes the screen before any request is sent. Only the encoded form from
		// getConfigPnEnc goes into the request.
		if ((pno.length()<10) || (pno.length()>11)) {
			common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
			onBackPressed();
			return;
		}

		String pnoEnc = storage.getConfigPnEnc();
		// The key input is the domain string with dots replaced by '#' plus a fixed suffix;
		// setFortune82 mode 0 turns it into the "ak" value using mConfig's Ek and Ei.
		String param = common.str_replace(".", "#", getString(R.string.domain));
		param += "=5518";
		String secretKey = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), param);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pn", pnoEnc);
		params.put("ak", secretKey);
		params.put("idx", "" + idx);
		params.put("gr_idx", "" + gr_idx);
		params.put("gr_ref", "" + gr_ref);
		params.put("deep", "" + gr_deep);
		params.put("dreamtxt", strDream);

		// aq.progress shows the progcir view while the request runs. A null body means the request
		// failed, and the screen then closes with err_wait.
		aq.progress(R.id.progcir).ajax(builder.toString(), params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (object != null) {
					// The raw reply goes through setFortune82 mode 1 before parsing;
					// getDreamData_showResult expects JSON from it.
					String result = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), object);
					getDreamData_showResult(result);
				} else {
					common.showToast(getString(R.string.err_wait), Toast.LENGTH_SHORT);
					onBackPressed();
				}
			}
		});
	}

	private void getDreamData_showResult(String object) {
		String rcode="";
		String rts="", resultText="";
		boolean isError=false;

		if (object==null || "".equals(object)) {
			isError = true;
		} else {
			try {
				JSONObject output = new JSONObject(object);
				JSONArray names = output.names();
				// names() and toJSONArray(names) give parallel arrays, so index i pairs a key with
				// its value. Keys other than code, desc and data1 are ignored, and any that are
				// missing stay empty.
				JSONArray values = output.toJSONArray(names);
				for (int i = 0; i < values.length(); i++) {
					if (names.getString(i).equals("code")) { rcode = values.getString(i); }
					if (names.getString(i).equals("desc")) { rts = values.getString(i); }
					if (names.getString(i).equals("data1")) { resultText = values.getString(i); }
				}

				// Only "0000" fills the result views. Any other code, including an empty one when
				// "code" is absent, shows desc as a toast and closes the screen.
				if (rcode.equals("0000")) {
					aq.id(R.id.dream_tvRTitle).text(strDreamTitle);
					aq.id(R.id.dream_tvResult).text(resultText);
				} else {
					common.showToast(rts, Toast.LENGTH_SHORT);
					onBackPressed();
				}
			} catch (JSONException e) {
				isError = true;
				LOG.e("DreamView", e.toString());
			} catch (ArrayIndexOutOfBoundsException e) {
				isError = true;
				LOG.e("DreamView", e.toString());
			} catch (Exception e) {
				isError = true;
				LOG.e("DreamView", e.toString());
			}
		}
		// After a non-"0000" code the screen has already closed and isError is still false, so
		// only empty or unparsable replies reach this toast.
		if (isError) {
			common.showToast(getString(R.string.err_wait), Toast.LENGTH_SHORT);
			onBackPressed();
		}
	}

	private void goKakao() {
		common.showToast("친구추천 서비스는 준비중입니다.", Toast.LENGTH_SHORT);
	}
	/**
	 * Builds an email prompt inside the shared pop1 layout. The title is set, the icon and stock
	 * message are hidden, and a label plus an EditText are added to the message area.
	 */
	private void goMail() {
		final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
		dialog.setContentView(R.layout.pop1);
		LinearLayout poplayoutBox = (LinearLayout) dialog.findViewById(R.id.pop_layoutBox);
		poplayoutBox.setBackgroundResource(R.mipmap.pop_box_bg2);
		TextView tvPopTitle = (TextView) dialog.findViewById(R.id.pop_tvTitle);
		tvPopTitle.setText("메일로 받아보기");
		ImageView ivPopIcon = (ImageView) dialog.findViewById(R.id.pop_ivIcon);
		ivPopIcon.setVisibility(View.GONE);

		LinearLayout layoutMsg = (LinearLayout) dialog.findViewById(R.id.pop_layoutMsg);
		TextView tvPopMsg = (TextView) dialog.findViewById(R.id.pop_tvMsg);
		tvPopMsg.setVisibility(View.GONE);

		TextView tvText1 = new TextView(this);
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tvText1.setLayoutParams(layoutParams1);
		// Sizes are given in dp and scaled by screenDensity; at density 2.0, 10 becomes 20 pixels.
		tvText1.setPadding(0, (int) (10 * screenDensity), 0, (int) (10 * screenDensity));
		tvText1.setTextColor(Color.parseColor("#9d938e"));
		tvText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tvText1.setPaintFlags(tvText1.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		tvText1.setText("메일 주소를 입력 해주세요^^");
		layoutMsg.addView(tvText1);

		// Kept in the etEmail field so the button handlers and sendEmail can read it after this
		// method returns. It is prefilled with the saved address and capped at 150 characters.
		etEmail = new EditText(this);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.setMargins((int)(10*screenDensity), 0,(int)(10*screenDensity), 0);
		etEmail.setLayoutParams(layoutParams2);
		etEmail.setBackgroundResource(R.drawable.shape_outline);
		etEmail.setTextColor(Color.parseColor("#9d938e"));
		etEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		etEmail.setPaintFlags(etEmail.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		etEmail.setText(mConfig.getMail());
		etEmail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(150) });
		layoutMsg.addView(etEmail);

		LinearLayout popBtnLayout1 = (LinearLayout) dialog.findViewById(R.id.pop_layoutBtn1);
		LinearLayout popBtnLayout2 = (LinearLayout) dialog.findViewById(R.id.pop_layoutBtn2);
		TextView popBtnText1 = (TextView) dialog.findViewById(R.id.pop_tvBtn1);
		TextView popBtnText2 = (TextView) dialog.findViewById(R.id.pop_tvBtn2);
		popBtnText1.setText(getString(R.string.title_confirm));
		popBtnText2.setText(getString(R.string.title_cancel));

		popBtnLayout1.setVisibility(View.VISIBLE);
		popBtnLayout1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A blank or all-space entry shows an alert whose confirm button puts focus back
				// on the field; the popup stays open.
				if(etEmail.getText().toString().trim().length() == 0) {
					new AlertDialog.Builder(mContext)
						.setTitle(getString(R.string.title_inputerror))
						.setMessage(getString(R.string.err_email))
						.setPositiveButton(getString(R.string.title_confirm), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								etEmail.requestFocus();
							}
						}).show();
					return;
				} else {
					// The trimmed address is saved to mConfig and the database before sending, so
					// the next popup is prefilled with it.
					mConfig.setMail(etEmail.getText().toString().trim());
					db.updateConfig_Mail(etEmail.getText().toString().trim());
					sendEmail();
					dialog.dismiss();
				}
			}
		});
		popBtnLayout2.setVisibility(View.VISIBLE);
		popBtnLayout2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				// Cancel also hides the soft keyboard still tied to the field's window.
				InputMethodManager mInputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				mInputMethodManager.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}
	// 추천 100포인트 적립
	private void goOkhit() {
		// Uses the same phone check and "ak" key as getDreamData, with a "c" parameter in place of
		// the dream fields. A failed reply only shows a toast and leaves the screen open.
		StringBuilder builder = new StringBuilder();
		builder.append("https://www.saju-service.example/mapp")
			.append("/okhit.asp");

		String sno = storage.getConfigPn();
		if ((sno.length()<10) || (sno.length()>11)) {
			common.showToast(getString(R.string.err_phone), 0);
			onBackPressed();
			return;
		}

		String pnoEnc = storage.getConfigPnEnc();
		String param = common.str_replace(".", "#", getString(R.string.domain));
		param += "=5518";
		String secretKey = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), param);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pn", pnoEnc);
		params.put("ak", secretKey);
		params.put("c", 4001);

		aq.progress(R.id.progcir).ajax(builder.toString(), params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (object != null) {
					String result = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), object);
					goOkhit_showResult(result);
				} else {
					common.showToast(getString(R.string.err_wait), 0);
				}
			}
		});
	}
	private void goOkhit_showResult(String object) {
		String rcode = "", rts="";
		boolean isError=false;

		if (object==null || "".equals(object)) {
			isError = true;
		} else {
			try {
				JSONObject output = new JSONObject(object);
				JSONArray output1 = output.names();
				JSONArray resultobj = output.toJSONArray(output1);

				for (int i = 0; i < resultobj.length(); i++) {
					if (output1.getString(i).equals("code")) { rcode = resultobj.getString(i); }
					if (output1.getString(i).equals("desc")) { rts = resultobj.getString(i); }
				}

				if (rcode.equals("0000")) {
					// On "0000" the local point balance grows by 100 and is written to the
					// database; 1,200 becomes 1,300. The server's desc text then appears in a
					// one-button popup.
					mConfig.setMp(mConfig.getMp()+100);
					db.updateConfig_Mp(mConfig.getMp());
					drawPopMsg(1, getString(R.string.title_info), rts);
				} else {
					// Any other code shows desc as a toast; isError stays false, so no second
					// toast follows.
					common.showToast(rts, 0);
				}
			} catch (JSONException e) {
				isError = true;
				LOG.e("DreamView", e.toString());
			} catch (ArrayIndexOutOfBoundsException e) {
				isError = true;
				LOG.e("DreamView", e.toString());
			} catch (Exception e) {
				isError = true;
				LOG.e("DreamView", e.toString());
			}
		}
		if (isError) { common.showToast(getString(R.string.err_wait), 0); }
	}
	/**
	 * Shows msg rendered as HTML in the pop1 layout, so server text may carry markup. Only type 1
	 * sets up buttons: one confirm button that dismisses, with the second row hidden; other types
	 * leave the button rows as the layout defines them.
	 */
	private void drawPopMsg(int type, String title, String msg) {
		final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
		dialog.setContentView(R.layout.pop1);
		LinearLayout poplayoutBox = (LinearLayout) dialog.findViewById(R.id.pop_layoutBox);
		poplayoutBox.setBackgroundResource(R.mipmap.pop_box_bg2);
		TextView tvPopTitle = (TextView) dialog.findViewById(R.id.pop_tvTitle);
		tvPopTitle.setText(title);
		ImageView ivPopIcon = (ImageView) dialog.findViewById(R.id.pop_ivIcon);
		ivPopIcon.setVisibility(View.GONE);

		TextView tvPopMsg = (TextView) dialog.findViewById(R.id.pop_tvMsg);
		tvPopMsg.setText(Html.fromHtml(msg));

		LinearLayout popBtnLayout1 = (LinearLayout) dialog.findViewById(R.id.pop_layoutBtn1);
		LinearLayout popBtnLayout2 = (LinearLayout) dialog.findViewById(R.id.pop_layoutBtn2);
		TextView popBtnText1 = (TextView) dialog.findViewById(R.id.pop_tvBtn1);
		if (type==1) {
			popBtnText1.setText(getString(R.string.title_confirm));
			popBtnLayout2.setVisibility(View.GONE);
			popBtnLayout1.setVisibility(View.VISIBLE);
			popBtnLayout1.setBackgroundResource(R.mipmap.pop_bottom_bg1);
			popBtnLayout1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Created by goMail and null until that popup has opened once, so sendEmail must only be
	 * reached from the popup's confirm handler.
	 */
	EditText etEmail;
	/**
	 * Posts the user's profile fields, idx as "v1" and the entered address to the mail endpoint.
	 * The whole build is wrapped, so an exception thrown while preparing is only logged.
	 */
	private void sendEmail() {
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("https://www.saju-service.example/mapp")
				.append("/view/mail.asp");

			String pno = storage.getConfigPn();
			if ((pno.length()<10) || (pno.length()>11)) {
				common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
				onBackPressed();
				return;
			}

			String pnoEnc = storage.getConfigPnEnc();
			String param = common.str_replace(".", "#", getString(R.string.domain));
			param += "=5518";
			String secretKey = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), param);

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("pn", pnoEnc);
			params.put("ak", secretKey);
			params.put("nm", mUser.getName());
			params.put("bd", mUser.getBymd());
			params.put("bt", mUser.getBtime());
			params.put("bs", "" + mUser.getBleap());
			params.put("sx", "" + mUser.getSex());
			params.put("wd", "" + mUser.getMarried());
			params.put("ic", "4001");
			params.put("v1", "" + idx);
			params.put("email", etEmail.getText().toString().trim());

			aq.progress(R.id.progcir).ajax(builder.toString(), params, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String object, AjaxStatus status) {
					if (object != null) {
						String result = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), object);
						sendEmail_showResult(result);
					} else {
						// Mail failures use err_wait2 and never close the screen, unlike
						// dream-request failures.
						common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT);
					}
				}
			});
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e("DreamView", e.toString());
		} catch (Exception e) {
			Log.e("DreamView", e.toString());
		}
	}
	private void sendEmail_showResult(String object) {
		String rcode="", rts="";
		boolean isError=false;

		if (object==null || "".equals(object)) {
			isError = true;
		} else {
			try {
				JSONObject output = new JSONObject(object);
				JSONArray names = output.names();
				JSONArray values = output.toJSONArray(names);

				for (int i = 0; i < values.length(); i++) {
					if (names.getString(i).equals("code")) { rcode = values.getString(i); }
					if (names.getString(i).equals("desc")) { rts = values.getString(i); }
				}
				// Whatever the code is, desc is shown as a toast; only empty or unparsable replies
				// fall through to err_wait2 below.
				if (rcode.equals("0000")) { }
				common.showToast(rts, Toast.LENGTH_SHORT);
			} catch (JSONException e) {
				isError = true;
				LOG.e("DreamView", e.toString());
			} catch (ArrayIndexOutOfBoundsException e) {
				isError = true;
				LOG.e("DreamView", e.toString());
			} catch (Exception e) {
				isError = true;
				LOG.e("DreamView", e.toString());
			}
		}
		if (isError) { common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT); }
	}


	private void InitKakaoLink() {
	}
}
