package cn.rongcloud.guoliao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.LinearLayout;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.me.SetTextFontActivity;
import cn.rongcloud.guoliao.ui.activity.user.BaseChatActivity;

/**
 * The screens' base: the header frame of BaseChatActivity, plus the base layout, the status bar
 * hook, the in-app web page and the font size chosen in SetTextFontActivity.
 */
public abstract class BaseActivity extends BaseChatActivity {
    protected LinearLayout base_layout;

    /**
     * Scales the screen's text by the saved "font_size" (16 = normal); not the font screen's, whose
     * samples are set in the chosen size already.
     */
    @Override
    protected void attachBaseContext(Context base) {
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.fontScale = this instanceof SetTextFontActivity ? 1 : App.getInt("font_size", 16) / 16f;
        super.attachBaseContext(base.createConfigurationContext(config));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        base_layout = findViewById(R.id.base_layout);
        setStatusBar();
    }

    /**
     * Colours the status bar; screens with their own header colour override it.
     */
    protected void setStatusBar() {
    }

    public void toBrowserloc(String url) {
        toBrowserloc(url, null, false);
    }

    public void toBrowserloc(String url, String title, boolean showTitle) {
        Intent intent = new Intent(this, DiscoverDetailedActivity.class);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        if (showTitle) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        startActivity(intent);
    }
}
