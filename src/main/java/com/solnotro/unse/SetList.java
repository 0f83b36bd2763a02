/*
 * Runs a three-tab settings screen. Tab 0 edits a daily alarm, and tabs 1 and 2 fetch an HTML list
 * from the app's web service and show it in a WebView. The alarm state lives in fgAlarmSet and
 * strAlarmTime. AlarmInfo(1) loads it from the "alarmPrefInfo" preferences, and AlarmInfo(2) saves
 * it and re-arms or cancels the AlarmManager broadcast through setAlarm. onCreate must open the
 * database and bind every view before setTab runs, because setTab indexes the view arrays and may
 * start a request.
 */
package com.solnotro.unse;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnotro.unse.db.DBAdapter;
import com.solnotro.unse.util.AppStorage;
import com.solnotro.unse.util.Common;
import com.solnotro.unse.util.LOG;
import com.solnotro.unse.util.Utils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SetList extends Activity {
	private Context mContext;
	private Common common;
	private DBAdapter db;
	private ConfigItem mConfig;
	private WebView wvSet;
	private AQuery aq;
	private AppStorage storage;
	private ProgressBar waitProgress = null;
	/**
	 * Read from the "stm", "stb" and "seltab" intent extras, each defaulting to 0; subTapMenu must
	 * be 0 to 2 because setTab indexes the three tab layouts with it.
	 */
	int subTopMenu, subBottomMenu, subTapMenu;
	/**
	 * Each view array is parallel to the id array that follows it and is filled in init_tab; the
	 * two separator images sit between the three tabs.
	 */
	ImageView[] ivTabMenus = new ImageView[3];
	int[] idIvTabMenus = {R.id.tab_ivTabMenu1, R.id.tab_ivTabMenu2, R.id.tab_ivTabMenu3};
	ImageView[] ivTabSp = new ImageView[2];
	int[] idIvTabSp = {R.id.tab_ivSp1, R.id.tab_ivSp2};
	LinearLayout[] layoutTabMenus = new LinearLayout[3];
	int[] idLayoutTabMenus = {R.id.tab_layoutTab1, R.id.tab_layoutTab2, R.id.tab_layoutTab3};
	LinearLayout[] layoutTabContent = new LinearLayout[2];
	int[] idLayoutTabContent = {R.id.llSetMenu1, R.id.llSetMenu2};
	/**
	 * Only the value 1 means the alarm is on; the off button stores 2, and btnRedraw and setAlarm
	 * test only for 1.
	 */
	int fgAlarmSet;
	/**
	 * Four digits, hours then minutes, e.g. "0900"; setAlarm parses characters 0-1 as the hour and
	 * 2-3 as the minute.
	 */
	String strAlarmTime;
	TextView alim_tvTime;
	ImageView alim_ivBtn1, alim_ivBtn2;
	
	public static final int ACT_OUT = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setlist);
		
		mContext = SetList.this;
		common = new Common(this);
		storage = new AppStorage(this);

		db = new DBAdapter(mContext);
		// Stays open for the activity's lifetime and is closed in onDestroy; getConfigItem on the
		// next lines needs it open.
		db.open();
		aq = new AQuery(this);
		// Supplies the two config values that setTab combines into the "ak" request parameter.
		mConfig = db.getConfigItem();
		
		Intent it = getIntent();
		subTopMenu = it.getIntExtra("stm", 0);
		subBottomMenu = it.getIntExtra("stb", 0);
		subTapMenu = it.getIntExtra("seltab", 0);
		
		MenuTop topmenu = new MenuTop(SetList.this);
		topmenu.init(subTopMenu, null, null);
		topmenu.showTopMenu(false);
		new MenuBottom(SetList.this).init(subBottomMenu);
		
		// The tab, alarm and WebView views must exist before setTab, which is called last.
		init_tab();
		init_alim();
		init_webkit();
		
		waitProgress = (ProgressBar)findViewById(R.id.progcir);
		waitProgress.setVisibility(View.INVISIBLE);
        setTab(subTapMenu);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed(){
		finish();

		// Called after finish so the closing activity fades instead of using the default
		// transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
		aq = null;
	}

	private void init_tab() {
		// Both the tab image and its surrounding layout switch tabs, each capturing its own index
		// through a final copy.
		for(int i=0; i < ivTabMenus.length; i++) {
			ivTabMenus[i] = (ImageView)findViewById(idIvTabMenus[i]);
			final int selMenu = i;
			ivTabMenus[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTab(selMenu);
				}
			});
		};

		for(int i=0; i < ivTabSp.length; i++)
			ivTabSp[i] = (ImageView)findViewById(idIvTabSp[i]);
		
		for(int i=0; i < layoutTabMenus.length; i++) {
			layoutTabMenus[i] = (LinearLayout)findViewById(idLayoutTabMenus[i]);
			final int selMenu = i;
			layoutTabMenus[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTab(selMenu);
				}
			});
		}
		
		for(int i=0; i < layoutTabContent.length; i++)
			layoutTabContent[i] = (LinearLayout)findViewById(idLayoutTabContent[i]);
	}

	private void init_alim() {
		alim_tvTime = (TextView)findViewById(R.id.alim_tvTime);
		alim_ivBtn1 = (ImageView)findViewById(R.id.alim_ivBtn1);
		alim_ivBtn2 = (ImageView)findViewById(R.id.alim_ivBtn2);
		
		alim_ivBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first button turns the alarm on and the second (below) turns it off; each
				// persists and re-arms, then refreshes the button images.
				fgAlarmSet = 1;
				AlarmInfo(2);
				btnRedraw();
			}
		});

		alim_ivBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fgAlarmSet = 2;
				AlarmInfo(2);
				btnRedraw();
			}
		});
		
	}

	private void init_webkit() {
		wvSet = (WebView)findViewById(R.id.wvSet);
		// A fully transparent background lets the layout behind the WebView show through.
		wvSet.setBackgroundColor(0x00000000);
		if (Build.VERSION.SDK_INT > 14) {
			// Fixing text zoom at 100% keeps the system font size from rescaling the fetched
			// pages.
			wvSet.getSettings().setTextZoom(100);
		}
		// Hardware layers are used from API 19 on; older versions render the WebView in software.
		if(Build.VERSION.SDK_INT >= 19) {
			wvSet.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			wvSet.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		wvSet.setVerticalScrollbarOverlay(true);
		wvSet.setHorizontalScrollBarEnabled(false);
		wvSet.setVerticalScrollBarEnabled(true);

		wvSet.getSettings().setJavaScriptEnabled(true);
		wvSet.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wvSet.getSettings().setSupportMultipleWindows(true);
		wvSet.getSettings().setSupportZoom(false);
		wvSet.getSettings().setBuiltInZoomControls(false);
		wvSet.getSettings().setBlockNetworkImage(false);
		wvSet.getSettings().setLoadsImagesAutomatically(true);
		wvSet.getSettings().setUseWideViewPort(true);
		wvSet.getSettings().setDomStorageEnabled(true);
		wvSet.getSettings().setAppCacheEnabled(true);
		wvSet.getSettings().setAllowFileAccess(false);
		wvSet.getSettings().setAllowFileAccessFromFileURLs(false);
		wvSet.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		// Passing true also deletes the disk cache, so each time the screen is created it starts
		// with an empty cache.
		wvSet.clearCache(true);
		wvSet.setLongClickable(true);		

		wvSet.setWebChromeClient(new wvChrome());
		wvSet.setWebViewClient(new wvClient());
		
	}

	/**
	 * Reflects fgAlarmSet: the status text is blue with the "on" image highlighted when it equals
	 * 1, otherwise red with the "off" image highlighted.
	 */
	private void btnRedraw() {
		if(fgAlarmSet == 1) {
			aq.id(R.id.alim_tvState).textColor(Color.parseColor("#0000ff")).text("현재 알림이 설정되어 있습니다.");
			alim_ivBtn1.setImageResource(R.mipmap.alim_btn1_on);
			alim_ivBtn2.setImageResource(R.mipmap.alim_btn2);
		} else {
			aq.id(R.id.alim_tvState).textColor(Color.parseColor("#ff0000")).text("현재 알림이 해지되어 있습니다.");
			alim_ivBtn1.setImageResource(R.mipmap.alim_btn1);
			alim_ivBtn2.setImageResource(R.mipmap.alim_btn2_on);
		}
	}

	/**
	 * Resets every tab to its plain look, then marks iSel as selected; iSel outside 0 to 2 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void setTab(int iSel) {
		for(int i = 0; i < layoutTabMenus.length; i++)
			layoutTabMenus[i].setBackgroundResource(R.drawable.ptn_tab_menu_bg);

		layoutTabMenus[iSel].setBackgroundResource(R.mipmap.tab_menu_bg_sel);

		for(int i = 0; i < ivTabSp.length; i++)
			ivTabSp[i].setVisibility(View.VISIBLE);

		// Hides the separators touching the selected tab: tab 0 hides the first, tab 1 hides both,
		// tab 2 hides the second.
		switch(iSel) {
		case 0:
			ivTabSp[0].setVisibility(View.GONE);
			break;
		case 1:
			ivTabSp[0].setVisibility(View.GONE);
			ivTabSp[1].setVisibility(View.GONE);
			break;
		case 2:
			ivTabSp[1].setVisibility(View.GONE);
			break;
		}

		for(int i = 0; i < ivTabMenus.length; i++) {
			// Images are found by name, e.g. tab 2 (iSel 1) uses "set_tab2" and, when selected,
			// "set_tab2_on".
			ivTabMenus[i].setImageResource(getResources().getIdentifier("set_tab"+(i+1), "mipmap", "com.solnotro.unse"));
		}
		ivTabMenus[iSel].setImageResource(getResources().getIdentifier("set_tab"+(iSel+1)+"_on", "mipmap", "com.solnotro.unse"));
		
		for(int i = 0; i < layoutTabContent.length; i++)
			layoutTabContent[i].setVisibility(View.GONE);
		
		// There are only two content panels: the first holds the alarm controls, and both web tabs
		// share the second.
		if (iSel == 0)
			layoutTabContent[0].setVisibility(View.VISIBLE);
		else
			layoutTabContent[1].setVisibility(View.VISIBLE);
		
        if(iSel==0) {
        	// Reloads the stored alarm state; with nothing stored this yields on and "0900", shown
        	// as 09시 00분.
        	AlarmInfo(1);
        	if (strAlarmTime.trim().length() > 0)
        		alim_tvTime.setText(common.convTimeStr(strAlarmTime,"%02d시 %02d분"));
		
    		alim_tvTime.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				common.callTimePicker();
    			}
    		});
    		
    		// Picking a time, e.g. 7:05, stores "0705", shows it, switches the alarm on and
    		// re-arms it.
    		common.mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
    			@Override
    			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    				
    				DecimalFormat df = new DecimalFormat("00"); 
    				common.strTimePicked = df.format(hourOfDay) + df.format(minute);
    				strAlarmTime = common.strTimePicked;
    				alim_tvTime.setText(common.convTimeStr(common.strTimePicked,"%02d시 %02d분"));

    				fgAlarmSet = 1;

    				AlarmInfo(2);
    				btnRedraw();
    			}
    		};

			btnRedraw();
			
		} else {
			// Without a network the screen shows a toast and closes; the return stops the request
			// from being built.
			if (!Utils.isNetworkAvailable(SetList.this)) {
				common.showToast(getString(R.string.err_network2), Toast.LENGTH_SHORT);
				onBackPressed();
				return;
			}
			StringBuilder sb = new StringBuilder();
			sb.append("https://www.app-service.example/mapp");

			String TelNum = storage.getConfigPn();
			// Only a stored number of 10 or 11 characters is accepted; otherwise a toast is shown
			// and the screen closes.
			if (TelNum.length() >= 10 && TelNum.length() <= 11)
			{
				String encUserTel = storage.getConfigPnEnc();
				
				// Every "." in the domain resource becomes "#", and "=5518" is appended before the
				// result is passed to setFortune82.
				String Domain = common.str_replace(".", "#", getString(R.string.domain) );

				Domain = Domain + "=5518";
		
				String ak = common.setFortune82(0, mConfig.getEk(),mConfig.getEi(), Domain );
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("pn", encUserTel);
				params.put("ak", ak);
				
				// Tab 1 requests the notice list and tab 2 the help list.
				if(iSel == 1)
					sb.append("/notice/nlist.asp");
				else
					sb.append("/help/hlist.asp");

				// AQuery shows the progcir spinner while the request runs; a null body means the
				// request failed and only a toast appears.
				aq.progress(R.id.progcir).ajax(sb.toString(), params, String.class, new AjaxCallback<String>(){
					@Override
					public void callback(String url, String html, AjaxStatus status) {
						if(html != null) {
							// The service host is given as the base URL so that relative links and
							// resources in the returned HTML resolve against it.
							wvSet.loadDataWithBaseURL("https://www.app-service.example/", html, "text/html", "UTF-8", "https://www.app-service.example/");
						}
						else {
							common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT);
						}
					}
				});
			}
			else {
				common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
				onBackPressed();
			}
		}
	}
	
	/**
	 * mod 1 loads the state into the fields; any other value saves the fields synchronously with
	 * commit and then re-arms the alarm.
	 */
	private void AlarmInfo(int mod) {
		SharedPreferences adinfo = getSharedPreferences("alarmPrefInfo", MODE_PRIVATE);
		
		if(mod == 1) {
			// With no stored value the alarm counts as on.
			fgAlarmSet = adinfo.getInt("fgSet", 1);
			strAlarmTime = adinfo.getString("strTime", "0900");
		} else {
			SharedPreferences.Editor ed = adinfo.edit();
			ed.putInt("fgSet", fgAlarmSet);
			ed.putString("strTime", strAlarmTime);
			ed.commit();

			setAlarm();
		}
	}
	  
	/**
	 * Always cancels the existing alarm first, so switching on again or changing the time leaves
	 * only one pending alarm.
	 */
	private void setAlarm() {
		stopAlarmManager();
		  
		if (fgAlarmSet == 1) {
			// For "0730" this schedules 7:30; the three strings become the Ticker, Title and Text
			// extras.
			setAlarm24HRepeat( Integer.parseInt(strAlarmTime.substring(0, 2)), Integer.parseInt(strAlarmTime.substring(2, 4)),
					getString(R.string.app_name), getString(R.string.app_name), getString(R.string.msg_today));
			common.showToast(getString(R.string.msg_alram1), Toast.LENGTH_SHORT);
		} else {
			common.showToast(getString(R.string.msg_alram2), Toast.LENGTH_SHORT);
		}
	}
	 
	public void stopAlarmManager() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, AlarmReceiver.class);
		// Extras are not part of intent matching, so this PendingIntent still matches the one
		// created in setAlarm24HRepeat, which uses the same receiver and request code 0, and with
		// request code 111 the one that AlarmJobService arms.
		intent.putExtra("alarm", 1);

		// Request code 0 must match setAlarm24HRepeat for the cancel to hit its alarm;
		// pIntent.cancel also discards it, so the next getBroadcast builds a new one.
		PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
		
		alarmManager.cancel(pIntent);
		pIntent.cancel();
		alarmManager.cancel(PendingIntent.getBroadcast(mContext, 111, intent, 0));
	}
	
	/**
	 * Schedules the next occurrence of hour:minute. For example, at 10:00 a request for 9:00 lands
	 * on tomorrow at 9:00, while 11:00 stays today.
	 */
	public void setAlarm24HRepeat(int hour, int minute, String onTicker, String onTitle, String onMessage) {
		
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra("Ticker", onTicker);
		intent.putExtra("Title", onTitle);
		intent.putExtra("Text", onMessage);

		// Because setAlarm cancels the matching PendingIntent just before this, getBroadcast with
		// flags 0 creates a new one carrying these extras.
		PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		Calendar calendar = Calendar.getInstance();
		Long curtime = calendar.getTimeInMillis();
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, minute);

		// If today's time has already passed, schedule for tomorrow
		if(curtime >= calendar.getTimeInMillis()) {
			calendar.add(Calendar.DATE, 1);
		}

		calendar.setTimeInMillis(calendar.getTimeInMillis());

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// API 23 and later, and 19 to 22, set a single exact alarm that can fire when the device
		// is asleep; below API 19 a repeating alarm fires every day.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			LOG.d("setAlarm24HRepeat","=========================1111");
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			LOG.d("setAlarm24HRepeat","=========================2222");
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
		}
		else{
			LOG.d("setAlarm24HRepeat","=========================3333");
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pIntent);
		}
		
	}

	/**
	 * Keeps link navigation inside this WebView and hides the spinner when a page finishes or
	 * fails.
	 */
	protected class wvClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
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
			waitProgress.setVisibility(View.INVISIBLE);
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

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			waitProgress.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Replaces JavaScript alert and confirm with native dialogs; the page waits until each
	 * JsResult is confirmed or cancelled.
	 */
	protected class wvChrome extends WebChromeClient 
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}

		@Override
		public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
			// The alert cannot be dismissed by Back, so only OK resolves it.
			new AlertDialog.Builder(mContext)
					.setTitle(getString(R.string.title_info))
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					})
					.setCancelable(false)
					.create()
					.show();

			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			new AlertDialog.Builder(view.getContext())
					.setTitle("확인")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which){
							result.confirm();
						}
					})
					.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which){
							result.cancel();
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog){
							result.cancel();
						}
					})
					.create()
					.show();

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
