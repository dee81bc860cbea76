/*
 * Renders the chat bubble for a red packet message and overlays its claim status. newView inflates
 * the card and caches its child views in a ViewHolder. bindView runs on every display of a
 * recycled view: it first resets the status label, margins and direction-specific background, then
 * takes the status either from a JSON response cached in App string storage under "bag_" plus the
 * packet id, or from a server query whose result is applied later. Only final states are cached,
 * so an open packet is queried again on each bind. These states are claimed by the current user,
 * expired, and fully claimed. The optional price line depends on a static flag shared by every
 * instance.
 */
package cn.rongcloud.redbag.message;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.bean.getRedBean;
import cn.rongcloud.guoliao.message.provider.BitmapUtils;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.GetRedReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.utils.Config;
import cn.rongcloud.guoliao.utils.GsonUtils;
import cn.rongcloud.redbag.IRedBagClickListener;
import cn.rongcloud.redbag.IRedBagInfoProvider;
import cn.rongcloud.redbag.R;
import cn.rongcloud.redbag.RedBagContext;

import com.google.gson.Gson;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import java.text.DecimalFormat;
import java.util.List;

/**
 * des:自定义消息实现(发送，接收)
 */

@ProviderTag(messageContent = RedBagMessage.class, showReadState = true, showProgress = false)
public class ContactMessageItemProvider extends IContainerItemProvider.MessageProvider<RedBagMessage> {
    private static final String TAG = "ContactMessageItemProvider";

    /**
     * Set by newView and read by bindView and the asynchronous callbacks for dip-to-pixel
     * conversion, so a view must be created through newView before it is bound.
     */
    Context context;

    /**
     * Listener passed in through the constructor and kept for the provider's lifetime.
     */
    private IRedBagClickListener iContactCardClickListener;
    /**
     * Static, so one value governs every instance: when true, bindView fills tvPrice with a
     * per-share or total amount, otherwise it clears the text.
     */
    public static boolean isShowRedBagPriceForGroup = false;

    /**
     * Child views looked up once in newView and reused across every bind of the same recycled
     * view.
     */
    private static class ViewHolder {
        ImageView mImage;
        TextView mName;
        LinearLayout mLayout;
        LinearLayout bott_v;
        TextView bagTv1;
        TextView tvPrice;
        /**
         * Id of the packet this view was last bound to; the server callback compares against it to
         * detect that the view has since been reused for another message.
         */
        String redPackId;
    }

    /**
     * The listener is only stored; no method here invokes it.
     */
    public ContactMessageItemProvider(IRedBagClickListener iContactCardClickListener) {
        this.iContactCardClickListener = iContactCardClickListener;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_message_redbag_card, null);

        ViewHolder holder = new ViewHolder();
        holder.mImage = view.findViewById(R.id.bag_iv);
        holder.mName = view.findViewById(R.id.bag_tv);
        holder.mLayout = view.findViewById(R.id.rc_layout);
        holder.bott_v = view.findViewById(R.id.bott_v);
        holder.bagTv1 = view.findViewById(R.id.bag_tv1);
        holder.tvPrice = view.findViewById(R.id.tvPrice);
        // The holder travels as the view's tag; bindView casts the tag back, so it expects views
        // produced by newView.
        view.setTag(holder);
        this.context = context;
        return view;
    }

    @Override
    public void bindView(View v, int position, RedBagMessage redBagMessage, UIMessage uiMessage) {

        ViewHolder holder = (ViewHolder) v.getTag();
        // Recorded before any lookup starts, so a slower reply for a packet this view showed
        // earlier can be recognised and ignored.
        holder.redPackId = redBagMessage.getRedPackId();
        holder.mName.setText(redBagMessage.getMsg());

        // Asks the registered info provider, if any, for information; the callback body is empty,
        // so nothing on this view depends on the answer.
        IRedBagInfoProvider contactCardInfoProvider = RedBagContext.getInstance().getContactCardInfoProvider();
        if (contactCardInfoProvider != null) {
            contactCardInfoProvider.getContactAppointedInfoProvider(new IRedBagInfoProvider.IRedBagInfoCallback() {
                @Override
                public void getRedBagInfoCallback() {
                }
            });
        }

        // Received messages use the left bubble and sent ones the right; both start with the
        // unclaimed icon until a status replaces it.
        if (uiMessage.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            holder.mLayout.setBackgroundResource(R.drawable.liaotianqipao2_left);
            holder.mImage.setImageResource(R.mipmap.send_name_img);
        } else {
            holder.mLayout.setBackgroundResource(R.drawable.rc_ic_bubble_right11);
            holder.mImage.setImageResource(R.mipmap.send_name_img);
        }

        //1.初次默认不显示,显示领取状态，2.根据状态判断进行显示

        holder.bagTv1.setVisibility(View.GONE);

        // Together with hiding the status label above, resets the bottom bar margins to 0dp,
        // undoing the 5dp a previous bind may have set on this recycled view. A
        // NullPointerException from a missing bar or missing layout params is only printed.
        try {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.bott_v.getLayoutParams();
            lp.leftMargin = BitmapUtils.dip2px(context, 0);
            lp.rightMargin = BitmapUtils.dip2px(context, 0);
            holder.bott_v.setLayoutParams(lp);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        //进行判断，根据状态显示

        if (TextUtils.isEmpty(App.getString("bag_" + redBagMessage.getRedPackId(), ""))) {
            // No cached entry means no final status is known yet, so the server is asked.
            getRedBagInfo(redBagMessage, holder, uiMessage);
        } else {
            // A cached entry exists; it is parsed and applied at once without a network call.
            showCachedRedBagInfo(redBagMessage, holder, uiMessage);
        }

        // The price is held in hundredths and divided by 100 before display.
        if (isShowRedBagPriceForGroup) {
            //显示单价格
            double total_price = redBagMessage.getPrice() / 100d;
            // For type 0 the total is split evenly by the packet count: price 1000 and num 4 give
            // 10.0 / 4 = 2.5, shown as "￥2.5". Any other type shows the full 10.
            if (redBagMessage.getType() == 0) {
                total_price = total_price / redBagMessage.getNum();
            }

            // mFormat keeps at most two fraction digits and drops trailing zeros, so 3.0 prints as
            // "3" and 10/3 as "3.33".
            StringBuffer amountBuffer = new StringBuffer();
            amountBuffer.append('￥').append(mFormat.format(total_price));
            holder.tvPrice.setText(amountBuffer.toString());
        } else {
            holder.tvPrice.setText("");
        }

    }

    //从服务器查询红包状态
    private void getRedBagInfo(final RedBagMessage mRedBagMessage, final ViewHolder viewHolder, UIMessage rcMessage) {
        // The result arrives asynchronously; it is dropped when the holder shows another packet by then.
        RxHttpUtils.createApi(ApiService.class)
                .redpackSel(mRedBagMessage.getRedPackId())
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<GetRedReponse>() {
                    // Runs after the request completes, possibly after the view was rebound; only
                    // this success path ever changes the view.
                    @Override
                    protected void onSuccess(GetRedReponse getRedReponse) {
                        // The whole response is serialized to the log only when NLog reports debug
                        // mode.
                        if (NLog.isDebug())
                            NLog.i("XHX", "ContactMessageItemProvider getRedBagInfo" + new Gson().toJson(getRedReponse));
                        String code = getRedReponse.getCode();
                        if (!mRedBagMessage.getRedPackId().equals(viewHolder.redPackId)) return;
                        // Only code "000000" is handled; any other code leaves the default
                        // unclaimed look set by bindView and caches nothing.
                        switch (code) {
                            case "000000":
                                boolean isRec = false;
                                // Each entry in the claim list is compared with the current user's
                                // number stored under Config.userNo; a match means this user has
                                // claimed the packet. The loop does not stop at the first match.
                                if (getRedReponse != null && getRedReponse.getData() != null && getRedReponse.getData().getUser().size() > 0) {
                                    List<getRedBean> userBeans = getRedReponse.getData().getUser();

                                    for (int i = 0; i < userBeans.size(); i++) {
                                        if (userBeans.get(i).getUserNo()
                                                .equals(App.getString(Config.userNo, ""))) {
                                            //被领取，
                                            isRec = true;
                                            //已领取
                                            viewHolder.mImage.setImageResource(R.mipmap.get_name_img);
                                            viewHolder.bagTv1.setVisibility(View.VISIBLE);
                                            // Every final status swaps to a status bubble and adds
                                            // a 5dp margin on the bar's outer side: left for
                                            // received messages, right for sent ones.
                                            if (rcMessage.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                                                viewHolder.mLayout.setBackgroundResource(R.drawable.lefff);
                                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.bott_v.getLayoutParams();
                                                lp.leftMargin = BitmapUtils.dip2px(context, 5);
                                                viewHolder.bott_v.setLayoutParams(lp);
                                            } else {
                                                viewHolder.mLayout.setBackgroundResource(R.drawable.right11);
                                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.bott_v.getLayoutParams();
                                                lp.rightMargin = BitmapUtils.dip2px(context, 5);
                                                viewHolder.bott_v.setLayoutParams(lp);
                                            }
                                            // Once this final status is shown the response is
                                            // cached, so the next bind of this packet goes through
                                            // showCachedRedBagInfo.
                                            viewHolder.bagTv1.setText("已领取");
                                            //缓存该字段
                                            App.saveString("bag_" + mRedBagMessage.getRedPackId(), new Gson().toJson(getRedReponse));
                                        }
                                    }
                                }

                                // A claim by the current user takes priority. Otherwise expiry
                                // (expired == 1) is checked before whether the whole amount has
                                // been received.
                                if (!isRec) {
                                    if (getRedReponse != null && getRedReponse.getData() != null && getRedReponse.getData().getExpired() == 1) {
                                        //已过期
                                        viewHolder.mImage.setImageResource(R.mipmap.get_name_img);
                                        viewHolder.bagTv1.setVisibility(View.VISIBLE);
                                        viewHolder.bagTv1.setText("已过期");
                                        if (rcMessage.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                                            viewHolder.mLayout.setBackgroundResource(R.drawable.lefff);
                                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.bott_v.getLayoutParams();
                                            lp.leftMargin = BitmapUtils.dip2px(context, 5);
                                            viewHolder.bott_v.setLayoutParams(lp);
                                        } else {
                                            viewHolder.mLayout.setBackgroundResource(R.drawable.right11);
                                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.bott_v.getLayoutParams();
                                            lp.rightMargin = BitmapUtils.dip2px(context, 5);
                                            viewHolder.bott_v.setLayoutParams(lp);
                                        }
                                        //缓存该字段
                                        App.saveString("bag_" + mRedBagMessage.getRedPackId(), new Gson().toJson(getRedReponse));
                                    } else if (getRedReponse != null && getRedReponse.getData() != null && (getRedReponse.getData().getAmount() == getRedReponse.getData().getReceiveAmount())) {
                                        //已领完
                                        viewHolder.mImage.setImageResource(R.mipmap.get_name_img);
                                        // Reached when the total amount equals the amount
                                        // received, for example 1000 and 1000. If the packet is
                                        // neither expired nor fully claimed, nothing is changed or
                                        // cached, so it is queried again on the next bind.
                                        viewHolder.bagTv1.setVisibility(View.VISIBLE);
                                        viewHolder.bagTv1.setText("已领完");
                                        if (rcMessage.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                                            viewHolder.mLayout.setBackgroundResource(R.drawable.lefff);
                                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.bott_v.getLayoutParams();
                                            lp.leftMargin = BitmapUtils.dip2px(context, 5);
                                            viewHolder.bott_v.setLayoutParams(lp);
                                        } else {
                                            viewHolder.mLayout.setBackgroundResource(R.drawable.right11);
                                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.bott_v.getLayoutParams();
                                            lp.rightMargin = BitmapUtils.dip2px(context, 5);
                                            viewHolder.bott_v.setLayoutParams(lp);
                                        }
                                        //缓存该字段
                                        App.saveString("bag_" + mRedBagMessage.getRedPackId(), new Gson().toJson(getRedReponse));
                                    }
                                }

                                break;
                        }
                    }

                    // Request failures are ignored; the view keeps its default look and the next
                    // bind tries again.
                    @Override
                    protected void onError(int errorCode, String msg) {
                    }
                });

    }

    //根据缓存的红包状态显示
    private void showCachedRedBagInfo(RedBagMessage mRedBagMessage, final ViewHolder viewHolder, UIMessage rcMessage) {

        // Reads the stored JSON. If parsing yields null or the response has no code, the method
        // falls back to the server query instead.
        GetRedReponse msgResponse = GsonUtils.getObjFromJSON(App.getString("bag_" + mRedBagMessage.getRedPackId(), ""), GetRedReponse.class);

        // Debug-only logging of the parsed cache entry.
        if (NLog.isDebug())
            NLog.i("XHX", "XHX数XXXXXXX：" + new Gson().toJson(msgResponse));
        if (msgResponse == null || msgResponse.getCode() == null) {
            getRedBagInfo(mRedBagMessage, viewHolder, rcMessage);
            return;
        }
        String code = msgResponse.getCode();
        // Applies the same decision order as the server path, but synchronously inside bindView,
        // so no packet-id check is needed. A matching branch writes the same response back under
        // the same key.
        switch (code) {
            case "000000":
                boolean isRec = false;
                if (msgResponse != null && msgResponse.getData() != null && msgResponse.getData().getUser().size() > 0) {
                    List<getRedBean> userBeans = msgResponse.getData().getUser();

                    for (int i = 0; i < userBeans.size(); i++) {
                        if (userBeans.get(i).getUserNo()
                                .equals(App.getString(Config.userNo, ""))) {
                            //被领取，
                            isRec = true;
                            //已领取
                            viewHolder.mImage.setImageResource(R.mipmap.get_name_img);
                            viewHolder.bagTv1.setVisibility(View.VISIBLE);
                            if (rcMessage.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                                viewHolder.mLayout.setBackgroundResource(R.drawable.lefff);
                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.bott_v.getLayoutParams();
                                lp.leftMargin = BitmapUtils.dip2px(context, 5);
                                viewHolder.bott_v.setLayoutParams(lp);
                            } else {
                                viewHolder.mLayout.setBackgroundResource(R.drawable.right11);
                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.bott_v.getLayoutParams();
                                lp.rightMargin = BitmapUtils.dip2px(context, 5);
                                viewHolder.bott_v.setLayoutParams(lp);
                            }
                            viewHolder.bagTv1.setText("已领取");
                            //缓存该字段
                            App.saveString("bag_" + mRedBagMessage.getRedPackId(), new Gson().toJson(msgResponse));
                        }
                    }
                }

                if (!isRec) {
                    if (msgResponse != null && msgResponse.getData() != null && msgResponse.getData().getExpired() == 1) {
                        //已过期
                        viewHolder.mImage.setImageResource(R.mipmap.get_name_img);
                        viewHolder.bagTv1.setVisibility(View.VISIBLE);
                        viewHolder.bagTv1.setText("已过期");
                        if (rcMessage.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                            viewHolder.mLayout.setBackgroundResource(R.drawable.lefff);
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.bott_v.getLayoutParams();
                            lp.leftMargin = BitmapUtils.dip2px(context, 5);
                            viewHolder.bott_v.setLayoutParams(lp);
                        } else {
                            viewHolder.mLayout.setBackgroundResource(R.drawable.right11);
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.bott_v.getLayoutParams();
                            lp.rightMargin = BitmapUtils.dip2px(context, 5);
                            viewHolder.bott_v.setLayoutParams(lp);
                        }
                        //缓存该字段
                        App.saveString("bag_" + mRedBagMessage.getRedPackId(), new Gson().toJson(msgResponse));
                    } else if (msgResponse != null && msgResponse.getData() != null && (msgResponse.getData().getAmount() == msgResponse.getData().getReceiveAmount())) {
                        //已领完
                        viewHolder.mImage.setImageResource(R.mipmap.get_name_img);
                        viewHolder.bagTv1.setVisibility(View.VISIBLE);
                        viewHolder.bagTv1.setText("已领完");
                        if (rcMessage.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                            viewHolder.mLayout.setBackgroundResource(R.drawable.lefff);
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.bott_v.getLayoutParams();
                            lp.leftMargin = BitmapUtils.dip2px(context, 5);
                            viewHolder.bott_v.setLayoutParams(lp);
                        } else {
                            viewHolder.mLayout.setBackgroundResource(R.drawable.right11);
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.bott_v.getLayoutParams();
                            lp.rightMargin = BitmapUtils.dip2px(context, 5);
                            viewHolder.bott_v.setLayoutParams(lp);
                        }
                        //缓存该字段
                        App.saveString("bag_" + mRedBagMessage.getRedPackId(), new Gson().toJson(msgResponse));
                    }
                }

                break;
        }

    }

    /**
     * Wraps the drawable through DrawableCompat so the tint list also applies on platform versions
     * without native tinting; callers must use the returned drawable, not the one passed in.
     */
    public Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    /**
     * Pattern "###.##": up to two fraction digits, none forced, and no grouping separators.
     */
    private DecimalFormat mFormat = new DecimalFormat("###.##");

    @Override
    public Spannable getContentSummary(Context context, RedBagMessage data) {
        // Summary for conversation lists: the localized red packet label in square brackets.
        return new SpannableString("[" + context.getResources().getString(R.string.rc_plugins_redbag) + "]");
    }


    /**
     * Taps on the card do nothing in this provider.
     */
    @Override
    public void onItemClick(View view, int position, RedBagMessage data, UIMessage message) {

    }

    /**
     * The context-free summary returns null; the Context overload above supplies the text.
     */
    @Override
    public Spannable getContentSummary(RedBagMessage data) {
        return null;
    }
}
