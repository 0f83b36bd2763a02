/*
 * Binds a list of Item entries to inflated rows, filling the title, first description, user count,
 * price and a network icon. It then picks a small badge image and an all-entries button from the
 * entry's menu type and code. Row views are reused through a ViewHolder kept as each view's tag.
 * The ismain flag given at construction hides the button on every row. Otherwise tapping the
 * button opens MainPack with the entry's title, types, price and the stm value passed in.
 */
package com.solnotro.unse.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.solnotro.unse.MainPack;
import com.solnotro.unse.R;

import java.util.List;

public class MenuListAdapter extends ArrayAdapter<Item> {

	private Activity activity;
	private List<Item> menuitems;
	private int row;
	/**
	 * When true, every badge row hides the all-entries button, so no MainPack launch is wired.
	 */
	private boolean isMainpack = false;
	/**
	 * Passed through unchanged as the "stm" extra; stays 0 with the four-argument constructor.
	 */
	private int stm = 0;
	
	/**
	 * Created once per adapter from the application context rather than from the activity itself.
	 */
	public ImageLoader imageLoader; 
	
	public MenuListAdapter(Activity act,int resource, List<Item> arrayList, boolean ismain) {
		 super(act, resource, arrayList);
       this.activity = act;
       this.row = resource;
       this.menuitems = arrayList;
       this.isMainpack = ismain;
       imageLoader=new ImageLoader(activity.getApplicationContext()); 
	}
	
	public MenuListAdapter(Activity act,int resource, List<Item> arrayList, boolean ismain,int stm) {
		 super(act, resource, arrayList);
       this.activity = act;
       this.row = resource;
       this.menuitems = arrayList;
       this.isMainpack = ismain;
       this.stm = stm;
       imageLoader=new ImageLoader(activity.getApplicationContext()); 
	}
	
	@Override
	   public int getCount()
	   {
	       // Counts the list given to the constructor, which is also the list the ArrayAdapter
	       // base was built with.
	       return menuitems.size();
	   }
	
	@Override
	   public Item getItem(int position)
	   {
		return menuitems.get(position);
	   }
	
	@Override 
	   public long getItemId(int position) { 
	       // The position doubles as the id; rows carry no stable id.
	       return position; 
	   }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        
        final Item objBean; 
        
        final ViewHolder holder;
        if ( v == null ){
        	LayoutInflater viewInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	// Inflating with a null parent means the root's layout parameters from the XML are not
        	// applied.
        	v = viewInflater.inflate(R.layout.row, null);
    		holder=new ViewHolder();
    		v.setTag(holder); 
		}else{
    		// A recycled row already carries the holder set as its tag when it was first inflated.
    		holder=(ViewHolder)convertView.getTag();
       	}
		
		if ( menuitems != null) {
			// Equivalent to position < size; an out-of-range position returns the row unbound.
			if (position + 1 <= menuitems.size())
            {
				 
				 
				// Built on the row view, so the icon load below gets its context (for the file cache)
				// from the row, also for a freshly inflated one.
				AQuery aq = new AQuery(v); 
				
				// Views are looked up again on every bind, so the holder always points at this
				// row's children.
				holder.sm_tvTitle = (TextView) v.findViewById(R.id.sm_tvTitle);
				holder.sm_tvDesc = (TextView) v.findViewById(R.id.sm_tvDesc);
				holder.sm_tvOkhit = (TextView) v.findViewById(R.id.sm_tvOkhit); 
				holder.sm_tvPay = (TextView) v.findViewById(R.id.sm_tvPay); 
				holder.sm_ivIcon = (ImageView) v.findViewById(R.id.sm_ivIcon);
				holder.sm_ivPimg = (ImageView) v.findViewById(R.id.sm_ivPimg);
				holder.sm_ivBtnAll = (ImageView) v.findViewById(R.id.sm_ivBtnAll);
				
				objBean = menuitems.get(position);
				
				// A blank or null title or description clears the text, so a recycled row does not
				// keep the previous entry's.
				if (holder.sm_tvTitle != null  &&  objBean.getTitle()!=null && objBean.getTitle().trim().length()>0) {
					holder.sm_tvTitle.setText(objBean.getTitle());
		        } else if (holder.sm_tvTitle != null) {
					holder.sm_tvTitle.setText("");
		        }
				
				if(holder.sm_tvDesc != null  &&  objBean.getDesc1() !=null && objBean.getDesc1().trim().length()>0){
					holder.sm_tvDesc.setText(objBean.getDesc1());
				}else if(holder.sm_tvDesc != null){
					holder.sm_tvDesc.setText("");
				}
				
				if (holder.sm_tvOkhit != null) {
					// The int is turned into text by appending an empty string; a count of 0 shows
					// "0".
					aq.id(holder.sm_tvOkhit).text(objBean.getOkhit()+""); 
				}
				
				if (holder.sm_tvPay != null) {
					// A price of 0 shows the free label in red; any other value, negative
					// included, shows the number in #988b7e.
					if(objBean.getPay()==0){
						aq.id(holder.sm_tvPay).text("무료").textColor(Color.RED);;
					}else{
						aq.id(holder.sm_tvPay).text(objBean.getPay()+"").textColor(Color.parseColor("#988b7e"));	
					}
				} 
				
				if (holder.sm_ivIcon != null) {
				     // Loads the URL with memory and file caching on, no target width, no fallback
				     // or preset image, and fades in only when the image comes from the network.
				     aq.id(holder.sm_ivIcon).image(objBean.getImg(), true, true,0,0,null,AQuery.FADE_IN_NETWORK,1);
				}
				
				
				//pack...
				int mt_type = objBean.getMType();
				// Stays 0 unless a positive code sets it, which sends the switch to the default
				// icon.
				int arrIcon = 0;
				// Three cases follow: above 1000 is a package row, 0 shows neither badge nor
				// button, and anything else, negatives included, is a single-item row with a
				// badge.
				if(mt_type > 1000){// PACKAGE
					aq.id(holder.sm_ivPimg).visible();  
					
					if(this.isMainpack){
						aq.id(holder.sm_ivBtnAll).gone();	
					}else{ 
						// A fresh listener is set on every bind, so a recycled row launches with
						// this entry's values. In this branch the "cd" extra carries the menu
						// type.
						aq.id(holder.sm_ivBtnAll).visible().clicked(new View.OnClickListener() { 
							public void onClick(View v) {
								Intent intent = new Intent(activity, MainPack.class);
								intent.putExtra("stm",stm);
								intent.putExtra("cd",objBean.getMType());
								intent.putExtra("title",objBean.getTitle());
								intent.putExtra("mt",objBean.getMType()); 
								intent.putExtra("ft",objBean.getFType()); 
								intent.putExtra("pt",objBean.getPay()); 
								activity.startActivity(intent);  
								activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
							} 
						});
					}
					
					// package icon is chosen by the first digit of the code
					int mt_icon = Integer.parseInt((objBean.getCode()+"").substring(0,1));
					// The digit only counts for a positive code, so code 0 falls to the default
					// icon. Example: code 3120 gives "3" and sm_pack3_icon2, and code 25000 gives
					// "2" and sm_pack2_icon2.
					if(objBean.getCode()>0){ 
						arrIcon = mt_icon;
					}
					switch (arrIcon){ 
						case 2:
							aq.id(holder.sm_ivPimg).image(R.mipmap.sm_pack2_icon2); 
							break;
						case 3:
							aq.id(holder.sm_ivPimg).image(R.mipmap.sm_pack3_icon2); 
							break;
						case 4:
							aq.id(holder.sm_ivPimg).image(R.mipmap.sm_pack4_icon2);
							break;
						case 5:
							aq.id(holder.sm_ivPimg).image(R.mipmap.sm_pack5_icon2);
							break;
						case 6:
							aq.id(holder.sm_ivPimg).image(R.mipmap.sm_pack6_icon2);
							break;
						default:
							aq.id(holder.sm_ivPimg).image(R.mipmap.sm_pack1_icon2);
							break;
					}
									
				} 
				else if(mt_type == 0){
					// Both views are hidden explicitly so a recycled package row does not keep its
					// badge or button.
					aq.id(holder.sm_ivPimg).gone(); 
					aq.id(holder.sm_ivBtnAll).gone();
				}
				else{
					aq.id(holder.sm_ivPimg).visible(); 
					if(this.isMainpack){
						aq.id(holder.sm_ivBtnAll).gone();	
					}else{
						aq.id(holder.sm_ivBtnAll).visible().clicked(new View.OnClickListener() { 
							public void onClick(View v) {
								Intent intent = new Intent(activity, MainPack.class);
								intent.putExtra("stm",stm); 	
								// Here "cd" carries the entry's code instead of its menu type.
								intent.putExtra("cd",objBean.getCode());
								intent.putExtra("title",objBean.getTitle());
								intent.putExtra("mt",objBean.getMType()); 
								intent.putExtra("ft",objBean.getFType()); 
								intent.putExtra("pt",objBean.getPay()); 
								activity.startActivity(intent); 
								activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
							}
						});
					}
					 
					int icon = objBean.getCode();
			        // The thousands part picks the icon: code 4015 gives 4 and sm_pack4_icon1.
			        // Code 25000 gives 25 and any code under 1000 gives 0, and both fall to
			        // sm_pack1_icon1.
			        icon = icon / 1000;
					switch (icon){ 
						case 2:
							aq.id(holder.sm_ivPimg).image(R.mipmap.sm_pack2_icon1); 
							break;
						case 3:
							aq.id(holder.sm_ivPimg).image(R.mipmap.sm_pack3_icon1); 
							break;
						case 4:
							aq.id(holder.sm_ivPimg).image(R.mipmap.sm_pack4_icon1);
							break;
						case 5:
							aq.id(holder.sm_ivPimg).image(R.mipmap.sm_pack5_icon1);
							break;
						case 6:
							aq.id(holder.sm_ivPimg).image(R.mipmap.sm_pack6_icon1);
							break;
						default:
							aq.id(holder.sm_ivPimg).image(R.mipmap.sm_pack1_icon1);
							break;
					}
				} 
			}
        }
        return v;
    }
	
	 /**
	  * One is created per inflated row and kept as that row's tag.
	  */
	 public class ViewHolder{
        public TextView sm_tvTitle;
        public TextView sm_tvDesc;
        public TextView sm_tvOkhit;
        public TextView sm_tvPay;
        public ImageView sm_ivIcon;
        public ImageView sm_ivPimg; 
        public ImageView sm_ivBtnAll;
	 }
	
	
}
