/*
 * Renders a GameMessage as a chat bubble. newView inflates the layout and caches its widgets in a
 * ViewHolder stored as the view's tag, and bindView fills that holder each time a message is
 * shown. The player list gets a fresh adapter on every bind and forwards long presses to this
 * provider's onItemLongClick. The divider lines around the list are shown or hidden together with
 * it.
 */
package cn.rongcloud.redbag.message;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.server.widget.SelectableRoundedImageView;
import cn.rongcloud.guoliao.ui.widget.PlayerListView;
import cn.rongcloud.guoliao.utils.SavePicUtils;
import cn.rongcloud.redbag.R;

import com.fingerth.commonadapter.baseadapter.CommonAdapter;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Binds this provider to GameMessage content and shows the read state without a progress
 * indicator.
 */
@ProviderTag(messageContent = GameMessage.class, showReadState = true, showProgress = false)
public class GameMessageItemProvider extends IContainerItemProvider.MessageProvider<GameMessage> {
    private static final String TAG = "GameMessageItemProvider";

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_message_game, null);
        ViewHolder holder = new ViewHolder();
        holder.tvGameModeName = view.findViewById(R.id.tvGameModeName);
        holder.tvRoomNumber = view.findViewById(R.id.tvRoomNumber);
        holder.tvGameTime = view.findViewById(R.id.tvGameTime);
        holder.lvPlayers = view.findViewById(R.id.lvPlayers);

        holder.ivAppLogo = (io.rong.imkit.widget.AsyncImageView) view.findViewById(R.id.ivAppLogo);
        holder.tvAppName = view.findViewById(R.id.tvAppName);
        holder.lineTop = view.findViewById(R.id.lineTop);
        holder.lineBottom = view.findViewById(R.id.lineBottom);

        holder.layout = view;
        // bindView depends on this tag; a view not created here carries no holder.
        view.setTag(holder);
        return view;
    }

    /**
     * Returns null; the Context overload below supplies the conversation-list text.
     */
    @Override
    public Spannable getContentSummary(GameMessage data) {
        return null;
    }

    @Override
    public void onItemClick(View view, int position, final GameMessage content, final UIMessage message) {
    }

    /**
     * A score string starting with this prefix is treated as negative when its color is chosen.
     */
    private static final String NEGATIVE = "-";

    @Override
    public void bindView(final View v, int position, final GameMessage content, final UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Sent messages use the right-hand bubble and received ones the left-hand bubble.
        if (message.getMessageDirection() == io.rong.imlib.model.Message.MessageDirection.SEND) {
            holder.layout.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);
        } else {
            holder.layout.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
        }

        holder.tvGameModeName.setText(content.getGameModeName());

        holder.tvRoomNumber.setText("房间号：" + content.getRoomNumber());

        holder.tvGameTime.setText("时间：" + content.getGameTime());

        //客户方
        holder.tvAppName.setText(content.getClientName());
        // An icon URI starting with "http" is used as given. Any other non-null value is treated
        // as a path and appended to a fixed host, so "/img/a.png" becomes that host followed by
        // "/img/a.png". Null falls back to the default portrait.
        if (content.getClientIconUri() != null) {
            if (content.getClientIconUri().startsWith("http"))
                holder.ivAppLogo.setAvatar(Uri.parse(content.getClientIconUri()));
            else
                holder.ivAppLogo.setAvatar(Uri.parse("https://app.example" + content.getClientIconUri()));
        } else
            holder.ivAppLogo.setAvatar(null, R.drawable.rc_default_portrait);

        // The list and both divider lines are shown only when there is at least one player.
        // Recycled views keep their old visibility, so both branches set all three.
        if (content.getPlayers() != null && !content.getPlayers().isEmpty()) {
            holder.lvPlayers.setVisibility(View.VISIBLE);
            holder.lineBottom.setVisibility(View.VISIBLE);
            holder.lineTop.setVisibility(View.VISIBLE);
            // Each bind builds a new adapter over this message's own list, so a recycled view
            // never keeps another message's players.
            CommonAdapter<GameMessage.ShareGamePlayer> adapter = new CommonAdapter<GameMessage.ShareGamePlayer>(v.getContext(), content.getPlayers(), cn.rongcloud.guoliao.R.layout.item_game_player) {

                @Override
                public void convert(com.fingerth.commonadapter.baseadapter.ViewHolder holder, GameMessage.ShareGamePlayer player) {
                    SelectableRoundedImageView frienduri = (SelectableRoundedImageView) holder.getView(cn.rongcloud.guoliao.R.id.frienduri);
                    String url = SavePicUtils.getImageUrl(player.getAvatar());
                    ImageLoader.getInstance().displayImage(url, frienduri, App.getOptions());
                    holder.setText(cn.rongcloud.guoliao.R.id.tvPlayerName, player.getName());
                    holder.setText(cn.rongcloud.guoliao.R.id.tvPlayerId, "ID：" + player.getPlayerId());
                    // For example, "-15" is drawn black, while "20" and "0" are drawn red.
                    TextView tvScore = (TextView) holder.getView(cn.rongcloud.guoliao.R.id.tvScore);
                    tvScore.setText(player.getScore());
                    // 负分黑色，其余红色
                    if (player.getScore().startsWith(NEGATIVE))
                        tvScore.setTextColor(Color.BLACK);
                    else {
                        tvScore.setTextColor(Color.RED);
                    }
                }

            };
            holder.lvPlayers.setAdapter(adapter);
            // A long press on a player row is passed to this provider's onItemLongClick with the
            // bubble view, so pressing a row acts like pressing the message. Returning false
            // leaves the event unconsumed.
            holder.lvPlayers.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    GameMessageItemProvider.this.onItemLongClick(v, position, content, message);
                    return false;
                }
            });
            adapter.notifyDataSetChanged();
        } else {
            holder.lvPlayers.setVisibility(View.GONE);
            holder.lineBottom.setVisibility(View.GONE);
            holder.lineTop.setVisibility(View.GONE);
        }

    }

    @Override
    public void onItemLongClick(View view, int position, GameMessage content, UIMessage message) {
        super.onItemLongClick(view, position, content, message);
    }

    /**
     * Fixed summary text for conversation lists, independent of the message's fields.
     */
    @Override
    public Spannable getContentSummary(Context context, GameMessage data) {
        return new SpannableString("[游戏消息]");
    }

    /**
     * Widget references found once in newView and reused by every bind of the same view.
     */
    private static class ViewHolder {
        TextView tvGameModeName;
        TextView tvRoomNumber;
        TextView tvGameTime;
        PlayerListView lvPlayers;

        View lineTop;
        View lineBottom;

        View layout;
        io.rong.imkit.widget.AsyncImageView ivAppLogo;
        TextView tvAppName;

    }
}
