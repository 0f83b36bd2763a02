/*
 * Plain holder for one configuration record, with one getter and setter per field and no
 * validation or other logic. In DreamList it is filled from DBAdapter.getConfigItem: its Ek and Ei
 * values feed the request key, and its Mp value is shown comma-formatted in the top menu.
 */
package com.solnotro.unse;

/** 
 * Custom container object for adding configuration items.
 * 
 */
public class ConfigItem {
	
	/* Instance variables */
	String _ek = "";
	/**
	 * Like _ek above, every string starts empty and every int at zero, so an instance made with
	 * the no-argument constructor returns those defaults until set, never null.
	 */
	String _ei = "";
	String _pt = "";
	int _mp = 0;
	int _ap = 0;
	int _fp = 0;
	int _vc = 0;
	String _ing = "";
	String _pkg = "";
	String _nick = "";
	String _mail = "";
	String _fno = "";	
 
	/** 
	 * Constructor
	 */
	public ConfigItem(){
	
	} 
	
	
	/**
	 * Constructor that is used to set values to the object
	 */
	public ConfigItem(String ek, String ei, String pt, int mp, int ap, int fp, int vc, String ing, String pkg, 
				String nick, String mail, String fno){
		// Each argument goes through its setter in parameter order. Setters store values as given,
		// so a null string argument replaces the empty default.
		this.setEk(ek);
		this.setEi(ei);	
		this.setPt(pt);
		this.setMp(mp);
		this.setAp(ap);
		this.setFp(fp);
		this.setVc(vc);
		this.setIng(ing);
		this.setPkg(pkg);
		this.setNick(nick);
		this.setMail(mail);
		this.setFno(fno);
	}

	public String getEk(){ return _ek; }
	public void setEk(String ek){ _ek = ek; }
	
	public String getEi(){ return _ei; }
	public void setEi(String ei){ _ei = ei; }
	
	public String getPt(){ return _pt; }
	public void setPt(String pt){ _pt = pt; }
	
	public int getMp(){ return _mp; }
	public void setMp(int mp){ _mp = mp; }

	public int getAp(){ return _ap; }
	public void setAp(int ap){ _ap = ap; }
	
	public int getFp(){ return _fp; }
	public void setFp(int fp){ _fp = fp; }
	
	public int getVc(){ return _vc; }
	public void setVc(int vc){ _vc = vc; }
	
	public String getIng(){ return _ing; }
	public void setIng(String ing){ _ing = ing; }
	
	public String getPkg(){ return _pkg; }
	public void setPkg(String pkg){ _pkg = pkg; }
	
	public String getNick(){ return _nick; }
	public void setNick(String nick){ _nick = nick; }
	
	public String getMail(){ return _mail; }
	public void setMail(String mail){ _mail = mail; }
	
	public String getFno(){ return _fno; }
	public void setFno(String fno){ _fno = fno; }
	
	
}
