/*
 * Tests the transaction record list reached from the wallet. It covers paging with totals,
 * failures on a later page, pull-to-refresh and the cache shown when the server is down, type and
 * month filters, multi-select deletion, and the detail screen for a recharge and for withdrawals.
 * Records are seeded with server.wallet.record before the screen opens. Each step waits through
 * list(records, n), which blocks until the adapter holds exactly n rows. Failures come from an
 * expired token or from serverDown, and the wallet field keeps one wallet per test so the list can
 * be opened twice.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.utils.Config;

@RunWith(RobolectricTestRunner.class)
public class TransactionRecordActivityTest extends WalletTestSupport {
    /**
     * Opened once per test; a second call to records reuses it.
     */
    private MyWalletActivity wallet;

    private TransactionRecordActivity records() throws Exception {
        if (wallet == null) wallet = openWallet();
        click(wallet, R.id.rl_tradeDetail);
        return next(wallet);
    }

    private static String title(RecyclerView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.title_tv)).getText().toString();
    }

    @Test
    public void listsPagesWithTotalsRefreshesAndFallsBackToTheCache() throws Exception {
        signUp();
        // Even i give type 3 with 100, 102 … 124 cents, 14.56 in all, counted as income; odd i
        // give type 2 with 101 … 123, 13.44 in all, counted as spending.
        for (int i = 0; i < 25; i++) server.wallet.record(me, i % 2 == 0 ? 3 : 2, 1, 100 + i, "单" + i, null);
        TransactionRecordActivity records = records();
        // The first page has 21 rows; tapping row 20 asks for the next page.
        RecyclerView list = list(records, 21);
        assertEquals("支出¥13.44    收入¥14.56", text(records, R.id.info_txt));
        // Newest first: the last record, 124 cents, is on top as 1.24.
        assertEquals("单24", title(list, 0));
        assertEquals("1.24", ((TextView) row(list, 0).findViewById(R.id.amout_tv)).getText().toString());
        String token = App.getString(Config.token, "");
        App.saveString(Config.token, "expired");
        row(list, 20).performClick(); // page 2 fails twice, then is asked for again
        waitForToast("请重新登录");
        App.saveString(Config.token, token);
        serverDown();
        row(list, 20).performClick();
        waitForToast("网络连接失败，请检查网络");
        ShadowToast.reset();
        System.setProperty("chat.server", server.url());
        row(list, 20).performClick();
        // With the second page in, the list holds all 25 and the oldest is last.
        list(records, 25);
        assertEquals("单0", title(list, 24));
        server.wallet.record(me, 3, 1, 100, "新", null);
        // The refresh listener is private, so reflection reaches it and onRefresh is called
        // directly instead of dragging; the list falls back to 21 rows with the new record on top.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(records.findViewById(R.id.swiperefreshlayout))).onRefresh();
        assertEquals("新", title(list(records, 21), 0));
        serverDown();
        // With the server down, reopening the list shows the failure toast but still lists the
        // cached page, new record included.
        TransactionRecordActivity cached = records();
        waitForToast("网络连接失败，请检查网络");
        assertEquals("新", title(list(cached, 21), 0));
    }

    @Test
    public void filtersByTypeAndByMonthWithTheirTotals() throws Exception {
        signUp();
        server.wallet.record(me, 3, 1, 500, "红包", null);
        server.wallet.record(me, 1, 0, 200, "提现", null);
        server.wallet.record(me, 3, 1, 100, "红包", null);
        TransactionRecordActivity records = records();
        list(records, 3);
        click(records, R.id.tvShowType);
        RecyclerView filters = (RecyclerView) latestDialog().findViewById(R.id.rv);
        // Filter row 2 is the withdrawal filter, which keeps only the 2.00 record.
        assertEquals("提现", ((TextView) row(filters, 2).findViewById(R.id.show_tv)).getText().toString());
        row(filters, 2).findViewById(R.id.show_tv).performClick();
        assertEquals("提现", title(list(records, 1), 0));
        assertEquals("支出¥2.00    收入¥0.00", text(records, R.id.info_txt));
        click(records, R.id.tvShowType);
        // Filter row 5 matches none of the three records, so the list empties and both totals go
        // to zero.
        row((RecyclerView) latestDialog().findViewById(R.id.rv), 5).findViewById(R.id.show_tv).performClick();
        waitUntil("no orders, no totals", () -> "支出¥0.00    收入¥0.00".equals(text(records, R.id.info_txt)));
        list(records, 0);
        click(records, R.id.tvShowType);
        row((RecyclerView) latestDialog().findViewById(R.id.rv), 2).findViewById(R.id.show_tv).performClick();
        waitUntil("withdrawals again", () -> "支出¥2.00    收入¥0.00".equals(text(records, R.id.info_txt)));
        for (String month : new String[]{"2020-03", new SimpleDateFormat("yyyy-MM").format(new Date())}) {
            click(records, R.id.date_txt);
            Dialog picker = latestDialog();
            List<NumberPicker> wheels = new ArrayList<>();
            // Wheels are gathered in view order: the first is the year, the second the month.
            collect(picker.getWindow().getDecorView(), wheels);
            wheels.get(0).setValue(Integer.parseInt(month.substring(0, 4)));
            wheels.get(1).setValue(Integer.parseInt(month.substring(5)));
            ArrayList<View> submit = new ArrayList<>();
            // The confirm button is found by its text.
            picker.getWindow().getDecorView().findViewsWithText(submit, "确定", View.FIND_VIEWS_WITH_TEXT);
            submit.get(0).performClick();
            assertEquals(month, text(records, R.id.date_txt));
            // one month's answer at a time: the search shows these totals until it is answered
            waitUntil(month + " answered", () -> !"支出¥0   收入¥0".equals(text(records, R.id.info_txt)));
        }
        // show_item_view goes away once the current month's rows arrive, after the empty 2020-03.
        waitUntil("empty month then this month", () -> records.findViewById(R.id.show_item_view).getVisibility() == View.GONE);
        assertEquals("提现", title(list(records, 1), 0));
        serverDown();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) records.findViewById(R.id.swiperefreshlayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Set first so the failed refresh can be seen turning it off.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitForToast("网络连接失败，请检查网络");
        assertFalse(refresh.isRefreshing());
        assertEquals(View.VISIBLE, records.findViewById(R.id.show_item_view).getVisibility());
    }

    /**
     * Depth first, in child order; a NumberPicker is added without looking inside it.
     */
    private static void collect(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) out.add((NumberPicker) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void multiSelectDeletesAfterConfirming() throws Exception {
        signUp();
        for (int i = 0; i < 3; i++) server.wallet.record(me, 3, 1, 100, "单" + i, null);
        TransactionRecordActivity records = records();
        RecyclerView list = list(records, 3);
        // The right-hand button turns multi-select on: its label becomes cancel and the button bar
        // shows.
        click(records, R.id.text_right);
        assertEquals("取消", text(records, R.id.text_right));
        assertEquals(View.VISIBLE, records.findViewById(R.id.clButtons).getVisibility());
        click(records, R.id.de_login_sign);
        waitForToast("请选择");
        // Select all switches to deselect all; the second tap clears the selection again.
        click(records, R.id.tvSelectedAll);
        assertEquals("取消全选", text(records, R.id.tvSelectedAll));
        click(records, R.id.tvSelectedAll);
        // Row 0 is the newest record, so after the confirmed delete two rows remain with 单1 on
        // top.
        row(list, 0).performClick();
        click(records, R.id.de_login_sign);
        latestDialog().findViewById(R.id.popup_dialog_button_ok).performClick();
        list(records, 2);
        assertEquals("单1", title(list, 0));
    }

    @Test
    public void detailShowsAmountStatusStepsAndCard() throws Exception {
        signUp();
        server.wallet.setPayPassword(me, "123456");
        String card = server.wallet.addCard(me, "6222000011112222", CARD_PHONE);
        // Newest first, the list shows the 12.34 withdrawal as row 0, the 1.00 withdrawal as row 1
        // and the 1.05 recharge as row 2.
        server.wallet.record(me, 0, 1, 105, "充值", card);
        server.wallet.record(me, 1, 0, 100, "提现", card);
        server.wallet.record(me, 1, -1, 1234, "提现", card);
        TransactionRecordActivity records = records();
        RecyclerView list = list(records, 3);
        row(list, 2).performClick();
        TransactInfoActivity recharge = next(records);
        assertEquals("+ 1.05", text(recharge, R.id.type_amout_tv));
        assertEquals("充值成功", text(recharge, R.id.type_tv));
        assertEquals("用户充值", text(recharge, R.id.top_item_tv1));
        assertEquals(R.mipmap.chongzhichenggong_img, shadowOf(((android.widget.ImageView) recharge.findViewById(R.id.type_iv)).getDrawable()).getCreatedFromResId());
        // The recharge detail hides the third step; the withdrawal below shows it.
        assertEquals(View.GONE, recharge.findViewById(R.id.step_3).getVisibility());
        // The card label loads later and joins the bank name with the last four digits.
        waitUntil("card", () -> "工商银行(2222)".equals(text(recharge, R.id.top_item_tv2)));
        row(list, 1).performClick();
        TransactInfoActivity withdrawal = next(records);
        assertEquals("- 1.00", text(withdrawal, R.id.type_amout_tv));
        assertEquals("提现申请", text(withdrawal, R.id.type_tv));
        assertEquals(R.mipmap.tixianshengqing_img, shadowOf(((android.widget.ImageView) withdrawal.findViewById(R.id.type_iv)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, withdrawal.findViewById(R.id.step_3).getVisibility());
        assertEquals("提现成功", text(withdrawal, R.id.left_item_tv3));
        row(list, 0).performClick();
        TransactInfoActivity rejected = next(records);
        assertEquals("提现失败", text(rejected, R.id.type_tv));
        assertEquals("审核未通过", text(rejected, R.id.left_item_tv2));
        assertEquals(text(rejected, R.id.right_item_tv1), text(rejected, R.id.right_item_tv2));
        assertEquals("提现失败", text(rejected, R.id.left_item_tv3));
        // The failed third step is drawn in grey, 0xFF999999.
        assertEquals(0xFF999999, ((TextView) rejected.findViewById(R.id.left_item_tv3)).getCurrentTextColor());
    }
}
