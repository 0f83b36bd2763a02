/*
 * Shows a paged board of short posts. onCreate loads the profile and config from the local
 * database, builds the header, footer and option tabs, then requests page 1 through
 * BbsListAsyncTask, whose onPostExecute parses cnt, cpg, tpg and items into mBbsItem for
 * BbsListAdapter to render. Posting, marking a post and saving a nickname go through AQuery ajax
 * POSTs that share the pn and ak parameters, and each reply is run through common.setFortune82
 * before a *_showResult method reads its code and desc fields. A nickname must be stored before
 * any post is sent; until then the input box and send button open the nickname dialog, and
 * isShowNick keeps it to one at a time.
 */
package com.solnotro.unse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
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

public class BbsList extends Activity{

	private Context mContext;
	private AQuery aq;
	private AppStorage storage;
	private Common common;
	private DBAdapter db;
	private MenuTop top;
	private MenuBottom bottom;

	/**
	 * Replaced in init_Config by db.getConfigItem(); its Nick, Ek, Ei and Mp values drive the
	 * nickname gate, every request's ak and reply handling, and the header points text.
	 */
	private ConfigItem mConfig;
	/**
	 * Taken from the database when a member row exists, otherwise filled with fixed default values
	 * in init_Config; sendNickname sends all its fields.
	 */
	private User mUser;
	
	private BbsListAdapter mBbsListAdapter;
	/**
	 * Backing list shared with BbsListAdapter by reference: onPostExecute clears it when the
	 * server answers page 1 and appends every later page, and goHit_showResult edits entries in
	 * place.
	 */
	private ArrayList<BbsItem> mBbsItem;
	private ListView bbs_lvList;
	
	private int subTopMenu;
	/**
	 * Intent extra "stb" (0 when absent), passed to bottom.init to pick the bottom menu state.
	 */
	private int subBottomMenu;
	/**
	 * Both counters are copied from the server's tpg and cpg fields; the footer asks for
	 * current_page+1 only while total_page is larger, so 0 and 0 at start block it until a page
	 * arrives.
	 */
	private int total_page=0;
	private int current_page=0;
	/**
	 * Selected option tab: 0 until a tab is tapped, then 1 to 4 from setOptionBtn; sent as sm with
	 * each list request.
	 */
	public int subOptMenu;
	
	/**
	 * Each id array lists the four option tabs in order, entry i belonging to tab i+1; the view
	 * arrays of length 4 set the loop counts in init_Config and setOptionBtn.
	 */
	ImageView[] ivOptMenus = new ImageView[4];
	int[] idOptMenus = { R.id.bbs_ivOpt1, R.id.bbs_ivOpt2, R.id.bbs_ivOpt3, R.id.bbs_ivOpt4 };
	
	ImageView[] ivOptTitles = new ImageView[4];
	int[] idOptTitles = { R.id.bbs_ivTitle1, R.id.bbs_ivTitle2, R.id.bbs_ivTitle3, R.id.bbs_ivTitle4 };

	LinearLayout[] llOptMenus = new LinearLayout[4];
	int[] idllOptMenus = { R.id.bbs_layoutTap1, R.id.bbs_layoutTap2, R.id.bbs_layoutTap3, R.id.bbs_layoutTap4 };
	
	/**
	 * Footer row of the list; it is removed on the last page and re-added before page 1 is
	 * reloaded, and its circle's visibility doubles as the "a page is loading" flag.
	 */
	private View moreView;
	private ProgressBar more_pbCircle;
	private TextView tvFooter;
	
	private Dialog nickDialog;
	private EditText etNickname;
	public static final int ACT_NICK = 0;
	/**
	 * True while the nickname dialog is open, so repeated touches or send presses do not stack
	 * dialogs; cleared by the close buttons, by cancel, and by a successful save.
	 */
	private boolean isShowNick = false;
	
	private EditText bbs_etInput;

	/**
	 * Order matters here: config and profile are loaded before the header is built, the footer
	 * exists before the list gets its adapter, and the first request goes out only after the
	 * adapter is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.bbslist);
        
        mContext = this;
        common = new Common(this);
        storage = new AppStorage(this);
        
        db= new DBAdapter(mContext);
        // The database stays open for the whole life of the activity and is closed in onDestroy.
        db.open();
        aq = new AQuery(this);
        mUser = new User();
        mConfig = new ConfigItem();
        
        top = new MenuTop(this);
        bottom = new MenuBottom(this);

        Intent intent = getIntent();
        subTopMenu 		= intent.getIntExtra("stm",0);
        subBottomMenu 	= intent.getIntExtra("stb",0);
        subOptMenu 		= 0;
       	
       	init_Config();
       	init_input();
       	
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        moreView = inflater.inflate(R.layout.list_footer, null);
        more_pbCircle = (ProgressBar)moreView.findViewById(R.id.pbCircle);
        tvFooter = (TextView)moreView.findViewById(R.id.tvfootermore);

        LinearLayout llFooter = (LinearLayout)moreView.findViewById(R.id.llFooterMore);
        llFooter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The footer only asks for the next page while the server has reported more pages
				// than have been loaded and no page is loading (its circle shows).
				if (total_page > current_page && more_pbCircle.getVisibility() != ProgressBar.VISIBLE) {
					// A checkInternet result above zero counts as connected; otherwise the page is
					// not requested and only a toast is shown.
					if (common.checkInternet() > 0) {
						getBbsListAsync(current_page+1);
					} else {
						common.showToast(getString(R.string.err_network2), Toast.LENGTH_SHORT);
					}
				}
			}
		});
        
        mBbsItem = new ArrayList<BbsItem>(); 
        bbs_lvList = (ListView) findViewById(R.id.bbs_lvList);
        
        if (Utils.isNetworkAvailable(this)) { 
        	mBbsItem.clear();            	
        	// Styles the footer for the "more" state; onPostExecute restyles it as a smaller grey
        	// notice when a page has no items.
        	tvFooter.setTextColor(Color.parseColor("#000000")); 
        	tvFooter.setLineSpacing(3, 1);
    		tvFooter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    		
			mBbsListAdapter = new BbsListAdapter(this, R.layout.bbslist_row, mBbsItem);
			// addFooterView is called before setAdapter, which older Android versions require for
			// footers to show.
			bbs_lvList.addFooterView(moreView);
			bbs_lvList.setAdapter(mBbsListAdapter);
			getBbsListAsync(1);
        } else {
        	common.showToast(getString(R.string.err_network2), Toast.LENGTH_SHORT);
        	// Without a network the activity leaves at once through the fading onBackPressed.
        	this.onBackPressed();
        }
	}
	
	/**
	 * Finishes with a fade instead of the default transition; every path in this class that leaves
	 * the screen after an error goes through here.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter is detached before the database opened in onCreate is closed.
		bbs_lvList.setAdapter(null);
		db.close();
	}
	
	/**
	 * Loads config and profile, builds the header as name plus a dotted birth date and the points
	 * with commas, and binds every option-tab view; any exception is only logged, so the tabs
	 * below stay unbound if an earlier step throws.
	 */
	private void init_Config() {
		try {
			mConfig = db.getConfigItem();
			int cMember = db.countMember();
			
			// With at least one member row the stored user is used and the shared
			// MainActivity.isMember flag is set to true; with none it is set to false.
			if (cMember > 0) {
				mUser = db.getSelectUser();
				MainActivity.isMember=true;
			} else {
				MainActivity.isMember=false;
				// The defaults give the header and sendNickname values to use; Bymd is kept as an
				// 8-digit yyyyMMdd string because the substrings below read fixed positions.
				mUser.setName("손님");
				mUser.setBymd("19800101");
				mUser.setBtime("0000");
				mUser.setBleap(1);
				mUser.setSex(1);
				mUser.setMarried("N");
			}
			
			String tmp_name = mUser.getName();
			// Bymd "19800101" gives year 1980, month 01 and day 01, so the header reads name + "
			// 1980.01.01 "; a value shorter than 8 characters throws here and ends init_Config in
			// the catch.
			String tmp_year = mUser.getBymd().substring(0, 4);
			String tmp_month= mUser.getBymd().substring(4, 6);
			String tmp_date = mUser.getBymd().substring(6, 8);
			top.init(0, tmp_name+" "+tmp_year+"."+tmp_month+"."+tmp_date+" ", common.addComma(mConfig.getMp()));
			top.showTopMenu(false);
			bottom.init(subBottomMenu);
			
			// 옵션 메뉴 표시후 이벤트 등록..
			for (int i=0; i<ivOptMenus.length; ++i) {
				// The loop index is copied to a final local so each listener keeps its own 1-based
				// tab number; the icon, title and layout of the same tab all call setOptionBtn
				// with that number.
				final int sel = i+1;
				aq.id(idOptMenus[i]).image(R.mipmap.bbs_sm_option).clicked(new OnClickListener() {
					@Override
					public void onClick(View v) {		
						setOptionBtn(sel);
					}
				});
			}

			for (int i=0; i<ivOptTitles.length; ++i) {
				final int sel = i+1;
				aq.id(idOptTitles[i]).clicked(new OnClickListener() {
					@Override
					public void onClick(View v) {		
						setOptionBtn(sel);
					}
				});
			}

			for (int i=0; i<llOptMenus.length; ++i) {
				final int sel = i+1; 
				aq.id(idllOptMenus[i]).clicked(new OnClickListener() {
					@Override
					public void onClick(View v) {		
						setOptionBtn(sel);
					}
				});
			}
			
	   	} catch(Exception e) {
	   		LOG.e("BbsList", "initConfig="+e.toString());
		}
	}
	
	/**
	 * Prepares the post box: a character cap, a byte counter, a touch hook that redirects to
	 * nickname setup, and the send button.
	 */
	private void init_input() {
		bbs_etInput = (EditText)findViewById(R.id.bbs_etInput);
		// LengthFilter caps the box at 80 characters; mWatcher adds the tighter limit of 80
		// KSC5601 bytes, where each Hangul character counts two bytes, so 40 Hangul characters
		// already fill it.
		bbs_etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
		bbs_etInput.addTextChangedListener(mWatcher);
		bbs_etInput.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With no nickname stored, focus is moved to the surrounding layout so the box
				// does not take it, and the dialog opens only if one is not already showing.
				if (mConfig.getNick().length() < 1) {
					LinearLayout inputLayout = (LinearLayout)findViewById(R.id.bbs_layoutInput);
					inputLayout.requestFocus();
					
					if (!isShowNick) {
						isShowNick = true;
						showNickname();
					}
				}
				
				// Returning false lets the EditText still handle the touch as usual.
				return false;
			}
		});

		aq.id(R.id.bbs_ivBtnInput).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bbsInputSave();
			}
		});
	}
	
	/**
	 * Keeps the length label in step with the text, counting bytes in KSC5601 rather than
	 * characters.
	 */
	TextWatcher mWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence charseqence, int start, int before, int count) {
			try {
				// "abc" plus one Hangul character is 3 + 2 = 5 bytes, so the label reads "5/80".
				int len = charseqence.toString().getBytes("KSC5601").length;
				aq.id(R.id.bbs_tvLen).text(len+"/80");
			} catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence charseqence, int start, int count, int after) {			
		}
		
		@Override
		public void afterTextChanged(Editable editable) {
			String txt = editable.toString();
			
			try {
				// The text is over 80 KSC5601 bytes, so the last character is deleted. The deletion
				// fires this watcher again, so it repeats until the text fits in 80 bytes.
				if (txt.getBytes("KSC5601").length > 80) {
					editable.delete(editable.length() - 1, editable.length());
					common.showToast(getString(R.string.msg_maxlen_80), Toast.LENGTH_SHORT);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sends the typed post only after three gates: a stored nickname, non-blank text, and a stored
	 * number 10 or 11 characters long; failing them opens the nickname dialog, shows an error
	 * dialog, or toasts and leaves.
	 */
	private void bbsInputSave() {
		if (mConfig.getNick().length() < 1) {
			if (!isShowNick) {
				isShowNick = true;
				showNickname();
			}

			// Returns without posting even when the dialog opens; the user has to press send again
			// after the nickname is saved.
			return;
		}
		
		if (bbs_etInput.getText().toString().trim().length() == 0) {
			new AlertDialog.Builder(this)
				.setTitle(getString(R.string.title_inputerror))
				.setMessage(getString(R.string.err_code))
				.setPositiveButton(getString(R.string.title_confirm),
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                    	bbs_etInput.requestFocus();
		                    }
		                }
		        ).show();
		} else {
			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden before the request so the progress view and result toast are
			// visible.
			imm.hideSoftInputFromWindow(bbs_etInput.getWindowToken(), 0);

	    	String url = "https://www.board-app.example/mapp";
	    	url += "/bbsadd.asp";
	    	
	    	String mPN = storage.getConfigPn();
	    	
			// Only the length of getConfigPn is checked; the value actually sent as pn comes from
			// getConfigPnEnc.
			if (mPN.length() >= 10 && mPN.length() <= 11) {
				String _s_pn = storage.getConfigPnEnc();
				// ak is the domain string with "." replaced by "#" and "=5518" appended, run
				// through setFortune82 with mode 0 and the config's Ek and Ei; goHit, sendNickname
				// and getBbsListAsync build it the same way.
				String _s_ak = common.str_replace(".", "#", getString(R.string.domain));
				_s_ak = common.setFortune82(0,mConfig.getEk(), mConfig.getEi(),_s_ak+"=5518");
				
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("pn", _s_pn);
				param.put("ak", _s_ak);
				param.put("bd", bbs_etInput.getText().toString().trim());
				
				// aq.progress shows the progcir view while the request runs; a null reply means
				// the request failed and gives the err_wait toast instead of parsing.
				aq.progress(R.id.progcir).ajax(url, param, String.class, new AjaxCallback<String>(){
    				@Override
    				public void callback(String url, String json, AjaxStatus status) {
    					
    					if (json != null) {
    						// The reply goes through setFortune82 with mode 1 before it is parsed
    						// as JSON.
    						String decrypted_json = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(),json);
    						bbsInputSave_showResult(decrypted_json);
    					} else {
    						common.showToast(getString(R.string.err_wait), Toast.LENGTH_SHORT);
    					}
    				}
    			});	
			} else {
				common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
				this.onBackPressed();
			}		
			
		}
	}
	
	/**
	 * Reads code and desc from the top-level JSON object; code "0000" clears the box, resets the
	 * label and reloads page 1, any other code toasts desc, and empty text or any exception gives
	 * the err_wait toast.
	 */
	private void bbsInputSave_showResult(String json) {
		JSONObject jobj = null;
		JSONArray nameArray = null;
	    JSONArray valArray = null;
	    
		boolean errParsing = false;
		
		String msg_code = "";
		String msg_desc = "";
		
		try {
			if (json != null && !"".equals(json)) {
				jobj = new JSONObject(json);
				// names() and toJSONArray give parallel key and value arrays, so value i belongs
				// to key i; for {"code":"0000","desc":"ok"} msg_code becomes "0000" and msg_desc
				// "ok".
				nameArray = jobj.names();
		         valArray = jobj.toJSONArray(nameArray);
		       
		         for (int i=0; i<valArray.length(); ++i) {
		        	 if (nameArray.getString(i).equals("code")) {
		        		 msg_code = valArray.getString(i);
		        	 }
		        	 if (nameArray.getString(i).equals("desc")) {
		        		 msg_desc = valArray.getString(i);
		        	 }
		         }
		         
		         if (msg_code.equals("0000")) {
		        	 bbs_etInput.setText(null);
		        	 // The label shows "80byte" until the next edit makes mWatcher write the
		        	 // "n/80" form again.
		        	 aq.id(R.id.bbs_tvLen).text("80byte");
		        	 if (Utils.isNetworkAvailable(BbsList.this)) {
		        		 // The footer may have been removed after a last page, so it is re-added
		        		 // only when absent before page 1 is reloaded.
		        		 if (bbs_lvList.getFooterViewsCount() == 0) {
		        			bbs_lvList.addFooterView(moreView);
		        		 }
		        		 getBbsListAsync(1);
		        	 }
		         } else {
		        	 common.showToast(msg_desc, Toast.LENGTH_SHORT);
		         }
			} else {
				errParsing = true;
			}
			
		} catch(JSONException e) {
			errParsing = true;
			LOG.e("BbsList",e.toString());
		} catch(ArrayIndexOutOfBoundsException e) {
			errParsing = true;
			LOG.e("BbsList",e.toString());
		} catch(Exception e) {
			errParsing = true;
			LOG.e("BbsList",e.toString());
		}
		if (errParsing) {
			common.showToast(getString(R.string.err_wait), Toast.LENGTH_SHORT);	
		}
	}

	
	/**
	 * id runs 1 to 4; every tab icon is reset to the off image, then tab id gets the on image,
	 * subOptMenu takes id, and page 1 of that tab is requested.
	 */
	private void setOptionBtn(int id) {

		for (int i=0; i<ivOptMenus.length; ++i) {
			aq.id(idOptMenus[i]).image(R.mipmap.bbs_sm_option);
		}
		aq.id(idOptMenus[id-1]).image(R.mipmap.bbs_sm_option_on);
		subOptMenu = id;
		// A last page of the previous tab may have removed the footer, so it is restored before
		// the new list loads.
		if (bbs_lvList.getFooterViewsCount() == 0) {
			bbs_lvList.addFooterView(moreView);
		}
		if (Utils.isNetworkAvailable(this)) {
			getBbsListAsync(1);
    	} else {
    		common.showToast(getString(R.string.err_network), Toast.LENGTH_SHORT);
    		this.onBackPressed();
    	}
	}
	
	/**
	 * Sends post id idx to the hit endpoint; pos is the list position captured when the row was
	 * bound, and goHit_showResult updates that entry on success.
	 */
	private void goHit(int idx, final int pos) {
		String url = "https://www.board-app.example/mapp";
    	url += "/bbshit.asp";
    	
    	String mPN = storage.getConfigPn();
    	
		if (mPN.length() >= 10 && mPN.length() <= 11) {
			String _s_pn = storage.getConfigPnEnc();
			String _s_ak = common.str_replace(".", "#", getString(R.string.domain));
			_s_ak = common.setFortune82(0,mConfig.getEk(), mConfig.getEi(),_s_ak+"=5518");
			
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("pn", _s_pn);
			param.put("ak", _s_ak);
			param.put("idx", idx);
			
			aq.progress(R.id.progcir).ajax(url, param, String.class, new AjaxCallback<String>(){
				@Override
				public void callback(String url, String json, AjaxStatus status) {
					if (json != null) {
						String decrypted_json = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(),json);
						goHit_showResult(decrypted_json, pos);
					} else {
						common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT);
					}
				}
			});	
		} else {
			common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
			this.onBackPressed();
		}		
	}
	
	/**
	 * On code "0000" the entry at pos gets its hit count raised by one and Hit_rd set to 1, so
	 * getView draws the filled heart and drops the click; hit 4 becomes 5. Other codes toast desc,
	 * and parse failures toast err_wait2.
	 */
	private void goHit_showResult(String json, final int pos) {
		JSONObject jobj = null;
		JSONArray nameArray = null;
	    JSONArray valArray = null;
	    
		boolean errParsing = false;
		
		String msg_code = "";
		String msg_desc = "";
		
		try {

			if (json != null && !"".equals(json)) {
				jobj = new JSONObject(json);
				
				nameArray = jobj.names();
		         valArray = jobj.toJSONArray(nameArray);
		         for (int i=0; i<valArray.length(); ++i) {
		        	 if (nameArray.getString(i).equals("code")) {
		        		 msg_code = valArray.getString(i);
		        	 }
		        	 if (nameArray.getString(i).equals("desc")) {
		        		 msg_desc = valArray.getString(i);
		        	 }
		         }
		    	 
		         if (msg_code.equals("0000")) {
		        	 
		        	 BbsItem info = new BbsItem();
		        	 
		        	 info = mBbsItem.get(pos);
		        	 int _hit;
		        	 _hit 		= info.getHit();
		        
		        	 info.setHit(++_hit);
		        	 info.setHit_rd(1);
		        	 
		        	 // The same object is written back, then notifyDataSetChanged redraws the
		        	 // visible rows with the new count.
		        	 mBbsItem.set(pos, info);
		        	 mBbsListAdapter.notifyDataSetChanged();
		         } else {
		        	 common.showToast(msg_desc, Toast.LENGTH_SHORT);
		         }
			} else {
				errParsing = true;
			}
			
		} catch(JSONException e) {
			errParsing = true;
			LOG.e("BbsList",e.toString());
		} catch(ArrayIndexOutOfBoundsException e) {
			errParsing = true;
			LOG.e("BbsList",e.toString());
		} catch(Exception e) {
			errParsing = true;
			LOG.e("BbsList",e.toString());
		}
		if (errParsing) {
			common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT);	
		}
	}

	/**
	 * Builds a new dialog on each call with a 20-character name field; the keyboard's search
	 * action or the first button checks and sends the name, and the second button closes it.
	 */
	private void showNickname() {
		nickDialog = new Dialog(this, R.style.Theme_Transparent);
    	nickDialog.setContentView(R.layout.pop_n);
    	 
    	etNickname = (EditText)nickDialog.findViewById(R.id.popn_etNickname);
    	etNickname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
    	etNickname.setPrivateImeOptions("defaultInputmode=korea;");
    	etNickname.setOnEditorActionListener(new TextView.OnEditorActionListener(){
    		@Override
    		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    			// Only the search action is acted on; returning false leaves the keyboard's own
    			// handling in place.
    			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
    				if ( etNickname.getText().toString().trim().length() == 0) {
    					new AlertDialog.Builder(mContext)
        				.setTitle(getString(R.string.title_inputerror))
        				.setMessage(getString(R.string.err_nick))
            			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            				public void onClick(DialogInterface dialog,	int which) {
            					etNickname.requestFocus();
            				}
            			}).show();
    				} else {
    					sendNickname();
    				}
    			}
    			return false;
        	}
    	});

    	LinearLayout layoutBtn1 	= (LinearLayout)nickDialog.findViewById(R.id.popn_layoutBtn1);
    	LinearLayout layoutBtn2 	= (LinearLayout)nickDialog.findViewById(R.id.popn_layoutBtn2);
    	TextView tvBtn1 			= (TextView)nickDialog.findViewById(R.id.popn_tvBtn1);
    	TextView tvBtn2 			= (TextView)nickDialog.findViewById(R.id.popn_tvBtn2);
		
		aq.id(layoutBtn1).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkNickname();
			}
		});

		aq.id(tvBtn1).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkNickname();
			}
		});

		aq.id(layoutBtn2).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
    			// Closing clears isShowNick so a later touch or send can open the dialog again,
    			// and hides the keyboard tied to the name field.
    			nickDialog.dismiss();
    			isShowNick = false;
    			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(etNickname.getWindowToken(), 0);
			}
		});

		aq.id(tvBtn2).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
    			nickDialog.dismiss();
    			isShowNick = false;
    			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(etNickname.getWindowToken(), 0);
			}
		});
		
		// Back or an outside tap cancels the dialog, and the cancel listener clears the flag just
		// as the close buttons do.
		nickDialog.setCancelable(true);
		nickDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				isShowNick = false;
			}
		});
		nickDialog.show();
	}
	
	/**
	 * A name that is blank after trimming gets an error dialog whose button refocuses the field;
	 * any other name goes to sendNickname.
	 */
	private void checkNickname() {
		if ( etNickname.getText().toString().trim().length() == 0) {
    		
			new AlertDialog.Builder(mContext)
    			.setTitle(getString(R.string.title_inputerror))
    			.setMessage(getString(R.string.err_nick))
    			.setPositiveButton(getString(R.string.title_confirm),
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                    	etNickname.requestFocus();
		                    }
		                }
		        ).show();
		} else {
			sendNickname();
		}
	}
	
	/**
	 * Posts every profile field plus the trimmed nickname; leap, sex and married values become
	 * strings through ""+value, and failures before the request are only logged.
	 */
	private void sendNickname() {
		try {
			String url = "https://www.board-app.example/mapp";
			url += "/user_nick.asp";

			String mPN = storage.getConfigPn();
			
			if (mPN.length() >= 10 && mPN.length() <= 11) {
				String _s_pn = storage.getConfigPnEnc();
				String _s_ak = common.str_replace(".", "#", getString(R.string.domain));
				
				_s_ak 		 = common.setFortune82(0,mConfig.getEk(), mConfig.getEi(),_s_ak+"=5518");
				
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("pn", _s_pn);
				param.put("ak", _s_ak);
				param.put("nm", mUser.getName());
				param.put("bd", mUser.getBymd());
				param.put("bt", mUser.getBtime());
				param.put("bs", ""+mUser.getBleap());
				param.put("sx", ""+mUser.getSex());
				param.put("wd", ""+mUser.getMarried());
				param.put("nk", etNickname.getText().toString().trim());
				
				aq.progress(R.id.progcir).ajax(url, param, String.class, new AjaxCallback<String>(){	
					@Override
					public void callback(String url, String json, AjaxStatus status) {
						if (json != null) {
							String decrypted_json = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(),json);
							sendNickname_showResult(decrypted_json);
						} else {
							common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT);
						}
					}
				});	
			} else {
				common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
				this.onBackPressed();
			}
		} catch(ArrayIndexOutOfBoundsException e) {
			LOG.e("BbsList",e.toString());
		} catch(Exception e) {
			LOG.e("BbsList",e.toString());
		}
	}
	
	/**
	 * Besides code and desc it reads nn, the nickname returned by the server; on "0000" that name
	 * is stored in mConfig and the database and the dialog closes, otherwise the field is cleared
	 * and the dialog stays open. desc is toasted in both cases.
	 */
	private void sendNickname_showResult(String json) {
		JSONObject jobj = null;
		JSONArray nameArray = null;
	    JSONArray valArray = null;
	    
		boolean errParsing = false;
		
		String msg_code 	= "";
		String msg_desc 	= "";
		String nickname = "";
		
		try {
			if (json != null && !"".equals(json)) {
				jobj = new JSONObject(json);
				nameArray = jobj.names();
				valArray = jobj.toJSONArray(nameArray);
		         for (int i=0; i<valArray.length(); ++i) {
		        	 if (nameArray.getString(i).equals("code")) {
		        		 msg_code = valArray.getString(i);
		        	 }
		        	 if (nameArray.getString(i).equals("desc")) {
		        		 msg_desc = valArray.getString(i);
		        	 }
		        	 if (nameArray.getString(i).equals("nn")) {
		        		 nickname = valArray.getString(i);
		        	 }
		         }
		         if (msg_code.equals("0000")) {
		        	 // Clearing the flag before dismiss keeps it consistent, since dismiss does
		        	 // not run the cancel listener that would otherwise reset it.
		        	 isShowNick = false;
		        	 mConfig.setNick(nickname);
		        	 db.updateConfig_Nick(nickname);
		        	 
		        	 nickDialog.dismiss();
		         } else {
		        	 etNickname.setText(null);
		         }
		         common.showToast(msg_desc, Toast.LENGTH_SHORT);
			} else {
				errParsing = true;
			}
			
		} catch(JSONException e) {
			errParsing = true;
			LOG.e("BbsList",e.toString());
		} catch(ArrayIndexOutOfBoundsException e) {
			errParsing = true;
			LOG.e("BbsList",e.toString());
		} catch(Exception e) {
			errParsing = true;
			LOG.e("BbsList",e.toString());
		}
		if (errParsing) {
			common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT);	
		}
	}
	
	/**
	 * Builds pn, ak, pg and sm as strings and starts a new BbsListAsyncTask; when the server
	 * answers with cpg 1 the list is replaced, higher pages are appended.
	 */
	private void getBbsListAsync(int page) {
		try {
			String url = "https://www.board-app.example/mapp";
	    	url += "/bbslist.asp";
	    	
			String mPN = storage.getConfigPn();
			if (mPN.length() >= 10 && mPN.length() <= 11) {
				String _s_pn = storage.getConfigPnEnc();
				String _s_ak = common.str_replace(".", "#", getString(R.string.domain));	
				
				_s_ak = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(),_s_ak+"=5518");
				
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("pn", _s_pn);
				param.put("ak", _s_ak);
				param.put("pg", ""+page);
				param.put("sm", ""+subOptMenu);

				new BbsListAsyncTask(this, param).execute(url);
				
			} else {
				common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
				this.onBackPressed();
			}		
		} catch(ArrayIndexOutOfBoundsException e) {
			LOG.e("BbsList",e.toString());
		} catch(Exception e) {
			LOG.e("BbsList",e.toString());
		}
	}
	
	/**
	 * Renders rows from the list passed in, which is mBbsItem itself, so edits made by the
	 * activity appear after notifyDataSetChanged.
	 */
	public class BbsListAdapter extends ArrayAdapter<BbsItem> {
		
    	private Context mContext;
    	private ArrayList<BbsItem> mList;
		private LayoutInflater mInflater;
		private int mResource;
		
		int m_nCount		= 0; 
		public int curent	= 10;
 
	    public BbsListAdapter(Activity context, int resource, ArrayList<BbsItem> listData) {
	        super(context, resource, listData);
	        mContext = context;
	        mResource = resource;
	        mList =listData;
	        mInflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
	    }
	    
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public BbsItem getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holds a row's views in the row's tag so recycled rows skip the findViewById lookups.
		 */
		public class ViewHolder {
        	public TextView bbs_tvNickname;	// 별명
        	public TextView bbs_tvRegymd;	// 등록일
        	public TextView bbs_tvBody;		// 내용
        	public TextView bbs_tvHit;		// 좋아요 합수
        	public LinearLayout bbs_layoutHeart;
        }
        
        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            ViewHolder holder;
            // v is null when the list offers no recycled row; a new row is inflated and its holder
            // stored as the tag.
            if (v == null) {
            	v = mInflater.inflate(mResource, null);
                
                holder = new ViewHolder();
                
                holder.bbs_tvNickname 	= (TextView)v.findViewById(R.id.bbs_tvNickname);
                holder.bbs_tvRegymd		= (TextView)v.findViewById(R.id.bbs_tvRegymd);
                holder.bbs_tvBody		= (TextView)v.findViewById(R.id.bbs_tvBody);
                holder.bbs_tvHit 		= (TextView)v.findViewById(R.id.bbs_tvHit);
                holder.bbs_layoutHeart 	= (LinearLayout)v.findViewById(R.id.bbs_layoutHeart);
                
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            
            if (mList != null) {
                // A position past the end of the list returns the row as it is, without binding
                // data.
                if (mList == null || (position + 1) > mList.size()) return v;
                final BbsItem objBean = getItem(position); 			// data setting
                
                if (holder.bbs_tvNickname != null) {
                	holder.bbs_tvNickname.setText(objBean.getNickname());			// 닉네임 title
                }
                
                if (holder.bbs_tvRegymd != null) {
                	holder.bbs_tvRegymd.setText(objBean.getRegymd());			// 날짜
                }
                
                if (holder.bbs_tvBody != null) {
                	holder.bbs_tvBody.setText(objBean.getBody());			// 내용
                }
                
                // Own posts (my not 0) show the plain heart with no click; others' posts not yet
                // marked (rd 0) show the plain heart and call goHit; marked ones show the filled
                // heart. Setting the listener to null matters because a recycled row may still
                // carry one from an earlier position.
                if ( objBean.getMy() == 0) {
                	if (objBean.getHit_rd() == 0) {
                		holder.bbs_layoutHeart.setBackgroundResource(R.mipmap.heart_icon);
	                	holder.bbs_layoutHeart.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 좋아요 선택시
								goHit(objBean.getId(), position); // 좋아요 http 전송
							}
						});
                	} else {
                		holder.bbs_layoutHeart.setBackgroundResource(R.mipmap.heart_icon_on);
	                	holder.bbs_layoutHeart.setOnClickListener(null);
                	}
                } else {
            		holder.bbs_layoutHeart.setBackgroundResource(R.mipmap.heart_icon);
                	holder.bbs_layoutHeart.setOnClickListener(null);
                }
                
                if (holder.bbs_tvHit != null) { 
                	holder.bbs_tvHit.setText(objBean.getHit()+""); 	// 좋아요 합수
                }
            }        
            
             return v;
        }    
        
        @Override
        public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
        
        @Override
        protected void finalize() throws Throwable {
        	free();
        	super.finalize();
        }
        
        /**
         * Drops the inflater, list and context references held by the adapter.
         */
        private void free() {
            mInflater 	= null;
            mList 		= null;
            mContext 	= null;
        }

	}
	

	/**
	 * Posts the list parameters as a UTF-8 form off the UI thread, then on the UI thread parses
	 * the reply straight from JSON into mBbsItem and updates the footer and page counters.
	 */
	class BbsListAsyncTask extends AsyncTask<String, Void, String> {
		
		private Context pContext;
		private HashMap<String, String> mData = null;
		/**
		 * 3000 ms to open a connection; WAIT_TIMEOUT gives 30000 ms both for reading and for
		 * waiting on a pooled connection.
		 */
		private static final int REGISTRATION_TIMEOUT = 3 * 1000;
		private static final int WAIT_TIMEOUT = 30 * 1000;
		/**
		 * Field initialisers run inside the constructor, so the client and its certificate are set
		 * up on the thread that creates the task.
		 */
		private final HttpClient httpclient = getHttpClient();
		/**
		 * params is the client's own parameter object, so the timeouts set on it in doInBackground
		 * apply to the request.
		 */
		private final HttpParams params = httpclient.getParams();
		/**
		 * error turns true on a non-200 status or any exception; content then holds null or the
		 * exception message instead of a body.
		 */
		HttpResponse response = null;
		private String content = null;
		private boolean error = false;
		
		public BbsListAsyncTask(Context context, HashMap<String, String> data) {
			pContext  = context;
			mData	  = data;
		}

		/**
		 * Showing the footer circle also blocks the footer click from asking for another page
		 * while this one loads.
		 */
		@Override
		protected void onPreExecute()
		{
			more_pbCircle.setVisibility(ProgressBar.VISIBLE);
			tvFooter.setText("불러오는중");
		}

		
		@Override
		protected String doInBackground(String... urls) {
			try {
				String url = urls[0];
				
				HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
				ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
				// List에 필요한 파라메터 값들 Set...
				HttpPost httppost  = new HttpPost(url);
				ArrayList<BasicNameValuePair> nvp = new ArrayList<BasicNameValuePair>();
		        // Each map entry becomes one form field, in the order the HashMap iterates.
		        Iterator iter = mData.keySet().iterator();
		        
		        while (iter.hasNext()) {
		        	String key = (String)iter.next();
		        	nvp.add(new BasicNameValuePair(key, mData.get(key)));
		        }
		        
		        httppost.setEntity(new UrlEncodedFormEntity(nvp, HTTP.UTF_8));
		        
		        response = httpclient.execute(httppost);
		        int ret = response.getStatusLine().getStatusCode();
		        // Only status 200 yields a body; for others the content stream is closed so the
		        // connection can be released.
		        if (ret == HttpStatus.SC_OK){
		          ByteArrayOutputStream data = new ByteArrayOutputStream();
		          response.getEntity().writeTo(data);
		          data.close();
		          // toString decodes the bytes with the platform's default charset.
		          content = data.toString();
		        }
		        else{
		        	error = true;
		          response.getEntity().getContent().close();
		        }
			} catch (ClientProtocolException e) {
				content = e.getMessage();
				error = true;
				// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, which
				// toasts err_page and leaves the screen.
				cancel(true);
			} catch (IOException e) {
				content = e.getMessage();
				error = true;
				cancel(true);
			} catch (Exception e) {
				content = e.getMessage();
				error = true;
				cancel(true);
			}
			
			try{
				// A 200 ms pause follows every attempt, whether it succeeded or failed.
				Thread.sleep(200);
			}catch(Exception e){}
			
			return content;
		}
		
		@Override
		protected void onCancelled() {
			more_pbCircle.setVisibility(ProgressBar.INVISIBLE);
			Toast.makeText(pContext, getString(R.string.err_page), Toast.LENGTH_SHORT).show();
        	onBackPressed();
		}

		/**
		 * Error or empty text leaves the screen; otherwise cnt, cpg and tpg are read, the list is
		 * cleared when cpg is 1, each item is appended, and the footer shows "more" or the empty
		 * notice. With cpg 2, tpg 2 and ten items, the items are appended and the footer removed.
		 */
		@Override
		protected void onPostExecute(String result) {
			more_pbCircle.setVisibility(ProgressBar.INVISIBLE);
			
			int _cnt   = 0;
			
			int _id			= 0;
			String _nm 		= "";
			String _bd 		= "";
			int _ht			= 0;
			String _dt 		= "";
			int _rd 		= 0;
			int _my 		= 0;
			
			JSONObject jobj = null;
			
			if (error) {
				Toast.makeText(pContext, getString(R.string.err_page), Toast.LENGTH_SHORT).show();
            	onBackPressed();
				return;
			}
			
			if (result != null && !"".equals(result)) {
				try {
					jobj = new JSONObject(result);
					
					_cnt   = jobj.getInt("cnt");
					current_page  	= jobj.getInt("cpg");
					total_page      = jobj.getInt("tpg");
					
					// Page 1 replaces the list and scrolls to the top, so a tab change or a reload
					// after posting starts fresh.
					if (current_page == 1) {
						mBbsItem.clear();
						bbs_lvList.smoothScrollToPosition(0);
					}
					
					if ( _cnt > 0) {	
						JSONArray ja = jobj.getJSONArray("items");
					       
						// Each item needs id, nm, bd, ht, dt, rd and my; a missing key throws and
						// ends in the catch below, which logs it and skips the redraw.
						for (int i=0; i<ja.length(); ++i) {
							_id			= ja.getJSONObject(i).getInt("id");
							_nm 		= ja.getJSONObject(i).getString("nm");
							_bd 		= ja.getJSONObject(i).getString("bd");
							_ht			= ja.getJSONObject(i).getInt("ht");
							_dt 		= ja.getJSONObject(i).getString("dt");
							_rd 		= ja.getJSONObject(i).getInt("rd");
							_my 		= ja.getJSONObject(i).getInt("my");
					
							BbsItem info = new BbsItem(_id, _nm, _bd, _ht, _dt, _rd, _my);
							
							mBbsItem.add(info);
						}
					}
					
					// With cnt 0 the footer stays attached but shows a smaller grey notice in
					// place of the "more" text.
					if (_cnt == 0) {
						tvFooter.setTextColor(Color.parseColor("#9D938E"));
						tvFooter.setLineSpacing(3, 1);
			    		tvFooter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			    		tvFooter.setText("내용이 없습니다.");
					} else {
						tvFooter.setText("더보기");
			
						// On the last page the "more" footer is removed. Callers that reload page
						// 1 re-add it first when the list has no footer, so it is never added twice.
						if (current_page == total_page) {
		        			bbs_lvList.removeFooterView(moreView);
						}
					}
					mBbsListAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					LOG.e("BbsList",e.toString());
				} catch(ArrayIndexOutOfBoundsException e) {
					LOG.e("BbsList",e.toString());
				} catch(Exception e) {
					LOG.e("BbsList",e.toString());
				}
			} else {
				Toast.makeText(pContext, getString(R.string.err_page), Toast.LENGTH_SHORT).show();
            	onBackPressed();
			}

		}// end of onPost...
		  
	  /**
	   * Reads res/raw/cert byte by byte, parses it as one X.509 certificate, and stores it under
	   * its subject name in an empty key store; https on port 443 uses an SSLSocketFactory built
	   * on that store as its trust store, http uses port 80. Any exception returns a plain
	   * DefaultHttpClient instead.
	   */
	  private HttpClient getHttpClient() {
		  CertificateFactory cf = null;
	        try {

	        	Resources res = getResources();
	            InputStream caInput = res.openRawResource(R.raw.cert);

	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            String cert1 = null;
	            try {
	                for (int result = caInput.read(); result != -1; result = caInput.read()) {
	                    baos.write((byte) result);
	                }

	                cert1 = new String(baos.toByteArray());
	                
	                caInput.close();
	                
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        
	            InputStream is = new ByteArrayInputStream(cert1.getBytes());
	            
            cf = CertificateFactory.getInstance("X.509");
            X509Certificate ca;
            ca = (X509Certificate) cf.generateCertificate(is);
            String alias = ca.getSubjectX500Principal().getName();
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initialises an empty store, which must happen before
            // setCertificateEntry can be called.
            keyStore.load(null, null);
            keyStore.setCertificateEntry(alias, ca);
            
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", new SSLSocketFactory(keyStore), 443));
            
			// ThreadSafeClientConnManager pools connections for the client, and the same params
			// carry HTTP/1.1 and the UTF-8 content charset.
			return new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
	        } catch(Exception e) {
	        	return new DefaultHttpClient();
	        }
	  }//end of getHttpClient
		
	}// end of asyncTask
}
