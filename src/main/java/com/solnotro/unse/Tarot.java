/*
 * Runs a tarot draw screen: 22 face-down cards in a horizontal strip are shuffled on creation, the
 * user taps a set number of them, and each pick is shown face up and recorded. Once the last card
 * is picked, a delayed runnable either opens the web result screen straight away when the reading
 * costs no points, or asks the user to spend points or top up. Spending points posts the user's
 * profile and picks to the server, and only a "0000" reply deducts the points locally, stores the
 * new balance and opens the result screen. The picks reach the result screen through the shared
 * application object's v1 to v5 values, which both the click handler and the result path write.
 */
package com.solnotro.unse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 타로
 */
public class Tarot extends Activity implements OnClickListener{
	private Context			mContext;
	private Fortune82App	f82app;
	private AppStorage 		storage;
	private User			mUser;
	private DBAdapter		db;
	private Common			common;
	private ConfigItem		mConfig;
	private MenuBottom		bottom;
	private MenuTop			top;
	private AQuery			aq;
	private HorizontalScrollView hsvTarot;
	
	/**
	 * Menu positions read from the launching intent in onCreate; subTopMenu is passed on to the
	 * result screen.
	 */
	private int				subTopMenu=0;
	private int				subBottomMenu=0;
	private int				subTapMenu=0;
	int						menu=1;
	String					strData=null;
	
	/**
	 * Reading parameters from the launching intent: M_CODE selects the reading, M_TYPE the card
	 * count (above 100 means a single card), and M_PAY its point cost, where 0 means free.
	 */
	private int				M_CODE=0;
	private String			M_TITLE=null;
	private int				M_TYPE=0;
	private int				M_PAY=0;
	
	/**
	 * Per-slot deck state: card_value[i] is the card number lying in strip slot i, and card_ud[i]
	 * is its direction flag (0 or 1). Both hold 22 entries, one per card view.
	 */
	private int[]			card_value= new int[22];
	private int[]			card_ud= new int[22];
	/**
	 * Per-pick state, sized to select_max in init_tarot: card_sel[k] is the card number of the
	 * k-th pick, and card_idx[k] is the slot it came from, or -1 while that pick is still open.
	 */
	private int[]			card_sel;
	private int[]			card_idx;
	private int				select_max=0;
	private int				select_card=0;
	/**
	 * ivTarot[i] is the view for slot i, found from idTarot[i], so a tapped view's position in
	 * idTarot is also its index into card_value and card_ud.
	 */
	private ImageView[]		ivTarot=new ImageView[22];
	private int[]			idTarot= {R.id.tarot_ivCard1, R.id.tarot_ivCard2, R.id.tarot_ivCard3, R.id.tarot_ivCard4,
			R.id.tarot_ivCard5, R.id.tarot_ivCard6, R.id.tarot_ivCard7, R.id.tarot_ivCard8, R.id.tarot_ivCard9, 
			R.id.tarot_ivCard10, R.id.tarot_ivCard11, R.id.tarot_ivCard12, R.id.tarot_ivCard13, R.id.tarot_ivCard14, 
			R.id.tarot_ivCard15, R.id.tarot_ivCard16, R.id.tarot_ivCard17, R.id.tarot_ivCard18, R.id.tarot_ivCard19, 
			R.id.tarot_ivCard20, R.id.tarot_ivCard21, R.id.tarot_ivCard22};

	/**
	 * Hides the wait overlay 5 seconds after onCreate; onBackPressed and the early exits in
	 * init_Config remove this callback before finishing.
	 */
	Handler					handler_tarot_wait;
	Runnable				tarot_loding_wait=new Runnable() {
		public void run() {
			aq.id(R.id.tarot_layoutWait).gone();
		}
	};
		
	/**
	 * Set once the last card is picked; from then on, tapping any card re-runs tarotRun after 100
	 * ms instead of picking.
	 */
	boolean					isTarotResult=false;
	Runnable				tarotRun=new Runnable() {
		@Override
		public void run() {
			// Left with the back key before the delay ran out: nothing more to show.
			if(isFinishing()) return;
			//포인트가 0일 경우 - 바로 WebActivity 호출
			if(M_PAY==0) {
				// For reading codes 5045 to 5062, the single per-pick values are replaced with
				// pipe-joined lists. Example: picks 7, 12 and 3 whose slots have directions 1, 0
				// and 1 give v1 "|7|12|3" and v2 "|1|0|1".
				if(M_CODE>5044 && M_CODE<5063) {	//타로는 카드 인덱스 값을 넘긴다.
					StringBuilder v1=new StringBuilder();
					StringBuilder v2=new StringBuilder();
					if(M_TYPE<100) {
						for(int i=0; i<select_max; i++) {
						     v1.append("|").append(card_sel[i]);
						}
						f82app.setV1(v1.toString());
						for(int i=0; i<select_max; i++) {
						     v2.append("|").append(card_ud[card_idx[i]]);
						}
						f82app.setV2(v2.toString());
					} else {
						f82app.setV1(Integer.toString(card_sel[0]));		//사랑
						f82app.setV2(Integer.toString(card_ud[card_idx[0]])); //방향
					}	
				}

				// Free readings go straight to the result page; the intent carries only stm and
				// mcode, and the picks travel through f82app.
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("stm", subTopMenu);
				intent.putExtra("mcode", M_CODE);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} 
			else 
			{
				// mp is the point balance loaded from the local config. Enough points opens the
				// spend dialog (type 2), and too few opens the top-up dialog (type 3); nothing is
				// deducted at this step.
				if(mConfig.getMp()>=M_PAY) {
					drawPopMsg(2, "안내", common.addComma(M_PAY)+"포인트가 차감됩니다.<br/>이용하시겠습니까?");
				} else {
					drawPopMsg(3, "안내", "포인트가 부족합니다.<br/>포인트 충전을 하시겠습니까?");
				}
			}
		}
	};
	
	/**
	 * Current horizontal scroll offset of the card strip, shared by the touch listener and both
	 * arrow buttons, so an arrow step starts from where a drag left off.
	 */
	private int	point=0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tarot);
        
        mContext=this;
        common=new Common(this);
        storage=new AppStorage(this);
        db = new DBAdapter(mContext);
        db.open();
        aq=new AQuery(this);
        mUser=new User();
        mConfig=new ConfigItem();
        top=new MenuTop(this);
        bottom=new MenuBottom(this);
        f82app=(Fortune82App)getApplicationContext();
        f82app.setInit();
        
        Intent intent=getIntent(); 
        subTopMenu=intent.getIntExtra("stm", 0);
        subBottomMenu=intent.getIntExtra("stb", 0);
        subTapMenu=intent.getIntExtra("seltab", 0);
        
        M_CODE=intent.getIntExtra("mcode", 0);
        M_TITLE=intent.getStringExtra("title");
        M_TYPE=intent.getIntExtra("mtype", 0);
        M_PAY=intent.getIntExtra("pt", 0);
        
        handler_tarot_wait=new Handler();
        handler_tarot_wait.postDelayed(tarot_loding_wait, 5000);
        init_Config();
        init_tarot();
        
        aq.id(R.id.tarot_layoutWait).clicked(null);//버튼 동작을 막음
        aq.id(R.id.tarot_layout1).animate(R.anim.alpha_out);//페이드아웃
        aq.id(R.id.tarot_layout2).animate(R.anim.alpha_in);//페이드인        
    }
    /*
	 * 안드로이드 기본 Back-Button 이벤트 
	 */
	@Override
	public void onBackPressed() {
		handler_tarot_wait.removeCallbacks(tarot_loding_wait);
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	@Override
    public void onDestroy(){
    	super.onDestroy();	
    	// Pairs with db.open() in onCreate.
    	db.close();
		if (aq != null) { aq = null; }
    }
	@Override
	public void onClick(View v) {
		// Only the 22 card views are matched; the loop position i is the tapped slot.
		int id=v.getId();
		for(int i=0; i<idTarot.length; i++) {
			if(id==idTarot[i]) {
				if(isTarotResult==true) {
					tarotResult(100);
				}
				else {
					// Refuses a slot that was already picked; open picks hold -1 in card_idx, so
					// they never match a slot.
					for(int j=0; j<card_idx.length; j++) {
						if(i==card_idx[j]) {
							common.showToast("선택한 카드입니다.", Toast.LENGTH_SHORT);
							return;
						}
					}
					
					// select_card never exceeds select_max, which keeps the writes to card_sel and
					// card_idx in range.
					if(select_card<select_max) {
						ivTarot[i].setImageResource(R.mipmap.tarot_back_on);
						card_sel[select_card] = card_value[i];
						card_idx[select_card] = i;
						select_card++;
						
						// Reading codes 5045 to 5062 load an image whose name also carries the
						// slot's direction; other codes use only the card number.
						String url="https://www.app-host.example/mapp/images/tarot/card1_85/card_"+card_value[i]+".png"; 
						if(M_CODE>=5045 && M_CODE<=5062) {
							url="https://www.app-host.example/mapp/images/tarot/card2_85/card_"+card_value[i]+"_"+card_ud[i]+".png"; 
						}
						
						// select_card has just been incremented, so the first pick fills
						// tarot_ivBack1, the second tarot_ivBack2, and so on up to 5.
						aq.id(getApplicationContext().getResources().getIdentifier("tarot_ivBack"+select_card, "id",  "com.solnotro.unse")).image(url);
						// Stores each pick's card number in the matching shared value, so five
						// picks fill v1 to v5. For the tarot codes, tarotRun or pointCheck later
						// overwrites v1 and v2 with lists.
						switch(select_card)
						{
							case 1: f82app.setV1(""+card_value[i]); break;
							case 2: f82app.setV2(""+card_value[i]); break;
							case 3: f82app.setV3(""+card_value[i]); break;
							case 4: f82app.setV4(""+card_value[i]); break;
							case 5: f82app.setV5(""+card_value[i]); break;
						}
					}
					// Reached right after the final pick; tarotRun is posted with a 1000 ms delay.
					if(select_card==select_max) {
						isTarotResult=true;
						tarotResult(1000);
					}
				}
				
				return;
			}
		}
	}
	/**
	 * Posts tarotRun on a new Handler bound to the calling thread's looper, which is the main
	 * thread here; tick is the delay in milliseconds.
	 */
	private void tarotResult(int tick) {
		Handler handler_tarotResult=new Handler();
		handler_tarotResult.postDelayed(tarotRun,tick);
	}
	
    /**
     환경설정 초기화
     */
	private void init_Config() {
		try {
			mConfig=db.getConfigItem();
			
			// Without a saved member the screen cannot build a reading, so it shows a message and
			// closes.
			if(db.countMember()<=0) {
				common.showToast(getString(R.string.err_nouser), Toast.LENGTH_SHORT);
				handler_tarot_wait.removeCallbacks(tarot_loding_wait);
		        finish();
		        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				return;
			}
				
			mUser=db.getSelectUser();
			MainActivity.isMember=true;
			String sName=mUser.getName();
			// The birth date is stored as yyyyMMdd, so "19850312" is shown as "1985.03.12". A
			// value shorter than 8 characters throws and is handled by the catch below, which
			// closes the screen.
			String sBymd=mUser.getBymd().substring(0, 4)+"."+mUser.getBymd().substring(4, 6)+"."+mUser.getBymd().substring(6, 8);
			top.init(subTopMenu, sName+" "+sBymd+" ", common.addComma(mConfig.getMp()));
			top.showTopMenu(true);
			bottom.init(subBottomMenu);
				
		} catch(Exception e) {
			LOG.e("Tarot", "initConfig="+e.toString());
			common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT);
	        handler_tarot_wait.removeCallbacks(tarot_loding_wait);
	        finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
	private void init_tarot() {
		hsvTarot=(HorizontalScrollView)findViewById(R.id.hsvTarot);
		hsvTarot.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				HorizontalScrollView hsv = (HorizontalScrollView) v; 
				// Syncs point with a drag. An offset within one strip width of the start counts as
				// the start (left arrow hidden), reaching the end clamps point to the last offset
				// (right arrow hidden), and anything else shows both arrows.
				point = v.getScrollX();
		    	if(point<=hsv.getWidth()) {
		    		aq.id(R.id.tarot_ivBtnLeft).invisible();
		    		aq.id(R.id.tarot_ivBtnRight).visible();
		    		point=0;
		    	}
				else {
					if((point+hsv.getWidth())>=hsv.getChildAt(0).getWidth())
			    	{
			    		aq.id(R.id.tarot_ivBtnLeft).visible();
			    		aq.id(R.id.tarot_ivBtnRight).invisible();
			    		point = hsv.getChildAt(0).getWidth()-hsv.getWidth();
			    	}
					else {
						aq.id(R.id.tarot_ivBtnLeft).visible();
			    		aq.id(R.id.tarot_ivBtnRight).visible();
					}
				}
				// Returning false lets the scroll view still handle the drag itself.
				return false;
			}
		});
		
		aq.id(R.id.tarot_ivBtnLeft).clicked(new OnClickListener() {
			public void onClick(View v) {
				// Pages one strip width to the left; landing within one width of the start snaps
				// to 0 and hides the left arrow.
				point = point - hsvTarot.getWidth();
				if(hsvTarot.getWidth()>=point ) {
					point = 0;
					aq.id(R.id.tarot_ivBtnLeft).invisible();
					aq.id(R.id.tarot_ivBtnRight).visible();
				} 
				else {
					aq.id(R.id.tarot_ivBtnLeft).visible();
					aq.id(R.id.tarot_ivBtnRight).visible();
				}
				hsvTarot.smoothScrollTo(point,0);
			}
		});
		aq.id(R.id.tarot_ivBtnRight).clicked(new OnClickListener() {
			public void onClick(View v) {
				// Pages one strip width to the right, clamping to the last offset (content width
				// minus view width) and hiding the right arrow there. Example: with content 2200
				// px and view 600 px, a step from 1200 gives 1800, which is clamped to 1600.
				point = point + hsvTarot.getWidth();
				if(hsvTarot.getChildAt(0).getWidth()-hsvTarot.getWidth()<=point ) {
					point = hsvTarot.getChildAt(0).getWidth()-hsvTarot.getWidth();
					aq.id(R.id.tarot_ivBtnLeft).visible();
					aq.id(R.id.tarot_ivBtnRight).invisible();
				} 
				else {
					aq.id(R.id.tarot_ivBtnRight).visible();
					aq.id(R.id.tarot_ivBtnLeft).visible();
				}
				hsvTarot.smoothScrollTo(point,0);
			}
		});
		
		// Routes every card tap to onClick.
		for(int i=0; i<ivTarot.length; i++) {
			ivTarot[i]=(ImageView)findViewById(idTarot[i]);
			ivTarot[i].setOnClickListener(this);
		}
		
		aq.id(R.id.tarot_tvTitle).text(M_TITLE);
		aq.id(R.id.tarot_ivBack1).visible();
		
		// An M_TYPE above 100 means a one-card reading with a single result slot. Otherwise M_TYPE
		// itself is the number of picks, and slots 4 and 5 are shown only for 4 or 5.
		if(M_TYPE>100) {
			aq.id(R.id.tarot_ivBack2).gone();
			aq.id(R.id.tarot_ivBack3).gone();
			aq.id(R.id.tarot_ivBack4).gone();
			aq.id(R.id.tarot_ivBack5).gone();
			card_sel=new int[1];
			card_idx=new int[1];
			select_max=1;
		} else {
			aq.id(R.id.tarot_ivBack2).visible();
			aq.id(R.id.tarot_ivBack3).visible();
			if(M_TYPE==4) {
				aq.id(R.id.tarot_ivBack4).visible();
				aq.id(R.id.tarot_ivBack5).gone();
			} else if(M_TYPE==5) {
				aq.id(R.id.tarot_ivBack4).visible();
				aq.id(R.id.tarot_ivBack5).visible();
			}
			card_sel=new int[M_TYPE];
			card_idx=new int[M_TYPE];
			select_max=M_TYPE;
		}
		select_card=0;
		//초기화
		for(int i=0; i<card_sel.length; i++) {
			card_sel[i]=0;
			card_idx[i]=-1;
		}
		
		// Starts with card i in slot i and directions alternating 0, 1, 0 and so on. Every later
		// step only swaps, so each card number from 0 to 21 stays present exactly once and exactly
		// 11 slots keep direction 1.
		for(int i=0; i<card_value.length; i++) {
			card_value[i]= i;
			
			if(i%2==0) card_ud[i]=0;
			else card_ud[i]=1;
		}
		//섞기	
		for(int i=0; i< card_value.length; i++)
		{
			int p1 = (int)(Math.random()*10) % card_value.length;
			int p2 = (int)(Math.random()*10) % card_value.length;
			
			// Here a card and its direction are swapped together; the pass below shuffles the
			// directions apart from the cards.
			if(p1 != p2)
			{
				int t=0;//값 교환
				t = card_value[p1];
				card_value[p1] = card_value[p2];
				card_value[p2] = t;
				//역방향-정방향 섞기
				t=0;//값 교환
				t = card_ud[p1];
				card_ud[p1] = card_ud[p2];
				card_ud[p2] = t;
			}
		}
		
		// 100 swaps of slot 0 with a random slot from 0 to 21 spread the cards across all 22
		// slots, and the directions, each with a slot drawn apart. A draw of 0 leaves the order
		// unchanged.
		for(int i=0; i<100; i++) {
			int p1=0;
			int p2=0;
			for(int j=0; j<1; j++)
			{
				p1 = 0;
				// (int)(Math.random()*22) yields 0 to 21, so any slot can trade places with slot
				// 0.
				p2 = (int)(Math.random()*card_value.length);
				
				int t=0;//값 교환
				t = card_value[p1];
				card_value[p1] = card_value[p2];
				card_value[p2] = t;
				//역방향-정방향 섞기
				p2 = (int)(Math.random()*card_value.length);
				t=0;//값 교환
				t = card_ud[p1];
				card_ud[p1] = card_ud[p2];
				card_ud[p2] = t;
			}
		}
	}
	
	
	/**
	 * drawPopMsg()
	 	1:확인창, 
	 	2:타로결과보기/취소, 
	 	3:확인취소]
	 @param Type
	 @param Title
	 @param Msg
	 */
	private void drawPopMsg(int Type, String Title, String Msg) {
		// Builds a transparent pop1 dialog; Msg is parsed as HTML so callers can break lines with
		// <br/>.
		final Dialog dialog=new Dialog(this, R.style.Theme_Transparent);
		dialog.setContentView(R.layout.pop1);
        
		//팝업 xml내용 갖고오기
        LinearLayout popBox=(LinearLayout)dialog.findViewById(R.id.pop_layoutBox);
        popBox.setBackgroundResource(R.mipmap.pop_box_bg2);
        TextView popTitle=(TextView)dialog.findViewById(R.id.pop_tvTitle);
        popTitle.setText(Title);
        ImageView icon=(ImageView)dialog.findViewById(R.id.pop_ivIcon);
        icon.setVisibility(View.GONE);
        TextView popContent=(TextView)dialog.findViewById(R.id.pop_tvMsg);
        popContent.setText(Html.fromHtml(Msg));
        
        LinearLayout popBtn1=(LinearLayout)dialog.findViewById(R.id.pop_layoutBtn1);
        LinearLayout popBtn2=(LinearLayout)dialog.findViewById(R.id.pop_layoutBtn2);
        TextView popBtnText1=(TextView)dialog.findViewById(R.id.pop_tvBtn1);
        TextView popBtnText2=(TextView)dialog.findViewById(R.id.pop_tvBtn2);
        
        //팝업내용 및 xml설정값 변경
        if(Type==1)//[확인창] "확인"1
        {
        	// A single button that only closes the dialog.
        	dialog.setCancelable(true);
        	
        	popBtnText1.setText("확인");
        	popBtn2.setVisibility(View.GONE);
        	popBtn1.setVisibility(View.VISIBLE);
        	popBtn1.setBackgroundResource(R.mipmap.pop_bottom_bg4);
        	popBtn1.setOnClickListener(new OnClickListener() 
        	{
    			@Override
    			public void onClick(View v) 
    			{
    				dialog.dismiss();
    			}
    		});
        }
        else if(Type==2)//[타로결과보기/취소]"타로결과보기"0/"취소"1
        {
        	// Only the first button spends points, through pointCheck; the second button or a back
        	// press just closes the dialog.
        	dialog.setCancelable(true);
        	
        	popBtnText1.setText("타로결과보기");
        	popBtnText2.setText("취소");
            
        	popBtn1.setVisibility(View.VISIBLE);
        	popBtn1.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				dialog.dismiss();
    				pointCheck();
    			}
    		});
        	popBtn2.setVisibility(View.VISIBLE);
        	popBtn2.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				dialog.dismiss();//끝
    			}
    		});
        }
        else if(Type==3)//[확인취소]"확인"0/"취소"1
        {
        	// The confirm button opens the AddList screen on bottom tab 1, with
        	// FLAG_ACTIVITY_CLEAR_TOP clearing any activities above an existing AddList instance.
        	dialog.setCancelable(true);
        	
        	popBtnText1.setText("확인");
        	popBtnText2.setText("취소");
        	popBtn1.setVisibility(View.VISIBLE);
        	popBtn1.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				dialog.dismiss();
    				Intent intent=new Intent(mContext, AddList.class);
    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				intent.putExtra("stm", 0);
    				intent.putExtra("stb", 1);
    				intent.putExtra("seltab", 0);
    				startActivity(intent);
    				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    			}
    		});
        	popBtn2.setVisibility(View.VISIBLE);
        	popBtn2.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				dialog.dismiss();//끝
    			}
    		});
        }
        dialog.show();
	}
	
	//포인트 사용
	private void pointCheck() {
    	try {
         	 String URL="https://www.app-host.example/mapp"+"/point/pcheck.asp";
         	 
         	//서버에 전송할 데이터
    		String pn = storage.getConfigPn();
			// The stored phone number must be 10 or 11 characters long; otherwise the user is told
			// and the screen closes through onBackPressed before any request is sent.
			int int_len = pn.length();
			if(int_len<10 || int_len>11) {
				common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
				onBackPressed();
				return;
			}
			String pn_enc=storage.getConfigPnEnc();
			
			// The app's domain, with dots turned into '#' and followed by "=5518", is encoded with
			// the config values Ek and Ei to form the ak parameter.
			String domain=common.str_replace(".", "#", getString(R.string.domain));//[.]을 [#]으로 변환한다.
			String ak_data=domain+"=5518";
			String strAk = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), ak_data);
         	
			//INFO변수 데이터 만들기
			StringBuilder Info_sData = new StringBuilder();
			// The profile fields form a query-style string; the pick values are appended below
			// before the whole string is encoded.
			Info_sData.append("nm=").append(mUser.getName()).append("&bd=").append(mUser.getBymd())
			.append("&bt=").append(mUser.getBtime()).append("&bs=").append(mUser.getBleap()).append("&sx=").append(mUser.getSex());

			// Builds the same pipe-joined lists as tarotRun, so the server and the result page
			// receive the same values.
			if(M_CODE>5044 && M_CODE<5063) {	//타로는 카드 인덱스 값을 넘긴다.
				StringBuilder v1=new StringBuilder();
				StringBuilder v2=new StringBuilder();
				if(M_TYPE<100) {
					for(int i=0; i<select_max; i++) {
					     v1.append("|").append(card_sel[i]);
					}
					Info_sData.append("&v1=");
					Info_sData.append(v1.toString());
					f82app.setV1(v1.toString());
					for(int i=0; i<select_max; i++) {
					     v2.append("|").append(card_ud[card_idx[i]]);
					}
					Info_sData.append("&v2=");
					Info_sData.append(v2.toString());
					f82app.setV2(v2.toString());
				} else {
					Info_sData.append("&v1=");
					Info_sData.append(Integer.toString(card_sel[0]));		//사랑
					f82app.setV1(Integer.toString(card_sel[0]));		//사랑
					Info_sData.append("&v2=");
					Info_sData.append(Integer.toString(card_ud[card_idx[0]]));//방향
					f82app.setV2(Integer.toString(card_ud[card_idx[0]]));//방향
				}	
			} else {
				// Other readings send one field per pick; for example, three picks 7, 12 and 3
				// give "&v1=7&v2=12&v3=3".
				for(int i=0; i<select_max; i++)
		        {
					Info_sData.append("&v"+(i+1)+"=");
					Info_sData.append(card_sel[i]);
		        }
			}
			String info = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), Info_sData.toString());                     
			
			// Only the encoded phone number is sent; the plain one is used just for the length
			// check above.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("pn", pn_enc);//pn
			params.put("ak", strAk);//ak
			params.put("info", info);//info
			params.put("it", M_TITLE);//it
			params.put("ic", M_CODE);//ic
			params.put("ip", M_PAY+"");//ip
			((AQuery)aq.progress(R.id.progcir)).ajax(URL, params, String.class, new AjaxCallback<String>(){
					@Override
					public void callback(String url, String html, AjaxStatus status) {//! 서버 전송 결과 반환
						if (html != null){
							// The reply is passed through the same helper with first argument 1
							// before it is read as JSON.
							String str=common.setFortune82(1, mConfig.getEk(), mConfig.getEi(),html);
							pointCheck_showResult(str);
		              	
						} else {
							common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT);
						}//end if html
					}//end callback 
				});//end ajax   
      	
         } catch (ArrayIndexOutOfBoundsException e){
        	 LOG.e("Tarot",e.toString());
         } catch (Exception e){
        	 LOG.e("Tarot",e.toString());
         }//end try
	}
	
	/**
	 * Reads "code" and "desc" from the reply's top-level JSON object by scanning its key names. A
	 * missing key leaves the value empty, so any reply without code "0000" is handled as a
	 * failure.
	 */
	private void pointCheck_showResult(String div_result) {
		String code="";
		String desc="";
		boolean is_error = false;
		
		try {
			if(div_result!=null) {
				if(!"".equals(div_result)) {
					JSONObject jobj = new JSONObject(div_result);
					JSONArray jarren=jobj.names();
					JSONArray jarryresult= jobj.toJSONArray(jarren);
					
					for(int i=0; i<jarryresult.length(); i++) {
						if(jarren.getString(i).equals("code"))
						{
							code = jarryresult.getString(i);
						}
						if(jarren.getString(i).equals("desc"))
						{
							desc = jarryresult.getString(i);
						}
					}
						
					// Only on success is the local balance reduced by M_PAY and saved, so a failed
					// request leaves the stored points unchanged.
					if(code.equals("0000")) {//성공
						mConfig.setMp(mConfig.getMp()-M_PAY);
						db.updateConfig_Mp(mConfig.getMp());
						
						Intent intent = new Intent(mContext, WebActivity.class);
						intent.putExtra("stm", subTopMenu);
						intent.putExtra("mcode", M_CODE);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					} else {//실패
						// Shows the server's desc text as the failure message.
						common.showToast(desc, Toast.LENGTH_SHORT);
					}
				} else is_error=true;
			} else is_error=true;
		}catch (JSONException e){
			LOG.e("Tarot",e.toString());
			is_error=true;
		}catch (ArrayIndexOutOfBoundsException e){
			LOG.e("Tarot",e.toString());
			is_error=true;
		}catch (Exception e){
			LOG.e("Tarot",e.toString());
			is_error=true;
		}
		// Null, empty or unparsable replies, and any exception while handling one, end in the
		// generic retry message.
		if(is_error==true) {
			common.showToast(getString(R.string.err_wait2), Toast.LENGTH_SHORT);
		}
	}
}
