/*
 * Lists the device contacts that the server matched with status zero. Tapping one starts a
 * messaging app with a fixed invitation addressed to that number. Loading works as in
 * AddFriendFromContactsActivityActivity: a permission check, then a phone book read filtered to
 * 11-character numbers starting with 1, then a contactMatch request. The reply refills
 * mContactList, mMatchedContacts and mDatas together and rebuilds the adapter and section headers.
 * Non-empty search text filters mMatchedContacts locally, while clearing the box repeats the whole
 * read-and-match round.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.request_new.ContactsRequestBean;
import cn.rongcloud.guoliao.server.response_new.GetContactsReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.adapter.ContactsListAdapter;
import cn.rongcloud.guoliao.ui.contactslist.ContactsManager;
import cn.rongcloud.guoliao.ui.contactslist.ShareContactsBean;
import cn.rongcloud.guoliao.ui.contactslist.common.FloatingBarItemDecoration;

import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AddFriendToContactsActivityActivity extends BaseActivity implements ContactsListAdapter.OnContactsBeanClickListener {
    private static final int CLICK_CONVERSATION_USER_PORTRAIT = 1;
    /**
     * Request code sent with the READ_CONTACTS prompt and checked again in
     * onRequestPermissionsResult.
     */
    private final int PERMISSION_REQUEST_CODE_READ_CONTACTS = 0x47;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private ContactsListAdapter mAdapter;
    private PopupWindow mOperationInfoDialog;
    private View mLetterHintView;
    /**
     * Section headers keyed by list position. The same map object is given to
     * FloatingBarItemDecoration, and preOperation clears and refills it in place.
     */
    private LinkedHashMap<Integer, String> mHeaderList = new LinkedHashMap<Integer, String>();
    /**
     * The list on screen. It is reassigned by initDate and by search, and cleared and refilled by
     * the match reply.
     */
    private ArrayList<ShareContactsBean> mContactList = new ArrayList<>();
    private EditText mSearch;
    private TextView mShowNoFriend;

    /**
     * Server entries accepted by the last reply, added in the same order as mMatchedContacts.
     */
    private ArrayList<ContentssBean> mDatas = new ArrayList<>();
    // The contacts the server matched with status zero, which search filters.
    private ArrayList<ShareContactsBean> mMatchedContacts = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as AddFriendFromContactsActivityActivity, so the same view ids are
        // looked up.
        setContentView(R.layout.activity_add_friend_from_contacts_activity);
        setTitle("通讯录");
        initView();
        // initView must run first, because the match reply uses the RecyclerView and search box it
        // looks up.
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

        // This first adapter wraps the empty mContactList. Later changes install new adapters
        // rather than notifying this one.
        mAdapter = new ContactsListAdapter(LayoutInflater.from(this), mContactList);
        mAdapter.setOnContactsBeanClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit with the whole current text.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void filterData(String key) {
        NLog.i("进来了000000：" + key);
        // Clearing the box re-reads the phone book and repeats the server match. A non-empty key
        // only filters locally.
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
        fetchContactList();
    }

    protected void fetchContactList() {
        // Without READ_CONTACTS the prompt is shown, and loading resumes only if the user grants
        // it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CODE_READ_CONTACTS);
        } else {
            initDate();
        }
    }


    private void initDate() {
        mContactList = ContactsManager.getPhoneContacts(AddFriendToContactsActivityActivity.this);
        ArrayList<ShareContactsBean> list = new ArrayList<>();
        for (int i=0;i<mContactList.size();i++){
            // "+86-139-1234-5678" normalizes to "13912345678" and is kept. Only the test uses the
            // normalized form, and the kept bean keeps its original number.
            final String phone = mContactList.get(i).getPhone().replace("+86", "").replace("-", "");
            if (phone.length() == 11 && phone.startsWith("1")){
                list.add(mContactList.get(i));
            }
        }
        initDateList(list);
    }

    /**
     * Search filters the contacts of the last server match (mMatchedContacts). It filters by number
     * shape and by the key appearing in the name or normalized number, case-sensitively.
     */
    private void initDateType(String key) {
        NLog.i("进来了："+key);
        // Each search starts from a fresh copy of the last matched set, so a key can be narrowed
        // and then widened without a new request. Before any reply the copy is empty, so nothing
        // is shown.
        mContactList = new ArrayList<>(mMatchedContacts);
        ArrayList<ShareContactsBean> list = new ArrayList<>();
        for (int i=0;i<mContactList.size();i++){
            final String phone = mContactList.get(i).getPhone().replace("+86", "").replace("-", "");
            if (phone.length() == 11 && phone.startsWith("1")){
                // The key is tested against the name and the normalized number; for example,
                // "5678" finds "+86-139-1234-5678".
                if (mContactList.get(i).getName().contains(key) || phone.contains(key)){
                    NLog.i("进来了11111："+key);
                    list.add(mContactList.get(i));
                }
            }
        }
        mContactList = list;
        // Headers are recomputed for the filtered list before its adapter is installed.
        preOperation();
        mAdapter = new ContactsListAdapter(LayoutInflater.from(this), mContactList);
        mAdapter.setOnContactsBeanClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initDateList(ArrayList<ShareContactsBean> candidates) {
        ArrayList<ContactsRequestBean> list = new ArrayList<>();
        for (int i = 0; i < candidates.size(); i++) {
            // Numbers are sent as stored in the phone book, not normalized.
            list.add(new ContactsRequestBean(candidates.get(i).getPhone()));
        }

        RxHttpUtils
                .createApi(ApiService.class)
                .contactMatch(list)
                .compose(Transformer.<GetContactsReponse>switchSchedulers())
                .subscribe(new CommonObserver<GetContactsReponse>() {

                    @Override
                    protected void onError(int errorCode, String msg) {
                        NToast.shortToast(AddFriendToContactsActivityActivity.this, msg);
                    }

                    @Override
                    protected void onSuccess(GetContactsReponse reponse) {
                        // Only the success callback closes the loading dialog.
                        LoadDialog.dismiss(mContext);
                        NLog.i("XHX", "XHXXHX数据initDateList：" + reponse.toString());
                        String code = reponse.getCode();
                        // Any code other than the success code leaves the lists and the adapter
                        // unchanged.
                        switch (code) {
                            case "000000":
                                // The lists are cleared together so that they stay index-aligned.
                                // With null data they stay empty and the adapter is not replaced.
                                mContactList.clear();
                                mMatchedContacts.clear();
                                mDatas.clear();
                                if (reponse.getData() != null) {
                                    List<ContentssBean> content = reponse.getData();
                                    for (int i = 0; i < candidates.size(); i++) {
                                        for (int x = 0; x < content.size(); x++) {
                                            // The raw phone string is compared exactly with the
                                            // returned mobile.
                                            if (candidates.get(i).getPhone().equals(content.get(x).getMobile())) {
                                                // Only status-zero entries are kept here, the
                                                // opposite of the filter in
                                                // AddFriendFromContactsActivityActivity. A contact
                                                // that matches several such entries appears once per
                                                // entry.
                                                if (content.get(x).getStatus() == 0) {
                                                    ShareContactsBean contact = candidates.get(i);
                                                    mContactList.add(contact);
                                                    mMatchedContacts.add(contact);
                                                    mDatas.add(content.get(x));
                                                }
                                            }
                                        }
                                    }
                                    preOperation();
                                    mAdapter = new ContactsListAdapter(LayoutInflater.from(AddFriendToContactsActivityActivity.this), mContactList);
                                    mAdapter.setOnContactsBeanClickListener(AddFriendToContactsActivityActivity.this);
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
                // Only a granted result resumes loading. A denied one leaves the screen empty.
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
     * Adds a header at index 0 and wherever the initial changes, ignoring case. Initials D, D, d,
     * M give {0:D, 3:M}; an empty list leaves no headers.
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
        // Every tap sends the same invitation text to the contact's raw number; no server entry is
        // consulted.
        doSendSMSTo(bean.getPhone(), "我正在使用尤信，更加安全便捷的同城聊天软件，速速下载体验：http://app.example/download");
    }

    /**
     * Starts an SMS app through ACTION_SENDTO with an smsto: URI and puts the text in the sms_body
     * extra. If PhoneNumberUtils.isGlobalPhoneNumber rejects the number, the method returns
     * without any feedback.
     */
    public void doSendSMSTo(String phoneNumber, String message) {
        if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
            intent.putExtra("sms_body", message);
            startActivity(intent);
        }
    }


}
