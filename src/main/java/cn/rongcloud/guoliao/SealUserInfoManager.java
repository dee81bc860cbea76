/*
 * openDB does nothing until a user number is saved, and then opens that user's own database file.
 * getAllUserInfo fetches the friend list, saves it as JSON through App, rewrites the table inside
 * one transaction and pushes each friend's name and picture into the IM user cache. Every database
 * method goes through db(), which yields null when the open database belongs to another
 * application context; the method then skips its database work. Groups are not stored here:
 * refreshGroups copies App's cached group list into the IM group cache.
 */
package cn.rongcloud.guoliao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import java.util.List;

import cn.rongcloud.guoliao.bean.GroupMemberBean;
import cn.rongcloud.guoliao.db.Friend;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.FriendListReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.utils.Config;
import cn.rongcloud.guoliao.utils.SavePicUtils;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

/**
 * The logged-in user's contacts: the friends synced from the server into a small database of that
 * user (and App's cache), and their names and pictures handed to the IM screens.
 */
public class SealUserInfoManager {
    /**
     * Created eagerly; the database it holds changes with the logged-in user.
     */
    private static final SealUserInfoManager instance = new SealUserInfoManager();
    private SQLiteDatabase db;
    private String dbUserNo;
    private Context dbContext;

    public static SealUserInfoManager getInstance() {
        return instance;
    }

    /** Opens the database of the user now logged in (friends_<userNo>.db). */
    public synchronized void openDB() {
        String userNo = App.getString(Config.userNo, "");
        Context context = SealAppContext.getInstance().getContext();
        if (TextUtils.isEmpty(userNo)
                || (db != null && db.isOpen() && userNo.equals(dbUserNo) && context == dbContext)) {
            return;
        }
        if (db != null) {
            // The previous user's database is closed first, so lookups after a user switch read
            // the new user's file.
            db.close();
        }
        // Version 1 with an empty onUpgrade. The table keeps only number and display name;
        // pictures are not stored.
        db = new SQLiteOpenHelper(context, "friends_" + userNo + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE friend (userId TEXT PRIMARY KEY, displayName TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        dbUserNo = userNo;
        dbContext = context;
    }

    /** Fetches the friends from the server into the database and the caches (after openDB). */
    public void getAllUserInfo() {
        getAllUserInfo(null);
    }

    /** The same; done runs on the main thread once the friend list is stored. */
    public void getAllUserInfo(final Runnable done) {
        // Groups go to the IM cache from App's saved list first, without waiting for the friend
        // request.
        refreshGroups();
        RxHttpUtils.createApi(ApiService.class)
                .friendList()
                .compose(Transformer.<FriendListReponse>switchSchedulers())
                .subscribe(new CommonObserver<FriendListReponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NLog.e("SealUserInfoManager", "friendList " + errorCode + " " + errorMsg);
                    }

                    @Override
                    protected void onSuccess(FriendListReponse response) {
                        if (!"000000".equals(response.getCode()) || response.getData() == null) {
                            return;
                        }
                        // The JSON cache is written before the database, so App lookups see the
                        // new list even when no database is open.
                        App.saveFriendList(new Gson().toJson(response.getData()));
                        saveFriends(response.getData());
                        if (done != null) {
                            // done does not run on an error or on a rejected response.
                            done.run();
                        }
                    }
                });
    }

    /** The open database, if it belongs to this run of the app. */
    private SQLiteDatabase db() {
        // The contexts are compared by reference, so after init makes a new SealAppContext the old
        // database is ignored until openDB reopens it.
        return db != null && dbContext == SealAppContext.getInstance().getContext() ? db : null;
    }

    private synchronized void saveFriends(List<cn.rongcloud.guoliao.bean.Friend> friends) {
        SQLiteDatabase db = db();
        if (db != null) {
            db.beginTransaction();
            try {
                // The table is emptied and refilled inside one transaction, so a failure part way
                // leaves the old rows. CONFLICT_REPLACE keeps the last of any duplicate numbers.
                db.delete("friend", null, null);
                for (cn.rongcloud.guoliao.bean.Friend friend : friends) {
                    ContentValues values = new ContentValues();
                    values.put("userId", friend.getFriendNo());
                    values.put("displayName", friend.getFriendNickName());
                    db.insertWithOnConflict("friend", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // The IM cache is refreshed even when no database is open.
        for (cn.rongcloud.guoliao.bean.Friend friend : friends) {
            RongIM.getInstance().refreshUserInfoCache(new UserInfo(friend.getFriendNo(), friend.getFriendNickName(),
                    Uri.parse(SavePicUtils.getImageUrl(friend.getFriendAvatar()))));
        }
    }

    /** Hands every cached group to the IM group-info cache. */
    void refreshGroups() {
        for (GroupMemberBean group : App.getAllGroupList()) {
            RongIM.getInstance().refreshGroupInfoCache(new Group(group.getGroupNo(), group.getGroupName(),
                    Uri.parse(SavePicUtils.getImageUrl(group.getGroupAvatar()))));
        }
    }

    /** The friend with this number from the database, or null. */
    public synchronized Friend getFriendByID(String userId) {
        SQLiteDatabase db = db();
        if (db == null || userId == null) {
            return null;
        }
        Cursor cursor = db.query("friend", new String[]{"userId", "displayName"},
                "userId = ?", new String[]{userId}, null, null, null);
        try {
            // userId is the primary key, so there is at most one row; a null display name stays
            // null.
            return cursor.moveToFirst() ? new Friend(cursor.getString(0), cursor.getString(1)) : null;
        } finally {
            cursor.close();
        }
    }

    public synchronized void deldeteFriend(String userId) {
        SQLiteDatabase db = db();
        if (db != null && userId != null) {
            // App's JSON friend list is not touched here; App.removeFriend handles that list.
            db.delete("friend", "userId = ?", new String[]{userId});
        }
    }
}
