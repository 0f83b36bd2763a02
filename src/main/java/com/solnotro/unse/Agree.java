/*
 * Fetches a terms or privacy page as HTML and shows it in a WebView. onCreate reads the menu extra
 * and sets the title and the close button. setListener then shows a blocking progress dialog and
 * starts a worker thread, which calls setAgree to POST for the HTML into strData. The worker then
 * messages handler, which runs on the main thread and dismisses the dialog. It then either closes
 * the screen on empty data or loads the HTML into the WebView.
 */
package com.solnotro.unse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.solnotro.unse.util.Common;
import com.solnotro.unse.util.LOG;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

//충통, 개인정보보호정책 데이터 로딩관련
public class Agree extends Activity
{
	Context context;
	Common common;
	WebView webview;
	int menu=1;
	String strData=null;
	private ProgressDialog progressDialog;
	private Looper looper;

	/**
	 * Built while the Activity is constructed on the main thread, so handleMessage runs there and
	 * can touch the dialog and the WebView.
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			progressDialog.dismiss();
			// Empty or failed data shows a toast and closes the screen, and the setup below is
			// skipped.
			if(strData==null || strData.length()<1)
			{
				common.showToast(getString(R.string.err_network),Toast.LENGTH_SHORT);
				onBackPressed();
				return;
			}

			try
			{
				webview.getSettings().setJavaScriptEnabled(true);
				webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
				webview.getSettings().setSupportMultipleWindows(false);
				webview.getSettings().setSupportZoom(false);
				webview.getSettings().setBuiltInZoomControls(false);
				webview.getSettings().setBlockNetworkImage(true);
				webview.getSettings().setLoadsImagesAutomatically(true);
				webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

				if(Build.VERSION.SDK_INT>14)
				{
					webview.getSettings().setTextZoom(100);
				}

				webview.getSettings().setAllowFileAccess(false);
				webview.getSettings().setAllowFileAccessFromFileURLs(false);
				webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
				webview.setWebChromeClient(new WebChromeClient());

				webview.clearCache(true);

				// Loading with a base URL makes relative links and resources in the HTML resolve
				// against the site, and the same value serves as the history URL.
				webview.loadDataWithBaseURL("https://www.fortune82.com/mapp", strData, "text/html","UTF-8", "https://www.fortune82.com/mapp");
			} catch (Exception e)
			{
				LOG.d("Agree", e.toString());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context=Agree.this;
		common=new Common(Agree.this);
        AQuery aq = new AQuery(Agree.this);

		setContentView(R.layout.agree);

		// Menu 1, also the default, picks the title_agree_u title, and any other value picks
		// title_agree_p.
		menu=getIntent().getIntExtra("menu",1);

		webview=(WebView)findViewById(R.id.webview);

		if(menu==1)
		{
            aq.id(R.id.pop_tvTitle).text(getString(R.string.title_agree_u));
		}else
		{
            aq.id(R.id.pop_tvTitle).text(getString(R.string.title_agree_p));
		}

        aq.id(R.id.pop_layoutBtn1).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

		setListener();
	}

    @Override
    public  void onBackPressed() {
        finish();
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// looper is still null if the worker has not reached Looper.prepare yet, and then nothing
		// is quit.
		if(looper!=null)
		{
			looper.quit();
		}
	}

	private void setListener()
	{
		// The dialog is indeterminate and not cancelable, so the user waits until handler
		// dismisses it.
		progressDialog=progressDialog.show(Agree.this,null,getString(R.string.msg_data),true,false);

		Thread t=new Thread()
		{
			public void run()
			{
				// The worker thread gets its own Looper, and Looper.loop() runs until onDestroy
				// quits it, so the thread ends with the screen.
				Looper.prepare();
				looper = Looper.myLooper();

				// strData is set before the message is sent, so handleMessage sees the finished
				// result. If sendPost throws, strData stays null and the error toast path runs.
				setAgree();

				handler.sendEmptyMessage(0);

				Looper.loop();
			}
		};
		t.start();
	}

	private void setAgree()
	{
		String menuUrl;
		// Only menu 2 selects the info_p page, and every other value, including the default 1,
		// selects info_s.
		if(menu==2)
		{
			menuUrl="https://www.fortune82.com/mapp/info_p.asp";
		}else
		{
			menuUrl="https://www.fortune82.com/mapp/info_s.asp";
		}

		try
		{
			common.act=this;
			ArrayList<NameValuePair> nameValuePairs= new ArrayList<>();
			// An empty parameter list is posted, and whatever sendPost returns, null included,
			// becomes strData.
			strData=common.sendPost(menuUrl,nameValuePairs);
		} catch (Exception e)
		{
			LOG.e("Agree", e.toString());
		}
	}
}
