/*
 * Shows group members as a multiple-choice list and returns the ones the user ticks. onCreate
 * filters the "list" extra into mCandidates and a matching list of names, so list position i is
 * always mCandidates index i. The confirm button in the header reads the ticked positions back
 * through that shared index. Members passed in as already selected are never listed, so only newly
 * ticked ones go back in "selected".
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.GroupMemberBean;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;

/**
 * Picks group members: lists the members of "list" not already in "selected" (nulls skipped; the
 * owner and admins only with "IncludeAdmin"), and on "确定" returns the newly ticked ones as
 * "selected" (the caller adds them to those it has).
 */
public class SelectedGroupListActivity extends BaseActivity {
    /**
     * The members shown, in the same order as the adapter's names.
     */
    private final List<GroupMemberBean> mCandidates = new ArrayList<>();
    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_group_list);
        setTitle("选择群成员");
        boolean includeAdmin = getIntent().getBooleanExtra("IncludeAdmin", false);
        List<GroupMemberBean> all = getIntent().getParcelableArrayListExtra("list");
        List<GroupMemberBean> selected = getIntent().getParcelableArrayListExtra("selected");
        List<String> names = new ArrayList<>();
        for (GroupMemberBean member : all == null ? new ArrayList<GroupMemberBean>() : all) {
            // && binds tighter than ||, so a member is skipped when it is null, when its user type
            // is not 0 and IncludeAdmin is false, or when it is already selected.
            if (member == null || !includeAdmin && member.getUserType() != 0 || contains(selected, member)) continue;
            mCandidates.add(member);
            names.add(member.getGroupNickName());
        }
        mList = findViewById(R.id.selected_list);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        mHeadRightText.setText(R.string.confirm);
        mHeadRightText.setVisibility(View.VISIBLE);
        mHeadRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<GroupMemberBean> picked = new ArrayList<>();
                // In multiple-choice mode this holds the ticked positions; a position never
                // touched reads as false.
                SparseBooleanArray checked = mList.getCheckedItemPositions();
                for (int i = 0; i < mCandidates.size(); i++) {
                    if (checked.get(i)) picked.add(mCandidates.get(i));
                }
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("selected", picked));
                finish();
            }
        });
    }

    /**
     * Matches by equality of getGroupUser(); a null list counts as empty, and null entries in it
     * are skipped.
     */
    private static boolean contains(List<GroupMemberBean> list, GroupMemberBean member) {
        for (GroupMemberBean m : list == null ? new ArrayList<GroupMemberBean>() : list) {
            if (m != null && m.getGroupUser().equals(member.getGroupUser())) return true;
        }
        return false;
    }
}
