/*
 * Startup screen that checks the network, schedules a daily reminder once, and sends the stored
 * phone number to a remote intro endpoint before moving to the main screen. startApp either opens
 * Login for a result or calls getFortune82Data, which builds encoded form fields and runs
 * getDataAsyncTask. The task posts the fields over HTTPS, using a client whose https scheme is
 * built from a key store holding a certificate read from a raw resource. onPostExecute decodes the
 * reply with the skey/siv pair set earlier, stores the user and config rows, and posts irun to
 * open MainActivity after one second. Network, parse and server errors show a toast and finish the
 * activity.
 */
package com.solnotro.unse;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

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
import org.json.JSONException;
import org.json.JSONObject;

public class punse extends Activity {

    Common common;
    DBAdapter db;
    Context mContext;

    Handler handler;
    private ProgressBar waitProgress;

    /**
     * getFortune82Data sets these and onPostExecute reads them to decode the reply, so the task
     * has to be started from there after they are assigned.
     */
    private String skey = null;
    private String siv = null;

    private AppStorage storage;

    /**
     * Request codes that onActivityResult uses to tell the login result apart from the permission
     * result.
     */
    private static final int CB_LOGIN   = 102; //로그인 처리 회신
    private static final int MULTIPLE_PERMISSIONS = 101; //퍼미션 상태 확인 회신

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);

        mContext = this;
        common = new Common(this);
        db = new DBAdapter(mContext);
        db.open();

        storage = new AppStorage(this);

        waitProgress = (ProgressBar) findViewById(R.id.progcir_intro);
        waitProgress.setVisibility(View.VISIBLE);

        handler = new Handler();

        // startApp may hand off to Login or finish the activity at once when the device is
        // offline.
        startApp();
    }

    //다른 화면에서 돌아왔을 때의 처리
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For each known request code, any result other than RESULT_OK, or any exception, finishes
        // the activity. Unknown request codes are ignored.
        switch (requestCode){
            case MULTIPLE_PERMISSIONS: //퍼미션 상태 확인
                try {
                    if( resultCode==RESULT_OK ){ //예 : -1 , 아니오 : 0
                        // A positive permission result reruns the whole startup. The alarm setup
                        // in startApp is guarded by its own preference flag, so it does not
                        // repeat.
                        startApp(); //재시작
                    }else{
                        finish(); //종료
                    }
                } catch (Exception e) {
                    finish(); //종료
                }
                break;

            case CB_LOGIN :
                try {
                    if( resultCode==RESULT_OK ){
                        // After login, getFortune82Data checks the stored number again and reopens
                        // Login if the number is still not 10 or 11 characters long.
                        getFortune82Data(); //회원처리
                    }else{
                        finish(); //종료
                    }
                } catch (Exception e) {
                    finish(); //종료
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removing irun cancels a pending switch to MainActivity when the user backs out during
        // the one-second delay.
        handler.removeCallbacks(irun);
    }

    @Override
    public void onDestroy() {

        // This closes the database opened in onCreate. onPostExecute also writes to it, so a task
        // that finishes after this point would run against a closed adapter.
        db.close();
        super.onDestroy();
    }

    /**************************/
    /**       로직 영역        **/
    /**************************/

    public void startApp(){
        // When offline, startup shows an error and closes. When online, it first makes sure the
        // daily alarm exists, then logs in if no phone number is stored.
        if( Utils.isNetworkAvailable(this) ) {
            initAlarmSet(); //예약작업 추가

            // An empty stored number goes straight to Login. A non-empty number with the wrong
            // length is caught later in getFortune82Data.
            if(storage.getConfigPn().equals("")){ //번호가 없으면 로그인 화면
                startActivityForResult(new Intent(this, Login.class), CB_LOGIN);
            }else{
                getFortune82Data(); //회원처리
            }
        }else {
            common.showToast(getString(R.string.err_network), Toast.LENGTH_SHORT);
            finish();
        }
    }

    private void getFortune82Data(){
        try {
            //요청 url
            StringBuilder b = new StringBuilder();
            b.append("https://www.").append(getString(R.string.domain)).append("/mapp/mintro.asp");

            // The installed versionCode is sent as the vc field.
            PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
            final int releaseCode = i.versionCode;

            // The pair is kept in fields because the asynchronous reply is decoded with the same
            // key and IV.
            skey = "YOUR_KEY";
            siv = "YOUR_IV_16_CHARS";

            String str_pn = storage.getConfigPn();
            // Only numbers 10 or 11 characters long continue. Others reopen Login, whose RESULT_OK
            // brings control back here through onActivityResult.
            if(str_pn.length()<10 || str_pn.length()>11){
                startActivityForResult(new Intent(this, Login.class), CB_LOGIN); //폰부터 입력하라고 알려주기
                return; //리턴
            }

            String str_pi_enc = common.setFortune82(0, skey, siv, str_pn);
            String str_pn_enc = common.setFortune82(0, skey, siv, str_pn);
            // The plain request key here is the domain resource with 5518 appended, unlike
            // UserNick, which swaps dots for '#' and appends "=5518".
            String str_pa = common.setFortune82(0, skey, siv, getString(R.string.domain) + "5518");
            // This second encoding of the number uses its own key and IV. It is what setConfigData
            // stores, together with the plain number and the fixed pt value.
            String str_pn_enc2 = common.setFortune82(0, "YOUR_PN_KEY", "YOUR_PN_IV", str_pn);

            LOG.d("punse", "pn=" + str_pn);
            LOG.d("punse", "pn_enc2=" + str_pn_enc2);
            LOG.d("punse", "pt=" + "00000");

            //인증 정보 저장
            storage.setConfigData(str_pn, str_pn_enc2, "00000");

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("pn", str_pn_enc); //plaform  데이터[ 핸드폰 번호 ]
            params.put("ak", str_pa);     //app 요청키[ 도메인값 ]
            params.put("pi", str_pi_enc);
            params.put("pt", "00000");
            params.put("mk", "GM");
            params.put("vc", "" + releaseCode); //버전체크용

            // The URL is the only execute argument, and doInBackground reads it as uri[0].
            new getDataAsyncTask(this, params).execute(b.toString());
        } catch (ArrayIndexOutOfBoundsException e) {
            LOG.e("punse", e.toString());
        }catch (Exception e) {
            LOG.e("punse", e.toString());
        }
    }

    /**
     * Posted through handler, so it runs on the main thread. It hides the spinner, opens
     * MainActivity with CLEAR_TOP and a fade transition, and finishes this screen so back does not
     * return to it.
     */
    Runnable irun = new Runnable() {
        public void run() {
            waitProgress.setVisibility(View.INVISIBLE);
            // 메인 교체 처리
            Intent intent = new Intent(punse.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent); //메인액티비티 시작한다.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish(); //현재 액티비티를 종료한다.
        }
    };

    /*************************/
    /*** 비동기 통신 로직 영역 ***/
    /*************************/
    public class getDataAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Connecting may take up to 3000 ms. Socket reads and waiting for a pooled connection each
         * allow 10000 ms.
         */
        private static final int REGISTRATION_TIMEOUT = 3 * 1000;
        private static final int WAIT_TIMEOUT = 10 * 1000;
        /**
         * Field initializers run when getFortune82Data constructs the task, so the certificate is
         * read and the client built on the calling thread, not in doInBackground.
         */
        private final HttpClient httpclient = getHttpClient();
        /**
         * This is the client's own parameter object, so the timeouts set on it in doInBackground
         * apply to this client.
         */
        private final HttpParams params = httpclient.getParams();
        /**
         * content holds either the response body or an exception message. After cancel(true),
         * AsyncTask calls onCancelled instead of onPostExecute, so an error message is never
         * parsed as a reply.
         */
        private String content = null;
        private boolean error = false;
        private HashMap<String, String> mData = null;// post data
        private Context mContext;
        HttpResponse response;

        public getDataAsyncTask(Context context, HashMap<String, String> data) {
            mContext = context;
            mData = data;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... uri) {

            try {
                HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
                HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
                ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
                HttpPost httppost = new HttpPost(uri[0]);

                //파라메터 전송관련 처리
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Each map entry becomes one form field, URL-encoded as UTF-8. Because the map is
                // a HashMap, the field order is unspecified.
                for(String key: mData.keySet() ){
                    nameValuePairs.add(new BasicNameValuePair(key, mData.get(key)));
                }
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                response = httpclient.execute(httppost);

                StatusLine statusLine = response.getStatusLine();
                // Only status 200 keeps the body. Any other status closes the entity and throws,
                // and the IOException handler below turns that into a cancel.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    // toString decodes the collected bytes with the platform default charset.
                    content = out.toString();
                } else {
                    LOG.d("punse", "http1="+statusLine.getReasonPhrase());
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (ClientProtocolException e) {
                LOG.d("punse", "http2="+e.getMessage());
                content = e.getMessage();
                cancel(true);
            } catch (IOException e) {
                LOG.d("punse", "http3="+e.getMessage());
                content = e.getMessage();
                cancel(true);
            } catch (Exception e) {
                LOG.d("punse", "http4="+e.getMessage());
                content = e.getMessage();
                cancel(true);
            }

            return content;
        }

        @Override
        protected void onCancelled() { //시간지연이나 네트웍 에러일 경우
            // Any failure in doInBackground ends here: the spinner is hidden, a network error is
            // shown, and startup stops.
            waitProgress.setVisibility(View.INVISIBLE);
            common.showToast(getString(R.string.err_network), Toast.LENGTH_SHORT);
            finish();
        }

        @Override
        protected void onPostExecute(String result) { // may access the UI thread

            try {
                LOG.d("punse", "결과 = " + result);
                // A 200 response with an empty body shows the config error and ends startup.
                if(result == null || "".equals(result)) {
                    Toast.makeText(mContext, getString(R.string.err_config), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                // Mode 1 with the skey/siv pair turns the body into the JSON text parsed next.
                result = common.setFortune82(1, skey, siv, result);

                JSONObject json = new JSONObject(result);

                //servlet 으로 부터 결과값 수취해서 처리
                if (json.getString("code").equals("0000")) {

                    String vbn = json.getString("bn");

                    //메인 데이터 저장하기
                    User user = new User();
                    user.setName(json.getString("bn"));
                    user.setBymd(json.getString("by"));
                    user.setBtime(json.getString("bt"));
                    user.setBleap(json.getInt("bl"));
                    user.setSex(json.getInt("bg"));
                    user.setUsermenu(1);
                    user.setMarried(json.getString("bm"));

                    // A bn of "nomem" skips saving the profile. The config below is still stored
                    // and the app still moves on to the main screen.
                    if (!vbn.equals("nomem")) { //등록된 회원일 때만 저장
                        // The member table is kept to one row: insert when it is empty, otherwise
                        // overwrite the row whose id getSelectUser_id returns.
                        if (db.countMember() < 1) {
                            db.insertUser(user);
                        } else {
                            int lastIdx = db.getSelectUser_id();
                            db.updateUser(lastIdx, user);
                        }
                    }

                    //설정저장하기
                    ConfigItem conf_item = new ConfigItem();
                    // ek and ei become the key and IV that UserNick later reads from the config
                    // row for its own request.
                    conf_item.setEk(json.getString("ek"));
                    conf_item.setEi(json.getString("ei"));
                    conf_item.setPt(json.getString("pt"));
                    conf_item.setMp(json.getInt("mp"));
                    conf_item.setAp(json.getInt("ap"));
                    conf_item.setFp(json.getInt("fp"));
                    conf_item.setVc(json.getInt("vc"));
                    conf_item.setIng(json.getString("ing"));
                    conf_item.setPkg(json.getString("pkg"));
                    conf_item.setNick(json.getString("nn"));

                    conf_item.setFno(json.getString("fno"));

                    // Like the member table, the config table is kept to one row by inserting only
                    // when none exists.
                    if (db.countConfig() < 1) {
                        db.insertConfig(conf_item);
                    } else {
                        db.updateConfig(conf_item);
                    }

                    //출석 포인트 알리기
                    int ap = json.getInt("ap");
                    // Attendance points above zero show a custom toast. For example, ap=10 shows
                    // "10p" in the message.
                    if (ap > 0) {
                        showCustomToast("<font color='#be385E'>출석 포인트 " + ap + "p</font> 적립 되었습니다.", Toast.LENGTH_SHORT);
                    }

                    //1초 후 메인 화면으로 이동
                    new Thread(new Runnable() {
                        public void run() {
                            // handler was created on the main thread in onCreate, so irun runs on
                            // the UI thread even though it is posted from this worker thread.
                            handler.postDelayed(irun, 1000);
                        }
                    }).start();

                } else {
                    // A code other than 0000 shows the server's desc text and ends startup.
                    Toast.makeText(mContext, json.getString("desc"), Toast.LENGTH_SHORT).show();
                    finish();
                }

            } catch (JSONException e) {
                error = true;
                LOG.e("punse", e.toString());
            } catch (ArrayIndexOutOfBoundsException e2) {
                error = true;
                LOG.e("punse", e2.toString());
            }catch (Exception e) {
                error = true;
                LOG.e("punse", e.toString());
            }

            // A missing key or wrong type in the reply, such as an absent ek, lands here. A user
            // row written before the failing field stays written, and the activity finishes.
            if(error){
                common.showToast(getString(R.string.err_network2), Toast.LENGTH_SHORT);
                finish();
            }
        }

        /**
         * Reads the raw certificate resource byte by byte, parses it as X.509, and stores it under
         * its subject name in an empty key store of the default type. That store backs the https
         * scheme on port 443, and plain http uses port 80. Any exception falls back to a
         * DefaultHttpClient with default settings.
         */
        private HttpClient getHttpClient() {
            try {
                // Raw 인증서 가져오기
                InputStream is = getResources().openRawResource(R.raw.cert);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                String certBase64 = null;
                try {
                    int result = is.read();
                    while (result != -1) {
                        baos.write(result);
                        result = is.read();
                    }
                    certBase64 = new String(baos.toByteArray());
                    is.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // If reading failed, certBase64 is still null here and getBytes throws. The outer
                // catch then returns the default client.
                InputStream in = new ByteArrayInputStream(certBase64.getBytes()); //바로 사용

                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) factory.generateCertificate(in);
                String alias = cert.getSubjectX500Principal().getName();

                // 4-1. 인증서를 이용하여 key store 만들기
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null, null) initialises an empty store, which must happen before
                // setCertificateEntry is called.
                keyStore.load(null, null);
                keyStore.setCertificateEntry(alias, cert);

                // 5. 만든 KeyStore 를 이용하여 Custom HttpClient 만들기
                HttpParams httpParams = new BasicHttpParams();
                // 5-1. Basic setting
                HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
                // 5-2. Register http, https scheme
                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", new SSLSocketFactory(keyStore), 443));
                // 5-3. 설정 정보를 가지고 ClientConnectionManager 만들기

                ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, registry);

                // 최종적으로 서버로의 request 를 만들기 위한 HttpClient 만들기
                DefaultHttpClient customHttpClient = new DefaultHttpClient(manager, httpParams);
                return customHttpClient;
            } catch (Exception e) {
                return new DefaultHttpClient();
            }
        }
    }

    /**
     * Inflates the pop2 layout, renders str as HTML so font color tags take effect, and shows it
     * centred for the given duration.
     */
    public void showCustomToast(String str, int time){
        View v = getLayoutInflater().inflate(R.layout.pop2, null);
        TextView text = (TextView) v.findViewById(R.id.pop2_tvMsg);
        text.setText(Html.fromHtml(str));

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(time);
        toast.setView(v);
        toast.show();
    }

    /****************************************************/
    /******************* Alram 처리 ************************/
    /****************************************************/

    public void initAlarmSet(){

        //알람 정보 처리 저장 정보 구현하기
        SharedPreferences pref = getSharedPreferences("alarmPrefInfo", Activity.MODE_PRIVATE);
        // The fgSet flag in the alarmPrefInfo preferences limits this setup to the first launch.
        // Afterwards it is 1, and strTime records 0900.
        int fgSet = pref.getInt("fgSet", 0);
        if ( fgSet == 0 ) { //처음 시작 셋팅으로 간주 초기 시간 설정(09:00)
            String ticker = getString(R.string.app_name);
            String title  = getString(R.string.app_name);
            String text   = getString(R.string.msg_today);
            int setHour   = 9;
            int setMinute = 0;

            // Any existing alarm for AlarmReceiver is cancelled before the 09:00 alarm is
            // registered.
            stopAlarmManager();
            setAlarm24HRepeat(setHour, setMinute, ticker, title, text);

            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("fgSet", 1);
            editor.putString("strTime", "0900"); // 변경값을 저장
            editor.commit(); // 변경
        }
    }

    public void stopAlarmManager(){
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("alarm", 1);
        // Request code 0 and the AlarmReceiver target match the PendingIntent made in
        // setAlarm24HRepeat. PendingIntent matching ignores extras, so the different extra does
        // not prevent the cancel.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * 정해진 시간에 알람을 걸어주는 메소드(시간을 정확히 알려준다. setExact())
     */
    public void setAlarm24HRepeat(int h, int m, String ticker, String title, String text) {
        //매니저에 등록될 pendingIntent의 키값
        Intent intent = new Intent(this, AlarmReceiver.class);
        //브로드 캐스트에 메시지 전송
        intent.putExtra("Ticker", ticker); //알림바에 표시되는 메세지
        intent.putExtra("Title", title);
        intent.putExtra("Text", text); //제목바로 아래 표시되는 메시지
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        //알람 시간 계산.
        Calendar calendar = Calendar.getInstance();
        // Example: a call at 10:30 with h=9 and m=0 finds today's 09:00 already past, so the alarm
        // moves to 09:00 tomorrow. A call at 08:00 keeps today's 09:00.
        Long nowTime = calendar.getTimeInMillis();

        // This overload sets only the date, hour and minute, so the seconds and milliseconds keep
        // their current values.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE), h, m);



        //현재 시간과 비교 시간을 재설정
        if(nowTime >= calendar.getTimeInMillis()){
            calendar.add(Calendar.DATE, 1);
        }
        calendar.setTimeInMillis(calendar.getTimeInMillis());

        /***************************************/
        //AlarmManager에 PendingIntent(알람)를 걸어준다.
        //Repeating이 아닌 한번만 알람이 설정된다.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // API 23 and above gets an exact alarm that also fires while the device is idle, and API
        // 19 to 22 gets a plain exact alarm. Only older versions fall back to setRepeating with a
        // one-day interval.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0 이상은 대기모드에서도 알람 허용
            LOG.d("setAlarm24HRepeat", "=========================1111");
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //4.4 이상은 정확한 시간 지원
            LOG.d("setAlarm24HRepeat", "=========================2222");
            //setExact() : setExact()  정확한 시간에 알람이 발생할 때 사용한다.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }else {
            LOG.d("setAlarm24HRepeat", "=========================3333");
            //setRepeating() : setRepeating() 패러미터로 하루를 의미하는 인터벌을 넣어주면 매일 정해진 시각에 알람을 보내준다
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }

    } //end of setAlarm24HRepeat

}
