/*
 * Holds final references to the views of one inflated layout: an image, two text views, two
 * progress bars, a relative layout and two video views. One video view comes from the ExoPlayer UI
 * library and the other is an IjkVideoView. The subclass resolves the views and passes them in,
 * and the constructor forwards its first three arguments to StaticBinding.
 */
package com.galroro.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.google.android.exoplayer2.ui.PlayerView;
import com.widget.media.IjkVideoView;

public abstract class PlayerBinding extends StaticBinding {
    public final ImageView backgroundImage;
    public final TextView loadText;
    public final RelativeLayout root;
    public final TextView subtitleText;
    public final ProgressBar loadingBar;
    public final ProgressBar startProgressBar;
    public final PlayerView playerView;
    public final IjkVideoView videoView;

    /**
     * Arguments are positional. loadingBar and startProgressBar share the ProgressBar type, so
     * swapping them would still compile.
     */
    protected PlayerBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView backgroundImage, TextView loadText, RelativeLayout root,
        TextView subtitleText, ProgressBar loadingBar, ProgressBar startProgressBar,
        PlayerView playerView, IjkVideoView videoView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backgroundImage = backgroundImage;
        this.loadText = loadText;
        this.root = root;
        this.subtitleText = subtitleText;
        this.loadingBar = loadingBar;
        this.startProgressBar = startProgressBar;
        this.playerView = playerView;
        this.videoView = videoView;
    }
}
