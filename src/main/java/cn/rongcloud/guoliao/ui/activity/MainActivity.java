/*
 * onCreate wires the four tabs and adds the conversation list. It then builds the contacts list
 * and the entry-row clicks, shows the first tab, registers the logout receiver and starts loading
 * all user info, whose completion refreshes the contacts. showTab switches pages and refreshes
 * what the tab shows, creating the discover fragments on the first visit. The contacts adapter
 * reads the shared friends list, which refreshContacts refills from App's cache on resume, on
 * restart, on a tab switch and when loading completes. On the discover tab, back steps through the
 * web page first.
 */
package cn.rongcloud.guoliao.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.SealUserInfoManager;
import cn.rongcloud.guoliao.bean.Friend;
import cn.rongcloud.guoliao.server.SendRedPackgetFeedbackService;
import cn.rongcloud.guoliao.server.broadcast.BroadcastManager;
import cn.rongcloud.guoliao.ui.activity.user.LoginActivity;
import cn.rongcloud.guoliao.ui.activity.user.SetMemoActivity;
import cn.rongcloud.guoliao.ui.fragment.DiscoverFragmentNew;
import cn.rongcloud.guoliao.ui.fragment.DiscoverListFragment;
import cn.rongcloud.guoliao.utils.SavePicUtils;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;

/**
 * The screen after login: conversations, contacts, discover and me, one page per tab. Each page has
 * a LinearLayout (chats_entries, contacts_entries, discover_entries, me_entries) for the entry rows
 * of other screens; a row whose android:tag names an activity class opens it. SettingActivity's
 * logout ("EXIT" broadcast) closes it and returns to the login screen.
 */
public class MainActivity extends BaseActivity {
    /**
     * TABS, PAGES and TITLES are index-aligned: index i is tab i's button, page and header title,
     * and showTab relies on that.
     */
    private static final int[] TABS = {R.id.tab_chats, R.id.tab_contacts, R.id.tab_discover, R.id.tab_me};
    private static final int[] PAGES = {R.id.page_chats, R.id.page_contacts, R.id.page_discover, R.id.page_me};
    private static final int[] TITLES = {R.string.main_tab_chats, R.string.main_tab_contacts,
            R.string.main_tab_discover, R.string.main_tab_me};

    /**
     * This is the one list the contacts adapter reads. It is refilled in place and never replaced,
     * so the adapter always sees it.
     */
    private final List<Friend> friends = new ArrayList<Friend>();
    private BaseAdapter contactsAdapter;
    private DiscoverFragmentNew discoverFragment;
    /**
     * Index of the visible tab, read by onBackPressed.
     */
    private int currentTab;
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Empties the saved login token before leaving, then logs the IM out.
            getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("loginToken", "").commit();
            RongIM.getInstance().logout();
            // NEW_TASK together with CLEAR_TASK drops every screen of the task, so back from the
            // login screen can't return into the logged-in app.
            startActivity(new Intent(MainActivity.this, LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // a share that arrived before login is handed on, as when it arrives while this screen runs
        if (getIntent().getBooleanExtra("fromShare", false)) {
            // The copy keeps the share's action, data and extras; only the target class changes.
            startActivity(new Intent(getIntent()).setClass(this, ShareActivity.class));
        }
        for (int i = 0; i < TABS.length; i++) {
            final int index = i;
            findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.chats_list, new ConversationListFragment())
                .commit();
        // initContacts must run before refreshContacts is first reached, since refreshContacts
        // uses the adapter built here. The user-info callback and onResume both come later.
        initContacts();
        initEntries();
        findViewById(R.id.me_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SetMemoActivity.class).putExtra("type", SetMemoActivity.TYPE_CHANGE_USER_NAME));
            }
        });
        showTab(0);
        // This registration is paired with destroy("EXIT") in onDestroy.
        BroadcastManager.getInstance(this).addAction("EXIT", exitReceiver);
        // openDB is called before getAllUserInfo is asked to load, and the Runnable passed to
        // getAllUserInfo refreshes the contacts.
        SealUserInfoManager.getInstance().openDB();
        SealUserInfoManager.getInstance().getAllUserInfo(new Runnable() {
            @Override
            public void run() {
                refreshContacts();
            }
        });
        ((App) getApplication()).checkApkVersion(false, this);
        SendRedPackgetFeedbackService.resendKept(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshContacts();
        refreshMe();
    }

    @Override
    protected void onDestroy() {
        BroadcastManager.getInstance(this).destroy("EXIT");
        super.onDestroy();
    }

    /** Back in front: the friend list again, as a request accepted meanwhile makes a new friend. */
    @Override
    protected void onRestart() {
        super.onRestart();
        SealUserInfoManager.getInstance().getAllUserInfo(new Runnable() {
            @Override
            public void run() {
                refreshContacts();
            }
        });
    }

    private void initEntries() {
        for (int id : new int[]{R.id.chats_entries, R.id.contacts_entries, R.id.discover_entries, R.id.me_entries}) {
            ViewGroup entries = findViewById(id);
            for (int i = 0; i < entries.getChildCount(); i++) {
                final Object screen = entries.getChildAt(i).getTag();
                // Rows without a String tag stay unclickable. A tag must hold the full class name,
                // such as "cn.rongcloud.guoliao.ui.activity.me.SetTextFontActivity", for
                // setClassName to resolve it.
                if (!(screen instanceof String)) continue;
                entries.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A class name that isn't a declared activity makes startActivity throw
                        // ActivityNotFoundException.
                        startActivity(new Intent().setClassName(MainActivity.this, (String) screen));
                    }
                });
            }
        }
    }

    private void showTab(int index) {
        currentTab = index;
        // Hides every page except the chosen one and colours its tab, so showTab(2) shows
        // page_discover and highlights tab_discover.
        for (int i = 0; i < TABS.length; i++) {
            findViewById(PAGES[i]).setVisibility(i == index ? View.VISIBLE : View.GONE);
            ((TextView) findViewById(TABS[i])).setTextColor(getResources().getColor(
                    i == index ? R.color.main_title_backgroud : R.color.hint_color1));
        }
        setTitle(getString(TITLES[index]), true);
        // Switching to contacts or to me refreshes that tab, so each visit shows the current cache
        // and preferences.
        if (index == 1) {
            refreshContacts();
        } else if (index == 2 && discoverFragment == null) {
            discoverFragment = new DiscoverFragmentNew();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.discover_list, new DiscoverListFragment())
                    .add(R.id.discover_web, discoverFragment)
                    .commit();
        } else if (index == 3) {
            refreshMe();
        }
    }

    private void initContacts() {
        ListView list = findViewById(R.id.contacts_list);
        contactsAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return friends.size();
            }

            @Override
            public Friend getItem(int position) {
                return friends.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are reused through convertView, so every field is set again for each
                // position.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_main_contact, parent, false);
                Friend friend = friends.get(position);
                ((TextView) row.findViewById(R.id.contact_name)).setText(friend.getFriendNickName());
                ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrl(friend.getFriendAvatar()),
                        (ImageView) row.findViewById(R.id.contact_avatar), App.getOptions());
                return row;
            }
        };
        list.setAdapter(contactsAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Friend friend = friends.get(position);
                // Opens a private chat with the friend's number, using the nickname as the title.
                RongIM.getInstance().startPrivateChat(MainActivity.this, friend.getFriendNo(), friend.getFriendNickName());
            }
        });
    }

    private void refreshContacts() {
        // Clearing and then adding reloads App's friend cache into the same list, so the adapter
        // sees the new contents on notifyDataSetChanged.
        friends.clear();
        friends.addAll(App.getAllFriendList());
        contactsAdapter.notifyDataSetChanged();
    }

    private void refreshMe() {
        SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        ((TextView) findViewById(R.id.me_name)).setText(sp.getString("loginnickname", ""));
        ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrl(sp.getString("loginPortrait", "")),
                (ImageView) findViewById(R.id.me_avatar), App.getOptions());
    }

    @Override
    public void onBackPressed() {
        // On the discover tab, back first walks the web page's history, and only when the page
        // can't go back does the activity handle back itself.
        if (currentTab == 2 && discoverFragment != null && discoverFragment.canGoBack()) {
            discoverFragment.goBack();
            return;
        }
        super.onBackPressed();
    }
}
