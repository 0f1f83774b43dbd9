/*
 * Stand-in for ijkplayer's IjkVideoView (native player, not served): it keeps the path and the
 * playing state, and shows the path it plays.
 */
package com.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IjkVideoView extends FrameLayout {
    private final TextView screen;
    private String path;
    private boolean playing;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screen = new TextView(context);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoPath(String path) {
        this.path = path;
        playing = false;
    }

    /**
     * Decodes nothing, unlike ijkplayer, which opens and renders the stream; here it only marks
     * playing when a path is set.
     */
    public void start() {
        playing = path != null;
        show();
    }

    public void pause() {
        playing = false;
        show();
    }

    public void stopPlayback() {
        path = null;
        playing = false;
        show();
    }

    public boolean isPlaying() {
        return playing;
    }

    private void show() {
        screen.setText(path == null ? "" : (playing ? "▶ " : "❚❚ ") + path);
    }
}
