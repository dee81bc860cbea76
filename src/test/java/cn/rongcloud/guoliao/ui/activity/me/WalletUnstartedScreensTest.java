/*
 * Opens three wallet screens directly, because no other screen starts them, and checks that each
 * renders as laid out. For the filter screen it checks the title, the 30 rows and the dialog that
 * its right-hand text opens. For each info screen it checks the title and that its button finishes
 * the screen.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.TestSupport;

/** FilterRecordActivity, RechargeInfoActivity and WithdrawInfoActivity: nothing starts them; they open as written. */
@RunWith(RobolectricTestRunner.class)
public class WalletUnstartedScreensTest extends TestSupport {
    @Test
    public void openAsWritten() throws Exception {
        FilterRecordActivity filter = start(FilterRecordActivity.class);
        assertEquals("筛选", text(filter, R.id.tv_title));
        RecyclerView rows = (RecyclerView) filter.findViewById(R.id.rv);
        assertEquals(30, rows.getAdapter().getItemCount());
        click(filter, R.id.text_right);
        assertTrue(WalletTestSupport.latestDialog().isShowing());
        // The expected title depends on which class the loop is on, and both screens use the same
        // button id to close.
        for (Class<? extends Activity> cls : new Class[]{RechargeInfoActivity.class, WithdrawInfoActivity.class}) {
            Activity info = start(cls);
            assertEquals(cls == RechargeInfoActivity.class ? "充值详情" : "提现详情", text(info, R.id.tv_title));
            click(info, R.id.chongzhi_bt);
            assertTrue(info.isFinishing());
        }
    }
}
