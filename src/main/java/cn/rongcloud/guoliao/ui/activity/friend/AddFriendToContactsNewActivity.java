/*
 * Lists the device's phone contacts whose numbers, once "+86" and dashes are removed, are 11
 * digits starting with 1, grouped under letter headers, with a search box that filters by name.
 * onCreate builds the views and then asks for READ_CONTACTS if needed; contacts load either right
 * away or after the permission is granted. Each load or search rereads every contact through
 * ContactsManager, replaces mContactList, recomputes the header positions in mHeaderList and
 * installs a new adapter. Tapping a contact returns RESULT_OK with the number in an intent and
 * closes the screen.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.ContentssBean;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.adapter.ContactsListAdapter;
import cn.rongcloud.guoliao.ui.contactslist.ContactsManager;
import cn.rongcloud.guoliao.ui.contactslist.ShareContactsBean;
import cn.rongcloud.guoliao.ui.contactslist.common.FloatingBarItemDecoration;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AddFriendToContactsNewActivity extends BaseActivity implements ContactsListAdapter.OnContactsBeanClickListener {

    private static final int CLICK_CONVERSATION_USER_PORTRAIT = 1;
    private RecyclerView mRecyclerView;
    /**
     * Request code that onRequestPermissionsResult checks so it only reacts to the contacts
     * permission request made here.
     */
    private final int PERMISSION_REQUEST_CODE_READ_CONTACTS = 71;
    private ContactsListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private PopupWindow mOperationInfoDialog;
    /**
     * Maps a list position to the initial that starts a group there. The same map instance is
     * given to FloatingBarItemDecoration, so it is cleared and refilled in place, never replaced.
     */
    private LinkedHashMap<Integer, String> mHeaderList = new LinkedHashMap<>();
    /**
     * Reassigned to a new list on every load or search, so the adapter built in initView keeps
     * pointing at the old empty list and has to be recreated each time.
     */
    private ArrayList<ShareContactsBean> mContactList = new ArrayList<>();
    private ArrayList<ContentssBean> mDatas = new ArrayList<>();
    private EditText mSearch;
    private View mLetterHintView;
    private TextView mShowNoFriend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_from_contacts_activity);
        setTitle("通讯录");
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
        // This decoration reads mHeaderList by reference, so it follows every refill done by
        // preOperation.
        mRecyclerView.addItemDecoration(new FloatingBarItemDecoration(this, mHeaderList));
        // Placeholder adapter over the empty initial list, swapped out once contacts load.
        mAdapter = new ContactsListAdapter(LayoutInflater.from(this), mContactList);
        mAdapter.setOnContactsBeanClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                //搜索的时候模糊搜索
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void filterData(String filterStr) {
        NLog.i("进来了000000："+filterStr);
        // Clearing the box shows the complete, unfiltered list again.
        if (TextUtils.isEmpty(filterStr)){
            initDate();
        }else {
            NLog.i("进来了000000-----："+filterStr);
            initDateType(filterStr);
        }
    }

    private void fetchData() {
        if (mHeaderList == null) {
            mHeaderList = new LinkedHashMap<>();
        }

        if (mRecyclerView == null) {
            mRecyclerView = findViewById(R.id.listview);
        }


        fetchContactList();
    }

    /**
     * When permission is missing, nothing loads here and the list stays empty unless
     * onRequestPermissionsResult reports a grant.
     */
    protected void fetchContactList() {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    PERMISSION_REQUEST_CODE_READ_CONTACTS);
        } else
            initDate();
    }

    private void initDate() {
        mContactList = ContactsManager.getPhoneContacts(this);
        //去掉“+86”和“-”后，只保留以1开头的11位手机号
        ArrayList<ShareContactsBean> sharelist = new ArrayList<>();
        for (int i = 0; i < mContactList.size(); i++) {
            // Normalisation only serves the check; the bean keeps its stored number. Example:
            // "+86138-0013-8000" becomes "13800138000", which is 11 digits starting with 1, so it
            // is kept. "010-12345678" becomes "01012345678", which has 11 digits but starts with
            // 0, so it is dropped.
            String phoneNum = mContactList.get(i).getPhone().replace("+86", "").replace("-", "");
            if (phoneNum.length() == 11 && phoneNum.startsWith("1")) {
                sharelist.add(mContactList.get(i));
            }
        }
        mContactList = sharelist;
        initDateList(mContactList);
    }

    private void initDateType(String filterStr) {
        NLog.i("进来了："+filterStr);
        mContactList = ContactsManager.getPhoneContacts(this);
        //只保留以1开头的11位手机号且名字包含搜索词的数据
        ArrayList<ShareContactsBean> sharelist = new ArrayList<>();
        for (int i = 0; i < mContactList.size(); i++) {
            String phoneNum = mContactList.get(i).getPhone().replace("+86", "").replace("-", "");
            if (phoneNum.length() == 11 && phoneNum.startsWith("1")) {
                // Case-sensitive substring match on the name only; typing digits does not search
                // phone numbers.
                if (mContactList.get(i).getName().contains(filterStr)) {
                    NLog.i("进来了11111："+filterStr);
                    sharelist.add(mContactList.get(i));
                }
            }
        }
        mContactList = sharelist;
        // Headers are rebuilt from the filtered list so their positions match the new indices.
        preOperation();
        mAdapter = new ContactsListAdapter(LayoutInflater.from(this), mContactList);
        mAdapter.setOnContactsBeanClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 给RecycleView设置数据
     *
     * @param list finalShareList
     */
    private void initDateList(ArrayList<ShareContactsBean> list) {
        // Headers are computed before the adapter is attached, so the decoration has them for the
        // first layout.
        preOperation();
        mAdapter = new ContactsListAdapter(LayoutInflater.from(this), mContactList);
        mAdapter.setOnContactsBeanClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }


    /**
     * 申请权限后的回调
     *
     * @param requestCode  请求码
     * @param permissions  申请的权限
     * @param grantResults 结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initDate();
                }
                return;
            }
        }
    }

    /**
     * Records a header at index 0 and at every index whose initial differs, ignoring case, from
     * the previous item. Initials A, A, B, c, C give {0:A, 2:B, 3:c}. An empty list leaves the map
     * cleared.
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

    private void addHeaderToList(int i, String initial) {
        mHeaderList.put(i, initial);
    }

    /**
     * item的点击事件，把号码返回给上一个页面
     */
    @Override
    public void onContactsBeanClicked(ShareContactsBean shareBean) {
        // The number is passed exactly as stored, with any "+86" or dashes still in it.
        doSendSMSTo(shareBean.getPhone(), "我正在使用尤信，更加安全便捷的同城聊天软件，速速下载体验：http://download.example/app");
    }

    public void doSendSMSTo(String phoneNumber, String message){
        // A number that fails isGlobalPhoneNumber leaves the screen open and sets no result.
        if(PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)){
            Intent intent = new Intent();

            intent.putExtra("sms_body", phoneNumber);

            // The caller gets RESULT_OK with the phone number under the "sms_body" extra.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
