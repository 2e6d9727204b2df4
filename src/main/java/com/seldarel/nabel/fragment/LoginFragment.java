/*
 * Login screen that fills the form from a saved account, checks the input and signs the user in.
 * initView restores the account from a JSON User stored under ARG_USER_INFO, and the password too
 * when it was saved with the remember box ticked. login checks the account, the password and the
 * agreement checkbox in that order, then sends the request. On success, handlerData saves or
 * clears the stored User, hands the LoginBean to LoginManager and starts MainActivity, and then
 * the host activity finishes. Focus changes on the two fields toggle the selected state of their
 * icons.
 */
package com.seldarel.nabel.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.lzy.okgo.model.Response;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseFragment;
import com.seldarel.nabel.activity.home.MainActivity;
import com.seldarel.nabel.activity.home.WebViewActivity;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.LoginBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.LoginManager;
import com.seldarel.nabel.utils.ConvertGson;

import java.io.Serializable;

public class LoginFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Shared preferences key that holds the saved User as JSON; an empty string means nothing is
     * saved.
     */
    private static final String ARG_USER_INFO = "arg_user_info";

    private View view;
    private EditText mEdtAccount;
    private EditText mEdtPwd;
    private CheckBox mCbRecordPwd;
    private Button mBtnLogin;
    private ImageView mIvAccountIcon;
    private ImageView mIvPwdIcon;


    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initView(View view) {
        mIvAccountIcon = view.findViewById(R.id.iv_account_icon);
        mIvPwdIcon = view.findViewById(R.id.iv_pwd_icon);
        mEdtAccount = view.findViewById(R.id.edt_account);
        mEdtPwd = view.findViewById(R.id.edt_pwd);
        mCbRecordPwd = view.findViewById(R.id.cb_record_pwd);
        mBtnLogin = view.findViewById(R.id.btn_login);
        // Agreement checkbox; login refuses to send the request while it is unticked.
        checkbox = view.findViewById(R.id.checkbox);
        mBtnLogin.setOnClickListener(this);
        view.findViewById(R.id.tv_protocol).setOnClickListener(this);
        view.findViewById(R.id.tv_privacy).setOnClickListener(this);
        mEdtAccount.setOnFocusChangeListener(this);
        mEdtPwd.setOnFocusChangeListener(this);

        String userInfo = AppApplication.getInstance().getSpUtils().get(ARG_USER_INFO, "");
        if (!TextUtils.isEmpty(userInfo)) {
            // The account is always restored, but the password is restored only when the saved
            // isRecord is true.
            User user = ConvertGson.fromJson(userInfo, User.class);
            mEdtAccount.setText(user.accout);
            if (user.isRecord) {
                mCbRecordPwd.setChecked(true);
                mEdtPwd.setText(user.password);
            }
        }

        // Puts the cursor after any restored text: an 11-character account gets position 11, and
        // an empty field gets 0.
        mEdtAccount.setSelection(mEdtAccount.getText().toString().length());

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_protocol:
                // Both agreement links open the in-app web view with a page title.
                WebViewActivity.newIntent(getContext(),"https://docs.example/app/protocol.html","用户服务协议");
                break;
            case R.id.tv_privacy:
                WebViewActivity.newIntent(getContext(),"https://docs.example/app/policy.html","隐私政策");
                break;
        }
    }

    private String account;
    private String password;
    private CheckBox checkbox;

    private void login() {

        account = mEdtAccount.getText().toString();
        password = mEdtPwd.getText().toString();
        // Only the first failing check shows its toast, and nothing is sent until all three pass.
        if (TextUtils.isEmpty(account)) {
            showToast("请输入手机号");
        } else if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
        } else if (!checkbox.isChecked()) {
            showToast("请阅读《用户服务协议》和《隐私政策》");
        } else {
            // The third argument is the account with "_" appended; for example, the account "abc"
            // sends "abc_".
            LoginManager.getInstance().login(account, password, account+"_", new DialogCallback<BaseRespone<LoginBean>>(_mActivity) {
                @Override
                public void onSuccess(Response<BaseRespone<LoginBean>> response) {
                    LoginBean loginBean = response.body().data;
                    handlerData(loginBean);
                    // The activity finishes only after handlerData has started MainActivity.
                    _mActivity.finish();
                }
            });
        }
    }

    private void handlerData(LoginBean loginBean) {
        //保存用户信息
        if (mCbRecordPwd.isChecked()) {
            User user = new User(account, password, mCbRecordPwd.isChecked());
            AppApplication.getInstance().getSpUtils().put(ARG_USER_INFO, ConvertGson.toJson(user));
        } else {
            AppApplication.getInstance().getSpUtils().put(ARG_USER_INFO, "");
        }
        LoginManager.getInstance().setLoginBean(loginBean);
        startActivity(new Intent(mContext, MainActivity.class));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.edt_account:
                // Each field's icon shows the selected state only while that field has focus.
                mIvAccountIcon.setSelected(hasFocus);
                break;
            case R.id.edt_pwd:
                mIvPwdIcon.setSelected(hasFocus);
                break;
        }
    }

    /**
     * Gson maps these fields by name, so renaming accout, password or isRecord would stop
     * previously saved entries from filling them.
     */
    private class User implements Serializable {
        public String accout;
        public String password;
        public boolean isRecord;

        public User(String accout, String password, boolean isRecord) {
            this.accout = accout;
            this.password = password;
            this.isRecord = isRecord;
        }
    }
}
