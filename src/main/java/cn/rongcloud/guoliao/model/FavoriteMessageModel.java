/*
 * Saves a chat message to the user's favorites on the server. The public addFavorite checks the
 * message content type and builds a parameter map. The map holds the source title
 * (App.mTargetTitle), a numeric contentType, and the content or its remote URL. The private
 * addFavorite sends this map through ApiService and shows a confirmation dialog on success. Voice
 * messages take a detour: uploadVoice first uploads the local audio file, and favoriteVoiceMessage
 * then posts the favorite with the returned URL. Every network result arrives in an observer
 * callback after Transformer.switchSchedulers().
 */
package cn.rongcloud.guoliao.model;

import android.content.Context;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.dialog.ToastDialog;
import cn.rongcloud.guoliao.utils.Config;

import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class FavoriteMessageModel {

    /**
     * Text sends its body as content. Image and GIF send their remote URI as both content and
     * contentUrl. Rich content sends its encoded bytes turned into a string. Any other type sends
     * contentType 0 with a null content. Voice returns early and continues asynchronously through
     * uploadVoice, so nothing is posted from this method in that case.
     */
    public static void addFavorite(Context context, Message message) {

        // contentType: 0 other, 1 text, 2 image/gif, 3 rich content, 4 voice
        int contentType = 3;
        String content = null;

        HashMap<String, Object> map = new HashMap<>(3);
        map.put("contentFrom", App.mTargetTitle);


        MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage) {
            content = ((TextMessage) messageContent).getContent();
            contentType = 1;
        } else if (messageContent instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) messageContent;
            // An image without a remote URI can't be favorited, so the user gets a toast and no
            // request is sent; the GIF branch below does the same.
            if (imageMessage.getRemoteUri() == null) {
                NToast.shortToast(context, "该图片消息没有找到远程地址");
                return;
            }
            content = imageMessage.getRemoteUri().toString();
            map.put("contentUrl", content);
            contentType = 2;
        } else if (messageContent instanceof GIFMessage) {
            GIFMessage gifMessage = (GIFMessage) messageContent;
            if (gifMessage.getRemoteUri() == null) {
                NToast.shortToast(context, "该图片消息没有找到远程地址");
                return;
            }
            content = gifMessage.getRemoteUri().toString();
            map.put("contentUrl", content);
            contentType = 2;
        } else if (messageContent instanceof RichContentMessage) {
            content = new String(messageContent.encode());
            contentType = 3;
        } else if (messageContent instanceof VoiceMessage) {
            uploadVoice(context, messageContent);
            return;
        } else {
            contentType = 0;
        }

        map.put("contentType", contentType);
        map.put("content", content);
        addFavorite(true, context, map);


    }

    // Voice messages are uploaded first; the returned remote URL is then stored as the favorite
    private static void uploadVoice(Context context, MessageContent messageContent) {


        VoiceMessage voiceMessage = (VoiceMessage) messageContent;


        LoadDialog.show(context);


        final String url = "https://api.chatapp.example/chat/file/upload/";


        // Uploads the file at the voice message's local URI path using the stored token. The
        // observer receives the loading dialog that was shown just above.
        RxHttpUtils.uploadImage(url, voiceMessage.getUri().getPath(), App.getString(Config.token, ""))
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<ResponseBody>(LoadDialog.getLoadDialog()) {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NToast.shortToast(context, errorMsg);
                        NLog.i("XHX", "XHX数据REGISTER：" + errorMsg);
                    }

                    @Override
                    protected void onSuccess(ResponseBody body) {
                        try {
                            JSONObject jsonObject = new JSONObject(body.string());
                            // The body is parsed by hand as JSON, and only code "000000" goes on,
                            // with "data" taken as the uploaded file's URL. Otherwise the server's
                            // msg is toasted. A parse failure is only printed, so the user sees
                            // nothing in that case.
                            if (jsonObject.getString("code").equals("000000")) {
                                favoriteVoiceMessage(context, messageContent, jsonObject.getString("data"));
                            } else {
                                NToast.shortToast(context, jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });


    }

    private static void favoriteVoiceMessage(Context context, MessageContent messageContent, String voiceUrl) {
        HashMap<String, Object> map = new HashMap<>(3);
        map.put("contentFrom", App.mTargetTitle);
        map.put("contentType", 4);
        map.put("content", voiceUrl);
        map.put("contentUrl", voiceUrl);

        // Passes false so this second request shows no loading dialog of its own.
        addFavorite(false, context, map);
    }


    /**
     * isShowLoading controls both showing and dismissing the dialog, so each call pairs them. On
     * success with code "000000" a ToastDialog confirms the save; any other code toasts the
     * server's msg.
     */
    private static void addFavorite(boolean isShowLoading, Context context, HashMap<String, Object> map) {
        if (isShowLoading) {
            LoadDialog.show(context);
        }
        RxHttpUtils.createApi(ApiService.class).addFavorite(map)
                .compose(Transformer.switchSchedulers()).subscribe(new CommonObserver<CurreryReponse>() {
            @Override
            protected void onError(int errorCode, String errorMsg) {
                // Toasts use the application context, while the dialog calls use the passed
                // context.
                NToast.shortToast(context.getApplicationContext(), errorMsg);
                if (isShowLoading) {
                    LoadDialog.dismiss(context);
                }
            }

            @Override
            protected void onSuccess(CurreryReponse response) {
                if (isShowLoading) {
                    LoadDialog.dismiss(context);
                }
                if (response.getCode().equals("000000")) {
                    new ToastDialog(context, "收藏成功", "在“我-收藏”中，你可以查看收藏的内容，该内容仅自己可见", false).show();
                } else {
                    NToast.shortToast(context.getApplicationContext(), response.getMsg());
                }
            }
        });
    }


}
