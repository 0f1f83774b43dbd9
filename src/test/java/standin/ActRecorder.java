package standin;

import com.rendara.listeners.OnSimpleActListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records the client's reports, for tests to wait on. */
public class ActRecorder extends OnSimpleActListener {
    public final List<String> events = new CopyOnWriteArrayList<>();
    public volatile String payTips;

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
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            Thread.sleep(100);
        }
        if (!events.contains(event)) {
            throw new AssertionError("no " + event + " in " + events);
        }
    }
}
