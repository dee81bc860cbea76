/*
 * Lists fixed report reasons for a target user and passes the chosen one on to
 * ReportingInfoActivity. onCreate reads the target id, finds the views, fills the reason list,
 * attaches the adapter and then asks the server for an assistant contact to show in the tip line.
 * Tapping a reason starts the detail screen for a result, carrying the target id and the reason's
 * position; when that screen returns RESULT_OK this one finishes as well, so a completed report
 * closes both screens.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.GetAssistantReponse;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;

import com.fingerth.commonadapter.recycleradapter.CommonRecyclerAdapter;
import com.fingerth.commonadapter.recycleradapter.Holder;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import java.util.ArrayList;

public class ReportingAndComplaintsActivity extends BaseActivity {

  /**
   * Reason texts in display order; a reason's position here is sent on as "index" and becomes the
   * report's type, 0 to 3.
   */
  ArrayList<String> reasons = new ArrayList<>();
  CommonRecyclerAdapter commonRecyclerAdapter;
  private RecyclerView mRv;
  private TextView tips_tv;

  private TextView mToushouBotTv;

  private String targetId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reporting_and_complaints);
    targetId = getIntent().getStringExtra("targetId");
    setTitle("举报与投诉");
    // initView must come first so mRv exists. initReasons fills the list before the adapter receives
    // it, so no change notification is needed.
    initView();
    initReasons();
    initDate();
    getAssistant();
  }

  private void initReasons(){
    reasons.add("发布色情、广告对我造成骚扰");
    reasons.add("存在反动、政治相关内容");
    reasons.add("存在欺诈骗钱行为");
    reasons.add("存在赌博行为");
  }

  private void initDate() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    mRv.setLayoutManager(layoutManager);
    mRv.setAdapter(commonRecyclerAdapter = new CommonRecyclerAdapter<String>(this, reasons){
      @Override
      public int setLayoutId(int type) {
        return R.layout.item_common_problem;
      }

      @Override
      public void onBind(Holder holder, int position, String item) {
        // Only the first row carries the prompt heading; other rows hide it explicitly because a
        // recycled holder may still show it from an earlier bind.
        if (position == 0){
          holder.getView(R.id.title_tv_top).setVisibility(View.VISIBLE);
          holder.setText(R.id.title_tv_top, "请选择举报与投诉的原因");
        }else {
          holder.getView(R.id.title_tv_top).setVisibility(View.GONE);
        }
        holder.setText(R.id.title_tv, item);
      }
    });
    commonRecyclerAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(int position, Object item) {
        Bundle bundle = new Bundle();
        bundle.putString("targetId", targetId);
        bundle.putInt("index", position);
        // Request code 300 marks this launch, though onActivityResult checks only the result code.
        skipIntentForResult(ReportingAndComplaintsActivity.this, bundle, ReportingInfoActivity.class, 300);
      }
    });
  }


  private void initView() {
    tips_tv = findViewById(R.id.tips_tv);
    mRv = findViewById(R.id.rv);
    mToushouBotTv = findViewById(R.id.toushou_bot_tv);
    mToushouBotTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        toBrowserloc("https://app.example/chat/agreement/view/2");
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A RESULT_OK return finishes this screen; any other result leaves the list open to choose
    // again.
    if (Activity.RESULT_OK == resultCode) {
      finish();
    }
  }

  private void getAssistant() {
    RxHttpUtils.createApi(ApiService.class)
        .getAssistant()
        .compose(Transformer.switchSchedulers())
        .subscribe(new CommonObserver<GetAssistantReponse>() {
          @Override
          protected void onError(int code, String msg) {
            LoadDialog.dismiss(mContext);
          }

          @Override
          protected void onSuccess(GetAssistantReponse assistantReponse) {
            // Only code "000000" with a non-empty list updates the tip, using the first entry; any
            // other code, empty data or an error leaves the tip's layout text in place.
            String code = assistantReponse.getCode();
            switch (code) {
              case "000000":
                if (assistantReponse.getData() != null && assistantReponse.getData().size() > 0) {
                  tips_tv.setText("如遇问题，也可添加尤信号：" + assistantReponse.getData().get(0)
                      + "，联系客服");
                }
                break;
            }
          }
        });
  }
}
