package cn.rongcloud.guoliao.ui.activity.user;

import android.os.Bundle;

/**
 * Reset of the login password: RegisterNewActivity in its reset mode (type 2).
 */
public class ForgetPasswordActivity extends RegisterNewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("type", 2);
        super.onCreate(savedInstanceState);
    }
}
