/*
 * Plays one video full-screen in a JzvdStd player backed by the JZExoPlayer media interface.
 * newIntent ignores empty paths. onCreate builds the play URL with ApiManager.createImgURL and
 * starts playback. Back presses go to the player first. onPause releases all players.
 */
package com.seldarel.nabel.activity.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.brand.JZExoPlayer;
import com.seldarel.nabel.net.ApiManager;

/**
 * Description：进入视频页面
 */
public class VideoDetailActivity extends AppCompatActivity {

    public static void newIntent(Context context, String video_path) {
        // An empty or null path opens no screen at all.
        if (TextUtils.isEmpty(video_path)) return;
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("video_path", video_path);
        context.startActivity(intent);
    }

    private JzvdStd mJzVideo;
    private ImageView iv_delete;

    private String video_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window features and flags are set before super.onCreate and setContentView, so the
        // screen starts with no title bar and no status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);

        mJzVideo = findViewById(R.id.jz_video);
        iv_delete = findViewById(R.id.iv_delete);

        // The media interface is set before setUp and startVideo, so this player plays through
        // JZExoPlayer.
        Jzvd.setMediaInterface(new JZExoPlayer());

        video_path = getIntent().getStringExtra("video_path");
        if (!TextUtils.isEmpty(video_path)) {
            // Playback starts only here, so a video released in onPause does not restart when the
            // screen resumes.
            mJzVideo.setUp((String) ApiManager.createImgURL(video_path), "", 0);
            mJzVideo.startVideo();
        }

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon goes through the same back handling, so it also lets the player
                // react first.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When JzvdStd.backPress reports the press as handled, the activity stays open.
        if (JzvdStd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // All videos are released before the base onPause runs, so playback stops whenever the
        // screen leaves the foreground.
        Jzvd.releaseAllVideos();
        super.onPause();
    }
}
