/*
 * Lists the red bags not yet collected for the conversation whose id arrives in the launching
 * intent's EXTRA_TEXT extra. Each time the screen resumes it shows a loading dialog and asks the
 * API's unreceived endpoint for that id. A response coded "000000" rebuilds the list and its
 * empty-state label; any other outcome only shows a toast. Tapping a row opens RedBagInfoActivity
 * with that bag's id, message text, avatar and nickname.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.RedBagBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.UncollectedRedbagResponse;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.server.widget.SelectableRoundedImageView;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.utils.SavePicUtils;
import cn.rongcloud.redbag.activities.RedBagInfoActivity;
import cn.rongcloud.redbag.message.RedBagMessage;

import com.fingerth.commonadapter.baseadapter.CommonAdapter;
import com.fingerth.commonadapter.baseadapter.ViewHolder;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.imageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class UncollectedRedBagActivity extends BaseActivity {

    private ListView mRcList;
    private TextView mtvEmpty;

    /**
     * Set once in onCreate and sent unchanged with every fetch; it is null if the intent carried
     * no EXTRA_TEXT.
     */
    private String fromConversationId;
    /**
     * Keeps at most two decimals and drops trailing zeros, so 1250 cents shows as 12.5 and 100
     * cents shows as 1.
     */
    private final DecimalFormat mFormat = new DecimalFormat("###.##");
    CommonAdapter commonAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uncollected_redbag2);
        // This is read in onCreate, which runs before the first onResume, so the id is set before
        // the first fetch.
        fromConversationId = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        setTitle("未领取的零钱红包");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume means that coming back from the detail screen a row opens
        // reloads the list.
        getRemoteDate();
    }

    private void initView() {
        mRcList = findViewById(R.id.rc_list);
        mtvEmpty = findViewById(R.id.tvEmpty);
    }

    private void initDate(final ArrayList<RedBagBean> datas) {
        // The label's visibility is set on every load, so a later empty result shows it again
        // after it was hidden.
        if(datas==null|| datas.isEmpty()){
            mtvEmpty.setVisibility(View.VISIBLE);
        }else{
            mtvEmpty.setVisibility(View.GONE);
        }
        // Each successful load installs a brand-new adapter over the new list instead of updating
        // the old one.
        mRcList.setAdapter(commonAdapter=new CommonAdapter<RedBagBean>(UncollectedRedBagActivity.this, datas, R.layout.item_uncollected_redbag) {

            @Override
            public void convert(ViewHolder holder, RedBagBean redBag) {
                final SelectableRoundedImageView avatarView = holder.getView(R.id.frienduri);
                String url = SavePicUtils.getImageUrl(redBag.getAvatar());
                ImageLoader.getInstance().displayImage(url, avatarView, App.getOptions());
                holder.setText(R.id.friendname, redBag.getNickName());
                holder.setText(R.id.tvDate, redBag.getCreateTime());
                // amount is stored in cents
                holder.setText(R.id.bag_tv, mFormat.format(((double)redBag.getRedAmount())/100));
                holder.setText(R.id.bag_tv1, redBag.getRedMsg());
                // Types 1, 2 and 3 get their own labels; any other value, such as 0, gets the
                // generic label.
                switch (redBag.getRedType()){
                    case 1:
                        holder.setText(R.id.tvType, "拼手气红包");
                        break;
                    case 2:
                        holder.setText(R.id.tvType, "单个红包");
                        break;
                    case 3:
                        holder.setText(R.id.tvType, "定向红包");
                        break;

                        default:
                            holder.setText(R.id.tvType, "普通红包");
                }
            }
        });
        // The listener captures this call's datas, so each reload replaces it and taps index the
        // newest list. The position maps straight to a list index because the list has no header
        // rows.
        mRcList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RedBagBean redBag = datas.get(position);
                Intent intent = new Intent(mContext, RedBagInfoActivity.class);
                intent.putExtra("redId", redBag.getId());
                // Only the message text is copied into this RedBagMessage; its other fields keep
                // their defaults.
                RedBagMessage message = new RedBagMessage();
                message.setMsg(redBag.getRedMsg());
                intent.putExtra("bean", message);
                intent.putExtra("avater", redBag.getAvatar());
                intent.putExtra("nikeName", redBag.getNickName());
                // This flag marks the detail screen's launch as coming from this list.
                intent.putExtra("fromUncollectedRedBagActivity",true);
                startActivity(intent);
            }
        });
    }

    private void getRemoteDate(){
        // The dialog shown here is the same one handed to the observer below.
        LoadDialog.show(this);
        RxHttpUtils.createApi(ApiService.class)
                .unreceived(fromConversationId)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<UncollectedRedbagResponse>(LoadDialog.getLoadDialog()) {
                    @Override
                    protected void onError(int errorCode, String msg) {
                        // On a failed request the list is left as it was, and the toast shows both
                        // the message and the numeric code.
                        NToast.shortToast(UncollectedRedBagActivity.this, "发生错误: " + msg + "(" + errorCode +")");
                    }

                    @Override
                    protected void onSuccess(UncollectedRedbagResponse response) {
                    // Only the code "000000" counts as success; any other code puts the server's
                    // own msg in a toast and leaves the list untouched.
                    switch (response.getCode()) {
                        case "000000":
                            initDate(response.getData());
                            break;
                        default:
                            NToast.shortToast(UncollectedRedBagActivity.this, response.getMsg());
                            break;
                    }
                    }
                });
    }


}
