/*
 * Loads a remote list page into a full-screen WebView and keeps browsing inside that view.
 * onCreate finds the WebView and the loading overlay, then goArsPage configures the view and loads
 * the page. The inner wvClient opens tel: links in the dialer and loads every other link in the
 * same view. It shows the overlay while a page loads and hides it when loading ends or fails.
 * History is cleared each time the list page finishes loading, so Back walks back to the list and
 * then closes the screen.
 */
package com.solnotro.unse;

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
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.solnotro.unse.util.Common;

//자동 응답 서비스(ARS) 화면
public class ARS extends Activity
{
	WebView arswebkit;
	Common common;
	Context mContext;
	private LinearLayout waitProgress;	// Progress for display ARS service page loading.

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mContext = ARS.this;
		common = new Common(ARS.this);
        new AQuery(ARS.this);

		setContentView(R.layout.ars);

        arswebkit = (WebView) findViewById(R.id.arswebview);
		waitProgress = (LinearLayout) findViewById(R.id.llLoading);

		// Runs only after setContentView and both findViewById lookups, because goArsPage and
		// wvClient use arswebkit and waitProgress.
		goArsPage();
	}

    @Override
    public  void onBackPressed() {
        try {
            // Example: list page, then a detail page: Back returns to the list, and on the list
            // canGoBack is false because onPageFinished cleared history, so the screen closes with
            // a fade.
            if(arswebkit.canGoBack()) {
                arswebkit.goBack();
            } else {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } catch (Exception e) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

	private void goArsPage()
	{
		//웹킷 설정
		arswebkit.setBackgroundColor(0);
		arswebkit.setVerticalScrollbarOverlay(true);
		arswebkit.setHorizontalScrollBarEnabled(false);
		arswebkit.setVerticalScrollBarEnabled(true);
		arswebkit.getSettings().setJavaScriptEnabled(true);
		arswebkit.getSettings().setSupportMultipleWindows(false);
		arswebkit.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		arswebkit.getSettings().setSupportZoom(false);
		arswebkit.getSettings().setBuiltInZoomControls(false);
		arswebkit.getSettings().setBlockNetworkImage(false);
		arswebkit.getSettings().setLoadsImagesAutomatically(true);
		arswebkit.getSettings().setUseWideViewPort(true);
		arswebkit.getSettings().setLoadWithOverviewMode(true);
		// LOAD_NO_CACHE together with clearCache(true) below makes each visit fetch the page
		// fresh.
		arswebkit.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		arswebkit.getSettings().setDomStorageEnabled(true);
		arswebkit.getSettings().setAllowFileAccess(false);
		arswebkit.getSettings().setAllowFileAccessFromFileURLs(false);

		// Text zoom is set only above API 14, and 100 keeps page text at its designed size.
		if(Build.VERSION.SDK_INT>14)
		{
			arswebkit.getSettings().setTextZoom(100);
		}

		if(Build.VERSION.SDK_INT>=19)
		{
			arswebkit.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}else
		{
			arswebkit.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

        // Drops bridge objects that some older WebView builds add under these names, so page
        // script cannot reach them.
        arswebkit.removeJavascriptInterface("searchBoxJavaBridge_");
        arswebkit.removeJavascriptInterface("accessibility");
        arswebkit.removeJavascriptInterface("accessibilityTraversal");
		
		arswebkit.clearCache(true);
        arswebkit.setLongClickable(true);

		// Returning true consumes every long press, so the WebView shows no selection or context
		// menu.
		arswebkit.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		arswebkit.setWebChromeClient(null);
		arswebkit.setWebViewClient(new wvClient());

		// The loaded URL must keep containing arslist_app.asp, because onPageFinished matches that
		// text to clear history.
		arswebkit.loadUrl("https://www.fortune82.com/ars/arslist_app.asp");
	}

	//하위 웹뷰 클래스 생성
	protected class wvClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading (WebView view, String url)
		{
            // tel: links open in the dialer through ACTION_VIEW, because the WebView cannot place
            // calls itself. With no dialer the page stays.
            if(url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                return true;
            }

            // Every URL other than tel: is loaded in this same view, and returning true keeps the
            // system from handling it.
            view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			// The overlay appears at each page start and is hidden by onPageFinished,
			// onReceivedError and onReceivedSslError.
			waitProgress.setVisibility(View.VISIBLE);
		}
		@Override
		public void onPageFinished(WebView view, String url)
		{
            //ARS 목록 페이지에 도착하면 history 삭제.
            if(url.contains("arslist_app.asp"))
            {
                // clearHistory keeps the current entry, so the list page becomes the oldest page
                // Back can reach.
                arswebkit.clearHistory();
            }
			super.onPageFinished(view, url);
			waitProgress.setVisibility(View.INVISIBLE);
		}
		/**
		 * These overrides only delegate to the WebViewClient defaults.
		 */
		@Override
		public void onLoadResource(WebView view, String url)
		{
			super.onLoadResource(view, url);
		}
		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
		{
			super.doUpdateVisitedHistory(view, url, isReload);
		}
		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend)
		{
			super.onFormResubmission(view, dontResend, resend);
		}
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
		{
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			waitProgress.setVisibility(View.INVISIBLE);
		}
		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
		{
			// The default WebViewClient handling cancels the load on a certificate error, so the
			// page does not appear and only the overlay is hidden.
			super.onReceivedSslError(view, handler, error);
			waitProgress.setVisibility(View.INVISIBLE);
		}
	}
}
