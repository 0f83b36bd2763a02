/*
 * Shows a menu screen with six buttons, each opening DreamList for a different group. onCreate
 * opens the database, reads the display config and either the stored member or a fixed placeholder
 * profile, and uses them to fill the top bar with name, birth date and a comma-formatted point
 * value. The stm and stb intent extras are kept and passed on to each DreamList launch. The
 * database connection stays open from onCreate until onDestroy.
 */
package com.solnotro.unse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.solnotro.unse.adapter.User;
import com.solnotro.unse.db.DBAdapter;
import com.solnotro.unse.util.Common;
import com.solnotro.unse.util.LOG;

public class DreamMain extends Activity {
	private int subTopMenu;
	private int subBottomMenu;

	private MenuTop top;
	private MenuBottom bottom;
	Context mContext;
	private User mUser;
	private ConfigItem mConfig;
	DBAdapter db;
	AQuery aq;
	Common common;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dream);
		mContext = this;
		common = new Common(DreamMain.this);
		db = new DBAdapter(mContext);
    	db.open();
		aq = new AQuery(this);
		mUser = new User();
		mConfig = new ConfigItem();
		top = new MenuTop(this);
		bottom = new MenuBottom(this);
		
		Intent thisintent = getIntent();
		// A missing extra defaults to 0.
		subTopMenu = thisintent.getIntExtra("stm", 0);
		subBottomMenu = thisintent.getIntExtra("stb", 0);
		
		initConfig();
		
		this.initDreamBtn();
        
	}
	public void onBackPressed() {
		DreamMain.this.finish();
		// The fade transition matches the one used when opening DreamList.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	public void onDestroy(){
		super.onDestroy();
		if (aq != null) {
			aq = null;
	    }
		// Closes the connection opened in onCreate, so queries made in initConfig must finish
		// before this.
		db.close();
	}
	
	private void initConfig() {
		try{
			mConfig = db.getConfigItem();
			
			// With at least one stored member, that user is shown and the shared
			// MainActivity.isMember flag is set; otherwise the placeholder birth date 19800101 is
			// used.
			if(db.countMember() > 0){
				mUser = db.getSelectUser();
				MainActivity.isMember = true;
			}else{
				MainActivity.isMember = false;
				
				mUser.setName("손님");
				mUser.setBymd("19800101");
				mUser.setBtime("0000");
				mUser.setBleap(1);
				mUser.setSex(1);
				mUser.setMarried("N");
			}

			String name = mUser.getName();
			// getBymd must hold at least eight characters, for example "19800101" becomes
			// "1980.01.01 ". A shorter value throws, and the top and bottom menus are then left
			// uninitialized.
			String year = mUser.getBymd().substring(0, 4);
			String month = mUser.getBymd().substring(4, 6);
			String day = mUser.getBymd().substring(6, 8);
			
			top.init(6, name+" "+year+"."+month+"."+day+" ", common.addComma(mConfig.getMp()));
			top.showTopMenu(true);
			bottom.init(subBottomMenu);
	    }catch(Exception e){
	    	LOG.e("DreamMain", "initConfig="+e.toString());
	    }
	}
	
	private void initDreamBtn() {
		// Button order does not match group order: button 1 opens group 5 and button 5 opens group
		// 3.
		aq.id(R.id.dream_ivBtn1).clicked(new View.OnClickListener(){
			public void onClick(View view){
				goDreamSubList(5);
			}
		});
		aq.id(R.id.dream_ivBtn2).clicked(new View.OnClickListener(){
			public void onClick(View view){
				goDreamSubList(2);
			}
		});
		aq.id(R.id.dream_ivBtn3).clicked(new View.OnClickListener(){
			public void onClick(View view){
				goDreamSubList(1);
			}
		});
		aq.id(R.id.dream_ivBtn4).clicked(new View.OnClickListener(){
			public void onClick(View view){
				goDreamSubList(4);
			}
		});
		aq.id(R.id.dream_ivBtn5).clicked(new View.OnClickListener(){
			public void onClick(View view){
				goDreamSubList(3);
			}
		});
		aq.id(R.id.dream_ivBtn6).clicked(new View.OnClickListener(){
			public void onClick(View view){
				goDreamSubList(6);
			}
		});
	}
	
	private void goDreamSubList(int group) {
		Intent intent = new Intent(mContext, DreamList.class);
    	intent.putExtra("stm", subTopMenu);
    	intent.putExtra("stb", subBottomMenu);
    	// mcode, gr_ref and deep are fixed, so only gr_idx differs between the six buttons.
    	intent.putExtra("mcode", 4001);
    	intent.putExtra("gr_idx", group);
    	intent.putExtra("gr_ref", 0);
    	intent.putExtra("deep", 1);
    	startActivity(intent);
    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
