/*
 * Holds app-wide state behind static helpers. onCreate opens the "config" preferences that every
 * get/save helper reads and writes, so those helpers work only after it has run. It then wires the
 * HTTP token, the IM kit with a user-info provider, and SealAppContext. Friends and groups are
 * kept as JSON strings under two preference keys: each lookup parses the whole string again, and
 * each change rewrites it. Server calls for the version, the system accounts and the groups run
 * through RxHttpUtils and store what they get in those same preferences, while lifecycle callbacks
 * count MainActivity instances.
 */
package cn.rongcloud.guoliao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.guoliao.bean.Friend;
import cn.rongcloud.guoliao.bean.GroupMemberBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.bean.VersionBean;
import cn.rongcloud.guoliao.server.response_new.GetVersionReponse;
import cn.rongcloud.guoliao.server.response_new.GroupListReponse;
import cn.rongcloud.guoliao.server.response_new.SystemFriendListResponse;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.ui.activity.MainActivity;
import cn.rongcloud.guoliao.utils.Config;
import cn.rongcloud.guoliao.utils.SavePicUtils;
import cn.rongcloud.guoliao.utils.SharedPreferencesContext;
import io.rong.eventbus.EventBus;
import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.ImageLoaderConfiguration;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;

/**
 * The application: the saved key/value settings, the image options and the cached friends and
 * groups of the logged-in user.
 */
public class App extends Application {
    /**
     * Preference keys under which the group and friend lists are stored as JSON arrays.
     */
    private static final String KEY_GROUP_LIST = "group_list";
    private static final String KEY_FRIEND_LIST = "friend_list";
    /** The conversation on screen (group ids start with "G") and its title. */
    public static String mTargetId;
    public static String mTargetTitle;
    /**
     * Lives only in memory, so the counts start empty each time the process starts.
     */
    private final java.util.HashMap<String, Integer> feedbackErrorTimes = new java.util.HashMap<String, Integer>();
    /**
     * Set in onCreate; every static get/save helper below dereferences it, so they must not run
     * before the Application is created.
     */
    private static SharedPreferences sp;
    /**
     * Each of these is built on first use by its getter and then reused.
     */
    private static DisplayImageOptions options;
    private static DisplayImageOptions optionsGroup;
    private static DisplayImageOptions optionsBank;
    /**
     * Number of live MainActivity instances, raised on create and lowered on destroy;
     * hasMainActivity reads it.
     */
    private int mainActivities;
    /**
     * Result of the latest successful checkApkVersion response; false until one arrives.
     */
    private boolean needUpdate;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because the token provider and the user-info provider below read
        // through sp.
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferencesContext.getInstance().init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The token is read from preferences each time the provider is asked, so a token saved
        // after login is picked up without registering again.
        RxHttpUtils.setTokenProvider(new RxHttpUtils.TokenProvider() {
            @Override
            public String getToken() {
                return getString(Config.token, "");
            }
        });
        // The IM kit is initialised before SealAppContext.init, which installs listeners on it.
        RongIM.init(this);
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            /** The assistant: the name and picture getSystemFriendList saved, as the share screens read them. */
            @Override
            public UserInfo getUserInfo(String userId) {
                // Only the assistant account is answered here. Friends' names reach the IM through
                // refreshUserInfoCache in SealUserInfoManager instead.
                if (!"10001".equals(userId)) return null;
                String pic = getString("10001_pic", "");
                // The name falls back to a fixed default when getSystemFriendList has saved none.
                // An empty saved picture gives a null portrait rather than a URL built from an
                // empty path.
                return new UserInfo(userId, getString("10001", "尤信小助手"), TextUtils.isEmpty(pic) ? null : Uri.parse(SavePicUtils.getImageUrl(pic)));
            }
        });
        SealAppContext.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Counting on create and destroy rather than start and stop means a MainActivity
                // in the back stack still counts.
                if (activity instanceof MainActivity) mainActivities++;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof MainActivity) mainActivities--;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public static void saveString(String key, String value) {
        // apply() writes to disk asynchronously, but the next get already sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public static void saveInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public static void saveBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static DisplayImageOptions getOptions() {
        if (options == null) {
            // The default portrait serves as the loading, empty-URI and failure image.
            options = buildOptions(R.drawable.default_portrait);
        }
        return options;
    }

    /** For bank icons and card covers. */
    public static DisplayImageOptions getOptionsBank() {
        if (optionsBank == null) {
            optionsBank = buildOptions(R.drawable.default_bank);
        }
        return optionsBank;
    }

    public static DisplayImageOptions getOptionsGroup() {
        if (optionsGroup == null) {
            optionsGroup = buildOptions(R.drawable.default_group_portrait);
        }
        return optionsGroup;
    }

    /**
     * One placeholder covers loading, empty URI and failure; images are cached both in memory and
     * on disk.
     */
    private static DisplayImageOptions buildOptions(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /** Whether the last version check found a newer version. */
    public boolean isNeedUpdate() {
        return needUpdate;
    }

    /**
     * Asks the server for the latest version; a newer one than this app's is posted as its
     * VersionBean on the EventBus (the screen that asked shows the update dialog). With
     * showLatest, "already the latest" or the failure is toasted on the context.
     */
    public void checkApkVersion(final boolean showLatest, final Context context) {
        // The request is asynchronous, so needUpdate keeps its old value until the response
        // arrives.
        RxHttpUtils.createApi(ApiService.class)
                .getVersion()
                .compose(Transformer.<GetVersionReponse>switchSchedulers())
                .subscribe(new CommonObserver<GetVersionReponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        // Without showLatest, failures stay silent.
                        if (showLatest) NToast.shortToast(context, errorMsg);
                    }

                    @Override
                    protected void onSuccess(GetVersionReponse response) {
                        VersionBean version = response.getData();
                        // Recomputed on every success. It becomes false when the code is not
                        // "000000", the data is missing or the server version is not newer.
                        // Example: server "1.2.10" against installed "1.2.9" differs by 10-9 at
                        // the third part, which gives 1 > 0, so an update is flagged.
                        needUpdate = "000000".equals(response.getCode()) && version != null
                                && compareVersions(version.getVersions(), versionName()) > 0;
                        if (needUpdate) {
                            // The VersionBean itself is the event, so subscribers for that type
                            // receive it.
                            EventBus.getDefault().post(version);
                        } else if (showLatest) {
                            NToast.shortToast(context, "当前已是最新版本！");
                        }
                    }
                });
    }

    private String versionName() {
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // A missing or unreadable version name becomes "0", so any server version with a part
            // above zero counts as newer.
            return name != null ? name : "0";
        } catch (Exception e) {
            return "0";
        }
    }

    /** Compares "major.minor.patch" versions part by part (missing parts count as 0). */
    private static int compareVersions(String a, String b) {
        // split takes a regex, so the dot is escaped; "1.2" splits into "1" and "2".
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // The shorter array is padded with "0", so "1.2" against "1.2.0" gives 0 at every
            // index and the versions are equal. Only the sign of the first non-zero difference
            // matters.
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) return d;
        }
        return 0;
    }

    /** Whether the main screen is open (a shared item can then go straight to its screen). */
    public boolean hasMainActivity() {
        return mainActivities > 0;
    }

    /**
     * Saves the special accounts (the assistant "10001" and the like): name under the number,
     * picture under number + "_pic".
     */
    public void getSystemFriendList() {
        RxHttpUtils.createApi(ApiService.class)
                .getSystemFriendList()
                .compose(Transformer.<SystemFriendListResponse>switchSchedulers())
                .subscribe(new CommonObserver<SystemFriendListResponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                    }

                    @Override
                    protected void onSuccess(SystemFriendListResponse response) {
                        // Errors and other codes store nothing, so the names saved earlier stay.
                        if (!"000000".equals(response.getCode()) || response.getData() == null) {
                            return;
                        }
                        for (SystemFriendListResponse.DataBean friend : response.getData()) {
                            // The name is stored in the general preferences keyed by account
                            // number, which is where the user-info provider in onCreate reads
                            // "10001" and "10001_pic".
                            saveString(friend.getUserNo(), friend.getNickName());
                            saveString(friend.getUserNo() + "_pic", friend.getAvatar());
                        }
                    }
                });
    }

    /** Fetches the user's groups after login and keeps them. */
    public static void getGroup() {
        // Static, so GroupPushes can call it without an App instance.
        RxHttpUtils.createApi(ApiService.class)
                .getGroup()
                .compose(Transformer.<GroupListReponse>switchSchedulers())
                .subscribe(new CommonObserver<GroupListReponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                    }

                    @Override
                    protected void onSuccess(GroupListReponse response) {
                        if ("000000".equals(response.getCode()) && response.getData() != null) {
                            // Saved before refreshGroups, which reads the list back from
                            // preferences to push names and pictures into the IM group cache.
                            saveGroupList(new Gson().toJson(response.getData()));
                            SealUserInfoManager.getInstance().refreshGroups();
                        }
                    }
                });
    }

    public static void saveGroupList(String json) {
        saveString(KEY_GROUP_LIST, json);
    }

    public static List<GroupMemberBean> getAllGroupList() {
        // An empty or absent string yields an empty list, so callers can iterate without a null
        // check.
        return fromJson(getString(KEY_GROUP_LIST, ""), new TypeToken<List<GroupMemberBean>>() {
        });
    }

    public static GroupMemberBean getGroupList(String groupNo) {
        // Linear scan over a freshly parsed list. The first match wins if a number occurs twice,
        // and the result is null when none matches.
        for (GroupMemberBean group : getAllGroupList()) {
            if (TextUtils.equals(group.getGroupNo(), groupNo)) {
                return group;
            }
        }
        return null;
    }

    public static List<Friend> getAllFriendList() {
        return fromJson(getString(KEY_FRIEND_LIST, ""), new TypeToken<List<Friend>>() {
        });
    }

    /** Keeps the friend list (JSON of a List of Friend), as SealUserInfoManager syncs it. */
    public static void saveFriendList(String json) {
        saveString(KEY_FRIEND_LIST, json);
    }

    /** The cached friend with this number, or null when the user is no friend. */
    public static Friend getFriendList(String userNo) {
        for (Friend friend : getAllFriendList()) {
            if (TextUtils.equals(friend.getFriendNo(), userNo)) {
                return friend;
            }
        }
        return null;
    }

    /**
     * Shows the remark as the cached friend's name (an empty one fetches the friend list again,
     * which names the friend by nickname); returns the friend, or null when not cached.
     */
    public static Friend updateFriendNote(String friendNo, String memo) {
        // The friend is changed in this freshly parsed list and that same list is written back.
        // The returned object is not linked to any cache.
        List<Friend> friends = getAllFriendList();
        for (Friend friend : friends) {
            if (TextUtils.equals(friend.getFriendNo(), friendNo)) {
                if (!TextUtils.isEmpty(memo)) {
                    friend.setFriendNickName(memo);
                    saveFriendList(new Gson().toJson(friends));
                } else {
                    // With no remark, the whole friend list is fetched again and replaces the
                    // cache asynchronously; the friend returned here still carries its old name.
                    SealUserInfoManager.getInstance().getAllUserInfo();
                }
                return friend;
            }
        }
        return null;
    }

    public static void removeFriend(String friendNo) {
        List<Friend> friends = getAllFriendList();
        // Walks backwards so that removing index i does not skip the next element. Every entry
        // with the number goes, and the list is rewritten even when none matched.
        for (int i = friends.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(friends.get(i).getFriendNo(), friendNo)) {
                friends.remove(i);
            }
        }
        saveFriendList(new Gson().toJson(friends));
    }

    /** Failed red packet feedback attempts per packet id (SendRedPackgetFeedbackService). */
    public java.util.HashMap<String, Integer> getFeedbackErrorTimes() {
        return feedbackErrorTimes;
    }

    /** The name and picture of a user: a friend from the cache, else the IM's user cache; or null. */
    public UserInfo getLocalUserInfo(String userId) {
        // The friend cache wins over the IM cache, so a remark set with updateFriendNote shows
        // here.
        Friend friend = getFriendList(userId);
        if (friend != null) {
            return new UserInfo(friend.getFriendNo(), friend.getFriendNickName(),
                    Uri.parse(SavePicUtils.getImageUrl(friend.getFriendAvatar())));
        }
        return RongUserInfoManager.getInstance().getUserInfo(userId);
    }

    /** Every chat the user can pick: the friends, then the groups. */
    public static List<Object> getAllSession() {
        // Friends come first, then groups, each in stored order. The list mixes Friend and
        // GroupMemberBean, so callers must check each element's type.
        List<Object> sessions = new ArrayList<Object>(getAllFriendList());
        sessions.addAll(getAllGroupList());
        return sessions;
    }

    /**
     * Gson returns null for the JSON text "null"; both that and an empty string map to a new empty
     * list.
     */
    private static <T> List<T> fromJson(String json, TypeToken<List<T>> type) {
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<T>();
        }
        List<T> list = new Gson().fromJson(json, type.getType());
        return list == null ? new ArrayList<T>() : list;
    }
}
