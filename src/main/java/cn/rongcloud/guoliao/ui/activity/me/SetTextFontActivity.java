/*
 * Lets the user pick a font size on a six-stop slider, previews it live on three sample text
 * views, and saves it only when the header's 完成 button is tapped. At start the stored font_size
 * (default 16) is applied and mapped to a slider position. Each slider move maps the progress back
 * to a size and applies it, keeping mTextSize current for the save.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.utils.RulerSeekBar;

public class SetTextFontActivity extends BaseActivity {
    private TextView mTv1, mTv2, mTv3, mShowTv1, mShowTv2, mShowTv3, mShowTv4;
    private RulerSeekBar mSeekBar;
    int mTextSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_text_font);
        setTitle("字体大小");
        mTextSize = App.getInt("font_size", 16);
        NLog.i("获取到的字体大小：" + mTextSize);
        initView();
    }

    /**
     * Width of one slider band on the 0–100 scale; five bands plus the top value give the six
     * sizes.
     */
    int step = 20;

    /**
     * Inverse of changTextSize: each known size goes to the start of its band, e.g. 20 → 2 × 20 =
     * 40. Any other stored value lands at 100, which changTextSize reads as 24.
     */
    private void toSeekBar(int textSize) {
        if (textSize == 16) {
            mSeekBar.setProgress(0);
        } else if (textSize == 18) {
            mSeekBar.setProgress(step * 1);
        } else if (textSize == 20) {
            mSeekBar.setProgress(step * 2);
        } else if (textSize == 21) {
            mSeekBar.setProgress(step * 3);
        } else if (textSize == 22) {
            mSeekBar.setProgress(step * 4);
        } else {
            mSeekBar.setProgress(100);
        }
    }

    private void initView() {
        mTv1 = findViewById(R.id.tv_1);
        mTv2 = findViewById(R.id.tv_2);
        mTv3 = findViewById(R.id.tv_3);
        mShowTv1 = findViewById(R.id.show_tv1);
        mShowTv2 = findViewById(R.id.show_tv2);
        mShowTv3 = findViewById(R.id.show_tv3);
        mShowTv4 = findViewById(R.id.show_tv4);
        mSeekBar = findViewById(R.id.seek_bar);
        mHeadRightText.setText("完成");
        mHeadRightText.setVisibility(View.VISIBLE);
        mHeadRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving with back instead skips this write, so the previously stored size stays
                // in place.
                App.saveInt("font_size", mTextSize);
                finish();
            }
        });
        mSeekBar.setMax(100);
        // Both run before the listener is attached, so placing the slider here does not pass
        // through changTextSize.
        setTextSize(mTextSize);
        toSeekBar(mTextSize);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                changTextSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    private void changTextSize(int progress) {
        NLog.i("获取的字体大小：" + progress);
        // Progress is bucketed by band, e.g. 45 falls in [40, 60) and gives 20; with a max of 100,
        // only progress 100 gives 24.
        if (progress < 1 * step) {
            setTextSize(16);
        } else if (progress < 2 * step) {
            setTextSize(18);
        } else if (progress < 3 * step) {
            setTextSize(20);
        } else if (progress < 4 * step) {
            setTextSize(21);
        } else if (progress < 5 * step) {
            setTextSize(22);
        } else {
            setTextSize(24);
        }
    }

    public void setTextSize(int textSize) {
        mTv1.setTextSize(textSize);
        mTv2.setTextSize(textSize);
        mTv3.setTextSize(textSize);
        // Keeps the value that the 完成 button saves in step with what the preview shows.
        mTextSize = textSize;
    }
}
