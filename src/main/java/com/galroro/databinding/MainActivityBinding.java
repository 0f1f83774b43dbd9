/*
 * Keeps the main screen's views as final fields, each set once by the constructor from its
 * arguments in their listed order; nothing reassigns them, so callers read them directly.
 */
package com.galroro.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.widget.media.IjkVideoView;

/** The TV screen's views: the player, the channel list panel and the place of the notice. */
public abstract class MainActivityBinding extends StaticBinding {
    public final IjkVideoView videoView;
    public final LinearLayout listPanel;
    public final RecyclerView kindList;
    public final RecyclerView chanList;
    public final RecyclerView epgList;
    public final FrameLayout noticeBox;

    protected MainActivityBinding(Object bindingComponent, View root, IjkVideoView videoView,
                                  LinearLayout listPanel, RecyclerView kindList, RecyclerView chanList,
                                  RecyclerView epgList, FrameLayout noticeBox) {
        // Zero local fields: the layout has no observable values, so StaticBinding's field-change
        // handling has nothing to watch.
        super(bindingComponent, root, 0);
        this.videoView = videoView;
        this.listPanel = listPanel;
        this.kindList = kindList;
        this.chanList = chanList;
        this.epgList = epgList;
        this.noticeBox = noticeBox;
    }
}
