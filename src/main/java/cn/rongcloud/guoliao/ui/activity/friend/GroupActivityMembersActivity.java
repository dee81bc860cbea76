/*
 * Fetches the members listed by the activity-list request for a group and type, lets the user pick
 * one or several of them, and removes the picked ones from the group after a confirmation dialog.
 * onCreate reads the group id, type and tip text from the intent, wires the views and starts
 * getRemoteDate. On success the response is stored in mMembers, and initData turns each bean into
 * a MemberInfo row sorted by initial letter; mAllMemberList and the adapter share that one list. A
 * row tap either toggles selection (multi-select mode) or sends that single id to delete, which
 * confirms and then calls deleteUser. The side bar jumps to a letter through the adapter's
 * SectionIndexer methods.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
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
import cn.rongcloud.guoliao.server.response_new.ActivityMembersResponse;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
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

import io.rong.imkit.mention.SideBar;
import io.rong.imkit.tools.CharacterParser;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class GroupActivityMembersActivity extends BaseActivity {
    private ListView mListView;
    private TextView mtvTips;
    private String mTargetId;
    private String mText;
    /**
     * -1 marks a missing EXTRA_TITLE extra; onCreate closes the screen in that case before any
     * view is set up.
     */
    private int mType = -1;
    private ConstraintLayout mclButtons;

    /**
     * Raw beans from the last successful fetch; null until then, and initData treats null like an
     * empty list.
     */
    private ArrayList<GroupMemberBean> mMembers;
    /**
     * True while multi-select mode is on; switched only by mHeadRightText, and it decides whether
     * a row tap toggles selection or deletes that single member.
     */
    private boolean misMultipleSelection;
    /**
     * Tracks whether every row is selected; flipped by the select-all label and recomputed by
     * setSelectedAllStatus after each single toggle.
     */
    private boolean misSelectedAll;
    private TextView mtvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_members);

        mText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        mTargetId = getIntent().getStringExtra("targetId");
        // The type travels in the EXTRA_TITLE slot and is sent unchanged to getActivitylist.
        mType = getIntent().getIntExtra(Intent.EXTRA_TITLE, -1);

        if (mType == -1) {
            //初始化数据异常，清除当前页面
            finish();
            return;
        }

        setTitle("不活跃群成员");

        mListView = findViewById(R.id.rc_list);
        mSideBar = findViewById(R.id.rc_sidebar);
        TextView popupBg = findViewById(R.id.rc_popup_bg);

        // The side bar shows the touched letter in popupBg.
        mSideBar.setTextView(popupBg);
        mtvSelectedAll = findViewById(R.id.tvSelectedAll);
        mtvTips = findViewById(R.id.tvTips);
        mtvTips.setText(mText);
        mtvEmpty = findViewById(R.id.tvEmpty);

        mclButtons = findViewById(R.id.clButtons);

        mtvSelectedAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipping the flag first keeps label and rows in step: the first tap selects all
                // rows and shows the cancel label, the next tap clears them.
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
            public void onClick(View view) {

                // Bulk delete sends every selected id; with nothing selected, delete only shows a
                // prompt.
                delete(getSelectedUserIds());
            }
        });

        mAdapter = new MembersAdapter();
        mListView.setAdapter(mAdapter);
        // Empty here and filled by initData after the fetch; initData hands this same list
        // instance to the adapter.
        mAllMemberList = new ArrayList<>();


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (misMultipleSelection) {
                    // Rows are matched by user id rather than by position, so every entry sharing
                    // the tapped id is toggled, and the select-all label is recomputed after each
                    // toggle.
                    for (int i = 0; i < mAllMemberList.size(); i++) {
                        if (mAdapter.getItem(position).userInfo.getUserId().equals(mAllMemberList.get(i).userInfo.getUserId())) {
                            mAllMemberList.get(i).setSelect(!mAllMemberList.get(i).isSelect);
                            setSelectedAllStatus();
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Outside multi-select mode a tap deletes just that member, still behind the
                    // confirmation dialog.
                    ArrayList<String> ids = new ArrayList<>(1);
                    ids.add(mAdapter.getItem(position).userInfo.getUserId());
                    delete(ids);
                }


            }
        });

        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The side bar passes a one-letter string, and its char code is the section index,
                // e.g. 'B' is 66; -1 means no row starts with that letter, so the list stays where
                // it is.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        });
        // The fetch runs once per onCreate; rows appear only when it succeeds.
        getRemoteDate();
    }

    private void getRemoteDate() {
        LoadDialog.show(this);
        // The load dialog is shown before subscribing and handed to CommonObserver along with the
        // request.
        RxHttpUtils.createApi(ApiService.class).getActivitylist(mTargetId, mType)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<ActivityMembersResponse>(LoadDialog.getLoadDialog()) {
            @Override
            protected void onError(int errorCode, String msg) {
                NToast.shortToast(GroupActivityMembersActivity.this, "发生错误: "+msg+"("+errorCode+")");
            }

            @Override
            protected void onSuccess(ActivityMembersResponse response) {
                NLog.i("XHX", "onSuccess：" + response.toString());
                switch (response.getCode()) {
                    // "000000" is the success code; any other code shows the server message and
                    // leaves the list empty.
                    case "000000":
                        mMembers = response.getData();
                        initData();
                        break;
                    default:
                        NToast.shortToast(GroupActivityMembersActivity.this, response.getMsg());
                        break;
                }
            }
        });
    }

    /**
     * Starts from true and clears the flag at the first unselected row, so an empty list counts as
     * all selected.
     */
    private void setSelectedAllStatus() {
        misSelectedAll = true;
        for (int i = 0; i < mAllMemberList.size(); i++) {
            if (!mAllMemberList.get(i).isSelect) {
                misSelectedAll = false;
                break;
            }
        }
        if (misSelectedAll) {
            mtvSelectedAll.setText("取消全选");
        } else {
            mtvSelectedAll.setText("全选");
        }
    }

    /**
     * Only changes the row flags and redraws; callers update the select-all label themselves.
     */
    private void setSelectedAll(boolean selected) {
        for (int i = 0; i < mAllMemberList.size(); i++) {
            mAllMemberList.get(i).setSelect(selected);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Posts groupNo (the intent's targetId), type 1 and the id list to groupQuit; on success it
     * shows a toast and closes the screen, so the list is not refreshed in place.
     */
    private void deleteUser(ArrayList<String> userNos) {
        LoadDialog.show(this);
        HashMap<String, Object> map = new HashMap<>();
        map.put("groupNo", getIntent().getStringExtra("targetId"));
        map.put("type", 1);
        map.put("userNos", userNos);
        RxHttpUtils.createApi(ApiService.class).groupQuit(map).compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>(LoadDialog.getLoadDialog()) {
            @Override
            protected void onError(int errorCode, String msg) {
                NToast.shortToast(GroupActivityMembersActivity.this, msg);
            }

            @Override
            protected void onSuccess(CurreryReponse reponse) {
                switch (reponse.getCode()) {
                    case "000000":
                        NToast.shortToast(GroupActivityMembersActivity.this, "删除群成员成功！");
                        finish();
                        break;
                    default:
                        NToast.shortToast(GroupActivityMembersActivity.this, reponse.getMsg());
                        break;
                }
            }
        });
    }

    /**
     * Collects ids in sorted row order and returns an empty list when nothing is selected, which
     * delete rejects.
     */
    private ArrayList<String> getSelectedUserIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < mAllMemberList.size(); i++) {
            if (mAllMemberList.get(i).isSelect) {
                ids.add(mAllMemberList.get(i).userInfo.getUserId());
            }
        }
        return ids;
    }



    /**
     * Nothing is sent until the positive button of the warning dialog is pressed; the negative
     * button's handler does nothing.
     */
    private void delete(ArrayList<String> selectedUserIds) {
        if (selectedUserIds.isEmpty()) {
            NToast.shortToast(mContext, "请选择群成员");
            return;
        }

        PromptPopupDialog dialog = PromptPopupDialog.newInstance(this, null, "你确认删除所选群成员？", "确认");
        dialog.setLayoutRes(R.layout.rc_dialog_popup_prompt_warning1)
                .setPromptButtonClickedListener(new PromptPopupDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        deleteUser(selectedUserIds);
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                })
                .show();
    }

    /**
     * For each selected row, keeps the first bean in mMembers with the same groupUser, in row
     * order.
     */
    private ArrayList<GroupMemberBean> getSelected() {
        ArrayList<GroupMemberBean> selectedMembers = new ArrayList<>();
        ArrayList<String> tempUids = new ArrayList<>();

        int memberCount = mMembers.size();
        for (int i = 0; i < mAllMemberList.size(); i++) {
            if (mAllMemberList.get(i).isSelect()) {
                for (int j = 0; j < memberCount; j++) {
                    if (mMembers.get(j).getGroupUser().equals(mAllMemberList.get(i).userInfo.getUserId())) {
                        selectedMembers.add(mMembers.get(j));
                        break;
                    }
                }
            }
        }
        return selectedMembers;
    }

    /**
     * One list row: the user shown, the section letter set by initData (A to Z or #), and the
     * selection flag.
     */
    private static class MemberInfo {
        String letter;
        UserInfo userInfo;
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

    private static class ViewHolder {
        TextView letter;
        TextView name;
        AsyncImageView portrait;
        ImageView select_iv;
    }

    /**
     * Renders rows from the list given to setData and maps letters to positions for the side bar;
     * getSections returns an empty array, and lookups go through getPositionForSection with a char
     * code.
     */
    private static class MembersAdapter extends BaseAdapter implements SectionIndexer {
        private List<MemberInfo> mList = new ArrayList<>();

        private boolean misSelection;

        /**
         * Redraws all rows so the check icons appear or disappear together.
         */
        public void setSelectionModel(boolean selection) {
            misSelection = selection;
            notifyDataSetChanged();
        }

        /**
         * Keeps the caller's list itself, so later changes to it show after notifyDataSetChanged.
         */
        public void setData(List<MemberInfo> list) {
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public MemberInfo getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            final MemberInfo bean = mList.get(i);
            // Views are recycled through the holder tag, so each call below sets every field again
            // to overwrite the recycled row's old state.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                convertView = inflater.inflate(R.layout.rc_list_item_contact_card, null);
                holder.name = convertView.findViewById(R.id.rc_user_name);
                holder.portrait = convertView.findViewById(R.id.rc_user_portrait);
                holder.letter = convertView.findViewById(R.id.letter);
                holder.select_iv = convertView.findViewById(R.id.select_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UserInfo userInfo = bean.userInfo;

            if (userInfo != null) {
                holder.name.setText(userInfo.getName());
                holder.portrait.setAvatar(userInfo.getPortraitUri());
            }

            if (bean.isSelect()) {
                holder.select_iv.setImageResource(R.mipmap.select_img);
            } else {
                holder.select_iv.setImageResource(R.mipmap.weixuanze);
            }

            // The check icon is hidden outside selection mode, even though its image still follows
            // the flag.
            holder.select_iv.setVisibility(misSelection ? View.VISIBLE : View.GONE);

            // A letter header shows only on the first row of its letter. With letters A, A, B, row
            // 1 gets section 'A', whose first row is 0, so its header is hidden; row 2 is the
            // first 'B' and shows it.
            int section = getSectionForPosition(i);
            if (i == getPositionForSection(section)) {
                holder.letter.setVisibility(View.VISIBLE);
                holder.letter.setText(bean.getLetter());
            } else {
                holder.letter.setVisibility(View.GONE);
            }
            return convertView;
        }


        @Override
        public int getPositionForSection(int sectionIndex) {

            // Linear scan that returns the first row whose letter's uppercase first char equals
            // the index, or -1.
            for (int i = 0; i < getCount(); i++) {
                String letter = mList.get(i).getLetter();
                char firstChar = letter.toUpperCase().charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }

            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // The section is the first char code of the row's letter, the same value
            // getPositionForSection compares against.
            return mList.get(position).getLetter().charAt(0);
        }

        @Override
        public Object[] getSections() {
            return new Object[0];
        }
    }

    private SideBar mSideBar;
    private MembersAdapter mAdapter;
    private List<MemberInfo> mAllMemberList;

    private TextView mtvSelectedAll;

    /**
     * Builds one row per fetched member. Each row starts unselected.
     */
    private void initData() {

        // The null check in the loop condition makes a null response produce no rows; rows are
        // appended to mAllMemberList, not replacing earlier ones.
        for (int i = 0; mMembers != null && i < mMembers.size(); i++) {
            // The user id is the group user field and the name is the group nickname; SavePicUtils
            // turns the avatar path into the portrait URL.
            UserInfo info = new UserInfo(mMembers.get(i).getGroupUser(), mMembers.get(i).getGroupNickName(), Uri.parse(SavePicUtils.getImageUrl(mMembers.get(i).getAvatar())));

            MemberInfo memberInfo = new MemberInfo(info);

            // The letter is the uppercased first char of the spelling from CharacterParser: a
            // spelling starting with z gives Z, while one starting with a digit, or an empty or
            // null spelling, gives #.
            String pinyin = CharacterParser.getInstance().getSelling(info.getName());
            String sort;
            if (pinyin != null && pinyin.length() > 0) {
                sort = pinyin.substring(0, 1).toUpperCase();
            } else {
                sort = "#";
            }
            //正则表达式，判断首字母是否是英文字母
            if (sort.matches("[A-Z]")) {
                memberInfo.setLetter(sort.toUpperCase());
            } else {
                memberInfo.setLetter("#");
            }
            memberInfo.setSelect(false);
            mAllMemberList.add(memberInfo);
        }

        // Collections.sort is stable, so members with the same letter keep their server order.
        Collections.sort(mAllMemberList, PinyinComparator.getInstance());
        mAdapter.setData(mAllMemberList);
        mAdapter.notifyDataSetChanged();

        // With no members the multi-select switch is hidden and the empty text is shown instead.
        if (mMembers == null || mMembers.isEmpty()) {
            mHeadRightText.setVisibility(View.GONE);
            mtvEmpty.setVisibility(View.VISIBLE);
        } else {
            mtvEmpty.setVisibility(View.GONE);
            mHeadRightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving multi-select mode clears every selection and resets the label, so a
                    // later bulk delete starts from nothing.
                    misMultipleSelection = !misMultipleSelection;
                    if (misMultipleSelection) {
                        mHeadRightText.setText("取消");
                        mclButtons.setVisibility(View.VISIBLE);
                    } else {
                        mHeadRightText.setText("多选");
                        mclButtons.setVisibility(View.GONE);
                        setSelectedAll(false);
                        mtvSelectedAll.setText("全选");
                    }
                    mAdapter.setSelectionModel(misMultipleSelection);
                }
            });

            mHeadRightText.setText("多选");
            mHeadRightText.setVisibility(View.VISIBLE);
        }

    }

    private boolean isSelected(String userId) {
        int size = mMembers.size();
        for (int i = 0; i < size; i++) {
            GroupMemberBean member = mMembers.get(i);
            if (member != null && member.getGroupUser().equals(userId)) {

                return true;
            }
        }
        return false;
    }

    @Override
    protected void setStatusBar() {
        // Tints the status bar with the title bar color.
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.main_title_backgroud),0);
    }

    /**
     * Orders rows by letter, with @ first and # last; any other pair compares as plain strings, so
     * A comes before Z.
     */
    public static class PinyinComparator implements Comparator<MemberInfo> {
        public static PinyinComparator instance = null;

        public static PinyinComparator getInstance() {
            // Created lazily on first use and reused afterwards.
            if (instance == null) {
                instance = new PinyinComparator();
            }
            return instance;
        }

        public int compare(MemberInfo o1, MemberInfo o2) {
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
}
