/*
 * Resolves the views of the layout into the MenuBinding fields and keeps a single dirty flag for
 * pending bindings. mapBindings fills a thirteen-slot array, with the root at slot 0 and twelve
 * id-mapped views at slots 1 to 12. The constructor casts each slot into its base field, clears
 * the root's tag, records the root with setRootTag and then invalidates. No expressions are bound,
 * so executeBindings does nothing but clear the flag.
 */
package com.galroro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.galroro.R;

public class MenuBindingImpl extends MenuBinding  {

    /**
     * The slot numbers here do not follow the MenuBinding parameter order, so the constructor
     * below picks slots out of sequence.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.menu_fav_list, 1);
        sViewsWithIds.put(R.id.menu_fav_ls, 2);
        sViewsWithIds.put(R.id.menu_layout, 3);
        sViewsWithIds.put(R.id.menu_fav, 4);
        sViewsWithIds.put(R.id.menu_voice, 5);
        sViewsWithIds.put(R.id.text_pay, 6);
        sViewsWithIds.put(R.id.text_hard, 7);
        sViewsWithIds.put(R.id.text_soft, 8);
        sViewsWithIds.put(R.id.switch_account, 9);
        sViewsWithIds.put(R.id.num_usr, 10);
        sViewsWithIds.put(R.id.last_day, 11);
        sViewsWithIds.put(R.id.now_menu_ver, 12);
    }
    // dirty flags, all set until the first binding pass
    private long mDirtyFlags = -1L;

    public MenuBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, null, sViewsWithIds));
    }
    private MenuBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast reads the slot its id was given above. For example, R.id.last_day maps to 11,
        // so bindings[11] becomes lastDay, the first argument.
        super(bindingComponent, root, 0
            , (TextView) bindings[11]
            , (TextView) bindings[4]
            , (LinearLayout) bindings[1]
            , (RecyclerView) bindings[2]
            , (LinearLayout) bindings[3]
            , (RelativeLayout) bindings[0]
            , (TextView) bindings[5]
            , (TextView) bindings[12]
            , (TextView) bindings[10]
            , (TextView) bindings[9]
            , (TextView) bindings[7]
            , (TextView) bindings[6]
            , (TextView) bindings[8]
            );
        this.root.setTag(null);
        setRootTag(root);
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
