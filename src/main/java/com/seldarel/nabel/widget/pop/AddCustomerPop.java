/*
 * Shows a 300 by 300 dp popup with a counter that the user can raise, or lower as far as 1, and
 * passes the chosen count as text to a callback when the start button is pressed. initView links
 * each child view to this class's onClick and sets the counter back to 1. onClick keeps num and
 * its label in step.
 */
package com.seldarel.nabel.widget.pop;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldarel.nabel.R;
import com.seldarel.nabel.interfaces.BaseCallback;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.ToastUtils;

public class AddCustomerPop extends BasePopupWindow {
    private Button btn_start;
    private ImageView iv_close;
    private ImageButton tv_sub, tv_add;
    private TextView tv_num;
    private BaseCallback mCallback;

    /**
     * Current count. It starts at 1, and onClick never lets it drop below 1.
     */
    private int num = 1;

    public AddCustomerPop(Context context, View popview) {
        super(context, popview);
        // Converts 300 dp to pixels for the current screen density, so the window keeps the same
        // physical size on different screens.
        setWidth(ConvertUtils.dp2px(300, getContext()));
        setHeight(ConvertUtils.dp2px(300, getContext()));
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initView(View popView) {
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        tv_sub = (ImageButton) findViewById(R.id.tv_sub);
        tv_sub.setOnClickListener(this);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_num.setOnClickListener(this);
        tv_add = (ImageButton) findViewById(R.id.tv_add);
        tv_add.setOnClickListener(this);
        btn_start = (Button) findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);

        // Resetting here means the counter and its label both start from 1 whenever the views are
        // set up.
        num = 1;
        tv_num.setText(String.valueOf(num));
    }

    @Override
    public void setPopupOnKeyListener(View popView) {

    }

    public void setCallback(BaseCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sub:
                // The count only goes down while it is above 1. For example, 2 becomes 1; pressing
                // again at 1 shows the toast and num stays 1.
                if (num > 1) {
                    num--;
                } else {
                    ToastUtils.showToast("至少需要一个客户");
                }
                tv_num.setText(String.valueOf(num));
                break;
            case R.id.tv_add:
                num++;
                tv_num.setText(String.valueOf(num));
                break;
            case R.id.btn_start:
                if (mCallback != null) {
                    // Sends code 200 with the label text, for example "3". dismiss is called only
                    // inside this null check, so with no callback set the popup stays open.
                    mCallback.callback(200, tv_num.getText().toString());
                    dismiss();
                }
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }
}
