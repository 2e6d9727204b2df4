package com.seldarel.nabel.witness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seldarel.imagefolder.Image.ImageFolderActivity;
import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.witness.SearchTopicActivity;
import com.seldarel.nabel.activity.witness.SendPostActivity;
import com.seldarel.nabel.activity.witness.WitnessActivity;
import com.seldarel.nabel.adapter.WitnessAdapter;
import com.seldarel.nabel.bean.WitnessBean;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import backend.BackendServer;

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

    static void picture(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
