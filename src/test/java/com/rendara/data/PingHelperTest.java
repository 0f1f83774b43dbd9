/*
 * Exercises PingHelper's tip queue as a hand-off guarded by a running flag: while running, only
 * the first queued tip is kept, and a read takes it so the next read gives an empty string. In
 * each test a second thread clears running or calls release after 300 ms, which must end a pending
 * getQueue on the test thread. After release, queued tips are dropped and reads return an empty
 * string.
 */
package com.rendara.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PingHelperTest {

    @Test
    public void keepsTheFirstTipAndWaitsForThePing() throws Exception {
        PingHelper helper = new PingHelper();
        helper.setRunning(true);
        helper.setQueue("first");
        helper.setQueue("second");
        // This thread acts as the ping finishing: after 300 ms it clears running, which ends the
        // wait of getQueue on the test thread.
        Thread ping = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            helper.setRunning(false);
        });
        ping.start();
        assertEquals("first", helper.getQueue());
        // The first read took the tip and "second" was never kept, so this read returns an empty
        // string.
        assertEquals("", helper.getQueue());
        helper.release();
        // After release, a newly queued tip is not kept, so the read still gives an empty string.
        helper.setQueue("after release");
        assertEquals("", helper.getQueue());
    }

    @Test
    public void releaseWhileWaitingEndsTheWait() throws Exception {
        PingHelper helper = new PingHelper();
        helper.setRunning(true);
        helper.setQueue("tip");
        // Calling release from another thread must also end a pending getQueue, which still
        // returns the tip queued before it.
        Thread release = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            helper.release();
        });
        release.start();
        assertEquals("tip", helper.getQueue());
    }
}
