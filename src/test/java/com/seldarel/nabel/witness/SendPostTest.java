package com.seldarel.nabel.witness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seldarel.imagefolder.Image.ImageFolderActivity;
import com.seldarel.imagefolder.video.ShowLocalVideoListActivity;
import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.brand.JZExoPlayer;
import com.seldarel.nabel.activity.utils.VideoDetailActivity;
import com.seldarel.nabel.activity.witness.SearchTopicActivity;
import com.seldarel.nabel.activity.witness.SendPostActivity;
import com.seldarel.nabel.activity.witness.WitnessActivity;
import com.seldarel.nabel.adapter.WitnessAdapter;
import com.seldarel.nabel.bean.WitnessBean;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.net.OOSManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import backend.BackendServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import cn.jzvd.JZMediaManager;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = NumericAddresses.class)
public class SendPostTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestEnv.startBackend();
        // An IP endpoint makes the OSS client send a Host header OOSManager never sets (null);
        // a host name sends PUT /<key> to the endpoint.
        OOSManager.P_ENDPOINT = server.url().replace("127.0.0.1", "localhost");
        TestEnv.login("13800000001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Job 7: text, two images from the picker, a new topic and the address; uploaded, first on the feed. */
    @Test
    public void postWithImagesTopicAndAddress() throws Exception {
        File[] saved = new File(Constants.DIR_IMAGE).listFiles();
        for (int i = 0; saved != null && i < saved.length; i++) saved[i].delete();
        File camera = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        picture(new File(camera, "a.jpg"), Color.RED);
        picture(new File(camera, "b.jpg"), Color.BLUE);
        WitnessActivity feed = Feed.open();
        feed.findViewById(R.id.tv_post).performClick();
        Intent postRequest = shadowOf(feed).peekNextStartedActivityForResult().intent;
        SendPostActivity post = Feed.start(feed, SendPostActivity.class);
        ((EditText) post.findViewById(R.id.et_theme)).setText("新展厅完工");

        tapUploadTile(post);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_img).performClick();
        Intent pick = shadowOf(post).peekNextStartedActivityForResult().intent;
        ImageFolderActivity folder = Feed.start(post, ImageFolderActivity.class);
        assertTrue(TestEnv.idleUntil(() -> Feed.count(folder) == 2, 10000));
        Feed.row(folder, 0).performClick();
        Feed.row(folder, 1).performClick();
        folder.findViewById(R.id.tv_done).performClick();
        back(post, pick, folder);
        assertEquals(3, ((RecyclerView) post.findViewById(R.id.recycler_view_img)).getAdapter().getItemCount());

        post.findViewById(R.id.iv_add_topic).performClick();
        Intent topicRequest = shadowOf(post).peekNextStartedActivityForResult().intent;
        SearchTopicActivity topics = Feed.start(post, SearchTopicActivity.class);
        TestEnv.idleUntil(() -> Feed.count(topics) == 3, 10000);
        ((EditText) topics.findViewById(R.id.et_search)).setText(" 全屋定制 ");
        topics.findViewById(R.id.tv_search).performClick();
        assertTrue(TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok) != null, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(TestEnv.idleUntil(() -> Feed.count(topics) == 1, 10000));
        Feed.row(topics, 0).performClick();
        back(post, topicRequest, topics);

        post.findViewById(R.id.iv_location).performClick();
        TextView address = post.findViewById(R.id.et_location_content);
        assertTrue(TestEnv.idleUntil(() -> address.getText().length() > 0, 10000));

        post.findViewById(R.id.tv_send).performClick();
        assertTrue(TestEnv.idleUntil(post::isFinishing, 20000));
        back(feed, postRequest, post);
        assertTrue(TestEnv.idleUntil(() -> Feed.texts(Feed.row(feed, 0)).contains("新展厅完工"), 10000));
        View first = Feed.row(feed, 0);
        assertTrue(Feed.texts(first).contains("# 全屋定制 #"));
        assertEquals(address.getText().toString(), ((TextView) first.findViewById(R.id.tv_place)).getText().toString());
        WitnessBean bean = ((WitnessAdapter) Feed.list(feed).getAdapter()).getItem(0);
        assertEquals(2, bean.getImg_list().size());
        for (String path : bean.getImg_list()) {
            HttpURLConnection c = (HttpURLConnection) new URL(ApiManager.createImgURL(path, ApiManager.IMG_T)).openConnection();
            try (InputStream in = c.getInputStream()) {
                assertEquals(200, c.getResponseCode());
                assertTrue(BitmapFactory.decodeStream(in) != null);
            }
        }
    }

    /** Jobs 7 and 9: one video from the local video list, uploaded; on the feed it plays in the video screen. */
    @Test
    public void postWithVideoAndPlayIt() throws Exception {
        byte[] bytes = Files.readAllBytes(new File("stubs/server/data/media/witness/w3.mp4").toPath());
        video("clip.mp4", 12000, bytes);
        video("long.mp4", 40000, bytes);
        WitnessActivity feed = Feed.open();
        feed.findViewById(R.id.tv_post).performClick();
        Intent postRequest = shadowOf(feed).peekNextStartedActivityForResult().intent;
        SendPostActivity post = Feed.start(feed, SendPostActivity.class);
        ((EditText) post.findViewById(R.id.et_theme)).setText("样板间视频");
        tapUploadTile(post);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_video).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_local).performClick();
        Intent pick = shadowOf(post).peekNextStartedActivityForResult().intent;
        assertEquals(30000L, pick.getLongExtra("time", 0));
        ShowLocalVideoListActivity videos = Feed.start(post, ShowLocalVideoListActivity.class);
        RecyclerView list = videos.findViewById(R.id.recyclerView);
        assertTrue(TestEnv.idleUntil(() -> list.getAdapter().getItemCount() == 1, 10000));
        TestEnv.idle(50);
        assertEquals("clip.mp4", TestEnv.texts(list).get(0));
        list.getChildAt(0).performClick();
        back(post, pick, videos);
        assertEquals(View.VISIBLE, post.findViewById(R.id.rlt_video_view_container).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.recycler_view_img).getVisibility());

        post.findViewById(R.id.tv_send).performClick();
        assertTrue(TestEnv.idleUntil(post::isFinishing, 20000));
        back(feed, postRequest, post);
        assertTrue(TestEnv.idleUntil(() -> Feed.texts(Feed.row(feed, 0)).contains("样板间视频"), 10000));
        Feed.row(feed, 0).findViewById(R.id.iv_video).performClick();
        VideoDetailActivity player = Feed.start(feed, VideoDetailActivity.class);
        String url = (String) ApiManager.createImgURL(player.getIntent().getStringExtra("video_path"));
        assertTrue(url.startsWith(server.url() + "witness/") && url.endsWith(".mp4"));
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        assertTrue(Arrays.equals(bytes, served));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(12000, 0));
        JzvdStd jz = player.findViewById(R.id.jz_video);
        assertEquals(Jzvd.CURRENT_STATE_PREPARING, jz.currentState);
        assertTrue(JZMediaManager.instance().jzMediaInterface instanceof JZExoPlayer);
        // The platform hands the player its surface (Robolectric draws no texture views).
        JZMediaManager.instance().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        assertTrue(TestEnv.idleUntil(() -> jz.currentState == Jzvd.CURRENT_STATE_PLAYING, 10000));
    }

    /** Nothing to post gives the code's message; a failed image upload says so and allows a retry. */
    @Test
    public void nothingToPostAndFailedUpload() throws Exception {
        WitnessActivity feed = Feed.open();
        feed.findViewById(R.id.tv_post).performClick();
        SendPostActivity post = Feed.start(feed, SendPostActivity.class);
        TextView send = post.findViewById(R.id.tv_send);
        assertFalse(send.isEnabled());
        send.performClick();
        assertEquals("需要添加视频或图片", Feed.toast());

        File image = new File(post.getCacheDir(), "c.jpg");
        picture(image, Color.GREEN);
        tapUploadTile(post);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_img).performClick();
        Intent pick = shadowOf(post).peekNextStartedActivityForResult().intent;
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("choose_images", image.getPath()));
        assertTrue(send.isEnabled());
        server.stop();
        send.performClick();
        assertFalse(send.isEnabled());
        assertTrue(Feed.waitToast("图片上传失败，请重新上传"));
        assertTrue(TestEnv.idleUntil(send::isEnabled, 5000));
        assertFalse(post.isFinishing());
    }

    static void tapUploadTile(SendPostActivity post) {
        RecyclerView images = post.findViewById(R.id.recycler_view_img);
        TestEnv.idle(50);
        View tile = images.getChildAt(images.getChildCount() - 1);
        tile.findViewById(R.id.iv_cover).performClick();
    }

    /** Hands a finished screen's result back to the one that started it for a result. */
    static void back(Activity to, Intent request, Activity from) {
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        TestEnv.idle(50);
    }

    /** A video in the media store, as the camera app leaves it. */
    static void video(String name, long millis, byte[] data) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Video.Media.DURATION, millis);
        v.put(MediaStore.Video.Media.SIZE, data.length);
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data);
        }
    }

    static void picture(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
