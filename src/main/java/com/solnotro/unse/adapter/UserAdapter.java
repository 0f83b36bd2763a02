/*
 * Binds each member row of a list screen to a reused row view, showing a sex icon and two title
 * lines, and wires an edit button and a delete button for each row. getView reads the User at the
 * given position from the same list handed to the superclass. It reads the nickname from the
 * config row that the constructor loads once. Edit opens UserForm for a result, passing the member
 * id. Delete opens a confirmation dialog; its OK path removes the row from the database, then from
 * the list, then refreshes the adapter. The DBAdapter passed in must already be open, because the
 * constructor and each delete click query it.
 */
package com.solnotro.unse.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnotro.unse.ConfigItem;
import com.solnotro.unse.R;
import com.solnotro.unse.UserForm;
import com.solnotro.unse.db.DBAdapter;

import java.util.List;

public class UserAdapter extends ArrayAdapter<User> {

	/**
	 * Host screen: used to inflate rows, start UserForm, build dialogs and look up btnUserAdd, and
	 * finished when no members remain.
	 */
	private Activity activity;
	private int row;
	/**
	 * Same list passed to the superclass, so removing from it here changes what getCount and
	 * getView see.
	 */
	private List<User> items;
	private DBAdapter dba;
	/**
	 * Config snapshot taken once in the constructor; nickname changes made later are not seen by
	 * this adapter.
	 */
	private ConfigItem objConfig;
	
	public UserAdapter(Activity act, DBAdapter db, int row, List<User> objects) {
		super(act, row, objects);
		activity = act;
		this.row = row;
		items = objects;
		dba = db;
		
		objConfig = new ConfigItem();
		objConfig = dba.getConfigItem();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		ViewHolder holder;

		if(convertView == null)
		{
			LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(row, null);
			
			holder = new ViewHolder();
			holder.ivUR_Icon = (ImageView) v.findViewById(R.id.ivUR_Icon);
			holder.tvUR_title1 = (TextView) v.findViewById(R.id.tvUR_title1);
			holder.tvUR_title2 = (TextView) v.findViewById(R.id.tvUR_title2);
			holder.ivUR_Edit = (ImageView) v.findViewById(R.id.ivUR_Edit);
			holder.ivUR_Del = (ImageView) v.findViewById(R.id.ivUR_Del);
			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();
		
		//공백처리
		String myNick = null;
		
		// Positions past the end of the list get the view back unfilled, e.g. position 3 with a
		// list of 3 items.
		if(items == null || items.size() < position + 1) return v;
		else { 
			// An empty nickname leaves myNick null, and that null is what getTitle2 receives.
			if(!objConfig.getNick().equals("")) myNick = objConfig.getNick();
			
			final User m = items.get(position);
			final int user_idx = m.getId();
			
			if(holder.ivUR_Icon != null){
				// Sex value 1 picks the first icon; any other value, including 0, picks the
				// second.
				if(m.getSex() == 1)		holder.ivUR_Icon.setImageResource(R.mipmap.uf_icon_sex1);
				else					holder.ivUR_Icon.setImageResource(R.mipmap.uf_icon_sex2);
			}
			
			// Title1 is rendered as HTML and title2 as plain text; a blank or null title skips the
			// setText call.
			if(holder.tvUR_title1 != null && m.getTitle1() != null && m.getTitle1().trim().length() > 0) {
				holder.tvUR_title1.setText(Html.fromHtml(m.getTitle1()));
			}
			if(holder.tvUR_title2 != null && m.getTitle2(myNick) != null && m.getTitle2(myNick).trim().length() > 0) {
				holder.tvUR_title2.setText(m.getTitle2(myNick));
			}
			
			//편집버튼 이벤트처리
			if(holder.ivUR_Edit != null){
				holder.ivUR_Edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						Intent intentUF = new Intent(activity.getApplicationContext(), UserForm.class);
						intentUF.putExtra("menu", 1);
						intentUF.putExtra("midx", user_idx);
						// Request code 0; the extras menu=1 and midx tell UserForm which member to
						// open.
						activity.startActivityForResult(intentUF, 0);
					}
				});
			}
			
			// The current member (usermenu 1) cannot be deleted while others exist, so its delete
			// icon is hidden; as the sole member its icon stays visible. Visibility is set on
			// every bind because row views are reused.
			if(m.getUsermenu() == 1 && dba.countMember() > 1)
				holder.ivUR_Del.setVisibility(View.INVISIBLE);
			else {
				holder.ivUR_Del.setVisibility(View.VISIBLE);
				
				//삭제버튼 이벤트처리
				if(holder.ivUR_Del != null){
					final int aid = m.getId();
					holder.ivUR_Del.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Dialog dialog = new Dialog(activity, R.style.Theme_Transparent);
							dialog.setContentView(R.layout.pop1);
							
							LinearLayout poptop = (LinearLayout) dialog.findViewById(R.id.pop_layoutBox);
							poptop.setBackgroundResource(R.mipmap.pop_box_bg2);
							
							TextView tvTitle = (TextView) dialog.findViewById(R.id.pop_tvTitle);
							tvTitle.setText(activity.getString(R.string.title_info));
							ImageView ivIcon = (ImageView) dialog.findViewById(R.id.pop_ivIcon);
							ivIcon.setVisibility(View.GONE);
							TextView popup_msg = (TextView) dialog.findViewById(R.id.pop_tvMsg);
							
							// Message depends on member count: msg_userdel when others exist,
							// msg_memout when this is the only member.
							if(dba.countMember() > 1)	popup_msg.setText(activity.getString(R.string.msg_userdel));
							else						popup_msg.setText(activity.getString(R.string.msg_memout));
							
							LinearLayout layoutOk = (LinearLayout) dialog.findViewById(R.id.pop_layoutBtn1);
							LinearLayout layoutNo = (LinearLayout) dialog.findViewById(R.id.pop_layoutBtn2);
							TextView tvOk = (TextView) dialog.findViewById(R.id.pop_tvBtn1);
							TextView tvNo = (TextView) dialog.findViewById(R.id.pop_tvBtn2);
							
							tvOk.setText(activity.getString(R.string.title_confirm));
							tvNo.setText(activity.getString(R.string.title_cancel));
							
							// With one member the dialog becomes a notice: OK is hidden, and the
							// remaining button, relabelled confirm, only dismisses, so nothing is
							// deleted. For example, countMember() == 1 shows msg_memout with a
							// lone confirm button.
							if(dba.countMember() > 1) {
								//정상 작동(1명 이상 사용할 때)
								layoutOk.setVisibility(View.VISIBLE);
								layoutNo.setVisibility(View.VISIBLE);
							} else {
								//1명일때. 확인버튼만 표시
								tvNo.setText(activity.getString(R.string.title_confirm));
								
								layoutOk.setVisibility(View.GONE);
								layoutNo.setVisibility(View.VISIBLE);
							}
							
							layoutOk.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									
									// The database row goes first, then the list entry at the
									// position captured when this row was bound; the adapter is
									// then refreshed so the list redraws.
									dba.removeUser(aid);
									
									items.remove(position);
									
									//변경된 데이터를 바로 적용함
									UserAdapter.this.notifyDataSetChanged();
									
									//하나도 없을 경우 화면 종료
									if(dba.countMember() < 1) activity.finish();
									else {
										// Below ten members the add button on the host screen is
										// shown again; this relies on the activity's layout having
										// R.id.btnUserAdd.
										if(dba.countMember() < 10) {
											Button btnUserAdd = (Button) activity.findViewById(R.id.btnUserAdd);
											btnUserAdd.setVisibility(View.VISIBLE);
										}
									}
								}
							});
							
							layoutNo.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							
							// Back or outside taps also close the dialog without deleting.
							dialog.setCancelable(true);
							dialog.show();
						}
					});
				}
				
			}
		}
		return v;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	protected void finalize() throws Throwable {
		// Drops references to the list and activity before the superclass finalizer runs.
		free();
		super.finalize();
	}
	
	private void free(){
		items = null;
		activity = null;
	}
	
	/**
	 * Caches the five child views of a row in the view's tag, so findViewById runs once per
	 * inflated view.
	 */
	public class ViewHolder {
		public ImageView ivUR_Icon;
		public TextView tvUR_title1;
		public TextView tvUR_title2;
		public ImageView ivUR_Edit;
		public ImageView ivUR_Del;
	}
	
}
