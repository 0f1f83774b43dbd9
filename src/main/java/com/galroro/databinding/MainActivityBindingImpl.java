/*
 * Builds the main screen binding: mapBindings walks the inflated view tree once and fills a
 * seven-slot array through the id table, then the private constructor casts each slot into the
 * field of the same order, clears the root's tag, stores itself on the root and requests a first
 * pass.
 */
package com.galroro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.galroro.R;
import com.widget.media.IjkVideoView;

public class MainActivityBindingImpl extends MainActivityBinding {
    // slot 0 is the tagged root, the views with ids follow
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Each slot number must match the cast at the same index in the private constructor;
        // video_view goes to slot 1 and is cast to IjkVideoView.
        sViewsWithIds.put(R.id.video_view, 1);
        sViewsWithIds.put(R.id.list_panel, 2);
        sViewsWithIds.put(R.id.kind_list, 3);
        sViewsWithIds.put(R.id.chan_list, 4);
        sViewsWithIds.put(R.id.epg_list, 5);
        sViewsWithIds.put(R.id.notice_box, 6);
    }

    public MainActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 7 is the root at slot 0 plus the six id views, so the count must be one past the highest
        // slot, 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private MainActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (IjkVideoView) bindings[1], (LinearLayout) bindings[2],
                (RecyclerView) bindings[3], (RecyclerView) bindings[4], (RecyclerView) bindings[5],
                (FrameLayout) bindings[6]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
