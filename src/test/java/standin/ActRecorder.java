/*
 * Turns each client callback into a string appended to events in arrival order, so tests can wait
 * for one event or compare the whole sequence; onPay and onUpdate also keep their last tips or
 * file. events is a CopyOnWriteArrayList because client threads append to it while the test thread
 * iterates. await quotes its event so that "onPay:false" matches literally.
 */
package standin;

import com.rendara.interfaces.OnSpeedListener;
import com.rendara.listeners.OnSimpleActListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records the client's reports, for tests to wait on. */
public class ActRecorder extends OnSimpleActListener implements OnSpeedListener {
    public final List<String> events = new CopyOnWriteArrayList<>();
    public volatile String payTips;
    public volatile File updateFile;

    @Override
    public void onFeedBackLogNotify(String msg) {
        events.add("feedback:" + msg.trim());
    }

    @Override
    public void onUpdate(File apkFile, String tips) {
        updateFile = apkFile;
        events.add("onUpdate:" + tips);
    }

    @Override
    public void onPubIpAddOver() {
        events.add("onPubIpAddOver");
    }

    @Override
    public void onSpeed(String speed) {
        events.add("onSpeed:" + speed);
    }

    @Override
    public void onFailed() {
        events.add("onFailed");
    }

    @Override
    public void onSuccess() {
        events.add("onSuccess");
    }

    @Override
    public void onToken() {
        events.add("onToken");
    }

    @Override
    public void onPay(boolean ok, String tips) {
        payTips = tips;
        events.add("onPay:" + ok);
    }

    @Override
    public void onGetDataOver() {
        events.add("onGetDataOver");
    }

    /** waits up to 20 s for the event */
    public void await(String event) throws InterruptedException {
        awaitMatch(java.util.regex.Pattern.quote(event));
    }

    /** waits up to 20 s for an event that matches the regex */
    public void awaitMatch(String regex) throws InterruptedException {
        // Every 100 ms for 200 rounds, each event is tested with String.matches, which needs the
        // whole event to match; the AssertionError lists what did arrive.
        for (int i = 0; i < 200; i++) {
            for (String event : events) {
                if (event.matches(regex)) return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + regex + " in " + events);
    }
}
