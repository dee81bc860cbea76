/*
 * Shows the withdrawal detail layout titled "提现详情". initView only looks up the type, card number
 * and amount views and sets no text on them, so they keep what the layout defines. The only
 * behaviour is the button, which closes the screen.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;

public class WithdrawInfoActivity extends BaseActivity {

    private ImageView mTypeIv;
    private TextView mTypeTv;
    private TextView mBankNumberTipsTv;
    private TextView mBankNumberTv;
    private TextView mBankQianTipsTv;
    private TextView mBankQianTv;
    private TextView mBankQianTips1Tv;
    private TextView mBankQian1Tv;
    private TextView mBankQianTips2Tv;
    private TextView mBankQian2Tv;
    private Button mChongzhiBt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_info);
        setTitle("提现详情",true);
        initView();
    }

    private void initView() {
        mTypeIv = findViewById(R.id.type_iv);
        mTypeTv = findViewById(R.id.type_tv);
        mBankNumberTipsTv = findViewById(R.id.bank_number_tips_tv);
        mBankNumberTv = findViewById(R.id.bank_number_tv);
        mBankQianTipsTv = findViewById(R.id.bank_qian_tips_tv);
        mBankQianTv = findViewById(R.id.bank_qian_tv);
        mBankQianTips1Tv = findViewById(R.id.bank_qian_tips1_tv);
        mBankQian1Tv = findViewById(R.id.bank_qian1_tv);
        mBankQianTips2Tv = findViewById(R.id.bank_qian_tips2_tv);
        mBankQian2Tv = findViewById(R.id.bank_qian2_tv);
        mChongzhiBt = findViewById(R.id.chongzhi_bt);
        // The button does nothing but finish, returning to the previous screen.
        mChongzhiBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
