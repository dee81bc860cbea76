/*
 * Confirmation screen shown after a withdrawal. It reads "amount" in hundredths, shows it in yuan
 * when it is positive, and posts a WithdrawalSuccessfulEvent on every onCreate so that subscribers
 * can react. The close button finishes the screen.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.eventbeans.WithdrawalSuccessfulEvent;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;

import io.rong.eventbus.EventBus;

public class WithdrawalSuccessfulActivity extends BaseActivity
{

    @BindView(R.id.tvRemarkTitle)
    TextView mevRemark;

    @OnClick({R.id.de_login_sign})
    public void close(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_successful);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        int amount = getIntent().getIntExtra("amount", 0);

        // A missing extra reads as 0, so the remark keeps its layout text; 1250 shows as "￥
        // 12.50".
        if (amount > 0) {
            mevRemark.setText(String.format("￥ %.2f",amount / 100.0f));
        }
        EventBus.getDefault().post(new WithdrawalSuccessfulEvent());
    }
}
