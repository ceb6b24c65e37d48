/*
 * A compound LinearLayout that inflates R.layout.smartnumpick and uses its two SmartButton9 views
 * to step an integer shown in a TextView up or down. Each tap reads the count back from the
 * TextView text, changes it, writes it through dochangeNum and then reports it to the
 * OnNumChangeListener. The step-down handler stops at 1 and num starts at 1; setNum writes any
 * value straight to the field and the text.
 */
package com.norlafen.norlafen.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlafen.norlafen.R;

public class SmartNumPick extends LinearLayout {
    private SmartButton9 add;//加号
    private SmartButton9 sub;//减号
    private TextView tv;//数字显示
    /**
     * Current count, starting at 1; both constructors show it in tv before wiring the buttons.
     */
    private int num = 1;
    private OnNumChangeListener oncl;

    public SmartNumPick(Context context) {
        super(context);
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.smartnumpick, this);
        add = (SmartButton9)findViewById(R.id.add_smartpick);
        sub = (SmartButton9)findViewById(R.id.sub_smartpick);
        tv = (TextView)findViewById(R.id.text_smartpick);
        tv.setText(num+"");
        initListener();

    }

    public SmartNumPick(Context context, AttributeSet attrs) {
        super(context,attrs);
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.smartnumpick, this);
        add = (SmartButton9)findViewById(R.id.add_smartpick);
        sub = (SmartButton9)findViewById(R.id.sub_smartpick);
        tv = (TextView)findViewById(R.id.text_smartpick);
        tv.setText(num+"");
        initListener();
    }

    /**
     * Needs add, sub and tv already found, as both constructors ensure before calling it.
     */
    public void initListener(){

        add.setMyOnClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base is the displayed text, not the field, so a value put there by setNum
                // counts; text "3" becomes 4.
                num = Integer.parseInt(tv.getText().toString());
                num++;
                dochangeNum();
            }
        });
        sub.setMyOnClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                num = Integer.parseInt(tv.getText().toString());
                // At 1 the tap does nothing and the listener is not called; at 2 it drops to 1 and
                // reports.
                if (num != 1){
                    num--;
                    dochangeNum();
                }
            }
        });
    }

    public void dochangeNum(){

        // The text is set before the listener call, so the display changes even if that call
        // throws; the exception is printed and swallowed.
        try{
            tv.setText(num+"");
            oncl.onNumChange(0,num);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public SmartButton9 getAdd() {
        return add;
    }

    public void setAdd(SmartButton9 add) {
        this.add = add;
    }

    public SmartButton9 getSub() {
        return sub;
    }

    public void setSub(SmartButton9 sub) {
        this.sub = sub;
    }

    public TextView getTv() {
        return tv;
    }

    public void setTv(TextView tv) {
        this.tv = tv;
    }

    public int getNum() {
        return num;
    }

    /**
     * Changes the field and the text but does not call the listener.
     */
    public void setNum(int num) {
        this.num = num;
        tv.setText(num+"");
    }

    public OnNumChangeListener getOncl() {
        return oncl;
    }

    public void setOncl(OnNumChangeListener oncl) {
        this.oncl = oncl;
    }

    public interface OnNumChangeListener{
        void onNumChange(int flag, int num);
    }
}
