/*
 * Binds the shared header of an Activity: a dream-search text field with a search icon, birth and
 * point labels, a logo, a board icon and six top menu tabs, each launching another screen. init
 * must be called once after the layout is set; it stores etDream, which checkDream and
 * setDreamText later rely on. The board icon, the tabs and the search are gated by
 * MainActivity.isMember, and non-members get drawPopMsg instead. Typed text passes editFilter,
 * which drops insertions not matching a resource pattern, and mWatcher, which caps the text at 40
 * bytes in KSC5601.
 */
package com.solnotro.unse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MenuTop {
	public Activity act;
	ImageView[] ivTopMenus;
	int[] idTopMenus;
	LinearLayout[] llTopMenus;
	int[] idllTopMenus;
	EditText etDream;
	/**
	 * Kept so a new length warning can cancel the previous one instead of stacking toasts.
	 */
	Toast toast = null;

	public MenuTop() {
		// The image and layout arrays run in parallel: index i is tab i+1 in both.
		ivTopMenus = new ImageView[6];
		this.idTopMenus = new int[] { R.id.ivTopMenu1, R.id.ivTopMenu2, R.id.ivTopMenu3,
				R.id.ivTopMenu4, R.id.ivTopMenu5, R.id.ivTopMenu6};
		llTopMenus = new LinearLayout[6];
		idllTopMenus = new int[] { R.id.llTopMenu1, R.id.llTopMenu2, R.id.llTopMenu3,
				R.id.llTopMenu4, R.id.llTopMenu5, R.id.llTopMenu6};
	}

	public MenuTop(Activity act) {
		this();
		this.act = act;
	}

	/**
	 * Top Menu 초기화
	 */
	public void init(int selmenu, String birth, String point) {
		// 꿈입력 Text position
		etDream = (EditText)act.findViewById(R.id.etDream);
		// 생년월일/포인트
		final TextView tvBirth = (TextView) act.findViewById(R.id.tvBirth),
				tvPoint = (TextView) act.findViewById(R.id.tvPoint);
		ImageView ivBtnSearch = (ImageView) act.findViewById(R.id.ivBtnSearch);
		// editFilter is attached before the watcher, so rejected input never reaches mWatcher.
		etDream.setFilters(new InputFilter[] { editFilter });
		etDream.addTextChangedListener(mWatcher);
		etDream.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					checkDream();
				}
				// Returning false leaves the default handling of the editor action in place after
				// the search starts.
				return false;
			}
		});
		ivBtnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				checkDream();
			}
		});
		
		// If either value is null, both header info rows are hidden and the labels keep their
		// layout text.
		if(birth==null || point==null){
			((LinearLayout)act.findViewById(R.id.llHeaderTitle)).setVisibility(View.GONE);
			((LinearLayout)act.findViewById(R.id.llHeaderTitle2)).setVisibility(View.GONE);
		}else{
			tvBirth.setText(birth);
			tvPoint.setText(point);
		}
		
		tvBirth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(act, UserList.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("seltab", 0);
				intent.putExtra("stm", 0);
				intent.putExtra("stb", 1);
				act.startActivity(intent);
            	act.overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
			}
		});
		tvPoint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(act, AddList.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("seltab", 0);
				intent.putExtra("stm", 0);
				// stb 4 matches bottom button 4, which also opens AddList.
				intent.putExtra("stb", 4);
				act.startActivity(intent);
            	act.overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
			}
		});
		
		ImageView ivLogo = (ImageView)act.findViewById(R.id.ivLogo);
		ImageView ivUseBbs = (ImageView)act.findViewById(R.id.ivUseBbs);
		ivLogo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(act, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				act.startActivity(intent);
            	act.overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
			}
		});
		ivUseBbs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(MainActivity.isMember){
					Intent intent = new Intent(act, BbsList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					act.startActivity(intent);
					act.overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out  );
				}else{
					drawPopMsg(act.getString(R.string.title_info), act.getString(R.string.err_nouser));
				}	
			}
		});
		// 리소스 파일을 이용하여 Top 메뉴 초기화
		for (int i = 0; i < idTopMenus.length; i++) {
			// The 1-based tab number is passed as stm, so MainSub gets 1 to 6.
			final int sel = i+1;
			ivTopMenus[i] = (ImageView)act.findViewById(idTopMenus[i]);
			ivTopMenus[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(MainActivity.isMember){
						Intent intent = new Intent(act, MainSub.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            intent.putExtra("stm", sel);
			            act.startActivity(intent);
			            act.overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out  );
					}else{
						drawPopMsg(act.getString(R.string.title_info), act.getString(R.string.err_nouser));
					}	 
				}
			});
		 }
		// Must be filled before TopMenu, which colours llTopMenus[i] along with each icon.
		for (int i = 0; i < llTopMenus.length; i++) {
			llTopMenus[i]= (LinearLayout) act.findViewById(idllTopMenus[i]);
		}
		
		TopMenu(selmenu);
	}
	
	/**
	 * Resets all six icons and backgrounds to c_menu, then highlights one; for example selmenu=2
	 * sets main_menu_btn2_on at index 1 with c_menu_on, and 0 highlights none.
	 */
	private void TopMenu(int selmenu){
		for (int i = 0; i < idTopMenus.length; i++) {
			ivTopMenus[i].setImageResource(act.getApplicationContext().getResources()
					.getIdentifier("main_menu_btn" +(i+1), "mipmap", "com.solnotro.unse"));
			llTopMenus[i].setBackgroundColor(act.getResources().getColor(R.color.c_menu));
		}
		if(selmenu>0){
			ivTopMenus[selmenu-1].setImageResource(act.getApplicationContext().getResources()
				.getIdentifier("main_menu_btn" +selmenu+"_on", "mipmap", "com.solnotro.unse"));
			llTopMenus[selmenu-1].setBackgroundColor(act.getResources().getColor(R.color.c_menu_on));
		}
	}
	
	/**
	 * 서브Activity 에서 상단메뉴 숨김
	 */
	public void showTopMenu(boolean show){
		LinearLayout llHeaderMainMenu = (LinearLayout)act.findViewById(R.id.llHeaderMainMenu);
		if(show)
			llHeaderMainMenu.setVisibility(View.VISIBLE);
		else
			llHeaderMainMenu.setVisibility(View.GONE);
	}
	/**
	 * Activity에서 회원정보 숨김
	 */
	public void showPointLine(boolean show){
		LinearLayout llHeaderTitle = (LinearLayout)act.findViewById(R.id.llHeaderTitle),
			llHeaderTitle2 = (LinearLayout)act.findViewById(R.id.llHeaderTitle2);
		if(show){
			llHeaderTitle.setVisibility(View.VISIBLE);
			llHeaderTitle2.setVisibility(View.VISIBLE);
			showTopMenu(true);
		}else{
			llHeaderTitle.setVisibility(View.GONE);
			llHeaderTitle2.setVisibility(View.GONE);
			showTopMenu(false);
		}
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

		layoutBtn2.setVisibility(View.GONE);
		layoutBtn1.setVisibility(View.VISIBLE);
		layoutBtn1.setBackgroundResource(R.mipmap.pop_bottom_bg4);
		layoutBtn1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Unlike the bottom-bar popup, no launch flags are set here.
				Intent intent = new Intent(act, UserList.class);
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

		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * 꿈정보 정의
	 */
	TextWatcher mWatcher = new TextWatcher() {
		String text;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			text = s.toString();
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			String temp = s.toString();
			try {
				// KSC5601 stores each Hangul syllable in two bytes, so 40 bytes is 20 syllables;
				// typing a 21st gives 42 bytes and triggers the trim.
				byte[] bstr = temp.getBytes("KSC5601");
				if (bstr.length > 40) {
					// Removes the last character, the one just typed.
					s.delete(s.length() - 1, s.length());
					if (toast != null) {
						toast.cancel();
					}
					toast = Toast.makeText(act, "한글 20자 까지 입력 가능합니다.", Toast.LENGTH_SHORT);
					toast.show();
				}
			} catch (Exception e) {
				// If the charset is not available, the error is only printed and the text is kept
				// unchecked.
				e.printStackTrace();
			}
		}
	};
	
	protected InputFilter editFilter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// The pattern is read from a string resource and compiled on every call.
			Pattern ps = Pattern.compile(act.getString(R.string.pattern_hangul));
			Matcher psMatcher = ps.matcher(source);
			// matches() needs the whole inserted chunk to fit the pattern, so a paste with any
			// non-matching character is dropped entirely; returning null keeps the input as typed.
			if (!psMatcher.matches()) {
				return "";
			}
			return null;
		}
	};

	/**
	 * 꿈입력 체크
	 */
	private void checkDream() {
		if(MainActivity.isMember){
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(act);
			// Whitespace-only input counts as empty; the alert's OK returns focus to the field.
			if(etDream.getText().toString().trim().length()==0){
				builder.setTitle("입력오류").setMessage("꿈 내용을 입력하세요.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						etDream.requestFocus();
					}
				}).show();
			}else{
				InputMethodManager imm = (InputMethodManager)act.getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Closes the soft keyboard before leaving for the result screen.
				imm.hideSoftInputFromWindow( etDream.getWindowToken(), 0 );

				String searchkey = etDream.getText().toString().trim();
				Intent intent = new Intent(act, DreamList.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// Fixed query values sent with every search; only dreamtxt changes with the input.
				intent.putExtra("mcode", 4001);// 기본
				intent.putExtra("gr_idx", 0);
				intent.putExtra("gr_ref", 0);
				intent.putExtra("deep", 2);
				intent.putExtra("dreamtxt", searchkey);
				act.startActivity(intent);
            	act.overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
            	// Moves focus off etDream after launching the search.
            	LinearLayout layoutDream = (LinearLayout)act.findViewById(R.id.layoutDream);
            	layoutDream.requestFocus();
			}
		}else{
			drawPopMsg(act.getString(R.string.title_info), act.getString(R.string.err_nouser));
		}	
	}

	/**
	 * Relies on etDream assigned in init; calling it earlier would hit a null field.
	 */
	public void setDreamText(String value){
		etDream.setText(value);
	}
	
}
