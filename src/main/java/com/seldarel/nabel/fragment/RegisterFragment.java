/*
 * Runs a registration form with fields for phone number, SMS code, password, name, job title and
 * shop; the last two are chosen from lists loaded through PublicManager. Each list is fetched on
 * the first tap and kept in fields, so later taps reuse it, and each picker is built once and
 * refilled before it is shown. The code button calls LoginManager.getSms and, on success, starts a
 * 60-second countdown that keeps the button disabled. The register button's outcome depends on the
 * agreement checkbox, and the protocol and privacy links open WebViewActivity.
 */
package com.seldarel.nabel.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseFragment;
import com.seldarel.nabel.activity.home.WebViewActivity;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.JobTitle;
import com.seldarel.nabel.bean.LevelList;
import com.seldarel.nabel.bean.ListBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.LoginManager;
import com.seldarel.nabel.net.PublicManager;
import com.seldarel.nabel.widget.SuperTextView;

import java.util.List;

/**
 * All clicks go through one onClick, which dispatches on the view id.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    private EditText mEdtPhoneNum;
    private SuperTextView mTvGetCode;
    private EditText mEdtCode;
    private EditText mEdtPwd;
    private TextView mEdtJob;
    private TextView mEdtShop;
    private EditText mEdtName;
    private Button btn_register;
    private CheckBox checkbox;
    private View view;
    private OptionsPickerView<JobTitle> pvOptions;
    /**
     * Stays null until the first job fetch succeeds; selectJob treats null as not loaded yet.
     */
    private List<JobTitle> mJobList;
    /**
     * Set only inside showShopPick from mShops; selectShop uses it as its loaded flag.
     */
    private List<LevelList> mShopList;
    private OptionsPickerView<LevelList> shopOptions;
    /**
     * Holds the whole response wrapper, which showShopPick unwraps when it runs.
     */
    private ListBean<LevelList> mShops;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);
        // Views are bound before returning, so onClick can rely on the fields.
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        mEdtPhoneNum = (EditText) view.findViewById(R.id.edt_phone_num);
        mTvGetCode = (SuperTextView) view.findViewById(R.id.tv_get_code);
        mTvGetCode.setOnClickListener(this);
        mEdtCode = (EditText) view.findViewById(R.id.edt_code);
        mEdtPwd = (EditText) view.findViewById(R.id.edt_pwd);
        mEdtJob = view.findViewById(R.id.edt_job);
        mEdtShop = view.findViewById(R.id.edt_shop);
        mEdtName = view.findViewById(R.id.edt_user_name);
        btn_register = view.findViewById(R.id.btn_register);
        checkbox = view.findViewById(R.id.checkbox);

        mEdtJob.setOnClickListener(this);
        mEdtShop.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        // These two links need no field; only their ids are checked in onClick.
        view.findViewById(R.id.tv_protocol).setOnClickListener(this);
        view.findViewById(R.id.tv_privacy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids without a case are ignored.
        switch (v.getId()) {
            case R.id.tv_protocol:
                // 跳转到协议
                WebViewActivity.newIntent(getContext(), "https://www.docs-host.example/app/protocol.html", "用户服务协议");
                break;
            case R.id.tv_privacy:
                // 隐私政策
                WebViewActivity.newIntent(getContext(), "https://www.docs-host.example/app/policy.html", "隐私政策");

                break;
            case R.id.edt_job:
                //个人职务
                selectJob();
                break;
            case R.id.edt_shop:
                //门店
                selectShop();
                break;
            case R.id.tv_get_code:
                getSmsCode();
                break;
            case R.id.btn_register:
                // 先验证
                if (checkbox.isChecked()) {
                    showToast("注册成功等待后台审核");
                } else {
                    showToast("请阅读《用户服务协议》和《隐私政策》");
                }
                break;
        }


    }

    private void selectShop() {
        // If the fetched data is null, showShopPick never sets mShopList, so the next tap fetches
        // again.
        if (mShopList != null) {
            showShopPick(mShops);
        } else {
            PublicManager.getInstance().getLevelList(new DialogCallback<BaseRespone<ListBean<LevelList>>>(_mActivity) {
                @Override
                public void onSuccess(Response<BaseRespone<ListBean<LevelList>>> response) {
                    BaseRespone<ListBean<LevelList>> body = response.body();
                    mShops = body.data;
                    showShopPick(mShops);
                }
            });

        }
    }

    private void showShopPick(ListBean<LevelList> levelListListBean) {
        if (shopOptions == null) {
            // The lambda reads mShopList when the user confirms, so it picks from the list set
            // most recently.
            shopOptions = new OptionsPickerBuilder(_mActivity, (option1, option2, option3, v) -> {
                //返回的分别是三个级别的选中位置
                LevelList levelList = mShopList.get(option1);
                mEdtShop.setText(levelList.getLevel_name());
            })
                    .setOptionsSelectChangeListener((options1, options2, options3) ->
                    {

                    })
                    .setSubmitText("确定")
                    .setCancelText("取消")
                    .setTitleText("门店选择")
                    .setSubCalSize(15)
                    .setTitleSize(18)
                    .setTitleColor(Color.BLACK)
                    .setSubmitColor(Color.parseColor("#FFC1A15E"))
                    .setCancelColor(Color.parseColor("#FF999999"))
                    .setTitleBgColor(Color.WHITE)
                    .setBgColor(Color.WHITE)
                    .setContentTextSize(18)
                    .setTextColorCenter(Color.parseColor("#FF333333"))
                    .setTextColorOut(Color.parseColor("#FF999999"))
                    .isCenterLabel(false)
                    .setCyclic(false, false, false)
                    .setSelectOptions(0, 1, 1)
                    .setOutSideCancelable(false)
                    .isDialog(false)
                    .isRestoreItem(true)
                    .build();
        }

        if (levelListListBean != null) {
            mShopList = levelListListBean.getList();
            // Set before every show, so reloaded data replaces the old entries.
            shopOptions.setPicker(mShopList, null, null);
            shopOptions.show();
        }
    }

    private void selectJob() {
        if (mJobList != null) {
            // Cached list: the picker opens again without a network call.
            showJobPick();
        } else {
            PublicManager.getInstance().getJobTitle(new DialogCallback<BaseRespone<ListBean<JobTitle>>>(_mActivity) {
                @Override
                public void onSuccess(Response<BaseRespone<ListBean<JobTitle>>> response) {
                    ListBean<JobTitle> data = response.body().data;
                    // getList may still be null, in which case showJobPick builds the picker but
                    // does not show it.
                    mJobList = data.getList();
                    showJobPick();
                }
            });

        }
    }

    private void showJobPick() {
        if (pvOptions == null) {
            pvOptions = new OptionsPickerBuilder(_mActivity, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    JobTitle jobTitle = mJobList.get(options1);
                    String text = jobTitle.getJobtitle();
                    mEdtJob.setText(text);
                    // The shop field is cleared because its meaning follows the job. Choosing
                    // "品牌服务商" sets the hint to "所属区域"; any other title sets it to "所属门店".
                    mEdtShop.setText("");
                    if (!TextUtils.isEmpty(text) && text.equals("品牌服务商")) {
                        mEdtShop.setHint("所属区域");
                    } else {
                        mEdtShop.setHint("所属门店");
                    }
                }
            })
                    .setOptionsSelectChangeListener((options1, options2, options3) ->
                    {

                    })
                    .setSubmitText("确定")
                    .setCancelText("取消")
                    .setTitleText("个人职能选择")
                    .setSubCalSize(15)
                    .setTitleSize(18)
                    .setTitleColor(Color.BLACK)
                    .setSubmitColor(Color.parseColor("#FFC1A15E"))
                    .setCancelColor(Color.parseColor("#FF999999"))
                    .setTitleBgColor(Color.WHITE)
                    .setBgColor(Color.WHITE)
                    .setContentTextSize(18)
                    .setTextColorCenter(Color.parseColor("#FF333333"))
                    .setTextColorOut(Color.parseColor("#FF999999"))
                    .isCenterLabel(false)
                    .setCyclic(false, false, false)
                    .setSelectOptions(0, 1, 1)
                    .setOutSideCancelable(false)
                    .isDialog(false)
                    .isRestoreItem(true)
                    .build();
        }

        // Guards against a null list from the server; without data the picker is not shown.
        if (mJobList != null) {
            pvOptions.setPicker(mJobList, null, null);
            pvOptions.show();
        }
    }

    /**
     * 60 000 ms in 1 000 ms steps. The field is created with the fragment, so calling start again
     * restarts the same countdown.
     */
    private CountDownTimer downTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (mTvGetCode != null) {
                mTvGetCode.setEnabled(false);
                // Integer division truncates, so 45 300 ms left shows "45秒".
                mTvGetCode.setText(String.format("%s秒", millisUntilFinished / 1000));}
        }

        @Override
        public void onFinish() {
            // Re-enabled only when the countdown runs to the end; cancel in onDestroy skips this.
            mTvGetCode.setEnabled(true);
            mTvGetCode.setText("重新获取");
        }
    };

    private void getSmsCode(){
        String phone = mEdtPhoneNum.getText().toString();
        // Only emptiness is checked here before the number is sent.
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
        } else {
            LoginManager.getInstance().getSms(phone,"1", new DialogCallback<BaseRespone<Void>>(_mActivity){
                @Override
                public void onSuccess(Response<BaseRespone<Void>> response) {
                    // Started only on success, so a failed request leaves the button enabled for
                    // another try.
                    downTimer.start();
                }

                @Override
                public boolean loadCache() {
                    return false;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled so no ticks arrive after the fragment is gone.
        downTimer.cancel();
    }
}
