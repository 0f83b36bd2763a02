/*
 * Wires the five bottom-bar image buttons of a host Activity to navigation and marks the current
 * one with its highlighted icon. init looks up each button through act, attaches a click listener,
 * then calls BottomMenu to set the icons, so it must run after the Activity's layout is in place.
 * Button 1 always opens UserList. Buttons 2 to 5 check the static MainActivity.isMember: members
 * are sent to UserList tabs, AddList or SetList, and others get drawPopMsg, which offers to go to
 * UserList.
 */
package com.solnotro.unse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MenuBottom {
	/**
	 * Host Activity used for every view lookup and launch; the no-arg constructor leaves it null,
	 * so it must be set before init.
	 */
	public Activity act;
	/**
	 * Parallel to idBottomMenus: index i holds the view for button i+1.
	 */
	ImageView[] ivBottomMenus;
	int[] idBottomMenus;

	public MenuBottom() {
		ivBottomMenus = new ImageView[5];
		this.idBottomMenus = new int[] { R.id.ivBottom1, R.id.ivBottom2, 
				R.id.ivBottom3, R.id.ivBottom4, R.id.ivBottom5};
	}

	public MenuBottom(Activity act) {
		this();
		this.act = act;
	}
	
	/**
	 * Bottom Menu 초기화
	 */
	public void init(int selmenu) {
		for (int i = 0; i < idBottomMenus.length; i++) {
			// Copied to a final 1-based number so each listener keeps its own button number.
			final int sel = i+1;
			ivBottomMenus[i] = (ImageView)act.findViewById(idBottomMenus[i]);
			ivBottomMenus[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Button 1 skips the membership check, so non-members can still reach the user
					// screen.
					if(sel==1){
						Intent intent = new Intent(act, UserList.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("stm", 0);
						intent.putExtra("seltab", 0);
						intent.putExtra("stb", 1);
						act.startActivity(intent);
						act.overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
					}else if(MainActivity.isMember){
						Intent intent=null;
						if(sel==1){
							intent = new Intent(act, UserList.class);
							intent.putExtra("seltab", 0);
						}else if(sel==2){
							intent = new Intent(act, UserList.class);
							intent.putExtra("seltab", 2);
						}else if(sel==3){
							intent = new Intent(act, UserList.class);
							intent.putExtra("seltab", 3);
						}else if(sel==4){
							intent = new Intent(act, AddList.class);
						}else if(sel==5){
							intent = new Intent(act, SetList.class);
						}
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);						
						intent.putExtra("stm", 0);
						// stb carries the pressed button number, as 1 does in the branch above.
						intent.putExtra("stb", sel);
						act.startActivity(intent);
						act.overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
					}else{
						// Non-members pressing buttons 2 to 5 only see the registration popup.
						drawPopMsg(act.getString(R.string.title_info), act.getString(R.string.err_nouser));
					}
				}
			});
		}
		// Runs after all five views are stored, since BottomMenu indexes ivBottomMenus directly.
		BottomMenu(selmenu);
	}
	
	/**
	 * Bottom Menu 버튼 설정
	 */
	private void BottomMenu(int selmenu) {
		// Resets every button to its plain icon first, so only one button ever shows the _on
		// state.
		for (int i = 0; i < idBottomMenus.length; i++) {
			ivBottomMenus[i].setImageResource(act.getApplicationContext().getResources()
					.getIdentifier("main_bottom_btn" +(i+1), "mipmap", "com.solnotro.unse"));
		}
		// Valid highlight values are 1 to 5; for example selmenu=3 loads main_bottom_btn3_on into
		// index 2, while 0 leaves all plain.
		if(selmenu>0)
			ivBottomMenus[selmenu-1].setImageResource(act.getApplicationContext().getResources()
					.getIdentifier("main_bottom_btn" +selmenu+"_on", "mipmap", "com.solnotro.unse"));
	}	

	/**
	 * POPUP 창디자인
	 */
	private void drawPopMsg(String title, String msg) {
		final Dialog dialog = new Dialog(act, R.style.Theme_Transparent);
		dialog.setContentView(R.layout.pop1);
		
		LinearLayout layoutBox = (LinearLayout)dialog.findViewById(R.id.pop_layoutBox);
		layoutBox.setBackgroundResource(R.mipmap.pop_box_bg2);
		
		TextView tvTitle = (TextView) dialog.findViewById(R.id.pop_tvTitle);
		tvTitle.setText(title);
		
		ImageView iv = (ImageView) dialog.findViewById(R.id.pop_ivIcon);
		iv.setVisibility(View.GONE);
		
		TextView tvMsg = (TextView) dialog.findViewById(R.id.pop_tvMsg);
		tvMsg.setText(msg);
		LinearLayout layoutBtn1 = (LinearLayout)dialog.findViewById(R.id.pop_layoutBtn1);
		LinearLayout layoutBtn2 = (LinearLayout)dialog.findViewById(R.id.pop_layoutBtn2);
		TextView tvBtn1 = (TextView) dialog.findViewById(R.id.pop_tvBtn1);
		TextView tvBtn2 = (TextView) dialog.findViewById(R.id.pop_tvBtn2);

        // 1번버튼 디자인- 회원등록 이동
         tvBtn1.setText("사용자 등록");

        // Button 2 is hidden here and made visible again below, so the dialog ends with both
        // buttons shown.
        layoutBtn2.setVisibility(View.GONE);
        layoutBtn1.setVisibility(View.VISIBLE);
        layoutBtn1.setBackgroundResource(R.mipmap.pop_bottom_bg4);
        layoutBtn1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(act, UserList.class);
                // Only CLEAR_TOP is set here, unlike the bottom-bar launches that also add
                // NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("seltab", 0);
                act.startActivity(intent);
                act.overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
            }
        });



		tvBtn2.setText("취소");
		layoutBtn2.setVisibility(View.VISIBLE);
		layoutBtn2.setBackgroundResource(R.mipmap.pop_bottom_bg3);
		layoutBtn2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Back key and outside touches cannot close the dialog; only its two buttons dismiss it.
        dialog.setCancelable(false);
        dialog.show();
	}
	
}
