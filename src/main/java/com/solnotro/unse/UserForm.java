/*
 * Runs a portrait-only form that adds a user or, when the menu extra is 1, edits the stored user
 * whose id is midx. getPrefInfo fills the field values and their Old snapshots, drawInfoView wires
 * the pickers and toggles, and btnRedraw repaints the toggles from the fg flags after each tap.
 * Submitting runs checkUserForm, which validates the form and counts fields that differ from the
 * snapshots; if any differ, setUserData posts them and showResultUser writes the local database. A
 * nickname must first pass getNicknameCheck, and mWatcherNickname withdraws that pass on any later
 * edit.
 */
package com.solnotro.unse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.TimePicker;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnotro.unse.adapter.User;
import com.solnotro.unse.db.DBAdapter;
import com.solnotro.unse.util.AppStorage;
import com.solnotro.unse.util.Common;
import com.solnotro.unse.util.LOG;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserForm extends Activity {

	/**
	 * The database helper opened in onCreate stays open until onDestroy, and every method here
	 * uses it in between.
	 */
	private Context mContext;
	private Common common; 
	private AppStorage storage;
	private DBAdapter db; 
	private AQuery aq; 
	private User mUser;
	private ConfigItem mConfig;
	/**
	 * Each value with an Old twin is snapshotted in getPrefInfo; checkUserForm compares the pair
	 * to decide whether anything changed.
	 */
	String strName, strNameOld;
	TextView uf_tvBDate, uf_tvBTime;
	String strYmd, strTime;
	String strYmdOld, strTimeOld;
	ImageView uf_ivLeap1, uf_ivLeap2, uf_ivLeap3;
	ImageView uf_ivSex1, uf_ivSex2;
	ImageView uf_ivMarried1, uf_ivMarried2;
	String strMarried, strMarriedOld;
	EditText uf_etNickname;
	String strNickname;
	ImageView uf_ivCheck;
	EditText uf_etName;
	/**
	 * fgLeap is 1 to 3 and fgSex is 1 or 2, matching the two or three image buttons; fgUsermenu 1
	 * shows the nickname section; fgAgree is 0 or 1.
	 */
	int fgUsermenu, fgAgree, fgSex, fgLeap;
	int fgSexOld, fgLeapOld;
	int love_type = 0;
	int love_sex = 0;
	/**
	 * m_menu and m_idx come from the launching Intent; user_cnt is the member count read at
	 * startup; cntEdit holds the number of changed fields.
	 */
	int m_menu = 0, m_idx = 0, user_cnt = 0, cntEdit = 0;
    /**
     * nicknameCheck is true only after the server accepted the current nickname text and no edit
     * has been made since.
     */
    boolean nicknameCheck, isUseUser = false;
	
	int getYundal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so the title is removed first.
		super.onCreate(savedInstanceState);

		// 타이틀 없앰.
      	requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
	    mContext = this;
	    common = new Common(this);
	    storage = new AppStorage(this);
	    db = new DBAdapter(mContext);
	  	// Opened here and closed in onDestroy; countMember, getUser and the insert or update calls
	  	// all rely on it being open.
	  	db.open();
	  	aq = new AQuery(this);

		setContentView(R.layout.user_form);
		
		Intent intent = getIntent();
		m_menu = intent.getIntExtra("menu", 0);
		m_idx = intent.getIntExtra("midx", 0);
		// love_type 1 makes btnRedraw fix the sex to the one opposite love_sex.
		love_type = intent.getIntExtra("love_type", 0);
		love_sex = intent.getIntExtra("love_sex", 0);
		
		mUser = new User();
		mConfig = new ConfigItem();
		// The ConfigItem read from the database replaces the empty one; it supplies the stored
		// nickname and the getEk and getEi values used to build request keys.
		mConfig = db.getConfigItem();
		
		uf_etName = (EditText)findViewById(R.id.uf_etName);

		
		 //한글, 영문, 숫자만 허용하도록 처리한다.
		uf_etName.setFilters(new InputFilter[]{nameFilter});
		
		uf_tvBDate = (TextView)findViewById(R.id.uf_tvBDate);
		uf_tvBTime = (TextView)findViewById(R.id.uf_tvBTime);
		
		uf_ivLeap1 = (ImageView)findViewById(R.id.uf_ivLeap1);
		uf_ivLeap2 = (ImageView)findViewById(R.id.uf_ivLeap2);
		uf_ivLeap3 = (ImageView)findViewById(R.id.uf_ivLeap3);
		
		uf_ivSex1 = (ImageView)findViewById(R.id.uf_ivSex1);
		uf_ivSex2 = (ImageView)findViewById(R.id.uf_ivSex2);
		
		uf_ivMarried1 = (ImageView)findViewById(R.id.uf_ivMarried1);
		uf_ivMarried2 = (ImageView)findViewById(R.id.uf_ivMarried2);

		uf_etNickname = (EditText)findViewById(R.id.uf_etNickname);
		// The watcher is attached after the filter so only accepted text reaches it.
		uf_etNickname.setFilters(new InputFilter[]{nicknameFilter});
	    uf_etNickname.addTextChangedListener(mWatcherNickname);
 	    
		aq.id(R.id.uf_ivBtnNickname).clicked(new OnClickListener() {
			public void onClick(View v) {
				checkNickname();		
			}
		});
		
		aq.id(R.id.uf_ivInfo1).clicked(new OnClickListener() {
			public void onClick(View v) {
				AgreeView(1);			
			}
		});
		
		aq.id(R.id.uf_ivInfo2).clicked(new OnClickListener() {
			public void onClick(View v) {
				AgreeView(2);			
			}
		});
		
		
		uf_ivCheck = (ImageView)findViewById(R.id.uf_ivCheck);
		
		aq.id(R.id.uf_ivBtn1).clicked(new OnClickListener() {
			public void onClick(View v) {
				checkUserForm();			
			}
		});
		
		// Read before getPrefInfo, which uses it to show the nickname section only when no member
		// exists yet.
		user_cnt = db.countMember();
		nicknameCheck = false;
		getPrefInfo();
		// getPrefInfo finishes the activity when the user to edit cannot be loaded; this return
		// skips drawing, since its fields would still be null.
		if (isFinishing()) return;
		drawInfoView();		
		btnRedraw();

	}
	
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
	    // On API level 26 (O) the orientation request is dropped, so the screen is not locked to
	    // portrait on that version.
	    if( android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O ) {
	        return;
	    }
	    super.setRequestedOrientation(requestedOrientation);
	}

	@Override
	public void onDestroy() {
	   super.onDestroy(); 
	   db.close();
		}

	@Override
	public void onBackPressed() {
	
		// With no members stored, back leads to MainActivity with the back stack cleared above it
		// instead of returning a cancel result.
		if (db.countMember() < 1) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}   
	
	/**
	 * Android calls this on each insertion; returning an empty string drops the whole inserted
	 * chunk when it does not fully match the pattern, and null keeps the input unchanged.
	 */
	protected InputFilter nicknameFilter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	        Pattern ps = Pattern.compile(getString(R.string.pattern_alphanumeric_hangul));
	        if (!ps.matcher(source).matches()) {
	        	return "";
	        }
			return null;
	    }
	};

	protected InputFilter nameFilter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	        Pattern ps = Pattern.compile(getString(R.string.pattern_alphanumeric_hangul));
	        if (!ps.matcher(source).matches()) {
	        	return "";
	        }
			return null;
	    }
	};
	
    /**
     * Hides the soft keyboard for the window holding et; the flag 0 applies no extra conditions.
     */
    public void hide(Context ctx, EditText et){  
        // Keyboard close
        InputMethodManager imm = (InputMethodManager)ctx.getSystemService(INPUT_METHOD_SERVICE);  
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * beforeTextChanged stores the old text, and afterTextChanged compares it with the new text,
     * so any real change resets nicknameCheck and the nickname must be checked again.
     */
    TextWatcher mWatcherNickname = new TextWatcher(){
        String text ;

        public void afterTextChanged(Editable edit) {
          String str= edit.toString();

          try{
              if(!text.equals(str)){
            	  nicknameCheck = false;
              }
          }catch(Exception e){e.printStackTrace();}
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        	text = s.toString();
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
           
        }
      };
      
	/**
	 * The date and time labels stay empty until a value exists; checkUserForm treats an empty
	 * label as not chosen.
	 */
	private void drawInfoView() { 	  
		// Name
		uf_etName.setText(strName);
	    uf_etName.setCursorVisible(true);
	    uf_etName.setInputType(InputType.TYPE_CLASS_TEXT);    
		// Birthday
		if (strYmd.trim().length() > 0) {
			uf_tvBDate.setText(common.convDateStr(strYmd, "%d년 %d월 %d일"));
		}
		uf_tvBDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				common.callDatePicker();
			}
		});
		// The month from the picker is zero-based, so it is incremented and padded: month 0 and
		// day 5 give the suffix 0105 after the four-digit year, a yyyyMMdd string.
		common.mDateSetListener = new DatePickerDialog.OnDateSetListener() { 
			public void onDateSet(DatePicker view, int year, int monthOfYear,	int dayOfMonth) {
				DecimalFormat dform = new DecimalFormat("00");
				common.strDatePicked = year + dform.format(monthOfYear + 1) + dform.format(dayOfMonth);
				strYmd = common.strDatePicked;
				uf_tvBDate.setText(common.convDateStr(common.strDatePicked, "%d년 %d월 %d일"));
			}
		};
		// Leap
		uf_ivLeap1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				fgLeap = 1;
				btnRedraw();
			}
		});
		uf_ivLeap2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				fgLeap = 2;
				btnRedraw();
			}
		});
		uf_ivLeap3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				fgLeap = 3;
				btnRedraw();
			}
		});
		// Time
		if (strTime.trim().length() > 0) {
			uf_tvBTime.setText(common.convTimeStr(strTime, "%d시 %d분"));
		}
		uf_tvBTime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				common.callTimePicker();
			}
		});
		// Hour and minute are padded to two digits each, so 7:05 becomes 0705.
		common.mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				DecimalFormat dform = new DecimalFormat("00");
				common.strTimePicked = dform.format(hourOfDay) + dform.format(minute);
				strTime = common.strTimePicked;
				uf_tvBTime.setText(common.convTimeStr(common.strTimePicked, "%d시 %d분"));
			}
		};
		// Sex
		uf_ivSex1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				fgSex = 1;
				btnRedraw();
			}
		});
		uf_ivSex2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				fgSex = 2;
				btnRedraw();
			}
		});
		// Married
		uf_ivMarried1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				strMarried = "N";
				btnRedraw();
			}
		});
		uf_ivMarried2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				strMarried = "Y";
				btnRedraw();
			}
		});
		// Agree
		uf_ivCheck.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (fgAgree == 0) {
					fgAgree = 1;
				} else {
					fgAgree = 0;
				}
				btnRedraw();
			}
		});
		
		// The nickname field is only filled, with the stored nickname when it is non-empty, if the
		// nickname section is shown.
		if (fgUsermenu == 1) {
			if (!strNickname.equals("")) {
				uf_etNickname.setText(strNickname);
			}
			uf_etNickname.setInputType(InputType.TYPE_CLASS_TEXT);
		}

	}
	
	/**
	 * Any fgLeap other than 1 or 2 highlights the third button.
	 */
	private void btnRedraw() {
    	// Leap
		if (fgLeap == 1) {
			uf_ivLeap1.setImageResource(R.mipmap.uf_btn_leap1ov);
			uf_ivLeap2.setImageResource(R.mipmap.uf_btn_leap2);
			uf_ivLeap3.setImageResource(R.mipmap.uf_btn_leap3);
		} else if (fgLeap == 2) {
			uf_ivLeap1.setImageResource(R.mipmap.uf_btn_leap1);
			uf_ivLeap2.setImageResource(R.mipmap.uf_btn_leap2ov);
			uf_ivLeap3.setImageResource(R.mipmap.uf_btn_leap3);
		} else {
			uf_ivLeap1.setImageResource(R.mipmap.uf_btn_leap1);
			uf_ivLeap2.setImageResource(R.mipmap.uf_btn_leap2);
			uf_ivLeap3.setImageResource(R.mipmap.uf_btn_leap3ov);
		}
		// Sex
		if (love_type == 1) {
			if (love_sex == 1) {
				fgSex = 2;
				uf_ivSex1.setVisibility(View.GONE);
				uf_ivSex2.setImageResource(R.mipmap.uf_btn_sex2ov);
			} else {
				fgSex = 1;
				uf_ivSex1.setImageResource(R.mipmap.uf_btn_sex1ov);
				uf_ivSex2.setVisibility(View.GONE);
			}
		} else {
			if (fgSex == 1) {
				uf_ivSex1.setImageResource(R.mipmap.uf_btn_sex1ov);
				uf_ivSex2.setImageResource(R.mipmap.uf_btn_sex2);
			} else {
				uf_ivSex1.setImageResource(R.mipmap.uf_btn_sex1);
				uf_ivSex2.setImageResource(R.mipmap.uf_btn_sex2ov);
			}
		}
		// Married
		if (strMarried.equals("N")) {
			uf_ivMarried1.setImageResource(R.mipmap.uf_btn_married1ov);
			uf_ivMarried2.setImageResource(R.mipmap.uf_btn_married2);
		} else {
			uf_ivMarried1.setImageResource(R.mipmap.uf_btn_married1);
			uf_ivMarried2.setImageResource(R.mipmap.uf_btn_married2ov);
		}
		// Agree
		if (fgAgree == 1) {
			uf_ivCheck.setImageResource(R.mipmap.uf_btn_check_on);
		} else {
			uf_ivCheck.setImageResource(R.mipmap.uf_btn_check);
		}
	}
	
	public void checkUserForm() {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

        // Checks run in this order and only the first failure is shown; each dialog's button moves
        // focus to, or reopens the picker for, the missing field.
        if (uf_etName.getText().toString().trim().length() == 0) {
            alert.setTitle("입력오류")
            	.setMessage("성명을 입력하세요.")
            	.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	uf_etName.requestFocus();         
                    	}
                    }).show();

        } else if (uf_tvBDate.getText().toString().trim().length() == 0) {
            alert.setTitle("입력오류")
            	.setMessage("생일을 선택하세요.")
            	.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	uf_tvBDate.performClick();         
                    	}
                    }).show();
        } else if (uf_tvBTime.getText().toString().trim().length() == 0) {
            alert.setTitle("입력오류")
        	.setMessage("생시를 선택하세요.")
        	.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	uf_tvBTime.performClick();         
                	}
                }).show();
	
		} else if (fgAgree == 0) {

            alert.setMessage("약관동의가 필요합니다.")
            	.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	dialog.dismiss();
                    	}
                    }).show();
        } else {
			// 닉네임이 기존정보와 다르고 닉네임을 입력했는데 중복확인을 미확인일 경우 알림
			if (fgUsermenu == 1) {
				// A changed, non-empty nickname that has not passed the server check blocks
				// submission; clearing the field or keeping the stored nickname skips this.
				if (!strNickname.equals(uf_etNickname.getText().toString().trim())) {
					if (uf_etNickname.getText().toString().trim().length() > 0) {
						if (nicknameCheck == false) {
				            alert.setTitle("안내")
					            	.setMessage("닉네임 중복 확인을 해주세요")
					            	.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					                    public void onClick(DialogInterface dialog, int id) {
					                    	uf_etNickname.requestFocus();         
					                    	}
					                    }).show();
				            return;
						}
					}
				}
			}
			// Counts fields that differ from the getPrefInfo snapshots; for example, editing only
			// the married flag gives 1 and posts to the server, while 0 finishes with
			// RESULT_CANCELED and no request.
			cntEdit = 0;
			if (!strNameOld.equals(uf_etName.getText().toString().trim())) {
				cntEdit++;
			}
			if (!strYmdOld.equals(strYmd)) {
				cntEdit++;
			}
			if (!strTimeOld.equals(strTime)) {
				cntEdit++;
			}
			if (fgSexOld != fgSex) {
				cntEdit++;
			}
			if (fgLeapOld != fgLeap) {
				cntEdit++;
			}
			if (!strMarriedOld.equals(strMarried)) {
				cntEdit++;
			}
			if (!strNickname.equals(uf_etNickname.getText().toString().trim())) {
				cntEdit++;
			}
			
			if (cntEdit > 0) {
				setUserData();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
    }
	
	private void checkNickname() {
		// A nickname equal to the stored one needs no check, so the button does nothing in that
		// case.
		if (!strNickname.equals(uf_etNickname.getText().toString().trim())) {
			if (uf_etNickname.getText().toString().trim().length() == 0) {
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle("입력오류")
					.setMessage("닉네임을 입력하세요.")
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int id) {
	        				uf_etNickname.requestFocus();         
	        			}
				}).show();
			} else {
				// 닉네임 등록여부 체크
				getNicknameCheck();
			}
		}
	}
	
	private void getPrefInfo() {
		
		// Edit mode loads the user by id; a null user or id 0 shows a toast, cancels and finishes.
		if (m_menu == 1) {
			mUser = db.getUser(m_idx);
			if(mUser == null || mUser.getId() == 0) {
				common.showToast("해당 사용자 정보를 가져오지 못했습니다. ", Toast.LENGTH_SHORT);
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			
			strName = mUser.getName();
			fgLeap = mUser.getBleap();
			strYmd = mUser.getBymd();
			strTime = mUser.getBtime();
			fgSex = mUser.getSex();
			fgUsermenu = mUser.getUsermenu();
			strMarried = mUser.getMarried();
			// An existing user is taken to have agreed already, so the terms checkbox starts on.
			fgAgree = 1;
		} else {
			strName = "";
			fgLeap = 1;
			strYmd = "";
			strTime = "";
			fgSex = 1;
			strMarried = "N";
			// Only the first user added, when no member exists yet, gets the nickname section and
			// the server nickname.
			if (user_cnt < 1) {
				fgUsermenu = 1;
				fgAgree = 0;
			} else {
				fgUsermenu = 0;
				fgAgree = 0;
			}
		}
		if (fgUsermenu == 1) {
			aq.id(R.id.uf_layoutNickname).visible();
			aq.id(R.id.uf_layoutInfo).visible();
			strNickname = mConfig.getNick();
		} else {
			aq.id(R.id.uf_layoutNickname).gone();
			strNickname = "";
		}
		
		// These snapshots are the baseline that checkUserForm compares against; they are taken
		// before any user input.
		strNameOld = strName;
		strYmdOld = strYmd;
		fgLeapOld = fgLeap;
		strTimeOld = strTime;
		fgSexOld = fgSex;
		strMarriedOld = strMarried;
		
		// Seeds Common's picked-date and picked-time fields with the saved values when they exist.
		if (strYmd.trim().length() > 0) {
			common.strDatePicked = strYmd;
		}
		if (strTime.trim().length() > 0) {
			common.strTimePicked = strTime;
		}
	}
	
	private void AgreeView(int arg) {
		Intent intent = new Intent(this, Agree.class);
        intent.putExtra("menu", arg);
        startActivity(intent);
	}
	
	//  사용자 등록/수정
	private void setUserData() {
				
		String url = "https://www.app-server.example/mapp" + "/user_set.asp";

		String pn = storage.getConfigPn();
		String phnNm = "";
		String pt = "";
		// A request is only sent when getConfigPn returns 10 or 11 characters; otherwise a toast
		// is shown and onBackPressed leaves the form.
		if (pn.length() >= 10 && pn.length() <= 11) {
			phnNm = storage.getConfigPnEnc();
			pt = storage.getConfigPt();


			// set Data
			String pi = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), pn);
			String tmpUrl = common.str_replace(".", "#", getString(R.string.domain));
			String admkey = "ADMIN_KEY_PLACEHOLDER";
			// The dots in the domain string are replaced by # before it is joined with the key and
			// passed to setFortune82 with the config's getEk and getEi values.
			String ak = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), tmpUrl+"="+admkey);

			Map<String, Object> params = new HashMap<String, Object>();

			// saju var
			params.put("nm", uf_etName.getText().toString().trim());
			params.put("bd", strYmd);
			params.put("bt", strTime);
			params.put("bs", Integer.toString(fgLeap));
			params.put("sx", Integer.toString(fgSex));
			params.put("wd", strMarried);
			// nk is sent only when the nickname passed the check, is non-empty and differs from
			// the stored one; m is 1 for the nickname-section user and 2 for others.
			if (fgUsermenu == 1) {
				if (nicknameCheck) {
					if (uf_etNickname.getText().toString().trim().length() > 0) {
						if (!strNickname.equals(uf_etNickname.getText().toString().trim())) {
							params.put("nk", uf_etNickname.getText().toString().trim());
						}
					}
				}
				params.put("m", 1);
			} else {
				params.put("m", 2);
			}

			// cdb var
			params.put("pn", phnNm);

			params.put("pt", pt);
			params.put("ak", ak);
			params.put("pi", pi);
			params.put("mk", "GM");
			params.put("md", "R");
			params.put("deid", "");

			// The progress view uf_progcir is shown while the request runs; a null JSON result in
			// the callback is reported as a network error.
			aq.progress(R.id.uf_progcir).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {

					if (json != null) {
						showResultUser(json);
					} else {			
						common.simpleAlert(getString(R.string.title_info), getString(R.string.err_network2));
					}
				}
			});     
		} else {
			common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
			onBackPressed();
		}
		        
	}
		
	private void showResultUser(JSONObject json) {
		try {	

			String rcode = "";
			String rdesc = "";
			int ryun = 1;
			
			// Reads code, desc and yun by walking the parallel name and value arrays; yun stays 1
			// when the response omits it.
			JSONArray str_key = json.names();
			JSONArray str_value = json.toJSONArray(str_key);

    	   for (int i=0; i<str_value.length(); i++) {
    		   if (str_key.getString(i).equals("code")) {
    			   rcode = str_value.getString(i);
    		   }
    		   if (str_key.getString(i).equals("desc")) {
    			   rdesc = str_value.getString(i);
    		   }
    		   if (str_key.getString(i).equals("yun")) {
    			   ryun = str_value.getInt(i);
    		   }
    	   }

    	   // Code 0000 means success: fgLeap 1 is kept, while 2 or 3 becomes 2 for yun 1 and 3 for
    	   // yun 2, so fgLeap 3 with yun 1 is stored as 2, and any other yun leaves it unchanged.
    	   if (rcode.equals("0000")) {
    		   // Update net data
    		   if (fgLeap == 1) {
    			   fgLeap = 1;
    		   } else if (fgLeap == 2) {
    			   if (ryun == 1) {
    				   fgLeap = 2;
    			   } else if (ryun == 2) {
    				   fgLeap = 3;
    			   }
    		   } else if (fgLeap == 3) {
    			   if (ryun == 1) {
    				   fgLeap = 2;
    			   } else if (ryun == 2) {
    				   fgLeap = 3;
    			   }
    		   }
    		   
    		   
    		   if (fgUsermenu == 1) {
					   if (nicknameCheck) {
						   if (uf_etNickname.getText().toString().trim().length() > 0) {
							   // The local copy of the nickname is only updated when the server
							   // check passed.
							   db.updateConfig_Nick(uf_etNickname.getText().toString().trim());
						   }
					   }
    		   }
    		   User user = new User();
    		   user.setName(uf_etName.getText().toString().trim());
    		   user.setBymd(strYmd);
    		   user.setBtime(strTime);
    		   user.setBleap(fgLeap);
    		   user.setSex(fgSex);
    		   user.setUsermenu(fgUsermenu);
    		   user.setMarried(strMarried);
    		   // Edit mode updates the row with id m_idx; otherwise a new row is inserted.
    		   if (m_menu == 1) {
    			   user.setId(m_idx);
    			   db.updateUser(user);
    			   if (cntEdit > 0) {
    				   cntEdit = 0;
    			   }
    			   common.showToast("사용자 정보가 수정 되었습니다.", Toast.LENGTH_SHORT);
    		   } else {
    			   db.insertUser(user);
    			   common.showToast("사용자 정보가 추가 되었습니다.", Toast.LENGTH_SHORT);
    		   }
					
				// RESULT_OK with the extra menu set to reload tells the caller to refresh.
				Intent intent = new Intent( );
				intent.putExtra("menu", "reload");
				setResult(RESULT_OK, intent); 
				finish();

			} else if (rcode.equals("") || rcode.length() < 1) {
				common.simpleAlert(getString(R.string.title_warning), getString(R.string.err_network));
			} else {
				common.simpleAlert(getString(R.string.title_warning), "["+rcode+"]"+rdesc);
			}
		} catch (JSONException e) {
			LOG.e("UserForm", e.toString());
			common.simpleAlert(getString(R.string.title_info), getString(R.string.err_network2));
		}  catch (ArrayIndexOutOfBoundsException e) {
			LOG.e("UserForm", e.toString());
			common.simpleAlert(getString(R.string.title_info), getString(R.string.err_network2));
		} catch (Exception e) {
			LOG.e("UserForm", e.toString());
			common.simpleAlert(getString(R.string.title_info), getString(R.string.err_network2));
		}
	}
	
	private void getNicknameCheck() {
		
		String url = "https://www.app-server.example/mapp" + "/nick.asp";
		
        String pn = storage.getConfigPn();
        String phnNm = "";
        
		if (pn.length() >= 10 && pn.length() <= 11) {
			phnNm = storage.getConfigPnEnc();

			// set Data
			String tmpUrl = common.str_replace(".", "#", getString(R.string.domain));
			String admkey = "ADMIN_KEY_PLACEHOLDER";
			String ak = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), tmpUrl+"="+admkey);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("pn", phnNm);
			params.put("ak", ak);
			// Sends the trimmed nickname with the same pn and ak values that setUserData builds.
			params.put("nk", uf_etNickname.getText().toString().trim());

			aq.progress(R.id.uf_progcir).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					if (json != null) {
						showResultNickname(json);		
					} else {
						common.simpleAlert(getString(R.string.title_info), getString(R.string.err_network2));
					}
				}
			});     
		} else {
			common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
			onBackPressed();
		}
	}
	
	private void showResultNickname(JSONObject json) {
		try {	
			// getString throws when code or desc is absent; the catch blocks below only log it and
			// show nothing.
			String rcode = json.getString("code");
			String rdesc = json.getString("desc");
			
			common.showToast(rdesc, Toast.LENGTH_SHORT);

			if (rcode.equals("0000")) {
				// On success the flag is set and the keyboard hidden; on failure the field is
				// cleared, which also fires mWatcherNickname.
				nicknameCheck = true;
				hide(mContext, uf_etNickname);
			} else {
				nicknameCheck = false;
				aq.id(R.id.uf_etNickname).text("");			
			}
		} catch (JSONException e) {
			LOG.e("UserForm", e.toString());
		}  catch (ArrayIndexOutOfBoundsException e) {
			LOG.e("UserForm", e.toString());
		} catch (Exception e) {
			LOG.e("UserForm", e.toString());
		}
	}
	
}
