/*
 * Runs MainActivity against a local backend and drives the account dialogs as a user would. Each
 * test starts the backend and restarts the client environment, optionally writes a saved account,
 * builds the activity, then clicks and types into whichever dialog the account state brings up.
 * Helpers wait for a dialog type or a toast text because replies come back from the backend
 * asynchronously, and click idles the main looper so posted UI work settles before the next check.
 * RefusingBackend answers every sign-in with a chosen refusal and records what reaches it, while
 * PaidBackend accepts accounts. tearDown stops the init task, clears the MAC and RxJava overrides
 * and stops the backend.
 */
package com.galroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dream.paylogin.R;
import com.dream.paylogin.acts.PayLoginQRCodeActPage;
import com.dream.paylogin.dialogs.PayDevTransferDialog;
import com.dream.paylogin.dialogs.PayDevTransferKeyDialog;
import com.dream.paylogin.dialogs.PayExpireTipsDialog;
import com.dream.paylogin.dialogs.PayInfoPasswordDialog;
import com.dream.paylogin.dialogs.PayInputCardDialog;
import com.dream.paylogin.dialogs.PayLoginErrTipsDialog;
import com.dream.paylogin.dialogs.PayLoginOpDialog;
import com.dream.paylogin.dialogs.PayLoginSelDialog;
import com.dream.paylogin.dialogs.PayRegOpDialog;
import com.dream.paylogin.dialogs.PayRegSelDialog;
import com.dream.paylogin.dialogs.PayRegTipsDialog;
import com.dream.paylogin.dialogs.UpdateDialog;
import com.google.gson.JsonObject;
import com.rendara.data.TransferFData;
import com.rendara.data.UsrInfo;
import com.rendara.utils.JsonHelper;
import com.rendara.utils.NetType;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.selvarel.ExActCls;
import com.utils.AppMain;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;
import qrcode.QrCodeUtil;
import standin.BackendStandIn;
import standin.ClientEnv;
import standin.PaidBackend;

/** The account screens, hosted by MainActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountScreensTest {
    /**
     * The transfer service endpoint; its port matches the one launch starts the backend on, so key
     * requests reach the same backend.
     */
    private static final String TRANSFER = "http://server.example:28087/api/20086/v1/map/";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by launch and stopped in tearDown; it stays null if a test fails before launching.
     */
    private BackendStandIn backend;
    private Application app;
    private MainActivity main;
    /** the methods and card numbers that reached the stand-in */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** the stand-in's answer to sign-in: 10016 expired, or another refusal */
    private volatile int accountCode = 10016;

    /** the refusing stand-in, recording what reaches it */
    private class RefusingBackend extends BackendStandIn {
        RefusingBackend(File dir) {
            super(dir);
        }

        /**
         * Records each account method and refuses it with accountCode whatever the parameters, so
         * a test can switch the refusal mid-run by assigning the field. The list and the field are
         * shared with the backend's request handling, hence the concurrent list and the volatile
         * code.
         */
        @Override
        protected String account(String method, JsonObject params) {
            requests.add(method);
            return reply(accountCode, "refused");
        }

        /**
         * Records the card number, then answers as BackendStandIn's own recharge does, so the
         * answer itself comes from the base class.
         */
        @Override
        protected String recharge(JsonObject params) {
            requests.add("pay " + params.get("card_sn").getAsString());
            return super.recharge(params);
        }
    }

    /**
     * Starts the backend and points the restarted client at it. With withAccount, it saves a
     * device registration and a service id before MainActivity is built, so the activity's
     * start-up already sees an account; writing them afterwards would leave that first start-up
     * without one.
     */
    private void launch(BackendStandIn standIn, boolean withAccount) throws Exception {
        backend = standIn.start().startOn(28087);
        app = ClientEnv.restart(backend.origin() + "/api/client");
        if (withAccount) {
            UsrInfo usrInfo = UsrInfo.Ins();
            usrInfo.putInfo("REG_ID", "dev1");
            usrInfo.putInfo("REG_PS", "111111");
            usrInfo.putInfo("REG_SN", "sn1");
            usrInfo.putInfo("SER_ID", "1001");
            usrInfo.putInfo("SER_PS", "111111");
            usrInfo.writeUserInfo(app);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * TemporaryFolder refuses a second folder with the same name, so each test calls this once and
     * passes the result to its backend.
     */
    private File data() throws Exception {
        return ClientEnv.dataDir(folder.newFolder("data"));
    }

    @After
    public void tearDown() {
        // Stops the shared init task first so it does not keep calling a backend that is about to
        // stop. It resets the static MAC and RxJava scheduler hooks that some tests set, since
        // both outlive a single test.
        ExActCls.Ins().stopInitTask(true);
        NetType.setDefaultMac(null);
        RxJavaPlugins.reset();
        if (backend != null) backend.stop();
    }

    /**
     * Waits until the latest dialog is of the given type and showing, then returns it; an earlier
     * dialog of another type does not satisfy the wait.
     */
    private static <T extends Dialog> T shown(Class<T> type) throws InterruptedException {
        ClientEnv.await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing(), type.getSimpleName());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static void click(Dialog dialog, int id) {
        // Idling runs the work the click posts to the main looper, so the caller's next assertion
        // sees its effect.
        dialog.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Polls the text of the most recent toast, for results that arrive from the backend later.
     */
    private static void awaitToast(String text) throws InterruptedException {
        ClientEnv.await(() -> text.equals(ShadowToast.getTextOfLatestToast()), "toast " + text);
    }

    /** the login form, opened through the registration offer and the login choice */
    private static PayLoginOpDialog openLogin() throws InterruptedException {
        // The registration offer leads to the login choice, whose first option is the
        // number-and-password form.
        click(shown(PayRegTipsDialog.class), R.id.pay_reg_tips_login_v);
        click(shown(PayLoginSelDialog.class), R.id.pay_login_sel_1_v);
        return shown(PayLoginOpDialog.class);
    }

    /** sends account number 1001 with the password */
    private static void submit(PayLoginOpDialog login, String password) {
        type(login, R.id.pay_login_op_dev_id_edit_v, "1001");
        type(login, R.id.pay_login_op_dev_ps_edit_v, password);
        click(login, R.id.pay_login_op_ok_v);
    }

    /** signs in with a number and password through the login dialogs */
    private void signIn() throws Exception {
        // Waits for the success toast, so callers can rely on the account being signed in
        // afterwards.
        submit(openLogin(), "123456");
        awaitToast("Signed in");
    }

    /** a key of the transfer service for an account that another device hands over */
    private String transferKey() {
        // Uses the current SER_TOKEN, so a sign-in must come first. The JSON describes the account
        // being handed over, and the returned key is read from data.key of the service's answer.
        TransferFData fData = new TransferFData();
        fData.createParams(UsrInfo.Ins().getInfo("SER_TOKEN"), "{\"REG_ID\":\"sender1\",\"REG_PS\":\"222222\",\"REG_SN\":\"sn2\",\"SER_ID\":\"2002\",\"SER_PS\":\"222222\"}");
        fData.createSign(UsrInfo.Ins().getAppID(), 1);
        String answer = OKHttpUtils.getIns().getJsonUrlStr(TRANSFER + "generate_key", fData.makeGenerateJson());
        return JsonHelper.getAsString(JsonHelper.getAsObject(JsonHelper.getAsObject(answer), "data"), "key");
    }

    @Test
    public void accountStateDecidesTheDialog() throws Exception {
        // Without a saved account, the registration offer appears and no account request is sent.
        launch(new RefusingBackend(data()), false);
        shown(PayRegTipsDialog.class);
        assertTrue(requests.isEmpty());

        // Saves an account and restarts the init task by hand, so the backend's default 10016 now
        // comes back as an expiry.
        UsrInfo.Ins().readUserInfo(app, "dev1", "111111", true);
        UsrInfo.Ins().writeUserInfo(app);
        ExActCls.Ins().startInitTask(true, true);
        ClientEnv.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), "expired alert");
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        // The expiry alert cannot be cancelled; its positive button opens the card recharge
        // dialog.
        assertFalse(shadowOf(expired).isCancelable());
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shown(PayInputCardDialog.class);

        // Switches the refusal code mid-test: 10032 brings up the login error dialog, whose text
        // carries the code, and the shared state becomes STATE_LOGINED_ERR.
        accountCode = 10032;
        ExActCls.Ins().startInitTask(true, true);
        PayLoginErrTipsDialog elsewhere = shown(PayLoginErrTipsDialog.class);
        assertTrue(((TextView) elsewhere.findViewById(R.id.pay_login_err_tips_text_v)).getText().toString().contains("10032"));
        assertEquals(UsrInfo.STATE_LOGINED_ERR, UsrInfo.Ins().getState());
    }

    @Test
    public void cardRechargeIsCheckedThenAnsweredUnpaid() throws Exception {
        // With a saved account, the launch itself triggers the sign-in, which is answered with
        // 10016, so the expiry alert appears without a manual restart.
        launch(new RefusingBackend(data()), true);
        ClientEnv.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "expired alert");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PayInputCardDialog card = shown(PayInputCardDialog.class);
        // The short card number is refused on the device: the toast appears at once and no request
        // reaches the backend.
        type(card, R.id.pay_input_card_id_edit_v, "0123");
        type(card, R.id.pay_input_card_ps_edit_v, "123456");
        click(card, R.id.pay_input_card_ok_v);
        assertEquals("The number or the password is not right", ShadowToast.getTextOfLatestToast());
        assertFalse(requests.contains("pay 0123"));

        // A number in an accepted format is sent: the progress toast shows at once, the backend's
        // refusal toast comes later, and the number field is then cleared.
        type(card, R.id.pay_input_card_id_edit_v, "12345678");
        type(card, R.id.pay_input_card_ps_edit_v, "123456");
        click(card, R.id.pay_input_card_ok_v);
        assertEquals("Recharging…", ShadowToast.getTextOfLatestToast());
        awaitToast("The number or the password is not right");
        assertTrue(requests.contains("pay 12345678"));
        assertEquals("", ((EditText) card.findViewById(R.id.pay_input_card_id_edit_v)).getText().toString());
        assertFalse(UsrInfo.Ins().isLoginOK());
    }

    /** no dialog is left on screen */
    private static void assertNoDialog() {
        // Checks every dialog shown during the test, not only the latest, and names the class of
        // any that is still showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.getClass().getSimpleName(), dialog.isShowing());
        }
    }

    @Test
    public void signInByNumberAndPasswordLoadsTheChannels() throws Exception {
        // getAndSet(false) returns true only on the first call, so exactly the first account
        // request is refused with 10015 and all later ones reach PaidBackend.
        AtomicBoolean refuse = new AtomicBoolean(true);
        launch(new PaidBackend(data()) {
            @Override
            protected String account(String method, JsonObject params) {
                return refuse.getAndSet(false) ? reply(10015, "wrong password") : super.account(method, params);
            }
        }, false);
        PayLoginOpDialog login = openLogin();
        submit(login, "654321");
        awaitToast("Sign-in failed");
        // A failed sign-in leaves the form open for another attempt.
        assertTrue(login.isShowing());

        submit(login, "123456");
        awaitToast("Signed in");
        assertNoDialog();
        // The number typed into the form is stored as REG_ID.
        assertEquals("1001", UsrInfo.Ins().getInfo("REG_ID"));
        // Waits for the channel list that sign-in loads before pressing centre to open the list
        // panel.
        ClientEnv.await(() -> AppMain.kindKeys != null, "channel list");
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_panel).getVisibility());
    }

    @Test
    public void registrationAutomaticAndManual() throws Exception {
        // Automatic registration derives the id from this MAC, with its colons dropped, as the
        // REG_ID assertion below shows.
        NetType.setDefaultMac("00:1a:2b:3c:4d:5e");
        launch(new PaidBackend(data()), false);
        click(shown(PayRegTipsDialog.class), R.id.pay_reg_tips_reg_v);
        click(shown(PayRegSelDialog.class), R.id.pay_reg_sel_1_v);
        ClientEnv.await(() -> UsrInfo.Ins().isLoginOK(), "automatic registration");
        assertEquals("001a2b3c4d5e", UsrInfo.Ins().getInfo("REG_ID"));
        assertNoDialog();

        // Reopens the offer by hand and takes the second registration option, the form with a
        // chosen id and password.
        main.showPayRegTipsDialog();
        click(shown(PayRegTipsDialog.class), R.id.pay_reg_tips_reg_v);
        click(shown(PayRegSelDialog.class), R.id.pay_reg_sel_2_v);
        PayRegOpDialog register = shown(PayRegOpDialog.class);
        type(register, R.id.pay_reg_op_dev_id_edit_v, "reg2");
        type(register, R.id.pay_reg_op_dev_ps_edit_v, "222222");
        click(register, R.id.pay_reg_op_ok_v);
        awaitToast("Registered");
        assertNoDialog();
        assertEquals("reg2", UsrInfo.Ins().getInfo("REG_ID"));
    }

    @Test
    public void accountInfoIsBehindTheLocalPassword() throws Exception {
        launch(new PaidBackend(data()), false);
        signIn();
        // The account dialog keeps its details behind a local password: the first click on the QR
        // view asks for a new one, entered twice.
        main.showPayExpireTipsDialog(false);
        PayExpireTipsDialog info = shown(PayExpireTipsDialog.class);
        click(info, R.id.pay_expire_tips_qr_code_v);
        PayInfoPasswordDialog password = shown(PayInfoPasswordDialog.class);
        type(password, R.id.pay_info_password_ps_edit_v, "a1");
        type(password, R.id.pay_info_password_ps_sure_edit_v, "a2");
        click(password, R.id.pay_info_password_ok_v);
        assertEquals("The two entries differ", ShadowToast.getTextOfLatestToast());
        type(password, R.id.pay_info_password_ps_sure_edit_v, "a1");
        click(password, R.id.pay_info_password_ok_v);
        assertEquals("Password set", ShadowToast.getTextOfLatestToast());

        // Once the password is set, the dialog fetches a six-character transfer key, draws its QR
        // code and shows the account number.
        TextView key = info.findViewById(R.id.pay_expire_tips_dev_yzm_edit_v);
        ClientEnv.await(() -> key.getText().length() == 6 && ((ImageButton) info.findViewById(R.id.pay_expire_tips_qr_code_v)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable, "transfer key and QR code");
        assertEquals(View.VISIBLE, info.findViewById(R.id.pay_expire_tips_dev_id_edit_v).getVisibility());
        assertEquals("1001", ((TextView) info.findViewById(R.id.pay_expire_tips_dev_id_edit_v)).getText().toString());

        // With a password stored, the same click asks for it. A wrong entry is refused, and the
        // change button asks for the old password before the new one is typed twice.
        click(info, R.id.pay_expire_tips_qr_code_v);
        password = shown(PayInfoPasswordDialog.class);
        type(password, R.id.pay_info_password_ps_edit_v, "zz");
        click(password, R.id.pay_info_password_ok_v);
        assertEquals("The number or the password is not right", ShadowToast.getTextOfLatestToast());
        click(password, R.id.pay_info_password_change_v);
        type(password, R.id.pay_info_password_ps_edit_v, "a1");
        click(password, R.id.pay_info_password_ok_v);
        type(password, R.id.pay_info_password_ps_edit_v, "b2");
        type(password, R.id.pay_info_password_ps_sure_edit_v, "b2");
        click(password, R.id.pay_info_password_ok_v);
        // The new password is read back from .usr_info_view_ps through Utils.getStringFromSD.
        assertEquals("b2", Utils.getStringFromSD(app, ".usr_info_view_ps"));
    }

    @Test
    public void transferKeyHandsAnAccountOver() throws Exception {
        launch(new PaidBackend(data()), false);
        signIn();
        // The key is made after sign-in because transferKey uses the token; the third login option
        // is the key entry.
        String key = transferKey();
        main.showPayLoginSelDialog();
        click(shown(PayLoginSelDialog.class), R.id.pay_login_sel_3_v);
        PayDevTransferKeyDialog receive = shown(PayDevTransferKeyDialog.class);
        type(receive, R.id.pay_dev_transfer_key_ps_edit_v, key);
        click(receive, R.id.pay_dev_transfer_key_ok_v);
        awaitToast("Key accepted");
        // After the key is accepted, the device signs in with the handed-over account, whose
        // REG_ID is sender1.
        ClientEnv.await(() -> "sender1".equals(UsrInfo.Ins().getInfo("REG_ID")) && UsrInfo.Ins().isLoginOK(), "sign-in with the account handed over");
        assertFalse(receive.isShowing());
    }

    @Test
    public void qrCodePageReadsAKeyAndSignsIn() throws Exception {
        launch(new PaidBackend(data()), false);
        signIn();
        String key = transferKey();
        main.showPayLoginQRCodeDialog();
        // The QR page is started for a result; the request intent is kept so that the same request
        // can be answered to main later.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
        PayLoginQRCodeActPage page = Robolectric.buildActivity(PayLoginQRCodeActPage.class, request).setup().get();
        // The test expects this toast when the page starts, then feeds the scanner a file instead
        // of the camera.
        assertEquals("The camera can't be opened", ShadowToast.getTextOfLatestToast());

        File png = folder.newFile("code.png");
        // Encodes the transfer key in a 300-pixel QR image, saved as a PNG for the scanner view to
        // decode.
        Bitmap code = QrCodeUtil.createQr(key, 300);
        try (FileOutputStream out = new FileOutputStream(png)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((cy.utils.barcodescanner.zxing.ZXingView) page.findViewById(R.id.pay_login_qr_code_v)).decodeQRCode(png.getPath());
        ClientEnv.await(page::isFinishing, "QR page done");
        // Decoding the key finishes the page with RESULT_OK and stores the handed-over account.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("sender1", UsrInfo.Ins().getInfo("REG_ID"));

        // Clearing the state first means the following wait proves that main signs in again on
        // receiving the result, rather than relying on the state the page left.
        UsrInfo.Ins().setState(UsrInfo.STATE_NONE);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        ClientEnv.await(() -> UsrInfo.Ins().isLoginOK(), "sign-in after the QR page");
    }

    @Test
    public void sendTransferDialogCountsDownUntilTheKeyIsTaken() throws Exception {
        // The computation scheduler is replaced with a TestScheduler before launch, so the
        // dialog's countdown moves only when the test advances the clock.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        launch(new PaidBackend(data()), false);
        signIn();
        main.showPayDevTransferDialog();
        PayDevTransferDialog send = shown(PayDevTransferDialog.class);
        TextView key = send.findViewById(R.id.pay_dev_transfer_text_v);
        ClientEnv.await(() -> key.getText().length() == 6, "generated key");
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        // One second after a 30:00 start, the label reads 29:59.
        ClientEnv.await(() -> "Valid for 29:59".contentEquals(((TextView) send.findViewById(R.id.pay_dev_transfer_djs_v)).getText()), "countdown");

        // Acts as the receiving device by fetching the key's value; the service answers with code
        // 200.
        TransferFData taken = new TransferFData();
        taken.createParams(key.getText().toString());
        taken.createSign(UsrInfo.Ins().getAppID(), 1);
        assertTrue(OKHttpUtils.getIns().getJsonUrlStr(TRANSFER + "get_value", taken.makeOthJson()).contains("\"code\":200"));
        // Advancing the clock lets the dialog's timed work run again; it then reports the handover
        // and closes.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        awaitToast("The account was handed over");
        assertFalse(send.isShowing());
    }

    @Test
    public void newerVersionInUpdateListIsDownloadedAndOffered() throws Exception {
        File data = data();
        // Builds a real APK whose manifest gives the app's package and a newer version code, using
        // aapt from the path and the framework resources at a fixed location; exit code 0 means
        // the build succeeded.
        File apk = new File(data, "static/app/hqtv.apk");
        apk.getParentFile().mkdirs();
        File manifest = folder.newFile("AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.dream.hqtv\""
                + " android:versionCode=\"20240913\" android:versionName=\"next\" />").getBytes(StandardCharsets.UTF_8));
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        // The update list gives the APK's path on the backend with the same version and package,
        // so after sign-in the client finds a newer version.
        File list = new File(data, "static/ug2ydw78/com.dream.hqtv/update.json");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), "[{\"url\":\"/static/app/hqtv.apk\",\"version\":\"20240913\",\"package_name\":\"com.dream.hqtv\"}]".getBytes(StandardCharsets.UTF_8));

        launch(new PaidBackend(data), false);
        signIn();
        UpdateDialog update = shown(UpdateDialog.class);
        click(update, R.id.update_dialog_ok_v);
        // Confirming the update starts an install intent for the downloaded file, served through
        // the app's file provider.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.dream.hqtv.fileprovider/files/hqtv.apk", install.getData().toString());
    }
}
