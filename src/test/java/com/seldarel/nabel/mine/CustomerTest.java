/*
 * Walks the customer screens reached from MineActivity's menu, against the backend and login that
 * MineScreens sets up before each test. Each test opens a screen through fromMine or clickRow and
 * starts the activity named by the intent it caught. When a child screen finishes, back hands its
 * result to the parent, so the parent's own result handling runs. Lists are read from the
 * adapters' data rather than from the views, and await polls until that data matches after each
 * server round trip. The private helpers wrap these steps for the customer list, its letter index
 * and its section headers.
 */
package com.seldarel.nabel.mine;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.mine.*;
import com.seldarel.nabel.bean.CustomerBean;
import com.seldarel.nabel.bean.ItemArrBean;
import com.seldarel.nabel.bean.VisitingRecordBean.RecordBean.MonthsDataBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** Customers and their store visits, from MineActivity. */
public class CustomerTest extends MineScreens {

    @Test
    public void centreSortsUnderLettersAndIndexJumps() {
        CustomerCenterActivity centre = centre();
        assertEquals(asList("刘女士", "张先生"), names(centre));
        // A Latin name, 重 read Chóng in names, a second Z and a name starting with a digit.
        String[] more = {"8号楼业主", "周女士", "Bob", "重阳", "马女士"};
        // Phones are built by suffix: i = 0 gives 13900000010 and i = 4 gives 13900000014, so none
        // clashes with the two phones already on the server.
        for (int i = 0; i < more.length; i++) add(centre, more[i], "1390000001" + i);
        // The order follows first letters: Bob under B, 重阳 under C, then L, M and the two Z names,
        // and the name starting with a digit last.
        assertEquals(asList("Bob", "重阳", "刘女士", "马女士", "张先生", "周女士", "8号楼业主"), names(centre));
        RecyclerView list = centre.findViewById(R.id.recyclerview);
        // Positions 4, 5 and 6 are the first Z name, the second Z name and the digit name: there
        // is a header above the first Z, none above the Z row that shares it, and one above the
        // digit group.
        assertEquals(asList(true, false, true), asList(header(list, 4), header(list, 5), header(list, 6)));

        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        View index = centre.findViewById(R.id.index_view);
        // Touching slot 2 jumps to the first C row at position 1, and the dialog shows the letter;
        // slot 8 has no rows, so the list must not move, and slot 1 scrolls back to Bob at 0.
        touchLetter(index, 2, MotionEvent.ACTION_DOWN); // C
        assertEquals(1, layout.findFirstVisibleItemPosition());
        assertEquals("C", text(centre, R.id.show_text_dialog));
        touchLetter(index, 8, MotionEvent.ACTION_MOVE); // I: nobody, the list stays
        assertEquals(1, layout.findFirstVisibleItemPosition());
        touchLetter(index, 1, MotionEvent.ACTION_MOVE); // B
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }

    @Test
    public void addChecksFieldsBeforeSending() {
        CustomerCenterActivity centre = centre();
        press(centre, R.id.iv_add_customer);
        Intent started = next(centre);
        CustomerAddActivity add = start(CustomerAddActivity.class, started);
        type(add, R.id.edt_customer_tel, "13900000020");
        // With only a phone typed, the name check is the one that fails.
        press(add, R.id.tv_save);
        assertEquals("请填写客户姓名,并且不能超过16位", ShadowToast.getTextOfLatestToast());
        // Clearing the phone while a name is set reaches the phone check instead.
        type(add, R.id.edt_customer_tel, "");
        type(add, R.id.edt_customer_name, "黄女士");
        press(add, R.id.tv_save);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast()); // the app's checks, not the server's
        // After a refused save the screen must still be open once pending work has run.
        TestEnv.idle(300);
        assertFalse(add.isFinishing());

        type(add, R.id.edt_customer_tel, "13900000020");
        press(add, R.id.rbt_woman);
        press(add, R.id.tv_save);
        back(add, centre, started);
        // The new customer counts only once the reloaded list holds three rows.
        await(() -> names(centre).size() == 3);
        // The new row sorts under H, before L and Z; its sex code is 2 after rbt_woman, the same
        // as the other woman's row, while the man's row shows 1.
        assertEquals(asList("黄女士 13900000020 2", "刘女士 13900000002 2", "张先生 13900000001 1"), rows(centre, R.id.recyclerview,
                (CustomerBean c) -> c.getCustomer_name() + " " + c.getCustomer_tel() + " " + c.getCustomer_sex()));
    }

    @Test
    public void detailCallsAndEdits() {
        CustomerCenterActivity centre = centre();
        // Row 1 of the two sorted customers is the man whose header and visits are checked next.
        Intent started = clickRow(centre, R.id.recyclerview, 1, 0);
        CustomerDtlActivity detail = start(CustomerDtlActivity.class, started);
        // Both of his visits must be loaded before the header fields are read.
        await(() -> visits(detail).size() == 2);
        assertEquals("张先生 先生 电话：13900000001", text(detail, R.id.tv_name, R.id.tv_sex, R.id.tv_telephone));
        // A short idle lets the visit rows bind before their texts are collected.
        TestEnv.idle(50);
        assertTrue(TestEnv.texts(detail.findViewById(R.id.recyclerView)).containsAll(asList("2024-06-02 10:15:00进店", "到店人数：3", "逗留时长：50min")));

        press(detail, R.id.iv_phone);
        View call = lastDialog();
        assertTrue(TestEnv.texts(call).contains("13900000001"));
        // 呼叫 in the confirmation dialog must start an ACTION_DIAL intent for the shown number,
        // which only opens the dialer.
        click(call, "呼叫");
        Intent dial = next(detail);
        assertEquals(Intent.ACTION_DIAL + " tel:13900000001", dial.getAction() + " " + dial.getDataString());

        press(detail, R.id.iv_menu);
        // The menu's edit entry reuses CustomerAddActivity, prefilled with the current name.
        lastDialog().findViewById(R.id.tv_edit).performClick();
        Intent toEdit = next(detail);
        CustomerAddActivity edit = start(CustomerAddActivity.class, toEdit);
        assertEquals("张先生", text(edit, R.id.edt_customer_name));
        type(edit, R.id.edt_customer_name, "张伟");
        type(edit, R.id.edt_customer_tel, "13900000031");
        press(edit, R.id.tv_save);
        // Handing back the edit result must make the detail reload with both new fields.
        back(edit, detail, toEdit);
        await(() -> "张伟".equals(text(detail, R.id.tv_name)));
        assertEquals("电话：13900000031", text(detail, R.id.tv_telephone));
        press(detail, R.id.ll_bar); // an edited detail reloads the list
        back(detail, centre, started);
        // The list shows the new name only after the detail's own result reaches it.
        await(() -> names(centre).contains("张伟"));
    }

    @Test
    public void deleteThenListWithoutTheCustomer() {
        CustomerCenterActivity centre = centre();
        // Each round deletes row 0: first the L customer, leaving the Z one, and then that last
        // one, leaving an empty list.
        for (List<String> left : asList(asList("张先生"), Collections.<String>emptyList())) {
            Intent started = clickRow(centre, R.id.recyclerview, 0, 0);
            CustomerDtlActivity detail = start(CustomerDtlActivity.class, started);
            // The detail gets time to load before its menu is opened.
            TestEnv.idle(300);
            press(detail, R.id.iv_menu);
            lastDialog().findViewById(R.id.tv_delete).performClick();
            back(detail, centre, started);
            await(() -> names(centre).equals(left)); // the last one too
        }
    }

    @Test
    public void visitDetailShowsAndEditsTheRecord() {
        assertTrue(TestEnv.sync()); // the record items come with the app's data sync
        CustomerDtlActivity detail = start(CustomerDtlActivity.class, clickRow(centre(), R.id.recyclerview, 1, 0));
        await(() -> visits(detail).size() == 2);
        // The older visit: its browse record (products and cases shown) and its detail.
        Intent browse = clickRow(detail, R.id.recyclerView, 1, R.id.tv_record);
        assertEquals(BrowseRecordActivity.class.getName() + " 1", browse.getComponent().getClassName() + " " + browse.getStringExtra("record_id"));
        Intent toInfo = clickRow(detail, R.id.recyclerView, 1, R.id.tv_customer);
        CustomerInfoActivity info = start(CustomerInfoActivity.class, toInfo);
        // The visitor count of 2 appears only once the info has loaded, so the other fields are
        // read after it.
        await(() -> "2".equals(text(info, R.id.tv_num)));
        assertEquals("张先生  先生 新客户 喜欢橡木色，下周带家人再来", text(info, R.id.tv_customer_name, R.id.tv_customer_type, R.id.tv_remark));
        assertEquals(asList("服务人员 王敏", "意向空间 客厅", "预算 5-10万"), items(info));

        press(info, R.id.tv_edit);
        Intent toEdit = next(info);
        EditCustomerActivity edit = start(EditCustomerActivity.class, toEdit);
        // checkCustomer knows the phone: an old customer.
        await(() -> edit.<RadioButton>findViewById(R.id.rbtn_old_customer).isChecked());
        // An empty count is refused with a toast before it is filled in again.
        type(edit, R.id.edt_num, "");
        press(edit, R.id.tv_save);
        assertEquals("请填写人数", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.edt_num, "4");
        type(edit, R.id.et_remark, "改约周末再来");
        // Row 1 of the items opens a picker for its value; option 2 replaces that row's choice,
        // while rows 0 and 2 keep theirs, as the final assertion checks.
        clickRow(edit, R.id.recyclerView, 1, R.id.tv_value);
        pick(2); // 书房
        press(edit, R.id.tv_save);
        back(edit, info, toEdit);
        // After the result the info screen reloads with count 4, the old-customer type and the new
        // remark.
        await(() -> "4".equals(text(info, R.id.tv_num)));
        assertEquals("老客户 改约周末再来", text(info, R.id.tv_customer_type, R.id.tv_remark));
        assertEquals(asList("服务人员 王敏", "意向空间 书房", "预算 5-10万"), items(info));
    }

    @Test
    public void visitingRecordsByMonthFilteredAndSearched() {
        VisitingRecordActivity records = fromMine(1, VisitingRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.recyclerView_month);
        await(() -> records(records).size() == 3);
        // Visits of both months are listed newest first.
        assertEquals(asList("刘女士 2024-06-05 16:00:00", "张先生 2024-06-02 10:15:00", "张先生 2024-05-10 14:00:00"), records(records));
        // Rows 0 and 2 each start a month, and row 1 shares June with row 0.
        assertEquals(asList(true, false, true), asList(header(list, 0), header(list, 1), header(list, 2))); // June, May
        tap(list, 10, 10); // the sticky header opens the month picker
        pick(2); // 2024-05
        // Only May's single visit remains.
        assertEquals(asList("张先生 2024-05-10 14:00:00"), records(records));
        tap(list, 10, 10);
        pick(0); // 全部
        // 全部 brings back all three.
        assertEquals(3, records(records).size());

        press(records, R.id.iv_search);
        type(records, R.id.edt_search, "刘");
        // The search runs on Enter, sent as a key-down straight to the field.
        records.findViewById(R.id.edt_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> records(records).size() == 1);
        Intent info = clickRow(records, R.id.recyclerView_month, 0, R.id.tv_customer);
        // The only match opens the info screen with record 3 of customer 2, both passed as string
        // extras.
        assertEquals(CustomerInfoActivity.class.getName() + " 3 2", info.getComponent().getClassName() + " "
                + info.getStringExtra("record_id") + " " + info.getStringExtra("customer_id"));
        // tv_record on the same row passes the same record_id.
        assertEquals("3", clickRow(records, R.id.recyclerView_month, 0, R.id.tv_record).getStringExtra("record_id"));
        records.onBackPressedSupport(); // closes the search: every visit again
        await(() -> records(records).size() == 3);
    }

    /**
     * Opens menu row 0 and returns only when the list holds at least one customer, so callers
     * compare against loaded data.
     */
    private static CustomerCenterActivity centre() {
        CustomerCenterActivity centre = fromMine(0, CustomerCenterActivity.class);
        await(() -> names(centre).size() > 0);
        return centre;
    }

    /**
     * Goes through the add screen with no sex chosen, and returns only after the list has grown
     * past its previous size.
     */
    private static void add(CustomerCenterActivity centre, String name, String tel) {
        int before = names(centre).size();
        press(centre, R.id.iv_add_customer);
        Intent started = next(centre);
        CustomerAddActivity add = start(CustomerAddActivity.class, started);
        type(add, R.id.edt_customer_name, name);
        type(add, R.id.edt_customer_tel, tel);
        press(add, R.id.tv_save);
        back(add, centre, started);
        await(() -> names(centre).size() > before);
    }

    private static List<String> names(CustomerCenterActivity centre) {
        return rows(centre, R.id.recyclerview, CustomerBean::getCustomer_name);
    }

    /**
     * Callers use only the size of this list, so each row's toString is enough.
     */
    private static List<String> visits(CustomerDtlActivity detail) {
        return rows(detail, R.id.recyclerView, Object::toString);
    }

    private static List<String> items(CustomerInfoActivity info) {
        return rows(info, R.id.recyclerView, (ItemArrBean i) -> i.getItem_name() + " " + i.getSelectName());
    }

    private static List<String> records(VisitingRecordActivity records) {
        return rows(records, R.id.recyclerView_month, (MonthsDataBean v) -> v.getCustomer_name() + " " + v.getDatetime());
    }

    /** Whether the list's decoration leaves a header's room above the row at position. */
    private static boolean header(RecyclerView list, int position) {
        // Scrolling and idling first makes the holder exist; a row that is not laid out has none,
        // and the lookup below would fail.
        list.scrollToPosition(position);
        TestEnv.idle(50);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        Rect bounds = new Rect();
        list.getDecoratedBoundsWithMargins(row, bounds);
        // Bounds with margins include the space that item decorations add, so a row drawn below
        // its decorated top has a header's room: top 40 with bounds.top 0 means 40 pixels reserved
        // above it.
        return row.getTop() > bounds.top;
    }

    private static void touchLetter(View index, int letter, int action) {
        // Touches 5 pixels from the left, at the centre of the slot numbered letter out of 27
        // equal slots: for letter 2 and height 540, y = 2.5 * 540 / 27 = 50.
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, (letter + 0.5f) * index.getHeight() / 27, 0));
        // The idle lets the scroll and the letter dialog update before the caller checks them.
        TestEnv.idle(100);
    }
}
