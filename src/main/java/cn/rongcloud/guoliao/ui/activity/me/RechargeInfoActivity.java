/*
 * Shows the recharge details screen: onCreate sets the layout and the title, then initView looks
 * up the type, card-number and amount views and makes the bottom button close the screen.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;

public class RechargeInfoActivity extends BaseActivity {
    private ImageView mTypeIv;
    private TextView mTypeTv;
    private TextView mBankNumberTipsTv;
    private TextView mBankNumberTv;
    private TextView mBankQianTipsTv;
    private TextView mBankQianTv;
    private Button mChongzhiBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_info);
        setTitle("充值详情", true);
        initView();
    }

    private void initView() {
        mTypeIv = findViewById(R.id.type_iv);
        mTypeTv = findViewById(R.id.type_tv);
        mBankNumberTipsTv = findViewById(R.id.bank_number_tips_tv);
        mBankNumberTv = findViewById(R.id.bank_number_tv);
        mBankQianTipsTv = findViewById(R.id.bank_qian_tips_tv);
        mBankQianTv = findViewById(R.id.bank_qian_tv);
        mChongzhiBt = findViewById(R.id.chongzhi_bt);

        // Finishing removes this screen and returns to the one below it in the back stack.
        mChongzhiBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
