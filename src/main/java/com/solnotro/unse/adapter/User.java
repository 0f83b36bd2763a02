/*
 * Holds one person's fields: name, sex, a date string, a time string, a calendar kind, a menu flag
 * and a married string. It builds two display lines from them. Defaults are id -1, sex 1, calendar
 * kind 1 and menu flag 0, so an instance built without an id keeps -1. getTitle1 can return an
 * HTML font tag and getTitle2 a newline, so the view showing them must handle both.
 */
package com.solnotro.unse.adapter;

public class User {

	/**
	 * Stays -1 until setId or the eight-argument constructor sets it.
	 */
	int _id = -1;
	String _name = "";
	int _sex = 1;
	String _bymd = "";
	String _btime = "";
	int _bleap = 1;
	int _usermenu = 0;
	String _married = "";
	
	
	public User(){
		 
	}
	
	public User(int id, String name, int sex, String bymd, String btime, int bleap, int usermenu,  String married){
		setId(id);
		setName(name);
		setSex(sex);
		setBymd(bymd);
		setBtime(btime);
		setBleap(bleap);
		setMarried(married);
		setUsermenu(usermenu);
	}
	
	public User(String name, int sex, String bymd, String btime, int bleap,int usermenu,  String married){
		setName(name);
		setSex(sex);
		setBymd(bymd);
		setBtime(btime);
		setBleap(bleap);
		setUsermenu(usermenu);
		setMarried(married);
	}
	
	public int getId() {
		return _id;
	}
	
	public void setId(int id) {
		this._id = id;
	}
	
	public String getName() {
		return _name;
	}
	
	public void setName(String name) {
		this._name = name;
	}
	
	public int getSex() {
		return _sex;
	}
	
	public void setSex(int sex) {
		this._sex = sex;
	}
	
	public String getBymd() {
		return _bymd;
	}
	
	public void setBymd(String bymd) {
		this._bymd = bymd;
	}
	
	public String getBtime() {
		return _btime;
	}
	
	public void setBtime(String btime) {
		this._btime = btime;
	}
	public int getBleap() {
		return _bleap;
	}
	
	public void setBleap(int bleap) {
		this._bleap = bleap;
	}
	
	public int getUsermenu() {
		return _usermenu;
	}
	
	public void setUsermenu(int usermenu) {
		this._usermenu = usermenu;
	}
	
	public String getMarried() {
		return _married;
	}
	
	public void setMarried(String married) {
		this._married = married;
	}
	 
	/**
	 * Any sex other than 1 counts as 여. Example: name "X", sex 2 and usermenu 1 give "X(여)<font
	 * color=blue> - 대표사용자</font> ".
	 */
	public String getTitle1() {
		StringBuilder mTitle = new StringBuilder(); 
		mTitle.append(_name);
		mTitle.append("("); 
		if(_sex == 1){
			mTitle.append("남");
		}else{
			mTitle.append("여");
		}
		mTitle.append(")");
		if(_usermenu==1){
			mTitle.append("<font color=blue> - 대표사용자</font> "); 
		}
		return mTitle.toString();  
	}
	
	/**
	 * bymd must hold at least eight characters in yyyyMMdd order, or substring throws. bleap
	 * values 1, 2 and 3 add a calendar label, and other values add none. nick is used only when
	 * usermenu is 1, and a null nick is replaced by the fixed prompt text.
	 */
	public String getTitle2(String nick) {
		StringBuilder mTitle = new StringBuilder(); 
		mTitle.append(_bymd.substring(0, 4));
		mTitle.append("년 ");
		mTitle.append(_bymd.substring(4, 6));
		mTitle.append("월 ");
		mTitle.append(_bymd.substring(6, 8));
		mTitle.append("일");
		
		if(_bleap == 1 ){
			mTitle.append(" 양력");
		}else if(_bleap == 2){
			mTitle.append(" 음력"); 	
		}else if(_bleap == 3){
			mTitle.append(" 음력(윤)");
		}
		if(_usermenu==1){
			mTitle.append("\n닉네임 : ");
			if(nick==null){
				mTitle.append("등록하세요"); 
			}else{
				mTitle.append(nick); 
			}
		}
		
		return mTitle.toString(); 
	}
}
