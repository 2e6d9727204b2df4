/*
 * Exercises the other MineActivity screens against the same backend and login as the customer
 * tests. It covers the member tree and its search, the points ranking, the message centre with its
 * unread dots, push broadcasts, the case lists, and the about and version pages. Screens open
 * through MineActivity menu rows or through intents caught with next, and list contents are read
 * from adapter data by members and messages. Back presses are sent with onBackPressedSupport to
 * step through each screen's in-place levels before the activity itself finishes. swipeDelete and
 * shownTab reach views that a plain click cannot: a row's swipe menu, and the list inside the
 * pager's current fragment.
 */
package com.seldarel.nabel.mine;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.home.*;
import com.seldarel.nabel.activity.mine.*;
import com.seldarel.nabel.adapter.FragmentAdapter;
import com.seldarel.nabel.bean.MemberBean;
import com.seldarel.nabel.bean.MessageBean;
import com.seldarel.nabel.fragment.CaseManagerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Members, points, messages and push, my cases, about and version. */
public class MineTest extends MineScreens {

    @Test
    public void memberTreeOpensGroupsAndMembers() {
        MemberActivity members = fromMine(3, MemberActivity.class);
        // The top level holds a single group.
        await(() -> members(members).equals(asList("华东大区")));
        // Clicking a group replaces the list with its contents, groups listed before people.
        clickRow(members, R.id.recycler_view, 0, 0);
        assertEquals(asList("杭州西湖店", "赵丽"), members(members)); // groups first
        // Row 0 of that level is again a group, one that holds three people.
        clickRow(members, R.id.recycler_view, 0, 0);
        assertEquals(asList("王敏", "李强", "周杰"), members(members));
        // Opening a person starts the info screen but leaves the tree at the same level, which the
        // back presses below rely on.
        MemberInfoActivity info = start(MemberInfoActivity.class, clickRow(members, R.id.recycler_view, 1, 0));
        await(() -> "李强".equals(text(info, R.id.tv_name)));
        assertEquals("13800000002 导购", text(info, R.id.tv_tel, R.id.tv_job));
        members.onBackPressedSupport(); // back climbs one level at a time, then leaves
        assertEquals(asList("杭州西湖店", "赵丽"), members(members));
        members.onBackPressedSupport();
        assertEquals(asList("华东大区"), members(members));
        members.onBackPressedSupport();
        assertTrue(members.isFinishing());
    }

    @Test
    public void memberSearchFindsPeopleAndGroups() {
        MemberActivity members = fromMine(3, MemberActivity.class);
        press(members, R.id.ll_search);
        MemberSearchActivity search = start(MemberSearchActivity.class, next(members));
        // The idle lets any first load run; the list must still be empty.
        TestEnv.idle(300);
        assertEquals(0, members(search).size()); // nothing before a search text
        // A phone prefix matches four people at once.
        type(search, R.id.et_search, "1380000000");
        await(() -> members(search).size() == 4); // by phone
        type(search, R.id.et_search, "李");
        await(() -> members(search).equals(asList("李强")));
        // Place names match groups as well as people.
        type(search, R.id.et_search, "杭州");
        await(() -> members(search).equals(asList("杭州西湖店")));
        clickRow(search, R.id.recycler_view, 0, 0); // a found group opens its members
        assertEquals(asList("王敏", "李强", "周杰"), members(search));
        // Row 2 of the opened group; its user id, 4, travels as a string extra.
        Intent info = clickRow(search, R.id.recycler_view, 2, 0);
        assertEquals(MemberInfoActivity.class.getName() + " 4", info.getComponent().getClassName() + " " + info.getStringExtra("tag_user_id"));
        search.onBackPressedSupport();
        assertEquals(asList("杭州西湖店"), members(search));
        search.onBackPressedSupport();
        assertTrue(search.isFinishing());
    }

    @Test
    public void pointsShowRankAndMarkTopThree() {
        IntegralActivity points = fromMine(4, IntegralActivity.class);
        // Points and rank load together, and a rank of 2 gets a badge background.
        await(() -> "1280".equals(text(points, R.id.tv_integral)));
        assertEquals("2", text(points, R.id.tv_rank));
        assertNotNull(points.findViewById(R.id.tv_ranking).getBackground()); // my rank 2: a badge
        RecyclerView list = points.findViewById(R.id.recyclerView);
        TestEnv.idle(50);
        // Checks the first four ranking rows: for i < 3 the label must be empty and have a
        // background, joined as "true"; row 3 must show "4" with no background, joined as
        // "4false".
        for (int i = 0; i < 4; i++) {
            TextView rank = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_integral_num);
            assertEquals((i < 3 ? "" : "4") + (i < 3), rank.getText().toString() + (rank.getBackground() != null));
        }
        // Names and scores appear among the texts of the bound rows.
        assertTrue(TestEnv.texts(list).containsAll(asList("赵丽", "2100", "周杰", "320")));
        press(points, R.id.tv_explain);
        assertEquals("规则说明", text(start(WebViewActivity.class, next(points)), R.id.iv_bar_title));
    }

    @Test
    public void messagesByCategoryWithDotsDetailAndDelete() {
        MessageCenterActivity center = fromMine(7, MessageCenterActivity.class);
        // All three messages load, with a dot for each of the three categories.
        await(() -> messages(center).size() == 3);
        assertEquals(asList(View.VISIBLE, View.INVISIBLE, View.VISIBLE), dots(center)); // unread in 1 and 3
        // Choosing a category filters the list and changes the title.
        press(center, R.id.rl_inform_hq);
        await(() -> messages(center).equals(asList("夏季新品上市通知")));
        assertEquals("总部通知", text(center, R.id.iv_bar_title));
        RecyclerView list = center.findViewById(R.id.swipeRecyclerView);
        // The tap at x 100 and half the first row's bottom lands mid-row when row 0 starts at the
        // top, and opens the detail inside the same activity.
        tap(list, 100, list.getChildAt(0).getBottom() / 2f);
        View detail = center.findViewById(R.id.ll_content);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("消息详情 总部夏季新品橡木系列已上架，请各门店及时更新样品陈列。",
                text(center, R.id.iv_bar_title) + " " + ((TextView) detail.findViewById(R.id.tv_content)).getText());
        center.onBackPressedSupport(); // detail -> category
        assertEquals("总部通知", text(center, R.id.iv_bar_title));
        center.onBackPressedSupport(); // category -> every message
        await(() -> messages(center).size() == 3);

        // Deleting row 1 of the three leaves the first and the third.
        swipeDelete(center, 1);
        await(() -> messages(center).equals(asList("夏季新品上市通知", "李强赞了你的见证")));
    }

    @Test
    public void deletingACategorysLastMessageClearsItsDot() {
        // This category holds a single message.
        MessageCenterActivity center = fromMine(7, MessageCenterActivity.class);
        press(center, R.id.rl_discuss_thumb);
        await(() -> messages(center).size() == 1);
        // Deleting its only message empties the category list.
        swipeDelete(center, 0);
        await(() -> messages(center).isEmpty());
        center.onBackPressedSupport();
        await(() -> messages(center).size() == 2);
        // Back on all messages, two remain; the third dot is now hidden while the first stays.
        assertEquals(asList(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), dots(center));
    }

    @Test
    public void pushOpensMessagesAndShowsCustomMessagesOnMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Main is set up first so that it exists to show the custom message the broadcast carries.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "今晚8点系统维护").putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"1\"}"));
        TestEnv.idle(100);
        // The view shows a prefix and the message, then the extras JSON on its own line.
        assertEquals("新消息：今晚8点系统维护\n{\"type\":\"1\"}", text(main, R.id.tv_message));

        // Opening the notification starts the message centre from the application, so the intent
        // is taken from the application's shadow rather than an activity's.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        TestEnv.idle(100);
        MessageCenterActivity center = start(MessageCenterActivity.class, shadowOf(app).getNextStartedActivity());
        await(() -> messages(center).size() == 3);
    }

    @Test
    public void myCasesWithdrawUnderReviewAndShowRefusal() {
        CaseManagerActivity cases = fromMine(5, CaseManagerActivity.class);
        // Tabs are chosen by their shown text; the idle lets the pager switch and the list load.
        click(cases.findViewById(R.id.tablayout), "审核中");
        TestEnv.idle(300);
        RecyclerView review = shownTab(cases);
        // The under-review tab holds one case, with its status and withdraw button.
        assertEquals(asList("九堡 待审核案例", "待审核", "撤回"), TestEnv.texts(review));
        // The tv_change button on that row opens the withdrawal form.
        review.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_change).performClick();
        Intent started = next(cases);
        CaseRevocationActivity withdraw = start(CaseRevocationActivity.class, started);
        type(withdraw, R.id.et_content, "客户要求暂不公开");
        press(withdraw, R.id.tv_submit);
        back(withdraw, cases, started);
        // Once the result is handed back, the same list must show the pending-withdrawal status.
        await(() -> TestEnv.texts(review).contains("待撤回"));

        click(cases.findViewById(R.id.tablayout), "被拒绝");
        TestEnv.idle(300);
        // On the refused tab the same button opens a dialog with the refusal reason instead.
        shownTab(cases).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_change).performClick();
        View dialog = lastDialog();
        assertEquals("拒绝理由:\n案例图片不清晰，请补充实景照片后重新提交。", ((TextView) dialog.findViewById(R.id.tv_note)).getText().toString());
    }

    @Test
    public void aboutRowsOpenPagesAndDrawerOpensVersion() {
        AboutSoftwareActivity about = fromMine(8, AboutSoftwareActivity.class);
        // Both rows open WebViewActivity, told apart by their titles.
        press(about, R.id.ll_protocol);
        assertEquals("用户服务协议", text(start(WebViewActivity.class, next(about)), R.id.iv_bar_title));
        press(about, R.id.ll_privacy);
        assertEquals("隐私政策", text(start(WebViewActivity.class, next(about)), R.id.iv_bar_title));

        // A fresh MineActivity; the text of its versions view must reappear after "当前版本 " on the
        // version screen.
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        press(mine, R.id.iv_versions);
        VersionActivity version = start(VersionActivity.class, next(mine));
        assertTrue(TestEnv.texts(version.getWindow().getDecorView()).containsAll(asList("版本信息", "当前版本 " + text(mine, R.id.iv_versions))));
    }

    /**
     * The tree and the search screen both list into recycler_view, so one reader serves both.
     */
    private static List<String> members(Activity a) {
        return rows(a, R.id.recycler_view, MemberBean::getName);
    }

    private static List<String> messages(MessageCenterActivity center) {
        return rows(center, R.id.swipeRecyclerView, MessageBean.Message::getTitle);
    }

    /**
     * Visibility of the three category dots, in screen order.
     */
    private static List<Integer> dots(Activity a) {
        return asList(a.findViewById(R.id.iv_circle_1).getVisibility(), a.findViewById(R.id.iv_circle_2).getVisibility(),
                a.findViewById(R.id.iv_circle_3).getVisibility());
    }

    /** Swipes the row left to show its menu and taps 删除. */
    private static void swipeDelete(MessageCenterActivity center, int position) {
        RecyclerView list = center.findViewById(R.id.swipeRecyclerView);
        TestEnv.idle(50);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The swipe starts 20 pixels inside the list's right edge, at the row's vertical centre.
        float x = list.getWidth() - 20, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Twelve events 10 ms apart: DOWN at i 0, MOVE for i 1 to 10, each 20 pixels further left,
        // and UP at i 11 at the last x, 200 pixels left of the start.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x - Math.min(i, 10) * 20, y, 0));
        }
        // The idle lets the swipe menu open before 删除 is looked for inside the row.
        TestEnv.idle(500);
        assertTrue(click(row, "删除"));
    }

    private static RecyclerView shownTab(CaseManagerActivity cases) {
        ViewPager pager = cases.findViewById(R.id.vp);
        // The pager adapter gives its current fragment, and each tab's CaseManagerFragment exposes
        // its list, so this reads whichever tab is shown.
        return ((CaseManagerFragment) ((FragmentAdapter) pager.getAdapter()).getCurrentFragment()).getRv();
    }
}
