/*
 * Drives the app's home screen. It opens the local database and wires the banner gallery, the
 * daily buttons and the featured buttons so that each tap builds an Item in selectItem and routes
 * it to WebActivity, Tarot, DreamMain or a server round trip. onResume reloads the config and the
 * current user from DBAdapter, falling back to built-in guest values, and restarts the gallery
 * timer that onPause stops. Paid items go through reviewCheck, whose JSON reply leads to a re-open
 * dialog, a deduction prompt that calls pointCheck, or a top-up prompt. selectItem, subTopMenu,
 * uUser and review_idx carry state from a tap through the dialogs and the asynchronous AQuery
 * callbacks, so each must be set before the step that reads it.
 */
package com.solnotro.unse;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnotro.unse.adapter.Item;
import com.solnotro.unse.adapter.User;
import com.solnotro.unse.db.DBAdapter;
import com.solnotro.unse.gallery.InfiniteGallery;
import com.solnotro.unse.util.AppStorage;
import com.solnotro.unse.util.Common;
import com.solnotro.unse.util.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    final String TAG = "MainActivity";

    /**
     * Config row read from DBAdapter; onCreate and init_Config replace it, and its Mp, Vc, Fp, Ap,
     * Ek, Ei and Pkg values feed the header, the version check, request encoding and point
     * comparisons.
     */
    ConfigItem mConfig;
    /**
     * The user whose birth data fills the header and the nm/bd/bt/bs/sx/wd request fields;
     * init_Config loads it from the database or fills it with guest values.
     */
    User mUser;
    /**
     * Second person for paired readings; popUList assigns it on a row tap, and its id is sent as
     * the "uidx" extra. Until then it is the blank User created in onCreate.
     */
    User uUser;

    private MenuTop top;
    private MenuBottom bottom;
    private Fortune82App f82app;
    private AppStorage storage;

    Context mContext;
    DBAdapter db;
    Common common;

    int screenWidth, screenHeight;
    float screenDensity;

    private Toast toast;
    private Handler mHandler;
    private static final int MULTIPLE_PERMISSIONS = 201;

    AQuery aq;

    /**
     * Item built by the most recent menu tap; goBestUnse, checkReview, getUseInfo, the dialogs and
     * both server callbacks read it, so every tap handler assigns it before routing.
     */
    Item selectItem;
    /**
     * Menu index forwarded as the "stm" extra. goBestUnse sets it from its argument; goTodayUnse
     * does not, so the 1008 path carries whatever an earlier goBestUnse left, or 0 at first.
     */
    int subTopMenu;
    /**
     * "ix" value from the latest reviewcheck reply; reset to 0 before each request and sent as
     * "rno" by the ptype 5 dialog.
     */
    int review_idx;

    InfiniteGallery gallery;

    static final String THIS_PACK = "com.solnotro.unse";
    static final String UNSE_DOMAIN = "https://www.unse-app.example/mapp";
    /**
     * Static, so it outlives this activity instance; init_Config sets it from countMember on each
     * resume and goPkgList reads it to gate the banners.
     */
    public static boolean isMember = false;
    /**
     * Year prefixed to several featured titles and sent as v1 for codes 2001–2999 and 6001–7999.
     */
    static final int SERVICE_YEAR = 2022;

    final private int COUNT = 5;
    /**
     * Banner images handed to InfiniteGallery together with the screen width in onCreate.
     */
    int[] resourceImages = {R.mipmap.main_bn_pack2, R.mipmap.main_bn_pack3, R.mipmap.main_bn_pack4,R.mipmap.main_bn_pack5,R.mipmap.main_bn_pack7};
    /**
     * Milliseconds between automatic gallery steps.
     */
    private int POOLING_DELAY = 3000;
    /**
     * Counts DO_POOLING messages since the last start; the first one (count 0) only schedules, so
     * the first slide happens one full delay after resume.
     */
    private int POOLING_CNT = 0;

    /**
     * Message codes for galleryHandler: START resets and kicks off the loop, DO advances and
     * reschedules, STOP drops the pending DO.
     */
    private static final int START_POOLING = 100;
    private static final int DO_POOLING = 101;
    private static final int STOP_POOLING = 102;

    /**
     * True during the 2000 ms window after a first back press; a second press inside that window
     * exits.
     */
    private boolean mFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Schedules background work through AlarmJobSchedulerStart each time this activity is
        // created.
        AlarmJobSchedulerStart.start(this);

        mContext = this;
        common = new Common(this);
        storage = new AppStorage(this);

        db = new DBAdapter(mContext);
        // The adapter stays open for the activity's lifetime and is closed in onDestroy, because
        // the click handlers and callbacks query it at any time.
        db.open();
        aq = new AQuery(this);

        mUser = new User();
        uUser = new User();

        mConfig = new ConfigItem();
        top = new MenuTop(this);
        bottom = new MenuBottom(this);

        // The cast succeeds only when Fortune82App is the application class; f82app's setV1/getV1
        // hold the v1 value shared between the routing methods and getUseInfo.
        f82app = (Fortune82App)getApplicationContext();

        // Metrics are captured once: screenWidth sizes the gallery, and screenDensity converts dp
        // values in popUList, e.g. 200 dp at density 2.0 gives 400 px.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = metrics.density;

        gallery = (InfiniteGallery)findViewById(R.id.gallery);
        gallery.setResourceImages(resourceImages, screenWidth);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped view's tag is parsed as the banner index; a tag that is not an
                // integer string throws NumberFormatException here.
                int index = Integer.parseInt(view.getTag().toString());
                goPkgList(index);
            }

        });

        // Loaded here as well as in init_Config, so mConfig is filled before onResume runs.
        mConfig = db.getConfigItem();

        initFortune82();
        initBestMenu();
        // Checked after the UI is built; if any permission is missing, the Permission screen opens
        // with request code 201 and onActivityResult closes this activity unless it returns
        // RESULT_OK.
        if (!checkPermissions()) startActivityForResult(new Intent(mContext, Permission.class), MULTIPLE_PERMISSIONS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Halts banner auto-advance while the screen is hidden; onResume restarts it with the
        // counter reset.
        galleryHandler.sendEmptyMessage(STOP_POOLING);
    }

    @Override
    protected void onResume() {
        super.onResume();
        galleryHandler.sendEmptyMessage(START_POOLING);

        // Runs on every resume, so a user registered or a balance changed in another screen shows
        // up on return.
        init_Config();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        db.close();
    }

    /**
     * Refreshes the app state, membership, header and config, then either forces the update dialog
     * or shows the one-time welcome points. Any exception, such as a failed package lookup or a
     * birth date shorter than 8 characters, is logged and ends the method early.
     */
    private void init_Config() {
        try {
            f82app.setInit();

            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            int currentVersionCode = packageInfo.versionCode;

            mConfig = db.getConfigItem();

            // A count above 0 loads the stored user; otherwise mUser gets guest values, so the
            // header and getUseInfo always have a name and an 8-digit date.
            int rcnt = db.countMember();
            StringBuilder sb = new StringBuilder();
            if (rcnt > 0) {
                mUser = db.getSelectUser();
                isMember = true;
            } else {
                isMember = false;
                // default guest user
                mUser.setName("손님");
                mUser.setBymd("19800101");
                mUser.setBtime("0000");
                mUser.setBleap(1);
                mUser.setSex(1);
                mUser.setMarried("N");
            }

            // Header is the name plus bymd split as YYYY.MM.DD; the guest values give "손님
            // 1980.01.01 " with a trailing space.
            sb.append(mUser.getName())
                    .append(" ")
                    .append(mUser.getBymd().substring(0, 4))
                    .append(".")
                    .append(mUser.getBymd().substring(4, 6))
                    .append(".")
                    .append(mUser.getBymd().substring(6, 8))
                    .append(" ");

            top.init(0, sb.toString(), common.addComma(mConfig.getMp()));
            top.setDreamText(null);
            bottom.init(0);

            // An installed version code below the config's Vc shows the non-cancelable drawPopMsg2
            // ptype 2 dialog, both of whose buttons finish the activity; the welcome-points block
            // is then skipped.
            if (currentVersionCode < mConfig.getVc()) {
                sb = new StringBuilder();
                sb.append("새 버전이 업데이트 되었습니다.<br/>")
                        .append("업데이트 후 사용하실 수 있습니다.<br/><br/>")
                        .append("업데이트 하시겠습니까?");
                drawPopMsg2(2, 0, "알 림", sb.toString());
            } else {
                // Fp is set to 0 in the database right after the dialog is built, so the welcome
                // message appears once; the in-memory mConfig keeps the old Fp until the next
                // reload.
                if (mConfig.getFp() > 0) {
                    drawPopMsg2(
                            1
                            , R.mipmap.pop_info_icon
                            , "안 내"
                            , new StringBuilder()
                                    .append("반갑습니다 ^^<br/><br/>")
                                    .append("첫 방문 기념 ")
                                    .append("<font color='#be385E'>")
                                    .append(common.addComma(mConfig.getFp()))
                                    .append("p</font>")
                                    .append("<br/><br/>포인트는 바로 사용이 가능합니다.")
                                    .toString()
                            );

                    db.updateConfig_Fp(0);
                }
                // Ap is only cleared in the database; nothing here displays it.
                if (mConfig.getAp() > 0) {
                    db.updateConfig_Ap(0);
                }
            }
        }
        catch (Exception e)
        {
            LOG.e(TAG, "initConfig=" + e.toString());
        }
    }

    /**
     * Wires the cookie and hope list buttons and the three daily buttons. The first daily button
     * always opens 1001; the other two rotate through todayUId by the number of days since
     * 20140901.
     */
    private void initFortune82() {
        aq.id(R.id.main_ivCookie).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both list screens need a registered user; with none, drawPopMsg ptype 1 offers
                // registration instead.
                if (db.countMember() < 1) {
                    drawPopMsg(1, getString(R.string.title_info), getString(R.string.err_nouser));
                } else {
                    Intent intent = new Intent(mContext, ForkieList.class);
                    // CLEAR_TOP reuses an existing ForkieList instance in the back stack instead
                    // of stacking another.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("stm", 0);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
            });
        aq.id(R.id.main_ivHope).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (db.countMember() < 1) {
                    drawPopMsg(1, getString(R.string.title_info), getString(R.string.err_nouser));
                } else {
                    Intent intent = new Intent(mContext, HopeList.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("stm", 0);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });

        String today = common.getTodayStr("yyyyMMdd");
        // Day count from 20140901 to today; its last digit picks the first rotating code, e.g. 123
        // days gives wmod 3.
        int w = common.DateDiff("d", "20140901", today, "yyyyMMdd", null);
        int wmod = (w % 10);

        // Ten codes for the daily rotation; 1001 is absent because the first button always uses
        // it.
        int[] todayUId = {
                1002
                , 1003
                , 1004
                , 1005
                , 1006
                , 1007
                , 1008
                , 1010
                , 1013
                , 1016
        };

        // code1 is todayUId[wmod]; wmod then advances and wraps from 10 to 0, so code2 is the next
        // entry: wmod 3 gives 1005 and 1006, wmod 9 gives 1016 and 1002.
        final int code1 = todayUId[wmod++];
        wmod = (wmod > 9) ? 0 : wmod;
        final int code2 = todayUId[wmod];

        // Image numbers start as the code minus 1000, e.g. 1005 becomes 5.
        int btnImg1 = code1 - 1000;
        int btnImg2 = code2 - 1000;

        // map unse codes to the sequential button image numbers
        if(btnImg1 > 8)
        {
            // Codes 1010, 1013 and 1016 become images 9, 10 and 11; values 2–8 pass through
            // unchanged, so 1016 loads main_today_btn11.
            switch(btnImg1)
            {
                case 10:
                    btnImg1 = 9;
                    break;
                case 13:
                    btnImg1 = 10;
                    break;
                case 16:
                    btnImg1 = 11;
                    break;
            }
        }
        if(btnImg2 > 8) {
            switch (btnImg2) {
                case 10:
                    btnImg2 = 9;
                    break;
                case 13:
                    btnImg2 = 10;
                    break;
                case 16:
                    btnImg2 = 11;
                    break;
            }
        }

        aq.id(R.id.main_ivToday1).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTodayUnse(1001);
            }
        });

        // The image is looked up by the name "main_today_btn" plus the number, as a mipmap in
        // THIS_PACK; getIdentifier returns 0 when no such resource exists.
        aq.id(R.id.main_ivToday2).image(getApplicationContext().getResources().getIdentifier("main_today_btn"+ btnImg1, "mipmap", THIS_PACK )).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTodayUnse(code1);
            }
        });

        aq.id(R.id.main_ivToday3).image(getApplicationContext().getResources().getIdentifier("main_today_btn"+ btnImg2, "mipmap", THIS_PACK )).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTodayUnse(code2);
            }
        });
    }

    /**
     * Requires a registered user. Code 1008 is a free paired reading (FType 2), so it goes through
     * popUList to pick a partner; every other code opens WebActivity directly with stm 1.
     */
    private void goTodayUnse(int mcode) {
        if (db.countMember() < 1) {
            drawPopMsg(1, getString(R.string.title_info), getString(R.string.err_nouser));
        } else {
            if (mcode == 1008) {
                Item item = new Item();
                item.setCode(1008);
                item.setTitle("오늘의 궁합");
                item.setPay(0);
                item.setMType(0);
                item.setFType(2);

                // Stored before popUList because checkReview, reached from a row tap, reads it
                // after the dialog closes.
                selectItem = item;
                popUList();
            } else {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("stm", 1);
                intent.putExtra("mcode", mcode);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }

    /**
     * Each of the ten featured buttons builds a fixed Item (code, title, price in points, MType,
     * FType 1) and calls goBestUnse with its menu index; goBestUnse picks the route from the price
     * and code.
     */
    private void initBestMenu() {
        // SERVICE_YEAR as text, so titles read like "2022년 명품 월별운세".
        final String  svc_year= Integer.toString(SERVICE_YEAR);
        aq.id(R.id.ivBestitem11).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = new Item();
                item.setCode(7013);
                item.setTitle(svc_year + "년 명품 월별운세");
                item.setPay(4800);
                item.setMType(7011);
                item.setFType(1);

                selectItem = item;
                goBestUnse(2);
            }
        });
        aq.id(R.id.ivBestitem12).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = new Item();
                item.setCode(6012);
                item.setTitle("전통 토정비결 일년총운");
                item.setPay(500);
                item.setMType(6011);
                item.setFType(1);

                selectItem = item;
                goBestUnse(2);
            }
        });
        aq.id(R.id.ivBestitem21).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = new Item();
                item.setCode(6002);
                item.setTitle(svc_year + "년 토정비결 총운");
                item.setPay(0);
                item.setMType(6001);
                item.setFType(1);

                selectItem = item;
                goBestUnse(2);
            }
        });
        aq.id(R.id.ivBestitem22).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = new Item();
                item.setCode(7039);
                item.setTitle(svc_year + "년 일년운세 종합운");
                item.setPay(0);
                item.setMType(7038);
                item.setFType(1);

                selectItem = item;
                goBestUnse(2);
            }
        });
        aq.id(R.id.ivBestitem31).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = new Item();
                item.setCode(3006);
                item.setTitle(svc_year + "년 인연을 만나는 시기");
                item.setPay(1000);
                item.setMType(3001);
                item.setFType(1);

                selectItem = item;
                goBestUnse(4);
            }
        });
        aq.id(R.id.ivBestitem32).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = new Item();
                item.setCode(3032);
                item.setTitle(svc_year + "년 인연을 만나는 시기");
                item.setPay(300);
                item.setMType(0);
                item.setFType(1);

                selectItem = item;
                goBestUnse(4);
            }
        });
        aq.id(R.id.ivBestitem41).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = new Item();
                item.setCode(4003);
                item.setTitle("탄생석 운세");
                item.setPay(0);
                item.setMType(0);
                item.setFType(1);

                selectItem = item;
                goBestUnse(6);
            }
        });
        aq.id(R.id.ivBestitem42).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = new Item();
                item.setCode(2063);
                item.setTitle("재물을 얻는 방법");
                item.setPay(200);
                item.setMType(0);
                item.setFType(1);

                selectItem = item;
                goBestUnse(3);
            }
        });
        aq.id(R.id.ivBestitem51).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = new Item();
                item.setCode(5002);
                item.setTitle("그 사람 속마음 들여다보기");
                item.setPay(600);
                item.setMType(5001);
                item.setFType(1);

                selectItem = item;
                goBestUnse(5);
            }
        });
        aq.id(R.id.ivBestitem52).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = new Item();
                item.setCode(5011);
                item.setTitle("내 운명의 시작은 어떠한가?");
                item.setPay(0);
                item.setMType(5010);
                item.setFType(1);

                selectItem = item;
                goBestUnse(5);
            }
        });
    }

    /**
     * Routes a featured item for a registered user. Free items outside 5001–5999 open WebActivity,
     * free items inside that range open Tarot, and every paid item goes through reviewCheck. For
     * example, 6002 at price 0 opens WebActivity, 5011 at price 0 opens Tarot, and 3006 at price
     * 1000 calls reviewCheck.
     */
    private void goBestUnse(int m) {
        if (db.countMember() < 1) {
            drawPopMsg(1, getString(R.string.title_info), getString(R.string.err_nouser));
        } else {
            subTopMenu = m;

            // Codes 2001–2999 and 6001–7999 get v1 set to SERVICE_YEAR before any route; for paid
            // items, getUseInfo sets it again when the request is built.
            if ((selectItem.getCode() > 2000 && selectItem.getCode() < 3000)
                    || (selectItem.getCode() > 6000 && selectItem.getCode() < 8000)) {
                f82app.setV1(Integer.toString(SERVICE_YEAR));
            }

            // The bounds are strict, so codes exactly 5000 or 6000 count as outside the Tarot
            // range and take the WebActivity branch when free.
            if ((selectItem.getPay() == 0)
                    && (selectItem.getCode() < 5000 || selectItem.getCode() > 6000)) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("stm", m);
                intent.putExtra("mcode", selectItem.getCode());
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                if ((selectItem.getPay() == 0)
                        && (selectItem.getCode() > 5000 && selectItem.getCode() < 6000)) {
                    Intent intent = new Intent(mContext, Tarot.class);
                    // Tarot receives the menu index, code, MType, title and price so it can run
                    // the reading itself.
                    intent.putExtra("stm", subTopMenu);
                    intent.putExtra("mcode", selectItem.getCode());
                    intent.putExtra("mtype", selectItem.getMType());
                    intent.putExtra("title", selectItem.getTitle());
                    intent.putExtra("pt", selectItem.getPay());
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    reviewCheck();
                }
            }
        }
    }

    private void goARS() {
        startActivity(new Intent(mContext, ARS.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Builds a pop1 dialog with no icon; ptype picks the buttons: 1 register or cancel, 2 confirm
     * runs pointCheck, 3 confirm opens AddList, 4 opens Tarot for selectItem, 5 reopens
     * WebActivity with rno, 6 opens UserList to add a partner, and any other value gives two
     * buttons that only close.
     */
    private void drawPopMsg(int ptype, String title, String msg) {
        final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
        dialog.setContentView(R.layout.pop1);

        ((LinearLayout) dialog.findViewById(R.id.pop_layoutBox)).setBackgroundResource(R.mipmap.pop_box_bg2);

        ((TextView) dialog.findViewById(R.id.pop_tvTitle)).setText(title);

        ((ImageView) dialog.findViewById(R.id.pop_ivIcon)).setVisibility(View.GONE);

        // Newlines become <br/> before Html.fromHtml, because HTML rendering collapses plain line
        // breaks.
        msg = common.str_replace_i("\n", "<br/>", msg);
        ((TextView) dialog.findViewById(R.id.pop_tvMsg)).setText(Html.fromHtml(msg));

        LinearLayout layoutBtn1 = (LinearLayout) dialog.findViewById(R.id.pop_layoutBtn1);
        LinearLayout layoutBtn2 = (LinearLayout) dialog.findViewById(R.id.pop_layoutBtn2);
        TextView tv1 = (TextView) dialog.findViewById(R.id.pop_tvBtn1);
        TextView tv2 = (TextView) dialog.findViewById(R.id.pop_tvBtn2);

        if (ptype == 1) {
            // Not cancelable, so the user must choose one of the two buttons.
            dialog.setCancelable(false);

            tv1.setText("사용자 등록");
            layoutBtn1.setVisibility(View.VISIBLE);
            layoutBtn1.setBackgroundResource(R.mipmap.pop_bottom_bg4);
            layoutBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(mContext, UserList.class);
                    intent.putExtra("seltab", 0);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

            tv2.setText(getString(R.string.title_cancel));
            layoutBtn2.setVisibility(View.VISIBLE);
            layoutBtn2.setBackgroundResource(R.mipmap.pop_bottom_bg3);
            layoutBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else if (ptype == 2) {
            // Back or an outside tap closes this dialog without charging anything.
            dialog.setCancelable(true);

            tv1.setText(getString(R.string.title_confirm));
            tv2.setText(getString(R.string.title_cancel));
            layoutBtn1.setVisibility(View.VISIBLE);
            layoutBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // pointCheck runs after dismissal and uses the current selectItem and uUser
                    // for the request.
                    pointCheck();
                }
            });
            layoutBtn2.setVisibility(View.VISIBLE);
            layoutBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else if (ptype == 3) {
            dialog.setCancelable(true);

            tv1.setText(getString(R.string.title_confirm));
            tv2.setText(getString(R.string.title_cancel));
            layoutBtn1.setVisibility(View.VISIBLE);
            layoutBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(mContext, AddList.class);
                    intent.putExtra("stm", 0);
                    intent.putExtra("stb", 1);
                    intent.putExtra("seltab", 0);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
            layoutBtn2.setVisibility(View.VISIBLE);
            layoutBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else if (ptype == 4) {
            dialog.setCancelable(true);

            // Offered for Tarot codes when the server reports an existing record; it restarts
            // Tarot with the selected item.
            tv1.setText("새로보기");
            tv2.setText(getString(R.string.title_cancel));
            layoutBtn1.setVisibility(View.VISIBLE);
            layoutBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(mContext, Tarot.class);
                    intent.putExtra("stm", subTopMenu);
                    intent.putExtra("mcode", selectItem.getCode());
                    intent.putExtra("mtype", selectItem.getMType());
                    intent.putExtra("title", selectItem.getTitle());
                    intent.putExtra("pt", selectItem.getPay());
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
            layoutBtn2.setVisibility(View.VISIBLE);
            layoutBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else if (ptype == 5) {
            dialog.setCancelable(true);

            tv1.setText("다시보기");
            tv2.setText(getString(R.string.title_cancel));
            layoutBtn1.setVisibility(View.VISIBLE);
            layoutBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("stm", subTopMenu);
                    intent.putExtra("mcode", selectItem.getCode());
                    intent.putExtra("ftype", selectItem.getFType());
                    // uidx is whatever uUser popUList last assigned, or the blank User from
                    // onCreate; rno is the "ix" from the latest reviewcheck reply.
                    intent.putExtra("uidx", uUser.getId());
                    intent.putExtra("rno", review_idx);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
            layoutBtn2.setVisibility(View.VISIBLE);
            layoutBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else if (ptype == 6) {
            // Not cancelable; reached when popUList finds no stored opposite-sex user.
            dialog.setCancelable(false);

            tv1.setText("이성사용자추가");
            layoutBtn2.setVisibility(View.GONE);
            layoutBtn1.setVisibility(View.VISIBLE);
            layoutBtn1.setBackgroundResource(R.mipmap.pop_bottom_bg2);
            layoutBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(mContext, UserList.class);
                    intent.putExtra("seltab", 0);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

            tv2.setText(getString(R.string.title_cancel));
            layoutBtn2.setVisibility(View.VISIBLE);
            layoutBtn2.setBackgroundResource(R.mipmap.pop_bottom_bg3);
            layoutBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            dialog.setCancelable(true);

            tv1.setText(getString(R.string.title_confirm));
            tv2.setText(getString(R.string.title_cancel));
            layoutBtn1.setVisibility(View.VISIBLE);
            layoutBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            layoutBtn2.setVisibility(View.VISIBLE);
            layoutBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }

    /**
     * Uses the same layout with an optional icon shown only when resid is above 0; ptype 1 gives
     * one closing button, and ptype 2 gives the non-cancelable update dialog whose two buttons
     * both finish the activity.
     */
    private void drawPopMsg2(int ptype, int resid, String title, String msg) {
        final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
        dialog.setContentView(R.layout.pop1);

        ((LinearLayout) dialog.findViewById(R.id.pop_layoutBox)).setBackgroundResource(R.mipmap.pop_box_bg2);

        ((TextView) dialog.findViewById(R.id.pop_tvTitle)).setText(title);

        ImageView iv = (ImageView) dialog.findViewById(R.id.pop_ivIcon);
        if (resid > 0) {
            iv.setImageResource(resid);
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }

        msg = common.str_replace_i("\n", "<br/>", msg);
        ((TextView) dialog.findViewById(R.id.pop_tvMsg)).setText(Html.fromHtml(msg));

        LinearLayout layoutBtn1 = (LinearLayout) dialog.findViewById(R.id.pop_layoutBtn1);
        LinearLayout layoutBtn2 = (LinearLayout) dialog.findViewById(R.id.pop_layoutBtn2);
        TextView tv1 = (TextView) dialog.findViewById(R.id.pop_tvBtn1);
        TextView tv2 = (TextView) dialog.findViewById(R.id.pop_tvBtn2);

        if (ptype == 1) {
            dialog.setCancelable(true);

            tv1.setText("확인");
            // Only the first button stays visible for a single-action notice.
            layoutBtn2.setVisibility(View.GONE);
            layoutBtn1.setVisibility(View.VISIBLE);
            layoutBtn1.setBackgroundResource(R.mipmap.pop_bottom_bg4);
            layoutBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else if (ptype == 2) {
            dialog.setCancelable(false);

            tv1.setText("업데이트");
            layoutBtn2.setVisibility(View.GONE);
            layoutBtn1.setVisibility(View.VISIBLE);
            layoutBtn1.setBackgroundResource(R.mipmap.pop_bottom_bg2);
            layoutBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    goAndroidMarket(mConfig.getPkg());
                    finish();
                }
            });

            tv2.setText("취소");
            layoutBtn2.setVisibility(View.VISIBLE);
            layoutBtn2.setBackgroundResource(R.mipmap.pop_bottom_bg3);
            layoutBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
        }

        dialog.show();
    }

    /**
     * For members, banner index 0–3 opens MainSub with stm 2–5 and opt 4, and index 4 opens
     * Unsebang_ad and returns early; any other index falls through with stm 0. Non-members get the
     * registration prompt.
     */
    public void goPkgList(int index) {
        if (isMember) {
            int pos = 0;
            switch (index) {
                case 0:
                    pos = 2;
                    break;
                case 1:
                    pos = 3;
                    break;
                case 2:
                    pos = 4;
                    break;
                case 3:
                    pos = 5;
                    break;
                case 4: // 운세방
                    startActivity(new Intent(mContext, Unsebang_ad.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    return;
            }
            // CLEAR_TOP brings an existing MainSub forward instead of stacking a second one.
            Intent intent = new Intent(mContext, MainSub.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("stm", pos);
            intent.putExtra("opt", 4);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            drawPopMsg(1, getString(R.string.title_info), getString(R.string.err_nouser));
        }
    }

    /**
     * Starts the store view and returns true whenever startActivity returns normally.
     */
    public boolean goAndroidMarket(String pkg) {
        this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        return true;
    }


    /**
     * The first press shows a toast and sets mFlag, and a handler message 2000 ms later clears it.
     * A second press within that window finishes the activity, cancels the toast and ends the
     * process.
     */
    @Override
    public void onBackPressed() {
        try {
            // A new Handler is created on every press; the handler from the first press still
            // receives its delayed message 0 and clears mFlag.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0)
                        mFlag = false;
                }
            };

            if (!mFlag) {
                toast = Toast.makeText(this, "'뒤로'버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
                toast.show();
                mFlag = true;
                mHandler.sendEmptyMessageDelayed(0, 2000);
            } else {
                finish();
                toast.cancel();
                System.exit(0);
                Process.killProcess(Process.myPid());
            }
        } catch (NullPointerException e) {
            finish();
        }
    }

    /**
     * Returns true only when every listed permission is granted; on Android O and later
     * READ_PHONE_NUMBERS is also required. It only checks, and the Permission screen does the
     * asking.
     */
    private boolean checkPermissions() {
        String[] persmissionString;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            persmissionString = new String[] {
                    Manifest.permission.READ_PHONE_STATE
                    , Manifest.permission.READ_PHONE_NUMBERS
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        } else {
            persmissionString = new String[] {
                    Manifest.permission.READ_PHONE_STATE
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }

        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String per : persmissionString) {
            int result = ContextCompat.checkSelfPermission(this, per);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(per);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 201 is handled; any result other than RESULT_OK closes the main screen.
        if (requestCode == MULTIPLE_PERMISSIONS) {
            if (resultCode != RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * Lists stored users of the opposite sex to mUser as tappable rows inside a 200 dp scroll
     * area; a tap stores that person in uUser and continues with checkReview. With none stored,
     * ptype 6 prompts to add one.
     */
    private void popUList() {
        // Sex 1 asks the database for users with sex 2; any other value asks for sex 1.
        int ano = (mUser.getSex() == 1) ? 2 : 1;

        arrayOfYours = db.getAllUsers(ano);
        if (arrayOfYours.isEmpty()) {
            drawPopMsg(6, getString(R.string.title_info), getString(R.string.err_uinfo));
        } else {
            final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
            dialog.setContentView(R.layout.pop1);

            ((LinearLayout) dialog.findViewById(R.id.pop_layoutBox)).setBackgroundResource(R.mipmap.pop_box_bg2);

            ((TextView) dialog.findViewById(R.id.pop_tvTitle)).setText(mUser.getName() + "님의 이성정보");

            ((ImageView) dialog.findViewById(R.id.pop_ivIcon)).setVisibility(View.GONE);


            final LinearLayout layoutBorder = (LinearLayout) dialog.findViewById(R.id.pop_layoutMsg);
            TextView tv = (TextView) dialog.findViewById(R.id.pop_tvMsg);
            tv.setVisibility(View.GONE);


            final ScrollView scroll = new ScrollView(this);
            // Fixed height of 200 dp converted by density, so longer lists scroll inside it.
            LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (200 * screenDensity));
            scroll.setLayoutParams(vparams);

            final LinearLayout userlist = new LinearLayout(this);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            userlist.setLayoutParams(llp);
            userlist.setOrientation(LinearLayout.VERTICAL);
            userlist.setGravity(Gravity.CENTER);

            TextView itemView = null;
            for (int i = 0; i < arrayOfYours.size(); i++) {
                final User you = arrayOfYours.get(i);

                StringBuilder sinfo = new StringBuilder();
                sinfo.append(you.getName()).append(" (");
                // Row text is the name, then sex, then the married flag ("N" reads as unmarried,
                // any other value as married), then the birth date as YYYY.MM.DD.
                if(you.getSex() == 1) sinfo.append("남, "); else sinfo.append("여, ");
                if(you.getMarried().equals("N")) sinfo.append("미혼, "); else sinfo.append("기혼, ");
                sinfo.append(you.getBymd().substring(0,4)).append(".").append(you.getBymd().substring(4,6)).append(".").append(you.getBymd().substring(6, 8)).append(")");


                itemView = new TextView(this);

                LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemView.setPadding(0, (int) (10 * screenDensity), 0, (int) (10 * screenDensity));
                itemView.setLayoutParams(tvlp);
                if(you.getSex() == 1) {
                    itemView.setTextColor(Color.parseColor("#9d938e")); // 남 - gray
                } else {
                    itemView.setTextColor(Color.parseColor("#9d938e")); // 여 - gray
                }
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                itemView.setPaintFlags(itemView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
                itemView.setText(sinfo.toString());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // Assigned after dismissal and before checkReview, because checkReview and
                        // getUseInfo read uUser for the second person's fields and id.
                        uUser = you;
                        checkReview();
                    }
                });

                userlist.addView(itemView);

                // A 1 dp divider follows a row while i < 3 or i is not the last index: with 2
                // users both rows get one, and with 5 users rows 0–3 do but row 4 does not.
                if (i < 3 || i < (arrayOfYours.size() - 1)) {
                    llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (1 * screenDensity));
                    llp.setMargins(0, (int) (5 * screenDensity), 0, (int) (5 * screenDensity));

                    LinearLayout lb = new LinearLayout(this);
                    lb.setLayoutParams(llp);
                    lb.setBackgroundColor(Color.parseColor("#d8d0c8"));

                    userlist.addView(lb);
                }
            }
            scroll.addView(userlist);

            layoutBorder.addView(scroll);

            LinearLayout layoutBtn1 = (LinearLayout) dialog.findViewById(R.id.pop_layoutBtn1);
            LinearLayout layoutBtn2 = (LinearLayout) dialog.findViewById(R.id.pop_layoutBtn2);

            // Only the first button is shown, relabelled as cancel; leaving means tapping it or
            // pressing back.
            tv = (TextView) dialog.findViewById(R.id.pop_tvBtn1);
            tv.setText(getString(R.string.title_cancel));
            layoutBtn2.setVisibility(View.GONE);
            layoutBtn1.setVisibility(View.VISIBLE);
            layoutBtn1.setBackgroundResource(R.mipmap.pop_bottom_bg4);
            layoutBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setCancelable(true);
            dialog.show();
        }
    }

    /**
     * Continues after a partner is picked. Code 4001 opens DreamMain; otherwise it splits like
     * goBestUnse, except that free non-Tarot items also pass ftype and the partner's id, and
     * everything else goes through reviewCheck.
     */
    private void checkReview() {
        int pay = selectItem.getPay();
        int unseCode = selectItem.getCode();
        if (unseCode == 4001) {
            Intent intent = new Intent(mContext, DreamMain.class);
            intent.putExtra("stm", subTopMenu);
            intent.putExtra("mcode", selectItem.getCode());
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            if ((unseCode > 2000 && unseCode < 3000)
                    || (unseCode > 6000 && unseCode < 8000)) {
                f82app.setV1(Integer.toString(SERVICE_YEAR));
            }

            // The 1008 daily item, which is free and outside 5001–5999, takes this WebActivity
            // branch.
            if (pay == 0
                    && (unseCode < 5000 || unseCode > 6000)) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("stm", subTopMenu);
                intent.putExtra("mcode", selectItem.getCode());
                intent.putExtra("ftype", selectItem.getFType());
                intent.putExtra("uidx", uUser.getId());
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                reviewCheck();
            }
        }
    }

    /**
     * Builds an &-joined key=value string of mUser's birth data, then the partner's for FType 2,
     * then v1 and v2 depending on the code. For the guest with a non-paired, non-year code it
     * yields "nm=손님&bd=19800101&bt=0000&bs=1&sx=1&wd=N".
     */
    private String getUseInfo() {
        int unseCode = selectItem.getCode();
        StringBuilder sb = new StringBuilder();

        sb.append("nm=").append(mUser.getName());
        sb.append("&bd=").append(mUser.getBymd());
        sb.append("&bt=").append(mUser.getBtime());
        sb.append("&bs=").append(mUser.getBleap());
        sb.append("&sx=").append(mUser.getSex());
        sb.append("&wd=").append(mUser.getMarried());

        if (selectItem.getFType() == 2) {
            sb.append("&nm2=").append(uUser.getName());
            sb.append("&bd2=").append(uUser.getBymd());
            sb.append("&bt2=").append(uUser.getBtime());
            sb.append("&bs2=").append(uUser.getBleap());
            sb.append("&sx2=").append(uUser.getSex());
        }

        // 1018 sends the current year and month, with pattern "M" giving no leading zero (March
        // gives 3); 1019 takes both from common.getMonthStr with offset 1.
        if (unseCode == 1018) {
            sb.append("&v1=").append(common.getTodayStr("yyyy"));
            sb.append("&v2=").append(common.getTodayStr("M"));
        } else if (unseCode == 1019) {
            sb.append("&v1=").append(common.getMonthStr(1, "yyyy"));
            sb.append("&v2=").append(common.getMonthStr(1, "M"));
        } else {
            if ((unseCode > 2000 && unseCode < 3000) || (unseCode > 6000 && unseCode < 8000)) {
                // Codes 2040–2044 send two values from common.getRand(1,8) concatenated as v1;
                // other year-based codes send SERVICE_YEAR. The value is stored in f82app and then
                // read back into the string.
                if (unseCode > 2039 && unseCode < 2045) {
                    String randV = Integer.toString(common.getRand(1,8)) + Integer.toString(common.getRand(1,8));
                    f82app.setV1(randV);
                } else {
                    f82app.setV1(Integer.toString(SERVICE_YEAR));
                }
                sb.append("&v1=").append(f82app.getV1());
            }
        }

        return sb.toString();
    }

    /**
     * Posts to reviewcheck.asp with the stored phone value, an ak token and the user info. ak and
     * info both pass through common.setFortune82 in mode 0 with the config's Ek and Ei, and the
     * reply goes through mode 1 before reviewCheck_showResult. The call is asynchronous, so this
     * method returns before the reply arrives.
     */
    private void reviewCheck() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(UNSE_DOMAIN)
                    .append("/reviewcheck.asp");
            String url = sb.toString();

            // Cleared before sending so that a reply without "ix" leaves 0 rather than an earlier
            // index.
            review_idx = 0;

            String pn = storage.getConfigPn();
            // The raw phone value must be 10 or 11 characters; otherwise a toast is shown and no
            // request is sent.
            if (pn.length() < 10 || pn.length() > 11) {
                common.showToast(getString(R.string.err_phone), 0);
            } else {
                String pn64 = storage.getConfigPnEnc();
                String rref = common.str_replace(".", "#", getString(R.string.domain));
                // ak is the domain resource string with every "." replaced by "#", followed by
                // "=5518".
                String ak = rref + "=5518";
                String agent = mConfig.getEk();
                String randval = mConfig.getEi();
                ak = common.setFortune82(0, agent, randval, ak);
                String info = getUseInfo();
                info = common.setFortune82(0, agent, randval, info);

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("pn", pn64);
                params.put("ak", ak);
                params.put("info", info);
                // ic is the item code, ic2 its MType, and ip the price as a string.
                params.put("ic", selectItem.getCode());
                params.put("ic2", selectItem.getMType());
                params.put("ip", selectItem.getPay() + "");

                // progress shows the progcir view while the request runs; a null html means no
                // body arrived and shows err_wait.
                aq.progress(R.id.progcir).ajax(url, params, String.class, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String html, AjaxStatus status) {
                        if (html != null) {
                            String info = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), html);
                            reviewCheck_showResult(info);
                        } else {
                            common.showToast(getString(R.string.err_wait), 0);
                        }
                    }
                });
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            LOG.e("MainSub", e.toString());
        } catch (Exception e) {
            LOG.e("MainSub", e.toString());
        }
    }

    /**
     * Reads code, desc and ix from the decoded reply. Code "0000" shows dialog 4 for Tarot codes
     * or 5 otherwise, with desc as the message. Any other code opens Tarot directly for Tarot
     * codes, or compares the local balance with the price. Empty input or any parse error shows
     * err_wait2.
     */
    private void reviewCheck_showResult(String ojstr) {
        int no_data = 0;
        String message = "";
        String retcode = "";

        try {
            review_idx = 0;
            if (ojstr != null && !"".equals(ojstr)) {
                JSONObject json_data = new JSONObject(ojstr);
                // names() and toJSONArray(names) return parallel arrays, so index k pairs key
                // jArray[k] with value arr[k]; keys that are absent leave their defaults.
                JSONArray jArray = json_data.names();
                JSONArray arr = json_data.toJSONArray(jArray);

                for (int k = 0; k < arr.length(); k++) {
                    if (jArray.getString(k).equals("code")) {
                        retcode = arr.getString(k);
                    }
                    if (jArray.getString(k).equals("desc")) {
                        message = arr.getString(k);
                    }
                    if (jArray.getString(k).equals("day")) {
                        arr.getInt(k);
                    }
                    if (jArray.getString(k).equals("ix")) {
                        review_idx = arr.getInt(k);
                    }
                }

                int pay = selectItem.getPay();
                int unseCode = selectItem.getCode();
                // Only the exact string "0000" takes this branch; any other code, including an
                // empty one, falls to the else.
                if (retcode.equals("0000")) {
                    if (unseCode > 5000 && unseCode < 6000) {
                        drawPopMsg(4, getString(R.string.title_info), message);
                    } else {
                        drawPopMsg(5, getString(R.string.title_info), message);
                    }
                } else {
                    if (unseCode > 5000 && unseCode < 6000) {
                        Intent intent = new Intent(mContext, Tarot.class);
                        intent.putExtra("stm", subTopMenu);
                        intent.putExtra("mcode", selectItem.getCode());
                        intent.putExtra("mtype", selectItem.getMType());
                        intent.putExtra("title", selectItem.getTitle());
                        intent.putExtra("pt", selectItem.getPay());
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {
                        // The check uses the local Mp, not a server value: with Mp 3000, a price
                        // of 4800 gives the top-up prompt (ptype 3), and a price of 1000 gives the
                        // deduction prompt (ptype 2) that leads to pointCheck.
                        if (mConfig.getMp() >= selectItem.getPay()) {
                            drawPopMsg(2, getString(R.string.title_info), common.addComma(pay) + "포인트가 차감됩니다.<br/>이용하시겠습니까?");
                        } else {
                            drawPopMsg(3, getString(R.string.title_info), "포인트가 부족합니다.<br/>포인트 충전을 하시겠습니까?");
                        }
                    }
                }

                no_data = 0;
            } else {
                no_data = 1;
            }
        } catch (JSONException e) {
            LOG.e("MainSub", e.toString());
            no_data = 1;
        } catch (ArrayIndexOutOfBoundsException e) {
            LOG.e("MainSub", e.toString());
            no_data = 1;
        } catch (Exception e) {
            LOG.e("MainSub", e.toString());
            no_data = 1;
        }
        if (no_data == 1) {
            common.showToast(getString(R.string.err_wait2), 0);
        }
    }

    /**
     * Works like reviewCheck but posts to point/pcheck.asp, sends the title as "it" instead of
     * MType as "ic2", and passes the decoded reply to pointCheck_showResult; a null body shows
     * err_wait2.
     */
    private void pointCheck() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(UNSE_DOMAIN)
                    .append("/point/pcheck.asp");
            String url = sb.toString();

            String pn = storage.getConfigPn();
            if (pn.length() < 10 || pn.length() > 11) {
                common.showToast(getString(R.string.err_phone), 0);
            } else {
                String pn64 = storage.getConfigPnEnc();
                String rref = common.str_replace(".", "#", getString(R.string.domain));
                String ak = rref + "=5518";
                String agent = mConfig.getEk();
                String randval = mConfig.getEi();
                ak = common.setFortune82(0, agent, randval, ak);
                String info = getUseInfo();
                info = common.setFortune82(0, agent, randval, info);

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("pn", pn64);
                params.put("ak", ak);
                params.put("info", info);
                params.put("it", selectItem.getTitle());
                params.put("ic", selectItem.getCode());
                params.put("ip", selectItem.getPay() + "");

                aq.progress(R.id.progcir).ajax(url, params, String.class, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String html, AjaxStatus status) {
                        if (html != null) {
                            String info = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), html);
                            pointCheck_showResult(info);
                        } else {
                            common.showToast(getString(R.string.err_wait2), 0);
                        }
                    }
                });
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            LOG.e("MainSub", e.toString());
        } catch (Exception e) {
            LOG.e("MainSub", e.toString());
        }
    }

    /**
     * On code "0000" it stores a positive "p" as the new balance and opens WebActivity for
     * selectItem with the partner id; any other code shows desc as a toast. Empty input or a parse
     * error shows err_wait2.
     */
    private void pointCheck_showResult(String ojstr) {
        int no_data = 0;
        String message = "";
        String retcode = "";
        int vp = 0;

        try {
            if (ojstr != null && !"".equals(ojstr)) {
                JSONObject json_data = new JSONObject(ojstr);
                JSONArray jArray = json_data.names();
                JSONArray arr = json_data.toJSONArray(jArray);

                for (int k = 0; k < arr.length(); k++) {
                    if (jArray.getString(k).equals("code")) {
                        retcode = arr.getString(k);
                    }
                    if (jArray.getString(k).equals("desc")) {
                        message = arr.getString(k);
                    }
                    if (jArray.getString(k).equals("p")) {
                        vp = arr.getInt(k);
                    }
                }

                if (retcode.equals("0000")) {
                    // A p of 0, or a missing p, leaves the stored balance unchanged; a positive p
                    // replaces Mp in memory and in the database rather than being subtracted from
                    // it.
                    if (vp > 0) {
                        mConfig.setMp(vp);
                        db.updateConfig_Mp(vp);
                    }

                    // The reading opens only after this reply, so the server decides whether the
                    // charge succeeded.
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("stm", subTopMenu);
                    intent.putExtra("mcode", selectItem.getCode());
                    intent.putExtra("ftype", selectItem.getFType());
                    intent.putExtra("uidx", uUser.getId());
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    common.showToast(message, 0);
                }

                no_data = 0;
            } else {
                no_data = 1;
            }
        } catch (JSONException e) {
            LOG.e("MainSub", e.toString());
            no_data = 1;
        } catch (ArrayIndexOutOfBoundsException e) {
            LOG.e("MainSub", e.toString());
            no_data = 1;
        } catch (Exception e) {
            LOG.e("MainSub", e.toString());
            no_data = 1;
        }
        if (no_data == 1) {
            common.showToast(getString(R.string.err_wait2), 0);
        }
    }

    // auto-advances the banner gallery every POOLING_DELAY ms
    private Handler galleryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // START resets the counter and sends DO at once; the first DO only schedules the next
            // one, and each later DO moves the gallery one item right through a DPAD_RIGHT key
            // event. STOP removes the pending DO, which ends the loop.
            switch (msg.what) {
                case START_POOLING:
                    POOLING_CNT = 0;
                    this.sendEmptyMessage(DO_POOLING);
                    break;

                case DO_POOLING:
                    if (POOLING_CNT > 0) {
                        gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                    }

                    // Each DO posts the next one after POOLING_DELAY, so the loop keeps running
                    // until STOP removes the queued message.
                    this.sendEmptyMessageDelayed(DO_POOLING, POOLING_DELAY);

                    POOLING_CNT++;
                    break;

                case STOP_POOLING:
                    POOLING_CNT = 0;
                    this.removeMessages(DO_POOLING);
                    break;
            }
        }
    };

    /**
     * Opposite-sex users from the latest popUList query; only popUList reads it.
     */
    List<User> arrayOfYours = null;

}
