/*
 * A list adapter that turns each string map in its row list into a package-deal row: image, name,
 * current price, struck-through original price, up to three labels, and a tap target that opens
 * ChaozhiTaocanChanpinActivity for that item. Callers fill rows through getXichelist, since the
 * adapter has no setter; getCount, getItem, getView and the click listener all read that same
 * list. getView reuses recycled row views through a ViewHolder stored in the view's tag. The tap
 * handler reads the list only when the row is tapped, not when it is bound.
 */
package com.norlafen.norlafen.shouye;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlafen.norlafen.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ChaozhiTaocanAdapter extends BaseAdapter {
	
	Context context;
	ImageLoader imageloader=ImageLoader.getInstance();
	/**
	 * Each row map is read by key: goodsImg, goodName, price, originalPrice and labs for display,
	 * and goodId, storeId, storeAddress and storeLocation when tapped.
	 */
	ArrayList<HashMap<String,String>>xichelist=new ArrayList<HashMap<String,String>>();
	
	public ChaozhiTaocanAdapter(Context context) {
		super();
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// An empty list gives zero rows, so getView is not called.
		return xichelist!=null?xichelist.size():0;
	}

	@Override
	public Object getItem(int position) {
		return xichelist!=null?xichelist.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than staying with an
		// item.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;; 
        // findViewById runs only when a row view is first inflated; its holder is kept in the tag
        // for later reuse.
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.chaozhitaocan_listitem, null);
            
            viewHolder.fuwupingjia_image=(ImageView)convertView.findViewById(R.id.fuwupingjia_image);
            viewHolder.dianming_fuwupingjia=(TextView)convertView.findViewById(R.id.dianming_fuwupingjia);
            viewHolder.chaochitaocanitem_xianjia=(TextView)convertView.findViewById(R.id.chaochitaocanitem_xianjia);
            viewHolder.chaochitaocanitem_yuanjia=(TextView)convertView.findViewById(R.id.chaochitaocanitem_yuanjia);
            viewHolder.taocanlab1=(TextView)convertView.findViewById(R.id.taocanlab1);
            viewHolder.taocanlab2=(TextView)convertView.findViewById(R.id.taocanlab2);
            viewHolder.taocanlab3=(TextView)convertView.findViewById(R.id.taocanlab3);
            viewHolder.daodianxiche_listitem_rootlinearlayout=(LinearLayout)convertView.findViewById(R.id.daodianxiche_listitem_rootlinearlayout);
            
            convertView.setTag(viewHolder);
        }else{
            // This depends on every inflated view having been given its holder tag above.
            viewHolder=(ViewHolder)convertView.getTag();
        } 

        // Any exception while binding is printed, and the partly bound view is still returned.
        try{
            imageloader.displayImage(xichelist.get(position).get("goodsImg"), viewHolder.fuwupingjia_image);
            viewHolder.dianming_fuwupingjia.setText(xichelist.get(position).get("goodName"));
            // String concatenation turns a missing price into the text "￥null".
            viewHolder.chaochitaocanitem_xianjia.setText("￥"+xichelist.get(position).get("price")); 
            viewHolder.chaochitaocanitem_yuanjia.setText("￥"+xichelist.get(position).get("originalPrice")); 
            // Strikes through the original price so it reads as the old price next to the current
            // one; the paint's other flags stay.
            viewHolder.chaochitaocanitem_yuanjia.getPaint().setFlags(viewHolder.chaochitaocanitem_yuanjia.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            
            String labs=xichelist.get(position).get("labs");
            // Only the first three comma-separated labels are shown. For example, "a,b,c,d" fills
            // taocanlab1 to taocanlab3 and drops "d". An item without labels shows none.
            String[] labsitem=labs == null ? new String[0] : labs.split(",");
            // A recycled row may still show the labels of its last item.
            viewHolder.taocanlab1.setVisibility(View.GONE);
            viewHolder.taocanlab2.setVisibility(View.GONE);
            viewHolder.taocanlab3.setVisibility(View.GONE);
            
            // Java's split drops trailing empty strings, so "a,b," gives two labels, while "a,,b"
            // gives three, the middle one blank.
            for(int i=0; i<labsitem.length;i++){
            	if(i==0){
            		viewHolder.taocanlab1.setVisibility(View.VISIBLE);
            		viewHolder.taocanlab1.setText(labsitem[0]);
            	}
            	if(i==1){
            		viewHolder.taocanlab2.setVisibility(View.VISIBLE);
            		viewHolder.taocanlab2.setText(labsitem[1]);
            	}
            	if(i==2){
            		viewHolder.taocanlab3.setVisibility(View.VISIBLE);
            		viewHolder.taocanlab3.setText(labsitem[2]);
            	}
            }
            
            // Setting a new listener on each bind replaces the one a recycled row had for its
            // earlier item.
            viewHolder.daodianxiche_listitem_rootlinearlayout.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Intent intent=new Intent(context, ChaozhiTaocanChanpinActivity.class);
    	            // The position is looked up again when the row is tapped, so all four keys
    	            // must be present then; the try around binding does not cover this listener,
    	            // because it runs later.
    	            intent.putExtra("goodId", xichelist.get(position).get("goodId").toString());
    	            intent.putExtra("storeId", xichelist.get(position).get("storeId").toString());
    	            intent.putExtra("storeAddress", xichelist.get(position).get("storeAddress").toString());
    	            intent.putExtra("storeLocation", xichelist.get(position).get("storeLocation").toString());
    	            // The context may not be an Activity, and starting an activity from a
    	            // non-Activity context requires this flag.
    	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	            context.startActivity(intent);
    			}
    		});
            
            return convertView;

        }catch(Exception e){
            e.printStackTrace();
        }     
		return convertView;
	}
	
	/**
	 * Holds the row's child views so that reuse skips the lookups.
	 */
	class ViewHolder{
        ImageView fuwupingjia_image;
        TextView dianming_fuwupingjia;
        TextView chaochitaocanitem_xianjia;
        TextView chaochitaocanitem_yuanjia;
        TextView taocanlab1;
        TextView taocanlab2;
        TextView taocanlab3;
        LinearLayout daodianxiche_listitem_rootlinearlayout;
    }
	/**
	 * Returns the live list, not a copy, so changes made through it appear in the next getCount
	 * and getView.
	 */
	public ArrayList<HashMap<String, String>> getXichelist() {
		return xichelist;
	}

	
}
