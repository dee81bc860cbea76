/*
 * Shows an alphabetized, searchable list of contacts and, depending on the integer "type" intent
 * extra, creates a group chat from the picked friends, adds picked friends to an existing group,
 * or removes picked members from it. onCreate reads the extras, wires the list, side bar, search
 * box and header button, then calls initData, which builds mAllMemberList of MemberInfo rows
 * (index letter, selection flag, user info), sorts it with PinyinComparator and hands it to
 * MembersAdapter. Row taps flip the flag on the matching entry in mAllMemberList, so filtered
 * search results and the full list share one selection state, and changeRight shows the count on
 * the header button. The header button gathers ids through getALLUser and calls addGroup, addUser
 * or deleteUser, which close the activity when the server returns code "000000".
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.response_new.GetAddGroupReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.widget.CustomClickListener;
import cn.rongcloud.guoliao.utils.Config;
import cn.rongcloud.guoliao.utils.SavePicUtils;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.imkit.RongIM;
import io.rong.imkit.mention.SideBar;
import io.rong.imkit.tools.CharacterParser;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AddGroupListActivity extends BaseActivity {

    /**
     * Source rows for types 0, 1 and 2; for type 2 the current group members are removed from it
     * before rows are built.
     */
    private List<Friend> friends = new ArrayList<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Id of a row that starts selected and cannot be deselected by tapping; empty when the extra
     * is missing.
     */
    private String userNo = "";
    /**
     * Filled from the "list" extra only for types 2 and 3; the other types never read it.
     */
    ArrayList<GroupMemberBean> mGroupMember;
    //0、1创建群聊 2添加群成员 3删除群成员
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_add_members);
        setTitle("选择好友");

        // Missing or empty extras are turned into "" so the equals checks against userNo in the
        // click handler and initData never compare with null.
        userNo = getIntent().getStringExtra("userNo");
        if (TextUtils.isEmpty(userNo))
            userNo = "";
        type = getIntent().getIntExtra("type", 0);

        //当type为2或3时操作已有群的成员
        if (type == 2 || type == 3) {
            mGroupMember = getIntent().getParcelableArrayListExtra("list");
            setTitle("选择群成员");
        }

        EditText rcEditText = findViewById(R.id.rc_edit_text);
        mListView = findViewById(R.id.rc_list);
        mSideBar = findViewById(R.id.rc_sidebar);
        TextView mDialogTextView = findViewById(R.id.rc_popup_bg);
        mSideBar.setTextView(mDialogTextView);
        mHeadRightText.setText("完成");
        mHeadRightText.setVisibility(View.VISIBLE);
        mHeadRightText.setOnClickListener(new CustomClickListener() {
            @Override
            public void onSingleClick(View v) {
                // For types 0 and 1 the list already starts with the current user's id, so it is
                // never empty for those types.
                ArrayList<String> userids = (ArrayList<String>) getALLUser();

                if (userids != null && userids.size() > 0) {
                    if (type == 0 || type == 1) {
                        // Because getALLUser puts the current user first, a one-element list equal
                        // to that id means no friend was picked; for example, no taps gives ["own
                        // id"] and the toast, while one tapped friend gives ["own id", "friend
                        // id"] and the group is created.
                        if (userids.size() == 1 && userids.get(0).equals(App.getString(Config.userNo, ""))) {
                            NToast.shortToast(AddGroupListActivity.this, "请先选择群成员！");
                            return;
                        }
                        addGroup(userids);
                    } else if (type == 2) {
                        addUser(userids);
                    } else if (type == 3) {
                        // Refuses when the selection covers every row offered (all members but
                        // the current user), so the request cannot remove every member.
                        if (userids.size() == mAllMemberList.size()) {
                            NToast.shortToast(AddGroupListActivity.this, "群成员不能为空！");
                            return;
                        }
                        NLog.i("XHX", "XHX获取到的数据：" + new Gson().toJson(userids));
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("groupNo", getIntent().getStringExtra("GroupId"));
                        map.put("type", 1);
                        map.put("userNos", userids);
                        deleteUser(map);
                    }
                } else {
                    // Only types 2 and 3 can reach this with an empty list, so pressing the button
                    // with nothing picked just closes the screen.
                    finish();
                }

            }
        });

        mAdapter = new MembersAdapter();
        mListView.setAdapter(mAdapter);
        // Created before initData, which appends to it, and before any click or search handler can
        // read it.
        mAllMemberList = new ArrayList<>();

        initData();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //修改选中状态

                for (int j = 0; j < mAllMemberList.size(); j++) {
                    // Rows are matched by user id because the adapter may show a filtered list
                    // whose positions differ from mAllMemberList; the flag is changed on the
                    // shared MemberInfo object.
                    if (mAdapter.getItem(i).userInfo.getUserId().equals(mAllMemberList.get(j).userInfo.getUserId())) {
                        // The preselected userNo row is forced to stay selected, so repeated taps
                        // on it never clear it.
                        if (mAdapter.getItem(i).userInfo.getUserId().equals(userNo)) {
                            mAllMemberList.get(j).setSelect(true);
                        } else {
                            mAllMemberList.get(j).setSelect(!mAllMemberList.get(j).isSelect);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                // The count is taken from mAllMemberList, so rows hidden by the current search
                // still count.
                changeRight();
            }
        });
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                // No scroll happens when the touched letter has no rows.
                if (position != -1) {
                    mListView.setSelection(position);
                }

            }
        });
        rcEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<MemberInfo> mShowList = new ArrayList<>();
                // An empty search shows the full list; the list object itself is handed to the
                // adapter, so the sort below reorders mAllMemberList in place.
                if (TextUtils.isEmpty(s.toString())) {
                    mShowList = mAllMemberList;
                } else {
                    mShowList.clear();
                    for (MemberInfo memberInfo : mAllMemberList) {
                        String name = memberInfo.userInfo.getName();
                        if (name != null) {
                            // A row matches when its name contains the typed text, or when the
                            // string CharacterParser.getSelling returns for the name starts with
                            // it; rows with a null name are never shown while searching.
                            if (name.contains(s) || CharacterParser.getInstance().getSelling(name).startsWith(s.toString())) {
                                mShowList.add(memberInfo);
                            }
                        }
                    }
                }
                // Re-sorting keeps letter sections contiguous, which the adapter's header logic
                // depends on.
                Collections.sort(mShowList, PinyinComparator.getInstance());
                mAdapter.setData(mShowList);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sends groupNo (from the "GroupId" extra), type 1 and the picked ids; code "000000" shows a
     * success toast and closes the screen, any other code shows the server message and leaves the
     * selection in place.
     */
    private void deleteUser(HashMap<String, Object> params) {
        RxHttpUtils.createApi(ApiService.class).groupQuit(params)
                .compose(Transformer.<CurreryReponse>switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {


                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NToast.shortToast(AddGroupListActivity.this, "删除群成员时发生错误，错误信息：" + errorMsg);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse response) {
                        LoadDialog.dismiss(mContext);

                        NLog.i("XHX", "XHX数据LOGIN：" + response.toString());
                        switch (response.getCode()) {
                            case "000000":

                                NToast.shortToast(AddGroupListActivity.this,"删除群成员成功！");
                                finish();
                                break;
                            default:
                                NToast.shortToast(AddGroupListActivity.this, response.getMsg());
                        }
                    }
                });
    }

    /**
     * 添加用户
     *
     * @param userNos
     */
    private void addUser(ArrayList<String> userNos) {
        // The dialog is shown before the request and also handed to the observer; it is dismissed
        // again in onSuccess.
        LoadDialog.show(this);
        // Posts the group id from the "GroupId" extra together with the picked ids.
        RxHttpUtils.createApi(ApiService.class).joinGroup(getIntent().getStringExtra("GroupId"), userNos)
                .compose(Transformer.<CurreryReponse>switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>(LoadDialog.getLoadDialog()) {


                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NToast.shortToast(mContext, "添加群成员时发生错误，错误信息：" + errorMsg);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse response) {
                        LoadDialog.dismiss(mContext);

                        NLog.i("XHX", "XHX数据LOGIN：" + response.toString());
                        switch (response.getCode()) {
                            // On success the screen closes with no toast; the caller sees the
                            // result when it resumes.
                            case "000000":

                                finish();
                                break;
                            default:
                                NToast.shortToast(mContext, response.getMsg());
                        }
                    }
                });
    }

    /**
     * Posts the picked ids, current user first, under the "userNos" key.
     */
    private void addGroup(final ArrayList<String> list) {
        LoadDialog.show(this);
        HashMap<String, Object> map = new HashMap<>();
        map.put("userNos", list);
        RxHttpUtils.createApi(ApiService.class).addGroup(map)
                .compose(Transformer.<GetAddGroupReponse>switchSchedulers())
                .subscribe(new CommonObserver<GetAddGroupReponse>(LoadDialog.getLoadDialog()) {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NLog.d("ADD", errorCode + "onError:" + errorMsg);
                        NToast.shortToast(getApplicationContext(), "添加群聊时发生错误，错误信息：" + errorMsg);
                    }

                    @Override
                    protected void onSuccess(GetAddGroupReponse groupReponse) {
                        NLog.d("ADD", "onSuccess");
                        switch (groupReponse.getCode()) {
                            case "000000":

                                // If the success response carries no data, the activity stays open
                                // and nothing is shown.
                                if (groupReponse.getData() != null) {
                                    // App.getGroup is called before the chat is opened with the
                                    // new group's number and name, then the screen closes.
                                    App.getGroup();
                                    RongIM.getInstance().startGroupChat(AddGroupListActivity.this, groupReponse.getData().getGroupNo(), groupReponse.getData().getGroupName());
                                    finish();
                                }
                                break;
                            default:
                                NToast.shortToast(getApplicationContext(), groupReponse.getMsg());
                        }
                    }
                });
    }

    /**
     * Counts flags over the whole mAllMemberList; for example three picked rows give "完成（3）" and
     * none gives plain "完成".
     */
    private void changeRight() {

        int selCount = 0;
        for (int i = 0; i < mAllMemberList.size(); i++) {
            if (mAllMemberList.get(i).isSelect()) {
                selCount++;
            }
        }
        if (selCount == 0)
            mHeadRightText.setText("完成");
        else
            mHeadRightText.setText("完成（" + selCount + "）");
    }

    /**
     * Ids are returned in the current order of mAllMemberList, which is the sorted order unless
     * the list was never filled.
     */
    private List<String> getALLUser() {
        List<String> userIds = new ArrayList<>();
        if (type == 0 || type == 1) {
            // The creator's own id leads the list for new groups only; types 2 and 3 send just the
            // picked ids.
            userIds.add(App.getString(Config.userNo, ""));
        }
        for (int i = 0; i < mAllMemberList.size(); i++) {
            if (mAllMemberList.get(i).isSelect()) {
                userIds.add(mAllMemberList.get(i).userInfo.getUserId());
            }
        }

        return userIds;
    }

    private void initData() {
        if (type == 0 || type == 1) {
            // For types 0 and 1 every friend is offered.
            friends = App.getAllFriendList();
        } else if (type == 2) {
            friends = App.getAllFriendList();
            List<Friend> friendList = new ArrayList<>();
            // Compares every friend with every group member, so the cost grows with friends times
            // members; each friend whose number equals a member's groupUser is collected and then
            // removed from friends.
            for (int i = 0; i < friends.size(); i++) {
                for (int j = 0; j < mGroupMember.size(); j++) {
                    if (friends.get(i).getFriendNo().equals(mGroupMember.get(j).getGroupUser())) {
                        friendList.add(friends.get(i));
                    }
                }
            }
            friends.removeAll(friendList);
        }
        // Type 3 builds rows from the current group members instead of from friends.
        if (type == 3) {
            for (int j = 0; j < mGroupMember.size(); j++) {
                UserInfo userInfo = new UserInfo(mGroupMember.get(j).getGroupUser(), mGroupMember.get(j).getGroupNickName(), Uri.parse(SavePicUtils.getImageUrl(mGroupMember.get(j).getAvatar())));
                // The signed-in user is never offered as a row, so the group's own member cannot
                // remove themselves here.
                if (!userInfo.getUserId().equals(RongIMClient.getInstance().getCurrentUserId())) {
                    MemberInfo memberInfo = new MemberInfo(userInfo);
                    // The index letter is the first character of the getSelling result,
                    // upper-cased; an empty or null result becomes "#".
                    String letter = CharacterParser.getInstance().getSelling(userInfo.getName());
                    if (letter == null || letter.length() <= 0) {
                        letter = "#";
                    } else {
                        letter = letter.substring(0, 1).toUpperCase();
                    }
                    // Anything outside A–Z is grouped under "#"; for example a result starting
                    // with "z" gives "Z", one starting with "3" gives "#".
                    if (letter.matches("[A-Z]")) {
                        memberInfo.setLetter(letter.toUpperCase());
                    } else {
                        memberInfo.setLetter("#");
                    }
                    memberInfo.setSelect(false);
                    if (memberInfo.userInfo.getUserId().equals(userNo))
                        memberInfo.setSelect(true);
                    mAllMemberList.add(memberInfo);
                }
            }
            Collections.sort(mAllMemberList, PinyinComparator.getInstance());
            mAdapter.setData(mAllMemberList);
            mAdapter.notifyDataSetChanged();
            // Updates the header count once, because a preselected userNo row may already be
            // flagged.
            changeRight();
        } else {
            // With no friends the list stays empty, the adapter keeps its own empty list and the
            // header text is left unchanged.
            if (friends != null && friends.size() > 0) {
                for (int i = 0; i < friends.size(); i++) {
                    UserInfo userInfo = new UserInfo(friends.get(i).getFriendNo(), friends.get(i).getFriendNickName(), Uri.parse(SavePicUtils.getImageUrl(friends.get(i).getFriendAvatar())));
                    if (!userInfo.getUserId().equals(RongIMClient.getInstance().getCurrentUserId())) {
                        MemberInfo memberInfo = new MemberInfo(userInfo);
                        String letter = CharacterParser.getInstance().getSelling(userInfo.getName());
                        if (letter == null || letter.length() <= 0) {
                            letter = "#";
                        } else {
                            letter = letter.substring(0, 1).toUpperCase();
                        }
                        if (letter.matches("[A-Z]")) {
                            memberInfo.setLetter(letter.toUpperCase());
                        } else {
                            memberInfo.setLetter("#");
                        }
                        memberInfo.setSelect(false);
                        if (memberInfo.userInfo.getUserId().equals(userNo))
                            memberInfo.setSelect(true);
                        mAllMemberList.add(memberInfo);
                    }
                }
                Collections.sort(mAllMemberList, PinyinComparator.getInstance());
                mAdapter.setData(mAllMemberList);
                mAdapter.notifyDataSetChanged();
                changeRight();
            }
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.main_title_backgroud), 0);
    }

    /**
     * Shows MemberInfo rows and answers SectionIndexer queries using each row's letter as a char
     * code; section lookups scan the list, so they only work when rows with equal letters are
     * adjacent.
     */
    private static class MembersAdapter extends BaseAdapter implements SectionIndexer {

        private List<MemberInfo> mList = new ArrayList<>();

        /**
         * Keeps the given list by reference, so changes to a MemberInfo's flag show on the next
         * redraw without calling setData again.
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
            // Every row reports id 0; rows are identified by user id in the click handler instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            View result;
            if (convertView == null) {
                holder = new ViewHolder();
                result = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_list_item_contact_card, null);
                holder.name = result.findViewById(R.id.rc_user_name);
                holder.portrait = result.findViewById(R.id.rc_user_portrait);
                holder.letter = result.findViewById(R.id.letter);
                holder.select_iv = result.findViewById(R.id.select_iv);
                result.setTag(holder);
            } else {
                result = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            UserInfo userInfo = mList.get(position).userInfo;
            if (userInfo != null) {
                holder.name.setText(userInfo.getName());
                holder.portrait.setAvatar(userInfo.getPortraitUri());
            }
            if (mList.get(position).isSelect()) {
                holder.select_iv.setImageResource(R.mipmap.select_img);
            } else {
                holder.select_iv.setImageResource(R.mipmap.weixuanze);
            }
            // The letter header is shown only on the first row of its section; for example with
            // letters A, A, B, row 1 has section 'A' whose first position is 0, so its header is
            // hidden, while rows 0 and 2 show "A" and "B".
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                holder.letter.setVisibility(View.VISIBLE);
                holder.letter.setText(mList.get(position).getLetter());
            } else {
                holder.letter.setVisibility(View.GONE);
            }
            return result;
        }

        @Override
        public Object[] getSections() {
            // No section objects are listed; sections are only the char codes handled below.
            return new Object[0];
        }

        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < getCount(); i++) {
                // Letters are stored upper-case or "#", so the upper-casing here leaves them
                // unchanged and the comparison matches the side bar's characters.
                char firstChar = mList.get(i).getLetter().toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the char code of the row's letter, e.g. 65 for "A" and 35 for "#".
            return mList.get(position).getLetter().charAt(0);
        }
    }

    /**
     * Orders rows by index letter only: "@" first, "#" last, others by string order; rows with
     * equal letters compare as 0, so Collections.sort, being stable, keeps their earlier relative
     * order.
     */
    public static class PinyinComparator implements Comparator<MemberInfo> {

        /**
         * Created on the first getInstance call and reused for every later sort.
         */
        public static PinyinComparator instance = null;

        public static PinyinComparator getInstance() {
            if (instance == null) {
                instance = new PinyinComparator();
            }
            return instance;
        }

        @Override
        public int compare(MemberInfo o1, MemberInfo o2) {
            if (o1.getLetter().equals(o2.getLetter())) {
                return 0;
            } else if (o1.getLetter().equals("@") || o2.getLetter().equals("#")) {
                return -1;
            } else if (o1.getLetter().equals("#") || o2.getLetter().equals("@")) {
                // For example "#" against "B" reaches this branch and returns 1, placing "#" rows
                // after "B".
                return 1;
            } else {
                return o1.getLetter().compareTo(o2.getLetter());
            }
        }
    }

    /**
     * One list row: the shown user, its upper-case index letter or "#", and whether it is picked.
     */
    private static class MemberInfo {
        String letter;
        boolean isSelect;
        UserInfo userInfo;

        MemberInfo(UserInfo info) {
            userInfo = info;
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
     * Caches the row's views in its tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView name;
        AsyncImageView portrait;
        TextView letter;
        ImageView select_iv;
    }

    /**
     * Holds every row and owns the selection state; the adapter holds either this list or a search
     * result made of the same MemberInfo objects.
     */
    private List<MemberInfo> mAllMemberList;

    private ListView mListView;
    private SideBar mSideBar;
    private MembersAdapter mAdapter;
}
