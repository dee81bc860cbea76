/*
 * Shows a list of the user's friends and groups, indexed by pinyin initial, and acts on the entry
 * the user taps in one of three modes chosen from the launching intent. It forwards a text to the
 * entry and opens that chat, sends content shared in from another app, or returns the tapped entry
 * to the caller as an activity result. The list is built only after a group-list request
 * completes: initData turns each stored session object into a MemberInfo with a letter and a
 * conversation type, then sorts it with PinyinComparator. MembersAdapter displays the list and
 * drives both the side-bar jump and the section headers. Share sends end through a prompt dialog
 * or backToShareApp, and both close the page by posting to the main-thread handler.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.Friend;
import cn.rongcloud.guoliao.bean.GroupMemberBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.GroupListReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.dialog.PromptPopupDialog;
import cn.rongcloud.guoliao.utils.SavePicUtils;
import cn.rongcloud.redbag.message.GameMessage;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.imkit.RongIM;
import io.rong.imkit.mention.SideBar;
import io.rong.imkit.tools.CharacterParser;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.MediaMessageContent;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SendCardListActivity extends BaseActivity {

    private static final String TAG = "SendCardListActivity";
    private ListView mListView;
    private MembersAdapter mAdapter;
    private SideBar mSideBar;
    /**
     * Full, unfiltered list built by initData; the search box filters from this list, and
     * changeRight counts selections in it.
     */
    private List<MemberInfo> mAllMemberList;
    /**
     * Raw session objects from App.getAllSession(), a mix of Friend and GroupMemberBean entries;
     * initData replaces this initial empty list.
     */
    private List<Object> mAllSession = new ArrayList<>();
    /**
     * Adapter position of the last tapped row, kept so the prompt dialog's callback can open the
     * same chat later.
     */
    private int mSelected;

    /**
     * True when the page is opened to forward the intent's "text" extra.
     */
    private boolean zhuanfa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_add_members);
        setTitle("选择联系人/群组");

        // Forwarding takes precedence over sharing, so a share bundle is ignored when "zhuanfa" is
        // true.
        zhuanfa = getIntent().getBooleanExtra("zhuanfa", false);
        mShareData = getIntent().getBundleExtra("umsshare");

        EditText editText = findViewById(R.id.rc_edit_text);
        mListView = findViewById(R.id.rc_list);
        mSideBar = findViewById(R.id.rc_sidebar);
        mSideBar.setTextView(findViewById(R.id.rc_popup_bg));
        mAdapter = new MembersAdapter();
        mListView.setAdapter(mAdapter);
        mAllMemberList = new ArrayList<>();
        getGroupNow();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before branching because askStayHereOrBack reads it after the send has
                // started.
                mSelected = position;

                if (zhuanfa) {
                    handleZhuanFa(position);
                } else if (mShareData != null) {
                    handleShareMessage(position);
                } else {
                    Intent intent = new Intent();
                    // The result carries only the UserInfo, whose id is a friend number or a group
                    // number; the conversation type is not returned.
                    intent.putExtra("contact", mAdapter.getItem(position).userInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The touched letter's char code is the section key, matching
                // getSectionForPosition; -1 means no entry starts with that letter, so the list
                // does not move.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<MemberInfo> memberInfos = new ArrayList<>();
                // A new list is built on every keystroke; an entry matches when its name contains
                // the query or its pinyin starts with it, so "zh" matches a name whose pinyin is
                // "zhangsan".
                if (!TextUtils.isEmpty(s.toString())) {
                    memberInfos.clear();
                    for (MemberInfo info : mAllMemberList) {
                        String name = info.userInfo.getName();
                        if (name != null) {
                            // Entries with a null name are never matched by a non-empty query.
                            if (name.contains(s) || CharacterParser.getInstance().getSelling(name).startsWith(s.toString())) {
                                memberInfos.add(info);
                            }
                        }
                    }
                } else {
                    // An empty query restores the full list itself, so the sort below reorders
                    // mAllMemberList in place.
                    memberInfos = mAllMemberList;
                }
                // Filtered results keep the letter order, so section headers still appear once per
                // letter.
                Collections.sort(memberInfos, PinyinComparator.getInstance());
                mAdapter.setData(memberInfos);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Sends the text and opens the chat right away, without the share-mode prompt dialog.
     */
    private void handleZhuanFa(int position) {
        String text = getIntent().getStringExtra("text");
        sendTextMessage(text,mAdapter.getItem(position));
        startChat(mAdapter.getItem(position));
        this.finish();
    }
    private void sendTextMessage(String msg, MemberInfo member){
        TextMessage textMessage = TextMessage.obtain(msg);
        sendMessage(member,textMessage);
    }

    /**
     * 处理分享消息
     *
     * @param position
     */
    private void handleShareMessage(int position) {
        // The share type comes from the bundle's "umstype" key; a missing type closes the page
        // through the handler without sending anything.
        int messageType = mShareData.getInt("umstype", -1);
        if (messageType == -1) {
            handler.obtainMessage().sendToTarget();
            return;
        }
        MemberInfo info = mAdapter.getItem(position);
        // Types 1 to 4 map to text, image, web page and game content; after any of them the prompt
        // dialog is shown, even if the handler returned early on a missing field. Any other type
        // returns here, with no dialog, and the page stays open.
        switch (messageType) {
            case 1:
                handleShareTextMessage(info);
                break;
            case 2:
                handleShareImageMessage(info);
                break;
            case 3:
                handleShareRichContentMessage(info);
                break;
            case 4:
                handleShareGameMessage(info);
                break;
            default:
                return;
        }
        // 询问是否停留在应用
        askStayHereOrBack();

    }

    /**
     * 提示返回应用对话框
     */
    private void askStayHereOrBack() {
        // A missing client name gives the negative button the plain label "返回".
        String appLabel = mShareData.getString("umsclientname");
        PromptPopupDialog dialog = PromptPopupDialog.newInstance(SendCardListActivity.this, null, "已发送", "留在尤信", MessageFormat.format("返回{0}", appLabel == null ? "" : appLabel));
        dialog.setLayoutRes(R.layout.rc_dialog_popup_prompt_warning1).setCancelTextColor(getResources().getColor(R.color.rc_popup_dialog_prompt_ok_color)).setPromptButtonClickedListener(new PromptPopupDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                //留在应用
                startChat(mAdapter.getItem(mSelected));
                // Opens the chat for the stored row, then closes this page so the chat replaces
                // it.
                handler.obtainMessage().sendToTarget();
            }

            @Override
            public void onNegativeButtonClicked() {
                // 返回客户端应用
                backToShareApp();
            }
        }).show();
    }

    /**
     * 返回到分享的应用
     */
    private void backToShareApp() {
        try {
            // An empty scheme returns early, but the finally block still posts to the handler, so
            // the page closes in every case.
            final String backScheme = mShareData.getString("fromShareBackScheme");
            NLog.d(TAG, "backScheme>" + backScheme);
            if (TextUtils.isEmpty(backScheme))
                return;
            StringBuilder sb = new StringBuilder();
            // The back URI is the scheme plus '?' plus the query of the intent that launched this
            // page.
            sb.append(backScheme).append('?').append(getIntent().getData().getQuery());
            NLog.d(TAG, "startActivity>" + sb);
            Uri uri = Uri.parse(sb.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra("fromShare", true);
            // NEW_TASK is set because the activity is started from the application context, not
            // from this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
            NLog.d(TAG, "startActivity ed");
        } catch (Exception e) {
            e.printStackTrace();
            NLog.e(e);
        } finally {
            handler.obtainMessage().sendToTarget();
        }
    }

    /**
     * 处理分享文本消息
     *
     * @param info
     */
    private void handleShareTextMessage(MemberInfo info) {
        final String UMS_TEXT_CONTENT_KEY = "_umstextobject_text";
        String text = mShareData.getString(UMS_TEXT_CONTENT_KEY);
        // Blank or whitespace-only text sends nothing.
        if(text == null || text.trim().length() <= 0)
            return;
        sendTextMessage(text,info);
    }


    /**
     * 处理分享图片消息
     *
     * @param info
     */
    private void handleShareImageMessage(MemberInfo info) {
        final String UMS_IMAGE_CONTENT_KEY = "_umsimageobject_imagePath";
        String imgPath = mShareData.getString(UMS_IMAGE_CONTENT_KEY); // 本地图片路径
        if (imgPath == null || imgPath.trim().length() <= 0)
            return;
        final String UMS_IMAGE_ISFULL_KEY = "_umsimageobject_isfull";
        boolean isFull = mShareData.getBoolean(UMS_IMAGE_ISFULL_KEY, false); // "原图"选项checked
        // The extension is taken from the last '.', so a path with no dot is rejected before any
        // file check.
        int pos = imgPath.lastIndexOf('.');
        if (pos == -1)
            return;
        // Paths that resolve into this app's own data directory are not sent.
        if (isInsideAppDataDir(imgPath)) {
            NLog.d(TAG, "handleShareImageMessage: path not allowed");
            return;
        }
        String extension = imgPath.substring(pos);
        Uri localPath = Uri.parse("file://" + imgPath);
        Log.d(TAG, "handleShareImageMessage:" + imgPath);
        MessageContent content;
        // The comparison ignores case, so "/sdcard/a.GIF" sends a GIFMessage; every other
        // extension becomes an ImageMessage, with isFull as its full-size flag.
        final boolean isGif = ".gif".equalsIgnoreCase(extension);
        if (isGif) {
            content = GIFMessage.obtain(localPath);
        } else {
            content = ImageMessage.obtain(localPath, localPath, isFull);
        }
        sendMessage(info, content);
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing. With dataDir
     * "/data/data/pkg", "/data/data/pkg/files/a.jpg" gives true, and "/data/data/pkgx/a.jpg" gives
     * false because the prefix includes the separator.
     */
    private boolean isInsideAppDataDir(String path) {
        try {
            String canonical = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            NLog.e(e);
            // An unreadable path counts as inside, so the image is not sent.
            return true;
        }
    }

    private void sendMessage(MemberInfo info, MessageContent content) {
        RongIM.getInstance().setMessageAttachedUserInfo(true);
        // The target id is the entry's user id, which is a friend number for private chats and a
        // group number for groups, taken with the type stored in MemberInfo.
        io.rong.imlib.model.Message msg = io.rong.imlib.model.Message.obtain(info.userInfo.getUserId(), info.type,content);
        // Image and GIF content go through the media send, which uploads the file; text, rich
        // content and game messages use the plain send.
        if (content instanceof MediaMessageContent) {
            RongIM.getInstance().sendMediaMessage(msg,null,null,new MySendImageMessageCallback());
        } else {
            String pushContent = null;
            // Only game messages get an explicit push text; every other type passes null.
            if (content instanceof GameMessage){
                pushContent = "[游戏消息]";
            }
            RongIM.getInstance().sendMessage(msg,pushContent,null,new MySendImageMessageCallback());
        }
    }

    /**
     * Used as the callback for both send paths; each method only logs, so send failures are not
     * shown to the user.
     */
    private static final class MySendImageMessageCallback implements IRongCallback.ISendMediaMessageCallback {
        @Override
        public void onAttached(io.rong.imlib.model.Message message) {
            NLog.d("MySendImageMessageCallback","onAttached");
        }

        @Override
        public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
            NLog.d("MySendImageMessageCallback","onError");
        }

        @Override
        public void onSuccess(io.rong.imlib.model.Message message) {
            NLog.d("MySendImageMessageCallback","onSuccess");
        }

        @Override
        public void onProgress(io.rong.imlib.model.Message message, int i) {
            NLog.d("MySendImageMessageCallback","onProgress");
        }

        @Override
        public void onCanceled(io.rong.imlib.model.Message message) {
            NLog.d("MySendImageMessageCallback","onCanceled");
        }
    }

    /**
     * 处理分享游戏消息
     *
     * @param info
     */
    private void handleShareGameMessage(MemberInfo info) {
        final String UMS_GAME_MODE_NAME_KEY = "_umsgameobject_gameModeName";
        final String UMS_CLIENT_ICON_URL_KEY = "umsclientlogo";
        final String UMS_CLIENT_NAME_KEY = "umsclientname";
        final String UMS_GAME_GAMETIME_KEY = "_umsgameobject_gameTime";
        final String UMS_GAME_ROOMNUM_KEY = "_umsgameobject_roomNumber";
        final String UMS_GAME_PLAYERS_KEY = "_umsgameobject_players";

        // The mode name, the client icon URL and the client name are required; if any is blank,
        // nothing is sent. Game time and room number may be null.
        String gameModeName = mShareData.getString(UMS_GAME_MODE_NAME_KEY);
        if (gameModeName == null || gameModeName.trim().length() <= 0)
            return;
        String clientIconUrl = mShareData.getString(UMS_CLIENT_ICON_URL_KEY);
        if (clientIconUrl == null || clientIconUrl.trim().length() <= 0)
            return;
        String clientName = mShareData.getString(UMS_CLIENT_NAME_KEY);
        if (clientName == null || clientName.trim().length() <= 0)
            return;
        String gameTime = mShareData.getString(UMS_GAME_GAMETIME_KEY);
        String gameRoomNum = mShareData.getString(UMS_GAME_ROOMNUM_KEY);
        final ArrayList<String> playerNicknames = mShareData.getStringArrayList(UMS_GAME_PLAYERS_KEY);
        ArrayList<GameMessage.ShareGamePlayer> players = new ArrayList<>();
        if (playerNicknames != null) {
            NLog.d("A", "players size:" + playerNicknames.size());
            // Blank or null nicknames are skipped; each remaining name is stored as bytes in the
            // platform's default charset.
            for (String name : playerNicknames) {
                if (name != null && name.trim().length() > 0)
                    players.add(new GameMessage.ShareGamePlayer(name.getBytes()));
            }
        } else {
            NLog.d("A", "players is null");
        }
        NLog.d("A", "players list size:" + players.size());
        // 构建消息体
        GameMessage content = new GameMessage(gameModeName, gameTime, gameRoomNum, clientName, clientIconUrl, players);

        sendMessage(info, content);
    }

    /**
     * 处理分享丰富媒体消息（目前只处理网页）
     *
     * @param info
     */
    private void handleShareRichContentMessage(MemberInfo info) {
        // The page URL, the title and the description must all be non-blank; the image URL may be
        // null.
        final String UMS_WEBPAGE_URL_KEY = "_umswebpageobject_webpageUrl";
        String pageUrl = mShareData.getString(UMS_WEBPAGE_URL_KEY);
        if (pageUrl == null || pageUrl.trim().length() <= 0)
            return;
        final String UMS_TITLE_KEY = "umstitle";
        String title = mShareData.getString(UMS_TITLE_KEY);
        if (title == null || title.trim().length() <= 0)
            return;
        final String UMS_DESP_KEY = "umsdescription";
        String description = mShareData.getString(UMS_DESP_KEY);
        if (description == null || description.trim().length() <= 0)
            return;
        final String UMS_WEBPAGE_IMAGE_URL_KEY = "_umswebpageobject_imageUrl";
        String imageUrl = mShareData.getString(UMS_WEBPAGE_IMAGE_URL_KEY);
        RichContentMessage content = RichContentMessage.obtain(title, description, imageUrl, pageUrl);
        sendMessage(info,content);
    }

    private void startChat(MemberInfo info) {
        // Every type other than PRIVATE opens a group chat, using the entry's id and name.
        if (info.type == Conversation.ConversationType.PRIVATE)
            RongIM.getInstance().startPrivateChat(this, info.userInfo.getUserId(), info.userInfo.getName());
        else
            RongIM.getInstance().startGroupChat(this, info.userInfo.getUserId(), info.userInfo.getName());
    }

    /**
     * Sets the header's right text to "完成", or "完成（3）" when three entries are selected.
     */
    private void changeRight() {
        int num = 0;
        for (int i = 0; i < mAllMemberList.size(); i++) {
            if (mAllMemberList.get(i).isSelect())
                ++num;
        }

        if (num == 0)
            mHeadRightText.setText("完成");
        else
            mHeadRightText.setText("完成（" + num + "）");
    }


    private void getGroupNow() {
        // The load dialog is handed to the observer, which presumably dismisses it when the
        // request ends.
        LoadDialog.show(this);
        RxHttpUtils.createApi(ApiService.class)
                .getGroup()
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<GroupListReponse>(LoadDialog.getLoadDialog()) {
                    @Override
                    protected void onError(int errorCode, String message) {
                        NToast.shortToast(SendCardListActivity.this, message);
                    }

                    @Override
                    protected void onSuccess(GroupListReponse reponse) {
                        String code = reponse.getCode();
                        // Only code "000000" stores the group list, and only when it is non-empty;
                        // other codes show the server message.
                        switch (code) {
                            case "000000":
                                if (reponse.getData() != null && reponse.getData().size() > 0) {
                                    App.saveGroupList(new Gson().toJson(reponse.getData()));
                                }
                                break;
                            default:
                                NToast.shortToast(SendCardListActivity.this, reponse.getMsg());
                                break;
                        }
                        // Runs after either success branch, so the list is built from whatever App
                        // already holds; the onError path does not build it, and the list stays
                        // empty.
                        initData();
                    }
                });
    }


    private void initData() {
        // Built only when sessions exist; an empty or null result leaves the adapter on its
        // initial empty list.
        mAllSession = App.getAllSession();

        if (mAllSession != null && !mAllSession.isEmpty()) {
            for (int i = 0; i < mAllSession.size(); i++) {
                UserInfo userInfo;
                Conversation.ConversationType type;
                Object session = mAllSession.get(i);
                // Friends become PRIVATE entries and group beans become GROUP entries; any other
                // object is skipped.
                if (session instanceof Friend) {
                    Friend friend = (Friend) session;
                    userInfo = new UserInfo(friend.getFriendNo(), friend.getFriendNickName(), Uri.parse(SavePicUtils.getImageUrl(friend.getFriendAvatar())));
                    type = Conversation.ConversationType.PRIVATE;
                } else if (session instanceof GroupMemberBean) {
                    GroupMemberBean group = (GroupMemberBean) session;
                    userInfo = new UserInfo(group.getGroupNo(), group.getGroupName(), Uri.parse(SavePicUtils.getImageUrl(group.getGroupAvatar())));
                    type = Conversation.ConversationType.GROUP;
                } else
                    continue;
                // The signed-in user's own id is left out.
                if (userInfo.getUserId().equals(RongIMClient.getInstance().getCurrentUserId()))
                    continue;
                MemberInfo memberInfo = new MemberInfo(userInfo);
                // The letter is the first pinyin character, uppercased, so pinyin "zhangsan" gives
                // "Z"; empty pinyin or a first character outside A–Z gives "#".
                String firstLetter = CharacterParser.getInstance().getSelling(userInfo.getName());
                if (firstLetter != null && firstLetter.length() > 0)
                    firstLetter = firstLetter.substring(0, 1).toUpperCase();
                else
                    firstLetter = "#";
                if (firstLetter.matches("[A-Z]"))
                    memberInfo.setLetter(firstLetter.toUpperCase());
                else
                    memberInfo.setLetter("#");

                memberInfo.type = type;
                memberInfo.setSelect(false);
                mAllMemberList.add(memberInfo);
            }
            // Sorted once here; the search box later re-sorts its own subsets.
            Collections.sort(mAllMemberList, PinyinComparator.getInstance());
            mAdapter.setData(mAllMemberList);
            mAdapter.notifyDataSetChanged();
            changeRight();

        }

    }

    /**
     * The instance is created on the first call and shared by every sort in this page.
     */
    public static class PinyinComparator implements Comparator<MemberInfo> {
        public static PinyinComparator instance = null;

        public static PinyinComparator getInstance() {
            if (instance == null)
                instance = new PinyinComparator();
            return instance;
        }

        @Override
        public int compare(MemberInfo lhs, MemberInfo rhs) {
            // Orders entries by letter only: "@" sorts first, "#" sorts last, and other letters
            // sort by string order, so letters A, #, C sort to A, C, #. Entries with the same
            // letter compare equal, and Collections.sort is stable, so they keep their earlier
            // order.
            if (lhs.getLetter().equals(rhs.getLetter()))
                return 0;
            else if (lhs.getLetter().equals("@") || rhs.getLetter().equals("#"))
                return -1;
            else if (lhs.getLetter().equals("#") || rhs.getLetter().equals("@"))
                return 1;
            else
                return lhs.getLetter().compareTo(rhs.getLetter());
        }
    }

    /**
     * Keeps a friend or a group in one shape: the UserInfo holds the number, name and avatar, type
     * tells the two apart, and letter is the section key.
     */
    private static class MemberInfo {
        UserInfo userInfo;
        Conversation.ConversationType type;
        String letter;
        boolean isSelect;

        MemberInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        public void setLetter(String letter) {
            this.letter = letter;
        }

        public String getLetter() {
            return letter;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }
    }

    /**
     * Sections are the char codes of each entry's letter; these codes drive both the side-bar jump
     * and the decision of which rows show a header.
     */
    private static class MembersAdapter extends BaseAdapter implements SectionIndexer {

        private List<MemberInfo> mList = new ArrayList<>();

        MembersAdapter() {
        }

        /**
         * Keeps the given list object itself, not a copy, so the caller must call
         * notifyDataSetChanged after changing it.
         */
        public void setData(List<MemberInfo> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public MemberInfo getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are resolved by position through getItem.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses the holder stored in the view's tag so lookups happen once per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_user_or_group, null);
                holder.name = convertView.findViewById(R.id.rc_user_name);
                holder.portrait = convertView.findViewById(R.id.rc_user_portrait);
                holder.letter = convertView.findViewById(R.id.letter);
                holder.select_iv = convertView.findViewById(R.id.select_iv);
                holder.ivGroupIcon = convertView.findViewById(R.id.ivGroupIcon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UserInfo userInfo = mList.get(position).userInfo;
            if (userInfo != null) {
                holder.name.setText(userInfo.getName());
                holder.portrait.setAvatar(userInfo.getPortraitUri());
            }
            // The selection mark is always hidden on this page.
            holder.select_iv.setVisibility(View.GONE);
            // A row shows its letter header only when it is the first row of its section; with
            // rows A, A, B, rows 0 and 2 get headers.
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                holder.letter.setVisibility(View.VISIBLE);
                holder.letter.setText(mList.get(position).getLetter());
            } else {
                holder.letter.setVisibility(View.GONE);
            }

            if (mList.get(position).type == Conversation.ConversationType.GROUP)
                holder.ivGroupIcon.setVisibility(View.VISIBLE);
            else
                holder.ivGroupIcon.setVisibility(View.GONE);

            return convertView;
        }

        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < getCount(); i++) {

                // The scan is linear and returns the first match, which holds only because the
                // list is sorted by letter.
                if (mList.get(i).getLetter().toUpperCase().charAt(0) == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int i) {
            // Returns the letter's char code, so "B" gives section 66.
            return mList.get(i).getLetter().charAt(0);
        }

        @Override
        public Object[] getSections() {
            // No section objects are supplied; only the position and section mappings are used.
            return new Object[0];
        }
    }


    /**
     * Caches one row's views.
     */
    private static class ViewHolder {
        TextView name;
        View ivGroupIcon;
        AsyncImageView portrait;
        TextView letter;
        ImageView select_iv;
    }

    @Override
    protected void setStatusBar() {
        // Colors the status bar with the title-bar color at alpha 0.
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.main_title_backgroud), 0);
    }

    /**
     * 在主线程结束当前页面
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NLog.d(TAG, "handleMessage finish");
            // The isFinishing check avoids a second finish when several paths post a message.
            if (!isFinishing())
                finish();
        }
    };

    /**
     * 分享的数据
     */
    private Bundle mShareData;
}
