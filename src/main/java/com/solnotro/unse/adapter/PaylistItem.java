/*
 * Holds one record: an index, a dt string, two titles, a code, a uinfo string and a point amount.
 * It also builds display text from them for PaylistAdapter and ReviewlistAdapter. Strings start as
 * "" and ints as 0, so the shorter constructors leave those defaults in place. The date methods
 * cut fixed positions out of dt, so dt must be digits in yyyyMMdd order, followed by HHmm for
 * getReview_Date.
 */
package com.solnotro.unse.adapter;

public class PaylistItem {

	int _pidx=0;
	String _dt="";
	String _title1="";
	String _title2="";
	String _code="";
	String _uinfo="";
	
	int _pt=0;
	
	
	public PaylistItem(){
		 
	}
	
	public PaylistItem(int pidx, String dt, String title1, String title2,String code, String uinfo, int pt){
		setPIdx(pidx);
		setDt(dt);
		setTitle1(title1);
		setTitle2(title2);
		setCode(code);
		setUinfo(uinfo);
		setPt(pt);
	}
	/**
	 * Leaves pidx 0, code and uinfo "", and pt 0. A numeric parse of code, as ReviewlistAdapter
	 * does, would fail on such an entry.
	 */
	public PaylistItem(String dt, String title1, String title2){
		setDt(dt);
		setTitle1(title1);
		setTitle2(title2);
	}
	
	public PaylistItem(String dt, String title1, String title2,String code, String uinfo, int pt){ 
		setDt(dt);
		setTitle1(title1);
		setTitle2(title2);
		setCode(code);
		setUinfo(uinfo);
		setPt(pt);
	}
		
	public int getPIdx() {
		return _pidx;
	}
	
	public void setPIdx(int pidx) {
		this._pidx = pidx;
	}

	public String getDt() {
		return _dt;
	}
	
	public void setDt(String dt) {
		this._dt = dt;
	}
	
	public String getTitle1() {
		return _title1;
	}

	public void setTitle1(String title1) {
		this._title1 = title1;
	}
	
	public String getTitle2() {
		return _title2;
	}
	
	public void setTitle2(String title2) {
		this._title2 = title2;
	}

	public String getCode() {
		return _code;
	}

	public void setCode(String code) {
		this._code = code;
	}
	
	public String getUinfo() {
		return _uinfo;
	}

	public void setUinfo(String uinfo) {
		this._uinfo = uinfo;
	}
	
	public int getPt() {
		return _pt;
	}

	public void setPt(int pt) {
		this._pt = pt;
	}
	/**
	 * Takes characters 0-4, 4-6 and 6-8 as year, month and day, so digits YYYYMMDD give "YYYY년 MM월
	 * DD일". A dt shorter than eight characters throws StringIndexOutOfBoundsException.
	 */
	public String getPDate() { 
		StringBuilder mDate = new StringBuilder(); 
		mDate.append(_dt.substring(0,4)); 
		mDate.append("년 "); 
		mDate.append(_dt.substring(4,6));
		mDate.append("월 ");
		mDate.append(_dt.substring(6,8));
		mDate.append("일"); 
		return mDate.toString();  
	}
	
	public String getPTitle1() { 
		StringBuilder mDate = new StringBuilder(); 
		mDate.append("["); 
		// "A" gives "[충전]" and "D" gives "[사용]"; any other value gives "[]", and a null title1
		// throws in equals.
		if(_title1.equals("A")){
			mDate.append("충전"); 	
		}else if(_title1.equals("D")){
			mDate.append("사용"); 	
		}    
		mDate.append("]");
		return mDate.toString();  
	}

	/**
	 * Needs at least twelve characters and adds hour and minute after the day, so trailing digits
	 * HHmm become "HH:mm".
	 */
	public String getReview_Date() {    
		StringBuilder mDate = new StringBuilder(); 
		mDate.append(_dt.substring(0,4)); 
		mDate.append("년 "); 
		mDate.append(_dt.substring(4,6));
		mDate.append("월 ");
		mDate.append(_dt.substring(6,8));
		mDate.append("일 "); 
		mDate.append(_dt.substring(8,10));
		mDate.append(":");
		mDate.append(_dt.substring(10,12));  
		return mDate.toString();  
	}
	
	/**
	 * Example: title2 "X" and pt 300 give "[사용]X(300p)". The label is fixed whatever title1 holds.
	 */
	public String getReview_title1() { 
		StringBuilder mDate = new StringBuilder(); 
		mDate.append("[사용]"); 
		mDate.append(_title2); 
		mDate.append("("); 
		mDate.append(_pt); 
		mDate.append("p)");    
		return mDate.toString();  
	} 
}
