/*
 * Lets the user pick one local video. onCreate reads an optional length limit in milliseconds and
 * sets up a list; a worker thread then runs queryVideos and hands the rows to the adapter on the
 * main thread. Each row shows a frame, a name, the length and the file size, and tapping it
 * returns that video's path and closes the screen.
 */
package com.seldarel.imagefolder.video;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.seldarel.nabel.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 本地视频选择：列出手机里时长不超过 time（毫秒）的视频，点选后以 path 返回（RESULT_OK）。
 */
public class ShowLocalVideoListActivity extends AppCompatActivity {
    public static final String TIME = "time";
    public static final String PATH = "path";

    private long maxTime;
    private TextView tv_empty;
    private VideoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video);
        // In milliseconds; 0, also the value used when the extra is missing, means no limit.
        maxTime = getIntent().getLongExtra(TIME, 0);

        findViewById(R.id.ll_back).setOnClickListener(v -> finish());
        tv_empty = findViewById(R.id.tv_empty);
        if (maxTime > 0) {
            // Example: 15000 gives 没有15秒以内的视频; integer division turns 15500 into 15 as well.
            // Without a limit the layout's own empty text stays.
            tv_empty.setText("没有" + maxTime / 1000 + "秒以内的视频");
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VideoAdapter();
        recyclerView.setAdapter(adapter);

        new Thread(() -> {
            List<Video> videos = queryVideos();
            runOnUiThread(() -> {
                // Dropped if the screen closed while the query ran.
                if (isFinishing()) return;
                adapter.setVideos(videos);
                // queryVideos never returns null, so this check is always safe to make.
                tv_empty.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
            });
        }).start();
    }

    /**
     * Videos in the media store, newest first; with a time limit only those no longer than it.
     */
    private List<Video> queryVideos() {
        List<Video> videos = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DISPLAY_NAME};
        String selection = null;
        String[] args = null;
        // The length filter runs inside the media store query; with no limit every video row is
        // read.
        if (maxTime > 0) {
            selection = MediaStore.Video.Media.DURATION + "<=?";
            // Example: a limit of 15000 becomes DURATION<=15000.
            args = new String[]{String.valueOf(maxTime)};
        }
        try (Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, selection, args, MediaStore.Video.Media.DATE_MODIFIED + " DESC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows without a path or with a deleted file are skipped.
                    if (TextUtils.isEmpty(path) || !new File(path).exists()) continue;
                    Video video = new Video();
                    video.path = path;
                    video.duration = cursor.getLong(1);
                    video.size = cursor.getLong(2);
                    video.name = cursor.getString(3);
                    videos.add(video);
                }
            }
        } catch (Exception e) {
            // On failure the rows read so far are returned, possibly none, and the empty text is
            // shown.
            e.printStackTrace();
        }
        return videos;
    }

    private void onVideoClick(Video video) {
        Intent data = new Intent();
        data.putExtra(PATH, video.path);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * duration is in milliseconds and size in bytes, as the media store gives them.
     */
    private static class Video {
        String path;
        String name;
        long duration;
        long size;
    }

    private class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {
        private List<Video> videos = new ArrayList<>();
        private RequestOptions options = new RequestOptions().centerCrop();

        void setVideos(List<Video> videos) {
            // Kept by reference; the list from queryVideos is never null.
            this.videos = videos;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_video, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Video video = videos.get(position);
            // Glide shows a frame of a local video file as its thumbnail.
            Glide.with(ShowLocalVideoListActivity.this).load(new File(video.path)).apply(options).into(holder.iv_cover);
            // Falls back to the file name when the store has no display name.
            holder.tv_name.setText(TextUtils.isEmpty(video.name) ? new File(video.path).getName() : video.name);
            long seconds = video.duration / 1000;
            // Example: 125400 ms gives 125 s and 02:05; minutes are not wrapped into hours, so
            // 3725 s shows as 62:05.
            holder.tv_info.setText(String.format(Locale.getDefault(), "%02d:%02d  %s", seconds / 60, seconds % 60,
                    Formatter.formatFileSize(ShowLocalVideoListActivity.this, video.size)));
            // A tap returns at once, with no confirmation.
            holder.itemView.setOnClickListener(v -> onVideoClick(video));
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            ImageView iv_cover;
            TextView tv_name;
            TextView tv_info;

            Holder(View itemView) {
                super(itemView);
                iv_cover = itemView.findViewById(R.id.iv_cover);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_info = itemView.findViewById(R.id.tv_info);
            }
        }
    }
}
