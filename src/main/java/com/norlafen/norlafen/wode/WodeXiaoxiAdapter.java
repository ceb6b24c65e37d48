/*
 * Adapter that renders XiaoXi rows from a list it owns, which WodeXiaoxiActivity fills and clears
 * through getXiaoxilist before calling notifyDataSetChanged.
 */
package com.norlafen.norlafen.wode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlafen.norlafen.R;
import com.norlafen.norlafen.model.XiaoXi;

import java.util.ArrayList;

public class WodeXiaoxiAdapter extends BaseAdapter {
	Context context;
	/**
	 * Starts empty; callers change this same list through getXiaoxilist, so changes appear only
	 * after notifyDataSetChanged.
	 */
	ArrayList<XiaoXi> xiaoxilist = new ArrayList<>();
	public WodeXiaoxiAdapter(Context context) {
		this.context = context;
	}
	@Override
	public int getCount() {
		return (xiaoxilist!=null)?xiaoxilist.size():0;
	}

	@Override
	public Object getItem(int position) {
		return (xiaoxilist!=null)?xiaoxilist.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
			// Views are looked up only when a row is first inflated; recycled rows reuse the
			// holder kept in the tag.
			if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.wodexiaoxi_item, null);
			viewHolder.title_wodexiaoxi = (TextView)convertView.findViewById(R.id.title_wodexiaoxi);
			viewHolder.time_wodexiaoxi = (TextView)convertView.findViewById(R.id.time_wodexiaoxi);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Title and message are joined with one space, so title A and msg B show as A B.
		viewHolder.title_wodexiaoxi.setText(xiaoxilist.get(position).getTitle()+" "+xiaoxilist.get(position).getMsg());
		viewHolder.time_wodexiaoxi.setText(xiaoxilist.get(position).getDate());
		return convertView;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<XiaoXi> getXiaoxilist() {
		return xiaoxilist;
	}

	class ViewHolder {
		TextView title_wodexiaoxi,time_wodexiaoxi;
	}
}
