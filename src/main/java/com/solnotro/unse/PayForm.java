/*
 * Hosts a web payment flow for one product passed in by the launching Intent and reports the
 * outcome as the activity result. goPayment checks the network and the stored phone number, loads
 * the payment start page with transformed identifiers in request headers, and exposes
 * Fortune82Bridge to the page's script. When the page calls setAmtLog, setPoint_log posts a log
 * request, and setPoint_log_showResult parses the reply, stores any new point value through
 * DBAdapter and finishes with RESULT_OK or RESULT_CANCELED. The product fields, mConfig and db are
 * shared across these steps, and db stays open from onCreate until onDestroy.
 */
package com.solnotro.unse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnotro.unse.db.DBAdapter;
import com.solnotro.unse.util.AppStorage;
import com.solnotro.unse.util.Common;
import com.solnotro.unse.util.LOG;
import com.solnotro.unse.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayForm extends Activity
{
	private Context mContext;
	private DBAdapter db;
	private AppStorage storage;
	private Common common;
	private AQuery aq;
	
	private WebView webkit;
	Handler handler;
	/**
	 * Sent only with the first page load, since WebView does not repeat extra headers on later
	 * navigations, including the reloads in shouldOverrideUrlLoading.
	 */
	private HashMap<String, String> headers;
	
	private ConfigItem mConfig;
	/**
	 * Filled from the "mp" extra, so it is null when that extra is missing; cleared to empty once
	 * a log reply is parsed.
	 */
	private String mPID ="";	//상품구분
	private int mType = 0;		//상품타입
	/**
	 * Filled from the "pa" extra, 0 when absent, and appended to the log string in setPoint_log.
	 */
	private int mPay = 0;		//금액
	/**
	 * The default is replaced in onCreate by the "pname" extra, which is null when that extra is
	 * missing.
	 */
	private String item_title = "운세"; // 상품명

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this runs first; an
		// IllegalStateException from either call is swallowed and the screen still opens.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setRequestedOrientation(getResources().getConfiguration().ORIENTATION_PORTRAIT);
		} catch (IllegalStateException e) {
		}
		
		mContext = this;
		common = new Common(this);
		storage = new AppStorage(this);
		db = new DBAdapter(mContext);
		// Opened here and closed in onDestroy; the log callback writes to it before calling
		// finish, so it must stay open until then.
		db.open();
		aq = new AQuery(this);
		mConfig = new ConfigItem();
		// Supplies Ek and Ei, which every setFortune82 call in this class uses, and the Mp value
		// updated after a successful log.
		mConfig = db.getConfigItem();
		
		setContentView(R.layout.payform);
		
		Intent intent = getIntent();
		item_title = intent.getStringExtra("pname");
		mPID = intent.getStringExtra("mp");
		mType = intent.getIntExtra("mt", 0);
		// Missing int extras default to 0, so an absent "mt" or "pa" gives type 0 and amount 0.
		mPay = intent.getIntExtra("pa", 0);

		webkit = (WebView)findViewById(R.id.webview);
		// Runs after setContentView because it needs the webview; when a check fails it finishes
		// the activity from within onCreate.
		goPayment();
	}
	
	@Override
	public void setRequestedOrientation(int requestedOrientation)
	{
		// On API 26 exactly, the orientation request is dropped; every other version passes it to
		// the platform.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
		} else {
			super.setRequestedOrientation(requestedOrientation);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Always reports RESULT_CANCELED; goPayment and setPoint_log also call this to abort.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		db.close();
	}
	
	/**
	 * Recursively deletes files under the app cache directory but keeps the directories; any
	 * exception ends the work silently.
	 */
	private void clearCache() {
		try {
			File cache = getCacheDir();
			if(cache != null) {
			    if(cache.isDirectory()) {
			    	clearSubCacheFiles(cache);
			    }
			}
		} catch (Exception ex) {}
	}
	private void clearSubCacheFiles(File file) {
		try {
			if(file != null) {
				if(file.isFile()) {
				} else {
					File[] files = file.listFiles();
					// Files are deleted and subdirectories are walked by recursion, so a tree
					// a/b/c.txt loses c.txt but keeps a and b.
					for(File temp:files) {
						if(temp.isFile()) {
							if(temp.exists())
								temp.delete();
						} else {
							clearSubCacheFiles(temp);
						}
					}
				}
			}
		} catch (Exception ex) {}
	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void goPayment()
	{
		// Without a network, only the toast is shown and the activity cancels before the WebView
		// is configured.
		if (Utils.isNetworkAvailable(this))
		{
			webkit.setVerticalScrollbarOverlay(true);
			webkit.setHorizontalScrollBarEnabled(false);
			webkit.setVerticalScrollBarEnabled(true);
			// JavaScript and script-opened windows must be enabled for the payment page's script
			// and for the bridge added below.
			webkit.getSettings().setJavaScriptEnabled(true);
			webkit.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webkit.getSettings().setSupportMultipleWindows(true);
			webkit.getSettings().setSupportZoom(false);
			webkit.getSettings().setBuiltInZoomControls(false);
			webkit.getSettings().setBlockNetworkImage(false);
			webkit.getSettings().setLoadsImagesAutomatically(true);
			webkit.getSettings().setUseWideViewPort(true);
			webkit.getSettings().setDomStorageEnabled(true);
			webkit.getSettings().setAppCacheEnabled(true);
			webkit.getSettings().setAllowFileAccess(false);
			webkit.getSettings().setAllowFileAccessFromFileURLs(false);
			webkit.getSettings().setAllowUniversalAccessFromFileURLs(false);
			// No-cache mode together with clearCache(true) makes each visit fetch the page fresh
			// instead of reusing stored content.
			webkit.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webkit.clearCache(true);
			if (Build.VERSION.SDK_INT > 14) {
				// Fixes text at 100% so the system font size does not rescale the page.
				webkit.getSettings().setTextZoom(100);
			}
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
			{	//19, 4.4
				webkit.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
			}
			else
			{
				webkit.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			}
			// Removes interfaces that older WebView builds register under these names, before the
			// app's own bridge is exposed to page script.
			webkit.removeJavascriptInterface("searchBoxJavaBridge_");
			webkit.removeJavascriptInterface("accessibility");
			webkit.removeJavascriptInterface("accessibilityTraversal");
			// Page JavaScript calls the bridge by this name; its methods run on a WebView
			// background thread, not the UI thread.
			webkit.addJavascriptInterface(new Fortune82Bridge(), "Fortune82Bridge");
			
			webkit.setWebChromeClient(new wvPChrome());
			webkit.setWebViewClient(new wvPClient());

			StringBuilder sb = new StringBuilder();
			sb.append("https://www.paysite.example/mapp");
			sb.append("/danal/ready.asp");
			
			String phone = storage.getConfigPn(); //평문
			// Only 10 or 11 characters pass; a 9-character number shows err_phone and cancels the
			// activity.
			if ((phone.length() < 10) || (phone.length() > 11))
			{
				common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
				onBackPressed();
			}
			else
			{
				String ak = storage.getConfigPnEnc(); //암호화
				String au = common.str_replace(".", "#", getString(R.string.domain));
				// Mode 0 transforms outgoing values with the config's Ek and Ei; mode 1 is applied
				// to the server reply in setPoint_log.
				String pn = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), au+"=5518");
				// Product code and type are joined by '=', so mPID "X" with mType 2 is transformed
				// from "X=2".
				String mpt = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), mPID+"="+mType);

		        headers = new HashMap<String, String>();
				// The "pn" header carries the stored encoded phone value, "ak" the transformed
				// domain string and "mpt" the product string.
				headers.put("pn", ak);
				headers.put("ak", pn);
		        headers.put("mpt", mpt);
		        webkit.loadUrl(sb.toString(), headers);
			}
		}
		else
		{
			common.showToast(getString(R.string.err_network2), Toast.LENGTH_SHORT);
			onBackPressed();
		}
	}
	
	/**
	 * Called from the page through setAmtLog: it appends the product details to the page's string,
	 * transforms it, posts it with the same identifiers goPayment sends, and hands the reply to
	 * setPoint_log_showResult.
	 */
	private void setPoint_log(String str)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("https://www.paysite.example/mapp");
		sb.append("/gm220920141000_log.asp");
		
		String phone = storage.getConfigPn(); //평문
		// Same 10-to-11 character check as goPayment; a failure cancels before any request is
		// sent.
		if ((phone.length() < 10) || (phone.length() > 11))
		{
			common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
			onBackPressed();
		}
		else
		{
			String ak = storage.getConfigPnEnc(); //암호화
			String pnt = storage.getConfigPt();
			String au = common.str_replace(".", "#", getString(R.string.domain));
			String pn = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), au+"=5518");
			// Example: "A" with mPID "X", mPay 3300 and mType 2 becomes "A//X//3300//2//" followed
			// by the plain phone number.
			str += "//"+mPID+"//"+mPay+"//"+mType+"//"+phone;
			String oe = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), str);
	        // Form parameters are the same pn and ak pair as the page headers, the constant mk,
	        // the stored pt value and the transformed log string oe.
	        Map<String, Object> params = new HashMap<String, Object>();
	        params.put("pn", ak);
	        params.put("ak", pn);
	        params.put("mk", "DN");
	        params.put("pt", pnt);
	        params.put("oe", oe);
	        // AQuery shows the progcir view while the request runs and passes null on failure,
	        // which cancels the activity with err_wait2.
	        aq.progress(R.id.progcir).ajax(sb.toString(), params, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String object, AjaxStatus status)
				{
					if (object != null)
					{
						// Mode 1 turns the reply back into the JSON text that
						// setPoint_log_showResult parses.
						String str = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), object);
						setPoint_log_showResult(str);
					}
					else
					{
						common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT);
						setResult(RESULT_CANCELED);
						finish();
					}
				}
			});
		}
	}
	
	/**
	 * Reads a flat JSON reply by scanning its names for code, desc and p and ignores any other
	 * keys. An empty reply or any exception falls through to the generic err_wait2 cancellation at
	 * the end.
	 */
	private void setPoint_log_showResult(String str)
	{
		if ((str != null) && (!"".equals(str)))
		{
			try {
				// The product fields are cleared before parsing, whatever the outcome.
				mPID = "";
				mPay = 0;
				mType = 0;
				
				JSONObject obj = new JSONObject(str);
				JSONArray jsonNames = obj.names();
				// toJSONArray returns the values in the same order as names, so index i pairs each
				// name with its value.
				JSONArray jsonValues = obj.toJSONArray(jsonNames);
				String code = "";
				String desc = "";
				int mp = 0;
				for (int i = 0; i < jsonValues.length(); i++)
				{
					if (jsonNames.getString(i).equals("code")) code = jsonValues.getString(i);
					if (jsonNames.getString(i).equals("desc")) desc = jsonValues.getString(i);
					// p is read with getInt, so a non-numeric p throws JSONException and ends in
					// the generic failure below.
					if (jsonNames.getString(i).equals("p")) mp = jsonValues.getInt(i);
				}
				
				// Example: {"code":"0000","desc":"done","p":150} stores Mp 150 and returns
				// RESULT_OK with pay=ok; a missing code stays "" and takes the failure branch.
				if (code.equals("0000"))
				{
					if (mp > 0) {
						mConfig.setMp(mp);
						// The DB write happens before finish, while db is still open.
						db.updateConfig_Mp(mConfig.getMp());
					}
					common.showToast(desc, Toast.LENGTH_SHORT);
					Intent i = new Intent();
					i.putExtra("pay", "ok");
					setResult(RESULT_OK, i);
					finish();
				}
				else
				{
					common.showToast(desc, Toast.LENGTH_SHORT);
					setResult(RESULT_CANCELED);
					finish();
				}
				
				// Returning here skips the generic failure path below.
				return;
			} catch (JSONException e) {
				LOG.e("PayForm", e.toString());
			} catch (ArrayIndexOutOfBoundsException e) {
				LOG.e("PayForm", e.toString());
			} catch (Exception e) {
				LOG.e("PayForm", e.toString());
			}
		}
		common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT);
		setResult(RESULT_CANCELED);
		finish();
	}

	protected class wvPClient extends WebViewClient
	{
		@Override
	    public boolean shouldOverrideUrlLoading(WebView wv, String url)
		{
			// A URL containing paysite.example anywhere stays in this WebView; any other URL goes
			// to an outside app through ACTION_VIEW and is dropped if no app can handle it.
			// Returning true in both cases keeps the WebView from loading it itself.
			if (url.indexOf("paysite.example") > -1)
			{
				wv.loadUrl(url);
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
			return true;
	    }
		
		@Override
	    public void onPageStarted(WebView wv, String url, Bitmap favicon)
		{
			super.onPageStarted(wv, url, favicon);
	    }
		
		@Override
	    public void onPageFinished(WebView wv, String url)
		{
			super.onPageFinished(wv, url);
	    }
		
		/**
		 * Load errors are ignored: no message is shown and the activity stays open.
		 */
		@Override
		public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
		}
	
		@Override
		public void onReceivedSslError(WebView webview, final SslErrorHandler handler, SslError error) {
			// The connection is cancelled before the dialog is built, so the page never loads over
			// the bad certificate whatever the user taps.
			handler.cancel();
			StringBuilder sb = new StringBuilder();
			// A null error gets only the closing cancellation sentence; otherwise the primary
			// error adds one explanatory line before it.
			if (error != null) {
				switch (error.getPrimaryError()) {
				case SslError.SSL_UNTRUSTED:
					sb.append("이 사이트의 이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n");
					break;
				case SslError.SSL_EXPIRED:
					sb.append("이 사이트의  보안 인증서가 만료되었습니다.\n");
					break;
				case SslError.SSL_IDMISMATCH:
					sb.append("이 사이트의 보안 인증서 ID가 일치하지 않습니다.\n");
					break;
				case SslError.SSL_NOTYETVALID:
					sb.append("이 사이트의 보안 인증서가 아직 유효하지 않습니다.\n");
					break;
				default:
					sb.append("보안 인증서에 오류가 있습니다.\n");
				}
			}
			sb.append("보안을 위해 연결을 취소했습니다.");
	
			AlertDialog.Builder builder = new AlertDialog.Builder(PayForm.this);
			builder.setMessage(sb.toString());
			// A null listener only dismisses the dialog, leaving the activity on the cancelled
			// page.
			builder.setPositiveButton("확인", null);

			final AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	protected class wvPChrome extends WebChromeClient
	{
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Returning true tells WebView the app shows the alert itself; the dialog cannot be
			// cancelled, so OK is the only way to confirm result and let the page script continue.
			new AlertDialog.Builder(mContext)
					.setTitle(getString(R.string.title_info))
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							})
					.setCancelable(false).create().show();
			return true;
		};

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// Every exit resolves result exactly once: OK confirms, while Cancel and back-dismiss
			// cancel, so the page's confirm() returns true or false and never hangs.
			new AlertDialog.Builder(view.getContext())
					.setTitle(getString(R.string.title_confirm))
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									result.cancel();
								}
							})
					.setOnCancelListener(
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									result.cancel();
								}
							})
					.create().show();
			return true;
		}

		/**
		 * Progress updates are ignored.
		 */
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
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}
	}

	private class Fortune82Bridge {

		Fortune82Bridge() {
		}
		
		@JavascriptInterface
		public void setErrorDisplay(String str) {
			// Messages of zero or one character are not shown, but the activity is still
			// cancelled; "x" closes it silently.
			if (str.length() > 1) {
				Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
			}
			setResult(RESULT_CANCELED);
			finish();
		}
		
		@JavascriptInterface
		public void setAmtLog(String str) {
			// Starts the log request; its reply decides the activity result.
			setPoint_log(str);
		}

		@JavascriptInterface
		public void setMessage(String str) {
			Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
		}
	}
}
