/*
 * Drives LoginParser with hand-built JSON replies and checks what it parses and what it writes
 * into the shared UsrInfo. In one test a login reply and then a heartbeat reply are parsed and
 * saved in turn, each leaving its raw text under its own key, and a refused heartbeat then marks
 * the account expired. The other test maps each error code, an HTML page and an empty body to a
 * state. setUp configures UsrInfo before every test and tearDown releases it, since all tests
 * share its single instance.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginParserTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppAdapter.Ins().init(app);
        UsrInfo.Ins().setConfName("usr_conf");
        UsrInfo.Ins().setContentTAG("live");
    }

    @After
    public void tearDown() {
        UsrInfo.Ins().release();
    }

    /**
     * Builds a reply with the given code; app is spliced in before client, so it must be empty or
     * a JSON member ending in a comma. Times are in seconds: the token embeds now+3600, time is
     * now, and expire_time is now+86400, one day on.
     */
    static String accountReply(int code, String app) {
        long now = System.currentTimeMillis() / 1000L;
        return "{\"code\":" + code + ",\"msg\":\"ok\",\"data\":{" + app + "\"client\":{\"client_id\":\"1001\","
                + "\"password\":\"pw\",\"token\":\"t-" + (now + 3600) + "-a-b-c\",\"time\":" + now
                + ",\"expire_time\":\"" + (now + 86400) + "\",\"duration\":\"30\"}}}";
    }

    @Test
    public void loginAndHeartbeatRepliesSignTheAccountIn() {
        LoginParser parser = new LoginParser(app);
        UsrInfo usrInfo = UsrInfo.Ins();
        String login = accountReply(0, "");
        // The second argument names the kind of reply: the tests use 1-1-2 for login and 1-1-3 for
        // the heartbeat, and each saves its raw text under a different key.
        assertTrue(parser.parseResponse(login, "1-1-2"));
        parser.saveUserInfo(usrInfo);
        assertTrue(usrInfo.isLoginOK());
        assertEquals("1001", usrInfo.getInfo("SER_ID"));
        assertEquals(login, usrInfo.getInfo("SER_DATA_LOGIN"));
        assertFalse(usrInfo.tokenExpired());
        long remain = parser.getRemainMillis();
        // The token ends an hour after now, and the bounds accept 3,400 to 3,480 seconds, so the
        // parser is expected to report a little less than the full hour.
        assertTrue(remain > 3400_000L && remain <= 3480_000L);

        String heart = accountReply(0, "\"app\":{\"notice\":{\"live\":[{\"txt\":\"News\",\"time\":\"100\"}]}},");
        assertTrue(parser.parseResponse(heart, "1-1-3"));
        parser.saveUserInfo(usrInfo);
        assertTrue(parser.isNoticeChanged());
        assertEquals("News", parser.getNoticeText());
        assertEquals(heart, usrInfo.getInfo("SER_DATA_HEART"));

        // a refused heartbeat drops the cached heartbeat, which a later start would reuse
        assertTrue(parser.parseResponse("{\"code\":10016,\"msg\":\"expired\"}", "1-1-3"));
        parser.saveUserInfo(usrInfo);
        assertTrue(usrInfo.isExpireErr());
        assertNull(usrInfo.getInfo("SER_DATA_HEART"));
    }

    @Test
    public void errorRepliesGiveTheirStates() {
        LoginParser parser = new LoginParser(app);
        assertTrue(parser.parseResponse("{\"code\":10016,\"msg\":\"expired\"}", "1-1-2"));
        assertEquals(UsrInfo.STATE_EXPIRE, parser.getState());
        assertFalse(parser.parseResponse("{\"code\":10014,\"msg\":\"exists\"}", "1-1-2"));
        assertEquals(UsrInfo.STATE_EXISTS_ERR, parser.getState());
        assertFalse(parser.parseResponse("{\"code\":20001,\"msg\":\"fault\"}", "1-1-2"));
        assertEquals(UsrInfo.STATE_OTH_SER_ERR, parser.getState());
        // A page that is not JSON gives state -7, and once applied, its title becomes the message.
        assertFalse(parser.parseResponse("<html><head><title>502 Bad Gateway</title></head></html>", "1-1-2"));
        assertEquals(-7, parser.getState());
        parser.applyToUserInfo(UsrInfo.Ins(), false);
        assertEquals("502 Bad Gateway", UsrInfo.Ins().getMsgStr());
        assertFalse(parser.parseResponse("", "1-1-2"));
        assertEquals(UsrInfo.STATE_NET_BAD, parser.getState());
    }
}
