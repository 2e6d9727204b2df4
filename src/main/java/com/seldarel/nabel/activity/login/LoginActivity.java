/*
 * Entry screen that steps aside when a user token is stored: onCreate asks LoginManager for the
 * token and, if it is non-empty, starts MainActivity and finishes before any layout is set.
 * Otherwise it builds a two-page ViewPager holding the login and register fragments and ties the
 * TabLayout to that pager, so the tabs follow the pager's pages.
 */
package com.seldarel.nabel.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.activity.home.MainActivity;
import com.seldarel.nabel.adapter.FragmentAdapter;
import com.seldarel.nabel.bean.FragmentItem;
import com.seldarel.nabel.fragment.LoginFragment;
import com.seldarel.nabel.fragment.RegisterFragment;
import com.seldarel.nabel.net.LoginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页 / 登录页：已保存 token 时直接进入首页，否则显示“登录”“注册”两个标签页。
 */
public class LoginActivity extends BaseActivity {

    /**
     * Opened when the session has ended (see DialogCallback): the screens below it belonged to
     * that session, so they are cleared.
     */
    public static void newIntent(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TASK works only together with NEW_TASK; together they drop every activity already
        // in the task, so Back from this screen leaves the app instead of returning to the ended
        // session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored token means the user is still signed in.
        if (!TextUtils.isEmpty(LoginManager.getInstance().getUserToken())) {
            MainActivity.newIntent(this);
            // Finishing removes this screen from the stack, so Back from MainActivity does not
            // land on the login page.
            finish();
            // Returning here skips setContentView and the pager setup, because a finishing
            // activity never shows them.
            return;
        }
        setContentView(R.layout.activity_login);

        List<FragmentItem> items = new ArrayList<>();
        items.add(new FragmentItem("登录", LoginFragment.newInstance()));
        items.add(new FragmentItem("注册", RegisterFragment.newInstance()));

        ViewPager vp = findViewById(R.id.vp);
        vp.setAdapter(new FragmentAdapter(getSupportFragmentManager(), items));
        TabLayout tablayout = findViewById(R.id.tablayout);
        tablayout.setupWithViewPager(vp);
    }
}
