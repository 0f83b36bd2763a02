/*
 * Shows a nickname entry screen, sends the entered nickname with the stored user's profile to a
 * remote endpoint, and saves the nickname the server returns. onCreate opens the database and
 * loads the current user and config rows; these later supply the profile fields and the key and IV
 * passed to setFortune82. A confirm tap runs checkNickname, which rejects blank input or hides the
 * keyboard and calls sendNickname. The asynchronous reply goes through setFortune82 and is handed
 * to sendNickname_showResult. The screen returns RESULT_OK only when the server answers code 0000,
 * and cancel or back return RESULT_CANCELED.
 */
package com.solnotro.unse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnotro.unse.adapter.User;
import com.solnotro.unse.db.DBAdapter;
import com.solnotro.unse.util.AppStorage;
import com.solnotro.unse.util.Common;
import com.solnotro.unse.util.LOG;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserNick extends Activity {
    private Context     mContext;
    EditText popn_etNickname;

    private DBAdapter   db;
    private Common      common;
    private AppStorage  storage;
    private AQuery      aq;

    private User        mUser;
    private ConfigItem  mConfig;

    /**
     * The filter judges each inserted chunk as a whole. When the typed or pasted text does not
     * fully match the pattern resource, returning an empty string drops it, and returning null
     * keeps the input unchanged. The whole source is matched, so a paste with one disallowed
     * character is discarded entirely. The pattern is compiled again on every keystroke.
     */
    protected InputFilter nicknameFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String ps = getString(R.string.pattern_alphanumeric_hangul);
            Pattern p  = Pattern.compile(ps);
            Matcher m = p.matcher(source);
            if(!m.matches()){
                return "";
            }
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mContext      = this;
        common        = new Common(this);
        storage       = new AppStorage(this);
        db            = new DBAdapter(mContext);
        // The database stays open for the activity's lifetime and is closed in onDestroy.
        db.open();

        aq = new AQuery(this);
        this.setContentView(R.layout.pop_n);

        mUser = new User();
        // The freshly constructed User is replaced by the row read from the database, and that row
        // supplies the nm, bd, bt, bs, sx and wd fields sent in sendNickname.
        mUser = db.getSelectUser();
        mConfig = new ConfigItem();
        // mConfig's getEk and getEi values are used both to produce the ak request value and to
        // turn the server reply back into JSON.
        mConfig = db.getConfigItem();

        popn_etNickname = (EditText) findViewById(R.id.popn_etNickname);
        // setFilters replaces any filters declared in the layout, so the nickname filter is the
        // only one applied.
        popn_etNickname.setFilters(new InputFilter[]{nicknameFilter});
        popn_etNickname.setCursorVisible(true);
        popn_etNickname.setInputType(InputType.TYPE_CLASS_TEXT);

        // The button layout and its text view are both wired to the same action, so a tap on
        // either one registers the nickname.
        aq.id(R.id.popn_layoutBtn1).clicked(new View.OnClickListener() { //호칭 등록
            @Override
            public void onClick(View v) {
                checkNickname();
            }
        });
        aq.id(R.id.popn_tvBtn1).clicked(new View.OnClickListener() { //호칭 등록
            @Override
            public void onClick(View v) {
                checkNickname();
            }
        });

        // Cancel hides the soft keyboard before finishing, so it is dismissed along with the
        // screen.
        aq.id(R.id.popn_layoutBtn2).clicked(new View.OnClickListener() { //취소하기
            @Override
            public void onClick(View v) {
                hide(mContext, popn_etNickname);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        aq.id(R.id.popn_tvBtn2).clicked(new View.OnClickListener() { //취소하기
            @Override
            public void onClick(View v) {
                hide(mContext, popn_etNickname);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Orientation requests are dropped only on API 26 (Android 8.0). Every other version
        // passes them through, including the portrait request made in onCreate.
        if (android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.O) { //8.0 에서는 화면 방향을 설정하지 않음
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    //키보드 닫기
    public void hide(Context context, EditText editText){
        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),0);
    }

    private void checkNickname(){
        // Input made only of whitespace counts as empty. The dialog's confirm button puts focus
        // back on the field so the user can type again.
        if (popn_etNickname.getText().toString().trim().length()==0) { //호칭 입력 받기
            new AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.title_inputerror))
                    .setMessage(getString(R.string.err_nick))
                    .setPositiveButton(getString(R.string.title_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            popn_etNickname.requestFocus();
                        }
                    })
                    .show();
        }else{
            hide(mContext, popn_etNickname);
            sendNickname();
        }
    }

    private void sendNickname(){
        try {
            StringBuilder b = new StringBuilder();
            b.append("https://www.saju-app.example/mapp");
            b.append("/user_nick.asp");

            String phone = storage.getConfigPn();
            // A stored phone number must be 10 or 11 characters long. Otherwise the screen shows
            // an error and closes as cancelled without sending any request.
            if(phone.length()<10 || phone.length()>11){
                common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
                onBackPressed(); return;
            }

            String phone_enc = storage.getConfigPnEnc();

            // Every dot in the domain resource is replaced by '#' to form the start of the plain
            // request key.
            String rKey = common.str_replace( ".", "#", getString(R.string.domain) );

            String enc  = mConfig.getEk();
            String enciv1 = mConfig.getEi();

            // Mode 0 turns the plain key into the ak value. The callback passes the reply through
            // mode 1 with the same key and IV.
            String enc_ak = common.setFortune82(0, enc, enciv1, rKey + "=5518");

            Map<String, String> params = new HashMap<String, String>();
            params.put("pn", phone_enc);
            params.put("ak", enc_ak);
            params.put("nm", mUser.getName());
            params.put("bd", mUser.getBymd());
            params.put("bt", mUser.getBtime());
            params.put("bs", "" + mUser.getBleap());
            params.put("sx", "" + mUser.getSex());
            params.put("wd", "" + mUser.getMarried());
            // The nickname is trimmed here too, so the value sent matches the one that passed the
            // emptiness check.
            params.put("nk", popn_etNickname.getText().toString().trim());

            // AQuery shows the progress view while the request runs and hands the body to the
            // callback as a String. A null body only shows a retry toast and leaves the screen
            // open.
            aq.progress(R.id.progcir).ajax(b.toString(), params, String.class, new AjaxCallback<String>(){
                @Override
                public void callback(String url, String json, AjaxStatus status) {
                    if (json != null) { //정상
                        String sresult = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), json);
                        sendNickname_showResult(sresult);

                    }else{
                        common.showToast(getString(R.string.err_wait), Toast.LENGTH_SHORT);
                    }
                }
            });

        } catch (ArrayIndexOutOfBoundsException e2) {
            LOG.e("UserNick", e2.toString());
        }catch (Exception e) {
            LOG.e("UserNick", e.toString());
        }
    }

    /**
     * flag marks a null, empty or unparseable reply and leads to a single generic toast at the
     * end.
     */
    private void sendNickname_showResult(String strJson){
        boolean flag = false;
        if(strJson == null || "".equals(strJson)){
            flag = true;
        }else{
            try {
                JSONObject json = new JSONObject(strJson);
                //servlet 으로 부터 결과값 수취해서 처리
                JSONArray name = json.names();
                // toJSONArray returns the values in the same order as names, so index i pairs each
                // key with its value. Keys absent from the reply leave their variable empty. An
                // empty object gives null names, and the failure that follows is caught as a
                // generic error.
                JSONArray valArray = json.toJSONArray(name);
                String ncode = "";
                String ndesc = "";
                String nnick = "";
                for (int i = 0; i < valArray.length(); i++) {
                    if (name.getString(i).equals("code")) { ncode = valArray.getString(i); }
                    if (name.getString(i).equals("desc")) { ndesc = valArray.getString(i); }
                    if (name.getString(i).equals("nn"))   { nnick = valArray.getString(i); }
                }

                // Only code 0000 saves the nickname and closes with RESULT_OK. For example,
                // {"code":"0000","desc":"...","nn":"abc"} stores "abc". Any other code just shows
                // desc and keeps the screen open for another try.
                if(ncode.equals("0000")){
                    mConfig.setNick(nnick);
                    db.updateConfig_Nick(nnick);
                    common.showToast(ndesc, Toast.LENGTH_SHORT);

                    Intent intent = new Intent(); //onActivityResult 확인용
                    intent.putExtra("menu", "reload");
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    common.showToast(ndesc, Toast.LENGTH_SHORT);
                }

            } catch (JSONException e) {
                flag = true;
                LOG.e("UserNick", e.toString());
            } catch (ArrayIndexOutOfBoundsException e2) {
                flag = true;
                LOG.e("UserNick", e2.toString());
            }catch (Exception e) {
                flag = true;
                LOG.e("UserNick", e.toString());
            }
        }

        if(flag){
            common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT);
        }
    }
}
