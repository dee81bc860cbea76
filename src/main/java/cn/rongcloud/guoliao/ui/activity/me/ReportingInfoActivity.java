/*
 * Collects the details of a report: free text, up to three pictures, and the reason index and
 * target id passed in by the intent. Picture slots are filled through a bottom menu offering
 * camera or gallery after runtime permission checks; PhotoUtils hands each picked image to
 * onPhotoResult, which stores it at the slot recorded in index. Submitting uploads the chosen
 * images one at a time, each upload starting the next from its success callback, collects the
 * server paths and then posts the report. A successful report sets RESULT_OK and closes the
 * screen.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.utils.photo.PhotoUtils;
import cn.rongcloud.guoliao.server.widget.BottomMenuDialog;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.utils.Config;
import cn.rongcloud.guoliao.utils.SavePicUtils;

import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportingInfoActivity extends BaseActivity implements View.OnClickListener {

  private Button mDeLoginSign;
  private ImageView mImage1;
  private ImageView mImage2;
  private ImageView mImage3;
  private LinearLayout mShowAddImage;
  private TextView mFeedbackTv;
  private EditText mFeedbackEt;

  /**
   * 权限请求码
   */
  public static final int REQUEST_CODE_ASK_PERMISSIONS = 101;
  private BottomMenuDialog dialog;
  private PhotoUtils photoUtils;
  private int index = 0; //当前选择的图片位置

  private String targetId;
  private int mReasonIndex;
  /**
   * Picked images in slot order, at most three; the upload chain walks this list by position.
   */
  private List<Uri> slectUris = new ArrayList<>();
  /**
   * Server paths of uploaded images, appended in upload order and later joined by toSumbit.
   */
  private List<String> slectPaths = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reporting_info);
    setTitle("举报与投诉");
    targetId = getIntent().getStringExtra("targetId");
    // Position of the reason chosen on the list screen; 0 when the extra is absent.
    mReasonIndex = getIntent().getIntExtra("index", 0);
    initView();
    setPortraitChangeListener();
  }

  private void setPortraitChangeListener() {
    photoUtils = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
      @Override
      public void onPhotoResult(Uri uri) {
        NLog.d("RA", "onPhotoResult index:" + index + " Uri:" + uri);
        // A null URI or one without a path is ignored and the slot keeps its previous image.
        if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
          // When the slot already holds an image it is removed first so the insert below replaces
          // it: with [a, b] and index 0, a is dropped and the new image goes in front of b.
          if (slectUris.size() > index) {
            //重新选择时替换已有图片
            slectUris.remove(index);
          }
          // Filling a slot shows the next slot's image view, so slots open one after another; the
          // third slot reveals nothing.
          if (index == 0) {
            slectUris.add(0, uri);
            mImage2.setVisibility(View.VISIBLE);
            mImage1.setImageURI(uri);
          } else if (index == 1) {
            slectUris.add(1, uri);
            mImage3.setVisibility(View.VISIBLE);
            mImage2.setImageURI(uri);
          } else {
            slectUris.add(2, uri);
            mImage3.setImageURI(uri);
          }
        }
      }

      @Override
      public void onPhotoCancel() {

      }
    });
  }

  private void initView() {
    mShowAddImage = findViewById(R.id.show_add_image);
    mImage1 = findViewById(R.id.image_1);
    mImage2 = findViewById(R.id.image_2);
    mImage3 = findViewById(R.id.image_3);
    mFeedbackEt = findViewById(R.id.feedback_et);
    mFeedbackTv = findViewById(R.id.feedback_tv);
    mDeLoginSign = findViewById(R.id.de_login_sign);
    mImage1.setOnClickListener(this);
    mImage2.setOnClickListener(this);
    mImage3.setOnClickListener(this);
    mDeLoginSign.setOnClickListener(this);
    mFeedbackEt.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The counter shows the current length against 250; typing "hello" shows 5/250.
        if (TextUtils.isEmpty(s.toString())) {
          mFeedbackTv.setText("0" + "/" + "250");
        } else {
          mFeedbackTv.setText(s.toString().length() + "/" + "250");
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  private void showPhotoDialog() {
    // A menu still on screen is dismissed before a new one replaces it in the field.
    if (dialog != null) {
      if (dialog.isShowing()) {
        dialog.dismiss();
      }
    }
    dialog = new BottomMenuDialog(mContext);
    dialog.setConfirmListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (dialog != null) {
          if (dialog.isShowing()) {
            dialog.dismiss();
          }
        }

        // From API 23 permissions are checked at runtime; on older versions the camera opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          int checkPermission = ReportingInfoActivity.this
              .checkSelfPermission(Manifest.permission.CAMERA);
          // Without camera permission this handler only requests it, either straight away when the
          // system reports a rationale applies or after an explanatory dialog, and returns without
          // opening the camera, so the user must tap again once it is granted.
          if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            if (ReportingInfoActivity.this.shouldShowRequestPermissionRationale(
                Manifest.permission.CAMERA)) {
              ReportingInfoActivity.this.requestPermissions(
                  new String[]{Manifest.permission.CAMERA},
                  REQUEST_CODE_ASK_PERMISSIONS);
            } else {
              new AlertDialog.Builder(ReportingInfoActivity.this.mContext)
                  .setMessage(ReportingInfoActivity.this.mContext
                      .getString(R.string.camera_permission_request_prompt))
                  .setPositiveButton(
                      ReportingInfoActivity.this.mContext.getString(R.string.confirm),
                      new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          ReportingInfoActivity.this.requestPermissions(
                              new String[]{Manifest.permission.CAMERA},
                              REQUEST_CODE_ASK_PERMISSIONS);
                        }
                      })
                  .setNegativeButton(
                      ReportingInfoActivity.this.mContext.getString(R.string.cancel),
                      null)
                  .create()
                  .show();
            }
            return;
          }
          // Camera capture also needs storage write permission; missing it likewise ends in a
          // request and no picture.
          checkPermission = ReportingInfoActivity.this
              .checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
          if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            ReportingInfoActivity.this.requestPermissions(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_CODE_ASK_PERMISSIONS);
            return;
          }
        }
        photoUtils.takePicture(ReportingInfoActivity.this);
      }
    });
    dialog.setMiddleListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (dialog != null) {
          if (dialog.isShowing()) {
            dialog.dismiss();
          }
        }
        // The gallery path needs only storage write permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          int checkPermission = ReportingInfoActivity.this
              .checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
          if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            ReportingInfoActivity.this.requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_CODE_ASK_PERMISSIONS);
            return;
          }
        }
        photoUtils.selectPicture(ReportingInfoActivity.this);
      }
    });
    dialog.show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    NLog.d("RA", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
    // Only request codes 2, 3 and 4 are handed to PhotoUtils; every other result is ignored here
    // and super.onActivityResult is not called.
    if (requestCode == 2 || requestCode == 3 || requestCode == 4) {
      photoUtils.onActivityResult(ReportingInfoActivity.this, requestCode, resultCode, data);
    }
  }

  /**
   * Uploads the image at position index and, on success, calls itself for the next position, so
   * uploads run strictly one after another; with three images the calls go 0, 1, 2 and then
   * toSumbit.
   */
  private void updateImage(Uri uri, final int index) {
    String photoPaht = uri.getPath().toString();
    String url = "https://app.example/chat/file/upload/";
    RxHttpUtils
        .uploadImage(url, photoPaht, App.getString(Config.token, ""))
        .compose(Transformer.switchSchedulers())
        .subscribe(new CommonObserver<ResponseBody>() {
          @Override
          protected void onError(int code, String msg) {
            NToast.shortToast(ReportingInfoActivity.this, msg);
            NLog.i("XHX", "XHX数据REGISTER：" + msg);
            LoadDialog.dismiss(mContext);
          }

          @Override
          protected void onSuccess(ResponseBody responseBody) {
            LoadDialog.dismiss(mContext);
            try {
              JSONObject jsonObject = new JSONObject(responseBody.string());
              // Code "000000" means the upload succeeded and data carries the image id, which is
              // turned into a server path.
              if (jsonObject.getString("code").equals("000000")) {
                String imgId = jsonObject.getString("data");
                slectPaths.add(SavePicUtils.getServerPath(imgId));
                if (index + 1 < slectUris.size()) {
                  updateImage(slectUris.get(index + 1), index + 1);
                } else {
                  toSumbit();
                }
              } else {
                // On any other code the server message is shown and the chain stops, so the report
                // is not sent.
                NToast.shortToast(ReportingInfoActivity.this, "" + jsonObject.getString("msg"));
              }
            } catch (IOException e) {
              e.printStackTrace();
            } catch (JSONException e) {
              e.printStackTrace();
            }

          }
        });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.image_1:
        // index is set before the menu opens so the picked photo lands in the slot that was
        // tapped.
        index = 0;
        showPhotoDialog();
        break;
      case R.id.image_2:
        index = 1;
        showPhotoDialog();
        break;
      case R.id.image_3:
        index = 2;
        showPhotoDialog();
        break;
      case R.id.de_login_sign:
        // Text is required; blank or whitespace-only input stops submission before anything is
        // uploaded.
        if (TextUtils.isEmpty(mFeedbackEt.getText().toString().trim())) {
          NToast.shortToast(this, "举报内容不能为空！");
        } else {
          LoadDialog.show(mContext);
          // Each submit uploads every slot again, so URLs from an earlier failed try are dropped.
          slectPaths.clear();
          if (slectUris.size() == 0) {
            //无图片直接提交
            toSumbit();
          } else {
            // Uploads start at slot 0; updateImage moves on to the following slots itself.
            updateImage(slectUris.get(0), 0);
          }
        }

        break;
    }
  }

  private void toSumbit() {
    LoadDialog.dismiss(mContext);
    HashMap<String, Object> params = new HashMap<>();
    // The trimmed text is sent, with complaintId as the reported target and type as the reason
    // index.
    params.put("complaint", mFeedbackEt.getText().toString().trim());
    params.put("complaintId", targetId);
    params.put("type", mReasonIndex);
    // Paths are joined with commas and the trailing comma cut: [p1, p2] builds "p1,p2," and sends
    // "p1,p2". With no images pictureId is left out entirely.
    if (slectPaths != null) {
      String path = "";
      if (slectPaths.size() > 0) {
        for (int i = 0; i < slectPaths.size(); i++) {
          path += slectPaths.get(i) + ",";
        }
        params.put("pictureId", path.substring(0, path.length() - 1));
      }
    }

    RxHttpUtils.createApi(ApiService.class)
        .complaintSet(params)
        .compose(Transformer.switchSchedulers())
        .subscribe(new CommonObserver<CurreryReponse>() {
          @Override
          protected void onError(int code, String msg) {

          }

          @Override
          protected void onSuccess(CurreryReponse currencyReponse) {
            LoadDialog.dismiss(mContext);
            NLog.i("XHX", "XHX数据LOGIN：" + currencyReponse.toString());
            // Only code "000000" counts as success; RESULT_OK tells the reason list to close too.
            // Other codes leave this screen open without a message.
            if (currencyReponse.getCode().equals("000000")) {
              NToast.shortToast(ReportingInfoActivity.this, "举报成功");
              ReportingInfoActivity.this.setResult(RESULT_OK);
              ReportingInfoActivity.this.finish();
            }
          }
        });
  }
}
