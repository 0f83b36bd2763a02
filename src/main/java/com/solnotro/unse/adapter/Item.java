/*
 * Holds one menu entry for MenuListAdapter: an id, a code, a title, two descriptions, a price, two
 * counters, two type codes and an image URL, each with an unchecked getter and setter. Only the
 * implicit default constructor exists, so strings start null, the ints start at 0, and _ftype
 * starts at 1.
 */
package com.solnotro.unse.adapter;

public class Item {

	/**
	 * Separate from _code; MenuListAdapter picks badge icons from _code, never from _id.
	 */
	private int _id;
	private int _code; // 디비저장 코드
	private String _title;
	private String _desc1;
	private String _desc2;

	/**
	 * MenuListAdapter shows 0 as the free label in red and any other value as the number.
	 */
	private int _pay=0;
	private int _hit=0; // 후기 총 건수
	private int _okhit=0; // 서비스 이용자 수
	/**
	 * MenuListAdapter treats values above 1000 as a package row and 0 as no badge; any other value
	 * gets a single-item badge.
	 */
	private int _mtype=0; //중분류 코드
	private int _ftype=1; //상품 분류 코드;
	private String _img;
	
	public int getId() {
		return _id;
	}
	
	public void setId(int id) {
		this._id = id;
	}

	public int getCode() {
		return _code;
	}

	public void setCode(int code) {
		this._code = code;
	}
	
	public String getTitle() {
		return _title;
	}
	
	public void setTitle(String title) {
		this._title = title;
	}
	
	public String getDesc1() {
		return _desc1;
	}

	public void setDesc1(String desc1) {
		this._desc1 = desc1;
	}
	
	public String getDesc2() {
		return _desc2;
	}
	
	public void setDesc2(String desc2) {
		this._desc2 = desc2;
	}
	
	public int getPay() {
		return _pay;
	}

	public void setPay(int pay) {
		this._pay = pay;
	}

	public int getHit() {
		return _hit;
	}

	public void setHit(int hit) {
		this._hit = hit;
	}
	

	public int getOkhit() {
		return _okhit;
	}

	public void setOkhit(int okhit) {
		this._okhit = okhit;
	}
	
	public int getMType() {
		return _mtype;
	}
	
	public void setMType(int mtype) {
		this._mtype = mtype;
	}
	
	public int getFType() {
		return _ftype;
	}
	
	public void setFType(int ftype) {
		this._ftype = ftype;
	}

	public String getImg() {
		return _img;
	}

	public void setImg(String img) {
		this._img = img;
	}

	
	
}
