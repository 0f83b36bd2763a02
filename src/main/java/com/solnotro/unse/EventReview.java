/*
 * Runs a review-reward flow that grants points once the user has opened the app's store page. The
 * second button starts a worker thread that posts the phone number and a key to the server,
 * storing the reply's code and desc in shared fields. The thread then messages handler_reviewlog,
 * which either opens the store, records an already-paid reward, or shows a network error.
 * Returning from the store adds 1,000 points to mConfig and the database. A "review" preference
 * key, rcnt, records the outcome.
 */
package com.solnotro.unse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnotro.unse.db.DBAdapter;
import com.solnotro.unse.util.AppStorage;
import com.solnotro.unse.util.Common;
import com.solnotro.unse.util.LOG;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventReview extends Activity{
	private DBAdapter db;
	private AppStorage storage;
	private Common common;
	private ConfigItem mConfig;	
	private Context mContext;
	
	/**
	 * Request code passed to startActivityForResult in goAndroidMarket and matched again in
	 * onActivityResult.
	 */
	static final int POP_REVIEW = 1;
	
	/**
	 * Written by the worker thread in getReviewLog and read by handler_reviewlog after its message
	 * arrives; only "0000" and "1000" are acted on, and any other value, including "" and "error",
	 * leads to the network-error alert.
	 */
	String strCode = "";
	String strDesc = "";
	String strData = "";
	
	//-------------------------------------------------------------------------------
	// - 함수명		: onCreate
	// - 설명		: 액티비티 기본 메소드
	//-------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 타이틀 바 사용 안함
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The orientation request can throw IllegalStateException; catching it lets startup
		// continue.
		try{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 강제 portrait
		}
		catch(IllegalStateException e){
		}
		mContext = this;
		common = new Common(this);
		storage = new AppStorage(this);
		db = new DBAdapter(mContext);
		// The database opened here stays open until onDestroy, and both getConfigItem and
		// updateConfig_Mp use it.
		db.open();
		mConfig = new ConfigItem();
		mConfig = db.getConfigItem();		

		// No layout is set and onCreate ends with finish(), so the activity closes right after the
		// config is loaded.
		finish();
	}
	
	//-------------------------------------------------------------------------------
	// - 함수명		: setRequestedOrientation
	// - 설명		: SDK_INT 버전 26 이 아닌 경우에만 화면 고정 기능 수행함
	//-------------------------------------------------------------------------------
	@Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

	//-------------------------------------------------------------------------------
	// - 함수명		: onBackPressed
	// - 설명		: 백버턴 이벤트
	//-------------------------------------------------------------------------------
	@Override
	public void onBackPressed(){
		finish();
	}

	//-------------------------------------------------------------------------------
	// - 함수명		: onDestroy
	// - 설명		: destroy
	//-------------------------------------------------------------------------------
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 메모리 회수
		db.close();
	}

	//-------------------------------------------------------------------------------
	// - 함수명		: btnClick
	// - 설명		: 클릭 이벤트
	//-------------------------------------------------------------------------------
	public void btnClick(View v) {
		// ivEventBtn1 stores rcnt 2 and closes the activity, while ivEventBtn2 starts the server
		// check.
		switch(v.getId()){
		case R.id.ivEventBtn1:
			SharedPreferences pref = getSharedPreferences("review", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("rcnt", 2);
			// commit() writes synchronously, so the value is saved before finish() runs.
			editor.commit();
			finish();
			break;
		case R.id.ivEventBtn2:
			getReviewPointListener();
			break;
		default:
			break;
		}
	}

	//-------------------------------------------------------------------------------
	// - 함수명		: onActivityResult
	// - 설명		: 서브액티비티 호출 후 결과 반환을 핸들링
	//-------------------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case POP_REVIEW:
			// 마켓에서 돌아오면 리뷰 포인트 적립
			SharedPreferences pref = getSharedPreferences("review", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("rcnt", 1);
			editor.commit();
			// The in-memory config is updated first and the new total is then written to the
			// database, so both hold the same value.
			mConfig.setMp(mConfig.getMp() + 1000);
			db.updateConfig_Mp(mConfig.getMp());
			drawPopMsg("알 림", "축하합니다.<br/><br/>[리뷰] <font color='#be385E'>1,000p</font> 적립 되었습니다. ^^");
			break;
		}
	}

	//-------------------------------------------------------------------------------
	// - 함수명		: drawPopMsg
	// - 설명		: 알림 팝업 표시
	//-------------------------------------------------------------------------------
	private void drawPopMsg(String sPop_title, String sPop_msg){
		// Builds a transparent-themed popup from pop1 that shows only the first button layer.
		final Dialog dialog = new Dialog(this, R.style.Theme_Transparent); 
		dialog.setContentView(R.layout.pop1); 	// 사용할 보여질 xml 파일 셋팅 
		LinearLayout llPop = (LinearLayout)dialog.findViewById(R.id.pop_layoutBox);
		llPop.setBackgroundResource(R.mipmap.pop_box_bg2);


		TextView tvTitle = (TextView)dialog.findViewById(R.id.pop_tvTitle);
		tvTitle.setText(sPop_title);
		ImageView ivIcon = (ImageView)dialog.findViewById(R.id.pop_ivIcon);
		ivIcon.setImageResource(R.mipmap.pop_info_icon);
		ivIcon.setVisibility(View.VISIBLE);
		TextView tvMsg = (TextView)dialog.findViewById(R.id.pop_tvMsg);
		tvMsg.setText(Html.fromHtml(sPop_msg));

		LinearLayout btnLayer1 = (LinearLayout)dialog.findViewById(R.id.pop_layoutBtn1);
		LinearLayout btnLayer2 = (LinearLayout)dialog.findViewById(R.id.pop_layoutBtn2);

		TextView btnTitle1 = (TextView)dialog.findViewById(R.id.pop_tvBtn1);
		// The dialog cannot be cancelled, so the confirm button, which also finishes the activity,
		// is the only way out.
		dialog.setCancelable(false); 
		btnTitle1.setText("확인");

		btnLayer2.setVisibility(View.GONE);
		btnLayer1.setVisibility(View.VISIBLE);
		btnLayer1.setBackgroundResource(R.mipmap.pop_bottom_bg4);
		btnLayer1.setOnClickListener(new View.OnClickListener() {  //버튼 레이아웃 전체에 추가
			@Override
			public void onClick(View v) {
				dialog.dismiss();  // 팝업 종료
				finish();
			}
		});
		dialog.show(); 
	}

	//-------------------------------------------------------------------------------
	// - 함수명		: goAndroidMarket
	// - 설명		: 마켓 오픈
	//-------------------------------------------------------------------------------
	public void goAndroidMarket() {
		// 마켓 호출
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mConfig.getPkg()));
		// The store result comes back through onActivityResult under POP_REVIEW.
		startActivityForResult(myIntent, POP_REVIEW);
	}


	//-------------------------------------------------------------------------------
	// - 함수명		: getReviewLog
	// - 설명		: 리뷰 적립
	//-------------------------------------------------------------------------------
	private void getReviewLog() {
		try{
			String url = "https://www.sample-host.example/mapp" + "/review/event_review.asp";
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String sPn = storage.getConfigPn();
			
			// The plain number must be 10 or 11 characters long; otherwise the code is set to
			// "error" without sending any request. The encrypted form read next is what gets sent.
			if (sPn.length() < 10 || sPn.length() > 11) {
				strCode = "error";
				strDesc = "";
				return;
			}
			
			sPn = storage.getConfigPnEnc();
			
			String sQs = getString(R.string.domain);
			// The domain resource is passed through str_replace with "." and "#" and then suffixed
			// with "=5518"; setFortune82 turns the result into ak using the config's key and IV.
			sQs = common.str_replace(".", "#", sQs);
	    	String sDomain = sQs + "=5518";
			
			String sAk = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(),sDomain);
			
			nameValuePairs.add(new BasicNameValuePair("pn" , sPn));
			nameValuePairs.add(new BasicNameValuePair("ak" , sAk));
			nameValuePairs.add(new BasicNameValuePair("mk" , "GM"));
			common.act = this;
			strData = common.sendPost(url, nameValuePairs);
			// A null or empty reply becomes "error" so the handler shows the network alert.
			if(strData == null || strData.isEmpty()){
				strCode = "error";
				strDesc = "";
				return;
			}
			
			// names() and toJSONArray(names) return parallel arrays, so index i pairs a key in
			// jArray with its value in tempArray; only "code" and "desc" are picked out, and a
			// missing "code" leaves strCode unchanged.
			JSONObject json = new JSONObject(strData);
			JSONArray jArray = json.names ();
			JSONArray tempArray = json.toJSONArray(jArray);
			for (int i=0; i<tempArray.length(); i++) {
				if (jArray.getString(i).equals("code")) {
					strCode = tempArray.getString(i);
				}
				if (jArray.getString(i).equals("desc")) {
					strDesc = tempArray.getString(i);
				}
			}
		} catch (Exception e) {
			// Any failure, including a null names() for an empty JSON object, ends here and leaves
			// strCode with the value it already held.
			LOG.e("EventReview", "getReviewLog=" + e.toString());
		}
	}

	//-------------------------------------------------------------------------------
	// - 함수명		: getReviewPointListener
	// - 설명		: 로그 후 리뷰작성 이동
	//-------------------------------------------------------------------------------
	private void getReviewPointListener(){
		strData = "";
		// The request runs on a worker thread and hands its result back through handler_reviewlog.
		Thread thread = new Thread() {

			@Override
			public void run() {
				Looper.prepare();
				getReviewLog();
				// The message is sent only after getReviewLog returns, so the handler reads the
				// final strCode and strDesc.
				handler_reviewlog.sendEmptyMessage(0);
				Looper.loop();
			}
		};
		thread.start();
	}
	
	/**
	 * Created in a field initializer without a Looper argument, this handler is tied to the looper
	 * of the thread building the activity, the main thread, which is where its dialogs and
	 * startActivityForResult run.
	 */
	private Handler handler_reviewlog = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (strCode.equals("0000")) {
				goAndroidMarket();
			} else if (strCode.equals("1000")){
				// "1000" means the reward was already paid: rcnt 1 is stored and the alert's
				// confirm button closes the activity.
				SharedPreferences pref = getSharedPreferences("review", MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("rcnt", 1);
				editor.commit();
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle(getString(R.string.title_alim))
						.setMessage("리뷰 작성 포인트가 지급된 상태입니다.\n※리뷰 감사 포인트는 한번 만 지급됩니다.")
                .setPositiveButton(getString(R.string.title_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	finish();
                    }
                })
                .setCancelable(false)
                .show();
			} else {
				// Every other code, including "error", shows the network-error text, and
				// confirming it closes the activity.
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle(getString(R.string.title_alim))
						.setMessage(getString(R.string.err_network2))
                .setPositiveButton(getString(R.string.title_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	finish();
                    }
                })
                .setCancelable(false)
                .show();
				
			}
		}
	};
}
