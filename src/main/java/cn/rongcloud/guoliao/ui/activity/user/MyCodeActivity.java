/*
 * Shows a QR code for either the signed-in user or a group, and lets the user save or share it.
 * The "type" extra picks the mode: 0 is the user's own code, read from the "config" preferences,
 * and any other value is a group's code built from the groupNo, groupName and groupCode extras.
 * initView fills the header and wires the button, then calls serCode, which renders the QR bitmap
 * on an IO thread and posts it to the main thread. Save and share choices arrive through
 * selectIndex. A save that needs storage permission finishes in onRequestPermissionsResult.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.GroupMemberBean;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.activity.friend.ListShareCardActivity;
import cn.rongcloud.guoliao.ui.dialog.ShareCodeDialog;
import cn.rongcloud.guoliao.utils.Config;
import cn.rongcloud.guoliao.utils.QrCodeUtil;
import cn.rongcloud.guoliao.utils.SavePicUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.rong.imageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MyCodeActivity extends BaseActivity implements ShareCodeDialog.OnPhotoListener{
    public static String FRIEND_START_CODE = "guoliao://contact/";
    public static String GROUP_START_CODE = "guoliao://group/";
    SharedPreferences sp;
    private CircleImageView mUserAvateIv;
    private TextView mUserNameTv;
    private TextView mUserAreaTv;
    private ImageView mMyCodeIv;
    private Button mShareMycodeBt;
    private LinearLayout show_save_bg;
    /**
     * 0 selects the personal code; any other value selects the group code. serCode reads it on a
     * background thread, so it must be set before serCode runs, as initView does.
     */
    private int type = 0;
    private String groupNo;
    private String groupName;
    private String groupCode;
    private TextView top_tops_tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_code);
        // initView reads the profile fields from these preferences, so this must come before the
        // initView call.
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        initView();

    }

    private void initView() {

        top_tops_tv= findViewById(R.id.top_tops_tv);

        show_save_bg= findViewById(R.id.show_save_bg);
        mUserAvateIv = findViewById(R.id.user_avate_iv);
        mUserNameTv = findViewById(R.id.user_name_tv);
        mUserAreaTv = findViewById(R.id.user_area_tv);
        mMyCodeIv = findViewById(R.id.my_code_iv);
        mShareMycodeBt = findViewById(R.id.share_mycode_bt);
        // A missing extra defaults to 0, so a plain launch with no extras shows the user's own
        // code.
        type=getIntent().getIntExtra("type", 0);
        if (type == 0) {
            setTitle("我的二维码");
            // Every field falls back to an empty string, so a missing key shows blank text rather
            // than failing.
            String userid = sp.getString("loginid", "");
            String username = sp.getString("loginnickname", "");
            String avater = sp.getString("loginPortrait", "");
            mUserNameTv.setText(username);
            ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrl(avater), mUserAvateIv, App.getOptions());
            String area = sp.getString("loginArea", "");
            // An empty or missing stored area shows a fixed placeholder label instead of an empty
            // line.
            if (TextUtils.isEmpty(area)) {
                mUserAreaTv.setText("区域");
            } else {
                mUserAreaTv.setText(sp.getString("loginArea", ""));
            }
            // the save / share options come back through selectIndex
            mShareMycodeBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog reports the chosen option back through selectIndex, because this
                    // activity registers itself as its listener.
                    ShareCodeDialog dialog = new ShareCodeDialog(MyCodeActivity.this, true);
                    dialog.setOnPhotoListener(MyCodeActivity.this);
                    dialog.show();
                }
            });
        } else {
            groupNo=getIntent().
                    getStringExtra("groupNo");
            groupName=getIntent().
                    getStringExtra("groupName");
            groupCode=getIntent().
                    getStringExtra("groupCode");
            // The group avatar is loaded only when the local group list has an entry for this
            // group number. With no entry, only the fixed group image set below is used.
            GroupMemberBean group = App.getGroupList(groupNo);
            if(group !=null){
                NLog.i("XHX","头像："+group.getAvatar()+";;"+group.getGroupAvatar());
                    ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrl(group.getGroupAvatar()), mUserAvateIv, App.getOptionsGroup());
            }
            setTitle("群二维码");
            // INVISIBLE keeps the area label's space in the layout, so the name and code stay
            // where they are in personal mode.
            mUserAreaTv.setVisibility(View.INVISIBLE);
            top_tops_tv.setText("扫描上方二维码，加入群聊");
            mUserNameTv.setText(groupName);
            mUserAvateIv.setImageResource(R.mipmap.wodequnliao);
            mShareMycodeBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Group mode skips the dialog and goes straight to option 0, which saves a
                    // snapshot.
                    selectIndex(0);
                }
            });
        }

        // Called last, after type and groupCode are set, because the background task reads both
        // fields.
        serCode();

    }

    /**
     * Builds the QR payload text for the current mode, encodes it to a bitmap off the main thread,
     * and shows it in mMyCodeIv. Any exception thrown inside subscribe is routed by RxJava to the
     * error consumer, which shows the failure toast.
     */
    private void serCode() {
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
                              @Override
                              public void subscribe(ObservableEmitter<Bitmap> e) {
                                  if (type == 0) {
                                      // The personal code uses the user number from the App store,
                                      // not the loginid preference read in initView.
                                      String id = App.getString(Config.userNo, "");
                                      // The capacity is only a sizing hint for the prefix plus the
                                      // id. The builder grows if the text is longer.
                                      StringBuilder stringBuilder = new StringBuilder(51 + id.length());
                                      stringBuilder.append("https://app.qrshare.example/download/download.html?user=");
                                      stringBuilder.append(id);
                                      String s = stringBuilder.toString();
                                      NLog.d("qr", "qrData:" + s);
                                      Bitmap mBitmap = QrCodeUtil.createQRImage(MyCodeActivity.this, s, null);
                                      e.onNext(mBitmap);
                                  } else {
                                      String encodedCode = groupCode;
                                      try {
                                          // The group code is URL-encoded so it can sit safely in
                                          // the query value; for example, a space becomes "+" and
                                          // "&" becomes "%26". UTF-8 support is required on every
                                          // Java platform, so the fallback to the raw code is not
                                          // expected to run.
                                          encodedCode = URLEncoder.encode(groupCode, "UTF-8");
                                      } catch (UnsupportedEncodingException e1) {
                                          e1.printStackTrace();
                                          encodedCode = groupCode;
                                      }
                                      StringBuilder stringBuilder = new StringBuilder(52 + encodedCode.length());
                                      stringBuilder.append("https://app.qrshare.example/download/download.html?group=");
                                      stringBuilder.append(encodedCode.toString());
                                      String s = stringBuilder.toString();
                                      NLog.d("qr", "grupQRData:" + s);
                                      Bitmap mBitmap = QrCodeUtil.createQRImage(MyCodeActivity.this, s, null);
                                      e.onNext(mBitmap);
                                  }
                              }
                          }
        ).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        // Covers a cleared view reference; a failed QR render (a null bitmap,
                        // which cannot be emitted) ends in the error consumer below. Either way
                        // the user gets a toast instead of a blank image.
                        if (bitmap == null || mMyCodeIv == null) {
                            NToast.shortToast(MyCodeActivity.this, "生成二维码失败");
                            return;
                        }
                        mMyCodeIv.setImageBitmap(bitmap);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        NToast.shortToast(MyCodeActivity.this, "生成二维码失败");
                    }
                });
    }

    @Override
    public void selectIndex(int index) {
        if (index == 0) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            } else {
                // The image is a snapshot of the whole show_save_bg layout, not just the QR
                // bitmap. The file name is the current time in milliseconds as a decimal string.
                Bitmap bitmap = SavePicUtils.createBitmap(show_save_bg);
                SavePicUtils.saveBmp2Gallery(MyCodeActivity.this, bitmap, System.currentTimeMillis() + "");

            }
        } else if (index == 1) {
            NToast.shortToast(this, "分享微信暂缓");
        } else if (type == 0) {
            //分享名片
            Bundle mBundle = new Bundle();
            // The card carries the user number from the App store, plus the nickname and portrait
            // from preferences.
            mBundle.putString("userId", App.getString(Config.userNo, ""));
            mBundle.putString("username", sp.getString("loginnickname", ""));
            mBundle.putString("avater", sp.getString("loginPortrait", ""));
            skipIntent(MyCodeActivity.this, mBundle, ListShareCardActivity.class);
        } else {
            NToast.shortToast(MyCodeActivity.this, "实在不能理解这个分享放这里的目的是什么，分享给好友，好友不需要，分享给非好友，非好友也接收不到");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, the write permission, is checked. A denial does nothing and shows
        // no message, so the user must tap save again.
        if (grantResults.length > 0 && requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // This repeats the save from selectIndex, so both paths must be changed together.
                Bitmap bitmap = SavePicUtils.createBitmap(show_save_bg);
                SavePicUtils.saveBmp2Gallery(MyCodeActivity.this, bitmap, System.currentTimeMillis() + "");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
