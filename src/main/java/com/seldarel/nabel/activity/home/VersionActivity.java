/*
 * Shows a static version screen whose only behaviour is a back control.
 */
package com.seldarel.nabel.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;

public class VersionActivity extends BaseActivity {
    public static void newIntent(Context context) {
        Intent intent = new Intent(context, VersionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        // The ll_black view acts as the back button through BaseActivity's OnBackClickListener.
        findViewById(R.id.ll_black).setOnClickListener(new OnBackClickListener());
    }
}
