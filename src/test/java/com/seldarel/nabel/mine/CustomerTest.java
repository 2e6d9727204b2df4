package com.seldarel.nabel.mine;

import static com.seldarel.nabel.mine.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.mine.BrowseRecordActivity;
import com.seldarel.nabel.activity.mine.CustomerAddActivity;
import com.seldarel.nabel.activity.mine.CustomerCenterActivity;
import com.seldarel.nabel.activity.mine.CustomerDtlActivity;
import com.seldarel.nabel.activity.mine.CustomerInfoActivity;
import com.seldarel.nabel.activity.mine.EditCustomerActivity;
import com.seldarel.nabel.activity.mine.MineActivity;
import com.seldarel.nabel.activity.mine.VisitingRecordActivity;
import com.seldarel.nabel.bean.CustomerBean;
import com.seldarel.nabel.bean.ItemArrBean;
import com.seldarel.nabel.bean.VisitingRecordBean.RecordBean.MonthsDataBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** Customers and their store visits, from MineActivity against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {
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

    @Test
    public void centreSortsUnderLettersAndIndexJumps() {
        CustomerCenterActivity centre = centre();
        assertEquals(Arrays.asList("刘女士", "张先生"), names(centre));
        // A Latin name, 重 read Chóng in names, a second Z and a name starting with a digit.
        String[] more = {"8号楼业主", "周女士", "Bob", "重阳", "马女士"};
        for (int i = 0; i < more.length; i++) add(centre, more[i], "1390000001" + i);
        assertEquals(Arrays.asList("Bob", "重阳", "刘女士", "马女士", "张先生", "周女士", "8号楼业主"), names(centre));
        RecyclerView list = centre.findViewById(R.id.recyclerview);
        assertTrue(headerAbove(list, 4));
        assertFalse(headerAbove(list, 5)); // 周女士 sits under 张先生's Z
        assertTrue(headerAbove(list, 6));

        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        View index = centre.findViewById(R.id.index_view);
        touchLetter(index, 2, MotionEvent.ACTION_DOWN); // C
        assertEquals(1, layout.findFirstVisibleItemPosition());
        assertEquals("C", text(centre, R.id.show_text_dialog));
        touchLetter(index, 8, MotionEvent.ACTION_MOVE); // I: nobody, the list stays
        assertEquals(1, layout.findFirstVisibleItemPosition());
        touchLetter(index, 1, MotionEvent.ACTION_MOVE); // B
        assertEquals(0, layout.findFirstVisibleItemPosition());
        touchLetter(index, 1, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, centre.findViewById(R.id.show_text_dialog).getVisibility());
    }

    @Test
    public void addChecksFieldsBeforeSending() {
        CustomerCenterActivity centre = centre();
        centre.findViewById(R.id.iv_add_customer).performClick();
        Intent started = shadowOf(centre).getNextStartedActivity();
        CustomerAddActivity add = start(CustomerAddActivity.class, started);
        type(add, R.id.edt_customer_tel, "13900000020");
        add.findViewById(R.id.tv_save).performClick();
        assertEquals("请填写客户姓名,并且不能超过16位", ShadowToast.getTextOfLatestToast());
        type(add, R.id.edt_customer_tel, "");
        type(add, R.id.edt_customer_name, "黄女士");
        add.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        TestEnv.idle(300);
        assertFalse(add.isFinishing());

        type(add, R.id.edt_customer_tel, "13900000020");
        add.findViewById(R.id.rbt_woman).performClick();
        add.findViewById(R.id.tv_save).performClick();
        back(add, centre, started);
        assertTrue(TestEnv.idleUntil(() -> names(centre).size() == 3, 5000));
        assertEquals(Arrays.asList("黄女士", "刘女士", "张先生"), names(centre));
        CustomerBean added = Steps.<CustomerBean>data(centre, R.id.recyclerview).get(0);
        assertEquals("13900000020 2", added.getCustomer_tel() + " " + added.getCustomer_sex());
    }

    @Test
    public void detailCallsAndEdits() {
        CustomerCenterActivity centre = centre();
        Intent started = clickRow(centre, R.id.recyclerview, 1, 0);
        CustomerDtlActivity detail = start(CustomerDtlActivity.class, started);
        assertTrue(TestEnv.idleUntil(() -> data(detail, R.id.recyclerView).size() == 2, 5000));
        assertEquals("张先生 先生 电话：13900000001", text(detail, R.id.tv_name) + " "
                + text(detail, R.id.tv_sex) + " " + text(detail, R.id.tv_telephone));
        TestEnv.idle(50);
        assertTrue(TestEnv.texts(detail.findViewById(R.id.recyclerView)).containsAll(
                Arrays.asList("2024-06-02 10:15:00进店", "到店人数：3", "逗留时长：50min")));

        detail.findViewById(R.id.iv_phone).performClick();
        assertTrue(TestEnv.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("13900000001"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "呼叫");
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:13900000001", dial.getAction() + " " + dial.getDataString());

        detail.findViewById(R.id.iv_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit).performClick();
        Intent toEdit = shadowOf(detail).getNextStartedActivity();
        CustomerAddActivity edit = start(CustomerAddActivity.class, toEdit);
        assertEquals("张先生", text(edit, R.id.edt_customer_name));
        type(edit, R.id.edt_customer_name, "张伟");
        type(edit, R.id.edt_customer_tel, "13900000031");
        edit.findViewById(R.id.tv_save).performClick();
        back(edit, detail, toEdit);
        assertTrue(TestEnv.idleUntil(() -> "张伟".equals(text(detail, R.id.tv_name)), 5000));
        assertEquals("电话：13900000031", text(detail, R.id.tv_telephone));
        detail.findViewById(R.id.ll_bar).performClick(); // an edited detail reloads the list
        back(detail, centre, started);
        assertTrue(TestEnv.idleUntil(() -> names(centre).contains("张伟"), 5000));
    }

    @Test
    public void deleteThenListWithoutTheCustomer() {
        CustomerCenterActivity centre = centre();
        for (List<String> left : Arrays.asList(Arrays.asList("张先生"), new ArrayList<String>())) {
            Intent started = clickRow(centre, R.id.recyclerview, 0, 0);
            CustomerDtlActivity detail = start(CustomerDtlActivity.class, started);
            TestEnv.idle(300);
            detail.findViewById(R.id.iv_menu).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
            back(detail, centre, started);
            // Deleting the last customer empties the list too.
            assertTrue(TestEnv.idleUntil(() -> names(centre).equals(left), 5000));
        }
    }

    @Test
    public void visitDetailShowsAndEditsTheRecord() {
        assertTrue(TestEnv.sync()); // the record items come with the app's data sync
        CustomerDtlActivity detail = start(CustomerDtlActivity.class, clickRow(centre(), R.id.recyclerview, 1, 0));
        TestEnv.idleUntil(() -> data(detail, R.id.recyclerView).size() == 2, 5000);
        // The older visit: its browse record (products and cases shown) and its detail.
        Intent browse = clickRow(detail, R.id.recyclerView, 1, R.id.tv_record);
        assertEquals(BrowseRecordActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("1", browse.getStringExtra("record_id"));
        Intent toInfo = clickRow(detail, R.id.recyclerView, 1, R.id.tv_customer);
        CustomerInfoActivity info = start(CustomerInfoActivity.class, toInfo);
        assertTrue(TestEnv.idleUntil(() -> "2".equals(text(info, R.id.tv_num)), 5000));
        assertEquals("张先生  先生 新客户 喜欢橡木色，下周带家人再来", text(info, R.id.tv_customer_name) + " "
                + text(info, R.id.tv_customer_type) + " " + text(info, R.id.tv_remark));
        assertEquals(Arrays.asList("服务人员 王敏", "意向空间 客厅", "预算 5-10万"), items(info));

        info.findViewById(R.id.tv_edit).performClick();
        Intent toEdit = shadowOf(info).getNextStartedActivity();
        EditCustomerActivity edit = start(EditCustomerActivity.class, toEdit);
        // checkCustomer knows the phone: an old customer.
        assertTrue(TestEnv.idleUntil(() -> edit.<RadioButton>findViewById(R.id.rbtn_old_customer).isChecked(), 5000));
        type(edit, R.id.edt_num, "");
        edit.findViewById(R.id.tv_save).performClick();
        assertEquals("请填写人数", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.edt_num, "4");
        type(edit, R.id.et_remark, "改约周末再来");
        clickRow(edit, R.id.recyclerView, 1, R.id.tv_value);
        pick(2); // 书房
        edit.findViewById(R.id.tv_save).performClick();
        back(edit, info, toEdit);
        assertTrue(TestEnv.idleUntil(() -> "4".equals(text(info, R.id.tv_num)), 5000));
        assertEquals("老客户 改约周末再来", text(info, R.id.tv_customer_type) + " " + text(info, R.id.tv_remark));
        assertEquals(Arrays.asList("服务人员 王敏", "意向空间 书房", "预算 5-10万"), items(info));
    }

    @Test
    public void visitingRecordsByMonthFilteredAndSearched() {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        VisitingRecordActivity records = start(VisitingRecordActivity.class, clickRow(mine, R.id.recyclerView, 1, 0));
        RecyclerView list = records.findViewById(R.id.recyclerView_month);
        assertTrue(TestEnv.idleUntil(() -> visits(records).size() == 3, 5000));
        assertEquals(Arrays.asList("刘女士 2024-06-05 16:00:00", "张先生 2024-06-02 10:15:00", "张先生 2024-05-10 14:00:00"),
                visits(records));
        assertTrue(headerAbove(list, 0)); // June
        assertFalse(headerAbove(list, 1));
        assertTrue(headerAbove(list, 2)); // May
        tap(list, 10, 10); // the sticky header opens the month picker
        pick(2); // 2024-05
        assertEquals(Arrays.asList("张先生 2024-05-10 14:00:00"), visits(records));
        tap(list, 10, 10);
        pick(0); // 全部
        assertEquals(3, visits(records).size());

        records.findViewById(R.id.iv_search).performClick();
        type(records, R.id.edt_search, "刘");
        records.findViewById(R.id.edt_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(TestEnv.idleUntil(() -> visits(records).size() == 1, 5000));
        Intent info = clickRow(records, R.id.recyclerView_month, 0, R.id.tv_customer);
        assertEquals(CustomerInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("3 2", info.getStringExtra("record_id") + " " + info.getStringExtra("customer_id"));
        assertEquals("3", clickRow(records, R.id.recyclerView_month, 0, R.id.tv_record).getStringExtra("record_id"));
        records.onBackPressedSupport(); // closes the search: every visit again
        assertTrue(TestEnv.idleUntil(() -> visits(records).size() == 3, 5000));
    }

    private static CustomerCenterActivity centre() {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        CustomerCenterActivity centre = start(CustomerCenterActivity.class, clickRow(mine, R.id.recyclerView, 0, 0));
        TestEnv.idleUntil(() -> names(centre).size() > 0, 5000);
        return centre;
    }

    private static void add(CustomerCenterActivity centre, String name, String tel) {
        int before = names(centre).size();
        centre.findViewById(R.id.iv_add_customer).performClick();
        Intent started = shadowOf(centre).getNextStartedActivity();
        CustomerAddActivity add = start(CustomerAddActivity.class, started);
        type(add, R.id.edt_customer_name, name);
        type(add, R.id.edt_customer_tel, tel);
        add.findViewById(R.id.tv_save).performClick();
        back(add, centre, started);
        TestEnv.idleUntil(() -> names(centre).size() > before, 5000);
    }

    private static List<String> names(CustomerCenterActivity centre) {
        List<String> names = new ArrayList<>();
        for (CustomerBean c : Steps.<CustomerBean>data(centre, R.id.recyclerview)) names.add(c.getCustomer_name());
        return names;
    }

    private static List<String> items(CustomerInfoActivity info) {
        List<String> items = new ArrayList<>();
        for (ItemArrBean i : Steps.<ItemArrBean>data(info, R.id.recyclerView)) items.add(i.getItem_name() + " " + i.getSelectName());
        return items;
    }

    private static List<String> visits(Activity records) {
        List<String> visits = new ArrayList<>();
        for (MonthsDataBean v : Steps.<MonthsDataBean>data(records, R.id.recyclerView_month)) {
            visits.add(v.getCustomer_name() + " " + v.getDatetime());
        }
        return visits;
    }

    /** Whether the list's decoration leaves a header's room above the row at position. */
    private static boolean headerAbove(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TestEnv.idle(50);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        Rect bounds = new Rect();
        list.getDecoratedBoundsWithMargins(row, bounds);
        return row.getTop() > bounds.top;
    }

    private static void touchLetter(View index, int letter, int action) {
        float y = (letter + 0.5f) * index.getHeight() / 27;
        index.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 5, y, 0));
        TestEnv.idle(100);
    }
}
