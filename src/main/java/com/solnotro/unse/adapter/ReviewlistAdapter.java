/*
 * Shows PaylistItem entries as rows with the date, a fixed-label title with points, a
 * remaining-period line and a button that opens WebActivity for that entry. Rows reuse a
 * ViewHolder whose views are found once at inflation. The period text depends on the entry's
 * numeric code. It also depends on comm, whose DateDiff and getTodayStr compare the entry's dt
 * with the current time in yyyyMMddHHmm form. On finalize, free drops the inflater, list and
 * activity.
 */
package com.solnotro.unse.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnotro.unse.R;
import com.solnotro.unse.WebActivity;
import com.solnotro.unse.util.Common;

import java.util.ArrayList;

public class ReviewlistAdapter extends ArrayAdapter<PaylistItem> {
	
	private Activity act; 
	private ArrayList<PaylistItem> mList; 
	private int mResource; 
	private LayoutInflater mInflater; 
	int m_nCount = 0; 
	
	public int curent = 10;	
	
	/**
	 * Supplies the date helpers used for the period text and is held for the adapter's lifetime.
	 */
	private Common comm; 
	
	public ReviewlistAdapter(Activity act, Common comm, int resource,ArrayList<PaylistItem> objects) { 
		super(act, resource, objects);
		this.act = act; 
		this.comm = comm; 
		mResource = resource; 
		mList = objects;
 
		mInflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	} 
	

	@Override 
	public int getCount() 
	{ 
		return mList.size(); 
	} 
 
	@Override 
	public PaylistItem getItem(int position) 
	{ 
		return mList.get(position); 
	} 
 
	@Override 
	public long getItemId(int position) 
	{ 
		return position; 
	} 
	
	
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        
        if (convertView == null) {
    		// A null parent means the layout root's XML layout parameters are not applied.
    		convertView = mInflater.inflate(mResource,null);
    		holder=new ViewHolder();
    		holder.review_tvTitle1 = (TextView)convertView.findViewById(R.id.review_tvTitle1); 
    		holder.review_tvTitle2 = (TextView)convertView.findViewById(R.id.review_tvTitle2); 
    		holder.review_tvPeriod = (TextView)convertView.findViewById(R.id.review_tvPeriod); 
    		holder.review_ivBtnReview = (ImageView)convertView.findViewById(R.id.review_ivBtnReview);
    		convertView.setTag(holder);
    	} else {
    		holder=(ViewHolder)convertView.getTag();
    	}
		
		
		
		if ( mList != null) {
			if (position + 1 <= mList.size())
            {
				  PaylistItem objBean = getItem(position);
				  if (holder.review_tvTitle1 != null) {
					  // getPDate needs a dt of at least eight characters.
					  holder.review_tvTitle1.setText(objBean.getPDate());
		         }
		        
		        if (holder.review_tvTitle2 != null) {
		        	holder.review_tvTitle2.setText(objBean.getReview_title1());
		         }
		        
		        if (holder.review_tvTitle2 != null) {
		        	
		        	// The code must be integer text; the "" left by the shorter PaylistItem
		        	// constructor would throw NumberFormatException here.
		        	int icode = Integer.parseInt(objBean.getCode());
		        	// Codes of 2000 and above, and 1018 or 1019, get a counted period; every other
		        	// code gets the fixed today-only text.
		        	if(icode >= 2000 || icode==1018 || icode==1019){
	        			// days left of the 7-day viewing period
	        			int dt1 = comm.DateDiff("d", objBean.getDt(), comm.getTodayStr("yyyyMMddHHmm"), "yyyyMMddHHmm",null);

	        			// Example: a DateDiff result of 2 shows "5일 남았습니다.". A result over 7 gives
	        			// a negative number, which is shown as it is.
	        			dt1 = 7 - dt1;
	        			holder.review_tvPeriod.setText(dt1+"일 남았습니다.");
		        	}else{
	        			holder.review_tvPeriod.setText("오늘만\n다시보기 가능");
		        	}  
		         }
		        
		      //후기 리스트 
		        if (holder.review_ivBtnReview != null) {
		        	// Parsed again so the click extras carry the numeric code.
		        	int code = Integer.parseInt(objBean.getCode());
		        	
		        	// Captured per bind so the listener sends this entry's values; each bind
		        	// replaces the old listener, so a recycled row never opens a previous entry.
		        	final String uinfo = objBean.getUinfo();
		        	final int ridx = objBean.getPIdx();
		        	
		        	
		        	holder.review_ivBtnReview.setOnClickListener(new View.OnClickListener() { 
						public void onClick(View v) {
							Intent intent = new Intent(act, WebActivity.class);
							// This list always sends stm 0.
							intent.putExtra("stm",0);
							intent.putExtra("rno",ridx); 
							intent.putExtra("mcode",code); 
							intent.putExtra("uinfo",uinfo); 
							 
							act.startActivity(intent);  
							act.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
						} 
					}); 
				} 
			
            }
        }
		 
        return convertView;
    } 
	
	@Override 
	public void notifyDataSetChanged() 
	{ 
		// 리스트가 바귀었다는 notifyDataSetChanged() 에 의해서 발동됨 
		super.notifyDataSetChanged(); 
	} 
 
	@Override
	protected void finalize() throws Throwable 
	{ 
		// Runs before super.finalize. After free, getCount and getItem would fail on the null
		// list.
		free(); 
 
		super.finalize(); 
	} 
 
	private void free() { 
		mInflater = null; 
		mList = null; 
		act = null; 
	} 
   
	 public class ViewHolder{
	        public TextView review_tvTitle1;
	        public TextView review_tvTitle2; 
	        public TextView review_tvPeriod;
	        public ImageView review_ivBtnReview; 
		 }

}
