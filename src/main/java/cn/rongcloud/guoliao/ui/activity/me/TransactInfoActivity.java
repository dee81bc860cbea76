/*
 * Shows the details of one wallet transaction passed in through the launching Intent: a signed
 * amount, a status image and status text, and three header lines for type, payment method and
 * order number. Below the header it draws a step timeline. Recharge and red-packet orders use two
 * steps, and withdrawals use three. initView fills everything from the local record first, then
 * calls getOrderDetails, which asks the server for the same order number and on success overwrites
 * the payment-method line. Leaving by the back key or the header's left button reports RESULT_OK
 * to the caller.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.WalletRecordBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.OrderDetatsBean;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;

import com.google.gson.Gson;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

/**
 * 交易信息界面
 */
public class TransactInfoActivity extends BaseActivity {

    /**
     * Header image, chosen from the order status and in one case replaced by an
     * order-source-specific image.
     */
    private ImageView mTypeIv;
    /**
     * Header texts: the signed amount, the status text, and the three top rows for transaction
     * type, payment method and order number.
     */
    private TextView mTypeAmoutTv, mTypeTv, mTopItemTv1, mTopItemTv2, mTopItemTv3;

    /**
     * Step icons of the timeline and the lines that join them; only the withdrawal branch makes
     * the third step visible.
     */
    private ImageView mStep1, mStep2, mStep3;
    private View mShowLine1, mShowLine2;

    /**
     * The left column holds step names and the right column holds step times; right item 1 always
     * gets the creation time, and items 2 and 3 get the op time once that step is reached or has
     * failed.
     */
    private TextView mLeftItemTv1, mLeftItemTv2, mLeftItemTv3;
    private TextView mRightItemTv1, mRightItemTv2, mRightItemTv3;

    /**
     * The record this screen shows; it is also the source of the order number that getOrderDetails
     * sends.
     */
    private WalletRecordBean walletRecordBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transact_info);
        setTitle("交易详情");

        // initView calls findViewById, so it has to run after setContentView has inflated the
        // layout.
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        // The caller must put a WalletRecordBean under the "bean" extra; it is dereferenced right
        // away at the fee-type check, so a missing extra ends in a NullPointerException.
        walletRecordBean = intent.getParcelableExtra("bean");
        mTypeIv = findViewById(R.id.type_iv);
        mTypeAmoutTv = findViewById(R.id.type_amout_tv);
        mTypeTv = findViewById(R.id.type_tv);

        mTopItemTv1 = findViewById(R.id.top_item_tv1);
        mTopItemTv2 = findViewById(R.id.top_item_tv2);
        mTopItemTv3 = findViewById(R.id.top_item_tv3);

        mStep1 = findViewById(R.id.step_1);
        mStep2 = findViewById(R.id.step_2);
        mStep3 = findViewById(R.id.step_3);

        mShowLine1 = findViewById(R.id.show_line1);
        mShowLine2 = findViewById(R.id.show_line2);

        mLeftItemTv1 = findViewById(R.id.left_item_tv1);
        mLeftItemTv2 = findViewById(R.id.left_item_tv2);
        mLeftItemTv3 = findViewById(R.id.left_item_tv3);

        mRightItemTv1 = findViewById(R.id.right_item_tv1);
        mRightItemTv2 = findViewById(R.id.right_item_tv2);
        mRightItemTv3 = findViewById(R.id.right_item_tv3);

        // Fee type 1 gets a minus sign; every other fee type is shown with a plus.
        String amountFormat = "+ %.2f";
        if (walletRecordBean.getFeeType() == 1) {
            amountFormat = "- %.2f";
        }
        // The stored amount is in hundredths, so 1234 becomes "+ 12.34", or "- 12.34" when fee
        // type is 1; %.2f rounds to two places.
        String text = String.format(amountFormat, walletRecordBean.getOrderAmount() / 100.0);
        // Only fee type 1 recolors the status text; other types keep the layout's colour.
        if (walletRecordBean.getFeeType() == 1) {
            mTypeTv.setTextColor(getResources().getColor(R.color.colorAccent));
        }


        mTypeAmoutTv.setText(text);
        // The image is picked from status alone (1, 0, anything else); it is set before the source
        // branches so that a branch below can replace it.
        if (walletRecordBean.getOrderStatus() == 1) {
            //充值成功或者提现成功
            mTypeIv.setImageResource(R.mipmap.chongzhichenggong_img);
        } else if (walletRecordBean.getOrderStatus() == 0) {
            //充值中或者提现申请
            mTypeIv.setImageResource(R.mipmap.chongzhizhong_img);
        } else {
            //充值失败或者提现失败
            mTypeIv.setImageResource(R.mipmap.chongzhishibai_img);
        }

        // Order sources 0 to 5 each set the type label and a status text for status 1, 0, or
        // anything else; an unknown source leaves both views as the layout has them.
        if (walletRecordBean.getOrderSource() == 0) {
            mTopItemTv1.setText("用户充值");

            if (walletRecordBean.getOrderStatus() == 1) {

                mTypeTv.setText("充值成功");
            } else if (walletRecordBean.getOrderStatus() == 0) {

                mTypeTv.setText("充值中");
            } else {

                mTypeTv.setText("充值失败");
            }
        } else if (walletRecordBean.getOrderSource() == 1) {
            mTopItemTv1.setText("用户提现");
            if (walletRecordBean.getOrderStatus() == 1) {
                mTypeTv.setText("提现成功");
            } else if (walletRecordBean.getOrderStatus() == 0) {
                mTypeTv.setText("提现申请");
                // This replaces the "in progress" image set above, but only for a pending
                // withdrawal; the order of these two steps matters.
                mTypeIv.setImageResource(R.mipmap.tixianshengqing_img);
            } else {
                mTypeTv.setText("提现失败");
            }
        } else if (walletRecordBean.getOrderSource() == 2) {
            mTopItemTv1.setText("红包发送");
            if (walletRecordBean.getOrderStatus() == 1) {

                mTypeTv.setText("红包发送成功");
            } else if (walletRecordBean.getOrderStatus() == 0) {

                mTypeTv.setText("红包发送中");
            } else {

                mTypeTv.setText("红包发送失败");
            }
        } else if (walletRecordBean.getOrderSource() == 3) {
            mTopItemTv1.setText("红包接收");

            if (walletRecordBean.getOrderStatus() == 1) {
                mTypeTv.setText("红包接收成功");
            } else if (walletRecordBean.getOrderStatus() == 0) {
                mTypeTv.setText("红包接收中");
            } else {
                mTypeTv.setText("红包接收失败");
            }
        } else if (walletRecordBean.getOrderSource() == 4) {
            mTopItemTv1.setText("红包退款");

            if (walletRecordBean.getOrderStatus() == 1) {
                mTypeTv.setText("红包退款成功");
            } else if (walletRecordBean.getOrderStatus() == 0) {
                mTypeTv.setText("红包退款中");
            } else {
                mTypeTv.setText("红包退款失败");
            }
        } else if (walletRecordBean.getOrderSource() == 5) {
            mTopItemTv1.setText("手机充值");
            if (walletRecordBean.getOrderStatus() == 1) {
                mTypeTv.setText("手机充值成功");
            } else if (walletRecordBean.getOrderStatus() == 0) {

                mTypeTv.setText("充值中");
            } else {
                mTypeTv.setText("手机充值失败");
            }
        }
        // The bank info is only a first value, because a successful getOrderDetails response
        // overwrites this row.
        if (TextUtils.isEmpty(walletRecordBean.getBankInfoString())) {
            mTopItemTv2.setText("");
        } else {
            mTopItemTv2.setText(walletRecordBean.getBankInfoString());
        }

        mTopItemTv3.setText(walletRecordBean.getOrderNo());
        // The time comes with a "T" between date and time; replacing it with a space gives a
        // readable date-time.
        mRightItemTv1.setText(walletRecordBean.getCreateTime().replace("T", " "));

        // The timeline part repeats the source switch, because step labels, colours and times
        // differ per source.
        if (walletRecordBean.getOrderSource() == 1) {
            //提现
            mStep3.setVisibility(View.VISIBLE);
            mShowLine2.setVisibility(View.VISIBLE);
            mLeftItemTv3.setVisibility(View.VISIBLE);
            mRightItemTv3.setVisibility(View.VISIBLE);
            mLeftItemTv1.setText("提现申请");
            mLeftItemTv2.setText("审核通过");
            mLeftItemTv3.setText("提现成功");

            // A finished withdrawal marks steps 2 and 3 green and uses the single op time for both
            // rows.
            if (walletRecordBean.getOrderStatus() == 1) {
                mStep2.setImageResource(R.mipmap.buzou2_green);
                mStep3.setImageResource(R.mipmap.buzou3_green);

                mLeftItemTv2.setTextColor(getResources().getColor(R.color.text_black_color));
                mLeftItemTv3.setTextColor(getResources().getColor(R.color.text_black_color));

                mRightItemTv2.setText(walletRecordBean.getOpTime().replace("T", " "));
                mRightItemTv3.setText(walletRecordBean.getOpTime().replace("T", " "));

            } else if (walletRecordBean.getOrderStatus() == -1) {
                // A status of exactly -1 marks the review step red and greys out the last step; it
                // also relabels both steps as failures, and only step 2 gets a time.
                mStep2.setImageResource(R.mipmap.buzou2_red);
                mStep3.setImageResource(R.mipmap.buzou3_grey);

                mLeftItemTv2.setTextColor(getResources().getColor(R.color.color_ff9893));
                mLeftItemTv3.setTextColor(getResources().getColor(R.color.gray));

                mRightItemTv2.setText(walletRecordBean.getOpTime().replace("T", " "));
                mLeftItemTv2.setText("审核未通过");
                mLeftItemTv3.setText("提现失败");

            } else {
                //0 及其他状态均为此状态
                mStep2.setImageResource(R.mipmap.buzou2_grey);
                mStep3.setImageResource(R.mipmap.buzou3_grey);

                mLeftItemTv2.setTextColor(getResources().getColor(R.color.gray));
                mLeftItemTv3.setTextColor(getResources().getColor(R.color.gray));
            }

        } else if (walletRecordBean.getOrderSource() == 0) {
            //充值
            mLeftItemTv1.setText("充值申请");
            mLeftItemTv2.setText("充值成功");

            // Recharge follows the same three-way rule as the other two-step sources: 0 is grey
            // with no time, 1 is green with the op time, and anything else is red and relabelled
            // as a failure.
            if (walletRecordBean.getOrderStatus() == 0) {
                mStep2.setImageResource(R.mipmap.buzou2_grey);
                mLeftItemTv2.setTextColor(getResources().getColor(R.color.gray));

            } else if (walletRecordBean.getOrderStatus() == 1) {
                mStep2.setImageResource(R.mipmap.buzou2_green);
                mLeftItemTv2.setTextColor(getResources().getColor(R.color.text_black_color));
                mRightItemTv2.setText(walletRecordBean.getOpTime().replace("T", " "));

            } else {
                mStep2.setImageResource(R.mipmap.buzou2_red);
                mLeftItemTv2.setTextColor(getResources().getColor(R.color.color_ff9893));
                // In this failure branch a null op time writes a single space instead of calling
                // replace on null.
                if (walletRecordBean.getOpTime() == null) {
                    mRightItemTv2.setText(" ");
                } else {
                    mRightItemTv2.setText(walletRecordBean.getOpTime().replace("T", " "));
                }

                mLeftItemTv2.setText("充值失败");
            }
        } else if (walletRecordBean.getOrderSource() == 2) {
            //红包发送
            mLeftItemTv1.setText("红包发送");
            // The red-packet sending, receiving and refund branches and phone recharge differ from
            // recharge only in their labels.
            mLeftItemTv2.setText("发送成功");

            if (walletRecordBean.getOrderStatus() == 0) {
                mStep2.setImageResource(R.mipmap.buzou2_grey);
                mLeftItemTv2.setTextColor(getResources().getColor(R.color.gray));

            } else if (walletRecordBean.getOrderStatus() == 1) {
                mStep2.setImageResource(R.mipmap.buzou2_green);
                mLeftItemTv2.setTextColor(getResources().getColor(R.color.text_black_color));
                mRightItemTv2.setText(walletRecordBean.getOpTime().replace("T", " "));
            } else {
                mStep2.setImageResource(R.mipmap.buzou2_red);
                mLeftItemTv2.setTextColor(getResources().getColor(R.color.color_ff9893));
                mRightItemTv2.setText(walletRecordBean.getOpTime().replace("T", " "));
                mLeftItemTv2.setText("发送失败");
            }

        } else if (walletRecordBean.getOrderSource() == 3) {
            //红包接收
            mLeftItemTv1.setText("红包接受");
            mLeftItemTv2.setText("接受成功");

            if (walletRecordBean.getOrderStatus() == 0) {
                mStep2.setImageResource(R.mipmap.buzou2_grey);
                mLeftItemTv2.setTextColor(getResources().getColor(R.color.gray));

            } else if (walletRecordBean.getOrderStatus() == 1) {
                mStep2.setImageResource(R.mipmap.buzou2_green);
                mLeftItemTv2.setTextColor(getResources().getColor(R.color.text_black_color));
                mRightItemTv2.setText(walletRecordBean.getOpTime().replace("T", " "));
            } else {
                mStep2.setImageResource(R.mipmap.buzou2_red);
                mLeftItemTv2.setTextColor(getResources().getColor(R.color.color_ff9893));
                mRightItemTv2.setText(walletRecordBean.getOpTime().replace("T", " "));
                mLeftItemTv2.setText("接收失败");
            }

        } else if (walletRecordBean.getOrderSource() == 4) {
            //红包退款
            mLeftItemTv1.setText("红包退款");
            mLeftItemTv2.setText("退款成功");

            if (walletRecordBean.getOrderStatus() == 0) {
                mStep2.setImageResource(R.mipmap.buzou2_grey);
                mLeftItemTv2.setTextColor(getResources().getColor(R.color.gray));

            } else if (walletRecordBean.getOrderStatus() == 1) {
                mStep2.setImageResource(R.mipmap.buzou2_green);
                mLeftItemTv2.setTextColor(getResources().getColor(R.color.text_black_color));
                mRightItemTv2.setText(walletRecordBean.getOpTime().replace("T", " "));
            } else {
                mStep2.setImageResource(R.mipmap.buzou2_red);
                mLeftItemTv2.setTextColor(getResources().getColor(R.color.color_ff9893));
                mRightItemTv2.setText(walletRecordBean.getOpTime().replace("T", " "));
                mLeftItemTv2.setText("退款失败");
            }

        } else if (walletRecordBean.getOrderSource() == 5) {
            //手机充值
            mLeftItemTv1.setText("手机充值");
            mLeftItemTv2.setText("充值成功");

            if (walletRecordBean.getOrderStatus() == 0) {

                mStep2.setImageResource(R.mipmap.buzou2_grey);
                mLeftItemTv2.setTextColor(getResources().getColor(R.color.gray));
            } else if (walletRecordBean.getOrderStatus() == 1) {

                mStep2.setImageResource(R.mipmap.buzou2_green);
                mLeftItemTv2.setTextColor(getResources().getColor(R.color.text_black_color));
                mRightItemTv2.setText(walletRecordBean.getOpTime().replace("T", " "));
            } else {

                mStep2.setImageResource(R.mipmap.buzou2_red);
                mLeftItemTv2.setTextColor(getResources().getColor(R.color.color_ff9893));
                mRightItemTv2.setText(walletRecordBean.getOpTime().replace("T", " "));
                mLeftItemTv2.setText("充值失败");
            }
        }
        // The request starts only after the local values are in place, so the server's
        // payment-method text replaces the bank info and not the reverse.
        getOrderDetails();
    }

    /**
     * Fetches the order's details by its order number; the response only affects the
     * payment-method row.
     */
    private void getOrderDetails() {
        RxHttpUtils.createApi(ApiService.class)
                .orderDetails(walletRecordBean.getOrderNo())
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<OrderDetatsBean>() {
                    @Override
                    protected void onSuccess(OrderDetatsBean entity) {
                        // Logs the whole response serialised to JSON with Gson.
                        NLog.i("XHX", "XHX数据LOGIN：" + new Gson().toJson(entity));
                        // Only the code "000000" fills the card text; any other code shows the
                        // server's message as a short toast and leaves the row unchanged.
                        switch (entity.getCode()) {
                            case "000000":
                                String cardNo = entity.getData().getCardNo();
                                // With no card number, the card name is shown, or the fixed
                                // balance label when the name is empty as well.
                                if (TextUtils.isEmpty(cardNo)) {
                                    if (TextUtils.isEmpty(entity.getData().getCardName())) {
                                        mTopItemTv2.setText("余额");

                                    } else {
                                        mTopItemTv2.setText(entity.getData().getCardName());
                                    }

                                } else {
                                    // A card number shorter than four characters is shown whole,
                                    // for example name plus "(12)".
                                    if (cardNo.length() < 4) {
                                        mTopItemTv2.setText(entity.getData().getCardName() + "(" + cardNo + ")");

                                    } else {
                                        // Otherwise only the last four characters are kept, so
                                        // "6222001234" shows as name plus "(1234)".
                                        mTopItemTv2.setText(entity.getData().getCardName() + "(" + cardNo.substring(cardNo.length() - 4, cardNo.length()) + ")");

                                    }
                                }
                                break;
                            default:
                                NToast.shortToast(TransactInfoActivity.this, entity.getMsg());
                                break;
                        }
                    }

                    // Request errors are ignored, so the screen keeps the text taken from the
                    // record.
                    @Override
                    protected void onError(int errorCode, String msg) {

                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super, which finishes the activity and delivers the
        // result.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onHeadLeftButtonClick(View v) {
        super.onHeadLeftButtonClick(v);
        // The header's left button reports the same RESULT_OK as the back key.
        setResult(RESULT_OK);
    }
}
