/*
 * Shows a paged list of short user posts from a server. It lets the user post one of at most 80
 * KSC5601 bytes, heart other users' posts and register the nickname that posting needs. onCreate
 * loads config and user through DBAdapter, wires the four option tabs and the list footer, then
 * requests page 1. HopeListAsyncTask fetches each page into mBbsItem, the list HopeListAdapter
 * draws. Posting, hearts and nicknames use AQuery ajax calls that send pn and ak, pass the reply
 * through common.setFortune82 mode 1 and read code and desc from its JSON, where "0000" means
 * success.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.TextView.OnEditorActionListener;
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
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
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

/**
 * Holds the screen state shared by the listeners, the AQuery callbacks and HopeListAsyncTask's
 * UI-thread steps: the page counters, the item list and adapter, the reused footer view and the
 * nickname dialog.
 */
public class HopeList extends Activity {
	
	private AQuery aq;
  	private Context mContext;
  	private ListView hope_lvList;
  	private ArrayList<BbsItem> mBbsItem;
  	private HopeListAdapter mHopeListAdapter;
  	private EditText hope_etInput;
	
  	/**
  	 * Both counters are set only from the server's tpg and cpg in onPostExecute. The footer click
  	 * asks for current_page + 1 while total_page is larger, so cpg 2 with tpg 5 leads to a request
  	 * for page 3.
  	 */
  	private int total_page = 0;					//전체 페이지 수 
	private int current_page = 0;				//현재 페이지 번호 변수
	private View moreView;						//더보기 포함한 리스트 맨아래 뷰
	private ProgressBar more_pbCircle;
	private TextView tvFooter;
	
	/**
	 * Read from the stb intent extra and handed to bottom.init.
	 */
	private int subBottomMenu;
	/**
	 * The option tab chosen by setOptionBtn, from 1 to 4, or 0 before any choice. It is sent as
	 * the sm parameter of every page request, so it also decides what later pages contain.
	 */
	public int subOptMenu;
	private int subTopMenu;
	
	private MenuTop top;
	private MenuBottom bottom;
	private Common common;
	private AppStorage storage;
    private DBAdapter db;
    
    private User mUser;
    private ConfigItem mConfig;
    
    
    /**
     * The three array pairs are parallel: index i of each id table belongs to tab option i + 1.
     * Because of this, a tab's icon, its title and its whole layout all call setOptionBtn with the
     * same number. The ImageView and LinearLayout arrays are used only for their length of 4.
     */
    ImageView[] ivOptMenus = new ImageView[4];
	int[] idOptMenus = { R.id.hope_ivOpt1, R.id.hope_ivOpt2, R.id.hope_ivOpt3, R.id.hope_ivOpt4 };
	
	ImageView[] ivOptTitles = new ImageView[4];
	int[] idOptTitles = { R.id.hope_ivTitle1, R.id.hope_ivTitle2, R.id.hope_ivTitle3, R.id.hope_ivTitle4 };
	
	LinearLayout[] llOptMenus = new LinearLayout[4];
	int[] idllOptMenus = { R.id.hope_layoutTap1, R.id.hope_layoutTap2, R.id.hope_layoutTap3, R.id.hope_layoutTap4 };
	
	/**
	 * A new Dialog replaces this on each showNickname call, and sendNickname_showResult dismisses
	 * whichever one is current.
	 */
	private Dialog nickDialog;
    private EditText etNickname;
    
    /**
     * Set true just before showNickname is called, so repeated touches or save taps don't stack
     * dialogs while one is open.
     */
    private boolean isShowNick = false;
    
    
    /**
     * The order matters here. DBAdapter is opened before init_Config reads from it, and
     * init_Config fills mConfig before init_input adds listeners that read its nickname. The first
     * page is requested only after the adapter and footer are attached, because onPostExecute
     * updates both.
     */
    @Override
  	protected void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		setContentView(R.layout.hopelist);
  	        
  	    mContext = this;
        common = new Common(this);
        storage = new AppStorage(this);
        db = new DBAdapter(mContext);
        db.open();
        
  		aq = new AQuery(this);
  		
  		mUser = new User();
  		mConfig = new ConfigItem();
  		
  		top = new MenuTop(this);
  		bottom = new MenuBottom(this);
       
        // Both extras default to 0 when the starting intent lacks them.
        Intent i = getIntent();
        subTopMenu = i.getIntExtra("stm", 0);
        subBottomMenu = i.getIntExtra("stb", 0);
        
        // 0 means no option tab is picked yet, so the first page request sends sm=0 and every tab
        // icon shows the unselected image.
        subOptMenu = 0;
		
        
        init_Config();
        init_input();
        
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Inflated once with no parent and then reused. onPostExecute removes it after the last
        // page, and setOptionBtn or a successful post adds this same view back.
        moreView = inflater.inflate(R.layout.list_footer, null);
        
        more_pbCircle = (ProgressBar) moreView.findViewById(R.id.pbCircle);
        tvFooter = (TextView) moreView.findViewById(R.id.tvfootermore);
       
        LinearLayout llFooterMore = (LinearLayout) moreView.findViewById(R.id.llFooterMore);
        
        // This only requests the next page while one remains and no page is loading (its circle
        // shows). On the last page the footer is removed, so this click cannot normally fire.
        llFooterMore.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (total_page > current_page && more_pbCircle.getVisibility() != View.VISIBLE) {
					if (common.checkInternet() > 0) {
						getHopeListAsync(current_page + 1);
		        	} else {
		        		common.showToast(getString(R.string.err_network2), Toast.LENGTH_SHORT);
		        		onBackPressed();
		        	}
				} 
			}
		}); 
     
        mBbsItem = new ArrayList<BbsItem>();

        hope_lvList = (ListView) findViewById(R.id.hope_lvList);
        
        // Without a network the screen closes at once, before any page is requested.
        if(Utils.isNetworkAvailable(this)){
        	mBbsItem.clear();
            
            // Sets the footer text to black 18sp. A result with cnt 0 later switches it to grey
            // 14sp in onPostExecute.
            tvFooter.setTextColor(Color.parseColor("#000000"));
  			tvFooter.setLineSpacing(3, 1.0f);		//간격
  			tvFooter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);		//font size
  			
        	mHopeListAdapter = new HopeListAdapter(this, R.layout.bbslist_row, mBbsItem);
        	
            // The footer is added before setAdapter, which ListView on older Android versions
            // requires.
            hope_lvList.addFooterView(moreView);
        	hope_lvList.setAdapter(mHopeListAdapter);
            
            getHopeListAsync(1);
        }else{
        	common.showToast(getString(R.string.err_network2), Toast.LENGTH_SHORT);
     		onBackPressed();
        }
        
    }
    
    /**
     * Error paths throughout this class call this, so a network, phone-number or page error closes
     * the screen with a fade.
     */
    @Override
  	public void onBackPressed() {
  		finish();
    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  	}
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the adapter and closes the database opened in onCreate.
		hope_lvList.setAdapter(null);
		db.close();
	}
    
    
    /**
     * Fills mConfig and mUser and sets the static MainActivity.isMember flag. With at least one
     * stored member the selected user is used; otherwise a fixed default profile is used. Any
     * exception, such as a birth date shorter than eight characters, is only logged and skips
     * every step after it, including the tab listeners.
     */
    private void init_Config(){
        try {
        	mConfig = db.getConfigItem();
        
			if(db.countMember() > 0){
				mUser = db.getSelectUser();
				MainActivity.isMember = true;
			}else{
				MainActivity.isMember = false;
				mUser.setName("손님");
				mUser.setBymd("19800101");
				mUser.setBtime("0000");
				mUser.setBleap(1);
				mUser.setSex(1);
				mUser.setMarried("N");
			}
			
			String tmp_nm = mUser.getName();
	        // getBymd is read as yyyyMMdd, so the default 19800101 shows as 1980.01.01 after the
	        // name in the top bar. It is followed by mConfig.getMp() formatted by common.addComma.
	        String tmp_y = mUser.getBymd().substring(0, 4);
	        String tmp_m = mUser.getBymd().substring(4, 6);
	        String tmp_d = mUser.getBymd().substring(6, 8);
	        top.init(0, tmp_nm + " " + tmp_y + "." + tmp_m + "." + tmp_d + " ", common.addComma(mConfig.getMp()));
	        top.showTopMenu(false);
		    
			bottom.init(subBottomMenu);		//하단메뉴 init
			
			// Option numbers are 1-based, so index 0 wires option 1. Each icon is also set to the
			// unselected image here.
			for (int i = 0; i < ivOptMenus.length; i++) {
				final int option = i+1;
				aq.id(idOptMenus[i]).image(R.mipmap.hope_sm_option).clicked(new OnClickListener() {
					public void onClick(View v) {
						setOptionBtn(option);
					}
				});
			}
			
			for (int i = 0; i < ivOptTitles.length; i++) {
				final int option = i+1;
				aq.id(idOptTitles[i]).clicked(new OnClickListener() {
					public void onClick(View v) {
						setOptionBtn(option);
					}
				});
			}
			
			for (int i = 0; i < llOptMenus.length; i++) {
				final int option = i+1;
				aq.id(idllOptMenus[i]).clicked(new OnClickListener() {
					public void onClick(View v) {
						setOptionBtn(option);
					}
				});
			}
        
        }catch (Exception e) {
            LOG.e("BbsList", "initConfig=" + e.toString());
        }  
    }
    
    /**
     * Two limits apply. The LengthFilter caps the text at 80 characters, while mWatcher caps it at
     * 80 KSC5601 bytes, where a Hangul syllable counts 2 and an ASCII character 1. So 40 syllables
     * already fill the box even though only half the characters are used.
     */
    private void init_input(){
    	
    	hope_etInput = (EditText) findViewById(R.id.hope_etInput);
    	hope_etInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(80)});
    	hope_etInput.addTextChangedListener(mWatcher);
    	// Touching the box without a nickname moves focus to the surrounding layout and opens the
    	// nickname dialog once. It returns false so the touch still reaches the EditText.
    	hope_etInput.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mConfig.getNick().length() < 1){
					LinearLayout layoutInput = (LinearLayout) findViewById(R.id.hope_layoutInput);
					layoutInput.requestFocus();
					if(!isShowNick){
						isShowNick = true;
						showNickname();
					}
				}
				return false;
			}
		});
    	
    	
    	aq.id(R.id.hope_ivBtnInput).clicked(new OnClickListener() {
			public void onClick(View v) {
				hopeInputSave();
			}
		});
    }
    
    /**
     * Keeps the byte counter label in step with the text and trims input that goes past 80 KSC5601
     * bytes.
     */
    TextWatcher mWatcher = new TextWatcher() {
    	
   		String text;
   		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		
			int len;
			try {
				// The label counts bytes, not characters: "ab가" gives 1 + 1 + 2 = 4, shown as
				// 4/80.
				len = s.toString().getBytes("KSC5601").length;
				aq.id(R.id.hope_tvLen).text(len+"/80");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			text = s.toString();
		}
		
		@Override
		public void afterTextChanged(Editable ed) {
			String input = ed.toString();  
			
			try {
				int len = input.getBytes("KSC5601").length;
				
				// When the byte count passes 80, the last character is removed, one per change.
				// The removal re-enters this method until the text fits.
				if (len > 80) {
					ed.delete(ed.length()-1, ed.length());
					// A toast is raised for each character removed, so input that overshoots by
					// several characters produces several toasts.
					common.showToast("80자 까지 입력 가능합니다.", Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}  
    };
    
    /**
     * Posts the typed text. A missing nickname opens the nickname dialog instead and stops here.
     * Blank or whitespace-only text shows an alert that refocuses the box. Otherwise the keyboard
     * is hidden and the request is built.
     */
    private void hopeInputSave(){
    	
    	if(mConfig.getNick().length() < 1){
    		if(!isShowNick){
				isShowNick = true;
				showNickname();
			}
    		return;
    	}
    	
    	
    	if(hope_etInput.getText().toString().trim().length() == 0){
    		new AlertDialog.Builder(this)
            .setTitle("입력오류")
            .setMessage("이용후기 내용을 입력하세요.")
            .setPositiveButton("확인", 
            		new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int which) {
            		hope_etInput.requestFocus();
            	}
            }).show();
    	}else{

    		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(hope_etInput.getWindowToken(), 0);

    		String URL = "";
		 	URL += "https://www.service.example/mapp" + "";
		 	URL += "/hopeadd.asp";
		 	
		 	
		 	String sPhone = storage.getConfigPn();
	 		// The value from getConfigPn must be 10 or 11 characters long; otherwise the screen
	 		// closes and nothing is sent. The encoded form from getConfigPnEnc is what goes out as
	 		// pn.
	 		if(sPhone.length() < 10 || sPhone.length() > 11 ){
	 			common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
	  			onBackPressed();
	 		}else{
	 			
	 			String encPhone = storage.getConfigPnEnc();
	 			
	 			/////////////////////////암복호화------------------------------------------------- 
	 			String p1 = getString(R.string.domain);
	 			String p2 = "5518";
	 			
	 			// ak is common.setFortune82 in mode 0, keyed by mConfig.getEk() and getEi(). It is
	 			// applied to the domain string passed through common.str_replace with "." and "#",
	 			// followed by "=5518". Each request in this class builds ak the same way.
	 			String param = common.str_replace(".", "#", p1)+"="+p2;
	 			
	 			String sMsg = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), param);
	 			
	 			Map<String, Object> params = new HashMap<String, Object>();
	 			params.put("pn", encPhone);		
	 			params.put("ak", sMsg);	
	 			
	 			// The body is sent trimmed, so leading and trailing spaces typed by the user are
	 			// dropped.
	 			params.put("bd", hope_etInput.getText().toString().trim()); 
	 			// aq.progress shows the progcir view while the call runs. A null reply means the
	 			// call returned no body, and only a toast follows. Otherwise the reply goes
	 			// through setFortune82 mode 1 before it is parsed.
	 			aq.progress(R.id.progcir).ajax(URL, params, String.class, new AjaxCallback<String>() {
	 				@Override
	 				public void callback(String url, String sMsg, AjaxStatus status) {
	 					
	 					if(sMsg != null){
							String sAuth = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), sMsg);
							hopeInputSave_showResult(sAuth);
						}else{
							common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT);
							return;
						}
	 				}
	 			});
	 			///////////////////////////////////////////////////////////////
	 		}
    	}
    	
    	
    }
    
    /**
     * Reads code and desc from the decoded JSON. names() and toJSONArray give keys and values in
     * the same order, so value i belongs to key i; for {"code":"0000","desc":"ok"}, code becomes
     * 0000. On success the box is emptied, which fires mWatcher and writes 0/80 before the label
     * is overwritten with 80byte, and page 1 is reloaded so the new post shows. Any other code
     * shows desc. An empty reply or a parse error shows the generic wait message.
     */
    private void hopeInputSave_showResult(String result){
    	boolean noResult = false;

    	String code = "";
    	String desc = "";
    	if (result != null && !"".equals(result)) {

    		try {
    			JSONObject obj = new JSONObject(result);
    			JSONArray jsArray = obj.names();
    			JSONArray jsonArray = obj.toJSONArray(jsArray);
    			for (int i = 0; i < jsonArray.length(); i++) {
    	 			if (jsArray.getString(i).equals("code")) {
    	 				code = jsonArray.getString(i); 
    	 			}
    	 			if (jsArray.getString(i).equals("desc")) {
    	 				desc = jsonArray.getString(i);
    	 			}
    	 		}
    			
    			if(code.equals("0000")){
    				
    				hope_etInput.setText(null);
    				aq.id(R.id.hope_tvLen).text("80byte");
    				
    				if(Utils.isNetworkAvailable(this)){
    					if(hope_lvList.getFooterViewsCount() == 0){
    						hope_lvList.addFooterView(moreView);
    					}
    					getHopeListAsync(1);
    				}
    				
    			}else{
    				common.showToast(desc, Toast.LENGTH_SHORT);
    			}
    			
    		}catch (JSONException e) {
    			LOG.e("HopeList", e.toString());
	            noResult = true;
	        }catch (ArrayIndexOutOfBoundsException e) {
    			LOG.e("HopeList", e.toString());
	        	noResult = true;
	        }catch (Exception e) {
        		LOG.e("HopeList", e.toString());
        		noResult = true;
    		}
    	}else{
    		noResult = true;
    	}

    	if(noResult){
    		common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT);
    	}
    }
    
    
    /**
     * num must be from 1 to 4, since num - 1 indexes idOptMenus. Every icon goes to the off image,
     * then the chosen one to the on image. The list then reloads from page 1 with the new sm
     * value, and onPostExecute clears the old items when cpg comes back as 1.
     */
    private void setOptionBtn(int num){
    	for (int i = 0; i < ivOptMenus.length; i++) {
			aq.id(idOptMenus[i]).image(R.mipmap.hope_sm_option);
		}
	
		aq.id(idOptMenus[num-1]).image(R.mipmap.hope_sm_option_on);
		subOptMenu = num;
		
		
		// Same footer restore as after a post: only when the list has no footer, even while an
		// earlier page request is still on its way.
		if(hope_lvList.getFooterViewsCount() == 0){
			hope_lvList.addFooterView(moreView);
		}

		// Without a network the screen closes, though the tab highlight and subOptMenu have
		// already changed.
		if(Utils.isNetworkAvailable(this)){
        	getHopeListAsync(1);
        }else{
        	common.showToast(getString(R.string.err_network2), Toast.LENGTH_SHORT);
     		onBackPressed();
        }
	}
    
    
    /**
     * Sends one heart for post idx. pos is the list position bound when the row was drawn; it is
     * passed through so the reply can update that item.
     */
    private void goHit(int idx, int pos){
		
    	String URL = "";
	 	URL += "https://www.service.example/mapp" + "";
	 	URL += "/hopehit.asp";
	 	
	 	
	 	String sPhone = storage.getConfigPn();
 		// Uses the same 10-to-11 character check and ak construction as hopeInputSave.
 		if(sPhone.length() < 10 || sPhone.length() > 11 ){
 			common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
  			onBackPressed();
 		}else{
 			
 			String encPhone = storage.getConfigPnEnc();
 			
 			/////////////////////////암복호화------------------------------------------------- 
 			String p1 = getString(R.string.domain);
 			String p2 = "5518";
 			
 			String param = common.str_replace(".", "#", p1)+"="+p2;
    		
 			String sMsg = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), param);
 			
 			Map<String, Object> params = new HashMap<String, Object>();
 			params.put("pn", encPhone);		
 			params.put("ak", sMsg);	
 			
 			// idx goes in as an Integer. This params map holds Objects, unlike the String-only map
 			// in getHopeListAsync.
 			params.put("idx", idx);
 			
 			aq.progress(R.id.progcir).ajax(URL, params, String.class, new AjaxCallback<String>() {
 				@Override
 				public void callback(String url, String sMsg, AjaxStatus status) {
 			
 					if(sMsg != null){
						String sAuth = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), sMsg);
						goHit_showResult(sAuth, pos);
					}else{
						common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT);
						return;
					}
 				}
 			});
 			///////////////////////////////////////////////////////////////
 		}
	}
    
    /**
     * On code 0000 the item at pos gets its hit count raised by one and its hit_rd set to 1. After
     * notifyDataSetChanged the adapter draws that row's filled heart and drops its click listener,
     * so the row can't be hearted again from this list. Other codes show desc, and an empty reply
     * or a parse error shows the generic wait message.
     */
    private void goHit_showResult(String result, int pos){
    	boolean noResult = false;

    	String code = "";
    	String desc = "";
    	if (result != null && !"".equals(result)) {

    		try {
    			JSONObject obj = new JSONObject(result);
    			JSONArray jsArray = obj.names();
    			JSONArray jsonArray = obj.toJSONArray(jsArray);
    			for (int i = 0; i < jsonArray.length(); i++) {
    	 			if (jsArray.getString(i).equals("code")) {
    	 				code = jsonArray.getString(i);
    	 			}
    	 			if (jsArray.getString(i).equals("desc")) {
    	 				desc = jsonArray.getString(i);
    	 			}
    	 		}
    			
    			if(code.equals("0000")){
    				BbsItem mItem = new BbsItem();
    				mItem = mBbsItem.get(pos); 
    				mItem.setHit(mItem.getHit() + 1 );
    				mItem.setHit_rd(1);
    		    	mBbsItem.set(pos, mItem);
    		    	
    		    	mHopeListAdapter.notifyDataSetChanged();
    			}else{
    				common.showToast(desc, Toast.LENGTH_SHORT);
    			}
    			
    		}catch (JSONException e) {
    			LOG.e("HopeList", e.toString());
	            noResult = true;
	        }catch (ArrayIndexOutOfBoundsException e) {
    			LOG.e("HopeList", e.toString());
	        	noResult = true;
	        }catch (Exception e) {
        		LOG.e("HopeList", e.toString());
        		noResult = true;
    		}
    	}else{
    		noResult = true;
    	}

    	if(noResult){
    		common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT);
    	}
    }
    
    /**
     * Builds a new dialog on each call. Clearing isShowNick on cancel (the 취소 button or the back
     * key) and on success allows it to open again.
     */
    private void showNickname(){
    	nickDialog = new Dialog(mContext, R.style.Theme_Transparent);  
  	 	nickDialog.setContentView(R.layout.pop_n);   
  	 	
  	 	
  	 	etNickname = (EditText)nickDialog.findViewById(R.id.popn_etNickname);
  		// Nicknames are capped at 20 characters here; the nn value in the server reply decides
  		// what is stored.
  		etNickname.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20)});
  		// Passed to the keyboard as a private IME option that asks it to start in Korean input.
  		etNickname.setPrivateImeOptions("defaultInputmode=korea;");
  		// The keyboard's search action submits, using the same blank check as checkNickname.
  		// Returning false leaves the editor's default handling of the action in place.
  		etNickname.setOnEditorActionListener(new OnEditorActionListener() {
    		@Override
    		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	
                	if(etNickname.getText().toString().trim().length() == 0){
                		new AlertDialog.Builder(mContext)
        		        .setTitle(getString(R.string.title_inputerror))
        		        .setMessage(getString(R.string.err_nick))
        		        .setPositiveButton(getString(R.string.title_confirm), 
        		        		new DialogInterface.OnClickListener() {
        		        	public void onClick(DialogInterface dialog, int which) {
        		        		etNickname.requestFocus();
        		        	}
        		        }).show();
                	}else{ 
                		sendNickname();
    		        }
            	}
                return false;
            }
    	});
  		
  		LinearLayout layoutBtn1 = (LinearLayout)nickDialog.findViewById(R.id.popn_layoutBtn1);
		LinearLayout layoutBtn2 = (LinearLayout)nickDialog.findViewById(R.id.popn_layoutBtn2);
		TextView btn1 = (TextView)nickDialog.findViewById(R.id.popn_tvBtn1);
		TextView btn2 = (TextView)nickDialog.findViewById(R.id.popn_tvBtn2);
		
		// The first button's layout and its text both submit, so a tap anywhere on that button
		// works.
		aq.id(layoutBtn1).clicked(new OnClickListener() {
			public void onClick(View v) {
				checkNickname();
			}
		});
		
		aq.id(btn1).clicked(new OnClickListener() {
			public void onClick(View v) {
				checkNickname();
			}
		});
		
		// Closing through the second button's layout or text clears isShowNick and hides the
		// keyboard opened for etNickname.
		aq.id(layoutBtn2).clicked(new OnClickListener() {
			public void onClick(View v) {
				nickDialog.dismiss();
				isShowNick = false;
				
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	    		imm.hideSoftInputFromWindow(etNickname.getWindowToken(), 0);
			}
		});
		
		aq.id(btn2).clicked(new OnClickListener() {
			public void onClick(View v) {
				nickDialog.dismiss();
				isShowNick = false;
				
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	    		imm.hideSoftInputFromWindow(etNickname.getWindowToken(), 0);
			}
		});
		
  		// Cancelable, so the back key closes the dialog through onCancel, which also clears the
  		// flag.
  		nickDialog.setCancelable(true);
  		nickDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
  			public void onCancel(DialogInterface dialog) {
  				isShowNick = false;
  			}
  		});
  	 	nickDialog.show();
    }
    
    /**
     * Blank or whitespace-only input shows an alert that puts focus back on the field; anything
     * else is sent.
     */
    private void checkNickname(){
    	if(etNickname.getText().toString().trim().length() == 0){
    		new AlertDialog.Builder(mContext)
    		.setTitle(getString(R.string.title_inputerror))
    		.setMessage(getString(R.string.err_nick))
    		.setPositiveButton(getString(R.string.title_confirm), 
    				new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int which) {
		    		etNickname.requestFocus();
		    	}
		    }).show();
    	}else{
    		sendNickname();
    	}
    }
    
    /**
     * Registers the nickname together with the current user's profile: name, birth date, birth
     * time, getBleap, sex and married values, each turned into a string. For a non-member these
     * are the defaults set in init_Config, for example bd=19800101 and bt=0000. The nickname is
     * trimmed before sending.
     */
    private void sendNickname(){
    	try{
    		
    		String URL = "";
		 	URL += "https://www.service.example/mapp" + "";
		 	URL += "/user_nick.asp";
		 	
		 	String sPhone = storage.getConfigPn();
	 		if(sPhone.length() < 10 || sPhone.length() > 11 ){
	 			common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
	  			onBackPressed();
	 		}else{
	 			
	 			String encPhone = storage.getConfigPnEnc();
	 			
	 			/////////////////////////암복호화------------------------------------------------- 
	 			String p1 = getString(R.string.domain);
	 			String p2 = "5518";
	 			
	 			String param = common.str_replace(".", "#", p1)+"="+p2;
	 			
	 			String sMsg = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), param);
	 			
	 			Map<String, Object> params = new HashMap<String, Object>();
	 			params.put("pn", encPhone);		
	 			params.put("ak", sMsg);	
	 			
	 			params.put("nm", mUser.getName());
	 			params.put("bd", mUser.getBymd());
	 			params.put("bt", mUser.getBtime());
	 			params.put("bs", mUser.getBleap()+"");
	 			params.put("sx", mUser.getSex()+"");
	 			params.put("wd", mUser.getMarried()+"");
	 			params.put("nk", etNickname.getText().toString().trim());
	 			
	 			aq.progress(R.id.progcir).ajax(URL, params, String.class, new AjaxCallback<String>() {
	 				@Override
	 				public void callback(String url, String sMsg, AjaxStatus status) {
	 					
	 					if(sMsg != null){
							String sAuth = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), sMsg);
							sendNickname_showResult(sAuth);
						}else{
							// A null reply here shows err_wait, where the other calls show
							// err_wait2.
							common.showToast(getString(R.string.err_wait), Toast.LENGTH_SHORT);
							return;
						}
	 				}
	 			});
	 			///////////////////////////////////////////////////////////////
	 		}
	 		
	    }catch (ArrayIndexOutOfBoundsException e) {
			LOG.e("HopeList", e.toString());
	    }catch (Exception e) {
			LOG.e("HopeList", e.toString());
	    }
    }
    
    /**
     * Reads code, desc and nn the same way as hopeInputSave_showResult. On 0000 the nickname the
     * server returns in nn, not the typed text, goes into mConfig and is saved by
     * db.updateConfig_Nick, so later touches and posts skip the dialog. The dialog then closes and
     * the flag clears. Other codes clear the field and keep the dialog open, and desc is shown in
     * both cases.
     */
    private void sendNickname_showResult(String result){
    	boolean noResult = false;

    	String code = "";
    	String desc = "";
    	String nn = "";
    	if (result != null && !"".equals(result)) {

    		try {
    			JSONObject obj = new JSONObject(result);
    			JSONArray jsArray = obj.names();
    			JSONArray jsonArray = obj.toJSONArray(jsArray);
    			for (int i = 0; i < jsonArray.length(); i++) {
    	 			if (jsArray.getString(i).equals("code")) {
    	 				code = jsonArray.getString(i); 
    	 			}
    	 			if (jsArray.getString(i).equals("desc")) {
    	 				desc = jsonArray.getString(i);
    	 			}
    	 			if (jsArray.getString(i).equals("nn")) {
    	 				nn = jsonArray.getString(i);
    	 			}
    	 		}
    			
    			if(code.equals("0000")){
    				isShowNick = false;
    				mConfig.setNick(nn);
    				
    				db.updateConfig_Nick(nn);
    				
    				nickDialog.dismiss();
    			}else{
    				etNickname.setText(null);
    			}
    			
    			common.showToast(desc, Toast.LENGTH_SHORT);
    			
    		}catch (JSONException e) {
    			LOG.e("HopeList", e.toString());
	            noResult = true;
	        }catch (ArrayIndexOutOfBoundsException e) {
    			LOG.e("HopeList", e.toString());
	        	noResult = true;
	        }catch (Exception e) {
        		LOG.e("HopeList", e.toString());
        		noResult = true;
    		}
    	}else{
    		noResult = true;
    	}

    	if(noResult){
    		common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT);
    	}
    }
    
    /**
     * Starts a page request with a fresh HopeListAsyncTask on each call. Only the footer click
     * checks for a load already running, through the circle's visibility.
     */
    private void getHopeListAsync(int page){
    	try {
    		String URL = "";
		 	URL += "https://www.service.example/mapp" + "";
		 	URL += "/hopelist.asp";
		 	
		 	// A stored value outside 10 to 11 characters closes the screen without making a
		 	// request.
		 	String sPhone = storage.getConfigPn();
	 		if(sPhone.length() < 10 || sPhone.length() > 11 ){
	 			common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
	  			onBackPressed();
	 		}else{
	 			
	 			String encPhone = storage.getConfigPnEnc();
	 			
	 			/////////////////////////암복호화------------------------------------------------- 
	 			String p1 = getString(R.string.domain);
	 			String p2 = "5518";
	 			
	 			String param = common.str_replace(".", "#", p1)+"="+p2;
	 			
	 			String sMsg = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), param);
	 			
	 			// Strings only, because HopeListAsyncTask copies each entry into a form field. The
	 			// page and subOptMenu are turned into text, so page 2 becomes pg=2.
	 			HashMap<String, String> params = new HashMap<String, String>();
	 			
	 			params.put("pn", encPhone);		
	 			params.put("ak", sMsg);	
	 			
	 			params.put("pg", page+"");
	 			params.put("sm", subOptMenu+"");
	 			
	 			new HopeListAsyncTask(this, params).execute(URL);
	 		}
    	
	    }catch (ArrayIndexOutOfBoundsException e) {
				LOG.e("HopeList", e.toString());
	   
	    }catch (Exception e) {
				LOG.e("HopeList", e.toString());
	    }
    }
    
	/**
	 * Posts the form to the given URL off the UI thread and fills mBbsItem from the JSON reply.
	 * The client is built when the task is constructed, on the caller's thread, so getHttpClient's
	 * certificate read also runs there.
	 */
	class HopeListAsyncTask extends AsyncTask<String, Void, String> {
    	/**
    	 * Timeouts are 3 s to connect, 30 s for socket reads and 30 s to get a pooled connection.
    	 */
    	private static final int REGISTRATION_TIMEOUT = 3 * 1000;
      	private static final int WAIT_TIMEOUT = 30 * 1000;
      	private final HttpClient httpclient = getHttpClient();
      	private final HttpParams params = httpclient.getParams();
      	HttpResponse response;
      	/**
      	 * content and error carry the outcome from doInBackground to onPostExecute. content holds
      	 * either the body or an exception message.
      	 */
      	private String content = null;
      	private boolean error = false;
      	private HashMap<String, String> mData = null;
      	private Context pContext;
      	public HopeListAsyncTask(Context pContext, HashMap<String, String> data) {
      		this.pContext = pContext;
      		mData = data;
      	}
      	
      	/**
      	 * Shows the loading circle, which the footer click checks before starting another request,
      	 * and the loading text.
      	 */
      	@Override
      	protected void onPreExecute() {
      		more_pbCircle.setVisibility(View.VISIBLE);
      		tvFooter.setText("불러오는중");
      	}
       	
      	protected String doInBackground(String... urls) {
      		try {
      			String URL = urls[0];
    		
    			HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
                HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
                ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
                HttpPost httppost = new HttpPost(URL);
                
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				// Each map entry becomes one form field, encoded as UTF-8.
				for (String key : mData.keySet()) {
					pairs.add(new BasicNameValuePair(key, mData.get(key)));
				}

                httppost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                response = httpclient.execute(httppost);

                // Only status 200 yields content. The body is read in full and turned into a
                // String with the platform default charset. Any other status sets error and closes
                // the response stream.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
               	 	ByteArrayOutputStream ostream = new ByteArrayOutputStream();
               	 	response.getEntity().writeTo(ostream);
               	 	ostream.close();
               	 	content = ostream.toString();
                }else{
               	 	error = true;
               	 	response.getEntity().getContent().close();
                }
      		}catch (ClientProtocolException e) {
                 error = true;
                 content = e.getMessage();
                 error = true;
                 cancel(true);
            }catch (IOException e) {
                 error = true;
                 content = e.getMessage();
                 error = true;
                 cancel(true);
    		}catch (Exception e) {
    			 error = true;
                 content = e.getMessage();
                 error = true;
                 cancel(true); 
    		}
      		// This 200 ms pause runs on the background thread after every request, successful or
      		// not.
      		try {
         	   	Thread.sleep(200);
            }catch (Exception e) {}
       	  
            return content;
      	}

      	/**
      	 * Runs in place of onPostExecute after cancel(true): it hides the circle, shows the page
      	 * error and closes the screen.
      	 */
      	protected void onCancelled(){
      		more_pbCircle.setVisibility(View.INVISIBLE);
      		Toast.makeText(pContext, getString(R.string.err_page), Toast.LENGTH_SHORT).show();
      		onBackPressed();
      		return;
      	}
      	
      	/**
      	 * An error or an empty body closes the screen. Otherwise cnt, cpg and tpg are read. cpg 1
      	 * means a fresh load, so old items are cleared and the list scrolls to the top; later
      	 * pages append. Each item's id, nm, bd, ht, dt, rd and my are copied into a BbsItem. A
      	 * JSON error is only logged, leaving the list as it was with the circle hidden.
      	 */
      	protected void onPostExecute(String result) {
      		more_pbCircle.setVisibility(View.INVISIBLE);
      		
      		if (error) {
      			Toast.makeText(pContext, getString(R.string.err_page), Toast.LENGTH_SHORT).show();
      			onBackPressed();
      		}else{
      			
	      		if (result != null && !"".equals(result)) {
					try {
						
						JSONObject obj = new JSONObject(result);
						
						int iTotCnt = obj.getInt("cnt");
						current_page = obj.getInt("cpg"); 
			    		total_page = obj.getInt("tpg"); 
			    		
			    		if(current_page == 1){
							mBbsItem.clear();
							hope_lvList.smoothScrollToPosition(0);
						}
			    		
			    		if(iTotCnt > 0){
			    			JSONArray jsonArray = obj.getJSONArray("items");
			    			
			    			for (int i = 0; i <jsonArray.length(); i++) {
			        			int sIdx = jsonArray.getJSONObject(i).getInt("id"); 
			        			String sNickname = jsonArray.getJSONObject(i).getString("nm");    
			        			String sBody = jsonArray.getJSONObject(i).getString("bd");  
			        			int sHit = jsonArray.getJSONObject(i).getInt("ht");  
			        			String sRegymd = jsonArray.getJSONObject(i).getString("dt");
			        			int sHitRd = jsonArray.getJSONObject(i).getInt("rd");
			        			int sMy = jsonArray.getJSONObject(i).getInt("my");  
			                    
			                    BbsItem mItem = new BbsItem(sIdx, sNickname, sBody, sHit, sRegymd, sHitRd, sMy);
			                    mBbsItem.add(mItem);
			                }
			    		}
			    		
	                    // With cnt 0 the footer stays and shows the empty-list text. If cpg is 1
	                    // and tpg is 0 or 1, total_page > current_page fails, so a click on it
	                    // does nothing.
	                    if(iTotCnt == 0){
	                    	tvFooter.setTextColor(Color.parseColor("#9D938E"));
	              			tvFooter.setLineSpacing(3, 1.0f);		//간격
	              			tvFooter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);		//font size
	              			tvFooter.setText("내용이 없습니다.");
	                    }else{
							tvFooter.setText("더보기");
	                    	// The footer is removed after the last page. Callers that reload must
	                    	// add it back first, when the list has none.
	                    	if(current_page == total_page){
								hope_lvList.removeFooterView(moreView);
							}
	                    }
	                    
	                    mHopeListAdapter.notifyDataSetChanged();
	                    
	                }catch (JSONException e) {
						Log.e("HopeList", e.toString());
					}catch (ArrayIndexOutOfBoundsException e) {
						Log.e("HopeList", e.toString());
					}catch (Exception e) {
						Log.e("HopeList", e.toString());
					}
				}else{
	      			Toast.makeText(pContext, getString(R.string.err_page), Toast.LENGTH_SHORT).show();
	      			onBackPressed();
	      		}
      		}
      	}
      	
      	/**
      	 * Builds a client whose https scheme trusts the certificate in the raw cert resource. The
      	 * file is read byte by byte, parsed as X.509 and stored under its subject name in an empty
      	 * KeyStore, which SSLSocketFactory uses as its trust store. Plain http stays on port 80.
      	 * Any exception falls back to a DefaultHttpClient with platform defaults.
      	 */
      	private HttpClient getHttpClient() {
      		try {
      			InputStream certInput = getResources().openRawResource(R.raw.cert);

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				String cert = null;

				try {
					int by = certInput.read();
					while (by != -1) {
						bos.write(by);
						by = certInput.read();
					}

					cert = new String(bos.toByteArray());
					certInput.close();

				} catch (IOException e) {
					e.printStackTrace();
				}

				certInput = new ByteArrayInputStream(cert.getBytes());
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				X509Certificate ca = (X509Certificate) cf.generateCertificate(certInput);
				String alias = ca.getSubjectX500Principal().getName();

				KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				keyStore.load(null, null);
				keyStore.setCertificateEntry(alias, ca);
				
				
				HttpParams xparams = new BasicHttpParams();
    	   	 	  	HttpProtocolParams.setVersion(xparams, HttpVersion.HTTP_1_1);
    	   	 	  	HttpProtocolParams.setContentCharset(xparams, HTTP.UTF_8);
    	
    	   	 	  	SchemeRegistry registry = new SchemeRegistry();
    	   	 	  	registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    	   	 	  	registry.register(new Scheme("https", new SSLSocketFactory(keyStore), 443));
    	   	 	  	// A thread-safe connection manager shares the HTTP/1.1 and UTF-8 parameters
    	   	 	  	// with the client built on it.
    	   	 	  	ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(xparams, registry);
    	   	 	  	return new DefaultHttpClient(manager,xparams);
				
      		}catch (Exception e) {
          
          		return new DefaultHttpClient();
      		}
        }
    }
	
	
	/**
	 * Draws the mBbsItem rows. It holds the same list object as the activity, so rows change when
	 * that list is edited and notifyDataSetChanged is called. Item ids are simply positions.
	 */
	public class HopeListAdapter extends ArrayAdapter<BbsItem> {
	    int m_nCount = 0;
	    public int curent = 10;
	    private Context mContext;
	    private LayoutInflater mInflater;
	    private int mResource;
	    private ArrayList<BbsItem> mList;
	    
	    public HopeListAdapter(Activity context, int resource, ArrayList<BbsItem> objects) {
	        super(context, resource, objects);
	        mContext = context;
	        mResource = resource;
	        mList = objects;
	        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    public int getCount() {
	        return mList.size();
	    }

	    public BbsItem getItem(int position) {
	        return mList.get(position);
	    }

	    public long getItemId(int position) {
	        return position;
	    }
	    
	    /**
	     * Reuses row views through ViewHolder. A new row is inflated with no parent, its children
	     * are looked up once and the holder is kept in the view's tag. Each shown field, including
	     * the heart's background and listener, is set on each bind, since a recycled row still
	     * carries the previous post's state.
	     */
	    public View getView(final int position, View convertView, ViewGroup parent) {

	        final BbsItem objBean;
	        ViewHolder holder;
	        if (convertView == null) {
	            convertView = mInflater.inflate(mResource, null);
	            holder = new ViewHolder();
	            holder.bbs_ivIcon = (ImageView) convertView.findViewById(R.id.bbs_ivIcon);
	            holder.bbs_tvNickname = (TextView) convertView.findViewById(R.id.bbs_tvNickname);
	            holder.bbs_tvRegymd = (TextView) convertView.findViewById(R.id.bbs_tvRegymd);
	            holder.bbs_tvBody = (TextView) convertView.findViewById(R.id.bbs_tvBody);
	            
	            holder.bbs_tvHit = (TextView) convertView.findViewById(R.id.bbs_tvHit);
	            holder.bbs_layoutHeart = (LinearLayout) convertView.findViewById(R.id.bbs_layoutHeart);
	        
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }

	        // position + 1 <= size is the same as position < size; outside that range the row is
	        // returned as it is.
	        if (mList != null && position+1 <= mList.size()) {
	            objBean = getItem(position);
	            
	            holder.bbs_ivIcon.setImageResource(R.mipmap.hope_icon);
	        	
	        	// Blank values are set too, so a recycled view drops another post's nickname, date
	        	// or body.
	        	if (holder.bbs_tvNickname != null) {
	                String sInfo = objBean.getNickname();
	                holder.bbs_tvNickname.setText(sInfo);
	            }
	            
	            if (holder.bbs_tvRegymd != null) {
	           		String sInfo = objBean.getRegymd();
	                holder.bbs_tvRegymd.setTextColor(Color.parseColor("#9b9b9b"));
	                holder.bbs_tvRegymd.setText(sInfo);
	            }
	            
	            if (holder.bbs_tvBody != null) {
	            	String sInfo = objBean.getBody();
	                holder.bbs_tvBody.setText(sInfo);
	            }
	            
	            // In the heart cases, another user's post not yet hearted (my 0, rd 0) shows the
	            // empty heart and calls goHit with the post id and this position. One already
	            // hearted (rd not 0) shows the filled heart, and the user's own post (my not 0)
	            // shows the empty heart. Only the first case keeps a click listener.
	            if(objBean.getMy() == 0){
	        		//내가 등록하 것은 하트 안눌리게..
		            if(objBean.getHit_rd() == 0){
		            	holder.bbs_layoutHeart.setBackgroundResource(R.mipmap.heart_icon);
		            	holder.bbs_layoutHeart.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								goHit(objBean.getId(), position);
							}
						});
		            }else{
		            	holder.bbs_layoutHeart.setBackgroundResource(R.mipmap.heart_icon_on);
		            	holder.bbs_layoutHeart.setOnClickListener(null);
		            }
	            }else{
	            	holder.bbs_layoutHeart.setBackgroundResource(R.mipmap.heart_icon);
	            	holder.bbs_layoutHeart.setOnClickListener(null);
	            }
	            
	            if (holder.bbs_tvHit != null) {
	            	holder.bbs_tvHit.setText(objBean.getHit()+"");
	            }
	          
	        }
	        
	        return convertView;
	    }
	    

	    @Override
	    public void notifyDataSetChanged() {
	        super.notifyDataSetChanged();
	    }

	    /**
	     * Drops the inflater, list and context references when the adapter is collected, then lets
	     * ArrayAdapter finalize.
	     */
	    protected void finalize() throws Throwable {
	        
	        free();
	        super.finalize();
	    }

	    private void free() {
	        mInflater = null;
	        mList = null;
	        mContext = null;
	    }

	    /**
	     * Caches a row's child views so getView skips findViewById on reused rows. A view missing
	     * from the layout leaves a null field, which getView checks for each text view.
	     */
	    public class ViewHolder {
	        public ImageView bbs_ivIcon;
	        public TextView bbs_tvNickname;
	        public TextView bbs_tvRegymd;
	        public TextView bbs_tvBody;
	        
	        public TextView bbs_tvHit;
	        public LinearLayout bbs_layoutHeart;
	    }

	}

}
