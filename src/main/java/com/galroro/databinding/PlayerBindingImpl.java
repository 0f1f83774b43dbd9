/*
 * Builds the player binding from several top-level root views rather than one. mapBindings fills
 * an eight-slot array: three views come from the id table at slots 5 to 7, and the other five fill
 * slots 0 to 4. The constructor casts each slot into PlayerBinding, clears the tags of those five
 * views, records the roots with setRootTag and invalidates. executeBindings only clears the dirty
 * flag.
 */
package com.galroro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.galroro.R;
import com.google.android.exoplayer2.ui.PlayerView;
import com.widget.media.IjkVideoView;

public class PlayerBindingImpl extends PlayerBinding  {

    /**
     * Only three ids are listed, so slots 0 to 4 are not filled through this table.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.background_image, 5);
        sViewsWithIds.put(R.id.start_progress_bar, 6);
        sViewsWithIds.put(R.id.load_text, 7);
    }
    // dirty flags, all set until the first binding pass
    private long mDirtyFlags = -1L;

    public PlayerBindingImpl(DataBindingComponent bindingComponent, View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 8, null, sViewsWithIds));
    }
    private PlayerBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // roots must hold at least one view, because roots[0] becomes the base binding's root.
        super(bindingComponent, roots[0], 0
            , (ImageView) bindings[5]
            , (TextView) bindings[7]
            , (RelativeLayout) bindings[4]
            , (TextView) bindings[3]
            , (ProgressBar) bindings[2]
            , (ProgressBar) bindings[6]
            , (PlayerView) bindings[1]
            , (IjkVideoView) bindings[0]
            );
        // These five views are the ones at slots 0 to 4, outside the id table. Their tags are
        // reset to null once the views have been resolved.
        this.subtitleText.setTag(null);
        this.root.setTag(null);
        this.loadingBar.setTag(null);
        this.playerView.setTag(null);
        this.videoView.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0L;
        }
    }

}
