/*
 * Chooses a sex on SetSexActivity, opened from the Me tab, and checks the choice on the server and
 * when the screen reopens.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.me.MeTestSupport;

@RunWith(RobolectricTestRunner.class)
public class SetSexActivityTest extends MeTestSupport {
    @Test
    public void theChosenSexIsSavedAndShown() throws Exception {
        // Stored sex 0 means nothing is preselected, so saving at once gives the not-chosen toast.
        main.getSharedPreferences("config", 0).edit().putInt("loginsex", 0).commit();
        SetSexActivity screen = openFromMe(R.id.me_sex);
        click(screen, R.id.text_right);
        waitForToast("还没有选择性别！");
        click(screen, R.id.set_women_ty);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_nv).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_nan).getVisibility());
        click(screen, R.id.text_right);
        waitForToast("设置性别成功");
        assertTrue(screen.isFinishing());
        // The choice made through set_women_ty is stored on the server as 2.
        assertEquals(2, ((Number) server.user(PHONE).get("sex")).intValue());
        SetSexActivity again = openFromMe(R.id.me_sex);
        // Reopening preselects the saved choice by showing the iv_nv mark.
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_nv).getVisibility());
    }
}
