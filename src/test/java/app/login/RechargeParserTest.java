/*
 * Checks that a successful recharge reply adds its recharge_days to the stored expiry and takes
 * its expire_time as the new timestamp.
 */
package app.login;

import static org.junit.Assert.assertEquals;

import com.rendara.data.UsrInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RechargeParserTest {

    @After
    public void tearDown() {
        UsrInfo.Ins().release();
    }

    @Test
    public void paidRechargeExtendsTheExpiry() {
        UsrInfo.Ins().setExpire(5);
        RechargeParser parser = new RechargeParser();
        parser.parse("{\"code\":0,\"msg\":\"成功\",\"data\":{\"client\":{\"recharge_days\":\"30\",\"expire_time\":\"1900000000\"}}}");
        assertEquals("成功", parser.getMsg());
        // The 5 days already stored plus the 30 in the reply give 35.
        assertEquals(35, UsrInfo.Ins().getExpire());
        assertEquals(1900000000L, UsrInfo.Ins().getExpireTimeStamp());
    }
}
