/*
 * Groups helpers an Android screen shares: toasts and dialogs, connectivity checks, date and time
 * formatting and pickers, string replacement, and HTTP calls, most of them tied to the Activity in
 * act, which must be set before any dialog, toast or connectivity method runs. sendPost first asks
 * checkInternet for a Wi-Fi or mobile link, then hands off to sendPostOnly; that method and
 * sendGet read the body through convertStreamToString and show the noData toast when no body was
 * obtained. getStringData instead runs GetDataThread and reports back through a Handler. The
 * picker methods read strDatePicked and strTimePicked as start values and deliver choices only to
 * the listener fields.
 */
package com.solnotro.unse.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Common {
	public Activity act;
	public WebView webview;
	public ProgressBar pb;
	public Toast toast;
	public String myPhoneNumber = "";
	public String mimeType = "text/html";
	public String encoding = "UTF-8";
	/**
	 * Shown as a short toast by sendGet, sendPostOnly and sendPost whenever they end without a
	 * response body.
	 */
	public String noData = "죄송합니다.\n네트웍 장애가 있습니다.\n다시 시도해주세요.";
	/**
	 * Milliseconds, applied to the connect, socket-read and connection-manager waits in both
	 * Apache client calls.
	 */
	public int REGISTRATION_TIMEOUT = 5000;
	public String TAG = "Common";
	
	/**
	 * Field initializers run in order, so these hold today's date and the current time in the
	 * yyyyMMdd and HHmm layouts that callDatePicker and callTimePicker slice by position.
	 */
	public String strDatePicked = getTodayStr("yyyyMMdd");
	public String strTimePicked = getTodayStr("HHmm");
	/**
	 * Must be assigned before callDatePicker or callTimePicker; the dialogs report choices only to
	 * these listeners, and nothing here updates the picked strings.
	 */
	public DatePickerDialog.OnDateSetListener mDateSetListener;
	public TimePickerDialog.OnTimeSetListener mTimeSetListener;
	
	/**
	 * Leaves act null, so only methods that never touch act, such as formatting, string and date
	 * math, work on such an instance.
	 */
	public Common() {
		super();
	}
	
	public Common(Activity act) {
		super();
		this.act = act;
	}
	
	/**
	 * "#,###" groups by thousands: 1234567 gives "1,234,567", 0 gives "0" and -1500 gives
	 * "-1,500".
	 */
	public String addComma(long prices)
	{
		DecimalFormat df = new DecimalFormat("#,###");
		return df.format(prices);
	}
	
	public void showToast(String msg, int time)
	{
		// Cancelling the previous toast keeps rapid calls from queueing, so the newest message
		// replaces the old one at once.
		if(toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(act, msg, time);
		toast.show();
	}
	
	public void simpleAlert(String title, String msg)
	{
		new AlertDialog.Builder(act)
	    .setTitle(title)
    	.setMessage(msg)
    	.setPositiveButton("확인", null)
    	.show();
	}
	
	/**
	 * Returns 0 for no link, 1 for Wi-Fi and 2 for mobile data; Wi-Fi is tested first, so with
	 * both up the result is 1.
	 */
	public int checkInternet()
	{
		int rtn = 0;
		if(this.checkWIFI()) {		//wifi와이파이인터넷
			rtn = 1;
		} else if(this.checkCDMA()) {	//cdma인터넷
			rtn = 2;
		}
		return rtn;
	}
	
	/*WIFI 인터넷 연결체크
	 *
	 *와이파이 인터넷 사용가능여부를 체크한다.
	 */
	public boolean checkWIFI()
	{
		ConnectivityManager manager = (ConnectivityManager) act.getSystemService(act.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A device without this network type gives null, which is treated as not connected.
		if(info == null) {
			return false;
		}
		boolean isAvaliable = info.isAvailable();	//인터넷사용가능여부
		boolean isConnected = info.isConnected();	//현재인터넷연결여부
		
		return (isAvaliable && isConnected);
	}

	/*CDMA 인터넷 연결체크
	 *
	 *씨디엠에이 인터넷 사용가능여부를 체크한다.
	 */
	public boolean checkCDMA()
	{
		ConnectivityManager manager = (ConnectivityManager) act.getSystemService(act.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(info == null) {
			return false;
		}
		boolean isAvaliable = info.isAvailable();	//인터넷사용가능여부
		boolean isConnected = info.isConnected();	//현재인터넷연결여부
		
		return (isAvaliable && isConnected);
	}
	
	/*앱종료 
	 *
	 *경고창 띄우고 앱을 종료한다
	 */
	public void appFinish(String msg)
	{
		// Cancelable is false, so back cannot dismiss this dialog. Only the button closes it,
		// finishing with RESULT_CANCELED.
		new AlertDialog.Builder(act)
	    .setTitle("알림")
    	.setMessage( msg )
    	.setPositiveButton("종료", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface arg0, int arg1) {
	        	act.setResult(Activity.RESULT_CANCELED);
	        	act.finish();
	        }	 		        	 
	    }).setCancelable(false)
	 .show();
	}
	
	/**
	 * The positive button finishes the activity with RESULT_CANCELED; the negative one has no
	 * listener and just dismisses, and setCancelable(false) stops back presses from closing the
	 * dialog.
	 */
	public void appClose()
	{
		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(act); 
		alert_confirm.setMessage("종료하시겠습니까?").setPositiveButton("예", new DialogInterface.OnClickListener() 
		{ 
			@Override 
			public void onClick(DialogInterface dialog, int which) 
			{ 
				act.setResult(Activity.RESULT_CANCELED);
				act.finish();
			}
		}).setNegativeButton("아니오", null); 
		AlertDialog alert = alert_confirm.create();
		alert.setCancelable(false);
	    alert.show();
	}
	
	public boolean isEmailAddress(String mail)
	{
		// matches() requires the whole string to fit: a local part of dotted word groups, one
		// letter or two or more word characters, then @ and either a dotted four-part numeric host
		// or letter-led labels ending in a 2 to 4 letter suffix, all case-insensitive.
		Pattern p = Pattern.compile("^(([\\w-]+\\.)+[\\w-]+|([a-zA-Z]{1}|[\\w-]{2,}))@((([0-1]?[0-9]{1,2}|25[0-5]|2[0-4][0-9])\\.([0-1]?[0-9]{1,2}|25[0-5]|2[0-4][0-9])\\.([0-1]?[0-9]{1,2}|25[0-5]|2[0-4][0-9])\\.([0-1]?[0-9]{1,2}|25[0-5]|2[0-4][0-9])){1}|([a-zA-Z]+[\\w-]+\\.)+[a-zA-Z]{2,4})$", Pattern.CASE_INSENSITIVE);
		Matcher isNormal = p.matcher(mail);
		if (isNormal.matches()) {
			return true;
		} else {
			return false;
		}
	}
	
	/*Timer 
	 *
	 *오늘일자 취득
	 */
	public String getTodayStr(String type)
	{
		// The type argument is a SimpleDateFormat pattern, applied in the default time zone and
		// locale.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateString = new SimpleDateFormat(type);
		return dateString.format(cal.getTime());
	}
	
	/*Timer 
	 *
	 *offset일자를 더한후 취득
	 */
	public String getTodayStr(int offset, String type)
	{
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateString = new SimpleDateFormat(type);
		// Calendar.add carries across month and year ends, so offset -1 on the first of a month
		// yields the last day of the month before.
		cal.add(Calendar.DATE, offset);
		return dateString.format(cal.getTime());
	}

	/*Timer 
	 *
	 *offset월자를 더한후 취득
	 */
	public String getMonthStr(int offset, String type)
	{
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateString = new SimpleDateFormat(type);
		// Adding months keeps the day of month but clamps it, so day 31 plus one month into a
		// 30-day month gives day 30.
		cal.add(Calendar.MONTH, offset);
		return dateString.format(cal.getTime());
	}

	/*Timer 
	 *
	 *strDatePicked(yyyyMMdd) 날짜로 DatePicker를 띄운다
	 */
	public void callDatePicker() 
	{			
		int year = Integer.parseInt(this.strDatePicked.substring(0, 4));
		// DatePickerDialog counts months from 0, so a stored month of 01 becomes 0.
		int month = Integer.parseInt(this.strDatePicked.substring(4, 6)) - 1;
		int day = Integer.parseInt(this.strDatePicked.substring(6, 8));

		new DatePickerDialog(this.act, this.mDateSetListener, year, month, day).show();
	}
	
	/*Timer 
	 *
	 *strTimePicked(HHmm) 시간으로 TimePicker를 띄운다
	 */
	public void callTimePicker() 
	{			
		// Expects exactly four digits: "0930" opens at 9:30, and the true argument selects the
		// 24-hour view.
		int hour = Integer.parseInt(this.strTimePicked.substring(0, 2));
		int minute = Integer.parseInt(this.strTimePicked.substring(2, 4));
		new TimePickerDialog(this.act, this.mTimeSetListener, hour, minute, true).show();
	}
	
	/*Timer 
	 *
	 *yyyyMMdd 문자열을 format에 맞춰 변환
	 */
	public String convDateStr(String strDatePicked, String format) 
	{
		// The format receives three ints in order: year, month as written (1-based) and day, so a
		// pattern like "%d.%02d.%02d" rebuilds a dotted date.
		return String.format(format, Integer.parseInt(strDatePicked.substring(0, 4)), Integer.parseInt(strDatePicked.substring(4, 6)), Integer.parseInt(strDatePicked.substring(6, 8)));
	}
	
	/*Timer 
	 *
	 *HHmm 문자열을 format에 맞춰 변환
	 */
	public String convTimeStr(String strTimePicked, String format) 
	{
		// With "0930" and "%02d:%02d" this gives "09:30".
		return String.format(format, Integer.parseInt(strTimePicked.substring(0, 2)), Integer.parseInt(strTimePicked.substring(2, 4)));
	}
	
	/*Timer 
	 *
	 *날짜 사이의 시간/일/주/월/년수 계산
	 */
	public int DateDiff(String str, String str1, String str2, String format, TimeZone tz) 
	{
		// Both strings must match format; each result is the second date minus the first.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date1 = null;
		Date date2 = null;
		
		try {
			date1 = sdf.parse(str1);
			date2 = sdf.parse(str2);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		
		Calendar cal1 = null;
		Calendar cal2 = null;
		if(tz == null)
		{
			cal1 = Calendar.getInstance();
			cal2 = Calendar.getInstance();			
		} else
		{
			cal1 = Calendar.getInstance(tz);
			cal2 = Calendar.getInstance(tz);
		}
		
		cal1.setTime(date1);
		cal2.setTime(date2);
		
		// Adding zone and DST offsets turns UTC millis into local wall-clock millis, so the
		// divisions below count local hour and midnight boundaries rather than UTC ones.
		long tt_date1 = date1.getTime() + (cal1.get(Calendar.ZONE_OFFSET) + cal1.get(Calendar.DST_OFFSET));
		long tt_date2 = date2.getTime() + (cal2.get(Calendar.ZONE_OFFSET) + cal2.get(Calendar.DST_OFFSET));
		
		long lt_difference = 0;
		
		int intHour1 = (int)(tt_date1 / (60*60*1000));
		int intHour2 = (int)(tt_date2 / (60*60*1000));
		
		int intDay1 = intHour1 / 24;
		int intDay2 = intHour2 / 24;
		
		int intHour_diff = intHour2 - intHour1;
		int intDay_diff = intDay2 - intDay1;
		int intDay_week1 = cal1.get(Calendar.DAY_OF_WEEK); 
		int intDay_week2 = cal2.get(Calendar.DAY_OF_WEEK);
		int intDay_weeek_minus = 0;
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); when the second date falls earlier in
		// the week than the first, an extra week is counted, so Friday (6) to a Monday (2) ten
		// days later gives 10/7 = 1, plus 1 = 2.
		if((intDay_week2 - intDay_week1) < 0) {
			intDay_weeek_minus = 1;
		}
		int intWeek_diff = intDay_diff / 7 + intDay_weeek_minus;
		
		int intYear1 = cal1.get(Calendar.YEAR);
		int intMonth1 = cal1.get(Calendar.MONTH);
		int intYear2 = cal2.get(Calendar.YEAR);
		int intMonth2 = cal2.get(Calendar.MONTH);
		
		// Ignores day of month: any two dates in months 4 and 5 of one year give 1, and each year
		// between them adds 12.
		int intMonth_diff = (intYear2-intYear1) * 12 + (intMonth2 - intMonth1);
		int intYear_diff = intYear2 - intYear1;
		
		// Unit selector is "h", "d", "w", "m" or "y"; any other code leaves the result 0.
		if(str.equals("h")) {
			lt_difference = intHour_diff;
		} else if(str.equals("d")) {
			lt_difference = intDay_diff;
		} else if(str.equals("w")) {
			lt_difference = intWeek_diff;
		} else if(str.equals("m")) {
			lt_difference = intMonth_diff;
		} else if(str.equals("y")) {
			lt_difference = intYear_diff;
		}

		return (int)lt_difference;
	}
	
	/*화일 읽기
	 *
	 *InputStream을 UTF-8로 읽어서 문자열로 돌려준다.
	 */
	public String getTextFile(InputStream is)
	{
		BufferedReader br = null;
		StringBuffer strBuf = new StringBuffer();
		try {
			// readLine strips line breaks and they are not re-added, so lines are joined directly.
			br = new BufferedReader( new InputStreamReader(is, "UTF-8") );
			String temp;
			while( (temp = br.readLine()) != null ){
				strBuf.append( temp );
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closed also after an IOException; whatever was read so far is returned.
			try {
				if (br != null) br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return strBuf.toString();
		
	}
	
	/*EditText Val 
	 *
	 *getEditTextVal
	 */
	public String getEditTextVal(Activity activity, int id)
	{
		// The id must name an EditText in the activity's current layout; otherwise the cast fails,
		// or findViewById returns null and getText throws.
		EditText edittext = (EditText)activity.findViewById(id);
		String rtn = null;
		rtn = edittext.getText().toString();
		if(rtn == null)
			rtn = "";
		return rtn;
	}
	
	/*EditText 
	 *
	 *getEditText
	 */
	public EditText getEditText(Activity activity, int id)
	{
		EditText edittext = (EditText)activity.findViewById(id);
		return edittext;
	}
	
	/*TextView 
	 *
	 * TextView Setter
	 */
	public void setTextViewVal(Activity activity, int id, String val)
	{
		TextView textview = (TextView)activity.findViewById(id);
		textview.setText(val);
	}
	
	/*Str Replace 
	 *
	 * Str Replace
	 */
	public String str_replace(String search, String replace, String targetStr)
	{
		int i = 0;
		int find = 0;
		int last = 0;
		String changedStr = "";

		// A null or empty search returns targetStr unchanged.
		if (!"".equals(search) && search != null) { // 변환
			last = find;
			while (find >= 0) {
				if (i == 0) {
					// Example: search "ab", replace "X", target "cabdab": the match at 1 gives
					// "cX", the match at 4 adds "d" and "X", and the tail from 6 is empty, giving
					// "cXdX".
					find = targetStr.indexOf(search, 0);
					if (find >= 0) {
						changedStr = targetStr.substring(0, find) + replace;
					} else {
						changedStr = targetStr.substring(0, targetStr.length());
						break;
					}
					last = find;
				} else {
					last = find;
					// Searching resumes after the previous match, so matches never overlap: "aaa"
					// with search "aa" and replace "X" gives "Xa".
					find = targetStr.indexOf(search, search.length() + find);
					if (find >= 0) {
						changedStr += targetStr.substring(last
								+ search.length(), find)
								+ replace;
					} else {
						changedStr += targetStr.substring(last
								+ search.length(), targetStr.length());
						break;
					}
				}
				i++;
			}
			return changedStr;
		} else {
			return targetStr;
		}
	}
	
	
	/*Str Replace (대소문자 무시)
	 *
	 * 대소문자 구분없이 치환한다
	 */
	public String str_replace_i(String search, String replace, String targetStr)
	{
		String targetStr_U = targetStr.toUpperCase();
		String search_U = search.toUpperCase();
		String targetStr_work = targetStr;
		int i = 0;
		int find = 0;
		int last = 0;
		String changedStr = "";

		if (!"".equals(search) && search != null) { // 변환
			last = find;
			while (find >= 0) {
				if (i == 0) {
					// Positions come from upper-cased copies, but text is copied from the
					// original, so unmatched text keeps its case: "xAbY" with search "ab" and
					// replace "-" gives "x-Y".
					find = targetStr_U.indexOf(search_U, 0);
					if (find >= 0) {
						changedStr = targetStr.substring(0, find) + replace;
					} else {
						changedStr = targetStr_work.substring(0, targetStr_U.length());
						break;
					}
					last = find;
				} else {
					last = find;
					find = targetStr_U.indexOf(search_U, search.length() + find);
					if (find >= 0) {
						changedStr += targetStr_work.substring(last
								+ search.length(), find)
								+ replace;
					} else {
						changedStr += targetStr_work.substring(last
								+ search.length(), targetStr.length());
						break;
					}
				}
				i++;
			}
			return changedStr;
		} else {
			return targetStr;
		}
	}
		
	/*InputStream을 문자열로 변환한다
	 *
	 *각 줄 끝에 줄바꿈을 붙이고, 다 읽으면 스트림을 닫는다
	 */
	public String convertStreamToString(InputStream is)	{
		StringBuilder str = new StringBuilder();
		try {
			// Decodes with the encoding field and appends "\n" to every line, including the last;
			// the stream is closed in finally, even after an error.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, encoding), 8);
			String line = null;
			while( (line = reader.readLine()) != null) {
				str.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return str.toString();
	}
	
	/*GET접속 
	 *
	 *url로 GET 요청을 보내고 응답 문자열을 돌려준다
	 */
	public String sendGet(String url) {
		String responseStr = null;
		HttpGet httpget = new HttpGet(url);
	    HttpClient httpclient = new DefaultHttpClient();
	    
		HttpParams httpParameters = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, REGISTRATION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, REGISTRATION_TIMEOUT);
		ConnManagerParams.setTimeout(httpParameters, REGISTRATION_TIMEOUT);
		
        try {
            HttpResponse resp = httpclient.execute(httpget);
	        // Only HTTP 200 with an entity yields a body; other statuses and IOExceptions leave
	        // responseStr null, which triggers the noData toast below, while other exception types
	        // propagate to the caller.
	        if (resp.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
	        	if (Log.isLoggable(TAG, Log.VERBOSE))
	            	Log.v(TAG, "Successful authentication");
	            HttpEntity entity = resp.getEntity();
	            if (entity != null) {
	                InputStream instream = entity.getContent();
	                responseStr = convertStreamToString(instream);
	                instream.close();
	            }
            } else {
            	if (Log.isLoggable(TAG, Log.VERBOSE))
            		Log.v(TAG, "Error Process" + resp.getStatusLine());
            }
        } catch (IOException e) {
        	if (Log.isLoggable(TAG, Log.VERBOSE))
            	Log.v(TAG, "IOException when getting authtoken", e);
        } finally {
        	if (Log.isLoggable(TAG, Log.VERBOSE))
            	Log.v(TAG, "completing");
        }

		if(responseStr == null) {
		  Toast.makeText(act, noData, Toast.LENGTH_SHORT).show();
		}

		return responseStr;
	}

	/*Server Access POST모드
	 *
	 *url : Http Url
	 *postParamList : 전송 파라미터
	 */
	public String sendPostOnly(String url, ArrayList<NameValuePair> postParamList) {
		String responseStr = null;
		HttpEntity entityRequest = null;  
		try {  
			// With the default encoding of UTF-8, which every Java platform must support, this
			// catch is not reached; a failure is rethrown as AssertionError rather than returned.
			entityRequest = new UrlEncodedFormEntity(postParamList, encoding);  
		} catch (UnsupportedEncodingException e) {  
			throw new AssertionError(e);  
		}
		
		HttpPost httppostreq = new HttpPost(url);
		
		// The entity's form-urlencoded Content-Type is copied onto the request as an explicit
		// header.
		Header contentType = entityRequest.getContentType();
		httppostreq.addHeader(contentType);
		
		httppostreq.setEntity(entityRequest);  
		HttpClient httpclient = new DefaultHttpClient(); 
		
		HttpParams httpParameters = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, REGISTRATION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, REGISTRATION_TIMEOUT);
		ConnManagerParams.setTimeout(httpParameters, REGISTRATION_TIMEOUT);
		
		try {
			HttpResponse resp = httpclient.execute(httppostreq);
			if (resp.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {					
				if (Log.isLoggable(TAG, Log.VERBOSE))
					Log.v(TAG, "Successful authentication");									
				HttpEntity entity = resp.getEntity();																
				if (entity != null) {									
					InputStream instream = entity.getContent();
					responseStr = convertStreamToString(instream);									
					instream.close();									
				}								
			} else {				
				if (Log.isLoggable(TAG, Log.VERBOSE))
					Log.v(TAG, "Error Process" + resp.getStatusLine());				
			}			
		} catch (IOException e) {			
			if (Log.isLoggable(TAG, Log.VERBOSE))				
				Log.e(TAG, "IOException when getting authtoken", e);			
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {			
			if (Log.isLoggable(TAG, Log.VERBOSE))
				Log.e(TAG, "completing");
		}

		if(responseStr == null) {
			Toast.makeText(act, noData, Toast.LENGTH_SHORT).show();
		}
		
		return responseStr;
	}
	
	/*Server Access POST모드
	 *
	 *url : Http Url
	 *postParamList : 전송 파라미터
	 */
	public String sendPost(String url, ArrayList<NameValuePair> postParamList) {
		String responseStr = null;
		//네트웍연결 Check
		if(checkInternet() < 1) {
			Toast.makeText(act, noData, Toast.LENGTH_SHORT).show();
			responseStr = null;
		} else {
			responseStr = sendPostOnly(url, postParamList);
		}
		return responseStr;
	}
	
	/*문자열가져오기 
	 *
	 *getStringData
	 */
	public void getStringData(Handler handler, String url)
	{
		// Returns at once; the result arrives later as a Message on the handler's thread, with
		// what 0 and the body text, or what 1 and the exception message.
		GetDataThread thread = new GetDataThread(handler, null, url);
		thread.start();
	}
	
	//서브스레드
	public class GetDataThread extends Thread {
		Handler handler;
		Map<String, String> param;
		String urlstr;
		
		public GetDataThread(Handler handler, Map<String, String> param, String urlstr) {
			this.handler = handler;
			this.param = param;
			this.urlstr = urlstr;
		}
		
		public void run() {
			StringBuilder html = new StringBuilder();
			HttpURLConnection conn = null;
			try {
				URL url = new URL(urlstr);
				conn = (HttpURLConnection) url.openConnection();
				if (conn != null) {
					// Only the connect wait is bounded at 10 s; reading has no timeout set here.
					conn.setConnectTimeout(10000);
					conn.setUseCaches(false);
					// A non-200 status still reports what 0, with an empty string as the body.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// No charset is given, so the platform default decodes the body; lines are
						// joined without separators.
						InputStreamReader tmp = new InputStreamReader(conn.getInputStream());
						BufferedReader reader = new BufferedReader(tmp);
						for (;;) {
							String line = reader.readLine();
							if (line == null) {
								break;
							}
							html.append(line);
						}
						reader.close();
					}
				}
				Message msg = new Message();
				msg.what = 0;
				msg.obj = html.toString();
				this.handler.sendMessage(msg);
			} catch (Exception ex) {
				Log.e("getJSON 에러", String.valueOf(ex.getMessage()));
				Message msg = new Message();
				msg.what = 1;
				msg.obj = ex.getMessage();
				this.handler.sendMessage(msg);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	public int getRand(int min, int max)
	{
		// Both ends are inclusive: for min 1 and max 6, Math.random() in [0,1) times 6 truncates
		// to 0..5, and adding 1 gives 1..6.
		int rand = (int)(Math.random() * (max - min + 1)) + min;
		return rand;
	}
	
	// String을 변환/복호화한다, mod는 0=변환, 그 외=복호화이다.
	public String setFortune82(int mod, String key, String salt, String target)
	{
		StringEncrypter ENC;
		String rtn = null;
		try {
			// Any exception from building the StringEncrypter or from the call is passed to LOG.e,
			// and null is returned.
			ENC = new StringEncrypter(key, salt);
			if(mod == 0)
				rtn = ENC.encrypt(target); // 변환
			else
				rtn = ENC.decrypt(target); // 복호화
		} catch (Exception e) {
			LOG.e("setEncDec",e.toString());
		}
		return rtn;
	}
	

	/**
	 * Maps null to "" and returns any other string as is.
	 */
	public String null2empty(String org) {
    	String dst = "";
    	if(org != null) {
    		dst = org;
    	}
     	return dst;
	 }
	
}
