/*
 * Holds one entry as plain fields: an id, a nickname, a body, a date string and three ints (_hit,
 * _hit_rd, _my), with a getter and setter for each. The no-argument constructor leaves the strings
 * null and the ints 0. The seven-argument one sets all seven fields through the setters, in
 * parameter order. No value is checked or converted.
 */
package com.solnotro.unse.adapter;

public class BbsItem {

	private int _id;
	private String _nickname;
	private String _body;
	private int _hit=0; 
	private String _regymd;
	private int _hit_rd = 0;
	private int _my=0;
	
	public BbsItem(){
		 
	}
	
	/**
	 * Arguments are stored exactly as given, so a null nickname, body or regymd stays null.
	 */
	public BbsItem(int id, String nickname, String body, int hit, String regymd,int hit_rd,int my ){
		setId(id);
		setNickname(nickname);
		setBody(body);
		setHit(hit);
		setRegymd(regymd);
		setHit_rd(hit_rd);
		setMy(my);
	}
	
	public int getId() {
		return _id;
	}
	
	public void setId(int id) {
		this._id = id;
	}
	
	public String getNickname() {
		return _nickname;
	}
	
	public void setNickname(String nickname) {
		this._nickname = nickname;
	}
	
	public String getBody() {
		return _body;
	}
	
	public void setBody(String body) {
		this._body = body;
	}
	
	public int getHit() {
		return _hit;
	}
	
	public void setHit(int hit) {
		this._hit = hit;
	}
	
	public String getRegymd() {
		return _regymd;
	}
	
	public void setRegymd(String regymd) {
		this._regymd = regymd;
	}

	public int getHit_rd() {
		return _hit_rd;
	}

	public void setHit_rd(int _hit_rd) {
		this._hit_rd = _hit_rd;
	}

	public int getMy() {
		return _my;
	}

	public void setMy(int _my) {
		this._my = _my;
	}


}
