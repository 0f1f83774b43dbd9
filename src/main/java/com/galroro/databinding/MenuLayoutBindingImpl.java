/*
 * Builds the menu binding: mapBindings walks the inflated menu once and fills a nine-slot array
 * through the id table, and the private constructor casts slots 1 to 8 into the fields in order,
 * clears the root's tag and requests a first pass.
 */
package com.galroro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.galroro.R;

public class MenuLayoutBindingImpl extends MenuLayoutBinding {
    // slot 0 is the tagged root, the views with ids follow
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The slot numbers fix the casts below: menu_fav_ls is slot 2 and is cast to RecyclerView,
        // so that view must stay a RecyclerView in the layout or the cast fails.
        sViewsWithIds.put(R.id.menu_fav_list, 1);
        sViewsWithIds.put(R.id.menu_fav_ls, 2);
        sViewsWithIds.put(R.id.menu_fav, 3);
        sViewsWithIds.put(R.id.text_soft, 4);
        sViewsWithIds.put(R.id.text_hard, 5);
        sViewsWithIds.put(R.id.text_pay, 6);
        sViewsWithIds.put(R.id.auto_start, 7);
        sViewsWithIds.put(R.id.now_menu_ver, 8);
    }

    public MenuLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Nine slots: the root at 0 plus the eight id views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    private MenuLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (LinearLayout) bindings[1], (RecyclerView) bindings[2], (TextView) bindings[3],
                (TextView) bindings[4], (TextView) bindings[5], (TextView) bindings[6], (TextView) bindings[7],
                (TextView) bindings[8]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
