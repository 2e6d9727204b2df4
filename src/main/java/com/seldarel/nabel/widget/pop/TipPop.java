/*
 * A small popup that shows a message beside an icon and closes itself 1.5 seconds after each time
 * its text is set.
 */
package com.seldarel.nabel.widget.pop;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldarel.nabel.R;

public class TipPop extends BasePop {
    private ImageView tip_img;
    private TextView tip_text;

    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_FAILURE = 1;

    public TipPop(Context context){
        super(context);
        this.mContext = context;
        View view = View.inflate(context, R.layout.window_tip, null);
        tip_img = (ImageView)view.findViewById(R.id.tip_img);
        tip_text = (TextView)view.findViewById(R.id.tip_text);
        setContentView(view);
    }

    public void setTipStr(String tip_str){
        setTipStr(tip_str, TYPE_SUCCESS);
    }

    public void setTipStr(String tip_str, int type){
        tip_text.setText(tip_str);
        if (type == TYPE_SUCCESS) {
            tip_img.setImageResource(R.mipmap.icon_tip_success);
        } else if (type == TYPE_FAILURE) {
            tip_img.setImageResource(R.mipmap.icon_tip_success);
        } else {
            tip_img.setImageResource(R.mipmap.icon_tip_success);
        }
        // Every call schedules its own dismissal, so setting the text twice posts two dismiss
        // calls.
        delayDismiss();
    }

    private void delayDismiss() {
        // Posting on the image view runs dismiss on the UI thread after 1500 ms.
        tip_img.postDelayed(()-> dismiss(), 1500);
    }
}
