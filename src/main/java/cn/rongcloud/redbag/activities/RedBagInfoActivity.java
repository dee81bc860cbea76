/*
 * Shows who claimed a red packet and how much each got. onCreate reads the packet id, message,
 * sender avatar and nickname from the intent, builds the views and adapter, then asks
 * ApiService.redpackSel for the packet. On code 000000, the response's receiver list feeds the
 * adapter, the current user's own share is shown in large text, and a summary line reports either
 * the claimed total or how long the packet took to empty. Amounts arrive in cents and are shown in
 * yuan with two decimals.
 */
package cn.rongcloud.redbag.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.getRedBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.GetRedReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.utils.SavePicUtils;
import cn.rongcloud.guoliao.utils.StatusLayout;
import cn.rongcloud.redbag.message.RedBagMessage;

import com.fingerth.commonadapter.recycleradapter.CommonRecyclerAdapter;
import com.fingerth.commonadapter.recycleradapter.Holder;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongIM;

import java.util.ArrayList;

public class RedBagInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView mShowItemLv;
    private StatusLayout mTopSly;
    private RelativeLayout mLayoutHead;
    private ImageView mBtnLeft;
    private ImageView mBtnRight;
    private TextView mTextRight;
    private TextView mTvTitle;
    private ViewFlipper mLayoutContainer;
    private LinearLayout mBaseLayout;
    private TextView mShowIntoTv;

    private LinearLayout mTopLy;
    private CircleImageView mUserAvaterIv;
    private TextView mUserTv;
    private TextView mUserMemoTv;
    private CommonRecyclerAdapter commonRecyclerAdapter;
    private TextView mtvGetMoney;
    private String redId;
    /**
     * Shared by the adapter, which is built with this list while it is still empty, and by
     * showMoney; it is replaced by the response's list on success.
     */
    ArrayList<getRedBean> users =new ArrayList<>();
    private RedBagMessage mRedBagMessage;
    private String mSenderNikeName;
    /**
     * Overwritten from the intent in onCreate.
     */
    private String avater = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the content draw behind the status bar, which setStatusBar then makes transparent.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_red_bag_info);
        redId = getIntent().getStringExtra("redId");
        mRedBagMessage=getIntent().getParcelableExtra("bean");
        avater=getIntent().getStringExtra("avater");
        mSenderNikeName=getIntent().getStringExtra("nikeName");
        setStatusBar();
        // initView has to run before getRedBagInfo, because the response callback uses the adapter
        // and text views that it creates.
        initView();
        getRedBagInfo();
    }


    protected void setStatusBar() {
        // An alpha of 0 leaves the transparent colour fully applied over the header.
        StatusBarUtil.setColor(RedBagInfoActivity.this, ContextCompat.getColor(RedBagInfoActivity.this, cn.rongcloud.redbag.R.color.transparent), 0);
    }

    /**
     * Shows the amount from the first entry in users whose user number matches the current user;
     * if no entry matches, the text stays as laid out.
     */
    private void showMoney(){
        int size = users.size();
        String uid = RongIM.getInstance().getCurrentUserId();
        for (int i = 0; i < size; i++) {
            getRedBean bean = users.get(i);
            if (bean!=null&&uid.equals(bean.getUserNo())){
                // Cents to yuan: 1234 becomes "12.34 元".
                String money = String.format("%.2f", bean.getAmount() / 100.00) + " 元";
                int length = money.length();
                SpannableString sp = new SpannableString(money);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ffffeeb1"));
                // Colour and bold cover every character but the last. For "12.34 元" (length 7)
                // that is indices 0 to 5, the number and the space, while the 元 at index 6 is
                // shrunk to 0.6 size.
                sp.setSpan(colorSpan, 0, length - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, length - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new RelativeSizeSpan(0.6f), length - 1, length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mtvGetMoney.setText(sp);

                break;
            }
        }
    }
    /**
     * The request runs off the main thread, and its callbacks come back on the main thread via
     * switchSchedulers, so they can touch the views.
     */
    private void getRedBagInfo() {

        RxHttpUtils.createApi(ApiService.class).redpackSel(redId)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<GetRedReponse>() {

                    @Override
                    protected void onError(int code,String errorMsg) {
                        NToast.shortToast(getApplicationContext(), "获取红包数据发生错误，详情：" + errorMsg);
                    }

                    @Override
                    protected void onSuccess(GetRedReponse reponse) {
                        if (NLog.isDebug())
                            NLog.i("XHX", "RedBagInfoActivity getRedBagInfo" + new Gson().toJson(reponse));
                        // Only 000000 is handled; any other code leaves the screen unfilled and
                        // shows no message.
                        switch (reponse.getCode()) {
                            case "000000":
                                // With no data, neither the list nor the summary is filled in.
                                if (reponse.getData() == null) {
                                    return;
                                }
                                // An empty receiver list leaves the list and the user's amount
                                // untouched, but the summary below is still set.
                                if (reponse.getData().getUser().size() > 0) {
                                    // The field now points at the response's list, which showMoney
                                    // searches next.
                                    users= (ArrayList<getRedBean>) reponse.getData().getUser();
                                    commonRecyclerAdapter.addDatas(users);
                                    showMoney();
                                }
                                // This literal marks a packet not yet fully claimed. Any other
                                // value is taken as the seconds it took to empty; a non-numeric
                                // value counts as 0.
                                if (reponse.getData().getTime().equals("红包未领取完")) {
                                    mShowIntoTv.setText("红包还没有人领取！");
                                    mShowIntoTv.setText(reponse.getData().getNum() + "个红包共" + String.format("%.2f", reponse.getData().getAmount() / 100.00) + "元" +
                                            ",已领取" + String.format("%.2f", reponse.getData().getReceiveAmount() / 100.00));
                                    // When nothing is claimed yet, the plain notice replaces the
                                    // totals, unless the caller passed
                                    // fromUncollectedRedBagActivity as true; in that case the
                                    // totals stay.
                                    if (reponse.getData().getReceiveAmount() == 0) {
                                        if (!getIntent().getBooleanExtra("fromUncollectedRedBagActivity", false)) {
                                            mShowIntoTv.setText("红包还没有人领取！");
                                        }
                                    }
                                } else {
                                    // For example, a time of "90" gives s = 90.
                                    long s = cn.rongcloud.guoliao.utils.CommonUtils.parseLong(reponse.getData().getTime(), 0);
                                    String time = s + "秒钟";
                                    // Only values strictly above 60 switch to minutes: 60 shows
                                    // "60秒钟", and 90 shows "1分钟" with the remaining seconds
                                    // dropped.
                                    if (s > 60) {
                                        long m = s / 60;
                                        time = (m) + "分钟";
                                        // Above one hour, 3700 gives m = 61, so the text is
                                        // "1小时1分钟", from 61 / 60 and (3700 % 3600) / 60.
                                        if (s > 60 * 60) {
                                            time = (m / 60) + "小时" + (s % 3600) / 60 + "分钟";
                                        }
                                    }

                                    mShowIntoTv.setText(reponse.getData().getNum()
                                            + "个红包共" + String.format("%.2f", reponse.getData().getAmount() / 100.00) + "元，" +
                                            time + "被抢光");
                                }
                                break;
                        }
                    }
                });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == cn.rongcloud.redbag.R.id.btn_left) {
            finish();
        }
    }

    private void initView() {
        mTopLy = findViewById(R.id.top_ly);
        mUserAvaterIv = findViewById(R.id.user_avater_iv);
        mUserTv = findViewById(R.id.user_tv);
        mUserMemoTv = findViewById(R.id.user_memo_tv);
        mBaseLayout = findViewById(cn.rongcloud.redbag.R.id.base_layout);
        mTopSly = findViewById(cn.rongcloud.redbag.R.id.top_sly);
        mLayoutHead = findViewById(cn.rongcloud.redbag.R.id.layout_head);
        mBtnLeft = findViewById(cn.rongcloud.redbag.R.id.btn_left);
        mBtnRight = findViewById(cn.rongcloud.redbag.R.id.btn_right);
        mTextRight = findViewById(cn.rongcloud.redbag.R.id.text_right);
        mTvTitle = findViewById(cn.rongcloud.redbag.R.id.tv_title);
        mLayoutContainer = findViewById(R.id.layout_container);
        mShowIntoTv = findViewById(R.id.show_into_tv);
        mShowItemLv = findViewById(R.id.show_item_lv);
        mtvGetMoney = findViewById(R.id.tvGetMoney);

        // The avatar URL and display options come from the host app's SavePicUtils and App.
        ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrl(avater), mUserAvaterIv,App.getOptions());
        mUserTv.setText(mSenderNikeName);
        // The memo line is filled only when the intent carried a message.
        if (mRedBagMessage!=null){
            mUserMemoTv.setText(mRedBagMessage.getMsg());

        }
            // Only the back button is wired to onClick, which finishes the screen.
            mBtnLeft.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mShowItemLv.setLayoutManager(linearLayoutManager);
        // Each row binds the receiver's nickname, claim time, amount in yuan and avatar into
        // item_redbag_record.
        commonRecyclerAdapter = new CommonRecyclerAdapter<getRedBean>(this, users) {
            @Override
            public void onBind(Holder holder, final int position, getRedBean model) {
                holder.setText(R.id.title_tv, model.getNickName());
                // A T between the date and the time in the claim time becomes a space.
                holder.setText(R.id.title_de_tv, model.getReceiveTime().replace("T"," "));
                holder.setText(R.id.action_bt, String.format("%.2f", model.getAmount() / 100.00) + "元");
                CircleImageView avatarView = (CircleImageView) holder.getView(cn.rongcloud.redbag.R.id.iv_avatar);
                ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrl(model.getAvatar()),avatarView, App.getOptions());
            }

            @Override
            public int setLayoutId(int type) {
                return R.layout.item_redbag_record;
            }
        };
        mShowItemLv.setAdapter(commonRecyclerAdapter);
        // Tapping a row does nothing.
        commonRecyclerAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object model) {
            }
        });
    }
}
