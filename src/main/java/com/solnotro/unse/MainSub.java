/*
 * Shows a list of menu items fetched from the server for one top menu, option and sub tab, and
 * sends a tapped item to a free result page, a tarot screen, a dream screen or a paid flow.
 * UnseMenuAsyncTask posts the form built in getUnseMenuAsync and fills arrayOfList, which
 * MenuListAdapter shows. A tap stores the item in selectItem, and items that need a second person
 * first take one from popUList into uUser. Paid items go through reviewCheck, a drawPopMsg popup
 * and then pointCheck; each request sends getUseInfo output encoded by common.setFortune82 and
 * decodes the reply before parsing it. mConfig holds the point balance and the two values used for
 * that encoding, and init_Config reloads it on create and on resume.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own OnItemClickListener: onCreate registers it on sm_lvList, so list taps
 * arrive in onItemClick.
 */
public class MainSub extends Activity implements OnItemClickListener {
	private Context mContext;	
	private DBAdapter db;
	private Common common;
	/**
	 * AQuery bound to this activity. aq.id(...) finds views in its layout, and
	 * aq.progress(...).ajax(...) runs the review and point requests while showing the progcir
	 * spinner.
	 */
	private AQuery aq;	
	/**
	 * mUser is the registered user, or the guest values, whose data goes with every request. uUser
	 * is the second person picked in popUList. Its id is reset to 0 on each item tap, so
	 * single-person items send uidx 0.
	 */
	private User mUser, uUser;
	/**
	 * Holds the stored point balance (getMp) and the two values (getEk, getEi) passed to every
	 * setFortune82 call. init_Config replaces it from the database.
	 */
	private ConfigItem mConfig;
	private Fortune82App f82app;
	/**
	 * Top and bottom bars, filled by init_Config with the user summary and the comma-formatted
	 * balance.
	 */
	private MenuTop  top;
	private MenuBottom bottom;	
	/**
	 * Spinner shared with UnseMenuAsyncTask, which shows it before the list request and hides it
	 * afterwards. The same view id is also given to aq.progress for the other requests.
	 */
	private ProgressBar waitProgress;
	/**
	 * Replaced whole by each list response. onItemClick indexes it by list position, so it has to
	 * match what the adapter shows.
	 */
	List<Item> arrayOfList;
  	MenuListAdapter adapter;    
  	private AppStorage storage;
	
	/**
	 * The five option controls are kept as parallel id arrays, where index i is option number i+1
	 * in setOptionBtn. The ImageView and LinearLayout arrays are only read for their lengths; the
	 * views themselves are reached through aq by id.
	 */
	ImageView[] ivOptMenus = new ImageView[5]; 
	int[] idOptMenus = {R.id.sm_ivOpt1, R.id.sm_ivOpt2, R.id.sm_ivOpt3, R.id.sm_ivOpt4, R.id.sm_ivOpt5};
	ImageView[] ivOptTitles = new ImageView[5]; 
	int[] idOptTitles = {R.id.sm_ivTitle1, R.id.sm_ivTitle2, R.id.sm_ivTitle3, R.id.sm_ivTitle4, R.id.sm_ivTitle5};	  	
	LinearLayout[] llOptMenus = new LinearLayout[5]; 
	int[] idllOptMenus = {R.id.sm_layoutTap1, R.id.sm_layoutTap2, R.id.sm_layoutTap3, R.id.sm_layoutTap4, R.id.sm_layoutTap5};	
	/**
	 * Menu selection sent as m, m2 and st in the list request. subTopMenu comes from the stm extra
	 * (default 1), subOptMenu from opt (default 0, meaning no option chosen), and subTabMenu
	 * starts at 1.
	 */
	public int subTopMenu, subOptMenu, subTabMenu; 
	/**
	 * Purchase index read from the ix key of the review check reply. Popup type 5 passes it as rno
	 * to reopen an earlier result, and it is reset to 0 before each check.
	 */
	int review_idx;
	/**
	 * True while the registration popup (type 1) is open, so a second init_Config from onResume
	 * does not stack another copy.
	 */
	boolean isShowReg = false;
	
	/**
	 * Converts dp sizes to pixels in popUList; for example a 200 dp scroll area at density 2.0 is
	 * 400 px high.
	 */
	float screenDensity;	 
	int screenWidth, screenHeight;
	ListView sm_lvList;	
	/**
	 * Item tapped last. The popups, checkReview, getUseInfo and both result handlers read it, so
	 * it has to stay set until the request for that item has been handled.
	 */
	Item selectItem;
	/**
	 * Opposite-sex users loaded by popUList; its row listeners hold items of this list.
	 */
	List<User> arrayOfYours = null;	
	/**
	 * Sets up the helpers and opens the database, reads the menu selection from the intent, and
	 * builds the option and tab controls. It then either starts from the given option, which runs
	 * its own fetch, fetches the list with m2=0, or closes with a toast when there is no network.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainsub);
		mContext = this;
		common = new Common(this);	
		storage = new AppStorage(this);
		db = new DBAdapter(mContext);
		// Opened here and closed in onDestroy; init_Config, popUList and pointCheck_showResult use
		// it in between.
		db.open();	
		aq = new AQuery(this);
		mUser = new User();
		uUser = new User();
		mConfig = new ConfigItem();	
		top = new MenuTop(this);
		bottom = new MenuBottom(this);
		// The application object is cast to Fortune82App. It holds the v1 value that checkReview
		// and getUseInfo set and read.
		f82app = (Fortune82App)getApplicationContext();
		
		Intent Mintent = getIntent();
		subTopMenu = Mintent.getIntExtra("stm", 1);
		subOptMenu = Mintent.getIntExtra("opt", 0);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);	
		screenWidth = dm.widthPixels;	
		screenHeight = dm.heightPixels;
		screenDensity = dm.density;
		subTabMenu = 1;
		// The sub tab row is made visible and wired only for top menu 1; every other menu keeps
		// subTabMenu at 1.
		if(subTopMenu == 1) init_SubTab();			
		// Needs subTopMenu already set, because option 4 is hidden for top menus 1 and 6.
		init_OptMenu();
    	init_Config();
    	// Both views are looked up before any fetch can start. setOptionBtn just below may start
    	// UnseMenuAsyncTask, whose onPreExecute shows waitProgress and whose onPostExecute fills
    	// sm_lvList.
    	waitProgress = (ProgressBar)findViewById(R.id.progcir);
    	sm_lvList = (ListView)findViewById(R.id.sm_lvList);    	
    	sm_lvList.setOnItemClickListener(this);
    	// With an option passed in, setOptionBtn both highlights it and runs the fetch, so
    	// getUnseMenuAsync is not called a second time here.
    	if(subOptMenu > 0){
    		setOptionBtn(subOptMenu);				    		
    	}else if(Utils.isNetworkAvailable(this)){
	    	getUnseMenuAsync();
	    }else{
	    	common.showToast(getString(R.string.err_network), Toast.LENGTH_SHORT);
	    	this.finish();	    
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	    }    	
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();	    
	    db.close();
	    // Detaching the adapter lets the list drop its views and its reference to arrayOfList.
	    sm_lvList.setAdapter(null);	    	    
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		init_Config();
	}

	@Override
	public void onBackPressed() {
		// Finishes with a fade. Error paths in setSubTabBtn, setOptionBtn and the request methods
		// also call this to leave the screen.
		this.finish();	
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);			
	}
	
	/**
	 * Builds a popup from layout pop1, where n picks the buttons and what the main button does.
	 * Newlines in the message become <br/> before it is rendered as HTML, so callers may pass
	 * either form. Any n outside 1 to 6 gets a confirm and a cancel button that both only dismiss.
	 */
	private void drawPopMsg(int n, String sTitle, String result) {  //1:alert, 2:confirm point use, 3:confirm charge, 4:confirm review1, 5:confirm review2, 6:add partner
		final int popType = n;
		String resultTxt = result;
    	final Dialog dialog = new Dialog(MainSub.this, R.style.Theme_Transparent);
        dialog.setContentView(R.layout.pop1);
        LinearLayout layoutBox = (LinearLayout)dialog.findViewById(R.id.pop_layoutBox);            
        layoutBox.setBackgroundResource(R.mipmap.pop_box_bg2);  
        TextView tvTitle = (TextView)dialog.findViewById(R.id.pop_tvTitle);
        tvTitle.setText(sTitle);
        ImageView ivIcon = (ImageView)dialog.findViewById(R.id.pop_ivIcon);
        ivIcon.setVisibility(View.GONE);        
        // Html.fromHtml ignores raw newlines, so they are turned into <br/> here to keep line
        // breaks.
        resultTxt = common.str_replace_i("\n", "<br/>", resultTxt);
        TextView tvMsg = (TextView)dialog.findViewById(R.id.pop_tvMsg);
        tvMsg.setText(Html.fromHtml(resultTxt));                       
        
        LinearLayout layoutBtn1 = (LinearLayout)dialog.findViewById(R.id.pop_layoutBtn1);
        LinearLayout layoutBtn2 = (LinearLayout)dialog.findViewById(R.id.pop_layoutBtn2);
        TextView tvBtn1 = (TextView)dialog.findViewById(R.id.pop_tvBtn1);
        TextView tvBtn2 = (TextView)dialog.findViewById(R.id.pop_tvBtn2);
        
	    // Registration prompt: it cannot be cancelled and has one button. isShowReg stays true
	    // until that button opens UserList on its first tab.
	    if(popType == 1){ //alert
	    	dialog.setCancelable(false);	        
	    	isShowReg = true;
	        tvBtn1.setText("사용자 등록");
	        layoutBtn2.setVisibility(View.GONE);
	        layoutBtn1.setVisibility(View.VISIBLE);
	        layoutBtn1.setBackgroundResource(R.mipmap.pop_bottom_bg4);
	        layoutBtn1.setOnClickListener(new OnClickListener() {
			     public void onClick(View v) {
			    	 dialog.dismiss();
			    	 isShowReg = false;
			    	 Intent intent =new Intent(mContext, UserList.class);
			         intent.putExtra("seltab", 0);
			         startActivity(intent);
			         overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			     }
			  });	
	    }else if(popType == 2){
	    	dialog.setCancelable(true);	        
	        tvBtn1.setText(getString(R.string.title_confirm));
	        tvBtn2.setText(getString(R.string.title_cancel));
	        layoutBtn1.setVisibility(View.VISIBLE);
	        layoutBtn1.setOnClickListener(new OnClickListener() {
			     public void onClick(View v) {
			    	 dialog.dismiss();
			    	 pointCheck();
			     }
			  });	
	        layoutBtn2.setVisibility(View.VISIBLE);
	        layoutBtn2.setOnClickListener(new OnClickListener() {
			     public void onClick(View v) {
			    	 dialog.dismiss();
			     }
			  });
	    }else if(popType == 3){
	    	dialog.setCancelable(true);	        
	        tvBtn1.setText(getString(R.string.title_confirm));
	        tvBtn2.setText(getString(R.string.title_cancel));
	        layoutBtn1.setVisibility(View.VISIBLE);
	        layoutBtn1.setOnClickListener(new OnClickListener() {
			     public void onClick(View v) {
			    	 dialog.dismiss();
			    	 Intent intent = new Intent(mContext, AddList.class);
		    		 intent.putExtra("stm", 0);
		    		 intent.putExtra("stb", 1);
				     intent.putExtra("seltab", 0);
				     intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
				     startActivity(intent);
				     overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);							    	 
			     }
			  });	
	        layoutBtn2.setVisibility(View.VISIBLE);
	        layoutBtn2.setOnClickListener(new OnClickListener() {
			     public void onClick(View v) {
			    	 dialog.dismiss();
			     }
			  });
	    }else if(popType == 4){  //reviewcheck(1)
	    	dialog.setCancelable(true);	
	    	tvBtn1.setText("새로보기");
	        tvBtn2.setText(getString(R.string.title_cancel));
	        layoutBtn1.setVisibility(View.VISIBLE);
	        layoutBtn1.setOnClickListener(new OnClickListener() {
			     public void onClick(View v) {
			    	 dialog.dismiss();			    	 
					 Intent intent =new Intent(mContext, Tarot.class);
		    		 intent.putExtra("stm", subTopMenu);
		    		 intent.putExtra("mcode", selectItem.getCode());  //menu code
		    		 intent.putExtra("mtype", selectItem.getMType());
		    		 intent.putExtra("title", selectItem.getTitle());
		    		 intent.putExtra("pt", selectItem.getPay());
		    		 startActivity(intent);
		    		 overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);			    	
			     }
			  });	
	        layoutBtn2.setVisibility(View.VISIBLE);
	        layoutBtn2.setOnClickListener(new OnClickListener() {
			     public void onClick(View v) {
			    	 dialog.dismiss();
			     }
			  });
	    }else if(popType == 5){ //reviewcheck(2)
	    	dialog.setCancelable(true);	        
	        tvBtn1.setText("다시보기");
	        tvBtn2.setText(getString(R.string.title_cancel));
	        layoutBtn1.setVisibility(View.VISIBLE);
	        layoutBtn1.setOnClickListener(new OnClickListener() {
			     public void onClick(View v) {
			    	 dialog.dismiss();				    	 
					 Intent intent =new Intent(mContext, WebActivity.class);
		    		 intent.putExtra("stm", subTopMenu);
		    		 intent.putExtra("mcode", selectItem.getCode());  //menu code			    		 
		    		 intent.putExtra("ftype", selectItem.getFType()); //결과페이지 type
		    		 intent.putExtra("uidx", uUser.getId());
		    		 intent.putExtra("rno", review_idx);
		    		 startActivity(intent);
		    		 overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);			    	
			     }
			  });	
	        layoutBtn2.setVisibility(View.VISIBLE);
	        layoutBtn2.setOnClickListener(new OnClickListener() {
			     public void onClick(View v) {
			    	 dialog.dismiss();
			     }
			  });
	    }else if(popType == 6){
	    	dialog.setCancelable(false);	        
	        tvBtn1.setText("이성사용자추가");
	        layoutBtn2.setVisibility(View.GONE);
	        layoutBtn1.setVisibility(View.VISIBLE);
	        layoutBtn1.setBackgroundResource(R.mipmap.pop_bottom_bg2);
	        layoutBtn1.setOnClickListener(new OnClickListener() {
			     public void onClick(View v) {
			    	 dialog.dismiss();
			    	 Intent intent =new Intent(mContext, UserList.class);
		    		 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			         intent.putExtra("seltab", 0);
			         startActivity(intent);
			         overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			         MainSub.this.finish();	
			     }
			  });	
	        tvBtn2.setText(getString(R.string.title_cancel));
	        layoutBtn2.setVisibility(View.VISIBLE);
	        layoutBtn2.setBackgroundResource(R.mipmap.pop_bottom_bg3);
	        layoutBtn2.setOnClickListener(new OnClickListener() {
			     public void onClick(View v) {
			    	 dialog.dismiss();
			     }
			  });	        
	    }else{
	    	dialog.setCancelable(true);	        
	        tvBtn1.setText(getString(R.string.title_confirm));
	        tvBtn2.setText(getString(R.string.title_cancel));
	        layoutBtn1.setVisibility(View.VISIBLE);
	        layoutBtn1.setOnClickListener(new OnClickListener() {
			     public void onClick(View v) {
			    	 dialog.dismiss();
			     }
			  });
	        layoutBtn2.setVisibility(View.VISIBLE);
	        layoutBtn2.setOnClickListener(new OnClickListener() {
			     public void onClick(View v) {
			    	 dialog.dismiss();	
			     }
			  });	        
	    }
	    dialog.show();
	}
	
	/**
	 * Sets all five option icons to the unselected image. It then wires the title, the tap area
	 * and the icon of each option to setOptionBtn with its 1-based number. For top menus 1 and 6
	 * the fourth option (index 3) is hidden in all three views instead of wired.
	 */
	private void init_OptMenu(){	 		
    	for(int i=0; i<ivOptMenus.length; i++){
    		aq.id(idOptMenus[i]).image(R.mipmap.sm_option);
    	}
    	for(int i=0; i<ivOptTitles.length; i++){		 				
    		// Copied into a final local so each listener keeps its own number; the listener built
    		// at i=2 calls setOptionBtn(3).
    		final int selectedOpt = i+1;
    		if(i==3 && (subTopMenu == 1 || subTopMenu == 6)){ //4번째 옵션 숨김
    			aq.id(idOptTitles[i]).gone();
    		}else{
		    	aq.id(idOptTitles[i]).clicked(new OnClickListener(){
		            public void onClick(View v){
		            	setOptionBtn(selectedOpt);
		            }
		        });
    		}
    	}	
    	for(int i=0; i<llOptMenus.length; i++){		    		
    		final int selectedOpt = i+1;
    		if(i==3 && (subTopMenu == 1 || subTopMenu == 6)){
    			aq.id(idllOptMenus[i]).gone();
    		}else{
    			aq.id(idllOptMenus[i]).clicked(new OnClickListener(){
		            public void onClick(View v){
		            	setOptionBtn(selectedOpt);		            	 
		            }
		        });
    		}
    	}    	
    	for(int i=0; i<ivOptMenus.length; i++){
    		final int selectedOpt = i+1;
    		if(i==3 && (subTopMenu == 1 || subTopMenu == 6)){
    			aq.id(idOptMenus[i]).gone();
    		}else{
	    		aq.id(idOptMenus[i]).clicked(new OnClickListener(){
		             public void onClick(View v){
		            	 setOptionBtn(selectedOpt);
		             }
	        	});
    		}
    	}    	
	}
	
	/**
	 * This runs from both onCreate and onResume, so the point balance and the selected user are
	 * refreshed whenever the screen comes back. With no registered member, the default guest
	 * values fill the top bar, and popup type 1 sends the user to registration, unless it is
	 * already showing. Any exception is only logged.
	 */
	private void init_Config(){
		try{
			f82app.setInit();
			mConfig = db.getConfigItem();
			if(db.countMember() > 0){ //등록 사용자가 있으면
				mUser = db.getSelectUser();
				MainActivity.isMember = true;
			}else{
				if(!isShowReg) drawPopMsg(1, getString(R.string.title_info), getString(R.string.err_nouser));
				MainActivity.isMember = false;
				mUser.setName("손님");
				mUser.setBymd("19800101");
				mUser.setBtime("0000");
				mUser.setBleap(1);
				mUser.setSex(1);
				mUser.setMarried("N");	
			}
			// The birth date is read as yyyyMMdd text, so the guest value 19800101 shows as
			// 1980.01.01. A value shorter than 8 characters throws here, and the catch below skips
			// the bar setup.
			String sInfo = mUser.getName()+" "+mUser.getBymd().substring(0, 4)+"."+mUser.getBymd().substring(4, 6)+"."+mUser.getBymd().substring(6, 8)+" ";
		    // The top bar gets the menu number, the user summary and the balance with thousands
		    // separators.
		    top.init(subTopMenu, sInfo, common.addComma(mConfig.getMp()));
			top.showTopMenu(true);
			top.setDreamText(null);	            		    
		    bottom.init(0);				
		}catch(Exception e){
			LOG.e("MainSub", "initConfig="+e.toString());
		}
	}	
	
	/**
	 * Shows the two-tab row and sends each tab to setSubTabBtn.
	 */
	private void init_SubTab(){
		aq.id(R.id.layout_subTab).visible();    	
		aq.id(R.id.layout_subTab1).clicked(new OnClickListener(){
            public void onClick(View v){
            	setSubTabBtn(1);
            }
        });
		aq.id(R.id.layout_subTab2).clicked(new OnClickListener(){
            public void onClick(View v){
            	setSubTabBtn(2);
            }
        });
    }	
	
	/**
	 * Highlights tab n with the active background and yellow text; any n other than 1 is treated
	 * as tab 2. It then stores n and fetches the list again, or leaves the screen when there is no
	 * network.
	 */
	private void setSubTabBtn(int n){
		if(n == 1){
			aq.id(R.id.layout_subTab1).background(R.drawable.ptn_sub_tab_bg_ov);
	    	aq.id(R.id.layout_subTab2).background(R.drawable.ptn_sub_tab_bg);
	    	aq.id(R.id.tv_subTab1).textColor(getResources().getColor(R.color.yellow));
	    	aq.id(R.id.tv_subTab2).textColor(getResources().getColor(R.color.white));
		}else{
			aq.id(R.id.layout_subTab1).background(R.drawable.ptn_sub_tab_bg);
	    	aq.id(R.id.layout_subTab2).background(R.drawable.ptn_sub_tab_bg_ov);
	    	aq.id(R.id.tv_subTab1).textColor(getResources().getColor(R.color.white));
	    	aq.id(R.id.tv_subTab2).textColor(getResources().getColor(R.color.yellow));
		}
    	// Has to be set before getUnseMenuAsync, which sends it as st.
    	subTabMenu = n;
    	if(Utils.isNetworkAvailable(this)){
	    	f82app.setInit();
	    	getUnseMenuAsync();
	    }else{
	    	common.showToast(getString(R.string.err_network), Toast.LENGTH_SHORT);
			onBackPressed();
	    }
	}
	
	/**
	 * n must be 1 to 5, because n-1 indexes idOptMenus: 0 or 6 throws
	 * ArrayIndexOutOfBoundsException. All icons are reset first, so only one option looks
	 * selected.
	 */
	private void setOptionBtn(int n){ //n : 1부터 시작하는 옵션 번호
		for(int k=0; k<ivOptMenus.length; k++){
    		aq.id(idOptMenus[k]).image(R.mipmap.sm_option);
    	}
    	aq.id(idOptMenus[n-1]).image(R.mipmap.sm_option_on);
    	// Stored before the fetch, which sends it as m2.
    	subOptMenu = n;
		if(Utils.isNetworkAvailable(this)){
	    	f82app.setInit();
	    	getUnseMenuAsync();
	    }else{
	    	common.showToast(getString(R.string.err_network), Toast.LENGTH_SHORT);
			onBackPressed();
	    }
	}	

	/**
	 * Stores the tapped item and clears uUser's id. Items with FType 2 need a partner from
	 * popUList first, and all others go straight to checkReview.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectItem = arrayOfList.get(position);
		// Only the id is cleared, so uUser's other fields keep an earlier pick. getUseInfo reads
		// them only for FType 2 items, which always pass through popUList.
		uUser.setId(0);
	    if(selectItem.getFType() == 2){
	    	popUList();
	    }else{
	    	checkReview();	
	    }		
	}	
	
	/**
	 * Lists stored users of the opposite sex to mUser. Picking one sets uUser and continues with
	 * checkReview; with none stored, popup type 6 opens instead.
	 */
	private void popUList(){  //이성 데이터 선택 LIST
		int sex = mUser.getSex(); //반대 성별의 사용자 조회
		// Sex values are 1 and 2, and any value other than 1 searches for sex 1.
		if(sex == 1) sex = 2;
		else sex = 1;
		arrayOfYours = db.getAllUsers(sex);
	    if(arrayOfYours.isEmpty()){
	    	drawPopMsg(6, getString(R.string.title_info), getString(R.string.err_uinfo)); 	    	
	    }else{
	    	final Dialog dialog = new Dialog(MainSub.this, R.style.Theme_Transparent);
	        dialog.setContentView(R.layout.pop1);
	        LinearLayout layoutBox = (LinearLayout)dialog.findViewById(R.id.pop_layoutBox);            
	        layoutBox.setBackgroundResource(R.mipmap.pop_box_bg2);  
	        TextView tvTitle = (TextView)dialog.findViewById(R.id.pop_tvTitle);
	        tvTitle.setText(mUser.getName()+"님의 이성정보");
	        ImageView ivIcon = (ImageView)dialog.findViewById(R.id.pop_ivIcon);
	        ivIcon.setVisibility(View.GONE);        
	        LinearLayout layoutMsg = (LinearLayout)dialog.findViewById(R.id.pop_layoutMsg);
	        TextView tvMsg = (TextView)dialog.findViewById(R.id.pop_tvMsg);
	        tvMsg.setVisibility(View.GONE);
	        // The scroll area has a fixed height of 200 dp, so long lists scroll inside the popup.
	        ScrollView scrollView = new ScrollView(this);
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(200*screenDensity));
            scrollView.setLayoutParams(params); 
	        LinearLayout ll = new LinearLayout(this);
	        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);	        
            ll.setLayoutParams(params);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.CENTER);
	        // Each row reads as name, then sex, marital status ("N" counts as single) and birth
	        // date as yyyy.mm.dd in brackets.
	        for(int i=0; i < arrayOfYours.size(); i++){
	        	final User you = arrayOfYours.get(i);
	        	StringBuilder info = new StringBuilder();
	        	info.append(you.getName()).append(" (");
	        	if(you.getSex() == 1) info.append("남, ");
	        	else info.append("여, ");
	        	if(you.getMarried().equals("N")) info.append("미혼, ");
	        	else info.append("기혼, ");
	        	info.append(you.getBymd().substring(0, 4)).append(".");
	        	info.append(you.getBymd().substring(4, 6)).append(".");
	        	info.append(you.getBymd().substring(6, 8)).append(")");	        	
	        	TextView bt1 = new TextView(this);
	        	params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        	bt1.setPadding(0, (int)(10*screenDensity), 0, (int)(10*screenDensity));
	        	bt1.setLayoutParams(params);          	
	        	bt1.setTextColor(Color.parseColor("#9d938e"));
	        	bt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	        	bt1.setPaintFlags(bt1.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
	        	bt1.setText(info.toString());  	
	        	bt1.setOnClickListener(new OnClickListener() {
		            public void onClick(View v) {
		               dialog.dismiss();	
		               // The captured user object becomes uUser. getUseInfo then sends its fields
		               // under the *2 keys, and the free or review routes send its id as uidx.
		               uUser = you;
		               checkReview();
		            }
		        });            
	        	ll.addView(bt1);
	        	// A 1 dp separator follows every row except the last, and the first three rows
	        	// always get one. With 5 users, rows 0 to 3 get a separator; with 2 users, both
	        	// rows do.
	        	if(i<3 || i<arrayOfYours.size()-1 ){
		            LinearLayout ll2 = new LinearLayout(this);
		            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(1*screenDensity));		            
		            params.setMargins(0, (int)(5*screenDensity), 0, (int)(5*screenDensity));
		            ll2.setLayoutParams(params);
		            ll2.setBackgroundColor(Color.parseColor("#d8d0c8"));	
		            ll.addView(ll2);
	        	}
	        }
	        scrollView.addView(ll);
	        layoutMsg.addView(scrollView);
	        
	        LinearLayout layoutBtn1 = (LinearLayout)dialog.findViewById(R.id.pop_layoutBtn1);
	        LinearLayout layoutBtn2 = (LinearLayout)dialog.findViewById(R.id.pop_layoutBtn2);
	        TextView tvBtn1 = (TextView)dialog.findViewById(R.id.pop_tvBtn1);	      
	        // Only the cancel button is shown, and it dismisses without choosing a partner.
	        tvBtn1.setText(getString(R.string.title_cancel));
	        layoutBtn2.setVisibility(View.GONE);
	        layoutBtn1.setVisibility(View.VISIBLE);
	        layoutBtn1.setBackgroundResource(R.mipmap.pop_bottom_bg4);
	        layoutBtn1.setOnClickListener(new OnClickListener() {
			     public void onClick(View v) {
			    	 dialog.dismiss();	
			     }
		    });	    	    
		    dialog.setCancelable(true);
		    dialog.show();
	    }
	}
	
	/**
	 * Builds a new adapter over the current arrayOfList. onPostExecute calls it after each
	 * non-empty list response.
	 */
	public void setAdapterToListview() {
		adapter = new MenuListAdapter(this, R.layout.row, arrayOfList, false, subTopMenu);
		sm_lvList.setAdapter(adapter);  						
	} 
	
	/**
	 * Picks the route for selectItem by code and price. Code 4001 opens DreamMain with no check.
	 * Price 0 outside codes 5000 to 6000 opens WebActivity directly. Everything else, including
	 * free codes in that range, goes to the server review check.
	 */
	private void checkReview(){		
		int mpt = selectItem.getPay(); //makePoint : 구매할 포인트
		if(selectItem.getCode() == 4001){ //꿈풀이 경우
			Intent intent =new Intent(mContext, DreamMain.class);
			intent.putExtra("stm", subTopMenu);	
    		intent.putExtra("mcode", selectItem.getCode());
    		startActivity(intent);
    		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    		return;
		}
		// For codes 2001 to 2999 and 6001 to 7999, v1 on the app object is set to 2022 here, so it
		// already holds that value on the free route, which never calls getUseInfo.
		if((selectItem.getCode() > 2000 && selectItem.getCode() < 3000) || (selectItem.getCode() > 6000 && selectItem.getCode() < 8000)){
			f82app.setV1(Integer.toString(2022));
		}
		// For example, code 1005 at price 0 opens WebActivity, while code 5003 at price 0 goes to
		// reviewCheck.
		if(mpt == 0 && (selectItem.getCode()<5000 || selectItem.getCode()>6000)){ //무료 메뉴 (타로 제외)
			Intent intent =new Intent(mContext, WebActivity.class);
			intent.putExtra("stm", subTopMenu);
			intent.putExtra("mcode", selectItem.getCode());  //menu code
			intent.putExtra("ftype", selectItem.getFType());
			intent.putExtra("uidx", uUser.getId());
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}else{ // > 유료
			reviewCheck();
		}		
	}	
	
	/**
	 * Builds the key=value&... string that reviewCheck and pointCheck encode and send as info. It
	 * holds mUser's name, birth date, birth time, leap flag, sex and marital status, uUser's
	 * fields as the *2 keys for FType 2 items, and a v1/v2 pair chosen by code.
	 */
	private String getUseInfo(){  //reviewcheck & pointcheck
		int code = selectItem.getCode();
		StringBuilder info = new StringBuilder();
		info.append("nm=").append(mUser.getName());
		info.append("&bd=").append(mUser.getBymd());
		info.append("&bt=").append(mUser.getBtime());
		info.append("&bs=").append(mUser.getBleap());
		info.append("&sx=").append(mUser.getSex());
		info.append("&wd=").append(mUser.getMarried());
		if(selectItem.getFType() == 2){ //이성정보
			info.append("&nm2=").append(uUser.getName());
			info.append("&bd2=").append(uUser.getBymd());
			info.append("&bt2=").append(uUser.getBtime());
			info.append("&bs2=").append(uUser.getBleap());
			info.append("&sx2=").append(uUser.getSex());
		}
		// Codes 1018 and 1019 send a year and a month formatted with the patterns yyyy and M. 1018
		// uses today, and 1019 uses common.getMonthStr with offset 1.
		if(code == 1018){ //오늘 날짜 추가	
			info.append("&v1=").append(common.getTodayStr("yyyy"));
			info.append("&v2=").append(common.getTodayStr("M"));
		}else if(code == 1019){ //다음 달 날짜 추가
			info.append("&v1=").append(common.getMonthStr(1, "yyyy"));
			info.append("&v2=").append(common.getMonthStr(1, "M"));
		}else if((code > 2000 && code < 3000) || (code > 6000 && code < 8000)){
			// Codes 2040 to 2044 get two digits joined together, each from common.getRand(1, 8);
			// digits 3 and 7 give "37". Other codes in the range get "2022". The value is kept on
			// f82app and read back for v1.
			if(code>2039 && code<2045) //임의의 두 자리 값 전달
				f82app.setV1(""+ common.getRand(1, 8) + common.getRand(1, 8));			
			else
				f82app.setV1(Integer.toString(2022));	
			info.append("&v1=").append(f82app.getV1());
		}
		return info.toString();
	}	
	
	/**
	 * Asks the server whether the user already bought selectItem. The stored phone number must be
	 * 10 or 11 characters long, or the method toasts and leaves the screen. The key string and
	 * getUseInfo output are encoded with setFortune82 mode 0, and the reply is decoded with mode 1
	 * before reviewCheck_showResult parses it.
	 */
	private void reviewCheck(){		  //기존정보 보기/다시보기
    	try{			
			StringBuilder sUrl = new StringBuilder();
	    	sUrl.append("https://www.service.example/mapp");
	    	sUrl.append("/reviewcheck.asp");			
			
	    	// Cleared so that an index from an earlier item is not reused if this request fails.
	    	review_idx = 0;	    	
			String pn = storage.getConfigPn();
    		// The length check uses the plain number, but the request sends the value from
    		// getConfigPnEnc.
    		if(!(pn.length() >= 10 && pn.length() <= 11)){    		
    			common.showToast(getString(R.string.err_phone), 0);
    			onBackPressed();
    			return;
    		} 
    		pn = storage.getConfigPnEnc();
			// Dots in the domain resource become '#' before it is joined with the fixed suffix and
			// encoded as the ak value.
			String domain = common.str_replace(".", "#", getString(R.string.domain));
			String phase1  = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), domain+"=5518");	//s_akey				
			String phase2 = getUseInfo();  //s_info
			String phase3 = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), phase2);	//s_info_key
			
			Map<String, Object> params = new HashMap<String, Object>();
		    params.put("pn", pn);
		    params.put("ak", phase1);	     	   
		    params.put("info", phase3);
		    params.put("ic", selectItem.getCode());
			params.put("ic2", selectItem.getMType());
			params.put("ip", ""+selectItem.getPay());
		    // AQuery posts params as a form and hands the body over as a String. A null result
		    // only toasts err_wait and leaves no popup open.
		    aq.progress(R.id.progcir).ajax(sUrl.toString(), params, String.class, new AjaxCallback<String>() { 
		    public void callback(String url, String result, AjaxStatus status) {
		      if (result != null) {
		    	String progResult = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), result);
		    	reviewCheck_showResult(progResult);
		      }else{
		    	common.showToast(getString(R.string.err_wait), 0);
		      } 
		    }
		    });
		}catch(ArrayIndexOutOfBoundsException e){
			LOG.e("MainSub", e.toString());
		}catch(Exception e){
			LOG.e("MainSub", e.toString());
		}
	}
	
	/**
	 * A code of 0000 means an earlier purchase exists: tarot codes 5001 to 5999 get popup 4,
	 * others popup 5, with the server's desc as the message. Any other code means no purchase:
	 * tarot items open Tarot directly, and other items compare the balance with the price. Empty
	 * input or a parse error toasts err_wait2.
	 */
	private void reviewCheck_showResult(String jsondata) {	
		String result = "", desc = "";
		boolean error = false;
		try {
			review_idx = 0;
			if (jsondata == null || "".equals(jsondata)){
		    	error = true;
		    }else{
		    	JSONObject js = new JSONObject(jsondata);
				// names() and toJSONArray(names) list keys and values in the same order, so index
				// i pairs a key with its value.
				JSONArray names = js.names();
				JSONArray values = js.toJSONArray(names);
				for (int i = 0; i < values.length(); i++) {
					if(names.getString(i).equals("code")) result = values.getString(i);
					if(names.getString(i).equals("desc")) desc = values.getString(i);

					if(names.getString(i).equals("day")) values.getInt(i); //만료일
					if(names.getString(i).equals("ix")) review_idx = values.getInt(i); //구매 인덱스
				}	
				int mpt = selectItem.getPay(); //makePoint : 구매할 포인트
				int code = selectItem.getCode();
	    	    if(result.equals("0000")){ 
	    	    	if(code > 5000 && code < 6000)  //타로
	    	    		drawPopMsg(4, getString(R.string.title_info), desc);
	    	    	else
	    	    		drawPopMsg(5, getString(R.string.title_info), desc);
	    	    }else{ 
	    	    	if(code > 5000 && code < 6000){  //타로
	        			Intent intent = new Intent(mContext, Tarot.class);
	        			intent.putExtra("stm", subTopMenu);
	            		intent.putExtra("mcode", selectItem.getCode());  //menu code
	            		intent.putExtra("mtype", selectItem.getMType());
	            		intent.putExtra("title", selectItem.getTitle());
	            		intent.putExtra("pt", selectItem.getPay());
	            		startActivity(intent);
	            		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	        		}else{
		    	    	// The test is >=, so a balance of 1500 and a price of 1500 shows popup 2,
		    	    	// while 1499 shows popup 3.
		    	    	if(mConfig.getMp() >= selectItem.getPay())
		    	    		drawPopMsg(2, getString(R.string.title_info), common.addComma(mpt)+"포인트가 차감됩니다.<br/>이용하시겠습니까?");
		    	    	else
		    	    		drawPopMsg(3, getString(R.string.title_info), "포인트가 부족합니다.<br/>포인트 충전을 하시겠습니까?"); 	    	
	        		}
	    	    }
			}
	    }catch(JSONException e){
	    	LOG.e("MainSub",e.toString());
	    	error = true;
	    }catch(ArrayIndexOutOfBoundsException e){
	    	LOG.e("MainSub", e.toString());
	    	error = true;
		}catch(Exception e){
	    	LOG.e("MainSub", e.toString());
	    	error = true;
	    }	    
		if(error) common.showToast(getString(R.string.err_wait2), 0);	
	}
	
	/**
	 * Mirrors reviewCheck's phone check and encoding, but posts to the point check path and sends
	 * the item title instead of MType. popup type 2 calls it after the user confirms.
	 */
	private void pointCheck(){			
    	try{						
			StringBuilder sUrl = new StringBuilder();
	    	sUrl.append("https://www.service.example/mapp");
	    	sUrl.append("/point/pcheck.asp");
			
	    	String pn = storage.getConfigPn();
    		if(!(pn.length() >= 10 && pn.length() <= 11)){    		
    			common.showToast(getString(R.string.err_phone), 0);
    			onBackPressed();
    			return;
    		}
    		pn = storage.getConfigPnEnc();    		
			String domain = common.str_replace(".", "#", getString(R.string.domain));			
    		String phase1 = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), domain+"=5518");	//s_akey				
    		String phase2 = getUseInfo();  //s_info
    		String phase3 = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), phase2);	//s_info_key
    		
			Map<String, Object> params = new HashMap<String, Object>();
		    params.put("pn", pn);
		    params.put("ak", phase1);	     	   
		    params.put("info", phase3);				
		    params.put("it", selectItem.getTitle());
		    params.put("ic", selectItem.getCode());
			params.put("ip", ""+selectItem.getPay());
		    aq.progress(R.id.progcir).ajax(sUrl.toString(), params, String.class, new AjaxCallback<String>() { 
		    public void callback(String url, String result, AjaxStatus status) {
		      if (result != null) {
		    	String progResult = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), result);
		    	pointCheck_showResult(progResult);
		      }else{
		    	common.showToast(getString(R.string.err_wait2), 0);
		      } 
		    }
		    });
		}catch(ArrayIndexOutOfBoundsException e){
			LOG.e("MainSub", e.toString());
		}catch(Exception e){
			LOG.e("MainSub", e.toString());
		}
	}
	
	/**
	 * A code of 0000 means the purchase went through. A positive p then replaces the balance in
	 * mConfig and in the database, and WebActivity opens. A p of 0 or no p leaves the stored
	 * balance unchanged. Other codes show the server's desc as a toast.
	 */
	private void pointCheck_showResult(String jsondata) {
		String result = "", desc = ""; 
		int p = 0;
		boolean error = false;
		
		if (jsondata == null || "".equals(jsondata)) error = true;
		else{
			try {
				JSONObject js = new JSONObject(jsondata);
				JSONArray names = js.names();
				JSONArray values = js.toJSONArray(names);
				for (int i = 0; i < values.length(); i++) {
					if(names.getString(i).equals("code")) result = values.getString(i);
					if(names.getString(i).equals("desc")) desc = values.getString(i);
					if(names.getString(i).equals("p")) p = values.getInt(i);
				}
				
				if(result.equals("0000")){
					if(p > 0){
						// p is stored as the new balance itself, not subtracted from the old one.
						mConfig.setMp(p);  //포인트 갱신
						db.updateConfig_Mp(p);
					}
					Intent intent =new Intent(mContext, WebActivity.class);
					intent.putExtra("stm", subTopMenu);
					intent.putExtra("mcode", selectItem.getCode());  //menu code
					intent.putExtra("ftype", selectItem.getFType());
					intent.putExtra("uidx", uUser.getId());
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}else{
					common.showToast(desc, 0);					
				}				
			} catch (JSONException e) {
				LOG.e("MainSub",e.toString());
		    	error = true;
			}catch(ArrayIndexOutOfBoundsException e){
		    	LOG.e("MainSub", e.toString());
		    	error = true;
			}catch(Exception e){
		    	LOG.e("MainSub", e.toString());
		    	error = true;
		    }
		}
		if(error) common.showToast(getString(R.string.err_wait2), 0);
	}	
	
	/**
	 * Builds the list request form: the phone value, the encoded key, the three menu selections as
	 * strings and a fixed wy of 2022. UnseMenuAsyncTask then runs it with its own HTTP client
	 * instead of AQuery.
	 */
	private void getUnseMenuAsync(){		
		try{						
			StringBuilder sUrl = new StringBuilder();
	    	sUrl.append("https://www.service.example/mapp");
	    	sUrl.append("/mlist.asp");
	    	String pn = storage.getConfigPn();
    		if(!(pn.length() >= 10 && pn.length() <= 11)){    		
    			common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
    			onBackPressed();
    			return;
    		} 
    		pn = storage.getConfigPnEnc();
			String domain = common.str_replace(".", "#", getString(R.string.domain));
			String akey  = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), domain+"=5518");					
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("pn", pn);
			data.put("ak", akey);			
			data.put("m", ""+subTopMenu);
			data.put("m2", ""+subOptMenu);
			data.put("st", ""+subTabMenu);
			data.put("wy", "2022");
			new UnseMenuAsyncTask(this, data).execute(sUrl.toString());			
		}catch(ArrayIndexOutOfBoundsException e){
			LOG.e("MainSub", e.toString());
		}catch(Exception e){
			LOG.e("MainSub", e.toString());
		}
	}

    /**
     * Posts the form on a background thread, using a client whose HTTPS socket factory is built
     * from a key store holding the certificate in R.raw.cert, then parses the JSON list on the UI
     * thread. Any exception in doInBackground calls cancel(true), so AsyncTask runs onCancelled
     * instead of onPostExecute and the screen closes.
     */
    public class UnseMenuAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * 3 s to open a connection, and 30 s both for socket reads and for waiting on a pooled
         * connection.
         */
        private static final int REGISTRATION_TIMEOUT = 3 * 1000;
        private static final int WAIT_TIMEOUT = 30 * 1000;
        /**
         * The client is built when the task is constructed, so getHttpClient reads the certificate
         * resource on the UI thread. The params field is taken from this same client, so the timeouts
         * set in doInBackground apply to this client.
         */
        private final HttpClient httpclient = getHttpClient();
        private final HttpParams params = httpclient.getParams();
        HttpResponse response;
        /**
         * Holds the response body, or the exception message after a failure.
         */
        private String content =  null;
        private boolean error = false;
        private HashMap<String, String> mData = null;        
        /**
         * Context used for the toasts; the caller passes the activity.
         */
        private Context pContext;
        
        public UnseMenuAsyncTask(Context pContext, HashMap<String, String> data) {
            this.pContext = pContext;
            this.mData = data;            
        }
        @Override
        protected void onPreExecute() {
            waitProgress.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... uri) {
            try {                
            	String url = uri[0];
            	HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
                HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
                ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);     
                HttpPost httpPost = new HttpPost(url);                  
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The pairs follow HashMap iteration order, so their order in the form is not
                // fixed.
                Iterator<String> iter = mData.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = mData.get(key);
                    nameValuePairs.add(new BasicNameValuePair(key, value));
                }
                // Values are form-encoded as UTF-8.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));                              
                response = httpclient.execute(httpPost);
                StatusLine status = response.getStatusLine();
                // Any status other than 200 closes the body stream and throws, and the IOException
                // catch below turns that into cancellation.
                if(status.getStatusCode() != HttpStatus.SC_OK){
                    response.getEntity().getContent().close();
                    throw new IOException(status.getReasonPhrase());
                }
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                response.getEntity().writeTo(ostream);
                ostream.close();
                // ByteArrayOutputStream.toString decodes with the platform default charset.
                content = ostream.toString();                
            }catch (ClientProtocolException e) {
            	content = e.getMessage();
            	// cancel(true) from inside doInBackground marks the task cancelled, so the
            	// returned content is never passed to onPostExecute.
            	cancel(true);
            } catch (IOException e) {            
            	content = e.getMessage();            	
                cancel(true);
            }catch(Exception e){
            	content = e.getMessage();            	
            	cancel(true);
            }
            return content;
        }
       /**
        * Reached on any failure in doInBackground. It hides the spinner, toasts err_page and
        * leaves the screen.
        */
       @Override
       protected void onCancelled() {
    	   waitProgress.setVisibility(View.INVISIBLE);
           Toast.makeText(pContext, getString(R.string.err_page), Toast.LENGTH_SHORT).show();
           onBackPressed();
       }

       /**
        * Expects an object whose d is 1 and whose items array holds objects with one-letter keys.
        * Each object fills one Item, and i becomes an image URL under a fixed path ending in .png.
        * A d other than 1 only shows a fixed toast, and parse errors are only logged.
        */
       @Override
       protected void onPostExecute(String results) {
    	   waitProgress.setVisibility(View.INVISIBLE);
    	   if (null == results || results.length() == 0) {
    		   Toast.makeText(pContext, getString(R.string.err_page), Toast.LENGTH_SHORT).show();
    		   onBackPressed();
    		   return;
    	   }
    	   
    	   try {    		  
			   JSONObject object = new JSONObject(results);
			   int d = object.getInt("d");			   
			   if(d==1){
				   JSONArray jArray = object.getJSONArray("items"); 
				   arrayOfList = new ArrayList<Item>();
				   for (int i = 0; i < jArray.length(); i++) {
					   
					   Item item = new Item();
					   item.setCode(jArray.getJSONObject(i).getInt("c"));
					   item.setTitle( jArray.getJSONObject(i).getString("n"));	
					   item.setDesc1( jArray.getJSONObject(i).getString("d1"));
					   item.setDesc2( jArray.getJSONObject(i).getString("d2"));				
					   item.setPay( jArray.getJSONObject(i).getInt("p"));	
					   item.setHit( jArray.getJSONObject(i).getInt("h"));
					   item.setOkhit( jArray.getJSONObject(i).getInt("o"));
					   item.setMType( jArray.getJSONObject(i).getInt("m"));
					   item.setFType( jArray.getJSONObject(i).getInt("f")); //2:이성정보필요
					   String imgName = jArray.getJSONObject(i).getString("i");				
					   item.setImg( "https://www.service.example/mapp/images/bn/126/"+imgName+".png" );					  
					   arrayOfList.add(item);
				   }   
				   // After the loop arrayOfList is a fresh list, so only the empty case applies:
				   // zero items close the screen with err_page, and otherwise the adapter is
				   // rebuilt.
				   if(arrayOfList == null || arrayOfList.size() == 0){
		    		Toast.makeText(pContext, getString(R.string.err_page), Toast.LENGTH_SHORT).show();
					onBackPressed();
		    	   }else{
		    		setAdapterToListview();
		    	   } 		   
			   }else{
				 Toast.makeText(pContext, "검색된 데이타가 없습니다.", Toast.LENGTH_SHORT).show();
			   }			   
		   }catch(JSONException e){
		    	LOG.e("MainSub", e.toString());
		   }catch(ArrayIndexOutOfBoundsException e){
		    	LOG.e("MainSub", e.toString());
		   }catch(Exception e){
		    	LOG.e("MainSub", e.toString());
		   }
       }
      
       /**
        * Reads R.raw.cert byte by byte, parses it as one X.509 certificate and stores it in an
        * empty key store under its subject name. HTTPS on port 443 uses an SSLSocketFactory over
        * that key store, plain HTTP stays on port 80, and both share a thread-safe connection
        * manager. Any exception falls back to a plain DefaultHttpClient.
        */
       private HttpClient getHttpClient() {
           HttpClient mHttpClient;
           try {
               // raw 리소스의 인증서를 읽는다.
               InputStream resourceStream = getResources().openRawResource(R.raw.cert);
            
               ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
               String buff = null;
               try {
                   int i = resourceStream.read();
                   while (i != -1) {
                       byteStream.write(i);
                       i = resourceStream.read();
                   }
                   buff = new String(byteStream.toByteArray());
                   resourceStream.close();
               } catch (IOException e) {
                   e.printStackTrace();
               }
               InputStream is = new ByteArrayInputStream(buff.getBytes());
            
               CertificateFactory cf = CertificateFactory.getInstance("X.509");
               X509Certificate ca = (X509Certificate) cf.generateCertificate(is);
               // The alias is the certificate subject's distinguished name, so the key store holds
               // exactly one entry.
               String alias = ca.getSubjectX500Principal().getName();
            
               // Create a KeyStore containing our trusted CAs
               KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
               // Loading with null input sets up an empty key store, which is required before
               // setCertificateEntry can be called.
               trusted.load(null, null);
               trusted.setCertificateEntry(alias, ca);
            
               HttpParams params = new BasicHttpParams(); 
               HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1); 
               HttpProtocolParams.setContentCharset(params, "UTF-8");
               SchemeRegistry schemeRegistry = new SchemeRegistry();
               schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
               schemeRegistry.register(new Scheme("https", new SSLSocketFactory(trusted), 443));
               // A thread-safe manager lets this client's connections be used from threads other
               // than the one that built it.
               ThreadSafeClientConnManager gManager = new ThreadSafeClientConnManager(params, schemeRegistry);
            
               mHttpClient = new DefaultHttpClient(gManager, params);
            
           } catch (Exception e) {
               mHttpClient = new DefaultHttpClient();
           }
           return mHttpClient;
       }
   }

}
