/*
 * Shows the alarm-time popup as a transparent, title-less activity that turns the screen on and
 * appears above the lock screen. onCreate opens the database, loads the stored configuration and
 * shows a dialog. The dialog's positive button opens punse through a one-shot PendingIntent and
 * finishes, while close or cancel just finishes. alimi_getdata posts the user's profile and a
 * derived key to the server. On a JSON reply, showResultAlimi swaps in the alarm layout with four
 * index bars and a text, and otherwise the dialog is shown. The database opened in onCreate is
 * closed in onDestroy.
 */
package com.solnotro.unse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pop up to be displayed at alarm time.
 */
public class AlarmAlert extends Activity {
    Context mContext;
    Common common;
    DBAdapter db;
    ConfigItem mConfig;
    AQuery aq;
    User mUser;
    private AppStorage storage;
    Activity act;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // These flags let the popup wake the screen and show over the keyguard when the alarm
        // fires while the device is locked.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        mContext = this;
        common = new Common(this);
        storage = new AppStorage(this);
        db = new DBAdapter(mContext);
        // db is opened before getConfigItem reads from it, and it stays open until onDestroy
        // closes it.
        db.open();
        aq = new AQuery(this);
        mUser = new User();
        mConfig = new ConfigItem();
        // This config supplies the Ek and Ei values that alimi_getdata uses to build the ak
        // parameter.
        mConfig = db.getConfigItem();
        showDefault();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (db != null)
            db.close();
    }

    // 서버에서 오늘의 운세 알리미 데이터를 받아온다
    private void alimi_getdata() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("https://www.fortune82.com/mapp").append("/");
            sb.append("alimi.asp");

            String pndec = storage.getConfigPn();
            // Only a value of 10 or 11 characters from getConfigPn sends the request, and any
            // other length shows the default dialog. A null value would throw and only be logged.
            if (pndec.length() >= 10 && pndec.length() <= 11) {
                String pnenc = storage.getConfigPnEnc();

                // Every '.' in the domain string becomes '#' and '=5518' is appended, so a domain
                // "a.b.c" gives "a#b#c=5518". setFortune82 combines that string with Ek and Ei
                // into ak.
                String d = common.str_replace(".", "#", mContext.getString(R.string.domain));
                String ak = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), (d + "=5518"));

                Map<String, String> params = new HashMap<String, String>();
                params.put("nm", mUser.getName());
                params.put("bd", mUser.getBymd());
                params.put("bt", mUser.getBtime());
                params.put("bs", Integer.toString(mUser.getBleap()));
                params.put("sx", Integer.toString(mUser.getSex()));
                params.put("pn", pnenc);
                params.put("ak", ak);

                // A null JSON result, as from a failed request or an unparsable reply, falls back
                // to the default dialog.
                aq.ajax(sb.toString(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        if (json != null) {
                            showResultAlimi(json);
                        } else {
                            showDefault();
                        }
                    }
                });
            } else {
                showDefault();
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            LOG.e("alimi_getdata", e.toString());
        } catch (Exception e) {
            LOG.e("alimi_getdata", e.toString());
        }
    }

    private void showResultAlimi(JSONObject jo) {
        try {
            // Only this path sets the alarm layout. showDefault shows a dialog without any content
            // view.
            setContentView(R.layout.alarm);

            int jisu1 = 0, jisu2 = 0, jisu3 = 0, jisu4 = 0;
            JSONArray jo_names = jo.names();
            // toJSONArray(names) returns values in the order of names, so index i pairs each key
            // with its value. Unknown keys are ignored, and missing ones keep 0 or the empty
            // string.
            JSONArray jo_values = jo.toJSONArray(jo_names);
            String dunse = "";

            for (int i = 0; i < jo_values.length(); i++) {
                if (jo_names.getString(i).equals("d")) dunse = jo_values.getString(i);
                if (jo_names.getString(i).equals("j1")) jisu1 = jo_values.getInt(i);
                if (jo_names.getString(i).equals("j2")) jisu2 = jo_values.getInt(i);
                if (jo_names.getString(i).equals("j3")) jisu3 = jo_values.getInt(i);
                if (jo_names.getString(i).equals("j4")) jisu4 = jo_values.getInt(i);
            }

            // Each index is used directly as both bar width and label, so j1 = 70 gives a first
            // bar 70 wide labelled "70".
            aq.id(R.id.layoutAlimiBar1).width(jisu1);
            aq.id(R.id.layoutAlimiBar2).width(jisu2);
            aq.id(R.id.layoutAlimiBar3).width(jisu3);
            aq.id(R.id.layoutAlimiBar4).width(jisu4);

            aq.id(R.id.tvAlimiJisu1).text("" + jisu1);
            aq.id(R.id.tvAlimiJisu2).text("" + jisu2);
            aq.id(R.id.tvAlimiJisu3).text("" + jisu3);
            aq.id(R.id.tvAlimiJisu4).text("" + jisu4);

            aq.id(R.id.tvAlimiUnse).text(dunse);

            aq.id(R.id.ivAlimiUnseGo).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        Intent intent = new Intent(AlarmAlert.this, punse.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // FLAG_ONE_SHOT lets this PendingIntent be sent once. SINGLE_TOP with
                        // CLEAR_TOP brings an existing punse forward instead of stacking a new
                        // one.
                        PendingIntent.getActivity(AlarmAlert.this, 0, intent, PendingIntent.FLAG_ONE_SHOT).send();
                        finish();
                    } catch (Exception e) {
                        // If the launch fails, the popup still closes.
                        finish();
                    }
                }
            });

        } catch (JSONException e) {
            // A non-numeric j value makes getInt throw inside the loop. The views then keep their
            // layout defaults and the button gets no click handler.
            LOG.e("AlarmAlert", e.toString());
        } catch (ArrayIndexOutOfBoundsException e) {
            LOG.e("AlarmAlert", e.toString());
        } catch (Exception e) {
            LOG.e("AlarmAlert", e.toString());
        }
    }

    private void showDefault() {
        try {
            new AlertDialog.Builder(this)
                    .setMessage("오늘의 운세를 확인하세요!")
                    .setCancelable(true)
                    .setIcon(R.mipmap.icon)
                    .setTitle("운세방")
                    .setPositiveButton("운세보기", new DialogInterface.OnClickListener() {
                        //눌럿을때 실행되는 클릭 이벤트
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(AlarmAlert.this, punse.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                PendingIntent contentIntent = PendingIntent.getActivity(AlarmAlert.this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                                contentIntent.send();
                                finish();

                            } catch (Exception e) {
                            }
                        }

                    })
                    .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                        //눌럿을때 실행되는 클릭 이벤트
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        //취소됬을때 실행되는 클릭 이벤트
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Back cancels the dialog, and finishing here keeps the transparent
                            // activity from staying open behind it.
                            finish();
                        }
                    })
                    .show();

        } catch (NullPointerException e) {
            // If building or showing the dialog throws a NullPointerException, punse is opened
            // directly so the alarm still leads to it.
            try {
                Intent intent = new Intent(this, punse.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT).send();
                finish();
            } catch (Exception e2) {
                finish();
            }
        }
    }
}
