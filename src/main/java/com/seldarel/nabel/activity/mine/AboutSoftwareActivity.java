/*
 * Shows the about screen: onCreate inflates the layout and wires the back row to a back-click
 * listener, and onClick routes the protocol and privacy rows to WebViewActivity, each with its own
 * fixed page and title.
 */
package com.seldarel.nabel.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.activity.home.WebViewActivity;

public class AboutSoftwareActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_black;

    /**
     * Starts this screen from any context and passes no extras, so onCreate reads nothing from the
     * intent.
     */
    public static void newIntent(Context context) {
        Intent intent = new Intent(context, AboutSoftwareActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_software);

        ll_black = findViewById(R.id.ll_black);
        ll_black.setOnClickListener(new OnBackClickListener());
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, and each known row opens its page in WebViewActivity under its
        // own title; any other id does nothing.
        switch (v.getId()) {
            case R.id.ll_protocol://协议
                WebViewActivity.newIntent(this, "https://www.app-vendor.example/app/protocol.html", "用户服务协议");
                break;
            case R.id.ll_privacy://隐私
                WebViewActivity.newIntent(this, "https://www.app-vendor.example/app/policy.html", "隐私政策");
                break;
            default:
                break;

        }
    }
}
