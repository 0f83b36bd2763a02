/*
 * Verifies a phone number through a send-code and check-code exchange with a server, then reports
 * the outcome to the calling activity. The send step validates the number, keeps it in pn and
 * posts it with encrypted values. On code "0" the send step locks the phone field, enables code
 * entry and starts a five-minute countdown. The check step posts the same pn with the six-digit
 * code. On code "0" the check step stores pn, sets RESULT_OK and finishes. When the countdown
 * expires, the screen returns to its initial state and the user must request a new code.
 */
package com.solnotro.unse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnotro.unse.util.AppStorage;
import com.solnotro.unse.util.Common;
import com.solnotro.unse.util.LOG;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {

    /**
     * AQuery posts each request, shows pb_loading while the request runs, and delivers the parsed
     * reply on the main thread.
     */
    private AQuery aq;
    /**
     * 300 * 1000 = 300000 ms, or five minutes; with a 1000 ms interval, the counter updates once
     * per second.
     */
    final int MILLISINFUTURE=300*1000;
    final int COUNT_DOWN_INTERVAL=1000;
    /**
     * Set by the send step once the length check passes, then reused by the check step and saved
     * on success; it stays "" until then.
     */
    String pn;
    CountDownTimer countDownTimer;
    private AppStorage storage;
    private Common common;
    private Context mContext;

    EditText et_phone, et_authno;
    TextView auth_time_counter,tv_auth_request, tv_auth_next;
    LinearLayout layout_loading;
    ProgressBar pb_loading;

    protected InputFilter numericFilter = new InputFilter(){
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The pattern is compiled on every insertion, and the whole inserted chunk must match
            // it: returning "" drops the chunk, while null keeps it unchanged.
            Pattern ps = Pattern.compile(getString(R.string.pattern_numeric));
            if (!ps.matcher(source).matches()) {
                return "";
            }
            return null;
        }
    };

    // onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 강제 portrait
        }
        catch(IllegalStateException e){
        }

        setContentView(R.layout.login);
        mContext = this;
        common = new Common(this);
        storage = new AppStorage(this);
        aq = new AQuery(this);
        pn = "";

        et_phone            = (EditText) findViewById(R.id.et_phone);
        et_phone.setFilters(new InputFilter[]{numericFilter});
        tv_auth_request     = (TextView)findViewById(R.id.tv_auth_request);
        et_authno           = (EditText)findViewById(R.id.et_authno);
        et_authno.setFilters(new InputFilter[]{numericFilter});
        auth_time_counter   = (TextView)findViewById(R.id.auth_time_counter);
        tv_auth_next        = (TextView)findViewById(R.id.tv_auth_next);
        layout_loading      = (LinearLayout)findViewById(R.id.layout_loading);
        pb_loading          = (ProgressBar)findViewById(R.id.pb_loading);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    public void onBackPressed(){
        // Back reports RESULT_CANCELED to the caller, the same result as the exit button.
        this.setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling the timer stops onFinish from touching views and showing an alert after the
        // activity is gone.
        if(countDownTimer != null) countDownTimer.cancel();
    }

    // 인증번호 받기 클릭 이벤트
    public void onAuthSendButton(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // The trimmed number must be 10 or 11 characters long; the error's confirm button clears
        // the field and refocuses it.
        if(et_phone.getText().toString().trim().length()<10 || et_phone.getText().toString().trim().length()>11){
            builder.setTitle("오류")
                    .setMessage("폰번호를 정확히 입력하세요.")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            et_phone.setText("");
                            et_phone.requestFocus();
                        }
                    })
                    .show();
        }
        else{
            pn = et_phone.getText().toString().trim();
            String url = "https://svc.sample-host.example/cp/unsebang/auth.html";
            // pne and ake are encrypted with the same key and IV: pne from the number, ake from
            // the domain resource after str_replace and the "=5518" suffix.
            String pne = common.setFortune82(0, "<ENCRYPTION_KEY>", "<ENCRYPTION_IV>", pn);

            String domain = Login.this.getString(R.string.domain);
            domain = common.str_replace(".", "#", domain);
            String strDomain = domain + "=5518";
            String ake = common.setFortune82(0, "<ENCRYPTION_KEY>", "<ENCRYPTION_IV>", strDomain);

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("pg", "authsend");
            params.put("pn", pn);
            params.put("pne", pne);
            params.put("ake", ake);

            // The loading layout is hidden at the start of the callback, so it closes in every
            // outcome.
            layout_loading.setVisibility(View.VISIBLE);

            // AQuery passes a null json when the request or parsing fails, which leads to the
            // network alert below.
            aq.progress(R.id.pb_loading).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    layout_loading.setVisibility(View.GONE);

                    if(json !=null){
                        // code, message
                        try {
                            // getString throws JSONException when a key is missing; the catch logs
                            // it, so no toast appears and the fields stay as they were.
                            String code       = json.getString("code");
                            String message    = json.getString("message");
                            common.showToast(message,Toast.LENGTH_SHORT);
                            // Any code other than "0" clears the phone field and leaves the
                            // request button enabled for another try.
                            if(code.equals("0")){
                                et_phone.setEnabled(false);
                                tv_auth_request.setEnabled(false);
                                et_authno.setEnabled(true);
                                tv_auth_next.setEnabled(true);
                                et_authno.requestFocus();
                                countDownTimer();
                            } else {
                                et_phone.setEnabled(true);
                                et_phone.setText("");
                            }
                        } catch (JSONException e) {
                            LOG.e("Login", e.toString());
                        } catch (ArrayIndexOutOfBoundsException e) {
                            LOG.e("Login", e.toString());
                        } catch (Exception e) {
                            LOG.e("Login", e.toString());
                        }
                    } else {
                        common.simpleAlert(getString(R.string.title_info), getString(R.string.err_network2));
                    }
                }
            });
        }
    }

    // 다음 버튼  클릭
    public void onAuthNextButton(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // The trimmed code must be exactly 6 characters.
        if(et_authno.getText().toString().trim().length()!=6) {
            builder.setTitle("오류")
                    .setMessage("인증번호 6자리를 입력하세요.")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            et_authno.setText("");
                            et_authno.requestFocus();
                        }
                    })
                    .show();
        } else{
            String anum = et_authno.getText().toString().trim();
            // Disabled while the check runs so it cannot be submitted twice; the callback
            // re-enables it first thing.
            tv_auth_next.setEnabled(false);
            String url = "https://svc.sample-host.example/cp/unsebang/auth.html";
            String pne = common.setFortune82(0, "<ENCRYPTION_KEY>", "<ENCRYPTION_IV>", pn);
            String domain = Login.this.getString(R.string.domain);
            domain = common.str_replace(".", "#", domain);
            String strDomain = domain + "=5518";
            String ake = common.setFortune82(0, "<ENCRYPTION_KEY>", "<ENCRYPTION_IV>", strDomain);

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("pg", "authcheck");
            params.put("pn", pn);
            params.put("pne", pne);
            params.put("anum", anum);
            params.put("ake",ake);

            layout_loading.setVisibility(View.VISIBLE);

            aq.progress(R.id.pb_loading).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    layout_loading.setVisibility(View.GONE);
                    tv_auth_next.setEnabled(true);

                    if(json != null){
                        try {
                            // code, message
                            String code=json.getString("code");
                            String message=json.getString("message");
                            common.showToast(message,Toast.LENGTH_SHORT);

                            // Only "0" completes login; other codes just show the toast, while the
                            // fields and the running timer stay as they are for another attempt.
                            if(code.equals("0")) {
                                // The try block lets a missing timer not stop the success path.
                                try{
                                    countDownTimer.cancel();
                                } catch(Exception e) {
                                }

                                // The verified pn is saved before RESULT_OK is set and the
                                // activity closes.
                                storage.setConfigPn(pn);
                                Login.this.setResult(RESULT_OK);
                                finish();
                            }
                        } catch (JSONException e) {
                            LOG.e("Login", e.toString());

                        } catch (ArrayIndexOutOfBoundsException e) {
                            LOG.e("Login", e.toString());

                        } catch (Exception e){
                            LOG.e("Login", e.toString());

                        }
                    } else {
                        common.simpleAlert(getString(R.string.title_info), getString(R.string.err_network2));
                    }
                }
            });
        }
    }

    // 로그인 취소 클릭
    public void onExitButton(View view){

        // The negative button has an empty handler, so it only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("종료하기");
        builder.setMessage("어플을 종료합니다.");
        builder.setPositiveButton("종료",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The timer is null if no code was ever sent; the catch keeps exit working in that
                // case.
                try{
                    countDownTimer.cancel();
                } catch(Exception e) {
                }
                Login.this.setResult(RESULT_CANCELED);
                finish();
            }
        });
        builder.setNegativeButton("취소",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    // 인증 타이머 함수
    public void countDownTimer(){
        // The request button stays disabled while this timer runs, so a new timer starts only
        // after onFinish or a restart re-enables it.
        countDownTimer =new CountDownTimer(MILLISINFUTURE,COUNT_DOWN_INTERVAL) {
            public void onTick(long millisUntilFinished) {
                long millis = millisUntilFinished;
                // For example, 65000 ms gives 65 s, which becomes minutes "1" and seconds "5";
                // since 5 is below 10, the text becomes "1 : 05".
                String minutes=Long.toString((millis/1000)/60);
                Log.d("Dev",""+millis/1000);
                String seconds=Long.toString((millis/1000)%60);
                if(Long.parseLong(seconds)>=10)
                    auth_time_counter.setText("" + minutes + " : " + seconds);
                else
                    auth_time_counter.setText("" + minutes + " : 0" + seconds);
            }

            public void onFinish() {
                try{
                    countDownTimer.cancel();
                } catch(Exception e) {
                }

                // Restores the initial state: phone entry and the request button are enabled, and
                // code entry and next are disabled.
                et_phone.setText("");
                et_phone.setEnabled(true);
                tv_auth_request.setEnabled(true);

                et_authno.setText("");
                et_authno.setEnabled(false);
                auth_time_counter.setText("5:00");
                tv_auth_next.setEnabled(false);
                et_phone.requestFocus();

                common.simpleAlert("알림", "인증 시간이 초과되었습니다. 다시 진행해주세요.");
            }
        }.start();
    }
}
