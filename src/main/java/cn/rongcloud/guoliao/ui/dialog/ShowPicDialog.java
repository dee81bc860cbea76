/*
 * Shows one image from a URL in a full-screen dialog, giving the image view a height equal to the
 * screen width, and closes when either the image or the top_big_bg view is tapped. The URL comes
 * from the two-argument constructor. onCreate inflates show_pic_dialog, and initView sizes the
 * image and passes the URL to the shared ImageLoader with the App's display options. setLayout
 * then stretches the window over the whole screen.
 */
package cn.rongcloud.guoliao.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;

import io.rong.imageloader.core.ImageLoader;

public class ShowPicDialog extends Dialog {
    private Context mContext;
    private OnOpenRedBagListener onOpenRedBagListener;
    private String redAvater = "";
    /**
     * Stays null when the one-argument constructor is used.
     */
    private String url;
    private ImageView headPic;

    public ShowPicDialog(Context context) {
        super(context, R.style.AlertDialogStyle);
        // Requested in the constructor so it precedes the setContentView call in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mContext = context;
    }

    public ShowPicDialog(Context context, String url) {
        super(context, R.style.AlertDialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mContext = context;
        this.url = url;
    }

    public void setOnPhotoListener(OnOpenRedBagListener onRadBagListener) {
        this.onOpenRedBagListener = onRadBagListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup rootView = (ViewGroup) View.inflate(mContext,
                R.layout.show_pic_dialog, null);
        initView(rootView);
        setContentView(rootView);
        setLayout();
    }

    private void initView(View v) {
        headPic = v.findViewById(R.id.show_pic);
        headPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Make the picture square, sized to the screen width
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // The cast requires the image's parent in show_pic_dialog to be a LinearLayout; with any
        // other parent it throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headPic.getLayoutParams();
        // The height is in pixels, so on a display 1080 pixels wide the view becomes 1080 pixels
        // tall.
        params.height = screenWidth;
        headPic.setLayoutParams(params);
        // Loads url into headPic using the options object shared through App.getOptions().
        ImageLoader.getInstance().displayImage(url, headPic, App.getOptions());
        // Tapping the background also dismisses, so a tap anywhere on the picture area or around
        // it closes the dialog.
        v.findViewById(R.id.top_big_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setLayout() {
        // Both dimensions are MATCH_PARENT, so the window fills the screen and the centering only
        // affects the content inside it.
        getWindow().setGravity(Gravity.CENTER_HORIZONTAL |
                Gravity.CENTER_VERTICAL);
        getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams para = getWindow().getAttributes();
        para.width = WindowManager.LayoutParams.MATCH_PARENT;
        para.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(para);
    }

    public static interface OnOpenRedBagListener {
        void openRedBag();
    }
}
