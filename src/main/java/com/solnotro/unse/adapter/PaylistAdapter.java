/*
 * Shows a list of PaylistItem entries as two-line rows in the layout resource passed to the
 * constructor. The first line joins a bracketed label derived from title1 with the formatted date,
 * and the second shows title2. Row views are reused through a ViewHolder whose views are found
 * once at inflation and kept as the tag. When the adapter is finalized, free drops its references
 * to the inflater, list and context.
 */
package com.solnotro.unse.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solnotro.unse.R;

import java.util.ArrayList;

public class PaylistAdapter extends ArrayAdapter<PaylistItem> {
		
	private Context mContext; 
	private ArrayList<PaylistItem> mList; 
	private int mResource; 
	
	private LayoutInflater mInflater; 
	int m_nCount = 0; 
	public int curent = 10;		

	public PaylistAdapter(Activity context, int resource, ArrayList<PaylistItem> objects) { 
		super(context, resource, objects);
		mContext = context; 
		mResource = resource; 
		mList = objects;
 
		// Fetched once here and reused for every row that needs inflating.
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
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
    		// Looked up only once per inflated row; later binds reuse the cached views.
    		holder.tvPL_title1 = (TextView)convertView.findViewById(R.id.tvPL_title1); 
    		holder.tvPL_title2 = (TextView)convertView.findViewById(R.id.tvPL_title2); 
    		convertView.setTag(holder);
    	} else {
    		holder=(ViewHolder)convertView.getTag();
    	}
		
		
		
		if ( mList != null) {
			if (position + 1 <= mList.size())
            {
				  // Kept in the objBean field, which each bind overwrites.
				  objBean = getItem(position);
				  // The check is on the raw title1, but the text shown is getPTitle1 plus
				  // getPDate. So dt must hold at least eight characters for any row whose title1
				  // is not blank.
				  if (holder.tvPL_title1 != null  &&  objBean.getTitle1()!=null && objBean.getTitle1().trim().length()>0) {
		        	holder.tvPL_title1.setText(objBean.getPTitle1()+" " + objBean.getPDate());
		         } else if (holder.tvPL_title1 != null) {
		        	holder.tvPL_title1.setText("");
		         }
		        
		        if (holder.tvPL_title2 != null  &&  objBean.getTitle2()!=null && objBean.getTitle2().trim().length()>0) {
		        	holder.tvPL_title2.setText(objBean.getTitle2());
		         } else if (holder.tvPL_title2 != null) {
		        	holder.tvPL_title2.setText("");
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
		mContext = null; 
 
	} 
   
	 public class ViewHolder{
	        public TextView tvPL_title1;
	        public TextView tvPL_title2; 
		 }
	 
	 private PaylistItem objBean;  

}
