/*
 * Lists the device contacts whose numbers the server already knows (reply status above zero), lets
 * the user search them, and starts a detail screen for the one tapped. onCreate builds the list
 * view and checks the contacts permission. Once the permission is granted, initDate reads the
 * phone book, keeps numbers of a mobile shape and sends them to contactMatch. The reply refills
 * mContactList, mMatchedContacts and mDatas together and rebuilds the adapter and section headers.
 * Typing in the search box filters mMatchedContacts locally, while clearing the box repeats the
 * whole read-and-match round. A tap maps the contact back to its server entry in mDatas to decide
 * which screen to start.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.ContentssBean;
import cn.rongcloud.guoliao.bean.Friend;
import cn.rongcloud.guoliao.bean.FriendsBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.pinyin.CharacterParser;
import cn.rongcloud.guoliao.server.request_new.ContactsRequestBean;
import cn.rongcloud.guoliao.server.response.UserInfoResponse;
import cn.rongcloud.guoliao.server.response_new.GetContactsReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.adapter.ContactsListAdapter;
import cn.rongcloud.guoliao.ui.contactslist.ContactsManager;
import cn.rongcloud.guoliao.ui.contactslist.ShareContactsBean;
import cn.rongcloud.guoliao.ui.contactslist.common.FloatingBarItemDecoration;
import cn.rongcloud.guoliao.utils.Config;
import cn.rongcloud.guoliao.utils.SavePicUtils;

import com.google.gson.Gson;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AddFriendFromContactsActivityActivity extends BaseActivity implements ContactsListAdapter.OnContactsBeanClickListener {
    private static final int CLICK_CONVERSATION_USER_PORTRAIT = 1;
    /**
     * Request code sent with the READ_CONTACTS prompt and checked again in
     * onRequestPermissionsResult to resume loading.
     */
    private final int PERMISSION_REQUEST_CODE_READ_CONTACTS = 0x47;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private ContactsListAdapter mAdapter;
    private PopupWindow mOperationInfoDialog;
    private View mLetterHintView;
    /**
     * Section headers keyed by list position, each mapped to the initial shown there. The same map
     * object is handed to FloatingBarItemDecoration, and preOperation clears and refills it in
     * place rather than assigning a new map.
     */
    private LinkedHashMap<Integer, String> mHeaderList = new LinkedHashMap<Integer, String>();
    /**
     * The list currently on screen. initDate reassigns it to the raw phone book, the match reply
     * clears and refills it with accepted contacts, and search reassigns it to a filtered list.
     */
    private ArrayList<ShareContactsBean> mContactList = new ArrayList<>();
    private EditText mSearch;
    private TextView mShowNoFriend;

    /**
     * Every contact accepted by the last successful match reply. Search filters this list, so
     * typed keys never cause a network request.
     */
    private ArrayList<ShareContactsBean> mMatchedContacts = new ArrayList<>();
    /**
     * Server entries for the accepted contacts, added in the same order as mMatchedContacts, one
     * per accepted match, so that a tapped contact's phone can be mapped back to a userNo.
     */
    private ArrayList<ContentssBean> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_from_contacts_activity);
        setTitle("通讯录");
        // initView must run before fetchData, because the match reply draws into the RecyclerView
        // and reads the search box that initView looks up.
        initView();
        fetchData();
    }


    private void initView() {
        mSearch = findViewById(R.id.search);
        mShowNoFriend = findViewById(R.id.show_no_friend);
        mRecyclerView = findViewById(R.id.listview);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.addItemDecoration(new FloatingBarItemDecoration(this, mHeaderList));

        // This first adapter wraps the still-empty mContactList. Every later change of list
        // installs a new adapter instead of notifying this one.
        mAdapter = new ContactsListAdapter(LayoutInflater.from(this), mContactList);
        mAdapter.setOnContactsBeanClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        // onTextChanged fires on every edit, so filterData always receives the whole current text
        // of the box.
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }


    /**
     * Used only for a matched user who is neither a cached friend nor the signed-in user. It
     * fetches the profile by userNo and starts ChatInfosActivity in search-member mode through
     * skipIntent.
     */
    private void getFriendsInfo(String userNo, String phone) {
        RxHttpUtils
                .createApi(ApiService.class)
                .getUserInfo(userNo)
                .compose(Transformer.<UserInfoResponse>switchSchedulers())
                .subscribe(new CommonObserver<UserInfoResponse>() {


                    @Override
                    protected void onError(int errorCode, String msg) {
                        // A failed request only shows the message; no screen is started.
                        NToast.shortToast(AddFriendFromContactsActivityActivity.this,msg);

                    }

                    @Override
                    protected void onSuccess(UserInfoResponse response) {
                        NLog.i("获取到的用户信息：" + new Gson().toJson(response));
                        // Any code other than the success code starts nothing and shows nothing.
                        if (response.getCode().equals("000000")) {
                            FriendsBean bean = new FriendsBean();
                            bean.setUserNo(response.getData().getUserNo());
                            bean.setNickName(response.getData().getNickName());
                            bean.setAvatar(response.getData().getAvatar());
                            bean.setSex(response.getData().getSex());
                            // This path is reached only after App.getFriendList found no cached
                            // friend, and the bean is marked isFriend 0 and source 0. Its mobile
                            // comes from the phone book entry rather than from the reply.
                            bean.setSource(0);
                            bean.setIsFriend(0);
                            bean.setMobile(phone);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("bean", bean);
                            bundle.putInt("type", ChatInfosActivity.TYPE_SEARCH_MOMBER);
                            skipIntent(AddFriendFromContactsActivityActivity.this, bundle, ChatInfosActivity.class);
                        }
                    }
                });
    }


    /**
     * A null result from the App friend cache sends the click on to the self check and then to the
     * server lookup.
     */
    private Friend getUserInfo(String userNo) {
        return App.getFriendList(userNo);
    }

    /**
     * Linear search for the first server entry whose mobile equals the phone string exactly. The
     * contact's raw number is compared, so it must be in the same form that was sent to
     * contactMatch. Returns null when no entry matches.
     */
    private ContentssBean findMatchedEntry(String phone) {
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).getMobile().equals(phone)) {
                return mDatas.get(i);
            }
        }
        return null;
    }


    private void filterData(String key) {
        NLog.i("进来了000000：" + key);
        // An empty key (the box was cleared) restarts the full phone book read and server match.
        // Any other key filters the last match result without the network.
        if (TextUtils.isEmpty(key)) {
            initDate();
        } else {
            NLog.i("进来了000000-----：" + key);
            initDateType(key);
        }

    }

    private void fetchData() {
        if (mHeaderList == null) {
            mHeaderList = new LinkedHashMap<Integer, String>();
        }
        if (mRecyclerView == null) {
            mRecyclerView = findViewById(R.id.listview);
        }
        // The actual loading may be deferred until the permission reply arrives.
        fetchContactList();
    }

    protected void fetchContactList() {
        // Without READ_CONTACTS the prompt is shown, and loading continues in
        // onRequestPermissionsResult only if the user grants it. A denial leaves the list empty.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CODE_READ_CONTACTS);
        } else {
            initDate();
        }
    }



    private void initDate() {
        mContactList =  ContactsManager.getPhoneContacts(AddFriendFromContactsActivityActivity.this);
        ArrayList<ShareContactsBean> list = new ArrayList<>();
        for (int i = 0; i < mContactList.size(); i++) {
            // Every "+86" and "-" is removed before the shape test. For example,
            // "+86-139-1234-5678" becomes "13912345678", which has 11 characters and starts with
            // 1, so it is kept. "010-1234567" becomes "0101234567", only 10 characters, so it is
            // dropped. The kept bean still carries its original number.
            final String phone = mContactList.get(i).getPhone().replace("+86", "").replace("-", "");
            if (phone.length() == 11 && phone.startsWith("1")){
                list.add(mContactList.get(i));
          }
        }
        initDateList(list);

    }

    /**
     * Search draws only from mMatchedContacts. It matches the key against the contact name or the
     * normalized number, case-sensitively.
     */
    private void initDateType(String key) {
        NLog.i("进来了：" + key);
        if (mMatchedContacts != null) {
            ArrayList<ShareContactsBean> list = new ArrayList<>();
            for (int i = 0; i < mMatchedContacts.size(); i++) {
                final String phone = mMatchedContacts.get(i).getPhone().replace("+86", "").replace("-", "");
                // This is the same shape test as in initDate, and the key is matched against the
                // normalized number. For example, key "1234" finds "+86-139-1234-5678" through
                // "13912345678".
                if (phone.length() == 11 && phone.startsWith("1")) {
                    if (mMatchedContacts.get(i).getName().contains(key) || phone.contains(key) ) {
                        NLog.i("进来了11111：" + key);
                        list.add(mMatchedContacts.get(i));
                    }
                }
            }
            // Only mContactList is replaced. mMatchedContacts stays intact, so a shorter key later
            // widens the list again.
            mContactList = list;
            // Headers are recomputed before the new adapter is set, so header positions refer to
            // the filtered list.
            preOperation();
            mAdapter = new ContactsListAdapter(LayoutInflater.from(this), mContactList);
            mAdapter.setOnContactsBeanClickListener(this);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Sends every candidate's number, not normalized, to contactMatch, then rebuilds the screen
     * state from the reply.
     */
    private void initDateList(ArrayList<ShareContactsBean> candidates) {
        ArrayList<ContactsRequestBean> list = new ArrayList<>();
        for (int i = 0; i < candidates.size(); i++) {
            list.add(new ContactsRequestBean(candidates.get(i).getPhone()));
        }

        RxHttpUtils
                .createApi(ApiService.class)
                .contactMatch(list)
                .compose(Transformer.<GetContactsReponse>switchSchedulers())
                .subscribe(new CommonObserver<GetContactsReponse>() {

                    @Override
                    protected void onError(int errorCode, String msg) {
                        NToast.shortToast(AddFriendFromContactsActivityActivity.this, msg);
                    }

                    @Override
                    protected void onSuccess(GetContactsReponse reponse) {
                        // Only the success callback closes the loading dialog; onError does not
                        // call dismiss.
                        LoadDialog.dismiss(mContext);
                        NLog.i("XHX", "XHXXHX数据initDateList：" + reponse.toString());
                        String code = reponse.getCode();
                        // Only the success code is handled. Any other code leaves the lists and
                        // the adapter as they were.
                        switch (code) {
                            case "000000":
                                // The three lists are cleared together so that mMatchedContacts
                                // and mDatas stay aligned index for index. With null data they
                                // stay empty and the adapter is not replaced.
                                mContactList.clear();
                                mMatchedContacts.clear();
                                mDatas.clear();
                                if (reponse.getData() != null) {
                                    List<ContentssBean> content = reponse.getData();
                                    // Candidates are walked in phone book order, so the shown
                                    // order follows the phone book. A candidate that matches
                                    // several entries with status above zero is added once per
                                    // entry.
                                    for (int i = 0; i < candidates.size(); i++) {
                                        for (int x = 0; x < content.size(); x++) {
                                            if (candidates.get(i).getPhone().equals(content.get(x).getMobile())) {
                                                // Only entries with status above zero are kept;
                                                // AddFriendToContactsActivityActivity keeps the
                                                // status-zero ones instead.
                                                if (content.get(x).getStatus() > 0) {
                                                    ShareContactsBean contact = candidates.get(i);
                                                    mContactList.add(contact);
                                                    mMatchedContacts.add(contact);
                                                    mDatas.add(content.get(x));
                                                }
                                            }
                                        }
                                    }
                                    preOperation();
                                    mAdapter = new ContactsListAdapter(LayoutInflater.from(AddFriendFromContactsActivityActivity.this), mContactList);
                                    mAdapter.setOnContactsBeanClickListener(AddFriendFromContactsActivityActivity.this);
                                    mRecyclerView.setAdapter(mAdapter);
                                    // A reply that comes after a key was typed shows that key's matches.
                                    if (!TextUtils.isEmpty(mSearch.getText())) {
                                        initDateType(mSearch.getText().toString());
                                    }
                                }
                                break;
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_READ_CONTACTS: {
                // Loading resumes only on a granted result. A denied or empty result leaves the
                // screen empty, and the break after the braces ends the case either way.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initDate();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Builds section headers from mContactList, which must already be grouped by initial for each
     * letter to appear once. A header goes at index 0 and at each index whose initial differs,
     * ignoring case, from the one before. Initials A, A, B, b, C give {0:A, 2:B, 4:C}; an empty
     * list leaves no headers.
     */
    private void preOperation() {
        mHeaderList.clear();
        if (mContactList.size() == 0) {
            return;
        }
        addHeaderToList(0, mContactList.get(0).getInitial());
        for (int i = 1; i < mContactList.size(); i++) {
            if (!mContactList.get(i - 1).getInitial().equalsIgnoreCase(mContactList.get(i).getInitial())) {
                addHeaderToList(i, mContactList.get(i).getInitial());
            }
        }
    }

    private void addHeaderToList(int pos, String initial) {
        mHeaderList.put(pos, initial);

    }


    @Override
    public void onContactsBeanClicked(ShareContactsBean bean) {

        // The tapped contact's raw phone is looked up in mDatas, so this relies on the list and
        // mDatas coming from the same reply.
        ContentssBean friend = findMatchedEntry(bean.getPhone());
        if (friend == null){
            // A contact with no server entry is ignored without feedback.
            return;
        }
        Friend cachedFriend = getUserInfo(friend.getUserNo());
        // A cached friend opens ChatInfosActivity in contacts mode with the cached Friend, and no
        // request is made.
        if (cachedFriend != null) {
            Intent intent = new Intent(this, ChatInfosActivity.class);
            intent.putExtra("type", ChatInfosActivity.TYPE_CONTACTS);
            intent.putExtra("bean", cachedFriend);
            startActivity(intent);
        } else if (friend.getUserNo().equals(App.getString(Config.userNo, ""))) {
            Intent intent = new Intent(mContext, UserDetailActivity.class);
            SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
            // The own profile is built from the nickname and portrait saved in the "config"
            // preferences, with the portrait passed through SavePicUtils.getImageUrl, rather than
            // fetched from the server.
            UserInfo info = new UserInfo(friend.getUserNo(), sp.getString("loginnickname", ""), Uri.parse(SavePicUtils.getImageUrl(sp.getString("loginPortrait", ""))));
            Friend selfFriend = CharacterParser.getInstance().generateFriendFromUserInfo(info);
            intent.putExtra("friend", selfFriend);
            intent.putExtra("type", ChatInfosActivity.TYPE_SEARCH_MOMBER);
            intent.putExtra("conversationType", Conversation.ConversationType.GROUP.getValue());
            startActivity(intent);
        } else {
            // Anyone else is fetched from the server before a screen starts, so a slow or failed
            // request delays or drops the navigation.
            getFriendsInfo(friend.getUserNo(),bean.getPhone());
        }
    }
}
