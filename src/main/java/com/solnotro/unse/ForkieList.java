/*
 * Runs a fortune-cookie screen with a message board under it. Tapping the cookie image posts a
 * request. A "0000" reply code shows the returned text after a short delay and reveals an input
 * box, where the user can post a message of up to 80 KSC5601 bytes. Posting needs a nickname from
 * the config; without one, a dialog collects it and sends it with the user's profile. Every
 * request first checks that the stored phone number has 10 or 11 characters, then sends
 * getConfigPnEnc as "pn" and an "ak" value built by common.setFortune82 in mode 0. Replies go
 * through mode 1 before JSON parsing. The board list is paged by an AsyncTask that shares
 * current_page, total_page and mBbsItem with a footer "more" row.
 */
package com.solnotro.unse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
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
import com.solnotro.unse.adapter.BbsItem;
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
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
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
 * Single screen owning all state. forkieData, isShowNick and the page counters are written by
 * network callbacks and read by click handlers, all on the main thread.
 */
public class ForkieList extends Activity {

	private MenuTop top;
	private MenuBottom bottom;
	private Common common;
	private Context mContext;
	private User mUser;
	private ConfigItem mConfig;
	private DBAdapter db;
	/**
	 * Sent as the "sm" parameter of every list request. It is set to 0 in onCreate and is public,
	 * so other code may change it.
	 */
	public int subOptMenu;
	private int subTopMenu;
	private int subBottomMenu;
	private AQuery aq;
	private AppStorage storage;
	private ForkieListAdapter mForkieListAdapter;
	private EditText forkie_etInput;
	private ListView forkie_lvList;
	private ProgressBar waitProgress = null;
	private ArrayList<BbsItem> mBbsItem ;
	/**
	 * Both page counters come from the "tpg" and "cpg" fields of the last list reply. The footer
	 * click compares them to decide whether another page exists.
	 */
	private int total_page = 0;
	private int current_page = 0;
	/**
	 * Footer row inflated once and reused. It is removed after the last page and re-added before a
	 * reload, so the same instance must be kept.
	 */
	private View moreView;
	private ProgressBar more_pbCircle;
	private TextView tvFooter;
	private Dialog nickDialog;
	private EditText etNickname;
	/**
	 * Guards against opening the nickname dialog twice. It is set before showNickname and cleared
	 * by the cancel paths, the close buttons and a successful save.
	 */
	private boolean isShowNick = false;
	/**
	 * Holds the "data" text of the cookie reply until forkieRun shows it 800 ms later.
	 */
	private String forkieData = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup order matters. subBottomMenu is read from the intent before init_Config passes it
		// to bottom.init. mConfig must be loaded by init_Config before getForkieListAsync builds
		// its "ak" from mConfig.getEk and getEi.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forkielist);
		mContext 				 = this;
		common     				 = new Common(this); 
		storage					 = new AppStorage(this);
		db  					 = new DBAdapter(mContext);
		// The database stays open for the activity's whole life and is closed in onDestroy.
		db.open();
		aq  					 = new AQuery(this); 
		mUser 					 = new User();
		mConfig					 = new ConfigItem();
		top     				 = new MenuTop(this);
		bottom					 = new MenuBottom(this);

		Intent intent = getIntent(); 
		// Both extras default to 0 when absent.
		subTopMenu = intent.getIntExtra("stm", 0);
		subBottomMenu = intent.getIntExtra("stb", 0);
		
		subOptMenu = 0;
		
		// 환경설정
		init_Config();		

		// 포춘키 
		init_forkie();
		
		// 입력
		init_input();

		// 대기 작업표시줄. 
		waitProgress = (ProgressBar) findViewById(R.id.progcir); 

		// The footer is inflated without a parent, so the ListView sizes it when it is added as a
		// footer.
		LayoutInflater li   = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		moreView 			= li.inflate(R.layout.list_footer, null);
		more_pbCircle 		= (ProgressBar) moreView.findViewById(R.id.pbCircle);
		tvFooter 			= (TextView) moreView.findViewById(R.id.tvfootermore);
		
		LinearLayout llFooterMore = (LinearLayout) moreView.findViewById(R.id.llFooterMore);
		llFooterMore.setOnClickListener(new View.OnClickListener() {
			 
		    @Override
		    public void onClick(View v) {
		    	// 페이지 버튼 만큼만...
		    	if(total_page > current_page && more_pbCircle.getVisibility() != View.VISIBLE) { 	 
		    	 	if(common.checkInternet() > 0) { 	 	 		
		    	 		getForkieListAsync(current_page + 1);			 
		    	 	}else { 
		    	 		common.showToast(getString(R.string.err_network2), Toast.LENGTH_SHORT);
		    	 	}
		    	} 
		    }
		});
		
		// 커스텀 어댑터 게시판 만들기. 	
		mBbsItem = new ArrayList<BbsItem>();
		forkie_lvList = (ListView) findViewById(R.id.forkie_lvList); 
        
		// Without a network the screen shows a toast and closes at once, so the adapter and the
		// footer are never attached.
		if(Utils.isNetworkAvailable(ForkieList.this)) { 
			mBbsItem.clear();
			 
			// 페이지 풋터 속성
			tvFooter.setTextColor(Color.parseColor("#000000"));
			tvFooter.setLineSpacing(3, 1);
			tvFooter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		   
			mForkieListAdapter = new ForkieListAdapter(ForkieList.this, R.layout.bbslist_row, mBbsItem);
		    // On older platform versions a footer can only be added before setAdapter, so this
		    // order is required.
		    forkie_lvList.addFooterView(moreView);
		    forkie_lvList.setAdapter(mForkieListAdapter); 
			
			// 포춘키 조회 
			getForkieListAsync(1);
		}else { 
			common.showToast(getString(R.string.err_network2), Toast.LENGTH_SHORT); 
			onBackPressed();
		}		
	}
	
	/**
	 * Every error path calls this to close the screen. It finishes the activity with a fade
	 * instead of the default transition.
	 */
	public void onBackPressed() {
		finish(); 
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	 	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Detaches the adapter from the list and closes the database opened in onCreate.
		forkie_lvList.setAdapter(null);
		db.close();
 	}
	
	//-------------------------------------------------------------------
	// 환경설정
	private void init_Config() {
		// Loads the stored config. It uses the saved member if any exists; otherwise it fills a
		// guest profile whose values are later sent by sendNickname.
		try {
			mConfig = db.getConfigItem();
			if(db.countMember() > 0) {
				mUser  = db.getSelectUser();
				MainActivity.isMember = true;
			}else {  
				MainActivity.isMember = false;
				mUser.setName("손님");
				mUser.setBymd("19800101");
				mUser.setBtime("0000");
				mUser.setBleap(1);
				mUser.setSex(1);
				mUser.setMarried("N");
			} 
			// 메뉴설정 
			String name = mUser.getName(); 
			// getBymd must hold at least eight characters as yyyymmdd. A shorter value throws
			// here; the exception is only logged, and the top and bottom menus are left
			// uninitialised.
			String byear = mUser.getBymd().substring(0, 4);
			String bmonth = mUser.getBymd().substring(4, 6);
			String bday = mUser.getBymd().substring(6, 8); 
			
			// Builds the label from the name and the birth date. Example: guest data "19800101"
			// gives "손님 1980.01.01 ". The third argument is getMp with thousands separators added
			// by common.addComma.
			top.init(0, name+" "+byear+"."+bmonth+"."+bday+" ", common.addComma(mConfig.getMp()));
			top.showTopMenu(false);			
			bottom.init(subBottomMenu);			
		} catch (Exception e) {
			LOG.e("ForkieList", "initConfig="+e.toString());
		}	
	}	
	
	//-------------------------------------------------------------------
	// 포춘키 부수기
	private void init_forkie() {  
		// The text image starts hidden; nothing shown in this class makes it visible again.
		aq.id(R.id.forkie_ivTxt).gone();
		
		// 포춘키 부수기 
		aq.id(R.id.forkie_ivForkie).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forkie_broken(); 
			} 
		});		
	}
	
	// 포춘키 부수기
	private void forkie_broken() {
		// Switches to the "on" image while the request runs. It goes back to the plain image only
		// when the request returns null.
		aq.id(R.id.forkie_ivForkie).image(R.mipmap.forkie_img_on);
		
		String sURL = "https://www.sample-host.example/mapp" + "/forkie.asp";
		
		// 스트링 매개변수 체크 
		String pn = storage.getConfigPn(); 
		// The plain number must have 10 or 11 characters; anything else closes the screen before
		// any request is sent. The same check opens every request method here.
		if(pn.length() < 10 || pn.length() > 11) { 
			common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
			onBackPressed();
			return;
		}
		
		pn = storage.getConfigPnEnc();
		// Every dot in the domain string becomes "#", then a fixed suffix is added. Example: a
		// domain "a.b" gives "a#b=5518", which is then passed to setFortune82 in mode 0.
		String domain = common.str_replace(".", "#", getString(R.string.domain));
		String variable = domain+"=5518";
		
		String ak = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), variable);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("pn", pn); 
		params.put("ak", ak);  

		// Ajax 작업표시줄
		waitProgress.setVisibility(View.VISIBLE);
		
		// Ajax Background 실행 
		aq.ajax(sURL, params, String.class, new AjaxCallback<String>() {
			@Override
		    public void callback(String url, String result, AjaxStatus status) {
				// A null result means the request produced no body. Otherwise the body goes
				// through setFortune82 in mode 1 before JSON parsing.
				if(result != null) {  
					String sData = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), result);
					forkie_broken_showResult(sData);
				}else {
					waitProgress.setVisibility(View.GONE);
					aq.id(R.id.forkie_ivForkie).image(R.mipmap.forkie_img);
					common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT);	 
				}					
			}
		});	
	}
	
	// 포춘키 부수고 나서 결과
	private void forkie_broken_showResult(final String sData) { 
		// Reads the reply as a flat JSON object and keeps only "code", "desc" and "data". A
		// missing key leaves its value empty, so a reply without "code" fails the "0000" test.
		// Null, empty or unparsable input hides the spinner and shows err_wait2. On success the
		// spinner stays until forkieRun runs.
		boolean errMsg = false;
		String code = "";
    	String desc = "";

    	if(sData != null) {
	    	if(!"".equals(sData)) {
	    		try {
	    			JSONObject json2 = new JSONObject(sData); 
					JSONArray names = json2.names();
					// toJSONArray(names) returns the values in the order of names, so index i
					// pairs each key with its value.
					JSONArray values = json2.toJSONArray(names);

					for(int i=0;i<values.length();i++) {							
						if (names.getString(i).equals("code")) { 
							code = values.getString(i); 
						} else if (names.getString(i).equals("desc")) {
							desc = values.getString(i);
						} else if (names.getString(i).equals("data")) {
							forkieData = values.getString(i);
						}
					}
					// 성공이면 잠시 후 결과 표시
					if(code.equals("0000")) {
						final Handler handler = new Handler();
						// The Handler is tied to the current thread's looper. The result appears
						// 800 ms after the reply.
						handler.postDelayed(forkieRun, 800);
					}else {
						waitProgress.setVisibility(View.GONE);
						common.showToast(desc, Toast.LENGTH_SHORT);	
					}							
				} catch (JSONException e) {
					LOG.e("ForkieList", e.toString()); 
					errMsg = true;
				} catch (ArrayIndexOutOfBoundsException e) {
					LOG.e("ForkieList", e.toString()); 
					errMsg = true;
				} catch (Exception e) {
					LOG.e("ForkieList", e.toString()); 
					errMsg = true;
				}
			}
    		else {
				errMsg = true;
			}
    	}
		else {
			errMsg = true;
		}		
    	if(errMsg) {
			waitProgress.setVisibility(View.GONE);
			common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT);
		}
	}
	Runnable forkieRun = new Runnable() {
		public void run() {
			forkie_broken_showResult();
		}
	};
	/**
	 * Hides the spinner and removes the cookie's click listener, so it can be broken only once per
	 * screen. It then shows the saved text and reveals the input area hidden by init_input.
	 */
	private void forkie_broken_showResult() { 
		waitProgress.setVisibility(View.GONE);
		aq.id(R.id.forkie_ivForkie).clicked(null); 
		aq.id(R.id.forkie_tvResult).text(forkieData);
		aq.id(R.id.forkie_layoutResult).visible();
		aq.id(R.id.forkie_layoutInput).visible();
	}
	
	//-------------------------------------------------------------------
	// 입력
	private void init_input() {  
		// The input area stays hidden until a cookie has been broken.
		aq.id(R.id.forkie_layoutInput).gone();
		
		// 입력창
		forkie_etInput = (EditText)findViewById(R.id.forkie_etInput);

		// LengthFilter counts characters, not bytes. Hangul takes two bytes in KSC5601, so 80
		// characters can reach 160 bytes; mWatcher enforces the 80-byte limit.
		InputFilter[] FilterArray = new InputFilter[1]; 
		FilterArray[0] = new InputFilter.LengthFilter(80); 
		forkie_etInput.setFilters(FilterArray);
		forkie_etInput.addTextChangedListener(mWatcher);
		forkie_etInput.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) { 
				// 닉네임이 없으면...
				if(mConfig.getNick().length() < 1) {	
					LinearLayout input_layoutInput = (LinearLayout)findViewById(R.id.forkie_layoutInput);
					input_layoutInput.requestFocus();
					 
					if(isShowNick == false)	
					{ 
						isShowNick = true;
						showNickname();
					}
				}
				return false;
			}
		}); 
		
		aq.id(R.id.forkie_ivBtnInput).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forkieInputSave();
			}
		});
	}
	/**
	 * Shows the KSC5601 byte length of the text as "n/80" and trims it in afterTextChanged.
	 * Example: "안녕" is 4 bytes and shows "4/80"; "abc" shows "3/80".
	 */
	TextWatcher mWatcher = new TextWatcher() {
		
		String text;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			try {
				int intCurrLength = s.toString().getBytes("KSC5601").length;
				aq.id(R.id.forkie_tvLen).text(intCurrLength + "/80");
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		@Override 
		public void beforeTextChanged(CharSequence s, int start, 
				int count, int after) {
			text = s.toString();
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			try {
				// When the text goes over 80 bytes, the last character is removed. Each removal
				// changes the text again and re-enters this method, so trimming repeats until the
				// text fits.
				if(text.getBytes("KSC5601").length > 80) {
					s.delete(s.length()-1, s.length());
					common.showToast("80자 까지 입력 가능합니다.", Toast.LENGTH_SHORT);
				}

			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};		

	/**
	 * Checks in order: a nickname must exist (otherwise the dialog opens), the trimmed text must
	 * not be blank (otherwise an alert), and then the phone number. The body is sent trimmed as
	 * "bd".
	 */
	private void forkieInputSave() {
		// 닉네임이 없으면...
		if(mConfig.getNick().length() < 1) {	
			 
			if(isShowNick == false)	
			{ 
				isShowNick = true;
				showNickname();
			}
		}else {
			// 내용 입력 확인.		
			if(forkie_etInput.getText().toString().trim().length() == 0) {
				new AlertDialog.Builder(this).setTitle("입력오류").setMessage("내용을 입력하세요.").setPositiveButton("확인", 
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								forkie_etInput.requestFocus();
							}		
				}).show();
			}else {
				// 키패드 숨기기.
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
		        // Hides the keyboard before the request so the list is visible when it reloads.
		        imm.hideSoftInputFromWindow(forkie_etInput.getWindowToken(), 0);
		        
		        String sURL = "https://www.sample-host.example/mapp" + "/forkieadd.asp";
				
				// 스트링 매개변수 체크 
				String pn = storage.getConfigPn(); 
				if(pn.length() < 10 || pn.length() > 11) { 
					common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
					onBackPressed();
					return;
				}
				
				pn = storage.getConfigPnEnc();
				String domain = common.str_replace(".", "#", getString(R.string.domain));
				String variable = domain+"=5518";
				
				String ak = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), variable);
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("pn", pn); 
				params.put("ak", ak);  
				params.put("bd", forkie_etInput.getText().toString().trim());

				// Ajax 작업표시줄
				aq.progress(R.id.progcir);
				
				// Ajax Background 실행 
				aq.ajax(sURL, params, String.class, new AjaxCallback<String>() {
					@Override
				    public void callback(String url, String result, AjaxStatus status) {
						if(result != null) {  
							String sData = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), result);
							forkieInputSave_showResult(sData);
						}else {
							common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT);	 
						}					
					}
				});
			}
		}
	}
	
	/**
	 * Parses the post reply like forkie_broken_showResult but reads only "code" and "desc". On
	 * "0000" it clears the box, resets the counter label and reloads page 1. Page 1 clears
	 * mBbsItem, so the new post appears in a fresh list. Other codes show the server's desc.
	 */
	private void forkieInputSave_showResult(final String sData) { 
		boolean errMsg = false;
		String code = "";
    	String desc = "";

    	if(sData != null) {
	    	if(!"".equals(sData)) {
	    		try {
	    			JSONObject json2 = new JSONObject(sData); 
					JSONArray names = json2.names();
					JSONArray values = json2.toJSONArray(names);

					for(int i=0;i<values.length();i++) {							
						if (names.getString(i).equals("code")) { 
							code = values.getString(i); 
						} else if (names.getString(i).equals("desc")) {
							desc = values.getString(i);
						} 
					}
					
					// 등록 성공
					if(code.equals("0000")) {
						
						// 입력사항 삭제
						forkie_etInput.setText(null);
						aq.id(R.id.forkie_tvLen).text("80byte");
						
						// 새로운 입력데이터를 가져오자.
						if(Utils.isNetworkAvailable(ForkieList.this)) {
							// The footer may have been removed after the last page, so it is added
							// back before reloading; otherwise a "more" row would be missing for
							// the new page set.
							if(forkie_lvList.getFooterViewsCount() == 0) {
							 	forkie_lvList.addFooterView(moreView);
							}
							getForkieListAsync(1);
						}
					}else {
						common.showToast(desc, Toast.LENGTH_SHORT);	
					}							
				} catch (JSONException e) {
					LOG.e("ForkieList", e.toString()); 
					errMsg = true;
				} catch (ArrayIndexOutOfBoundsException e) {
					LOG.e("ForkieList", e.toString()); 
					errMsg = true;
				} catch (Exception e) {
					LOG.e("ForkieList", e.toString()); 
					errMsg = true;
				}
			}
    		else {
				errMsg = true;
			}
    	}
		else {
			errMsg = true;
		}		
    	if(errMsg) {
			common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT);
		}
	}
	
	//-------------------------------------------------------------------
	// 닉네임 
	private void showNickname() { 
		// Builds a new dialog on every call, so etNickname and nickDialog always point to the
		// latest one.
		nickDialog = new Dialog(ForkieList.this, R.style.Theme_Transparent);
		nickDialog.setContentView(R.layout.pop_n);
	 
		etNickname = (EditText)nickDialog.findViewById(R.id.popn_etNickname); 
		// Nicknames are capped at 20 characters.
		etNickname.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		// 한글 키보드로 열리도록 한다.
		etNickname.setPrivateImeOptions("defaultInputmode=korea;");
		
		etNickname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
				// Only the keyboard's search action submits the nickname.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					if(etNickname.getText().toString().trim().length()==0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext) ;
				        builder.setTitle(getString(R.string.title_inputerror))
				        		.setMessage(getString(R.string.err_nick)) 
				        		.setPositiveButton(getString(R.string.title_confirm), new DialogInterface.OnClickListener() { 
					                @Override
									public void onClick(DialogInterface dialog, int which) { 
					                	etNickname.requestFocus();
					                }
				        		})
				        		.show();
					}else {
						// 전송
						sendNickname();
					}
				}
				// Returning false leaves the action to the default handling after the check.
				return false;
			}
		});
		
		// The layouts and the text views inside them each get a listener, so a tap on either part
		// of a button acts. Buttons 1 submit; buttons 2 close.
		LinearLayout btn1 = (LinearLayout)nickDialog.findViewById(R.id.popn_layoutBtn1);
		LinearLayout btn2 = (LinearLayout)nickDialog.findViewById(R.id.popn_layoutBtn2);
		TextView tb1 = (TextView)nickDialog.findViewById(R.id.popn_tvBtn1);
		TextView tb2 = (TextView)nickDialog.findViewById(R.id.popn_tvBtn2);
		
		aq.id(btn1).clicked(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				checkNickname();
			}
		});
		aq.id(tb1).clicked(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				checkNickname();
			}
		});
		aq.id(btn2).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				// Closing by button clears isShowNick so the dialog can open again on the next
				// touch or save.
				nickDialog.dismiss();
				isShowNick = false;

				// 키패드 숨기기.
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(etNickname.getWindowToken(), 0);
			}
		});
		aq.id(tb2).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				nickDialog.dismiss();
				isShowNick = false;

				// 키패드 숨기기.
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(etNickname.getWindowToken(), 0);
			}
		});
		
		// Back-button cancel also clears isShowNick; without it the dialog could never reopen.
		nickDialog.setCancelable(true); 
		nickDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				isShowNick = false;
			}
		});
		nickDialog.show(); 
	}
	
	/**
	 * Same blank check as the keyboard search action. It alerts and refocuses the field, or sends.
	 */
	private void checkNickname() {
		if(etNickname.getText().toString().trim().length()==0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext) ;
	        builder.setTitle(getString(R.string.title_inputerror))
	        		.setMessage(getString(R.string.err_nick)) 
	        		.setPositiveButton(getString(R.string.title_confirm), new DialogInterface.OnClickListener() { 
		                @Override
						public void onClick(DialogInterface dialog, int which) { 
		                	etNickname.requestFocus();
		                }
	        		})
	        		.show();
		}else {
			// 전송
			sendNickname();
		}	
	}
	
	/**
	 * Sends the nickname with the whole profile loaded in init_Config: name, birth date, birth
	 * time, leap flag, sex and married flag. For a guest these are the defaults, for example bd
	 * "19800101". Numbers are turned into strings by adding "".
	 */
	private void sendNickname() {
		try {
			String sURL = "https://www.sample-host.example/mapp" + "/user_nick.asp";
			
			// 스트링 매개변수 체크 
			String pn = storage.getConfigPn();	// 비암호
			if(pn.length() < 10 || pn.length() > 11) { 
				common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
				onBackPressed();
				return;
			}
			 
			pn = storage.getConfigPnEnc();
			String domain = common.str_replace(".", "#", getString(R.string.domain));
			String variable = domain+"=5518";
			
			String ak = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), variable);
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("pn", pn); 
			params.put("ak", ak); 
			params.put("nm", mUser.getName());
			params.put("bd", mUser.getBymd());
			params.put("bt", mUser.getBtime());
			params.put("bs", mUser.getBleap() + "");
			params.put("sx", mUser.getSex() + "");
			params.put("wd", mUser.getMarried() + "");
			params.put("nk", etNickname.getText().toString().trim());

			// Ajax 작업표시줄
			aq.progress(R.id.progcir);
			
			// Ajax Background 실행 
			aq.ajax(sURL, params, String.class, new AjaxCallback<String>() {
				@Override
			    public void callback(String url, String result, AjaxStatus status) {
					if(result != null) {  
						String sData = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), result);
						sendNickname_showResult(sData);
					}else {
						common.showToast(getString(R.string.err_wait), Toast.LENGTH_SHORT);	 
					}					
				}
			});
		}catch (ArrayIndexOutOfBoundsException e) {
			Log.e("ForkieList", e.toString()); 
		}catch (Exception e) {
			Log.e("ForkieList", e.toString()); 
		} 
	}
	/**
	 * Reads "code", "desc" and "nn". On "0000" the name the server returns in "nn", not the typed
	 * text, is stored in mConfig and the database, so later nickname checks pass, and the dialog
	 * closes. Otherwise the field is cleared and the dialog stays open. desc is shown in both
	 * cases.
	 */
	private void sendNickname_showResult(final String sData) {
		
		boolean errMsg = false;
		String code = "";
    	String desc = "";
    	String sName = "";

    	if(sData != null) {
	    	if(!"".equals(sData)) {
	    		try {
	    			JSONObject json2 = new JSONObject(sData); 
					JSONArray names = json2.names();
					JSONArray values = json2.toJSONArray(names);

					for(int i=0;i<values.length();i++) {							
						if (names.getString(i).equals("code")) { 
							code = values.getString(i); 
						} else if (names.getString(i).equals("desc")) {
							desc = values.getString(i); 
						} else if (names.getString(i).equals("nn")) {
							sName = values.getString(i);
						} 
					}
					// 닉네임 등록 성공
					if(code.equals("0000")) {
						isShowNick = false;
						mConfig.setNick(sName); 
						db.updateConfig_Nick(sName);
						nickDialog.dismiss();
					}else {
						etNickname.setText(null);
					}		
					common.showToast(desc, Toast.LENGTH_SHORT);
				} catch (JSONException e) {
					LOG.e("ForkieList", e.toString()); 
					errMsg = true;
				} catch (ArrayIndexOutOfBoundsException e) {
					LOG.e("ForkieList", e.toString()); 
					errMsg = true;
				} catch (Exception e) {
					LOG.e("ForkieList", e.toString()); 
					errMsg = true;
				}
			}
    		else {
				errMsg = true;
			}
    	}
		else {
			errMsg = true;
		} 	
    	if(errMsg) {
			common.showToast(getString(R.string.err_wait), Toast.LENGTH_SHORT);
		}
	}
	
	//-------------------------------------------------------------------
	// 게시판 목록
	private void getForkieListAsync(int page) { 
		try {
			String sURL = "https://www.sample-host.example/mapp" + "/forkielist.asp";	
			
			// 스트링 매개변수 체크 
			String pn = storage.getConfigPn(); 
			if(pn.length() < 10 || pn.length() > 11) { 
				common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
				onBackPressed();
				return;
			}
			
			pn = storage.getConfigPnEnc();
			String domain = common.str_replace(".", "#", getString(R.string.domain));
			String variable = domain+"=5518";
			
			String ak = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), variable);
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("pn", pn); 
			params.put("ak", ak); 
			// Example: page 3 sends pg "3" and sm "0" with pn and ak.
			params.put("pg", page+"");
			params.put("sm", subOptMenu+"");
			new ForkieListAsyncTask(ForkieList.this, params).execute(sURL);
			
		}catch (ArrayIndexOutOfBoundsException e) {
			Log.e("ForkieList", e.toString()); 
		}catch (Exception e) {
			Log.e("ForkieList", e.toString()); 
		}
	}
	
	//-------------------------------------------------------------------
	// 게시판 목록 Adapter
 	public class ForkieListAdapter extends ArrayAdapter<BbsItem> {
		private Context fContext;
		private ArrayList<BbsItem> mList;  
		private int mResource; 
		private LayoutInflater fInflater;
		int m_nCount = 0;
		public int curent = 10;

		// 생성자
		public ForkieListAdapter(Activity context, int resource,
				ArrayList<BbsItem> objects) {
			super(context, resource, objects);
			fContext = context; 
		    mResource = resource;
		    mList = objects;	
			fInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		// 해당하는 포지션(위치)에 리스트뷰를 반환해줍니다. 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 	
			ViewHolder holder;
			// Inflates a row only when none is recycled and caches its child views in the tag.
			// Later calls reuse them without findViewById.
			if (convertView == null) {  
				convertView = fInflater.inflate(mResource, null);
					
				holder = new ViewHolder();
				holder.bbs_ivIcon  = (ImageView) convertView.findViewById(R.id.bbs_ivIcon);
				holder.bbs_tvNickname =(TextView)convertView.findViewById(R.id.bbs_tvNickname);
				holder.bbs_tvRegymd =(TextView)convertView.findViewById(R.id.bbs_tvRegymd);
				holder.bbs_tvBody = (TextView) convertView.findViewById(R.id.bbs_tvBody);
				holder.bbs_layoutHeart = (LinearLayout) convertView.findViewById(R.id.bbs_layoutHeart);
				convertView.setTag(holder);  
			} else { 
				holder=(ViewHolder)convertView.getTag();
			}
			
			// Skips binding when the position is past the list end, leaving the row as it was.
			if(mList != null && position+1 <= mList.size()) {
				BbsItem fp = getItem(position);
				// Every row shows the same icon and hides the heart layout, whatever the item
				// holds.
				holder.bbs_ivIcon.setImageResource(R.mipmap.list_icon_blue);
				
				// Empty values are set too, so a reused row drops an older item's nickname, date
				// or body.
				if(holder.bbs_tvNickname != null) { 
					holder.bbs_tvNickname.setText(fp.getNickname());
				}
				if(holder.bbs_tvRegymd != null) { 
					holder.bbs_tvRegymd.setTextColor(Color.parseColor("#9b9b9b"));
					holder.bbs_tvRegymd.setText(fp.getRegymd());
				}
				if(holder.bbs_tvBody != null) { 
					holder.bbs_tvBody.setText(fp.getBody());
				} 
				holder.bbs_layoutHeart.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		// 리스트뷰 아이템을 담을 뷰홀더(ViewHolder) 
		   public class ViewHolder {
		    public ImageView bbs_ivIcon; 
		    public TextView bbs_tvNickname; 
		    public TextView bbs_tvRegymd; 
		    public TextView bbs_tvBody; 
		    public LinearLayout bbs_layoutHeart; 
		   } 
		   
		// 매소드-------------------------------------------------
		/**
		 * 현재 리스트뷰에 그려진 List원소의 총 개수
		 * @return 총개수
		 */
		@Override
		public int getCount() {
			// Counts only items; the ListView adds the footer row on its own.
			return mList.size();
		 }
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		/**
		 * 위치를 그대로 아이템 ID로 리턴한다.
		 */
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * 현재 리스트뷰에 그려진 List원소를 리턴한다.
		 * @return 	List원소리턴
		 */
		 @Override
		public BbsItem getItem(int position) {
			return mList.get(position);
		}
		 
		/**
		 * 현재 리스트뷰에 그려진 객체를 해제한다.
		 * 이 메소드는 강제로 호출할 수 없으며
		 * 가비지 콜렉터의 법칙에 의해 실행된다.
		 */
		@Override
		protected void finalize() throws Throwable {
			 free();
			 super.finalize();
		}  
		
		/**
		 * 어댑터가 잡고 있는 참조를 해제한다.
		 */
		private void free() {
			fInflater = null;
			mList = null;
			fContext = null;
		}
	}
	
	//-------------------------------------------------------------------
	// 게시판 목록 
  	class ForkieListAsyncTask extends AsyncTask<String, Void, String> {
  		 
  		/**
  		 * Allows 3 s to connect and 30 s both for socket reads and for waiting on a pooled
  		 * connection.
  		 */
  		private static final int REGISTRATION_TIMEOUT = 3 * 1000; // 등록 타임아웃 
  		private static final int WAIT_TIMEOUT = 30 * 1000; // 기다림 타임아웃

  	    /**
  	     * The client is built while the task is constructed, on the thread that calls
  	     * getForkieListAsync, before execute runs.
  	     */
  	    private final HttpClient httpclient = getHttpClient();
  	    private final HttpParams params = httpclient.getParams();
  	    private String content =  null;
  	    private boolean error = false;
  	    private Context pContext = null;
  	    HttpResponse response;
  	    
  	    private HashMap<String, String> mData = null; 

  		public ForkieListAsyncTask(Context pContext, HashMap<String, String> data)
  		{
  			this.pContext = pContext;
  			this.mData    = data;
  		}
  		 
  		// 자동 실행 
  	    @Override
  	    protected void onPreExecute() {
  	    	// The visible spinner also blocks further footer clicks until this task ends.
  	    	more_pbCircle.setVisibility(View.VISIBLE);
  	        tvFooter.setText("불러오는중");
  	    }
         	    
  	    // 실제 인터넷에 연결하여 처리하는 부분
  	    @Override
  	    protected String doInBackground(String... urls) {     
  	    	try {
  	    		// 타임아웃 설정
  	    		HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
  	    		HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
  	    		ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
  	    		HttpPost httppost = new HttpPost(urls[0]);
  	    		     	    		
  	    		// Add your data 
  	    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(); 
  	    		// Each map entry becomes one form field, encoded as UTF-8 in the POST body.
  	    		Iterator<String> iter = mData.keySet().iterator(); 
  	    		while (iter.hasNext()) { 
  	    			String key = iter.next(); 
  	    			nameValuePairs.add(new BasicNameValuePair(key, mData.get(key))); 
  	    		}
  	    		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	
  	    		// Execute HTTP Post Request 
  	    		response = httpclient.execute(httppost);
  	    		// Only status 200 is read. Its body becomes a String in the platform default
  	    		// charset. Any other status sets error, which closes the screen in onPostExecute.
  	    		if(response.getStatusLine().getStatusCode() == 200){
  	    			ByteArrayOutputStream out = new ByteArrayOutputStream(); 
  	    			response.getEntity().writeTo(out);
  	    			out.close();
  	    			content = out.toString();
  	    		}else{
  	    			error = true;
  	    			response.getEntity().getContent().close();
  	    		}
  	    	}catch(ClientProtocolException e) {
  	    		error = true;
  	    		content = e.getMessage();
  	    		// cancel(true) makes the framework call onCancelled instead of onPostExecute, so
  	    		// any exception closes the screen.
  	    		cancel(true);
  	    	}catch(IOException e) {
  	    		error = true;
  	    		content = e.getMessage();
  	    		cancel(true);
  	    	}catch(Exception e) {
  	    		error = true;
  	    		content = e.getMessage();
  	    		cancel(true);
  	    	}

  	    	try {
  	    		// Waits 200 ms before returning on every path, success or failure.
  	    		Thread.sleep(200);
  	    	}catch (Exception e) {
  	    	} 			
  	    	return content;
  	    }
  	    
  	     /**
  	      * Runs after a failed request cancels the task. It hides the spinner, shows err_page and
  	      * closes the screen.
  	      */
  	     protected void onCancelled() {	
  	    	more_pbCircle.setVisibility(View.INVISIBLE);
 			common.showToast(getString(R.string.err_page), Toast.LENGTH_SHORT);	
			onBackPressed();
  	     }
  	     
 		// 자동 실행 
  	     @Override
  	     protected void onPostExecute(String sData) {
  	    	more_pbCircle.setVisibility(View.INVISIBLE);
  	    	
  	    	if(error) {
  	    		common.showToast(getString(R.string.err_page), Toast.LENGTH_SHORT);	
  	    		onBackPressed();
  	    	}else { 
  	    		// 가져온 데이터 처리루틴 
  				if(sData != null) {
  					if(!"".equals(sData)) { 
	   	    	   		try{	 
	    	   	   			JSONObject json2 = new JSONObject(sData);
	    	   	   			
	    	   	    		// "cnt", "cpg" and "tpg" must all be integers. If any is missing, the
	    	   	    		// JSONException is only logged: the list is unchanged and the footer
	    	   	    		// keeps its loading text with the spinner hidden.
	    	   	    		int cnt = json2.getInt("cnt");
	    	   	    		current_page = json2.getInt("cpg");	// 현재페이지
	    	   	    		total_page = json2.getInt("tpg");	// 총페이지수 
	    	   	    		
	    	   	    		// Page 1 replaces the list; any later page appends to it.
	    	   	    		if(current_page == 1) {	// 새로운 첫 데이터 
	    	   	    			mBbsItem.clear();
	    	   	    		}
	    	   	    		if(cnt > 0) {
	    	   	    			JSONArray blogs = json2.getJSONArray("items");
	    	   	    			for(int i = 0; i < blogs.length(); i++) {
			    	   	     		// Each item must carry id, nm, bd, dt and my; one missing
			    	   	     		// field aborts the loop with earlier items already added and
			    	   	     		// no redraw.
			    	   	     		int id = blogs.getJSONObject(i).getInt("id");				// 고유한값
			    	   	     		String nm = blogs.getJSONObject(i).getString("nm");			// 닉네임
			    	   	     		String bd = blogs.getJSONObject(i).getString("bd");			// 내용
			    	   	     		String dt = blogs.getJSONObject(i).getString("dt");			// 등록날짜
			    	   	     		int my = blogs.getJSONObject(i).getInt("my");
			    	   	     		BbsItem bbs = new BbsItem(id, nm, bd, 0, dt, 0, my);
			    	   	     		mBbsItem.add(bbs);
	    	   	    			}
	    	   	    		} 		    	   	    		 

	    	   	    		// 풋터 표시  			    	   	    		
	    	   	    		if(cnt == 0) {
	    	   	    			// An empty result restyles the footer in grey at 14 sp and shows a
	    	   	    			// no-content message instead of a "more" link.
	    	   	    			tvFooter.setTextColor(Color.parseColor("#9D938E"));
	    	   	    			tvFooter.setLineSpacing(3, 1);
	    	   	    			tvFooter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	    	   	    			tvFooter.setText("내용이 없습니다.");
	    	   	    		}else {			
	    	   	    			tvFooter.setText("더보기"); 
	    	   	    			
	    	   	    			// The footer is removed once the last page has been shown.
	    	   	    			// forkieInputSave_showResult adds it back before reloading page 1
	    	   	    			// when the list has no footer.
	    	   	    			if(current_page == total_page) {
		    	   	    			// 마지막 페이지면 풋터를 지운다.
			    	   	 		 	forkie_lvList.removeFooterView(moreView); 
		    	   	    		}
	    	   	    		}
	    	   	    		// 화면표시
	    	   	    		mForkieListAdapter .notifyDataSetChanged();
	    	   	    		
	    	   			} catch (JSONException e) {
	    	   				Log.e("ForkieList", e.toString()); 
	    	   			} catch (ArrayIndexOutOfBoundsException e) {
	    	   				Log.e("ForkieList", e.toString()); 
	    	   			} catch (Exception e) {
	    	   				Log.e("ForkieList", e.toString()); 
	    	   			}
  	    			}else {
  	    				common.showToast(getString(R.string.err_page), Toast.LENGTH_SHORT);	
  	    	    		onBackPressed(); 
  	    			}
  	    		}else {
  	    			common.showToast(getString(R.string.err_page), Toast.LENGTH_SHORT);	
  	    			onBackPressed();
  	    		}  	    		
  	     	}
  	    }
  	    
  	    // SSL 접속 
  	    private HttpClient getHttpClient() {
  	    	try {
  	    		// Read in the cert file
  	    		InputStream fis = ForkieList.this.getResources().openRawResource(R.raw.cert);
  	    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
  	    		String certstr = null;
  	    		// Read the bytes from the stream
  	    		try{
  	    			// Reads the resource one byte at a time into memory until end of stream.
  	    			int readed = fis.read();
  	    			while(readed != -1){
  	    				baos.write(readed);
  	    				readed = fis.read();
  	    			}
  	    			// The bytes become a String in the default charset and are turned back into
  	    			// bytes for CertificateFactory.
  	    			certstr = new String(baos.toByteArray());
  	    			fis.close();
  	    		}catch (IOException e) {
  	    			e.printStackTrace();
  	    		}
  	    		// Convert a string representing a certificate
  	    		InputStream is = new ByteArrayInputStream(certstr.getBytes());
  	    		
  	    		CertificateFactory cf = CertificateFactory.getInstance("X.509");
  	    		X509Certificate cacert = (X509Certificate)cf.generateCertificate(is);
  	    		
  	    		// The certificate's subject name serves as the alias of its key store entry.
  	    		String principal = cacert.getSubjectX500Principal().getName();
  	    		
  	    		// Create key store
  	    		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
  	    		// load(null, null) creates an empty key store, which must happen before
  	    		// setCertificateEntry can add to it.
  	    		keyStore.load(null, null);
  	    		keyStore.setCertificateEntry(principal, cacert);
  	    		
  	    		// Create HTTP protocol parameters
  	    		HttpParams params = new BasicHttpParams();
			
  	    		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
  	    		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
	
  	    		// Register http and https schemes
  	    		SchemeRegistry schemeRegistry = new SchemeRegistry();
  	    		schemeRegistry.register(new Scheme("http",PlainSocketFactory.getSocketFactory(), 80));
  	    		schemeRegistry.register(new Scheme("https",new SSLSocketFactory(keyStore), 443));
			
  	    		// The thread-safe manager lets this one client serve requests on the task's
  	    		// background thread.
  	    		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,schemeRegistry);
			
  	    		return new DefaultHttpClient(cm,params);

  	    	}catch (Exception e) {
  	    		return new DefaultHttpClient();
  	    	}	 	    	
  	    }    
  	} 
  	
}
