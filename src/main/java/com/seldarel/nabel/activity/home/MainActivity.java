/*
 * Home screen. The base class calls initView, which binds the views, starts the sync service and
 * registers for EventBus progress events and the local push broadcast; onDestroy undoes both
 * registrations. onResume shows each part's sync flag from preferences, and progress events later
 * overwrite those lines with image counts. onResume and onPause switch isForeground for the push
 * receiver.
 */
package com.seldarel.nabel.activity.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.DrawerActivity;
import com.seldarel.nabel.bean.MessageEvent;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.service.DownService;
import com.seldarel.nabel.utils.SpUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页：品牌名、欢迎语和数据同步进度；启动数据同步服务，并显示前台时收到的推送消息。
 */
public class MainActivity extends DrawerActivity {
    /**
     * The push receiver forwards custom messages only while this is true.
     */
    public static boolean isForeground = false;
    /**
     * Must match the action the push receiver sends through LocalBroadcastManager; the two keys
     * below name its extras.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.seldarel.nabel.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    private TextView tv_welcome;
    private TextView tv_product_state;
    private TextView tv_case_state;
    private TextView tv_template_state;
    private TextView tv_message;
    private MessageReceiver mMessageReceiver;

    public static void newIntent(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int initLayoutRes() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        bindToolbar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.iv_menu).setOnClickListener(new MenuOnClickListener());
        tv_welcome = findViewById(R.id.tv_welcome);
        tv_product_state = findViewById(R.id.tv_product_state);
        tv_case_state = findViewById(R.id.tv_case_state);
        tv_template_state = findViewById(R.id.tv_template_state);
        tv_message = findViewById(R.id.tv_message);

        // loginBean comes from the base class; without a real name the layout's own welcome text
        // stays.
        if (loginBean != null && !TextUtils.isEmpty(loginBean.getRealname())) {
            tv_welcome.setText("欢迎您，" + loginBean.getRealname());
        }

        // Products, cases and templates are synced for offline use by this service.
        startService(new Intent(this, DownService.class));
        EventBus.getDefault().register(this);
        registerMessageReceiver();
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, so the flag is already true while the base class resumes.
        isForeground = true;
        super.onResume();
        // Refreshed on every return, since the service can finish a part while the screen is away.
        showSyncState();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both registrations are undone, so no event or broadcast reaches a destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The data flags the sync service sets once each part is complete ("1").
     */
    private void showSyncState() {
        SpUtils spUtils = AppApplication.getInstance().getSpUtils();
        // A missing value falls back to "2", so a part never written counts as still syncing; only
        // "1" reads as synced.
        tv_product_state.setText("1".equals(spUtils.getString("sp_product_is", "2")) ? "产品数据：已同步" : "产品数据：同步中");
        tv_case_state.setText("1".equals(spUtils.getString("sp_case_is", "2")) ? "案例数据：已同步" : "案例数据：同步中");
        tv_template_state.setText("1".equals(spUtils.getString("sp_template_img_is", "2")) ? "展厅模板：已同步" : "展厅模板：同步中");
    }

    /**
     * Image download progress from the sync service: codes 2, 6 and 12 carry the done count and
     * the total for products, cases and templates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Map<String, Object> map = event.getMap();
        // Events without a map are ignored.
        if (map == null) {
            return;
        }
        switch (event.getType_code()) {
            case Constants.EV_PRODUCT_NUM:
                // Example: a count of 30 and a sum of 120 show 产品图片：30/120; a missing key prints
                // null.
                tv_product_state.setText("产品图片：" + map.get("product_img_count") + "/" + map.get("product_img_sum"));
                break;
            case Constants.EV_CASE_NUM:
                tv_case_state.setText("案例图片：" + map.get("case_img_count") + "/" + map.get("case_img_sum"));
                break;
            case Constants.EV_TEMPLATE_NUM:
                tv_template_state.setText("展厅模板：" + map.get("template_img_count") + "/" + map.get("template_img_sum"));
                // Any other type code leaves the text unchanged.
                break;
        }
    }

    private void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Custom push messages, sent on by jpush.MyReceiver while this screen is in front.
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits the action; the check keeps other intents out if the
            // receiver is reused.
            if (!MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                return;
            }
            String message = intent.getStringExtra(KEY_MESSAGE);
            String extras = intent.getStringExtra(KEY_EXTRAS);
            // Example: message hello with extras {"id":1} shows 新消息：hello, then the extras on a
            // second line.
            StringBuilder text = new StringBuilder("新消息：").append(message);
            if (!TextUtils.isEmpty(extras)) {
                text.append("\n").append(extras);
            }
            tv_message.setText(text);
            // Each new message replaces the one shown before.
            tv_message.setVisibility(View.VISIBLE);
        }
    }
}
