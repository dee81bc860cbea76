/*
 * Manages a server-side list of group members for the group id passed as EXTRA_TEXT, using the
 * getBlacklist, addBlacklist and removeBlacklist calls. Each onResume refetches unless an add is
 * running. A fetch stores the members in mSelected, and initData turns them into letter-sorted
 * MemberInfo rows in mAllMemberList, a list the adapter shares. The add button opens a picker
 * seeded with the intent's members, and the ids it returns go to addRemoteList. A row tap removes
 * that member after confirmation; edit mode instead toggles per-row checks, with select-all and
 * bulk delete. Every successful add or remove refetches the list.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.GroupMemberBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.response_new.MembersResponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.dialog.PromptPopupDialog;
import cn.rongcloud.guoliao.utils.SavePicUtils;

import com.jaeger.library.StatusBarUtil;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.imkit.RongIM;
import io.rong.imkit.mention.SideBar;
import io.rong.imkit.tools.CharacterParser;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ProhibitedMembersActivity extends BaseActivity {

    private ListView mListView;
    private SideBar mSideBar;
    private TextView mtvSelectedAll;
    private MembersAdapter mAdapter;
    /**
     * Rows built from mSelected. The adapter holds this same list object, so clearing or refilling
     * it changes what is shown once the adapter is notified.
     */
    private List<MemberInfo> mAllMemberList;
    private ConstraintLayout mclButtons;
    private FloatingActionButton mfabAdd;
    private TextView mtvEmpty;
    /**
     * Members passed in by the caller, minus null entries and the current user; offered to the
     * picker as candidates.
     */
    private ArrayList<GroupMemberBean> mGroupMember;
    /**
     * Members currently on the server list for mTargetId; replaced by each successful fetch and
     * sent to the picker as already chosen.
     */
    private ArrayList<GroupMemberBean> mSelected;
    /**
     * True while edit mode shows checkboxes; a row tap then toggles that row instead of deleting
     * it.
     */
    private boolean misMultipleSelection;
    private boolean misSelectedAll;
    private String mTargetId;
    /**
     * Set by addRemoteList, which runs from onActivityResult before the following onResume, so
     * that onResume skips a fetch that would race the add. Cleared on either outcome.
     */
    private boolean misAdding;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prohibited_members);
        ArrayList<GroupMemberBean> groupMembers = getIntent().getParcelableArrayListExtra("list");
        if (groupMembers != null && !groupMembers.isEmpty()) {
            int size = groupMembers.size();
            mGroupMember = new ArrayList<>(size);
            String currentUserId = RongIM.getInstance().getCurrentUserId();
            for (GroupMemberBean bean : groupMembers) {
                if (null == bean) {
                    continue;
                }
                // Drops the current user's own entry, so the picker never offers it.
                if (currentUserId.equals(bean.getGroupUser())) {
                    continue;
                }
                mGroupMember.add(bean);
            }
        } else {
            // An empty list is still created so the picker always receives a non-null list.
            mGroupMember = new ArrayList<>(1);
        }
        mSelected = new ArrayList<>();
        // EXTRA_TEXT carries the group id used by every request.
        mTargetId = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        setTitle("禁止领取零钱红包");
        mtvEmpty = findViewById(R.id.tvEmpty);
        mListView = findViewById(R.id.rc_list);
        mSideBar = findViewById(R.id.rc_sidebar);
        TextView dialog = findViewById(R.id.rc_popup_bg);
        // The sidebar shows the touched letter in this popup view.
        mSideBar.setTextView(dialog);
        mtvSelectedAll = findViewById(R.id.tvSelectedAll);
        mfabAdd = findViewById(R.id.fabAdd);
        mclButtons = findViewById(R.id.clButtons);
        mtvSelectedAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the select-all state and applies it to every row. The label then names the
                // action the next tap will take.
                misSelectedAll = !misSelectedAll;
                if (misSelectedAll) {
                    setSelectedAll(true);
                    mtvSelectedAll.setText("取消全选");
                } else {
                    setSelectedAll(false);
                    mtvSelectedAll.setText("全选");
                }

            }
        });
        findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bulk delete of the checked rows; with nothing checked, delete only shows a
                // toast.
                delete(getSelectedUserIds());
            }
        });
        mfabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProhibitedMembersActivity.this, SelectedGroupListActivity.class);
                intent.putParcelableArrayListExtra("list", mGroupMember);
                intent.putParcelableArrayListExtra("selected", mSelected);
                intent.putExtra(Intent.EXTRA_TITLE,true);
                intent.putExtra("IncludeAdmin",false);
                // Request code 888 is matched in onActivityResult.
                startActivityForResult(intent, 888);
            }
        });
        // mAllMemberList is still null and mAdapter not yet created here, so setRightButton takes
        // its empty branch: header button hidden and add button shown.
        setRightButton();
        mHeadRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode clears every check and hides the add button. Leaving it shows
                // the add button again and resets the select-all label.
                misMultipleSelection = !misMultipleSelection;
                if (misMultipleSelection) {
                    mHeadRightText.setText("完成");
                    mclButtons.setVisibility(View.VISIBLE);
                    mfabAdd.setVisibility(View.GONE);
                    setSelectedAll(false);
                } else {
                    mHeadRightText.setText("编辑");
                    mclButtons.setVisibility(View.GONE);
                    mtvSelectedAll.setText("全选");
                    mfabAdd.setVisibility(View.VISIBLE);
                }
                mAdapter.setSelectionModel(misMultipleSelection);
            }
        });
        // The adapter gets its rows only in initData, so getCount returns 0 until the first fetch
        // completes.
        mAdapter = new MembersAdapter();
        mListView.setAdapter(mAdapter);
        mAllMemberList = new ArrayList<>();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (misMultipleSelection) {
                    // Finds the tapped row in mAllMemberList by user id, flips its check, then
                    // rechecks whether every row is now selected.
                    for (int k = 0; k < mAllMemberList.size(); k++) {
                        if (mAdapter.getItem(position).userInfo.getUserId().equals(mAllMemberList.get(k).userInfo.getUserId())) {
                            mAllMemberList.get(k).setSelect(!mAllMemberList.get(k).isSelect);
                            setSelectedAllStatus();
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Outside edit mode a tap asks to remove just that one member.
                    ArrayList<String> list = new ArrayList<>(1);
                    list.add(mAdapter.getItem(position).userInfo.getUserId());
                    delete(list);
                }
            }
        });
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The letter's char code serves as the section index. -1 means no row has that
                // letter, so the list stays where it is.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (misAdding) {
            return;
        }
        getRemoteDate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NLog.d("A","onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the picker that carries data goes on. setRightButton runs before
        // the empty check, so the header is refreshed even when nothing was picked.
        if (requestCode == 888 && resultCode == RESULT_OK && data != null) {
            List<GroupMemberBean> list = data.getParcelableArrayListExtra("selected");
            setRightButton();
            if (list == null || list.isEmpty()) {
                return;
            }
            ArrayList<String> ids = new ArrayList<>(list.size());
            for (GroupMemberBean bean : list) {
                if (bean == null) {
                    continue;
                }
                // Only user ids are sent to the server.
                ids.add(bean.getGroupUser());
            }
            addRemoteList(ids);
        }
    }

    private void setRightButton() {
        // With no rows, forces view mode: header button and bulk bar hidden, add button shown,
        // checkboxes off. Otherwise shows the header with the label for the current mode.
        if (mAllMemberList == null || mAllMemberList.isEmpty()) {
            mHeadRightText.setVisibility(View.GONE);
            mclButtons.setVisibility(View.GONE);
            mfabAdd.setVisibility(View.VISIBLE);
            misMultipleSelection = false;
            mHeadRightText.setText("编辑");
            if (null != mAdapter) {
                mAdapter.setSelectionModel(misMultipleSelection);
            }
        } else {
            mHeadRightText.setText(misMultipleSelection ? "完成" : "编辑");
            mHeadRightText.setVisibility(View.VISIBLE);
        }
    }

    private void setSelectedAllStatus() {
        // Select-all becomes true only when every row is checked; the loop also leaves it true for
        // an empty list.
        boolean all = true;
        for (int i = 0; i < mAllMemberList.size(); i++) {
            if (!mAllMemberList.get(i).isSelect) {
                all = false;
                break;
            }
        }
        misSelectedAll = all;
        if (misSelectedAll) {
            mtvSelectedAll.setText("取消全选");
        } else {
            mtvSelectedAll.setText("全选");
        }
    }

    private void setSelectedAll(boolean selected) {
        for (int i = 0; i < mAllMemberList.size(); i++) {
            mAllMemberList.get(i).setSelect(selected);
        }
        mAdapter.notifyDataSetChanged();
    }

    private ArrayList<String> getSelectedUserIds() {
        // Ids of checked rows in list order; empty when none is checked.
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < mAllMemberList.size(); i++) {
            if (mAllMemberList.get(i).isSelect) {
                ids.add(mAllMemberList.get(i).userInfo.getUserId());
            }
        }
        return ids;
    }

    private void delete(final ArrayList<String> selectedIds) {
        // An empty id list shows a toast and stops. Otherwise a confirmation prompt is shown
        // first.
        if (selectedIds.isEmpty()) {
            NToast.shortToast(mContext, "请选择群成员");
            return;
        }
        PromptPopupDialog.newInstance(this, null, "你确认删除所选群成员？", "确认").setLayoutRes(R.layout.rc_dialog_popup_prompt_warning1).setPromptButtonClickedListener(new PromptPopupDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                // Each id gets its own remove request, and each success triggers its own full
                // refetch. Deleting n members therefore issues n removes and up to n fetches.
                for (String id : selectedIds) {
                    removeRemoteList(id);
                }
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        }).show();
    }

    private void initData() {
        // Appends one row per mSelected entry to mAllMemberList, which the fetch callback has
        // already cleared, then sorts the rows and hands them to the adapter.
        for (int i = 0; i < mSelected.size(); i++) {
            UserInfo info = new UserInfo(mSelected.get(i).getGroupUser(), mSelected.get(i).getGroupNickName(), Uri.parse(SavePicUtils.getImageUrl(mSelected.get(i).getAvatar())));
            MemberInfo memberInfo = new MemberInfo(info);
            // The index letter is the uppercased first pinyin character if it is A–Z, and '#'
            // otherwise. For example, pinyin "zhang" gives 'Z', pinyin starting "3" gives '#', and
            // an empty pinyin also gives '#'.
            String pinyin = CharacterParser.getInstance().getSelling(info.getName());
            String sortString;
            if (pinyin != null && pinyin.length() > 0) {
                sortString = pinyin.substring(0, 1).toUpperCase();
            } else {
                sortString = "#";
            }
            // sortString 正则表达式
            if (sortString.matches("[A-Z]")) {
                memberInfo.setLetter(sortString.toUpperCase());
            } else {
                memberInfo.setLetter("#");
            }
            // New rows start unchecked, so a refetch drops any selection made in edit mode.
            memberInfo.setSelect(false);
            mAllMemberList.add(memberInfo);
        }
        // The sort is stable, so rows with the same letter keep the server's order.
        Collections.sort(mAllMemberList, PinyinComparator.getInstance());
        mAdapter.setData(mAllMemberList);
        mAdapter.notifyDataSetChanged();
        // Runs after the rows are in place, so the header button appears only when the list is
        // non-empty.
        setRightButton();
        NLog.d("A", "initData mAllMemberList.size:" + mAllMemberList.size());
    }

    private boolean isSelected(String userid) {
        int size = mSelected.size();
        for (int i = 0; i < size; i++) {
            GroupMemberBean bean = mSelected.get(i);
            if (null == bean) {
                continue;
            }
            if (bean.getGroupUser().equals(userid)) {
                return true;
            }
        }
        return false;
    }

    private void getRemoteDate() {
        // The observer is given the load dialog shown here. Unlike the add and remove observers,
        // this one does not dismiss it itself.
        LoadDialog.show(this);
        RxHttpUtils.createApi(ApiService.class)
                .getBlacklist(mTargetId)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<MembersResponse>(LoadDialog.getLoadDialog()) {
                    @Override
                    protected void onError(int errorCode, String message) {
                        NLog.i("XHX", errorCode + "< ProhibitedMembersActivity onError " + message);
                        NToast.shortToast(ProhibitedMembersActivity.this, "发生错误: " + message + "(" + errorCode + ")");
                    }

                    @Override
                    protected void onSuccess(MembersResponse membersResponse) {
                        NLog.i("XHX", "onSuccess：" + membersResponse.toString());
                        String code = membersResponse.getCode();
                        // "000000" is the success code. Any other code only shows the server
                        // message and leaves the current rows untouched.
                        switch (code) {
                            case "000000":
                                // A null data field becomes an empty list so initData and the
                                // picker can always iterate mSelected.
                                mSelected = membersResponse.getData() != null ? membersResponse.getData() : new ArrayList<GroupMemberBean>();
                                if (mAllMemberList != null) {
                                    mAllMemberList.clear();
                                }
                                // The empty label follows the server data, while the rows are
                                // rebuilt from mSelected just after.
                                if (membersResponse.getData() == null||membersResponse.getData().isEmpty()) {
                                    //空
                                    mtvEmpty.setVisibility(View.VISIBLE);
                                } else {
                                    mtvEmpty.setVisibility(View.GONE);
                                }
                                initData();
                                break;
                            default:
                                NToast.shortToast(ProhibitedMembersActivity.this, membersResponse.getMsg());
                                break;
                        }
                    }
                });
    }

    private void addRemoteList(ArrayList<String> ids) {
        misAdding = true;
        LoadDialog.show(this);
        // One request carries the group id and all picked user ids. On success the list is
        // refetched; on failure the dialog is dismissed and the error shown.
        HashMap<String, Object> maps = new HashMap<>(2);
        maps.put("groupNo", mTargetId);
        maps.put("userNos", ids);
        RxHttpUtils.createApi(ApiService.class)
                .addBlacklist(maps)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String message) {
                        NLog.i("XHX", errorCode + "< ProhibitedMembersActivity onError " + message);
                        NToast.shortToast(ProhibitedMembersActivity.this, "发生错误: " + message + "(" + errorCode + ")");
                        LoadDialog.dismiss(ProhibitedMembersActivity.this);
                        misAdding = false;
                    }

                    @Override
                    protected void onSuccess(CurreryReponse curreryReponse) {
                        NLog.i("XHX", "onSuccess：" + curreryReponse.toString());
                        // Cleared before dispatching so a later onResume fetches again.
                        misAdding = false;
                        String code = curreryReponse.getCode();
                        switch (code) {
                            case "000000":
                                getRemoteDate();
                                break;
                            default:
                                LoadDialog.dismiss(ProhibitedMembersActivity.this);
                                NToast.shortToast(ProhibitedMembersActivity.this, curreryReponse.getMsg());
                                break;
                        }
                    }
                });
    }

    private void removeRemoteList(String id) {
        // Removes one user from the group's list. Success refetches the whole list; failure
        // dismisses the dialog and shows the error.
        LoadDialog.show(this);
        RxHttpUtils.createApi(ApiService.class)
                .removeBlacklist(mTargetId, id)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String message) {
                        NLog.i("XHX", errorCode + "< ProhibitedMembersActivity onError " + message);
                        NToast.shortToast(ProhibitedMembersActivity.this, "发生错误: " + message + "(" + errorCode + ")");
                        LoadDialog.dismiss(ProhibitedMembersActivity.this);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse curreryReponse) {
                        NLog.i("XHX", "onSuccess：" + curreryReponse.toString());
                        String code = curreryReponse.getCode();
                        switch (code) {
                            case "000000":
                                getRemoteDate();
                                break;
                            default:
                                LoadDialog.dismiss(ProhibitedMembersActivity.this);
                                NToast.shortToast(ProhibitedMembersActivity.this, curreryReponse.getMsg());
                                break;
                        }
                    }
                });
    }

    /**
     * One row: the user, its index letter ('A'–'Z' or '#'), and whether it is checked in edit
     * mode.
     */
    private static class MemberInfo {
        UserInfo userInfo;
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
     * Renders rows from a list shared with the activity. Sections are identified by the char code
     * of each row's letter, not by an index into getSections.
     */
    private static class MembersAdapter extends BaseAdapter implements SectionIndexer {

        private List<MemberInfo> mList;
        private boolean misSelection;

        public void setSelectionModel(boolean selection) {
            misSelection = selection;
            // Redraws so the checkboxes appear or vanish at once.
            notifyDataSetChanged();
        }

        public void setData(List<MemberInfo> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public MemberInfo getItem(int i) {
            return mList == null ? null : mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;

            // A new row inflates its child views and caches them in its tag; a recycled row reuses
            // that holder.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rc_list_item_contact_card, null);
                viewHolder.name = view.findViewById(R.id.rc_user_name);
                viewHolder.portrait = view.findViewById(R.id.rc_user_portrait);
                viewHolder.letter = view.findViewById(R.id.letter);
                viewHolder.select_iv = view.findViewById(R.id.select_iv);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            UserInfo userInfo = mList.get(position).userInfo;

            if (userInfo != null) {
                viewHolder.name.setText(userInfo.getName());
                viewHolder.portrait.setAvatar(userInfo.getPortraitUri());
                // The check image is set in both modes, but it is shown only in edit mode.
                if (mList.get(position).isSelect()) {
                    viewHolder.select_iv.setImageResource(R.mipmap.select_img);
                } else {
                    viewHolder.select_iv.setImageResource(R.mipmap.weixuanze);
                }
                viewHolder.select_iv.setVisibility(misSelection ? View.VISIBLE : View.GONE);
                // The letter header is shown only on the first row of its section. For example,
                // rows lettered A, A, B show headers at positions 0 and 2.
                int section = getSectionForPosition(position);
                if (position == getPositionForSection(section)) {
                    viewHolder.letter.setVisibility(View.VISIBLE);
                    viewHolder.letter.setText(mList.get(position).getLetter());
                } else {
                    viewHolder.letter.setVisibility(View.GONE);
                }
            }
            return view;
        }

        @Override
        public Object[] getSections() {
            // No section objects are exposed; the sidebar and getView pass char codes straight to
            // the two methods below.
            return new Object[0];
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // A linear scan that returns the first row whose letter starts with char code
            // sectionIndex, or -1 when none matches.
            for (int index = 0; index < getCount(); index++) {
                String letter = mList.get(index).getLetter();
                // Letters set by initData are already 'A'–'Z' or '#', so uppercasing leaves them
                // unchanged.
                char firstChar = letter.toUpperCase().charAt(0);
                if (firstChar == sectionIndex)
                    return index;
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int i) {
            // Returns the letter's char code, e.g. 'B' gives 66, the form getPositionForSection
            // compares against.
            return mList.get(i).getLetter().charAt(0);
        }
    }

    /**
     * Child views cached in each row's tag by getView.
     */
    private static class ViewHolder {
        TextView letter;
        TextView name;
        AsyncImageView portrait;
        ImageView select_iv;
    }

    //根据拼音来排列ListView里面的数据类
    public static class PinyinComparator implements Comparator<MemberInfo> {
        /**
         * Created on the first getInstance call and reused after that.
         */
        public static PinyinComparator instance;

        public static PinyinComparator getInstance() {
            if (instance == null) {
                instance = new PinyinComparator();
            }
            return instance;
        }


        @Override
        public int compare(MemberInfo o1, MemberInfo o2) {
            // Compares by letter only: equal letters tie, '@' goes first and '#' goes last, and
            // other letters compare as strings. For example, Z against # returns -1, so Z comes
            // before #.
            if (o1.getLetter().equals(o2.getLetter())) {
                return 0;
            } else if (o1.getLetter().equals("@") || o2.getLetter().equals("#")) {
                return -1;
            } else if (o1.getLetter().equals("#") || o2.getLetter().equals("@")) {
                return 1;
            } else {
                return o1.getLetter().compareTo(o2.getLetter());

            }
        }
    }

    @Override
    protected void setStatusBar(){
        // Colors the status bar with the title background color, replacing the base activity's
        // styling.
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.main_title_backgroud),0);
    }
}
