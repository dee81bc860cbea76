package cn.rongcloud.guoliao.ui.activity.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.TestSupport;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.ui.activity.MainActivity;

/**
 * The wallet tests' start: a logged-in user opens the wallet from the me tab; the wallet's
 * controller is kept so a test can bring it back to the front.
 */
public abstract class WalletTestSupport extends TestSupport {
    protected static final String PHONE = "13700000001";
    protected static final String CARD_PHONE = "13700000009";
    protected String me;
    protected ActivityController<MyWalletActivity> walletController;

    @After
    public void closeWallet() {
        NLog.setDebug(true);
        if (walletController != null) walletController.pause().stop().destroy();
    }

    protected void signUp() throws Exception {
        me = register(PHONE, "secret1", deviceId(), true);
    }

    /** Logs in (signing up first when needed) and opens the wallet from the me tab. */
    protected MyWalletActivity startWallet() throws Exception {
        if (me == null) signUp();
        MainActivity main = start(MainActivity.class, login(PHONE, "secret1"));
        click(main, R.id.tab_me);
        click(main, R.id.me_wallet);
        Intent intent = nextStarted(main);
        assertEquals(MyWalletActivity.class.getName(), intent.getComponent().getClassName());
        App.saveString("wallet_cache", "");
        walletController = Robolectric.buildActivity(MyWalletActivity.class, intent).setup();
        return walletController.get();
    }

    /** startWallet, then waits for the wallet's data. */
    protected MyWalletActivity openWallet() throws Exception {
        MyWalletActivity wallet = startWallet();
        waitUntil("wallet loaded", () -> !App.getString("wallet_cache", "").isEmpty());
        return wallet;
    }

    /** Starts the screen the intent names. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) throws Exception {
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Opens the screen the activity starts next. */
    protected <T extends Activity> T next(Activity activity) throws Exception {
        return open(nextStarted(activity));
    }

    /** Types the 6 digits into the pay password field (a second later than anything before). */
    protected static void enterPassword(Activity activity, String digits) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        type(activity, R.id.gpv_customUi, digits);
    }

    /** enterPassword once more on the same screen, which takes a second try only a second later (wall clock). */
    protected static void reenterPassword(Activity activity, String digits) throws Exception {
        Thread.sleep(1100);
        enterPassword(activity, digits);
    }

    /** A user with pay password 123456 and a card ending 2222 opens the wallet. */
    protected MyWalletActivity openWalletWithCard() throws Exception {
        if (me == null) signUp();
        server.wallet.setPayPassword(me, "123456");
        server.wallet.addCard(me, "6222000011112222", CARD_PHONE);
        return openWallet();
    }

    /** Taps the wallet's recharge or withdraw button and picks the first card in its dialog. */
    protected <T extends Activity> T throughCardDialog(MyWalletActivity wallet, int button) throws Exception {
        click(wallet, button);
        ListView cards = (ListView) latestDialog().findViewById(R.id.show_item_lv);
        waitUntil("cards", () -> cards.getAdapter().getCount() > 0);
        shadowOf(cards).populateItems();
        cards.performItemClick(cards.getChildAt(0), 0, 0);
        return next(wallet);
    }

    /** Row i of the list, laid out. */
    protected static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    protected static RecyclerView list(Activity activity, int count) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv);
        waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The fingerprint sensor (the platform FingerprintManager's shadow). */
    protected static ShadowFingerprintManager sensor() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    /** Makes every request fail, as when the server can't be reached. */
    protected void serverDown() {
        System.setProperty("chat.server", "http://127.0.0.1:1");
    }
}
