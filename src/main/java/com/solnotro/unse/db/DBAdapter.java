/*
 * Wraps the app's SQLite database, which holds two tables: tblUser with one row per member and
 * tblConfig with a single settings row keyed by _id 1. open() must run before any other method,
 * since every query goes through the db handle it sets, and close() releases that handle. The
 * current member is the row with user_menu = 1; setCurrentMember clears every such flag before
 * setting one, so it leaves at most one flagged row. Read methods build User and ConfigItem
 * objects from cursors using fixed column positions that match each query's projection order, and
 * each cursor is closed before returning.
 */
package com.solnotro.unse.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solnotro.unse.ConfigItem;
import com.solnotro.unse.adapter.User;

import java.util.ArrayList;

public class DBAdapter
{
	public static final String KEY_ID = "_id";
	
	/**
	 * These names must match the columns in USER_CREATE exactly, because queries and ContentValues
	 * refer to columns by these strings.
	 */
	public static final String NAME = "name";
	public static final String SEX = "sex";
	public static final String BIRTH_YMD = "brith_ymd";
	public static final String BIRTH_TIME = "brith_time";
	public static final String BIRTH_LEAP = "birth_leap";
	public static final String USER_MENU = "user_menu";
	public static final String MARRIED = "married";
	
	/**
	 * Positions within the eight-column projection KEY_ID, NAME, SEX, BIRTH_YMD, BIRTH_TIME,
	 * BIRTH_LEAP, USER_MENU, MARRIED used by getAllUsers, getUser and getSelectUser; reordering
	 * that array requires renumbering these.
	 */
	public static final int KEY_COLUMN = 0;
	public static final int NAME_COLUMN = 1;
	public static final int SEX_COLUMN = 2;
	public static final int BIRTH_YMD_COLUMN = 3;
	public static final int BIRTH_TIME_COLUMN = 4;
	public static final int BIRTH_LEAP_COLUMN = 5;
	public static final int USER_MENU_COLUMN = 6;
	public static final int MARRIED_COLUMN = 7;
	
	//실제 user정보 테이블
	public static final String USER_CREATE = 
		"create table tblUser ( _id integer primary key autoincrement, " +
		"name varchar not null, " +
		"sex integer not null, " +
		"brith_ymd varchar not null, " +
		"brith_time varchar not null, " +
		"birth_leap integer not null, " +
		"user_menu integer not null, " +
		"married integer not null)";
	
	private static final String DATABASE_NAME = "fortune82.db";
	private static final String TABLE_MEMBER = "tblUser";
	private static final String TABLE_CONFIG = "tblConfig";
	/**
	 * onUpgrade is empty, so raising this number leaves the existing tables and their columns
	 * untouched.
	 */
	private static final int DATABASE_VERSION = 1;
	
	private DatabaseHelper databaseHelper;
	private SQLiteDatabase db;
	private Context context;

	//===========================================================
	//환경변수 테이블 관련
	public static final String C_EK = "ek";
	public static final String C_EI = "ei";
	public static final String C_PT = "pt";
	public static final String C_MP = "mp";
	public static final String C_AP = "ap";
	public static final String C_FP = "fp";
	public static final String C_VC = "vc";
	public static final String C_ING = "ing";
	public static final String C_PKG = "pkg";
	public static final String C_NICK = "nick";
	public static final String C_MAIL = "mail";
	public static final String C_FNO = "fno";

	/**
	 * Created alongside tblUser on first open; every data column is NOT NULL, so inserts must
	 * supply all of them, which is why insertConfig writes an empty string for mail.
	 */
	public static final String CONFIG_CREATE = 
		"create table tblConfig ( _id integer primary key, " +
		"ek varchar not null, " +
		"ei varchar not null, " +
		"pt varchar not null, " +
		"mp integer not null, " +
		"ap integer not null, " +
		"fp integer not null, " +
		"vc integer not null, " +
		"ing varchar not null, " +
		"pkg varchar not null, " +
		"nick varchar not null, " +
		"mail varchar not null, " +
		"fno varchar not null)";
	
	
	/**
	 * Only stores the context; no database is opened until open() is called.
	 */
	public DBAdapter(Context ctx) { this.context = ctx; }
	
	//db close처리
	public void close() { db.close(); }
	
	//db 열기
	public DBAdapter open() {
		// A new helper is created on each call; the first call on a device creates the database
		// file and runs onCreate.
		this.databaseHelper = new DatabaseHelper(this.context);
		this.db = databaseHelper.getWritableDatabase();
		return this;
	}
	
	//초기 회원 설정 관련
	//==============================================================
	
	//회원이 몇명이 등록되었나?
	public int countMember(){
		// Counts rows by fetching only _id; returns 0 on an empty table.
		Cursor mCursor =	db.query(TABLE_MEMBER, new String[] {KEY_ID}, null, null, null, null, null);
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}
	
	//현재 사용자가 아닌 첫 회원을 현재 사용자로 설정
	public long updateCurrentLastOne(){
		long rt = -1;
		
		// Takes the first non-current member in whatever order SQLite returns rows, since no
		// ordering is given. Returns -1 when every member is current or the table is empty,
		// otherwise the number of rows updated.
		Cursor mCur = db.query(TABLE_MEMBER, new String[] {KEY_ID}, USER_MENU + "=" + 0, null, null, null, null);
		
		if (mCur.moveToFirst()) rt = setCurrentMember(mCur.getInt(mCur.getColumnIndex(KEY_ID)));
		
		mCur.close();
		return rt;
	}
	
	//모든 회원 현재 사용자 해제
	public void setPlainMember() {
        ContentValues newValues = new ContentValues();
        newValues.put(USER_MENU, 0);
        // Clears the flag on every member that has it, so calling this alone leaves no current
        // member.
        db.update(TABLE_MEMBER, newValues, USER_MENU + "=" + 1, null);
	}
	
	//선택 사용자 설정
	public long setCurrentMember(int index) {
		// Clearing first keeps at most one flagged row; if index matches no member, the result is
		// 0 and no member is current afterwards.
		setPlainMember();
		
        ContentValues newValues = new ContentValues();
        newValues.put(USER_MENU, 1);
        
        return db.update(TABLE_MEMBER, newValues, KEY_ID + " = " + index, null);
	}
	
	//사용자관련
	//==============================================================
	public long insertUser(User u){
		ContentValues newValues = new ContentValues();
		newValues.put(NAME, u.getName());
		newValues.put(SEX, u.getSex());
		newValues.put(BIRTH_YMD, u.getBymd());
		newValues.put(BIRTH_TIME, u.getBtime());
		newValues.put(BIRTH_LEAP, u.getBleap());
		newValues.put(USER_MENU, u.getUsermenu());
		newValues.put(MARRIED, u.getMarried());
		
		// The User id is not written, so SQLite assigns the next autoincrement _id; the result is
		// that new row id, or -1 if the insert fails.
		return db.insert(TABLE_MEMBER, null, newValues);
	}
	
	//특정 회원 삭제
	public boolean removeUser(int index){
		// True only when a row with this _id existed and was deleted; a missing id returns false.
		return db.delete(TABLE_MEMBER, KEY_ID + "=" + index, null) > 0;
	}
	
	//모든 회원 삭제
	public boolean removeAllUser(){
		return db.delete(TABLE_MEMBER, null, null) > 0;
	}
	
	//회원 수정
	public boolean updateUser(User u){
		int index = u.getId();
		return updateUser(index, u);
	}
	
	//회원수정overload
	public boolean updateUser(int index, User u){
		ContentValues newValues = new ContentValues();
		newValues.put(NAME, u.getName());
		newValues.put(SEX, u.getSex());
		newValues.put(BIRTH_YMD, u.getBymd());
		newValues.put(BIRTH_TIME, u.getBtime());
		newValues.put(BIRTH_LEAP, u.getBleap());
		newValues.put(USER_MENU, u.getUsermenu());
		newValues.put(MARRIED, u.getMarried());
		
		// All seven data columns are overwritten, including user_menu, so the flag carried by the
		// User decides whether this member stays current.
		return db.update(TABLE_MEMBER, newValues, KEY_ID + "=" + index, null) > 0;
	}
	
	public Cursor getAllUsersCursor(){
		// The cursor holds only _id, and the caller must close it.
		return db.query(TABLE_MEMBER, new String[] {KEY_ID}, null, null, null, null, null);
	}
	
	//전체 사용자 가져오기 List 적용
	public ArrayList<User> getAllUsers(){
		ArrayList<User> users = new ArrayList<User>();
		
		// Ordering by user_menu DESC puts the current member first, then the rest from newest _id
		// to oldest; for example, ids 1 (current), 2 and 3 come back as 1, 3, 2.
		Cursor mCur = db.query(TABLE_MEMBER, new String[] {	
				KEY_ID, NAME, SEX, BIRTH_YMD, BIRTH_TIME, BIRTH_LEAP, USER_MENU, MARRIED}, 
				null, null, null, null, USER_MENU + " DESC, " + KEY_ID + " DESC ");
		
		// An empty table returns the empty list, with the cursor closed.
		if(mCur.getCount() == 0) { mCur.close(); return users; }
		
		if (mCur.moveToFirst()){
			do {
				User user = new User(	mCur.getInt(KEY_COLUMN),
										mCur.getString(NAME_COLUMN),
										mCur.getInt(SEX_COLUMN),
										mCur.getString(BIRTH_YMD_COLUMN),
										mCur.getString(BIRTH_TIME_COLUMN),
										mCur.getInt(BIRTH_LEAP_COLUMN),
										mCur.getInt(USER_MENU_COLUMN),
										mCur.getString(MARRIED_COLUMN));
				
				users.add(user);
			} while (mCur.moveToNext());
		}
		
		mCur.close();
	    
		return users;
	}
	
	//성별에 따른 전체 사용자 가져오기 List 적용
	public ArrayList<User> getAllUsers(int sex){
		ArrayList<User> users = new ArrayList<User>();
		
		// Filters by sex with no ORDER BY, so row order is whatever SQLite yields, unlike the
		// unfiltered overload.
		Cursor mCur = db.query(TABLE_MEMBER, new String[] {	
				KEY_ID, NAME, SEX, BIRTH_YMD, BIRTH_TIME, BIRTH_LEAP, USER_MENU, MARRIED}, 
				SEX + "=" + sex, null, null, null, null);
		
		if(mCur.getCount() == 0) { mCur.close(); return users; }
		
		if (mCur.moveToFirst()){
			do {
				User user = new User(	mCur.getInt(KEY_COLUMN),
										mCur.getString(NAME_COLUMN),
										mCur.getInt(SEX_COLUMN),
										mCur.getString(BIRTH_YMD_COLUMN),
										mCur.getString(BIRTH_TIME_COLUMN),
										mCur.getInt(BIRTH_LEAP_COLUMN),
										mCur.getInt(USER_MENU_COLUMN),
										mCur.getString(MARRIED_COLUMN));
				
				users.add(user);
			} while (mCur.moveToNext());
		}
		
		mCur.close();
	    
		return users;
	}
	
	//한명의 회원 자료 가져오기
	public User getUser(int index){
		User u = null;
		
		Cursor mCur =	db.query(TABLE_MEMBER, new String[] {
				KEY_ID, NAME, SEX, BIRTH_YMD, BIRTH_TIME, BIRTH_LEAP, USER_MENU, MARRIED},
				KEY_ID + "=" + index, null, null, null, null);
		
		// When no row matches, the cursor is closed and the method returns null.
		if ( (mCur.getCount() > 0) && mCur.moveToFirst()) {
			u = new User(	mCur.getInt(KEY_COLUMN),
							mCur.getString(NAME_COLUMN),
							mCur.getInt(SEX_COLUMN),
							mCur.getString(BIRTH_YMD_COLUMN),
							mCur.getString(BIRTH_TIME_COLUMN),
							mCur.getInt(BIRTH_LEAP_COLUMN),
							mCur.getInt(USER_MENU_COLUMN),
							mCur.getString(MARRIED_COLUMN));
			
			mCur.close();
		    
			return u;
		}
		
		mCur.close();
		return null;
	}
	
	//현재 사용자 index 가져오기
	public int getSelectUser_id() {
		// Returns the _id of the first row flagged current, or -1 when none is flagged, e.g. after
		// setPlainMember or on an empty table.
		Cursor mCur =	db.query(TABLE_MEMBER, new String[] {KEY_ID}, USER_MENU + "=" + 1, null, null, null, null);
		
		if ( (mCur.getCount() > 0) && mCur.moveToFirst()) {
			int returnID =  mCur.getInt(0);
			mCur.close();
			return returnID;
		}
		
		mCur.close();
		return -1;
	}
	
	//현재 사용자 객체 가져오기
	public User getSelectUser() {
		User u = null;
		
		Cursor mCur =	db.query(TABLE_MEMBER, new String[] {
				KEY_ID, NAME, SEX, BIRTH_YMD, BIRTH_TIME, BIRTH_LEAP, USER_MENU, MARRIED},
				USER_MENU + "=" + 1, null, null, null, null);
		
		// Same lookup as getSelectUser_id, but builds the full User; null when no member is
		// current.
		if ( (mCur.getCount() > 0) && mCur.moveToFirst()) {
			u = new User(	mCur.getInt(KEY_COLUMN),
							mCur.getString(NAME_COLUMN),
							mCur.getInt(SEX_COLUMN),
							mCur.getString(BIRTH_YMD_COLUMN),
							mCur.getString(BIRTH_TIME_COLUMN),
							mCur.getInt(BIRTH_LEAP_COLUMN),
							mCur.getInt(USER_MENU_COLUMN),
							mCur.getString(MARRIED_COLUMN));
			
			mCur.close();
			return u;
		}
		
		mCur.close();
		return null;
	}
	
	//환경설정 관련
	//==============================================================

	//초기집계 함수
	public int countConfig(){
		// 0 means the settings row has not been inserted yet; inserts are fixed to _id 1, so at
		// most one row can exist.
		Cursor mCursor =	db.query(TABLE_CONFIG, new String[] { KEY_ID }, null, null, null, null, null);
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}

	//설정값 저장
	public long insertConfig(ConfigItem c){
		ContentValues newValues = new ContentValues();
		
		// The settings row always uses _id 1, the key that every update and getConfigItem filter
		// on; a second insert collides on the primary key, and db.insert then returns -1.
		newValues.put(KEY_ID, 1);
		
		newValues.put(C_EK, c.getEk());
		newValues.put(C_EI, c.getEi());
		newValues.put(C_PT, c.getPt());
		newValues.put(C_MP, c.getMp());
		newValues.put(C_AP, c.getAp());
		newValues.put(C_FP, c.getFp());
		newValues.put(C_VC, c.getVc());
		newValues.put(C_ING, c.getIng());
		newValues.put(C_PKG, c.getPkg());
		newValues.put(C_NICK, c.getNick());
		// Mail starts empty whatever the ConfigItem holds; only updateConfig_Mail sets it.
		newValues.put(C_MAIL, "");
		newValues.put(C_FNO, c.getFno());
		
		return db.insert(TABLE_CONFIG, null, newValues);
	}
	
	//설정값 전체 변경
	public boolean updateConfig(ConfigItem c){
		ContentValues newValues = new ContentValues();
		
		newValues.put(C_EK, c.getEk());
		newValues.put(C_EI, c.getEi());
		newValues.put(C_PT, c.getPt());
		newValues.put(C_MP, c.getMp());
		newValues.put(C_AP, c.getAp());
		newValues.put(C_FP, c.getFp());
		newValues.put(C_VC, c.getVc());
		newValues.put(C_ING, c.getIng());
		newValues.put(C_PKG, c.getPkg());
		newValues.put(C_NICK, c.getNick());
		newValues.put(C_FNO, c.getFno());
		
		// Leaves the mail column as it is; returns false when the settings row does not exist yet.
		return db.update(TABLE_CONFIG, newValues, KEY_ID + "=1", null) > 0;
	}
	
	//메신저설정값 변경
	public boolean updateConfig_Mp(int mp) {
		ContentValues newValues = new ContentValues();
		newValues.put(C_MP, mp);
		// Single-column updates like this one return false if the _id 1 row is missing, and change
		// no other column.
		return db.update(TABLE_CONFIG, newValues, KEY_ID + "=1", null) > 0;
	}
	
	//알림설정값 변경
	public boolean updateConfig_Ap(int ap) {
		ContentValues newValues = new ContentValues();
		newValues.put(C_AP, ap);
		return db.update(TABLE_CONFIG, newValues, KEY_ID + "=1", null) > 0;
	}
	
	//지문사용설정값 변경
	public boolean updateConfig_Fp(int fp) {
		ContentValues newValues = new ContentValues();
		newValues.put(C_FP, fp);
		return db.update(TABLE_CONFIG, newValues, KEY_ID + "=1", null) > 0;
	}
	
	//메신저 닉네임 변경
	public boolean updateConfig_Nick(String nick) {
		ContentValues newValues = new ContentValues();
		newValues.put(C_NICK, nick);
		return db.update(TABLE_CONFIG, newValues, KEY_ID + "=1", null) > 0;
	}
	
	//메일주소 변경
	public boolean updateConfig_Mail(String mail) {
		ContentValues newValues = new ContentValues();
		newValues.put(C_MAIL, mail);
		return db.update(TABLE_CONFIG, newValues, KEY_ID + "=1", null) > 0;
	}
	
	//전체 환경설정값 가져오기
	public ConfigItem getConfigItem(){
		ConfigItem u = null;
		
		// Projection order here defines the indexes 0 to 11 read below, so ek is 0 and fno is 11.
		Cursor mCur =	db.query(TABLE_CONFIG, new String[] {C_EK, C_EI, C_PT, C_MP, C_AP, C_FP, C_VC, C_ING, C_PKG, C_NICK, C_MAIL, C_FNO},
				KEY_ID + "=1", null, null, null, null);
		
		if ( (mCur.getCount() > 0) && mCur.moveToFirst()) {
			u = new ConfigItem(
				mCur.getString(0), mCur.getString(1), mCur.getString(2),
				mCur.getInt(3), mCur.getInt(4), mCur.getInt(5), mCur.getInt(6),
				mCur.getString(7), mCur.getString(8), mCur.getString(9),
				mCur.getString(10), mCur.getString(11));
			
			mCur.close();
			return u;
		}
		// Null until insertConfig has created the settings row.
		mCur.close();
		return null;
	}
	
	//====================================================================
	
	//DB작성시 사용
	public static class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
	
		@Override
		public void onCreate(SQLiteDatabase _db)
		{
			// Runs once, when the database file is first created; both tables are made in the same
			// call.
			_db.execSQL(DBAdapter.USER_CREATE);
			_db.execSQL(DBAdapter.CONFIG_CREATE);
		}
		
		/**
		 * No upgrade steps: the schema stays as onCreate built it for any version change.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldV, int newV) {
		}
	}

}
