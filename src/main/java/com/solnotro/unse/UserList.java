/*
 * Drives a four-tab user screen: the stored family members, a paged usage history, a paged review
 * history, and a one-to-one inquiry page shown in a WebView. onCreate builds the shared helpers
 * (Common, AppStorage, the opened DBAdapter, AQuery, the top and bottom menus), runs init_Config,
 * then one init_* method per tab to bind views and listeners, and finally opens UserForm when no
 * member is stored or calls setTab for the requested tab. Each server request first checks that
 * the stored phone number is 10 or 11 characters long and otherwise ends the activity. The request
 * posts the encoded phone value with an `ak` value built by common.setFortune82 in mode 0. Most
 * string replies are passed through setFortune82 in mode 1 before being read as JSON, and a "code"
 * of "0000" means success. The two list tabs share a footer-driven paging pattern whose page
 * counters are set by the AsyncTask results.
 */
package com.solnotro.unse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnotro.unse.adapter.PaylistAdapter;
import com.solnotro.unse.adapter.PaylistItem;
import com.solnotro.unse.adapter.ReviewlistAdapter;
import com.solnotro.unse.adapter.User;
import com.solnotro.unse.adapter.UserAdapter;
import com.solnotro.unse.db.DBAdapter;
import com.solnotro.unse.util.AppStorage;
import com.solnotro.unse.util.Common;
import com.solnotro.unse.util.LOG;
import com.solnotro.unse.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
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
 * Activity for the member menu; subTapMenu holds the index of the visible tab so that onResume and
 * onActivityResult can redraw it.
 */
public class UserList extends Activity {

	/**
	 * Request code for every UserForm launch from this screen; onActivityResult ignores results
	 * carrying any other code.
	 */
	public static final int ACT_OUT = 0;

	private Context mContext;
	private AppStorage storage;
	private DBAdapter db;
	private Common common;
	private MenuTop top;
	private MenuBottom bottom;

	private ConfigItem mConfig;
	private User mUser;
	private AQuery aq;
	
	/**
	 * Pixels per dp from the display metrics; fno_getLog_showResult multiplies dp margins by it.
	 */
	float screenDensity;
	/**
	 * subTapMenu is the current tab index (0 to 3); subTopMenu and subBottomMenu come from the
	 * intent extras, and subBottomMenu is passed to bottom.init on every init_Config.
	 */
	int screenWidth, screenHeight, subTapMenu, subTopMenu, subBottomMenu;
	/**
	 * Rows for tab 0, replaced by db.getAllUsers() on each setTab(0); the list-row click handler
	 * indexes into it by position.
	 */
	ArrayList<User> arrayOfUser = null;
	ListView lvUserlist = null, lvPaylist = null;
	WebView wvNotice = null;
	UserAdapter userAdapter;
	private ProgressBar waitProgress = null;
	
	/**
	 * The tab image views and their ids are parallel arrays matched by index, one per tab.
	 */
	ImageView[] ivTabMenus = new ImageView[4];
	int[] idIvTabMenus = { R.id.tab_ivTabMenu1, R.id.tab_ivTabMenu2, R.id.tab_ivTabMenu3, R.id.tab_ivTabMenu4 };
	/**
	 * There are three separators, one between each pair of neighbouring tabs; separator i sits
	 * between tab i and tab i+1.
	 */
	ImageView[] ivTabSp = new ImageView[3];
	int[] idIvTabSp = { R.id.tab_ivSp1, R.id.tab_ivSp2, R.id.tab_ivSp3 };
	
	/**
	 * Clickable tab cells and the content panels they reveal, again matched by index with their id
	 * arrays.
	 */
	LinearLayout[] layoutTabMenus = new LinearLayout[4];
	int[] idLayoutTabMenus = { R.id.tab_layoutTab1, R.id.tab_layoutTab2, R.id.tab_layoutTab3, R.id.tab_layoutTab4 };
	LinearLayout[] layoutTabContent = new LinearLayout[4];
	int[] idLayoutTabContent = { R.id.llUserMenu1, R.id.llUserMenu2, R.id.llUserMenu3, R.id.llUserMenu4 };
	
	//사용내역, 눈금 이미지
	private PaylistAdapter mPaylistAdapter;
	/**
	 * Backing list for the usage-history adapter; setTab(1) clears it, and each loaded page
	 * appends to it.
	 */
	private ArrayList<PaylistItem> mPaylist;
	private ProgressBar pbCircle;
	private TextView tvFooterMore;
	private View moreView;
	/**
	 * Set from the server's "tpg" and "cpg" fields; the footer only requests page current_page + 1
	 * while total_page is larger.
	 */
	private int total_page = 0, current_page = 0;
	
	//리뷰 내역
	private ReviewlistAdapter mReviewlistAdapter;
	/**
	 * Backing list for the review adapter; it reuses PaylistItem with the seven-argument
	 * constructor.
	 */
	private ArrayList<PaylistItem> mReviewlist;
	ListView lvReviewlist = null;
	private View moreReview;
	private ProgressBar pbCircle_review;
	private TextView tvFooterReview;
	/**
	 * Review paging counters, filled from "tpg" and "cpg" by ReviewlistAsyncTask in the same way
	 * as the usage counters.
	 */
	private int review_total_page = 0, review_current_page = 0;

	//1:1문의
	private TextView tvAskLetter;
	private EditText etAsk;
	WebView wvAsk;
	
	/**
	 * Filled by fno_getData_showResult and read by fno_Send; until a reply succeeds both
	 * my_fno_cnt and my_fno_day are 0, so fno_Send takes its day branch.
	 */
	private int my_fno_cnt, my_fno_day, my_attend, my_cashback;
	private String my_regdate, my_fno;
	/**
	 * Visibility flag for the help image; because it is static, its value survives into the next
	 * instance of this activity while the process lives.
	 */
	public static boolean checkFnoImg = false;
	
	/**
	 * The order of the setup calls matters: init_Config needs db, top and bottom; setTab needs the
	 * views from init_tab and init_ask (it reads etAsk) and the footers from init_uselog and
	 * init_review. init_user already starts the network request for the fno data.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlist);

		mContext = this;
		common = new Common(this);
		storage = new AppStorage(this);
		db = new DBAdapter(mContext);
		// The database stays open for the activity's lifetime; onDestroy closes it.
		db.open();
		
		aq = new AQuery(this);
		mUser = new User();
		mConfig = new ConfigItem();
		
		top = new MenuTop(this);
		bottom = new MenuBottom(this);
		arrayOfUser = new ArrayList<User>();
		
		Intent mIntent = getIntent();
		// Defaults when an extra is missing: top menu 0, bottom menu 1, first tab 0.
		subTopMenu = mIntent.getIntExtra("stm", 0);
		subBottomMenu = mIntent.getIntExtra("stb", 1);
		subTapMenu = mIntent.getIntExtra("seltab", 0); 

		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenDensity = metrics.density;
		
		// Spinner that the aq.progress(R.id.progcir) requests show while they run; setTab and the
		// WebView client hide it again.
		waitProgress = (ProgressBar) findViewById(R.id.progcir);
		
		InitKakaoLink();
		init_Config();
		init_tab();
		init_user();
		init_uselog();
		init_review();
		init_ask();
		
		// With no member stored, the registration form opens first and no tab is drawn; the tab is
		// drawn when the form returns "reload" through onActivityResult.
		if (db.countMember() < 1) {//최초 회원등록 모듈 호출
			
			Intent i = new Intent(mContext, UserForm.class);
			i.putExtra("menu", 0);
			startActivityForResult(i, ACT_OUT);
			
		} else{
			setTab(subTapMenu);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Config is re-read on every resume so that the top bar shows current values. The tab is only
	 * redrawn when arrayOfUser has rows, and only setTab(0) fills it; a screen opened on tab 1
	 * therefore keeps an empty list and is not redrawn on resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		init_Config();

		if(arrayOfUser != null && arrayOfUser.size() > 0) setTab(subTapMenu);
	}

	/**
	 * Used as the common exit path: the error branches and the delete success path also call it to
	 * close the screen with a fade.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Releases the database handle that onCreate opened.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (aq != null) aq = null;
		db.close();
	}

	/**
	 * Only a RESULT_OK reply with "menu" equal to "reload" refreshes the screen. It recomputes the
	 * add button and reloads tab 0, so a newly added member appears at once.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == ACT_OUT) {
			// Starts empty so that a cancelled form leaves the screen as it is.
			String menu = "";

			if (resultCode == Activity.RESULT_OK && data != null) {
				menu = data.getStringExtra("menu");
			}
			
			if (menu.equals("reload")) {
				setBtnUserAddShowHide();
				setTab(0);
			}
		}
	}

	/**
	 * Loads the config and the selected member, or fills guest defaults when no member exists,
	 * then writes "name yyyy.mm.dd " and the comma-formatted mp value into the top bar. For
	 * example, a Bymd of "19800101" gives "1980.01.01". A Bymd shorter than 8 characters makes
	 * substring throw; the catch then only logs, and the menus stay uninitialised.
	 */
	private void init_Config() {
		try {
			mConfig = db.getConfigItem();

			if(db.countMember() > 0) {
				mUser = db.getSelectUser();
				// Keeps the static member flag in MainActivity in step with the database count.
				MainActivity.isMember = true;
			} else {
				MainActivity.isMember = false;
				
				// Guest defaults used only for the top bar; nothing is written to the database.
				mUser.setName("손님");
				mUser.setBymd("19800101");
				mUser.setBtime("0000");
				mUser.setBleap(1);
				mUser.setSex(1);
				mUser.setMarried("N");
			}

			String user_name = mUser.getName();
			String user_year = mUser.getBymd().substring(0, 4);
			String user_mon = mUser.getBymd().substring(4, 6);
			String user_day = mUser.getBymd().substring(6, 8);
			top.init(0, user_name+" "+user_year+"."+user_mon+"."+user_day+" ", common.addComma(mConfig.getMp()));
			top.showTopMenu(false);
			bottom.init(subBottomMenu);

		} catch (Exception e) {
			LOG.e("UserList", "initConfig=" + e.toString());
		}
	}

	/**
	 * Both the tab image and its surrounding layout call setTab with the same index, so a tap on
	 * either cell selects that tab. The index is copied into a final local so that each listener
	 * keeps its own value.
	 */
	private void init_tab() {
		
		for (int i = 0; i < ivTabMenus.length; i++) {
			ivTabMenus[i] = (ImageView) findViewById(idIvTabMenus[i]);
			final int selMenu = i;
			ivTabMenus[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setTab(selMenu);
				}
			});
		}

		for (int i = 0; i < ivTabSp.length; i++) {
			ivTabSp[i] = (ImageView) findViewById(idIvTabSp[i]);
		}
		for (int i = 0; i < layoutTabMenus.length; i++) {
			layoutTabMenus[i] = (LinearLayout) findViewById(idLayoutTabMenus[i]);
			final int selMenu = i;
			layoutTabMenus[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setTab(selMenu);
				}
			});
		}
		for (int i = 0; i < layoutTabContent.length; i++)
			layoutTabContent[i] = (LinearLayout) findViewById(idLayoutTabContent[i]);

	}

	/**
	 * Shows the configured fno at once; fno_getData then replaces it with the server's value or
	 * the failure texts.
	 */
	private void init_user() {
		
		aq.id(R.id.ulist_tvFno1).text(mConfig.getFno());
		fno_getData();
		
		lvUserlist = (ListView) findViewById(R.id.lvUserlist);
		lvUserlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Switching the representative member only applies when more than one member
				// exists, and a row whose getUsermenu() is 1 returns without a request.
				if(db.countMember() > 1) {
					final User u = arrayOfUser.get(position);
					if(u.getUsermenu() == 1) return;
					
					String url = "https://www.app-server.example/mapp" + "/user_set.asp";
					final String pn = storage.getConfigPn();
					// The same phone-length guard as the other requests: 10 or 11 characters,
					// otherwise a toast and the activity finishes.
					if(pn.length() >= 10 && pn.length() <= 11) {

						final String pnEnc = storage.getConfigPnEnc();
						final String pt = storage.getConfigPt();
						// pi is the plain phone number encoded with setFortune82 in mode 0, using
						// the config's ek and ei values.
						final String pi = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), pn);
						
						String domain = getString(R.string.domain);
						// ak is the domain string with each "." replaced by "#", joined by "=" to
						// the fixed suffix and encoded in mode 0; a domain of "m.example" becomes
						// "m#example=" followed by the suffix before encoding. Every request in
						// this class builds ak this way.
						domain = common.str_replace(".", "#", domain);
						final String ak = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), domain + "=YOUR_APP_ID");
	
						// Member fields are sent as strings, with the integer leap and sex values
						// turned into decimal text; mk and md are fixed values.
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("nm", u.getName());
						params.put("bd", u.getBymd());
						params.put("bt", u.getBtime());
						params.put("bs", Integer.toString(u.getBleap()));
						params.put("sx", Integer.toString(u.getSex()));
						params.put("wd", u.getMarried());
						params.put("pn", pnEnc);
						params.put("pt", pt);
						params.put("ak", ak);
						params.put("pi", pi);
						params.put("mk", "GM");
						params.put("md", "R");
						
						// This request asks for a JSONObject directly, so unlike the string
						// requests its reply is not passed through setFortune82 mode 1. A null
						// reply means no parsable JSON and shows the network error.
						aq.progress(R.id.progcir).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			
							@Override
							public void callback(String url, JSONObject json, AjaxStatus status) {
								if(json != null) showResultUser(json, u);
								else common.simpleAlert(getString(R.string.title_info), getString(R.string.err_network));
							}
						});
						
					} else {
						common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
						UserList.this.finish();
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}
			}
		});

		// Opens the same registration form as the first-run path; the result comes back through
		// onActivityResult with ACT_OUT.
		aq.id(R.id.btnUserAdd).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, UserForm.class);
				i.putExtra("menu", 0);
				startActivityForResult(i, ACT_OUT);
			}
		});
		
		// Popup type 2 has confirm and cancel buttons; only confirm goes on to setUserDelete. The
		// HTML message warns that all data is deleted and cannot be restored.
		aq.id(R.id.btnUserDel).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				drawPopMsg(2, 0, getString(R.string.title_userdel), "회원 탈퇴시 회원님의<br><font color=red>모든 데이터(포춘번호 제외)가 삭제되며,<br>복구 불가능</font> 합니다.<br><br><font color='black'>※포인트, 아이템(출석강화, 페이백) 포함</font><br><br>회원탈퇴 하시겠습니까?");
			}
		});
		
		// The help icon and the help image flip the same flag, so tapping the visible image hides
		// it again.
		aq.id(R.id.ulist_ivFnoHelp).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(checkFnoImg) {
					UserList.this.aq.id(R.id.ulist_imgFnoHelp).gone();
					checkFnoImg = false;
				} else {
					UserList.this.aq.id(R.id.ulist_imgFnoHelp).visible();
					checkFnoImg = true;
				}
			}
		});
		
		aq.id(R.id.ulist_imgFnoHelp).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(checkFnoImg) {
					UserList.this.aq.id(R.id.ulist_imgFnoHelp).gone();
					checkFnoImg = false;
				} else {
					UserList.this.aq.id(R.id.ulist_imgFnoHelp).visible();
					checkFnoImg = true;
				}
			}
		});
		
		// Loads the fno log from the server and shows it in a popup.
		aq.id(R.id.ulist_ivFnoLog).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fno_getLog();
			}
		});
		
		aq.id(R.id.ulist_ivFnoSend).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fno_Send();
			}
		});

		// Sets the add button by member count before any tab is shown.
		setBtnUserAddShowHide();
	}
	
	/**
	 * Draws the mp value as one image per decimal digit, picked by the name "use_no_<digit>" in
	 * the mipmap resources, followed by the "use_no_p" image. For mp 305 the row is use_no_3,
	 * use_no_0, use_no_5, use_no_p. It runs once from onCreate, so later changes to mp are not
	 * redrawn here.
	 */
	private void init_uselog() {
		
		LinearLayout layoutPoint = (LinearLayout) findViewById(R.id.use_layoutPoint);

		String sNum;
		for (int i = 0; i < Integer.toString(mConfig.getMp()).length(); i++) {
			sNum = Integer.toString(mConfig.getMp()).substring(i, i + 1);
			int imgId = getResources().getIdentifier("use_no_" + sNum, "mipmap", "com.solnotro.unse");
			ImageView img = new ImageView(this);
			img.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			img.setImageResource(imgId);
			layoutPoint.addView(img);
		}

		ImageView img = new ImageView(this);
		img.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		img.setImageResource(R.mipmap.use_no_p);
		layoutPoint.addView(img);

		// The footer is inflated once and reused; setTab(1) detaches and re-attaches it, and the
		// last page removes it.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		moreView = inflater.inflate(R.layout.list_footer, null);
		pbCircle = (ProgressBar) moreView.findViewById(R.id.pbCircle);
		tvFooterMore = (TextView) moreView.findViewById(R.id.tvfootermore);
		LinearLayout footerView = (LinearLayout) moreView.findViewById(R.id.llFooterMore);		

		// Requests the next page only while pages remain and the device is online. With cpg 2 and
		// tpg 3 a tap loads page 3; once cpg equals tpg, taps do nothing.
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (total_page > current_page) {
					if (common.checkInternet() > 0) {
						getPaylistAsync(current_page + 1);
					} else {
						common.showToast(getString(R.string.err_network), Toast.LENGTH_SHORT);
					}
				}
			}
		});

		mPaylist = new ArrayList<PaylistItem>();
		lvPaylist = (ListView) findViewById(R.id.lvPaylist);
	}
	
	/**
	 * Same footer and paging setup as init_uselog, but for the review list and its own counters.
	 */
	private void init_review() {
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		moreReview = inflater.inflate(R.layout.list_footer, null);		
		pbCircle_review = (ProgressBar) moreReview.findViewById(R.id.pbCircle);
		tvFooterReview = (TextView) moreReview.findViewById(R.id.tvfootermore);
		LinearLayout footerReview = (LinearLayout) moreReview.findViewById(R.id.llFooterMore);

		footerReview.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View view) {
				if (review_total_page > review_current_page) {
					if (common.checkInternet() > 0) {
						getReviewlistAsync(review_current_page + 1);
					} else {
						common.showToast(getString(R.string.err_network), Toast.LENGTH_SHORT);
					}
				}
			}
		});

		mReviewlist = new ArrayList<PaylistItem>();
		lvReviewlist = (ListView) findViewById(R.id.lvReviewlist);
	}
	
	/**
	 * Tapping the surrounding layout hides the keyboard; the counter text starts at "0/1000" and
	 * mWatcher keeps it current.
	 */
	private void init_ask() {
		
		aq.id(R.id.layoutAsk).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etAsk.getWindowToken(), 0);
			}
		});
		
		tvAskLetter = (TextView)findViewById(R.id.tvAskLetter);
		tvAskLetter.setText("0/1000");

		etAsk = (EditText) findViewById(R.id.etAsk);
		// LengthFilter caps the count of characters, while mWatcher separately caps the KSC5601
		// byte length at 1000, so two-byte characters reach the byte limit at about 500
		// characters.
		etAsk.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1000)});
		etAsk.addTextChangedListener(mWatcher);

		aq.id(R.id.ivAskConfirm).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				askSave();
			}
		});

		// A transparent background lets the layout show through; software rendering is switched on
		// for API 11 and up.
		wvAsk = (WebView) findViewById(R.id.wvAsk);
		wvAsk.setBackgroundColor(0x00000000);
		if(Build.VERSION.SDK_INT >= 11) wvAsk.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		wvAsk.setVerticalScrollbarOverlay(true);
		wvAsk.setHorizontalScrollBarEnabled(false);
		wvAsk.setVerticalScrollBarEnabled(true);
		
		// JavaScript, DOM storage, the app cache and file access are enabled for the inquiry page,
		// and pages may open windows through JavaScript.
		WebSettings wset = wvAsk.getSettings();
		wset.setJavaScriptEnabled(true);
		wset.setJavaScriptCanOpenWindowsAutomatically(true);
		wset.setSupportMultipleWindows(true);
		wset.setSupportZoom(false);
		wset.setBuiltInZoomControls(false);
		wset.setBlockNetworkImage(false);
		wset.setLoadsImagesAutomatically(true);
		wset.setUseWideViewPort(true);
		wset.setDomStorageEnabled(true);
		wset.setAppCacheEnabled(true);
		wset.setAllowFileAccess(true);
		wset.setRenderPriority(WebSettings.RenderPriority.HIGH);
		wset.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Passing true also removes the disk cache, so the first inquiry page is fetched fresh.
		wvAsk.clearCache(true);
		wvAsk.setLongClickable(true);
		wvAsk.setWebChromeClient(new wvChrome());
		wvAsk.setWebViewClient(new wvClient());
	}
	
	/**
	 * Posts pn and ak to the fno data endpoint. A reply is decoded with setFortune82 mode 1 and
	 * handed to fno_getData_showResult; a null reply shows the configured fno with the failure
	 * texts.
	 */
	private void fno_getData() {
		
		String url = "https://www.app-server.example/mapp" + "/fnodata.asp";
		final String pn = storage.getConfigPn();
		if(pn.length() >= 10 && pn.length() <= 11) {

			final String pnEnc = storage.getConfigPnEnc();

			String domain = getString(R.string.domain);
			domain = common.str_replace(".", "#", domain);
			final String ak = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), domain + "=YOUR_APP_ID");

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("pn", pnEnc);
			params.put("ak", ak);

			aq.progress(R.id.progcir).ajax(url, params, String.class, new AjaxCallback<String>() {

				@Override
				public void callback(String url, String response, AjaxStatus status) {
					if(response != null) {
						
						String result = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), response);
						fno_getData_showResult(result);
						
					} else {
						aq.id(R.id.ulist_tvFno1).text(mConfig.getFno());
						aq.id(R.id.ulist_tvFno2).text("포춘번호 로드실패!!!");
						aq.id(R.id.ulist_tvFno3).text("");
					}
				}
			});

		} else {
			common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
			UserList.this.finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
	
	/**
	 * Reads the decoded JSON, stores m1 to m5 in the my_* fields, and on code "0000" shows the
	 * fno, the days left and the use count. Any failure, including an empty string or a parse
	 * exception, falls through to the same fallback texts at the end.
	 */
	private void fno_getData_showResult(String result) {
		
		boolean isError = false;
		
		if (result != null) {
			try {
				if (!"".equals(result)) {
					
					JSONObject jObject = new JSONObject(result);
					JSONArray aNames = jObject.names();
					JSONArray aValues = jObject.toJSONArray(aNames);

					String code = "";

					// names() and toJSONArray(names) give aligned arrays, so index i pairs each
					// key with its value. A key missing from the reply leaves the my_* field at
					// its previous value, because only code is a fresh local.
					for (int i = 0; i < aValues.length(); i++) {
						if (aNames.getString(i).equals("code")) code = aValues.getString(i);
						if (aNames.getString(i).equals("m1")) my_regdate = aValues.getString(i);
						if (aNames.getString(i).equals("m2")) my_fno = aValues.getString(i);
						if (aNames.getString(i).equals("m3")) my_attend = aValues.getInt(i);
						if (aNames.getString(i).equals("m4")) my_cashback = aValues.getInt(i);
						if (aNames.getString(i).equals("m5")) my_fno_cnt = aValues.getInt(i);
					}

					if (code.equals("0000")) {

						String todayStr = common.getTodayStr("yyyyMMdd");
						// Days left are 30 minus the day difference that common.DateDiff returns
						// between the registration date m1 and today, both in yyyyMMdd. A
						// difference of 25 leaves 5 and shows "05"; 12 leaves 18; 30 or more
						// leaves 0 or less and shows the expired text.
						int n = common.DateDiff("d", my_regdate, todayStr, "yyyyMMdd", null);
						my_fno_day = 30;
						my_fno_day = my_fno_day - n;
						
						((AQuery)aq.id(R.id.ulist_tvFno1)).text(my_fno);
		
						// A count above 2 shows the ended text whatever the days left, matching
						// the "/3" count shown below.
						if (my_fno_cnt > 2) {//회수소진시
							((AQuery)aq.id(R.id.ulist_tvFno2)).text(Html.fromHtml("유효기간 : <font color='#888888'>종료</font>"));
						} else {
							if (my_fno_day < 1) {
								((AQuery)aq.id(R.id.ulist_tvFno2)).text(Html.fromHtml("유효기간 : <font color='red'>만료</font>"));
							} else if (my_fno_day < 10){
								((AQuery)aq.id(R.id.ulist_tvFno2)).text(Html.fromHtml("유효기간 : <font color='red'>0" + my_fno_day + "</font>일"));
							} else {
								((AQuery)aq.id(R.id.ulist_tvFno2)).text(Html.fromHtml("유효기간 : <font color='red'>" + my_fno_day + "</font>일"));
							}
						}
		
						((AQuery)aq.id(R.id.ulist_tvFno3)).text(Html.fromHtml("횟수 : <font color='red'>" + my_fno_cnt + "</font>/3회"));
						
					} else {
						isError = true;
					}
				} else {
					isError = true;
				}
			} catch (JSONException e) {
				LOG.e("showResultFno", e.toString());
				isError = true;
			} catch (ArrayIndexOutOfBoundsException e) {
				LOG.e("showResultFno", e.toString());
				isError = true;
			} catch (Exception e) {
				LOG.e("showResultFno", e.toString());
				isError = true;
			}
		} else {
			isError = true;
		}

		// Every failure path ends here with the configured fno and the failure texts.
		if (isError) {
			aq.id(R.id.ulist_tvFno1).text(mConfig.getFno());
			aq.id(R.id.ulist_tvFno2).text("포춘번호 로드실패!!!");
			aq.id(R.id.ulist_tvFno3).text("");
		}
	}

	/**
	 * Same request shape as fno_getData but for the log endpoint; a null reply only shows a toast
	 * and the screen stays open.
	 */
	private void fno_getLog() {
		
		String url = "https://www.app-server.example/mapp" + "/fnolog.asp";
		final String pn = storage.getConfigPn();
		if(pn.length() >= 10 && pn.length() <= 11) {

			final String pnEnc = storage.getConfigPnEnc();
			
			String domain = getString(R.string.domain);
			domain = common.str_replace(".", "#", domain);
			final String ak = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), domain + "=YOUR_APP_ID");

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("pn", pnEnc);
			params.put("ak", ak);

			aq.progress(R.id.progcir).ajax(url, params, String.class, new AjaxCallback<String>() {

				@Override
				public void callback(String url, String response, AjaxStatus status) {
					if(response != null) {
						
						String result = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), response);
						fno_getLog_showResult(result);
						
					} else common.showToast(getString(R.string.err_plist), Toast.LENGTH_SHORT);
				}
			});

		} else {
			common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
			UserList.this.finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
	
	/**
	 * On code "0000" builds a pop1 dialog in code: title, hidden icon, a header with m1, a dotted
	 * divider, and a header with m2. It has a single close button. Any failure shows the err_plist
	 * toast instead.
	 */
	private void fno_getLog_showResult(String result) {
		
		boolean isError = false;
		
		if (result != null) {
			try {
				if (!"".equals(result)) {
					
					JSONObject jObject = new JSONObject(result);
					JSONArray aNames = jObject.names();
					JSONArray aValues = jObject.toJSONArray(aNames);

					String code = "";
					String m1 = "";
					String m2 = "";

					for (int i = 0; i < aValues.length(); i++) {
						if (aNames.getString(i).equals("code")) code = aValues.getString(i);
						if (aNames.getString(i).equals("m1")) m1 = aValues.getString(i);
						if (aNames.getString(i).equals("m2")) m2 = aValues.getString(i);
					}

					if (code.equals("0000")) {
						
						// The transparent theme lets the pop1 background drawables set the look of
						// the dialog.
						final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
						dialog.setContentView(R.layout.pop1);

						LinearLayout layoutBox = (LinearLayout) dialog.findViewById(R.id.pop_layoutBox);
						layoutBox.setBackgroundResource(R.mipmap.pop_box_bg);

						TextView tvTitle = (TextView) dialog.findViewById(R.id.pop_tvTitle);
						tvTitle.setText("포춘번호 이용내역");

						ImageView ivIcon = (ImageView) dialog.findViewById(R.id.pop_ivIcon);
						ivIcon.setVisibility(View.GONE);

						LinearLayout layoutMsg = (LinearLayout) dialog.findViewById(R.id.pop_layoutMsg);
						TextView rv1 = new TextView(this);
							LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							rv1.setLayoutParams(params1);
							rv1.setTextColor(Color.parseColor("#B44929"));			
							rv1.setLineSpacing(3f,1f);
							rv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
							rv1.setPaintFlags(rv1.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
							rv1.setText("＊내가 입력한 포춘번호");
						layoutMsg.addView(rv1);

						TextView rv2 = new TextView(this);
							LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							rv2.setLayoutParams(params2);
							rv2.setTextColor(Color.parseColor("#9D938E"));			
							rv2.setLineSpacing(3f,1f);
							rv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
							rv2.setGravity(Gravity.CENTER);
							rv2.setText(m1);
						layoutMsg.addView(rv2);

						LinearLayout rv3 = new LinearLayout(this);
							LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							// Margins are given in dp and scaled by screenDensity; at density 2.0
							// they are 10, 0, 10 and 40 pixels.
							params3.setMargins((int)(5.0f * screenDensity), 0, (int)(5.0f * screenDensity), (int)(20.0f * screenDensity));
							rv3.setLayoutParams(params3);
							rv3.setOrientation(LinearLayout.HORIZONTAL);
							rv3.setBackgroundResource(R.drawable.ptn_pop_line_dot);
						layoutMsg.addView(rv3);

						TextView rv4 = new TextView(this);
							LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							rv4.setLayoutParams(params4);
							rv4.setTextColor(Color.parseColor("#82AF61"));			
							rv4.setLineSpacing(3f,1f);
							rv4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
							rv4.setPaintFlags(rv4.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
							rv4.setText("＊나를 입력한 포춘번호");
						layoutMsg.addView(rv4);

						TextView rv5 = new TextView(this);
							LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							rv5.setLayoutParams(params5);
							rv5.setTextColor(Color.parseColor("#9D938E"));			
							rv5.setLineSpacing(3f,1f);
							rv5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
							rv5.setGravity(Gravity.CENTER);
							rv5.setText(m2);
						layoutMsg.addView(rv5);

						LinearLayout layoutBtn1 = (LinearLayout) dialog.findViewById(R.id.pop_layoutBtn1);
						LinearLayout layoutBtn2 = (LinearLayout) dialog.findViewById(R.id.pop_layoutBtn2);

						TextView tvBtn1 = (TextView) dialog.findViewById(R.id.pop_tvBtn1);
						tvBtn1.setText("닫기");

						// Only the first button cell is used, and it just dismisses the dialog.
						layoutBtn2.setVisibility(View.GONE);
						layoutBtn1.setVisibility(View.VISIBLE);
						layoutBtn1.setBackgroundResource(R.mipmap.pop_bottom_bg1);
						layoutBtn1.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						// Back or an outside tap can also close the dialog.
						dialog.setCancelable(true);
						dialog.show();
						
					} else {
						isError = true;
					}
					
				} else {
					isError = true;
				}
			} catch (JSONException e) {
				LOG.e("UserList", e.toString());
				isError = true;
			} catch (ArrayIndexOutOfBoundsException e) {
				LOG.e("UserList", e.toString());
				isError = true;
			} catch (Exception e) {
				LOG.e("UserList", e.toString());
				isError = true;
			}
		} else {
			isError = true;
		}

		if (isError) {
			common.showToast(getString(R.string.err_plist), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * The checks use the values from the last successful fno_getData reply, and the count is
	 * tested before the days. When both pass, only a toast saying the service has ended is shown,
	 * with duration 0, which is the value of Toast.LENGTH_SHORT.
	 */
	private void fno_Send() {
		
		if (my_fno_cnt > 2) {//회수초과
			
			drawPopMsg(1, 0, getString(R.string.title_info), getString(R.string.err_fno_cnt));
			
		} else if (my_fno_day < 1) {//날짜강제만료
			
			drawPopMsg(1, 0, getString(R.string.title_info), getString(R.string.err_fno_day));		
			
		} else {
			common.showToast("포춘번호 전달 서비스는 종료 되었습니다.", 0);
		}
	}
	
	/**
	 * Shows the pop1 dialog with an HTML message, so tags such as <br> and <font> render. imgNo 1
	 * gives one confirm button that dismisses; imgNo 2 adds cancel and makes confirm dismiss and
	 * then call setUserDelete. Other imgNo values leave the buttons as the layout defines them.
	 */
	private void drawPopMsg(int imgNo, int pid, String title, String msg) {
		
		final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
		dialog.setContentView(R.layout.pop1);

		LinearLayout layoutBox = (LinearLayout) dialog.findViewById(R.id.pop_layoutBox);
		layoutBox.setBackgroundResource(R.mipmap.pop_box_bg2);
		
		TextView tvTitle = (TextView) dialog.findViewById(R.id.pop_tvTitle);
		tvTitle.setText(title);

		ImageView ivIcon = (ImageView) dialog.findViewById(R.id.pop_ivIcon);
		ivIcon.setVisibility(View.GONE);

		TextView tvMsg = (TextView) dialog.findViewById(R.id.pop_tvMsg);
		tvMsg.setText(Html.fromHtml(msg));
		
		LinearLayout layoutBtn1 = (LinearLayout) dialog.findViewById(R.id.pop_layoutBtn1);
		LinearLayout layoutBtn2 = (LinearLayout) dialog.findViewById(R.id.pop_layoutBtn2);

		TextView tvBtn1 = (TextView) dialog.findViewById(R.id.pop_tvBtn1);
		TextView tvBtn2 = (TextView) dialog.findViewById(R.id.pop_tvBtn2);

		if (imgNo == 1) {
			dialog.setCancelable(true);
			tvBtn1.setText(getString(R.string.title_confirm));
			layoutBtn2.setVisibility(View.GONE);
			layoutBtn1.setVisibility(View.VISIBLE);
			layoutBtn1.setBackgroundResource(R.mipmap.pop_bottom_bg1);
			layoutBtn1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else if (imgNo == 2) {
			dialog.setCancelable(true);
			tvBtn1.setText(getString(R.string.title_confirm));
			tvBtn2.setText(getString(R.string.title_cancel));
			layoutBtn1.setVisibility(View.VISIBLE);
			layoutBtn1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					setUserDelete();
				}
			});

			layoutBtn2.setVisibility(View.VISIBLE);
			layoutBtn2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.show();
	}
	
	/**
	 * Keeps the inquiry text within 1000 KSC5601 bytes and updates the byte counter on every
	 * change.
	 */
	TextWatcher mWatcher = new TextWatcher() {
		String text;

		@Override
		public void afterTextChanged(Editable editable) {
			String str = editable.toString();
			try {
				// Deleting inside afterTextChanged triggers the watcher again, so the last
				// character keeps being removed, with a toast each time, until the text fits. At
				// 999 bytes, typing a two-byte character gives 1001 and one removal brings it back
				// to 999; the character removed is the last one, not the one just typed at the
				// cursor.
				if (str.getBytes("KSC5601").length > 1000) {
					editable.delete(editable.length() - 1, editable.length());
					common.showToast(getString(R.string.msg_maxlen_1000), Toast.LENGTH_SHORT);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			text = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			int len = 0;
			try {
				// The counter shows bytes, not characters.
				len = s.toString().getBytes("KSC5601").length;
				tvAskLetter.setText(len + "/1000");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Text that is blank after trimming shows an alert whose confirm button refocuses the field.
	 * Otherwise the keyboard is hidden and the text is posted in "R" mode, which also reloads the
	 * returned list into the WebView.
	 */
	private void askSave() {
		
		if (etAsk.getText().toString().trim().length() == 0) {
			new AlertDialog.Builder(UserList.this)
					.setTitle(getString(R.string.title_inputerror))
					.setMessage(getString(R.string.err_ask))
					.setPositiveButton(getString(R.string.title_confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							etAsk.requestFocus();
						}
					}).show();
		} else {
			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etAsk.getWindowToken(), 0);
			showAskList("R");
		}
	}
	
	/**
	 * Hides the add button once more than 9 members exist, so this button can add up to a tenth
	 * member: 9 stored keeps it visible, 10 hides it. The delete button is shown in every case.
	 */
	private void setBtnUserAddShowHide() {

		if (db.countMember() > 9) {
			aq.id(R.id.btnUserAdd).gone();
		} else {		
			aq.id(R.id.btnUserAdd).visible();
		}
		
		aq.id(R.id.btnUserDel).visible();
	}
	
	/**
	 * Posts pn, ak and fd to the delete endpoint. A reply is decoded with mode 1 and handled by
	 * setUserDelete_showResult; a null reply shows the err_wait2 popup.
	 */
	private void setUserDelete() {
		
		String url = "https://www.app-server.example/mapp" + "/user_del.asp";
		final String pn = storage.getConfigPn();
		if(pn.length() >= 10 && pn.length() <= 11) {

			final String pnEnc = storage.getConfigPnEnc();
			
			String domain = getString(R.string.domain);
			domain = common.str_replace(".", "#", domain);
			final String ak = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), domain + "=YOUR_APP_ID");

			// fd combines the fortune number and phone as "fno=pn" and is encoded like ak. Until
			// fno_getData succeeds, the configured fortune number stands in for my_fno.
			String fno_fd = (my_fno != null ? my_fno : mConfig.getFno()) + "=" + pn;
			final String fd = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), fno_fd);
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("pn", pnEnc);
			params.put("ak", ak);
			params.put("fd", fd);

			aq.progress(R.id.progcir).ajax(url, params, String.class, new AjaxCallback<String>() {

				@Override
				public void callback(String url, String response, AjaxStatus status) {
					if(response != null) {
						
						String result = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), response);
						setUserDelete_showResult(result);
						
					} else drawPopMsg(1, 0, getString(R.string.title_info), getString(R.string.err_wait2));
				}
			});

		} else {
			common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
			UserList.this.finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
	
	/**
	 * On code "0000", clears the member flag, removes all users, zeroes the mp, ap and fp values,
	 * clears the nick and mail, saves the config, shows the server's desc and leaves the screen.
	 * Other codes show desc in a popup, and any parse failure or an empty result shows the generic
	 * err_wait2 popup.
	 */
	private void setUserDelete_showResult(String result) {

		boolean isError = false;
		
		if (result != null && !"".equals(result)) {
			try {
				JSONObject jObject = new JSONObject(result);
				JSONArray aNames = jObject.names();
				JSONArray aValues = jObject.toJSONArray(aNames);

				String code = "", desc = "";

				for (int i = 0; i < aValues.length(); i++) {
					if (aNames.getString(i).equals("code")) code = aValues.getString(i);
					if (aNames.getString(i).equals("desc")) desc = aValues.getString(i);
				}

				if (code.equals("0000")) {
					MainActivity.isMember = false;
					
					db.removeAllUser();
					mConfig.setMp(0);
					mConfig.setAp(0);
					mConfig.setFp(0);

					mConfig.setNick("");
					mConfig.setMail("");
					// The cleared config is written before onBackPressed finishes the activity.
					db.updateConfig(mConfig);
					common.showToast(desc, Toast.LENGTH_SHORT);

					onBackPressed();
					
				} else {
					drawPopMsg(1, 0, getString(R.string.title_info), desc);
				}
			} catch (JSONException e) {
				LOG.e("UserList", e.toString());
				isError = true;
			} catch (ArrayIndexOutOfBoundsException e) {
				LOG.e("UserList", e.toString());
				isError = true;
			} catch (Exception e) {
				LOG.e("UserList", e.toString());
				isError = true;
			}
		} else {
			isError = true;
		}

		if (isError) {
			drawPopMsg(1, 0, getString(R.string.title_info), getString(R.string.err_wait2));
		}
	}
	
	/**
	 * tab must be 0 to 3, because it indexes the four-element view arrays directly; any other
	 * value throws at the first array access. It needs etAsk set, so init_ask must have run first.
	 */
	public void setTab(int tab) {
		
		subTapMenu = tab;
		waitProgress.setVisibility(View.INVISIBLE);//프로그래스바 삼춘 숨기기
		
		// Hides the keyboard, which may still be open from the inquiry tab.
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etAsk.getWindowToken(), 0);
		
		for (int i = 0; i < layoutTabMenus.length; i++)
			layoutTabMenus[i].setBackgroundResource(R.drawable.ptn_tab_menu_bg);
		
		layoutTabMenus[tab].setBackgroundResource(R.mipmap.tab_menu_bg_sel);
		
		// All separators are shown, then those next to the selected tab are hidden. Tab 1 hides
		// separators 0 and 1, on either side of it; tab 0 hides only 0 and tab 3 only 2.
		for (int i = 0; i < ivTabSp.length; i++)
			ivTabSp[i].setVisibility(View.VISIBLE);

		switch (tab) {
		case 0:
			ivTabSp[0].setVisibility(View.GONE);
			break;
		case 1:
			ivTabSp[0].setVisibility(View.GONE);
			ivTabSp[1].setVisibility(View.GONE);
			break;
		case 2:
			ivTabSp[1].setVisibility(View.GONE);
			ivTabSp[2].setVisibility(View.GONE);
			break;
		case 3:
			ivTabSp[2].setVisibility(View.GONE);
			break;
		}

		for (int i = 0; i < ivTabMenus.length; i++) {
			// Tab images are found by name: "my_tab1" to "my_tab4", with "_on" added for the
			// selected one, so tab 2 uses "my_tab3_on".
			ivTabMenus[i].setImageResource(getResources().getIdentifier("my_tab" + (i + 1), "mipmap", "com.solnotro.unse"));
		}
		ivTabMenus[tab].setImageResource(getResources().getIdentifier("my_tab" + (tab + 1) + "_on", "mipmap", "com.solnotro.unse"));

		for (int i = 0; i < layoutTabContent.length; i++) {
			layoutTabContent[i].setVisibility(View.GONE);
		}
		layoutTabContent[tab].setVisibility(View.VISIBLE);
		
		// Tab 0 reads the members from the database each time and builds a new adapter.
		if (tab == 0) {
			arrayOfUser = db.getAllUsers();
			userAdapter = new UserAdapter(this, db, R.layout.userlist_row, arrayOfUser);
			lvUserlist.setAdapter(userAdapter);
		} else if (tab == 1) {
			// Without a network the history tabs show a toast and close the whole screen.
			if(Utils.isNetworkAvailable(this)) {
				mPaylist.clear();
				// Resets the footer style, because an empty previous result left it grey at 14sp.
				tvFooterMore.setTextColor(Color.parseColor("#000000"));			
				tvFooterMore.setLineSpacing(3f,1f);
				tvFooterMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
				mPaylistAdapter = new PaylistAdapter(this, R.layout.paylist_row, mPaylist);
				// Removing before adding leaves exactly one footer, even after repeated tab
				// switches or after the last page removed it.
				lvPaylist.removeFooterView(moreView);
				lvPaylist.addFooterView(moreView);
				lvPaylist.setAdapter(mPaylistAdapter);
				getPaylistAsync(1);
			} else {
				common.showToast(getString(R.string.err_network), Toast.LENGTH_SHORT);
				onBackPressed();
			}
		} else if (tab == 2) {			
			if(Utils.isNetworkAvailable(this)) {
				mReviewlist.clear();
				tvFooterReview.setTextColor(Color.parseColor("#000000"));			
				tvFooterReview.setLineSpacing(3f,1f);
				tvFooterReview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
				mReviewlistAdapter = new ReviewlistAdapter(this, common, R.layout.reviewlist_row, mReviewlist);
				lvReviewlist.removeFooterView(moreReview);
				lvReviewlist.addFooterView(moreReview);
				lvReviewlist.setAdapter(mReviewlistAdapter);
				getReviewlistAsync(1);//최초 1페이지..
			} else {
				common.showToast(getString(R.string.err_network), Toast.LENGTH_SHORT);
				onBackPressed();
			}
		} else if (tab == 3) {
			// Clears any draft and loads the inquiry list in "L" mode.
			etAsk.setText(null);
			showAskList("L");
		}
	}
	
	/**
	 * Posts pn, ak and mode m ("L" to list, "R" to register). In "R" mode the trimmed text goes in
	 * field "b", and the input is cleared straight away, before the reply arrives. The HTML reply
	 * is loaded as is, without setFortune82 decoding.
	 */
	private void showAskList(String m) {
		
		String url = "https://www.app-server.example/mapp" + "/ask/alist.asp";
		final String pn = storage.getConfigPn();
		if (pn.length() >= 10 && pn.length() <= 11) {

			final String pnEnc = storage.getConfigPnEnc();
			
			String domain = getString(R.string.domain);
			domain = common.str_replace(".", "#", domain);
			final String ak = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), domain + "=YOUR_APP_ID");
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("pn", pnEnc);
			params.put("ak", ak);
			params.put("m", m);// L=리스트, R=등록
			if(m.equals("R")) {
				params.put("b", etAsk.getText().toString().trim());
				etAsk.setText(null);
			}

			aq.progress(R.id.progcir).ajax(url, params, String.class, new AjaxCallback<String>() {

				@Override
				public void callback(String url, String html, AjaxStatus status) {
					if(html != null) {
						String baseURL = "https://www.app-server.example/";
						// The base URL lets relative links and resources in the returned HTML
						// resolve against the server root.
						wvAsk.loadDataWithBaseURL(baseURL, html, "text/html", "UTF-8", baseURL);
					} else common.showToast(getString(R.string.err_wait), Toast.LENGTH_SHORT);
				}
			});
			
		} else {
			common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
			UserList.this.finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
	
	/**
	 * Code "0000" makes this user the current member in the database, reloads tab 0 and shows a
	 * toast. An empty code shows the network error, and any other code shows "[code]desc"; code
	 * "E1" with desc "x" shows "[E1]x". Exceptions are only logged.
	 */
	private void showResultUser(JSONObject json, User user) {
		
		try {
			JSONArray aNames = json.names();
			JSONArray aValues = json.toJSONArray(aNames);
				
			String code = "";
			String desc = "";

			for (int i = 0; i < aValues.length(); i++) {
				if (aNames.getString(i).equals("code")) code = aValues.getString(i);
				if (aNames.getString(i).equals("desc")) desc = aValues.getString(i);
			}
			
			if(code.equals("0000")) {
				db.setCurrentMember(user.getId());
				setTab(0);
				common.showToast(user.getName() + "님으로 대표사용자가 변경되었습니다.", Toast.LENGTH_SHORT);
			} else if(code.equals("") || code.length() < 1) {
				common.simpleAlert(getString(R.string.title_warning), getString(R.string.err_network)); 
			} else {
				String msg = "[" + code + "]" + desc;
				common.simpleAlert(getString(R.string.title_warning), msg); 
			}
						
		} catch (JSONException e) {
			LOG.e("UserList", e.toString());
		} catch (ArrayIndexOutOfBoundsException e) {
			LOG.e("UserList", e.toString());
		} catch (Exception e) {
			LOG.e("UserList", e.toString());
		}
	}
	
	/**
	 * Sends pn, ak and the page number as decimal text ("1" for the first page) through
	 * PaylistAsyncTask; the task owns the spinner and footer updates.
	 */
	private void getPaylistAsync(int page) {

		try {
			String url = "https://www.app-server.example/mapp" + "/paylist.asp";
			
			final String pn = storage.getConfigPn();
			if (pn.length() >= 10 && pn.length() <= 11) {

				final String pnEnc = storage.getConfigPnEnc();
				
				String domain = getString(R.string.domain);
				domain = common.str_replace(".", "#", domain);
				final String ak = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), domain + "=YOUR_APP_ID");

				HashMap<String, String> sndMap = new HashMap<String, String>();
				sndMap.put("pn", pnEnc);
				sndMap.put("ak", ak);
				sndMap.put("pg", page + "");

				new PaylistAsyncTask(this, sndMap).execute(url);

			} else {
				common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
				UserList.this.finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			LOG.e("UserList", e.toString());
		} catch (Exception e) {
			LOG.e("UserList", e.toString());
		}
	}

	/**
	 * Same as getPaylistAsync but for the review endpoint and ReviewlistAsyncTask.
	 */
	private void getReviewlistAsync(int page) {
		
		try {
			String url = "https://www.app-server.example/mapp" + "/reviewlist.asp";
			
			final String pn = storage.getConfigPn();
			if (pn.length() >= 10 && pn.length() <= 11) {

				final String pnEnc = storage.getConfigPnEnc();
				
				String domain = getString(R.string.domain);
				domain = common.str_replace(".", "#", domain);
				final String ak = common.setFortune82(0,mConfig.getEk(), mConfig.getEi(), domain + "=YOUR_APP_ID");

				HashMap<String, String> sndMap = new HashMap<String, String>();
				sndMap.put("pn", pnEnc);
				sndMap.put("ak", ak);
				sndMap.put("pg", page+"");

				new ReviewlistAsyncTask(this, sndMap).execute(url);

			} else {
				common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
				UserList.this.finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e("UserList", e.toString());
		} catch (Exception e) {
			Log.e("UserList", e.toString());
		}
	}
	
	/**
	 * Posts the form fields for one history page and appends the parsed rows to mPaylist. The
	 * field initialisers run on the thread that creates the task, so getHttpClient and its
	 * certificate loading run there before execute. Timeouts are 3 seconds to connect and 30
	 * seconds for socket reads and for waiting on a pooled connection.
	 */
	public class PaylistAsyncTask extends AsyncTask<String, Void, String> {
		private static final int REGISTRATION_TIMEOUT = 3 * 1000;
		private static final int WAIT_TIMEOUT = 30 * 1000;
		private final HttpClient httpclient = getHttpClient();
		private final HttpParams params = httpclient.getParams();
		HttpResponse response;
		private String content = null;
		private boolean error = false;
		private Context pContext;
		private HashMap<String, String> mData = null;

		/**
		 * Keeps the context for toasts and the field map to post.
		 */
		public PaylistAsyncTask(Context context, HashMap<String, String> data) {
			pContext = context;
			mData = data;
		}

		/**
		 * Runs on the UI thread before the request: shows the footer spinner and the loading text.
		 */
		@Override
		protected void onPreExecute() {
			pbCircle.setVisibility(View.VISIBLE);
			tvFooterMore.setText("불러오는중");
		}

		/**
		 * Posts the map as UTF-8 form data. A 200 reply body becomes the result string; any other
		 * status closes the body and throws. Any exception stores its message and calls
		 * cancel(true), and a cancelled AsyncTask gets onCancelled instead of onPostExecute. The
		 * 200 ms sleep runs on both paths.
		 */
		@Override
		protected String doInBackground(String... urls) {
			try {
				String url = urls[0];
				HttpConnectionParams.setConnectionTimeout(params,
						REGISTRATION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
				ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);

				HttpPost httpPost = new HttpPost(url);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Fields are written in HashMap iteration order, which is not fixed.
				Iterator<String> keys = mData.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					nameValuePairs.add(new BasicNameValuePair(key, mData
							.get(key)));
				}

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				response = httpclient.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					// ByteArrayOutputStream.toString decodes with the platform default charset.
					content = out.toString();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
				content = e.getMessage();
				this.cancel(true);
			} catch (IOException e) {
				content = e.getMessage();
				this.cancel(true);
			} catch (Exception e) {
				content = e.getMessage();
				this.cancel(true);
			}

			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}

			return content;
		}

		/**
		 * Runs after a cancelled request: hides the spinner, shows the page error and closes the
		 * screen.
		 */
		@Override
		protected void onCancelled() {
			pbCircle.setVisibility(View.INVISIBLE);
			Toast.makeText(pContext, getString(R.string.err_page),
					Toast.LENGTH_SHORT).show();
			onBackPressed();
		}

		/**
		 * Expects JSON with "cnt", "cpg", "tpg" and, when cnt is above 0, an "items" array of dt,
		 * t1 and t2. Rows are appended, so earlier pages stay. A null or empty result shows the
		 * page error and closes the screen; parse errors are only logged.
		 */
		@Override
		protected void onPostExecute(String result) {
			pbCircle.setVisibility(View.INVISIBLE);
			if (result != null && !"".equals(result)) {
				try {
					JSONObject jObject = new JSONObject(result);
					int cnt = jObject.getInt("cnt");
					current_page = jObject.getInt("cpg");
					total_page = jObject.getInt("tpg");
					if (cnt > 0) {
						JSONArray jArray = jObject.getJSONArray("items");
						for (int i = 0; i < jArray.length(); i++) {
							String dt = jArray.getJSONObject(i).getString("dt");
							String t1 = jArray.getJSONObject(i).getString("t1");
							String t2 = jArray.getJSONObject(i).getString("t2");
							PaylistItem item = new PaylistItem(dt, t1, t2);
							mPaylist.add(item);
						}
					}

					// With no rows, the footer turns into a grey "no history" message and stays
					// attached.
					if (cnt == 0) {
						tvFooterMore.setTextColor(Color.parseColor("#9D938E"));			
						tvFooterMore.setLineSpacing(3f,1f);
						tvFooterMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
						tvFooterMore.setText("이용내역이 없습니다.");
					} else{
						tvFooterMore.setText("더보기");
						// On the last page the footer is removed. With tpg 3, loading page 3 sets
						// cpg to 3 and removes it; setTab(1) adds it again later.
						if (current_page == total_page) {
							lvPaylist.removeFooterView(moreView);
						}
					}
					mPaylistAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					LOG.e("UserList", e.toString());
				} catch (ArrayIndexOutOfBoundsException e) {
					LOG.e("UserList", e.toString());
				} catch (Exception e) {
					LOG.e("UserList", e.toString());
				}
			} else {
				Toast.makeText(pContext, getString(R.string.err_page), Toast.LENGTH_SHORT).show();
				onBackPressed();
			}
		}

		/**
		 * Reads the raw "cert" resource byte by byte, turns it into a String and back to bytes,
		 * and parses it as an X.509 certificate. The certificate goes into an empty keystore under
		 * its subject name. HTTPS on port 443 is checked against that single-certificate store;
		 * plain HTTP is on port 80. Connections are pooled by a thread-safe manager. Any exception
		 * along the way returns a DefaultHttpClient with default settings.
		 */
		private HttpClient getHttpClient() {
			try {
				//https ssl 보안 인증서 적용
				InputStream cert = getResources().openRawResource(R.raw.cert); 
				ByteArrayOutputStream dst = new ByteArrayOutputStream();
				String result = null;
				try { 
					int c = cert.read(); 
					while (c != -1) { 
						dst.write(c);
						c = cert.read();
					} 
					byte[] buf = dst.toByteArray(); 
					result = new String(buf);
					cert.close(); 
				} catch (IOException e1) { 
					e1.printStackTrace(); 
				} 

				ByteArrayInputStream bais = new ByteArrayInputStream(result.getBytes());
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				X509Certificate caCert = (X509Certificate) cf.generateCertificate(bais);
				String alias = caCert.getSubjectX500Principal().getName();
				
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				// Loading with null sets up an empty keystore; setCertificateEntry needs the store
				// loaded first.
				trustStore.load(null, null);
				trustStore.setCertificateEntry(alias, caCert);
				
				HttpParams params = new BasicHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

				// Registering schemes for both HTTP and HTTPS
				SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				registry.register(new Scheme("https", new SSLSocketFactory(trustStore), 443));

				ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
				return new DefaultHttpClient(ccm, params);
			} catch (Exception e) {
				return new DefaultHttpClient();
			}
		}
	}
	
	/**
	 * Same request and paging flow as PaylistAsyncTask, but for reviews, with its own spinner,
	 * footer and counters, and items carrying no, dt, nm, cd, ui and pt.
	 */
	class ReviewlistAsyncTask extends AsyncTask<String, Void, String> {
		private static final int REGISTRATION_TIMEOUT = 3 * 1000;
		private static final int WAIT_TIMEOUT = 30 * 1000;
		private final HttpClient httpclient = getHttpClient();
		private final HttpParams params = httpclient.getParams();
		HttpResponse response;
		private String content = null;
		private boolean error = false;
		private Context pContext;
		private HashMap<String, String> mData = null;

		public ReviewlistAsyncTask(Context context, HashMap<String, String> data) {
			pContext = context;
			mData = data;
		}

		/**
		 * Shows the review footer spinner and the loading text on the UI thread.
		 */
		@Override
		protected void onPreExecute() {
			pbCircle_review.setVisibility(View.VISIBLE);
			tvFooterReview.setText("불러오는중");
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				String url = urls[0];
				HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
				ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);

				HttpPost httpPost = new HttpPost(url);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Iterator<String> keys = mData.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					nameValuePairs.add(new BasicNameValuePair(key, mData.get(key)));
				}

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				response = httpclient.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					content = out.toString();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
					pbCircle_review.setVisibility(View.INVISIBLE);
					Toast.makeText(pContext, getString(R.string.err_page), Toast.LENGTH_SHORT).show();
					onBackPressed();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
				content = e.getMessage();
				this.cancel(true);
			} catch (IOException e) {
				content = e.getMessage();
				this.cancel(true);
			} catch (Exception e) {
				content = e.getMessage();
				this.cancel(true);
			}

			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}

			return content;
		}

		/**
		 * Hides the review spinner, shows the page error and closes the screen after a cancelled
		 * request.
		 */
		@Override
		protected void onCancelled() {
			pbCircle_review.setVisibility(View.INVISIBLE);
			Toast.makeText(pContext, getString(R.string.err_page), Toast.LENGTH_SHORT).show();
			onBackPressed();
		}

		/**
		 * Each review row becomes a PaylistItem with an empty string as its third argument. With
		 * cnt 0 the footer shows a grey "no replay history" message; when cpg equals tpg it is
		 * removed.
		 */
		@Override
		protected void onPostExecute(String result) {
			pbCircle_review.setVisibility(View.INVISIBLE);			
			if (result != null && !"".equals(result)) {
				try {
					JSONObject jObject = new JSONObject(result);
					int cnt = jObject.getInt("cnt");
					review_current_page = jObject.getInt("cpg");
					review_total_page = jObject.getInt("tpg");
					if (cnt > 0) {
						JSONArray jArray = jObject.getJSONArray("items");
						for (int i = 0; i < jArray.length(); i++) {
							int no = jArray.getJSONObject(i).getInt("no");
							String dt = jArray.getJSONObject(i).getString("dt");
							String nm = jArray.getJSONObject(i).getString("nm");
							String cd = jArray.getJSONObject(i).getString("cd");
							String ui = jArray.getJSONObject(i).getString("ui");
							int pt = jArray.getJSONObject(i).getInt("pt");
							PaylistItem item = new PaylistItem(no,dt,"",nm,cd,ui,pt);
							mReviewlist.add(item);
						}
					}

					if (cnt == 0) {
						tvFooterReview.setTextColor(Color.parseColor("#9D938E"));			
						tvFooterReview.setLineSpacing(3f,1f);
						tvFooterReview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
						tvFooterReview.setText("다시보기 내역이 없습니다.");
					} else{
						tvFooterReview.setText("더보기");
						if (review_current_page == review_total_page) {
							lvReviewlist.removeFooterView(moreReview);
						}
					}
					mReviewlistAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					LOG.e("Reviewlist", e.toString());
				} catch (ArrayIndexOutOfBoundsException e) {
					LOG.e("Reviewlist", e.toString());
				} catch (Exception e) {
					LOG.e("Reviewlist", e.toString());
				}
			} else {
				Toast.makeText(pContext, getString(R.string.err_page), Toast.LENGTH_SHORT).show();
				onBackPressed();
			}
		}

		/**
		 * Builds the same single-certificate HTTPS client as the usage task, with the same
		 * fallback to a default client when any step throws.
		 */
		private HttpClient getHttpClient() {
			try {
				//https cert 보안 인증서 적용
				InputStream cert = getResources().openRawResource(R.raw.cert); 
				ByteArrayOutputStream dst = new ByteArrayOutputStream();
				String result = null;
				try { 
					int c = cert.read(); 
					while (c != -1) { 
						dst.write(c);
						c = cert.read();
					} 
					byte[] buf = dst.toByteArray(); 
					result = new String(buf);
					cert.close(); 
				} catch (IOException e1) { 
					e1.printStackTrace(); 
				} 

				ByteArrayInputStream bais = new ByteArrayInputStream(result.getBytes());
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				X509Certificate caCert = (X509Certificate) cf.generateCertificate(bais);

				String alias = caCert.getSubjectX500Principal().getName();
				
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				trustStore.load(null, null);
				trustStore.setCertificateEntry(alias, caCert);
				
				HttpParams params = new BasicHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

				// Registering schemes for both HTTP and HTTPS
				SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				registry.register(new Scheme("https", new SSLSocketFactory(trustStore), 443));

				ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
				return new DefaultHttpClient(ccm, params);
			} catch (Exception e) {
				return new DefaultHttpClient();
			}
		}
	}
	
	/**
	 * Has an empty body, so the call from onCreate has no effect.
	 */
	private void InitKakaoLink() {
	}
	
	/**
	 * Client for the inquiry page: every link opens inside the same WebView, and the spinner is
	 * hidden when a page finishes or fails. The remaining overrides only call the superclass.
	 */
	protected class wvClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here stops the system from handing the link to
			// another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			waitProgress.setVisibility(View.INVISIBLE);//프로그래스바 삼춘 숨기기
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			super.onFormResubmission(view, dontResend, resend);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
		
		/**
		 * The integer-code error callback; it only hides the spinner so that a failed load does
		 * not leave it spinning.
		 */
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			waitProgress.setVisibility(View.INVISIBLE);//프로그래스바 삼춘 숨기기
		}
	}

	/**
	 * Shows JavaScript alert() and confirm() calls from the inquiry page as native dialogs;
	 * onProgressChanged does nothing.
	 */
	protected class wvChrome extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}
		
		/**
		 * The alert cannot be cancelled, so its only way out is OK, which confirms the JsResult
		 * and lets the page script continue. Returning true tells the WebView that the app shows
		 * the dialog.
		 */
		public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
			new AlertDialog.Builder(mContext)
					.setTitle(getString(R.string.title_info))
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							}).setCancelable(false).create().show();

			return true;
		};

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
			new AlertDialog.Builder(view.getContext())
					.setTitle(getString(R.string.title_info))
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) { result.confirm(); }
							})
					.setNegativeButton(android.R.string.cancel,
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) { result.cancel(); }
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) { result.cancel(); }
					}).create().show();

			return true;
		}
		
		@Override
		public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
			super.onReceivedTouchIconUrl(view, url, precomposed);
		}

		@Override
		public void onRequestFocus(WebView view) {
			super.onRequestFocus(view);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}
	}
}
