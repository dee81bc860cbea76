/*
 * Builds a full-width dialog pinned to the bottom of the screen for one card number. Its confirm
 * button closes the dialog and passes the number on to the password screen, which does the
 * unbinding. Its cancel button only closes it.
 */
package cn.rongcloud.guoliao.server.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.me.WalletPasswordActivity;

/**
 * A bottom sheet for one bank card: "解除绑定" asks for the pay password (WalletPasswordActivity
 * type 8, which unbinds the card), "取消" closes it.
 */
public class BottomUnBindBankDialog extends Dialog {

    public BottomUnBindBankDialog(final Context context, final String cardId) {
        super(context);
        // The title feature has to be requested before setContentView, because the window rejects
        // feature requests once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_dialog_unbind_bank);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.unbind_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first keeps the sheet from staying behind the password screen. The card
                // number travels as extra "cardNo" together with the unbind type.
                dismiss();
                Intent intent = new Intent(context, WalletPasswordActivity.class);
                intent.putExtra("type", WalletPasswordActivity.UNBIND_BANK_CARD);
                intent.putExtra("cardNo", cardId);
                context.startActivity(intent);
            }
        });
        findViewById(R.id.unbind_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
