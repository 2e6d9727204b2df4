/*
 * A dialog-style popup with a close icon, a time label and up to four action buttons, whose texts
 * come from setData. Each button click goes to the registered callback with status 200 and the
 * button's action code, and the close icon only dismisses. setData uses the views looked up in
 * initView, so it can only run after initView has filled them.
 */
package com.seldarel.nabel.widget.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldarel.nabel.R;
import com.seldarel.nabel.interfaces.BaseCallback;
import com.seldarel.nabel.utils.ConvertUtils;

public class MineSubmitPop extends BasePopupWindow  {

    /**
     * Action codes, one per button, passed as the second argument of the callback so a single
     * callback can tell the buttons apart.
     */
    public static final int FINISHCUSTOMER=1;
    public static final int SEERECORD=2;
    public static final int SUBMIT=3;
    public static final int CANCEL = 4;
    private ImageView mIvClose;
    private TextView mTvTime;
    private Button mBtnFinishCustomer;
    private Button mBtnSeeRecord;
    private Button mBtnSubmit;
    private Button mBtnCancel;
    private BaseCallback mCallback;

    public MineSubmitPop(Context context, View view) {
        super(context,view);
        // Width is fixed at 300 dp converted to pixels for the device density, and height wraps
        // the content.
        setWidth(ConvertUtils.dp2px(300,getContext()));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Four-text variant for screens without a submit action: the submit button is hidden. The
     * five-text variant below does not change visibility, so it leaves the button as it is.
     */
    public void setData(String time,String finishCustomerButtonText,String seeRecordButtonText,String cancel) {
        mTvTime.setText(time);
        mBtnFinishCustomer.setText(finishCustomerButtonText);
        mBtnSeeRecord.setText(seeRecordButtonText);
        mBtnCancel.setText(cancel);
        mBtnSubmit.setVisibility(View.GONE);
    }
    public void setData(String time,String finishCustomerButtonText,String seeRecordButtonText,String submitButtonText,String cancel) {
        mTvTime.setText(time);
        mBtnFinishCustomer.setText(finishCustomerButtonText);
        mBtnSeeRecord.setText(seeRecordButtonText);
        mBtnSubmit.setText(submitButtonText);
        mBtnCancel.setText(cancel);
    }

    /**
     * Exposes the time label so callers can update it after setData, for example for a running
     * time.
     */
    public TextView getTvTime() {
        return mTvTime;
    }

    @Override
    public void initView(View view) {
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(this);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mBtnFinishCustomer = (Button) findViewById(R.id.btn_finish_customer);
        mBtnFinishCustomer.setOnClickListener(this);
        mBtnSeeRecord = (Button) findViewById(R.id.btn_see_record);
        mBtnSeeRecord.setOnClickListener(this);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    public void initListener() {
    }

    @Override
    public void setPopupOnKeyListener(View view) {
    }

    public void setCallback(BaseCallback callback){
        mCallback = callback;
    }

    /**
     * The buttons never dismiss the popup themselves, so closing after an action is up to the
     * callback. With no callback set, button clicks do nothing, and only the close icon still
     * acts.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.btn_finish_customer:
                if(mCallback!=null){
                    mCallback.callback(200,FINISHCUSTOMER);
                }
                break;
            case R.id.btn_see_record:
                if(mCallback!=null){
                    mCallback.callback(200,SEERECORD);
                }
                break;
            case R.id.btn_submit:
                if(mCallback!=null){
                    mCallback.callback(200,SUBMIT);
                }
                break;
            case R.id.btn_cancel:
                if(mCallback!=null){
                    mCallback.callback(200,CANCEL);
                }
                break;
        }
    }

}
