/*
 * Shows one saved favorite entry passed in the launching intent as a Parcelable under EXTRA_TEXT:
 * it fills in the sender name and time, then text, image or voice content, chosen by the content
 * type. Voice playback goes through the shared AudioPlayConstroller player. The misPlaying flag
 * and the voice icon are kept in step by playVoice, the completion callback and onPause, so
 * leaving the screen always stops audio and restores the static icon. Text content gets link
 * handling that asks Rong IM's conversation behavior listener first and falls back to an in-app
 * web view intent for http links.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.response_new.FavoriteListReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.widget.SelectableRoundedImageView;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.utils.AudioPlayConstroller;

import com.zl.library.utils.ToastUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.AutoLinkTextView;
import io.rong.imkit.widget.ILinkClickListener;
import io.rong.imkit.widget.LinkTextViewMovementMethod;
import io.rong.message.TextMessage;

public class FavoriteDetailedActivity extends BaseActivity {
    @BindView(R.id.frienduri)
    SelectableRoundedImageView ivAvator;
    @BindView(R.id.friendname)
    TextView tvName;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.text1)
    AutoLinkTextView tvContent;
    @BindView(R.id.rc_img)
    AsyncImageView ivContent;
    @BindView(R.id.ivVoice)
    ImageView ivVoice;
    /**
     * Stays null when the intent carries no such extra; onCreate then returns before showData, and
     * all views keep their layout defaults.
     */
    private FavoriteListReponse.DataBean mData;
    private static final String TAG = FavoriteDetailedActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_detailed);
        ButterKnife.bind(this);
        setTitle("详情");
        mData = getIntent().getParcelableExtra(Intent.EXTRA_TEXT);
        // showData and the voice handlers all dereference mData, so nothing past this point may
        // run without it.
        if (mData == null) return;
        showData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the shared player whether or not this screen started it, then clears the flag so
        // the next tap begins playback again instead of trying to stop.
        AudioPlayConstroller.getMediaPlayer().stopPlay();
        misPlaying = false;
        resetVoice();
    }

    /**
     * Acts only when the voice icon is visible and its drawable is Animatable, which is the case
     * after playVoice has swapped in play_anmi. It halts the animation and puts the static icon
     * back.
     */
    private void resetVoice() {
        if (ivVoice.getVisibility() == View.VISIBLE) {
            if (ivVoice.getDrawable() instanceof Animatable) {
                ((Animatable) ivVoice.getDrawable()).stop();
                ivVoice.setImageResource(R.drawable.rc_ic_voice_receive_play3);
            }
        }
    }

    private void showData() {
        tvName.setText(mData.getContentFrom());
        tvTime.setText(mData.getCreateTime());
        // Type 1 goes to text, 2 to image and 4 to voice. Any other value leaves only the name and
        // time filled.
        switch (mData.getContentType()) {
            case 1:
                showTextMessage();
                break;
            case 2:
                showImageMessage();
                break;
            case 4:
                showVoiceMessage();
                break;
            default:
                break;
        }

    }

    private void showVoiceMessage() {
        ivVoice.setVisibility(View.VISIBLE);//播放语音
        ivVoice.setImageResource(R.drawable.rc_ic_voice_receive_play3);
        ivVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice();
            }
        });
    }

    /**
     * True from a successful player() call until completion, pause or a second tap. playVoice
     * flips it at its end.
     */
    private boolean misPlaying;

    /**
     * Each tap toggles. When playing, it stops the player and shows the static icon. Otherwise it
     * starts the animated icon and plays the content URL. For example, with the flag false a tap
     * starts playback and the flag becomes true, and the next tap stops it and sets it back to
     * false.
     */
    private void playVoice() {
        if (misPlaying) {
            AudioPlayConstroller.getMediaPlayer().stopPlay();
            ivVoice.setImageResource(R.drawable.rc_ic_voice_receive_play3);
        } else {
            ivVoice.setImageResource(R.drawable.play_anmi);
            ((Animatable) ivVoice.getDrawable()).start();
            NLog.d(TAG, "URi:" + mData.getContentUrl());
            try {
                AudioPlayConstroller.getMediaPlayer().player(mData.getContentUrl(), new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Playback ran to its end, so the flag and icon are reset and the next tap
                        // starts playback anew.
                        misPlaying = false;
                        resetVoice();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast("无法播放");
                // Nothing plays, so the icon goes back and misPlaying stays false.
                resetVoice();
                return;
            }
        }
        // This runs only on paths that did not return early. A failed player() call therefore
        // leaves the flag false.
        misPlaying = !misPlaying;
    }

    private void stopPlay() {

        ivVoice.setImageResource(R.drawable.rc_ic_voice_receive_play3);
    }

    private void showImageMessage() {
        // ivContent keeps its layout visibility here; only the text view is hidden.
        ivContent.setResource(Uri.parse(mData.getContentUrl()));
        tvContent.setVisibility(View.GONE);
    }

    private void showTextMessage() {
        tvContent.setVisibility(View.VISIBLE);
        ivContent.setVisibility(View.GONE);
        final TextMessage textMessage = new TextMessage(mData.getContent());
        int len = textMessage.getContent().length();
        // Text over 500 characters is set 50 ms later through the view's handler. If getHandler
        // returns null, the text is set at once whatever its length.
        if (tvContent.getHandler() != null && len > 500) {
            tvContent.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvContent.setText(textMessage.getContent());

                }
            }, 50);
        } else {
            tvContent.setText(textMessage.getContent());

        }
        tvContent.setMovementMethod(new LinkTextViewMovementMethod(new ILinkClickListener() {
            @Override
            public boolean onLinkClick(String link) {
                boolean result = false;
                // Both listeners come from the global RongContext and may be null. Only the
                // behavior listener is called; the click listener only affects the fallback
                // condition.
                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                RongIM.ConversationClickListener clickListener = RongContext.getInstance().getConversationClickListener();

                if (listener != null)
                    result = listener.onMessageLinkClick(tvContent.getContext(), link);
                // Open http links in the built-in web view when no listener handled the click
                if ((listener == null && clickListener == null) || !result) {
                    // Lower-casing makes the prefix check case-insensitive. The "http" test alone
                    // also covers "https" links.
                    String lowerCaseLink = link.toLowerCase();
                    if (lowerCaseLink.startsWith("http") || lowerCaseLink.startsWith("https")) {
                        // Setting the package keeps this implicit action inside the current app.
                        Intent intent = new Intent("io.rong.imkit.intent.action.webview");
                        intent.setPackage(tvContent.getContext().getPackageName());
                        intent.putExtra("url", link);
                        tvContent.getContext().startActivity(intent);
                        result = true;
                    }
                }
                // True when either the listener or the web view handled the link.
                return result;
            }
        }));
        tvContent.stripUnderlines();
    }

}
