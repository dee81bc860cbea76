/*
 * Shows the outcome of a recharge: it formats the paid amount, announces the recharge on the event
 * bus and runs a seven-second countdown, after which the shown and hidden views beside the remark
 * label swap. onCreate binds the views before starting the timer because every tick writes to the
 * countdown label.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.eventbeans.RechargeSuccessfulEvent;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;

import io.rong.eventbus.EventBus;

import java.text.MessageFormat;

public class RechargeSuccessfulActivity extends BaseActivity {

  private static final String TEXT = "等待充值结果中...{0}s";
  @BindView(R.id.tvRemarkTitle)
  TextView mevRemark;
  @BindView(R.id.tvCountdown)
  TextView mtvCountdown;
  @BindView(R.id.progressBar2)
  ProgressBar mProgressBar;
  private CountDownTimer timer = new CountDownTimer(7_000,1000) {

    @Override
    public void onTick(long millisUntilFinished) {
      Log.d("onTick","millisUntilFinished:"+millisUntilFinished);
      // A tick under one second is treated as the end: the timer is cancelled so its own onFinish
      // cannot also fire, and onFinish is run once here instead.
      if (millisUntilFinished < 1_000){
        cancel();
        onFinish();
        return;
      }
      // Whole seconds left, rounded down: 6998 ms shows as "6s".
      long tick = millisUntilFinished / 1000;
      mtvCountdown.setText(MessageFormat.format(TEXT,tick));
    }

    @Override
    public void onFinish() {
      Log.d("onTick","onFinish:");
      ViewGroup parent = (ViewGroup)mevRemark.getParent();
      // Flips every sibling of the remark label: hidden ones are shown and all others are hidden,
      // so a second call would undo the first.
      for (int i = 0; i < parent.getChildCount(); i++) {
        View child = parent.getChildAt(i);
        if (child.getVisibility() == View.GONE){
          child.setVisibility(View.VISIBLE);
        } else {
          child.setVisibility(View.GONE);
        }
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_recharge_successful);
    ButterKnife.bind(this);
    int amount = getIntent().getIntExtra("amount", 0);
    // The amount arrives in hundredths, so 1050 shows as "￥ 10.50"; a missing or non-positive
    // amount keeps the layout's text.
    if (amount > 0) {
      mevRemark.setText(String.format("￥ %.2f",amount/100.0f));
    }
    EventBus.getDefault().post(new RechargeSuccessfulEvent());
    timer.start();
    Log.d("onTick","start:");
  }

  @OnClick(R.id.de_login_sign)
  public void close(View v) {
    finish();
  }

  @Override
  protected void onDestroy() {
    // Stops the countdown if the screen closes before it ends.
    timer.cancel();
    super.onDestroy();
  }

}
