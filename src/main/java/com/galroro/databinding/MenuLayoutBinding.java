/*
 * Holds the menu popup's views as final fields, each set once by the constructor in the order of
 * its parameters; the subclass finds them in the inflated layout and passes them in.
 */
package com.galroro.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The menu popup's views: its items and menuFavList, the panel of the favourites list that shows while
 * "live TV" has the focus.
 */
public abstract class MenuLayoutBinding extends StaticBinding {
    public final LinearLayout menuFavList;
    public final RecyclerView menuFavLs;
    public final TextView menuFav;
    public final TextView textSoft;
    public final TextView textHard;
    public final TextView textPay;
    public final TextView autoStart;
    public final TextView nowMenuVer;

    protected MenuLayoutBinding(Object bindingComponent, View root, LinearLayout menuFavList, RecyclerView menuFavLs,
                                TextView menuFav, TextView textSoft, TextView textHard, TextView textPay,
                                TextView autoStart, TextView nowMenuVer) {
        // Zero local fields, since the layout exposes no observable values to watch.
        super(bindingComponent, root, 0);
        this.menuFavList = menuFavList;
        this.menuFavLs = menuFavLs;
        this.menuFav = menuFav;
        this.textSoft = textSoft;
        this.textHard = textHard;
        this.textPay = textPay;
        this.autoStart = autoStart;
        this.nowMenuVer = nowMenuVer;
    }
}
