/*
 * Robolectric tests of the witness community screens. Each test starts its own backend and logs
 * in, OSS uploads are pointed at that backend by host name, and NumericAddresses shadows
 * InetAddresses. Tests reach the feed from MainActivity through open() and pass intents and
 * results between screens with start(), request() and back(). openPost() stores the post screen's
 * request in the static postRequest, and send() later uses it to hand the result back to the feed.
 * count() and row() read the lists, while until() and untilToast() idle for up to 15 s on network
 * work; some tests stop the server or drop connectivity to reach failure paths.
 */
package com.seldarel.nabel.witness;

import static com.seldarel.nabel.TestEnv.texts;
import static org.junit.Assert.*;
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
import android.graphics.SurfaceTexture;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.InetAddresses;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore.Video.Media;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seldarel.imagefolder.Image.ImageFolderActivity;
import com.seldarel.imagefolder.video.ShowLocalVideoListActivity;
import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.brand.JZExoPlayer;
import com.seldarel.nabel.activity.home.MainActivity;
import com.seldarel.nabel.activity.utils.ShowImageActivity;
import com.seldarel.nabel.activity.utils.VideoDetailActivity;
import com.seldarel.nabel.activity.witness.MyFavActivity;
import com.seldarel.nabel.activity.witness.MyPostActivity;
import com.seldarel.nabel.activity.witness.SearchTopicActivity;
import com.seldarel.nabel.activity.witness.SearchWitnessActivity;
import com.seldarel.nabel.activity.witness.SendPostActivity;
import com.seldarel.nabel.activity.witness.TagWitnessActivity;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import cn.jzvd.JZMediaManager;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The witness community from the drawer, against the backend replacement, logged in as 王敏. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WitnessTest.NumericAddresses.class)
public class WitnessTest {
    /**
     * A new backend for every test, so the table edits one test makes never reach another.
     */
    private BackendServer server;
    /**
     * Set by openPost() and read by send(); it holds only the last post screen's request.
     */
    private static Intent postRequest;

    @Before
    public void setUp() {
        server = TestEnv.startBackend();
        TestEnv.login("13800000001", "123456");
        // With an IP endpoint the OSS client sends a Host header OOSManager never sets (null);
        // with a host name it sends PUT /<key> to the endpoint.
        OOSManager.P_ENDPOINT = server.url().replace("127.0.0.1", "localhost");
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the screens' runtime permission checks find camera, storage and
        // location already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // An enabled GPS provider gives the post screen's location request a provider to use.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Five a page; rows with topics, video, images, comments; load more (offline it keeps
     * the page), refresh; offline the cached list. */
    @Test
    public void feedPagesRefreshesAndShowsTheCacheOffline() {
        WitnessActivity feed = open();
        // The first page holds five posts.
        assertEquals(5, count(feed));
        View video = row(feed, 0);
        assertTrue(texts(video).containsAll(Arrays.asList("李强", "# 装修日记 #", "样板间施工过程记录")));
        assertEquals(View.VISIBLE, video.findViewById(R.id.iv_video).getVisibility());
        View images = row(feed, 2);
        // Row 2 has two images and starts with three comments; show all reveals the fourth and
        // relabels the control.
        assertEquals(2, ((RecyclerView) images.findViewById(R.id.rl_image)).getAdapter().getItemCount());
        RecyclerView comments = images.findViewById(R.id.rv_comment);
        TextView showAll = images.findViewById(R.id.tv_show_all);
        assertEquals(3, comments.getAdapter().getItemCount());
        showAll.performClick();
        assertEquals(4, comments.getAdapter().getItemCount());
        assertEquals("收起", showAll.getText().toString());

        // Scrolling to the last row first lets the upward drag reach the load-more footer.
        row(feed, 4);
        online(false);
        // Offline, load more shows the no-network toast and the list keeps its five rows.
        drag(feed, -600);
        assertEquals("当前没有网络连接，请检查网络并重试", toast());
        settle();
        assertEquals(5, count(feed));
        online(true);
        loadPage2(feed, 6);
        assertTrue(texts(row(feed, 5)).contains("新店开业，欢迎到店参观"));
        row(feed, 0);
        // Pulling down at the top reloads page 1, dropping the list back to five rows.
        drag(feed, 600);
        until(() -> count(feed) == 5);
        settle();

        online(false);
        // With both the network and the server gone, a newly opened feed can only show the cached
        // list.
        server.stop();
        WitnessActivity offline = open();
        assertEquals(5, count(offline));
        assertTrue(texts(row(offline, 0)).contains("样板间施工过程记录"));
    }

    /** Like and favourite follow the server; unreachable, the row stays. */
    @Test
    public void likeAndFavouriteFollowTheServer() {
        WitnessActivity feed = open();
        click(row(feed, 0), R.id.ll_thumb);
        // The like count shown comes back from the server; a second tap takes it back to 0.
        until(() -> "1".equals(text(feed, R.id.tv_thumb)));
        assertEquals(R.mipmap.icon_like_select, icon(feed, R.id.iv_thumb));
        click(row(feed, 0), R.id.ll_fav);
        until(() -> "1".equals(text(feed, R.id.tv_fav)));
        assertEquals(R.mipmap.icon_fav_select, icon(feed, R.id.iv_fac));
        click(row(feed, 0), R.id.ll_thumb);
        until(() -> "0".equals(text(feed, R.id.tv_thumb)));

        server.stop();
        click(row(feed, 0), R.id.ll_fav);
        // With the server stopped, the HTTP client's connect error is toasted and the row keeps
        // its favourite count and icon.
        until(() -> toast().startsWith("Failed to connect"));
        settle();
        assertEquals("1", text(feed, R.id.tv_fav));
        assertEquals(R.mipmap.icon_fav_select, icon(feed, R.id.iv_fac));
    }

    /** A comment shows under its post, deleting it removes it; page 2 was loaded before. */
    @Test
    public void commentShowsAndDeletingItRemovesIt() {
        WitnessActivity feed = open();
        loadPage2(feed, 6);
        // The comment box opens in a dialog; once the comment posts, the list reloads page 1, so
        // six rows drop back to five.
        click(row(feed, 0), R.id.ll_comments);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_send)).setText("铺得真平整");
        tap(R.id.tv_send);
        until(() -> texts(row(feed, 0)).toString().contains("王敏：铺得真平整"));
        assertEquals(5, count(feed));

        ((RecyclerView) row(feed, 0).findViewById(R.id.rv_comment)).getChildAt(0).performClick();
        // On one's own comment the dialog offers 删除, and the same tv_report view runs the delete.
        assertEquals("删除", dialogText());
        tap(R.id.tv_report);
        until(() -> "0".equals(text(feed, R.id.tv_comments)));
        assertFalse(texts(row(feed, 0)).toString().contains("铺得真平整"));
    }

    /** The share count follows the server; WeChat says it is not installed; the card is saved. */
    @Test
    public void shareCountsAndSavesTheCard() {
        WitnessActivity feed = open();
        click(row(feed, 1), R.id.ll_share);
        until(() -> popup() != null && popup().isShowing());
        // The share count of row 1 is taken from the server's reply to the share tap.
        assertEquals(2, ((WitnessAdapter) list(feed).getAdapter()).getItem(1).getShare_count());
        View card = popup().getContentView();
        click(card, R.id.tv_share_wechat);
        // WeChat is not installed on the Robolectric device, so that button only toasts.
        untilToast("您还没有安装微信");
        File folder = new File(Constants.SDCARD_SHARE);
        // Files are counted before saving, so the card must add exactly one file and close the
        // popup.
        int before = folder.exists() ? folder.list().length : 0;
        click(card, R.id.share_save);
        settle();
        assertEquals("图片保存成功", toast());
        assertFalse(popup().isShowing());
        assertEquals(before + 1, folder.list().length);
    }

    /** Another's post is reported; one's own is deleted and leaves the list (page 2 loaded). */
    @Test
    public void reportOthersAndDeleteOwnPost() {
        WitnessActivity feed = open();
        click(row(feed, 1), R.id.iv_menu);
        // Another user's post offers 举报; after page 2 loads, row 2 is the user's own post and
        // offers 删除.
        assertEquals("举报", dialogText());
        tap(R.id.tv_report);
        untilToast("举报成功，运营人员会进行审核");

        loadPage2(feed, 6);
        click(row(feed, 2), R.id.iv_menu);
        assertEquals("删除", dialogText());
        tap(R.id.tv_report);
        until(() -> !texts(row(feed, 2)).contains("王敏"));
        assertEquals(5, count(feed));
    }

    /** A topic picked in the search shows its posts; typed text with no topic searches, also
     * when the server has no topics (a null list). */
    @Test
    public void topicSearchAndTextSearch() {
        WitnessActivity feed = open();
        // search() returns how many topics matched the typed text; picking the match filters the
        // feed, and back restores it.
        assertEquals(1, search(feed, "装修"));
        until(() -> count(feed) == 1);
        assertTrue(texts(feed.findViewById(R.id.ll_bar_search)).contains("装修日记"));
        assertTrue(texts(row(feed, 0)).contains("样板间施工过程记录"));
        feed.onBackPressed();
        until(() -> count(feed) == 5);

        assertEquals(1, search(feed, "安装"));
        until(() -> count(feed) == 1);
        assertTrue(texts(row(feed, 0)).contains("客户反馈：安装师傅很专业"));

        JsonArray topics = server.table("witness_topics");
        while (topics.size() > 0) topics.remove(0);
        // The topics table was emptied in place, so the search screen gets no topics and offers
        // the typed text as its first row.
        click(feed, R.id.ll_search);
        SearchWitnessActivity none = start(feed, SearchWitnessActivity.class);
        // Waits for the loading dialog to close before typing.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(none, R.id.et_search, "安装");
        assertEquals("安装", texts(row(none, 0)).get(0));
    }

    /** Six more 装修日记 posts and a newer one that only names it, all by 李强: a topic picked in the
     * search then pages that topic, each post once; a favourite after a user's pull-up reloads page 1;
     * a user's search after a pull-up shows only matches. */
    @Test
    public void topicPagesAfterSearchAndUserSearchAfterPullUp() {
        // Posts 101 to 106 carry topic 2; post 107 only mentions the topic in its text.
        for (int i = 1; i <= 7; i++) {
            JsonObject w = new JsonObject();
            w.addProperty("id", String.valueOf(100 + i));
            w.addProperty("user_id", "2");
            w.addProperty("content", i == 7 ? "装修日记分享" : "装修第" + i + "天");
            w.addProperty("create_time", "2024-07-0" + i + " 10:00:00");
            w.add("topic_ids", new JsonArray());
            if (i < 7) w.getAsJsonArray("topic_ids").add("2");
            server.table("witness").add(w);
        }
        WitnessActivity feed = open();
        search(feed, "装修");
        until(() -> count(feed) == 5);
        loadPage2(feed, 7);
        Set<String> ids = new HashSet<>();
        for (WitnessBean b : ((WitnessAdapter) list(feed).getAdapter()).getData()) ids.add(b.getId());
        // Seven ids in the set and seven rows in the list mean every topic post shows up once and
        // 107 not at all.
        assertEquals(new HashSet<>(Arrays.asList("3", "101", "102", "103", "104", "105", "106")), ids);

        feed.onBackPressed();
        until(() -> count(feed) == 5);
        // The avatar opens that user's posts: five rows, then nine after the pull-up; a favourite
        // reloads page 1, and the search after paging again shows only matches.
        click(row(feed, 0), R.id.iv_head_img);
        TagWitnessActivity user = start(feed, TagWitnessActivity.class);
        until(() -> count(user) == 5);
        loadPage2(user, 9);
        click(row(user, 0), R.id.ll_fav);
        until(() -> count(user) == 5);
        loadPage2(user, 9);
        searchBox(user, "样板间", 1);
    }

    /** My posts, my favourites and one user's posts from the avatar, each with its search box;
     * a favourite in a topic picked there reloads that topic. */
    @Test
    public void myPostsFavouritesAndOneUsersPosts() {
        WitnessActivity feed = open();
        click(feed.findViewById(R.id.ll_bottom_tag), R.id.tv_myposts);
        MyPostActivity mine = start(feed, MyPostActivity.class);
        // My posts hold one post and my favourites one; removing that favourite leaves the list
        // empty.
        until(() -> count(mine) == 1);
        searchBox(mine, "不存在的内容", 0);

        click(feed.findViewById(R.id.ll_bottom_tag), R.id.tv_fav);
        MyFavActivity favs = start(feed, MyFavActivity.class);
        until(() -> count(favs) == 1);
        searchBox(favs, "样板间", 0);
        favs.onBackPressed();
        until(() -> count(favs) == 1);
        click(row(favs, 0), R.id.ll_fav);
        until(() -> count(favs) == 0);

        click(row(feed, 0), R.id.iv_head_img);
        TagWitnessActivity user = start(feed, TagWitnessActivity.class);
        until(() -> count(user) == 2);
        assertTrue(texts(user.getWindow().getDecorView()).contains("李强"));
        ((ViewGroup) row(user, 0).findViewById(R.id.tf_topic)).getChildAt(0).performClick();
        // The first topic tag on a user's row filters that screen to the topic; a favourite there
        // keeps the filter and marks is_fav, and back shows both posts again.
        until(() -> count(user) == 1);
        click(row(user, 0), R.id.ll_fav);
        until(() -> count(user) == 1 && "1".equals(((WitnessAdapter) list(user).getAdapter()).getItem(0).getIs_fav()));
        user.onBackPressed();
        until(() -> count(user) == 2);
        searchBox(user, "样板间", 1);
    }

    /** A post's image opens the viewer: swipe, counter, download to the share folder. */
    @Test
    public void imageViewerSwipesAndDownloads() {
        WitnessActivity feed = open();
        RecyclerView grid = row(feed, 2).findViewById(R.id.rl_image);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShowImageActivity viewer = start(feed, ShowImageActivity.class);
        TextView counter = viewer.findViewById(R.id.tv_count);
        // The counter is position / total; a 200 px left swipe moves to the second image.
        assertEquals("1/2", counter.getText().toString());
        swipe(viewer.findViewById(R.id.photoViewPager), -200, 0);
        settle();
        assertEquals("2/2", counter.getText().toString());
        File saved = new File(Constants.SDCARD_SHARE, "w1_2.jpg");
        // The file is deleted first so that the download writes it; a second download toasts that
        // the image is already saved.
        saved.delete();
        click(viewer, R.id.iv_download);
        untilToast("图片保存成功");
        assertTrue(saved.length() > 0);
        click(viewer, R.id.iv_download);
        assertEquals("图片已保存", toast());
    }

    /** Text, two images from the picker, a new topic, the address; uploaded, first on the
     * feed (page 2 was loaded before) with its images served. */
    @Test
    public void postWithImagesTopicAndAddress() throws Exception {
        File camera = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Two JPEGs in the camera folder give the image picker its rows.
        picture(new File(camera, "a.jpg"));
        picture(new File(camera, "b.jpg"));
        WitnessActivity feed = open();
        loadPage2(feed, 6);
        SendPostActivity post = openPost(feed);
        type(post, R.id.et_theme, "新展厅完工");

        addFromDialog(post, R.id.tv_img);
        Intent pick = request(post);
        ImageFolderActivity folder = start(post, ImageFolderActivity.class);
        until(() -> count(folder) >= 2);
        row(folder, 0).performClick();
        row(folder, 1).performClick();
        click(folder, R.id.tv_done);
        back(post, pick, folder);
        // Three cells are the two chosen images plus the upload tile.
        assertEquals(3, ((RecyclerView) post.findViewById(R.id.recycler_view_img)).getAdapter().getItemCount());

        click(post, R.id.iv_add_topic);
        Intent topicRequest = request(post);
        SearchTopicActivity topics = start(post, SearchTopicActivity.class);
        until(() -> count(topics) == 3);
        // The padded name matches none of the three topics; confirming the dialog creates the
        // topic as the single row.
        type(topics, R.id.et_search, " 全屋定制 ");
        click(topics, R.id.tv_search);
        until(() -> count(topics) == 0);
        tap(R.id.tv_ok);
        until(() -> count(topics) == 1);
        row(topics, 0).performClick();
        back(post, topicRequest, topics);

        click(post, R.id.iv_location);
        TextView address = post.findViewById(R.id.et_location_content);
        until(() -> address.getText().length() > 0);

        send(feed, post);
        until(() -> texts(row(feed, 0)).contains("新展厅完工"));
        // After the post the feed reloads page 1, so page 2's extra row is gone and the new post
        // comes first.
        assertEquals(5, count(feed));
        assertTrue(texts(row(feed, 0)).containsAll(Arrays.asList("# 全屋定制 #", address.getText().toString())));
        List<String> images = ((WitnessAdapter) list(feed).getAdapter()).getItem(0).getImg_list();
        assertEquals(2, images.size());
        for (String path : images) {
            // Each uploaded image must be served back as bytes that decode.
            byte[] served = get(ApiManager.createImgURL(path, ApiManager.IMG_T));
            assertNotNull(BitmapFactory.decodeByteArray(served, 0, served.length));
        }
    }

    /** One video of at most 30 s from the local list, uploaded; it plays from the feed. */
    @Test
    public void postWithVideoAndPlayIt() throws Exception {
        byte[] bytes = Files.readAllBytes(new File("stubs/server/data/media/witness/w3.mp4").toPath());
        // Both entries use the same bytes, but the 40 s one is over the 30 s limit and is left out
        // of the list.
        video("clip.mp4", 12000, bytes);
        video("long.mp4", 40000, bytes);
        WitnessActivity feed = open();
        SendPostActivity post = openPost(feed);
        type(post, R.id.et_theme, "样板间视频");
        addFromDialog(post, R.id.tv_video);
        tap(R.id.tv_local);
        Intent pick = request(post);
        ShowLocalVideoListActivity videos = start(post, ShowLocalVideoListActivity.class);
        until(() -> count(videos) == 1);
        assertEquals("clip.mp4", texts(row(videos, 0)).get(0));
        row(videos, 0).performClick();
        back(post, pick, videos);
        // Picking a video hides the image grid.
        assertEquals(View.GONE, post.findViewById(R.id.recycler_view_img).getVisibility());

        send(feed, post);
        until(() -> texts(row(feed, 0)).contains("样板间视频"));
        click(row(feed, 0), R.id.iv_video);
        VideoDetailActivity player = start(feed, VideoDetailActivity.class);
        String url = (String) ApiManager.createImgURL(player.getIntent().getStringExtra("video_path"));
        assertTrue(url.startsWith(server.url() + "witness/"));
        assertArrayEquals(bytes, get(url));
        // Gives the media player a 12 s duration for the served URL so it can get ready.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(12000, 0));
        JzvdStd jz = player.findViewById(R.id.jz_video);
        assertEquals(Jzvd.CURRENT_STATE_PREPARING, jz.currentState);
        assertTrue(JZMediaManager.instance().jzMediaInterface instanceof JZExoPlayer);
        // The platform hands the player its surface (Robolectric draws no texture views).
        JZMediaManager.instance().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        until(() -> jz.currentState == Jzvd.CURRENT_STATE_PLAYING);
    }

    /** Nothing to post gives the code's message; a failed image upload says so and allows a retry. */
    @Test
    public void nothingToPostAndFailedUpload() throws Exception {
        // performClick runs the listener even on a disabled view, so the empty post still shows
        // its message.
        SendPostActivity post = openPost(open());
        TextView send = post.findViewById(R.id.tv_send);
        assertFalse(send.isEnabled());
        send.performClick();
        assertEquals("需要添加视频或图片", toast());

        File image = picture(new File(post.getCacheDir(), "c.jpg"));
        addFromDialog(post, R.id.tv_img);
        // The picker's result is handed over directly, carrying the image path under
        // choose_images.
        shadowOf(post).receiveResult(request(post), Activity.RESULT_OK, new Intent().putExtra("choose_images", image.getPath()));
        assertTrue(send.isEnabled());
        server.stop();
        send.performClick();
        // Send stays disabled while the upload runs; after the failure toast it is enabled again
        // and the screen stays open.
        assertFalse(send.isEnabled());
        untilToast("图片上传失败，请重新上传");
        until(send::isEnabled);
        assertFalse(post.isFinishing());
    }

    /** A failed video upload, or a video path with no extension (as the camera gives), allows a
     * retry; discarding the post stops the location. */
    @Test
    public void failedVideoUploadAndDiscardStopsLocation() throws Exception {
        SendPostActivity post = openPost(open());
        TextView send = post.findViewById(R.id.tv_send);
        addFromDialog(post, R.id.tv_video);
        tap(R.id.tv_local);
        Intent pick = request(post);
        // Only the name matters here: the upload fails before the file's content is used.
        File clip = picture(new File(post.getCacheDir(), "clip.mp4"));
        server.stop();
        for (String path : Arrays.asList(clip.getPath(), "/external/video/media/42")) {
            shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", path));
            // Clearing the toasts makes the second run wait for its own failure message.
            ShadowToast.reset();
            send.performClick();
            assertFalse(send.isEnabled());
            untilToast("视频上传失败，请重新上传");
            until(send::isEnabled);
        }

        click(post, R.id.iv_location);
        until(() -> ((TextView) post.findViewById(R.id.et_location_content)).getText().length() > 0);
        click(post, R.id.iv_back);
        tap(R.id.tv_cancel);
        assertTrue(post.isFinishing());
        // Reads the location client through two private fields, since it is not exposed.
        assertFalse(((LocationClient) field(field(post, "locationService"), "client")).isStarted());
    }

    /** The drawer's witness entry on the home screen opens the feed. */
    static WitnessActivity open() {
        // Waits up to 10 s for the first rows without asserting; callers check the count
        // themselves.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_witness).performClick();
        WitnessActivity feed = start(main, WitnessActivity.class);
        TestEnv.idleUntil(() -> count(feed) > 0, 10000);
        return feed;
    }

    /** Builds the screen the given one started. */
    static <T extends Activity> T start(Activity from, Class<T> type) {
        // Asserting the class first gives a clear failure when the click started a different
        // screen; the intent is consumed here.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** What a screen asked for with startActivityForResult last. */
    static Intent request(Activity a) {
        // Peeks without consuming, so it must run before start(), which consumes the intent.
        return shadowOf(a).peekNextStartedActivityForResult().intent;
    }

    /** Hands a finished screen's result back. */
    static void back(Activity to, Intent request, Activity from) {
        // Passes on the result code and intent that the finished screen set.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        TestEnv.idle(50);
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    /**
     * For a BaseQuickAdapter this counts its data, so extra rows the adapter adds, such as a
     * load-more footer, are not counted; a list without an adapter counts 0.
     */
    static int count(Activity a) {
        RecyclerView.Adapter<?> adapter = list(a).getAdapter();
        if (adapter instanceof BaseQuickAdapter) return ((BaseQuickAdapter<?, ?>) adapter).getData().size();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    static View row(Activity a, int position) {
        // Scrolls first and idles so the holder is laid out; a position that is still not laid out
        // makes the holder lookup return null.
        list(a).scrollToPosition(position);
        TestEnv.idle(50);
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Clicks a view of the dialog shown last. */
    static void tap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /**
     * Fails the test if the condition is not met within 15000 ms of looper idling.
     */
    static void until(BooleanSupplier condition) {
        assertTrue(TestEnv.idleUntil(condition, 15000));
    }

    /** A finger drag on the refresh layout: down refreshes, up loads more. */
    static void drag(Activity a, float dy) {
        // A negative dy moves the finger upward, which loads more; a positive dy pulls down and
        // refreshes.
        swipe(a.findViewById(R.id.smart_refresh_layout), 0, dy);
    }

    /** A finger drag across the middle of the view. */
    static void swipe(View view, float dx, float dy) {
        // Ten moves 10 ms apart, then the up at 120 ms; for dx = -200 each move is 20 px further
        // left, ending at x - 200.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Pulls up at the fifth row until the list holds that many rows. */
    static void loadPage2(Activity list, int rows) {
        // rows is the total expected once the next page has arrived.
        row(list, 4);
        drag(list, -600);
        until(() -> count(list) == rows);
        settle();
    }

    /** Runs the main looper with its clock moved on. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Changes the state of the active network info, which the app reads for its connectivity
        // checks.
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void untilToast(String text) {
        // When it times out, the message is the latest toast actually shown.
        assertTrue(toast(), TestEnv.idleUntil(() -> text.equals(toast()), 15000));
    }

    /**
     * Fetches the whole response body with a fresh OkHttp client.
     */
    static byte[] get(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    /** Searches in the list screen's search box until it shows that many rows. */
    static void searchBox(Activity list, String text, int rows) {
        click(list, R.id.iv_search);
        EditText box = list.findViewById(R.id.edt_search);
        box.setText(text);
        // Sends only an Enter key-up event, which submits the search.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        until(() -> count(list) == rows);
    }

    /** Types in the topic search, picks the first row; the rows it offered. */
    static int search(WitnessActivity feed, String text) {
        click(feed, R.id.ll_search);
        Intent request = request(feed);
        SearchWitnessActivity search = start(feed, SearchWitnessActivity.class);
        // Waits for the three default topics, then counts the rows straight after typing; the
        // returned value is taken before the first row is picked.
        until(() -> count(search) == 3);
        type(search, R.id.et_search, text);
        int rows = count(search);
        row(search, 0).performClick();
        back(feed, request, search);
        return rows;
    }

    static String dialogText() {
        // tv_report carries the dialog's action label, 举报 or 删除.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_report)).getText().toString();
    }

    static String text(WitnessActivity feed, int id) {
        return ((TextView) row(feed, 0).findViewById(id)).getText().toString();
    }

    static int icon(WitnessActivity feed, int id) {
        // The resource id the row-0 icon was created from, compared with the selected mipmaps.
        return shadowOf(((ImageView) row(feed, 0).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The post screen, opened from the feed for a result. */
    static SendPostActivity openPost(WitnessActivity feed) {
        click(feed, R.id.tv_post);
        postRequest = request(feed);
        return start(feed, SendPostActivity.class);
    }

    /** Taps the upload tile (the grid's last cell), then a choice in the dialog. */
    static void addFromDialog(SendPostActivity post, int choice) {
        // Idling lets the grid lay out so that its last child is the upload tile.
        RecyclerView images = post.findViewById(R.id.recycler_view_img);
        TestEnv.idle(50);
        click(images.getChildAt(images.getChildCount() - 1), R.id.iv_cover);
        tap(choice);
    }

    static void send(WitnessActivity feed, SendPostActivity post) {
        // Waits for the post screen to finish, then returns its result to the feed through the
        // stored request.
        click(post, R.id.tv_send);
        until(post::isFinishing);
        back(feed, postRequest, post);
    }

    /** A video in the media store, as the camera app leaves it. */
    static void video(String name, long millis, byte[] data) throws Exception {
        // Inserts the row first, then writes the bytes to the file path the media store returned,
        // so the entry and its file match.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(Media.DISPLAY_NAME, name);
        v.put(Media.DURATION, millis);
        v.put(Media.SIZE, data.length);
        Uri uri = resolver.insert(Media.EXTERNAL_CONTENT_URI, v);
        try (Cursor c = resolver.query(uri, new String[]{Media.DATA}, null, null, null)) {
            c.moveToFirst();
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data);
        }
    }

    /**
     * As on a device, only an address literal is numeric. Robolectric's own answer resolves the
     * name, so the OSS client takes "localhost" for an IP and sends a null Host header.
     */
    @Implements(InetAddresses.class)
    public static class NumericAddresses {
        @Implementation
        protected static boolean isNumericAddress(String address) {
            return address.matches("[0-9.]+") || address.contains(":");
        }
    }

    /**
     * getDeclaredField searches only the object's own class, not its superclasses.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Creates the parent folders, then writes a 64 × 48 JPEG filled with one opaque colour taken
     * from the low 24 bits of the file name's hash.
     */
    static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xFF000000 | file.getName().hashCode());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A row's view bound to another post, as on a fast scroll: a second video post (7, row 1) shows
     * no frame of the first, offline none, nor one arriving late. */
    @Test
    public void aRowBoundAgainShowsOnlyItsOwnPost() {
        // Post 7 is a second video post that sorts as row 1; only the first video has a frame
        // registered, at time 1.
        JsonObject w = new JsonObject();
        w.addProperty("id", "7");
        w.addProperty("user_id", "2");
        w.addProperty("video_url", "witness/w7.mp4");
        w.addProperty("create_time", "2024-06-04 10:00:00");
        w.add("topic_ids", new JsonArray());
        server.table("witness").add(w);
        String first = (String) ApiManager.createImgURL("witness/w3.mp4");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(first, 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        WitnessActivity feed = open();
        WitnessAdapter adapter = (WitnessAdapter) list(feed).getAdapter();
        com.chad.library.adapter.base.BaseViewHolder holder = (com.chad.library.adapter.base.BaseViewHolder) list(feed).getChildViewHolder(row(feed, 0));
        ImageView video = holder.getView(R.id.iv_video);
        until(() -> video.getDrawable() != null);
        online(false);
        // Offline, binding row 0's holder to post 1 must clear the first post's frame.
        adapter.onBindViewHolder(holder, 1);
        assertNull(video.getDrawable());
        online(true);
        // Binding post 0 and then post 1 and idling 1 s checks that a frame loaded for post 0 does
        // not appear on the holder once it shows post 1.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        TestEnv.idle(1000);
        assertNull(video.getDrawable());
    }
}
