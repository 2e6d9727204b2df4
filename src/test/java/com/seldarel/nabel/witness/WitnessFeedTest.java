package com.seldarel.nabel.witness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.utils.ShowImageActivity;
import com.seldarel.nabel.activity.witness.MyFavActivity;
import com.seldarel.nabel.activity.witness.MyPostActivity;
import com.seldarel.nabel.activity.witness.SearchWitnessActivity;
import com.seldarel.nabel.activity.witness.TagWitnessActivity;
import com.seldarel.nabel.activity.witness.WitnessActivity;
import com.seldarel.nabel.adapter.WitnessAdapter;
import com.seldarel.nabel.bean.WitnessBean;
import com.seldarel.nabel.config.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WitnessFeedTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestEnv.startBackend();
        TestEnv.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Job 1: five a page, rows with topics, video, images, comments; refresh, load more (offline it
     * keeps the page), the cache offline. */
    @Test
    public void feedPagesRefreshesAndShowsTheCacheOffline() {
        WitnessActivity feed = Feed.open();
        assertEquals(5, Feed.count(feed));
        View video = Feed.row(feed, 0);
        List<String> t = Feed.texts(video);
        assertTrue(t.toString(), t.contains("李强") && t.contains("# 装修日记 #") && t.contains("样板间施工过程记录"));
        assertEquals(View.VISIBLE, video.findViewById(R.id.iv_video).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.rl_image).getVisibility());
        View images = Feed.row(feed, 2);
        assertEquals(2, ((RecyclerView) images.findViewById(R.id.rl_image)).getAdapter().getItemCount());
        RecyclerView comments = images.findViewById(R.id.rv_comment);
        TextView showAll = images.findViewById(R.id.tv_show_all);
        assertEquals(3, comments.getAdapter().getItemCount());
        assertEquals("查看全部评论", showAll.getText().toString());
        showAll.performClick();
        assertEquals(4, comments.getAdapter().getItemCount());
        assertEquals("收起", showAll.getText().toString());

        Feed.row(feed, 4);
        Feed.online(false);
        Feed.drag(feed, -600);
        assertEquals("当前没有网络连接，请检查网络并重试", Feed.toast());
        Feed.settle();
        assertEquals(5, Feed.count(feed));
        Feed.online(true);
        Feed.drag(feed, -600);
        assertTrue(TestEnv.idleUntil(() -> Feed.count(feed) == 6, 10000));
        assertTrue(Feed.texts(Feed.row(feed, 5)).contains("新店开业，欢迎到店参观"));
        Feed.settle();
        Feed.row(feed, 0);
        Feed.drag(feed, 600);
        assertTrue(TestEnv.idleUntil(() -> Feed.count(feed) == 5, 10000));
        Feed.settle();

        Feed.online(false);
        server.stop();
        WitnessActivity offline = Feed.open();
        assertEquals(5, Feed.count(offline));
        assertTrue(Feed.texts(Feed.row(offline, 0)).contains("样板间施工过程记录"));
    }

    /** Job 2, and its error path: like and favourite follow the server; unreachable, the row stays. */
    @Test
    public void likeAndFavouriteFollowTheServer() {
        WitnessActivity feed = Feed.open();
        Feed.row(feed, 0).findViewById(R.id.ll_thumb).performClick();
        assertTrue(TestEnv.idleUntil(() -> "1".equals(text(feed, 0, R.id.tv_thumb)), 10000));
        assertEquals(R.mipmap.icon_like_select, icon(feed, 0, R.id.iv_thumb));
        assertEquals("点赞成功", Feed.toast());
        Feed.row(feed, 0).findViewById(R.id.ll_fav).performClick();
        assertTrue(TestEnv.idleUntil(() -> "1".equals(text(feed, 0, R.id.tv_fav)), 10000));
        assertEquals(R.mipmap.icon_fav_select, icon(feed, 0, R.id.iv_fac));
        Feed.row(feed, 0).findViewById(R.id.ll_thumb).performClick();
        assertTrue(TestEnv.idleUntil(() -> "0".equals(text(feed, 0, R.id.tv_thumb)), 10000));
        assertEquals(R.mipmap.icon_like_default, icon(feed, 0, R.id.iv_thumb));

        server.stop();
        Feed.row(feed, 0).findViewById(R.id.ll_fav).performClick();
        assertTrue(TestEnv.idleUntil(() -> Feed.toast().startsWith("Failed to connect"), 10000));
        Feed.settle();
        assertEquals("1", text(feed, 0, R.id.tv_fav));
        assertEquals(R.mipmap.icon_fav_select, icon(feed, 0, R.id.iv_fac));
    }

    /** Job 3: a comment shows under its post and deleting it removes it, with page 2 loaded before. */
    @Test
    public void commentShowsAndDeletingItRemovesIt() {
        WitnessActivity feed = Feed.open();
        loadPage2(feed);
        Feed.row(feed, 0).findViewById(R.id.ll_comments).performClick();
        Dialog send = ShadowDialog.getLatestDialog();
        ((EditText) send.findViewById(R.id.et_send)).setText("铺得真平整");
        send.findViewById(R.id.tv_send).performClick();
        assertTrue(TestEnv.idleUntil(() -> Feed.texts(Feed.row(feed, 0)).toString().contains("王敏：铺得真平整"), 10000));
        assertEquals(5, Feed.count(feed));

        RecyclerView comments = Feed.row(feed, 0).findViewById(R.id.rv_comment);
        comments.findViewHolderForAdapterPosition(0).itemView.performClick();
        TextView delete = ShadowDialog.getLatestDialog().findViewById(R.id.tv_report);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        assertTrue(TestEnv.idleUntil(() -> comments(feed, 0) == 0, 10000));
        assertEquals("0", text(feed, 0, R.id.tv_comments));
    }

    /** Job 4: sharing counts on the server; WeChat says it is not installed; the card is saved. */
    @Test
    public void shareCountsAndSavesTheCard() {
        WitnessActivity feed = Feed.open();
        Feed.row(feed, 1).findViewById(R.id.ll_share).performClick();
        assertTrue(TestEnv.idleUntil(() -> popup() != null && popup().isShowing(), 10000));
        assertEquals(2, ((WitnessBean) ((WitnessAdapter) Feed.list(feed).getAdapter()).getItem(1)).getShare_count());
        PopupWindow pop = popup();
        pop.getContentView().findViewById(R.id.tv_share_wechat).performClick();
        assertTrue(Feed.waitToast("您还没有安装微信"));
        File folder = new File(Constants.SDCARD_SHARE);
        int before = folder.exists() ? folder.list().length : 0;
        pop.getContentView().findViewById(R.id.share_save).performClick();
        Feed.settle();
        assertEquals("图片保存成功", Feed.toast());
        assertTrue(!pop.isShowing());
        assertEquals(before + 1, folder.list().length);
    }

    /** Job 5: another's post is reported; one's own is deleted and leaves the list (page 2 loaded). */
    @Test
    public void reportOthersAndDeleteOwnPost() {
        WitnessActivity feed = Feed.open();
        Feed.row(feed, 1).findViewById(R.id.iv_menu).performClick();
        TextView report = ShadowDialog.getLatestDialog().findViewById(R.id.tv_report);
        assertEquals("举报", report.getText().toString());
        report.performClick();
        assertTrue(Feed.waitToast("举报成功，运营人员会进行审核"));

        loadPage2(feed);
        Feed.row(feed, 2).findViewById(R.id.iv_menu).performClick();
        TextView delete = ShadowDialog.getLatestDialog().findViewById(R.id.tv_report);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        assertTrue(TestEnv.idleUntil(() -> !Feed.texts(Feed.row(feed, 2)).contains("王敏"), 10000));
        assertEquals(5, Feed.count(feed));
        for (int i = 0; i < 5; i++) assertTrue(!Feed.texts(Feed.row(feed, i)).contains("王敏"));
    }

    /** Job 6: a topic picked in the search shows its posts; typed text with no topic searches. */
    @Test
    public void topicSearchAndTextSearch() {
        WitnessActivity feed = Feed.open();
        assertEquals(1, search(feed, "装修"));
        assertTrue(TestEnv.idleUntil(() -> Feed.count(feed) == 1, 10000));
        assertTrue(Feed.texts(feed.findViewById(R.id.ll_bar_search)).contains("装修日记"));
        assertTrue(Feed.texts(Feed.row(feed, 0)).contains("样板间施工过程记录"));
        feed.onBackPressed();
        assertTrue(TestEnv.idleUntil(() -> Feed.count(feed) == 5, 10000));

        assertEquals(1, search(feed, "安装"));
        assertTrue(TestEnv.idleUntil(() -> Feed.count(feed) == 1, 10000));
        assertTrue(Feed.texts(Feed.row(feed, 0)).contains("客户反馈：安装师傅很专业"));
    }

    /** Job 8: my posts, my favourites and one user's posts from the avatar, each with its search box. */
    @Test
    public void myPostsFavouritesAndOneUsersPosts() {
        WitnessActivity feed = Feed.open();
        feed.findViewById(R.id.ll_bottom_tag).findViewById(R.id.tv_myposts).performClick();
        MyPostActivity mine = Feed.start(feed, MyPostActivity.class);
        assertTrue(TestEnv.idleUntil(() -> Feed.count(mine) == 1, 10000));
        assertTrue(Feed.texts(mine.getWindow().getDecorView()).contains("我的帖子"));
        assertTrue(searchBox(mine, "不存在的内容", 0));

        feed.findViewById(R.id.ll_bottom_tag).findViewById(R.id.tv_fav).performClick();
        MyFavActivity favs = Feed.start(feed, MyFavActivity.class);
        assertTrue(TestEnv.idleUntil(() -> Feed.count(favs) == 1, 10000));
        assertTrue(searchBox(favs, "样板间", 0));
        favs.onBackPressed();
        assertTrue(TestEnv.idleUntil(() -> Feed.count(favs) == 1, 10000));
        Feed.row(favs, 0).findViewById(R.id.ll_fav).performClick();
        assertTrue(TestEnv.idleUntil(() -> Feed.count(favs) == 0, 10000));

        Feed.row(feed, 0).findViewById(R.id.iv_head_img).performClick();
        TagWitnessActivity user = Feed.start(feed, TagWitnessActivity.class);
        assertTrue(TestEnv.idleUntil(() -> Feed.count(user) == 2, 10000));
        assertTrue(Feed.texts(user.getWindow().getDecorView()).contains("李强"));
        assertTrue(searchBox(user, "样板间", 1));
    }

    /** Job 9: a post's image opens the viewer: swipe, counter, download to the share folder. */
    @Test
    public void imageViewerSwipesAndDownloads() {
        WitnessActivity feed = Feed.open();
        RecyclerView grid = Feed.row(feed, 2).findViewById(R.id.rl_image);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShowImageActivity viewer = Feed.start(feed, ShowImageActivity.class);
        TextView counter = viewer.findViewById(R.id.tv_count);
        assertEquals("1/2", counter.getText().toString());
        ((ViewPager) viewer.findViewById(R.id.photoViewPager)).setCurrentItem(1, true);
        assertEquals("2/2", counter.getText().toString());
        viewer.findViewById(R.id.iv_download).performClick();
        assertTrue(Feed.waitToast("图片保存成功"));
        assertTrue(new File(Constants.SDCARD_SHARE, "w1_2.jpg").length() > 0);
        viewer.findViewById(R.id.iv_download).performClick();
        assertEquals("图片已保存", Feed.toast());
    }

    /** Opens the search box, types the text and presses Enter, until the list has that many rows. */
    private static boolean searchBox(Activity list, String text, int rows) {
        list.findViewById(R.id.iv_search).performClick();
        EditText box = list.findViewById(R.id.edt_search);
        box.setText(text);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        return TestEnv.idleUntil(() -> Feed.count(list) == rows, 10000);
    }

    /** Opens the topic search, types text, picks the first row and hands the result back. */
    private static int search(WitnessActivity feed, String text) {
        feed.findViewById(R.id.ll_search).performClick();
        Intent request = shadowOf(feed).peekNextStartedActivityForResult().intent;
        SearchWitnessActivity search = Feed.start(feed, SearchWitnessActivity.class);
        TestEnv.idleUntil(() -> Feed.count(search) == 3, 10000);
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
        int rows = Feed.count(search);
        Feed.row(search, 0).performClick();
        shadowOf(feed).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        return rows;
    }

    private static void loadPage2(WitnessActivity feed) {
        Feed.row(feed, 4);
        Feed.drag(feed, -600);
        assertTrue(TestEnv.idleUntil(() -> Feed.count(feed) == 6, 10000));
        Feed.settle();
    }

    private static String text(WitnessActivity feed, int row, int id) {
        return ((TextView) Feed.row(feed, row).findViewById(id)).getText().toString();
    }

    private static int icon(WitnessActivity feed, int row, int id) {
        return shadowOf(((ImageView) Feed.row(feed, row).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int comments(WitnessActivity feed, int row) {
        return ((RecyclerView) Feed.row(feed, row).findViewById(R.id.rv_comment)).getAdapter().getItemCount();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
