/*
 * Lets the user withdraw one case with a remark. The caller starts this screen for a result with
 * the case id, and the submit button sends that id and the trimmed remark through
 * CaseManager.backCase. On success the screen shows a toast, sets RESULT_OK and finishes, so the
 * caller can refresh. The back row finishes without setting any result.
 */
package com.seldarel.nabel.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.CaseManager;
import com.seldarel.nabel.utils.ToastUtils;

public class CaseRevocationActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_black;
    private TextView tv_submit;
    private String caseId;
    private EditText et_content;

    /**
     * Must be started with startActivityForResult so the caller receives RESULT_OK after a
     * successful withdrawal; requestCode comes back to the caller unchanged.
     */
    public static void newIntent(Activity activity, String caseId, int requestCode) {
        Intent intent = new Intent(activity, CaseRevocationActivity.class);
        intent.putExtra("caseId", caseId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_case_revocation);
        ll_black = findViewById(R.id.ll_black);
        tv_submit = findViewById(R.id.tv_submit);
        et_content = findViewById(R.id.et_content);

        ll_black.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        caseId = getIntent().getStringExtra("caseId");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_black:
                finish();
                break;
            case R.id.tv_submit:
                // The remark is trimmed, so one made only of spaces is sent as an empty string; no
                // length or emptiness check is made before sending.
                String content = et_content.getText().toString().trim();
                backCase(caseId, content);
                break;
            default:
                break;
        }
    }

    /**
     * 撤销案例
     */
    private void backCase(String id, String remark) {
        // The DialogCallback is built on this activity and only onSuccess is overridden, so on
        // failure this code neither sets a result nor finishes the screen.
        CaseManager.getInstance().backCase(id, remark, new DialogCallback<BaseRespone<String>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<String>> response) {
                ToastUtils.showShortToast("撤回成功");
                CaseRevocationActivity.this.setResult(Activity.RESULT_OK);
                CaseRevocationActivity.this.finish();
            }
        });
    }
}
