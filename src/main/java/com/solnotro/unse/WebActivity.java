/*
 * Shows a server-rendered result page for the stored profile inside a WebView and adds a bottom
 * bar of follow-up actions. onCreate reads the intent extras, loads an optional second profile,
 * and wires the bottom bar. It then refreshes the config and top bar, configures the WebView, and
 * finally posts the profile fields to a page chosen by the sample, review and code extras.
 * WebAsyncTask does that POST off the UI thread and hands the returned HTML to the WebView, while
 * page script can call back through the AJInterface bridge. The bottom bar can award points
 * through an AQuery call, or collect an e-mail address and post the same profile fields to a mail
 * page. mConfig supplies the key pair used for the request and response transforms, so init_Config
 * has to run before any request is built.
 */
package com.solnotro.unse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

public class WebActivity extends Activity {
	private Context mContext;
	private Common common;
	private AppStorage storage;
	private DBAdapter db;
	private AQuery aq;
	private ProgressBar waitProgress;
	/**
	 * Stays null until init_webkit assigns it; onBackPressed catches the resulting exception and
	 * simply finishes if back is pressed before that.
	 */
	WebView webkit = null;
	private Fortune82App f82app;
	private ConfigItem mConfig;
	/**
	 * Second profile, used only when the "uidx" extra is positive; its fields are sent with a "2"
	 * suffix when ftype is 2.
	 */
	private User uUser;
	/**
	 * Active profile whose fields go into every page and mail request; init_Config falls back to a
	 * fixed guest profile when the database has no member.
	 */
	private User mUser;
	private MenuTop top;
	public int subOptMenu ;
	public int subTopMenu ;
	int A_TOPMENU = 0;
	int A_CODE = 0;
	String A_TITLE = null;
	String A_URL = null;
	/**
	 * 1 means the sample page is requested and the point, mail and fourth bottom buttons only show
	 * a notice.
	 */
	int sample = 0;
	/**
	 * Database index of the second profile; 0 or less means none is loaded.
	 */
	int uidx = 0;
	/**
	 * Only the value 2 makes the second profile's fields part of the request.
	 */
	int ftype = 0;
	/**
	 * When positive, the review page is requested and this number is sent as "no" instead of the
	 * code-specific values.
	 */
	int reviewno = 0;
	/**
	 * Multiplier from dp to pixels, used for the dialog paddings in goMail; with density 2.0 a 10
	 * dp padding becomes 20 px.
	 */
	float screenDensity;
	int screenWidth, screenHeight;
	/**
	 * Created by goMail and read again by sendEmail, so sendEmail depends on the dialog having
	 * been built first.
	 */
	EditText etEmail;
	/**
	 * Written by page script through setW1idx and sent as "w1" with the mail request; it stays 0
	 * if the page never calls it.
	 */
	private int w_idx1 = 0;

	/**
	 * Builds the helpers and reads the launch extras, then runs the setup steps in a fixed order:
	 * bottom bar, config and top bar, WebView, and last the page request. The WebView must be
	 * assigned before the async result arrives, and mConfig and mUser must be loaded before the
	 * request parameters are built.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_web);
		mContext = this;
		common = new Common(this);
		storage = new AppStorage(this);
		db = new DBAdapter(mContext);
		db.open();
		aq = new AQuery(this);
		mUser = new User();
		uUser = new User();
		mConfig = new ConfigItem();
		top = new MenuTop(this);
		f82app = (Fortune82App)getApplicationContext();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenDensity = metrics.density;

		Intent intent = getIntent();
		subTopMenu = intent.getIntExtra("stm", 0);
		A_TITLE = intent.getStringExtra("title");
		A_CODE = intent.getIntExtra("mcode", 0);
		sample = intent.getIntExtra("sample", 0);
		uidx = intent.getIntExtra("uidx", 0);
		ftype = intent.getIntExtra("ftype", 0);
		reviewno = intent.getIntExtra("rno", 0);

		waitProgress = (ProgressBar)findViewById(R.id.progcir);
		// A zero or missing "uidx" extra keeps the empty User created above.
		if( uidx > 0 ){
			uUser = db.getUser(uidx);
		}
		InitKakaoLink();
		init_Bottom();
		init_Config();
		init_webkit();
		getWebAsync();
	}
	/**
	 * Reads MainActivity.isMember as it stood before init_Config refreshes it below. When the flag
	 * is false, the activity is finished and this method returns, but onCreate still runs the
	 * remaining setup steps. The second, third and fourth buttons are guarded by the sample flag,
	 * and the first and fifth buttons open other screens with CLEAR_TOP so an existing instance is
	 * brought forward instead of stacked.
	 */
	public void init_Bottom() {
		if( !MainActivity.isMember ){
			common.showToast(getString(R.string.err_nouser), Toast.LENGTH_SHORT);
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			return;
		}
		aq.id(R.id.ivBottom1).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent  intent = new Intent(WebActivity.this, UserList.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("stm", 0);
				intent.putExtra("seltab", 0);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		aq.id(R.id.ivBottom2).image(R.drawable.btn_main_bottom6).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( sample == 1 ){
					common.showToast(getString(R.string.msg_sample), Toast.LENGTH_SHORT);
				}else{
					goOkhit();
				}
			}
		});
		aq.id(R.id.ivBottom3).image(R.drawable.btn_main_bottom7).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( sample == 1 ){
					common.showToast(getString(R.string.msg_sample), Toast.LENGTH_SHORT);
				}else{
					goMail();
				}
			}
		});
		aq.id(R.id.ivBottom4).image(R.drawable.btn_main_bottom8).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( sample == 1 ){
					common.showToast(getString(R.string.msg_sample), Toast.LENGTH_SHORT);
				}else{
					goKakao();
				}
			}
		});
		aq.id(R.id.ivBottom5).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WebActivity.this, SetList.class);
				intent.putExtra("stm", 0);
				intent.putExtra("stb", 5);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}
	/**
	 * Reloads mConfig and picks the member profile, or builds a guest profile, then formats the
	 * top-bar label from the birth date. For example, name "Kim" with bymd "19800101" gives "Kim
	 * 1980.01.01 ", shown next to the point balance formatted with commas. A bymd shorter than
	 * eight characters makes substring throw; the exception is only logged, so the top bar then
	 * keeps its previous content.
	 */
	private void init_Config(){
		try{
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
			String u_name = mUser.getName();
			String u_year = mUser.getBymd().substring(0, 4);
			String u_md = mUser.getBymd().substring(4, 6);
			String u_day = mUser.getBymd().substring(6, 8);
			top.init( subTopMenu, u_name+" "+u_year+"."+u_md+"."+u_day+" ", common.addComma(mConfig.getMp()) );
			top.showTopMenu(true);
		}catch(Exception e){
			LOG.e("WebActivity", "initConfig="+e.toString());
		}
	}
	/**
	 * Closes the database opened in onCreate, then wipes the app cache directory.
	 */
	@Override
	public void onDestroy() {
		db.close();
		super.onDestroy();
		clearCache();
	}
	/**
	 * Runs init_Config again on every resume so that the point balance and profile label reflect
	 * changes made on other screens; on first start it runs right after the call in onCreate.
	 */
	@Override
	protected void onResume() {
		init_Config();
		super.onResume();
	}
	/**
	 * Walks back through the WebView history first and closes the screen only when there is
	 * nothing left to go back to.
	 */
	@Override
	public void onBackPressed() {
		try{
			if( webkit.canGoBack() == true ) {
				webkit.goBack();
			}else{
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}catch(Exception e){
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
	/**
	 * Removes every file below the app cache directory; errors are swallowed because this runs
	 * during teardown.
	 */
	private void clearCache() {
		try{
			File dir = getCacheDir();
			if( dir != null && dir.isDirectory() ) {
				clearSubCacheFiles(dir);
			}
		}catch(Exception e){
		}
	}
	/**
	 * Recurses into subdirectories and deletes only files, so the directory tree itself is left in
	 * place. A null result from listFiles throws inside the loop and is caught silently.
	 */
	private void clearSubCacheFiles(File dir) {
		try{
			if( dir != null && dir.isFile() == false ) {
				for ( File child : dir.listFiles() ) {
					if( child.isFile() ){
						if( child.exists() ){
							child.delete();
						}
					}else{
						clearSubCacheFiles(child);
					}
				}
			}
		}catch(Exception e){
		}
	}
	/**
	 * Configures the WebView for script-driven pages without zoom, file access or caching, clears
	 * any earlier cache, and installs the bridge, the long-press handler and both client
	 * callbacks.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	private void init_webkit() {
		webkit = (WebView)findViewById(R.id.webkit);
		webkit.setBackgroundColor(Color.TRANSPARENT);
		webkit.setVerticalScrollbarOverlay(true);
		webkit.setHorizontalScrollBarEnabled(false);
		webkit.setVerticalScrollBarEnabled(true);

		webkit.getSettings().setJavaScriptEnabled(true);
		webkit.getSettings().setSupportMultipleWindows(false);
		webkit.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webkit.getSettings().setSupportZoom(false);
		webkit.getSettings().setBuiltInZoomControls(false);
		webkit.getSettings().setBlockNetworkImage(false);
		webkit.getSettings().setLoadsImagesAutomatically(true);
		webkit.getSettings().setUseWideViewPort(true);
		webkit.getSettings().setLoadWithOverviewMode(true);

		webkit.clearCache(true);
		webkit.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webkit.getSettings().setDomStorageEnabled(true);
		webkit.getSettings().setAllowFileAccess(false);
		webkit.getSettings().setAllowFileAccessFromFileURLs(false);

		// Render priority only applies below API 18.
		if(Build.VERSION.SDK_INT < 18){
			webkit.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		}
		if(Build.VERSION.SDK_INT > 14){
			// Fixing text zoom at 100 keeps the system font-size setting from rescaling the page
			// text.
			webkit.getSettings().setTextZoom(100);
		}
		LOG.d("WebActivity", "SDK_INT="+Build.VERSION.SDK_INT);
		// Hardware layers from API 19 on and software layers below that.
		if(Build.VERSION.SDK_INT >= 19){
			webkit.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}else{
			webkit.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// Exposes Fortune82Interface to page script under the name AJInterface. The three removals
		// drop bridge objects that some platform versions register on their own.
		webkit.addJavascriptInterface(new Fortune82Interface(), "AJInterface");
		webkit.removeJavascriptInterface("searchBoxJavaBridge_");
		webkit.removeJavascriptInterface("accessibility");
		webkit.removeJavascriptInterface("accessibilityTraversal");
		webkit.setFocusable(false);
		webkit.setFocusableInTouchMode(false);

		webkit.setLongClickable(true);
		// Returning true consumes every long press, so the WebView's default selection or context
		// menu does not appear.
		webkit.setOnLongClickListener(new WebView.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webkit.setWebChromeClient(new wvChrome());
		webkit.setWebViewClient(new wvClient());
	}
	/**
	 * Methods callable from page script through the AJInterface name.
	 */
	private class Fortune82Interface {
		Fortune82Interface() { 
		} 
	    @JavascriptInterface
	    public void setW1idx( int w1_idx ){
	    	w_idx1 = w1_idx;
	    }
	    @JavascriptInterface
	    public void setErrorDisplay( String message ){
	    	// Messages of zero or one character are not shown, but the activity is closed in every
	    	// case.
	    	if( message.length() > 1 ){
	    		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	    	}
	    	finish();
	    }
	    @JavascriptInterface
	    public void setMessage( String message ){
	    	Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	    }
	}
	/**
	 * Keeps all navigation inside this WebView and hides the spinner when a page finishes or
	 * fails.
	 */
	protected class wvClient extends WebViewClient {
		@Override 
		public boolean shouldOverrideUrlLoading(WebView view, String url) { 
			// tel: links go to whatever app handles ACTION_VIEW for them. If no handler exists the
			// exception is ignored, and the link is still consumed so the WebView does not try to
			// load it.
			if ( url.startsWith("tel:") ) { 
				Intent tel_Call = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try{
					startActivity(tel_Call);
				}catch(ActivityNotFoundException e){
				}
				return true; 
			}
			// Any other URL is loaded into the same view, and returning true stops the WebView
			// from also handling it itself.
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
			webkit.invalidate();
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
		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}
	}
	protected class wvChrome extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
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
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}
		/**
		 * Replaces the page's alert() with a native dialog; because it cannot be cancelled, OK is
		 * the only way out and result.confirm() always runs. Returning true tells the WebView that
		 * the dialog is handled here.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		    new AlertDialog.Builder(mContext)
		        .setTitle(WebActivity.this.getString(R.string.title_info))
		        .setMessage(message)
		        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		            @Override
					public void onClick(DialogInterface dialog, int which) {
		                result.confirm();
		            }
		        })
		        .setCancelable(false)
		        .create()
		        .show();
		    return true;
		}
		/**
		 * Maps confirm() to OK and Cancel buttons. The cancel listener covers dismissal by the
		 * back key, so the JsResult is always resolved and the page script never waits
		 * indefinitely.
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		    new AlertDialog.Builder(view.getContext())
		        .setTitle(WebActivity.this.getString(R.string.title_confirm))
		        .setMessage(message)
		        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		            @Override
					public void onClick(DialogInterface dialog, int which) {
		                result.confirm();
		            }
		        })
		        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() { 
		            @Override
					public void onClick(DialogInterface dialog, int which) {
		                result.cancel();
		            }
		        })
		        .setOnCancelListener(new DialogInterface.OnCancelListener() {
		            @Override
					public void onCancel(DialogInterface dialog) {
		                result.cancel();
		            }
		        })
		        .create()
		        .show();
		    return true;
		}
	}
	/**
	 * Only shows a notice toast; nothing is sent.
	 */
	private void goKakao(){
		// 추천 서비스 준비작업
		common.showToast("친구추천 서비스는 준비중입니다.", Toast.LENGTH_SHORT);
	}
	/**
	 * Builds the mail dialog from the shared pop1 layout, hides its icon and message view, and
	 * adds a heading and an address field in code. The field starts with the stored address, is
	 * capped at 150 characters and uses the e-mail keyboard.
	 */
	private void goMail(){
		final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
		dialog.setContentView(R.layout.pop1);
		LinearLayout pop_layoutBox = (LinearLayout)dialog.findViewById(R.id.pop_layoutBox);
		pop_layoutBox.setBackgroundResource(R.mipmap.pop_box_bg2);
		TextView pop_tvTitle = (TextView)dialog.findViewById(R.id.pop_tvTitle);
		pop_tvTitle.setText("메일로 받아보기");
		ImageView pop_ivIcon = (ImageView)dialog.findViewById(R.id.pop_ivIcon);
		pop_ivIcon.setVisibility(View.GONE);
		LinearLayout pop_layoutMsg = (LinearLayout)dialog.findViewById(R.id.pop_layoutMsg);
		TextView pop_tvMsg = (TextView)dialog.findViewById(R.id.pop_tvMsg);
		pop_tvMsg.setVisibility(View.GONE);
		TextView tvTitle = new TextView(this);
		LinearLayout.LayoutParams lpTit = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvTitle.setLayoutParams(lpTit);
		tvTitle.setPadding(0, (int)(10 * screenDensity), 0, (int)(10 * screenDensity));
		tvTitle.setTextColor(Color.parseColor("#9d938e"));
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tvTitle.setPaintFlags(tvTitle.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		tvTitle.setText("메일 주소를 입력 해주세요^^");
		pop_layoutMsg.addView(tvTitle);

		etEmail = new EditText(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins((int)(10 * screenDensity), 0, (int)(10 * screenDensity), 0);
		etEmail.setLayoutParams(lp);
		etEmail.setBackgroundResource(R.drawable.shape_outline);
		etEmail.setTextColor(Color.parseColor("#9d938e"));
		etEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		etEmail.setPaintFlags(etEmail.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		etEmail.setText(mConfig.getMail());
		etEmail.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(150) }); // 글자수 제한
		etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		etEmail.setPrivateImeOptions("defaultInputmode=english;");
		etEmail.setImeOptions(EditorInfo.IME_ACTION_SEND);
		// The keyboard Send action repeats the confirm-button logic below. Returning false lets
		// the default editor handling continue after this code runs.
		etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) { // 키패드 Enter 처리
					// A blank or whitespace-only entry opens an error alert whose button puts
					// focus back on the field; otherwise the trimmed address is saved to mConfig
					// and the database before sendEmail reads it again from etEmail.
					if ( etEmail.getText().toString().trim().length() == 0 ){
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle(getString(R.string.title_inputerror));
						builder.setMessage(getString(R.string.err_email));
						builder.setPositiveButton(getString(R.string.title_confirm),
								new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {etEmail.requestFocus();}});
						AlertDialog dialogBuilder = builder.create();
						dialogBuilder.show();
					}else{
						mConfig.setMail( etEmail.getText().toString().trim() );
						db.updateConfig_Mail( etEmail.getText().toString().trim() );
						sendEmail();
						dialog.dismiss();
					}
				}
				return false;
			}
		});
		pop_layoutMsg.addView(etEmail);

		LinearLayout pop_layoutBtn1 = (LinearLayout)dialog.findViewById(R.id.pop_layoutBtn1);
		LinearLayout pop_layoutBtn2 = (LinearLayout)dialog.findViewById(R.id.pop_layoutBtn2);
		TextView pop_tvBtn1 = (TextView)dialog.findViewById(R.id.pop_tvBtn1);
		TextView pop_tvBtn2 = (TextView)dialog.findViewById(R.id.pop_tvBtn2);

		dialog.setCancelable(true);
		pop_tvBtn1.setText(getString(R.string.title_confirm));
		pop_tvBtn2.setText(getString(R.string.title_cancel));
		pop_layoutBtn1.setVisibility(View.VISIBLE);
		pop_layoutBtn1.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if ( etEmail.getText().toString().trim().length() == 0 ){
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(getString(R.string.title_inputerror));
					builder.setMessage(getString(R.string.err_email));
					builder.setPositiveButton(getString(R.string.title_confirm),
							new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {etEmail.requestFocus();}});
					AlertDialog dialogBuilder = builder.create();
					dialogBuilder.show();
				}else{
					mConfig.setMail( etEmail.getText().toString().trim() );
					db.updateConfig_Mail( etEmail.getText().toString().trim() );
					sendEmail();
					dialog.dismiss();
				}
			}
		});
		pop_layoutBtn2.setVisibility(View.VISIBLE);
		// Cancel only dismisses the dialog and hides the keyboard; the address is not saved.
		pop_layoutBtn2.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
			}
		});
		dialog.show();
	}
	/**
	 * Requests the point award for the current code. The phone number must be 10 or 11 characters
	 * long: an 11-character number passes, while a 9-character one shows an error and closes the
	 * screen. The encoded phone value, the transformed key "ak" and the code are sent, and a
	 * non-null reply is transformed back with mode 1 before it is parsed.
	 */
	private void goOkhit() {
		String MURL = "https://www.service.example/mapp/okhit.asp";
		int u_fortunecode = A_CODE;
		String phone_num = storage.getConfigPn();
		if ( phone_num.length() < 10 || phone_num.length() > 11 ){
			common.showToast(getString(R.string.err_phone), 0);
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}else{
			String phone_num_enc = storage.getConfigPnEnc();
			// Dots in the domain resource are replaced by '#', so "a.b" becomes "a#b", and a fixed
			// suffix is appended before the mode-0 transform produces the "ak" value.
			String domain = common.str_replace(".", "#", getString(R.string.domain));
			// mode 0 encrypts, mode 1 decrypts
			String v_enc = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), domain+"=5518");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("pn", phone_num_enc);
			params.put("ak", v_enc);
			params.put("c", u_fortunecode);
			((AQuery)aq.progress(R.id.progcir)).ajax(MURL, params, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(final String url, final String rtn, AjaxStatus status) {
					if (rtn != null) {
						String result = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), rtn);
						goOkhit_showResult(result);
					} else {
						common.showToast(getString(R.string.err_wait), 0);
					}
				}});
		}
	}
	/**
	 * Pairs each key of the reply object with its value by position, since toJSONArray returns
	 * values in the same order as names. Code "0000" adds 100 points, so a balance of 1200 becomes
	 * 1300, saves the new balance and shows desc in a popup. Any other code only toasts desc. A
	 * null or empty reply, bad JSON, or an empty object all end with the generic wait toast.
	 */
	private void goOkhit_showResult(String result) {
		boolean err_flag = false;
		String code = "";
		String desc = "";
		if (result != null) {
			if ( "".equals(result) == false ) {
				try {
					JSONObject json = new JSONObject(result);
					JSONArray names = json.names();
					JSONArray values = json.toJSONArray(names);
					for (int i = 0; i < values.length(); i++) {
						if (names.getString(i).equals("code")) code = values.getString(i);
						if (names.getString(i).equals("desc")) desc = values.getString(i);
					}
					if ( code.equals("0000") ) {
						mConfig.setMp( mConfig.getMp() + 100 );
						db.updateConfig_Mp( mConfig.getMp() );
						drawPopMsg(1, getString(R.string.title_info), desc);
					}else{
						common.showToast(desc, 0);
					}
				} catch (JSONException e) {
					err_flag = true; LOG.e("WebActivity", e.toString());
				} catch (ArrayIndexOutOfBoundsException e) {
					err_flag = true; LOG.e("WebActivity", e.toString());
				} catch (Exception e) {
					err_flag = true; LOG.e("WebActivity", e.toString());
				}
			}else{
				err_flag = true;
			}
		}else{
			err_flag = true;
		}
		if ( err_flag ) {
			common.showToast(getString(R.string.err_wait), 0);
		}
	}
	/**
	 * Shows a pop1 dialog whose message is parsed as HTML, so server text may carry markup. Type 1
	 * turns it into a single confirm button that dismisses it.
	 */
	private void drawPopMsg(int type, String title, String message) {
		final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
		dialog.setContentView(R.layout.pop1);
		LinearLayout pop_layoutBox = (LinearLayout)dialog.findViewById(R.id.pop_layoutBox);
		pop_layoutBox.setBackgroundResource(R.mipmap.pop_box_bg2);
		TextView pop_tvTitle = (TextView)dialog.findViewById(R.id.pop_tvTitle);
		pop_tvTitle.setText(title);
		ImageView pop_ivIcon = (ImageView)dialog.findViewById(R.id.pop_ivIcon);
		pop_ivIcon.setVisibility(View.GONE);
		TextView pop_tvMsg = (TextView)dialog.findViewById(R.id.pop_tvMsg);
		pop_tvMsg.setText(Html.fromHtml(message));

		LinearLayout pop_layoutBtn1 = (LinearLayout)dialog.findViewById(R.id.pop_layoutBtn1);
		LinearLayout pop_layoutBtn2 = (LinearLayout)dialog.findViewById(R.id.pop_layoutBtn2);
		TextView pop_tvBtn1 = (TextView)dialog.findViewById(R.id.pop_tvBtn1);
		if ( type == 1 ) {
			pop_tvBtn1.setText(getString(R.string.title_confirm));
			pop_layoutBtn2.setVisibility(View.GONE);
			pop_layoutBtn1.setVisibility(View.VISIBLE);
			pop_layoutBtn1.setBackgroundResource(R.mipmap.pop_bottom_bg1);
			pop_layoutBtn1.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.setCancelable(true);
		dialog.show();
	}
	/**
	 * Chooses the page path and collects the form fields for WebAsyncTask. With sample 1 the path
	 * is /mapp/view/sample.asp. A positive reviewno gives review.asp, and otherwise the code names
	 * the page, so A_CODE 1018 requests /mapp/view/r_1018.asp. The same phone-length rule as
	 * goOkhit applies before anything is sent.
	 */
	private void getWebAsync() {
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("https://www.service.example/mapp");
			if ( sample == 1 ){
				sb.append("/view/sample.asp");
			}else{
				if( reviewno > 0 ){
					sb.append("/view/review.asp");
				}else{
					sb.append("/view/r_");
					sb.append(A_CODE);
					sb.append(".asp");
				}
			}
			String phone_num = storage.getConfigPn();
			String phone_num_enc = storage.getConfigPnEnc();
			if ( phone_num.length() < 10 || phone_num.length() > 11 ){
				common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}else{
				// Writes the plain and encoded phone values to the debug log on every request.
				LOG.d("WebActivity", "pn="+phone_num);
				LOG.d("WebActivity", "pn_enc="+phone_num_enc);
				String domain = common.str_replace(".", "#", getString(R.string.domain));
				String v_enc = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), domain+"=5518");
				HashMap<String, String> mData = new HashMap<String, String>();
				mData.put("pn", phone_num_enc);
				mData.put("ak", v_enc);
				// The sample page also receives the code as "ic" and a fixed "wy" value.
				if ( sample == 1 ){
					mData.put("ic", ""+A_CODE);
					mData.put("wy", "2022");
				}
				mData.put("nm", mUser.getName());
				mData.put("bd", mUser.getBymd());
				mData.put("bt", mUser.getBtime());
				mData.put("bs", ""+mUser.getBleap());
				mData.put("sx", ""+mUser.getSex());
				mData.put("wd", ""+mUser.getMarried());
				// A review request sends only its number; the second profile and the code-specific
				// values are skipped.
				if( reviewno > 0 ){
					mData.put("no", ""+reviewno);
				}else{
					if( uidx > 0 ){
						if ( ftype == 2 ){
							mData.put("nm2", uUser.getName());
							mData.put("bd2", uUser.getBymd());
							mData.put("bt2", uUser.getBtime());
							mData.put("bs2", ""+uUser.getBleap());
							mData.put("sx2", ""+uUser.getSex());
						}
					}
					// Code 1018 sends today's year and month, and 1019 sends the values
					// common.getMonthStr returns for offset 1.
					if( A_CODE == 1018 ){
						mData.put("v1", common.getTodayStr("yyyy"));
						mData.put("v2", common.getTodayStr("M"));
					}else if( A_CODE == 1019 ){
						mData.put("v1", common.getMonthStr(1, "yyyy"));
						mData.put("v2", common.getMonthStr(1, "M"));
					}else if( A_CODE > 2000 && A_CODE < 3000 || A_CODE > 6000 && A_CODE < 8000 ){
						mData.put("v1", f82app.getV1());
					}else if( A_CODE > 5000 && A_CODE < 6000 ){
						mData.put("v1", f82app.getV1());
						mData.put("v2", f82app.getV2());
						mData.put("v3", f82app.getV3());
						mData.put("v4", f82app.getV4());
						mData.put("v5", f82app.getV5());
					}
				}
				final String webAddress = sb.toString();
				new WebAsyncTask(this, mData).execute(webAddress);
			}
		}catch(ArrayIndexOutOfBoundsException e){
			LOG.e("WebActivity", e.toString());
		}catch(Exception e){
			LOG.e("WebActivity", e.toString());
		}
	}
	/**
	 * Posts the collected fields as a UTF-8 form and loads the returned HTML into the WebView. The
	 * client is built in the field initialiser, so it is created on the UI thread together with
	 * the task.
	 */
	class WebAsyncTask extends AsyncTask<String, Void, String> {
		private final HttpClient httpclient = getHttpClient();
		private final HttpParams params = httpclient.getParams();
		HttpResponse response;
		private String content = null;
		/**
		 * Set by any non-200 status or exception; doInBackground then returns null and
		 * onPostExecute closes the screen.
		 */
		private boolean error = false;
		private HashMap<String, String> mData = null;
		private Context pContext;

		public WebAsyncTask(Context context, HashMap<String, String> data) {
			pContext = context;
			mData = data;
		}
		/**
		 * Shows the spinner; onPageFinished or onReceivedError hides it again once the WebView has
		 * the content.
		 */
		@Override
		protected void onPreExecute() {
			waitProgress.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... mUrl) {
			try {
				String url = mUrl[0];
				// Connection setup may take 3 seconds, while reading and waiting for a pooled
				// connection may take 30 seconds each.
				HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
				ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// HashMap iteration order is unspecified, so the order of the form fields can vary
				// between runs.
				Set<String> e = mData.keySet();
				for( String key : e ){
					String val = mData.get(key);
					nameValuePairs.add(new BasicNameValuePair(key, val));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				response = httpclient.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					// Converts the bytes with the platform default charset rather than the UTF-8
					// used for the request body.
					content = out.toString();
				} else {
					error = true;
					// On a non-200 status the body is closed unread so the connection can be
					// released.
					response.getEntity().getContent().close();
				}
			} catch (ClientProtocolException e) {
				content = e.getMessage(); error = true;
			} catch (IOException e) {
				content = e.getMessage(); error = true;
			} catch (Exception e) {
				content = e.getMessage(); error = true;
			}
			if ( error ) {
				return null;
			} else {
				return content;
			}
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				if( error ) {
					Toast.makeText(pContext, getString(R.string.err_page), Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				} else {
					if ( result != null ) {
						if ( "".equals(result) == false ) {
							webkit.loadDataWithBaseURL("https://www.service.example/", result, "text/html", "UTF-8", "https://www.service.example/");
						}else{
							Toast.makeText(pContext, getString(R.string.err_page), Toast.LENGTH_SHORT).show();
							finish();
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
					}else{
						Toast.makeText(pContext, getString(R.string.err_page), Toast.LENGTH_SHORT).show();
						finish();
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}
			} catch (Exception e) {
				LOG.e("WebActivity", e.toString());
				Toast.makeText(pContext, getString(R.string.err_page), Toast.LENGTH_SHORT).show();
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}
		// HTTPS client that trusts the certificate bundled in res/raw/cert
		private HttpClient getHttpClient() {
			// Reads res/raw/cert byte by byte, parses it as one X.509 certificate and stores it in
			// an empty keystore under its subject name. The HTTPS scheme on port 443 uses that
			// keystore, and plain HTTP on port 80 is registered as well. If reading fails, cert
			// stays null and the next line throws, so any failure here falls back to a default
			// client.
			try{
				InputStream in = getResources().openRawResource(R.raw.cert);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				String cert = null;
				try {
					for( int i = in.read(); i != -1; i = in.read() ) {
						out.write(i);
					}
					cert = new String(out.toByteArray());
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				ByteArrayInputStream bs = new ByteArrayInputStream(cert.getBytes());
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				X509Certificate ca;
				ca = (X509Certificate) cf.generateCertificate(bs);
				String alias = ca.getSubjectX500Principal().getName();
				KeyStore trustedCertKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				trustedCertKeyStore.load(null, null);
				trustedCertKeyStore.setCertificateEntry(alias, ca);

				final HttpParams params = new BasicHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", new SSLSocketFactory(trustedCertKeyStore), 443));

				final ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
				return new DefaultHttpClient(ccm, params);
			}catch(Exception e){
				return new DefaultHttpClient();
			}
		}
		/**
		 * Connection timeout in milliseconds, 3000.
		 */
		private static final int REGISTRATION_TIMEOUT = 3 * 1000;
		/**
		 * Socket and connection-manager timeout in milliseconds, 30000.
		 */
		private static final int WAIT_TIMEOUT = 30 * 1000;
	}
	/**
	 * Posts the same profile and code fields as getWebAsync to the mail page. It also sends the
	 * code as "ic", the review number as "no" (0 when none), the trimmed address and the
	 * script-supplied w1 value. Unlike getWebAsync, the code-specific values are added even for a
	 * review, and sample fields are never sent. A non-null reply is transformed back with mode 1,
	 * and a null reply shows the second wait message.
	 */
	private void sendEmail() {
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("https://www.service.example/mapp");
			sb.append("/view/mail.asp");

			String phone_num = storage.getConfigPn();
			String phone_num_enc = storage.getConfigPnEnc();
			if ( phone_num.length() < 10 || phone_num.length() > 11 ){
				common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}else{
				String domain = common.str_replace(".", "#", getString(R.string.domain));
				String v_enc = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), domain+"=5518");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("pn", phone_num_enc);
				params.put("ak", v_enc);
				params.put("nm", mUser.getName());
				params.put("bd", mUser.getBymd());
				params.put("bt", mUser.getBtime());
				params.put("bs", ""+mUser.getBleap());
				params.put("sx", ""+mUser.getSex());
				params.put("wd", ""+mUser.getMarried());
				if( uidx > 0 ){
					if ( ftype == 2 ){
						params.put("nm2", uUser.getName());
						params.put("bd2", uUser.getBymd());
						params.put("bt2", uUser.getBtime());
						params.put("bs2", ""+uUser.getBleap());
						params.put("sx2", ""+uUser.getSex());
					}
				}
				if( A_CODE == 1018 ){
					params.put("v1", common.getTodayStr("yyyy"));
					params.put("v2", common.getTodayStr("M"));
				}else if( A_CODE == 1019 ){
					params.put("v1", common.getMonthStr(1, "yyyy"));
					params.put("v2", common.getMonthStr(1, "M"));
				}else if( A_CODE > 2000 && A_CODE < 3000 || A_CODE > 6000 && A_CODE < 8000 ){
					params.put("v1", f82app.getV1());
				}else if( A_CODE > 5000 && A_CODE < 6000 ){
					params.put("v1", f82app.getV1());
					params.put("v2", f82app.getV2());
					params.put("v3", f82app.getV3());
					params.put("v4", f82app.getV4());
					params.put("v5", f82app.getV5());
				}
				params.put("ic", ""+A_CODE);
				params.put("no", ""+reviewno);
				params.put("email", etEmail.getText().toString().trim());
				params.put("w1", ""+w_idx1);

				final String MURL = sb.toString();
				aq.progress(R.id.progcir).ajax(MURL, params, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(final String url, final String rtn, AjaxStatus status) {
						if (rtn != null) {
							String result = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), rtn);
							sendEmail_showResult(result);
						} else {
							common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT);
						}
					}});
			}
		}catch(ArrayIndexOutOfBoundsException e){
			Log.e("WebActivity", e.toString()); 
		}catch(Exception e){
			Log.e("WebActivity", e.toString());
		}
	}
	/**
	 * Shows desc from the reply only when it is longer than one character, so an empty or
	 * single-character desc shows nothing. A null or empty reply and any parse failure show the
	 * second wait message instead.
	 */
	private void sendEmail_showResult(String result) {
		boolean err_flag = false;
		String desc = "";
		if (result != null) {
			if ( "".equals(result) == false ) {
				try {
					JSONObject json = new JSONObject(result);
					JSONArray names = json.names();
					JSONArray values = json.toJSONArray(names);
					for (int i = 0; i < values.length(); i++) {
						if (names.getString(i).equals("desc")) desc = values.getString(i);
					}
					if ( desc.length() > 1 ) {
						common.showToast(desc, Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					err_flag = true; LOG.e("WebActivity", e.toString());
				} catch (ArrayIndexOutOfBoundsException e) {
					err_flag = true; LOG.e("WebActivity", e.toString());
				} catch (Exception e) {
					err_flag = true; LOG.e("WebActivity", e.toString());
				}
			}else{
				err_flag = true;
			}
		}else{
			err_flag = true;
		}
		if ( err_flag ) {
			common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT);
		}
	}
	private void InitKakaoLink() {
	}
}
