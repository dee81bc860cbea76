package cn.rongcloud.guoliao.ui.activity.user;

import android.content.Intent;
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

    /** Opened from the register screen, whose LoginActivity is gone: a reset ends on a new one, with the phone filled. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TYPE_INPUT_FORGET && resultCode == RESULT_OK) {
            skipIntent(this, data.getExtras(), LoginActivity.class);
        }
    }
}
