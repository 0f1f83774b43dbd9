/*
 * Tests UsrInfo, a singleton holding account and registration fields by key: token expiry, given
 * credentials replacing the service account, auto registration from the MAC, and saving then
 * reading back the account. setUp initializes AppAdapter with the application and names the config
 * before any UsrInfo call. tearDown releases the singleton and resets the default MAC so fields do
 * not carry into the next test. Several checks scan Robolectric's captured log to confirm that a
 * password or the tail of a token never appears in any message.
 */
package com.rendara.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rendara.utils.AppAdapter;
import com.rendara.utils.NetType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UsrInfoTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppAdapter.Ins().init(app);
        UsrInfo.Ins().setConfName("usr_conf");
    }

    @After
    public void tearDown() {
        // Releasing the singleton clears in-memory fields, so each test starts from only what was
        // stored under the config name.
        UsrInfo.Ins().release();
        NetType.setDefaultMac(null);
    }

    @Test
    public void tokenExpiresAtItsTimeAgainstTheServerTime() {
        UsrInfo usrInfo = UsrInfo.Ins();
        // The token's second dash-separated part is its expiry in seconds, compared with
        // SER_TOKEN_TIME as the server time: now/1000 + 60 is a minute ahead and not expired,
        // now/1000 - 60 is a minute past and expired.
        long now = java.lang.System.currentTimeMillis();
        usrInfo.putInfo("SER_TOKEN_TIME", String.valueOf(now));
        usrInfo.putInfo("SER_PS", "ps9");
        usrInfo.putInfo("SER_TOKEN", "t-" + (now / 1000 + 60) + "-a-b-c");
        assertFalse(usrInfo.tokenExpired());
        assertNotLogged("ps9");
        assertNotLogged("-a-b-c");
        usrInfo.putInfo("SER_TOKEN", "t-" + (now / 1000 - 60) + "-a-b-c");
        assertTrue(usrInfo.tokenExpired());
        // This token has four dash-separated parts instead of five, and it counts as expired even
        // though its time is in the future.
        usrInfo.putInfo("SER_TOKEN", "t-" + (now / 1000 + 60) + "-a-b");
        assertTrue(usrInfo.tokenExpired());
    }

    @Test
    public void givenCredentialsReplaceTheServiceAccount() {
        UsrInfo usrInfo = UsrInfo.Ins();
        // A stale service id and login data are put in first, so the checks show that readUserInfo
        // with given credentials drops them: the registration is valid but the service account is
        // not.
        usrInfo.putInfo("SER_ID", "old");
        usrInfo.putInfo("SER_DATA_LOGIN", "{}");
        usrInfo.readUserInfo(app, "reg1", "ps1", true);
        assertNotLogged("ps1");
        assertEquals("reg1", usrInfo.getInfo("REG_ID"));
        assertEquals("ps1", usrInfo.getInfo("SER_PS"));
        assertTrue(usrInfo.regInfoIsOK());
        assertFalse(usrInfo.infoIsOK());
        // The hardware string ends with the registration serial, and REG_SN holds the same serial.
        assertTrue(usrInfo.getInfo("APP_HARDWARE").endsWith(usrInfo.getInfo("REG_SERIAL")));
        assertEquals(usrInfo.getInfo("REG_SERIAL"), usrInfo.getInfo("REG_SN"));
    }

    @Test
    public void autoRegistrationUsesTheDeviceMac() {
        // With auto registration and no credentials, the registration id is the default MAC with
        // its colons removed: 00:1a:2b:3c:4d:5e becomes 001a2b3c4d5e.
        NetType.setDefaultMac("00:1a:2b:3c:4d:5e");
        UsrInfo usrInfo = UsrInfo.Ins();
        usrInfo.setAutoRegMode(true);
        usrInfo.readUserInfo(app, null, null, false);
        assertEquals("001a2b3c4d5e", usrInfo.getInfo("REG_ID"));
        assertTrue(usrInfo.regInfoIsOK());
    }

    @Test
    public void savedAccountIsReadBackOnTheNextStart() {
        UsrInfo usrInfo = UsrInfo.Ins();
        usrInfo.readUserInfo(app, "reg1", "ps1", true);
        usrInfo.putInfo("SER_ID", "1001");
        // The account is written under usr_conf; after release, a new instance with the same
        // config name and empty credentials reads SER_ID back and counts as a complete account.
        usrInfo.writeUserInfo(app);
        usrInfo.release();

        UsrInfo next = UsrInfo.Ins();
        next.setConfName("usr_conf");
        next.readUserInfo(app, "", "", true);
        assertEquals("1001", next.getInfo("SER_ID"));
        assertTrue(next.infoIsOK());
    }

    /** the log holds no line with the secret */
    public static void assertNotLogged(String secret) {
        // Every captured log line is checked, and a failing line's own message becomes the
        // assertion text.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(secret));
        }
    }
}
