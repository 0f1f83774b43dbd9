/*
 * Holds final, typed references to thirteen views of one inflated layout: nine text views, two
 * linear layouts, a relative layout and a recycler view. A subclass looks the views up and passes
 * them in. The constructor forwards its first three arguments to StaticBinding and stores the rest
 * unchanged.
 */
package com.galroro.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public abstract class MenuBinding extends StaticBinding {
    public final TextView lastDay;
    public final TextView menuFav;
    public final LinearLayout menuFavList;
    public final RecyclerView menuFavLs;
    public final LinearLayout menuLayout;
    public final RelativeLayout root;
    public final TextView menuVoice;
    public final TextView nowMenuVer;
    public final TextView numUsr;
    public final TextView switchAccount;
    public final TextView textHard;
    public final TextView textPay;
    public final TextView textSoft;

    /**
     * Arguments are matched by position only. A caller that swapped two views of the same type,
     * such as textHard and textSoft, would still compile but wire the wrong view to each field.
     */
    protected MenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView lastDay, TextView menuFav, LinearLayout menuFavList, RecyclerView menuFavLs,
        LinearLayout menuLayout, RelativeLayout root, TextView menuVoice, TextView nowMenuVer,
        TextView numUsr, TextView switchAccount, TextView textHard, TextView textPay,
        TextView textSoft) {
        super(_bindingComponent, _root, _localFieldCount);
        this.lastDay = lastDay;
        this.menuFav = menuFav;
        this.menuFavList = menuFavList;
        this.menuFavLs = menuFavLs;
        this.menuLayout = menuLayout;
        this.root = root;
        this.menuVoice = menuVoice;
        this.nowMenuVer = nowMenuVer;
        this.numUsr = numUsr;
        this.switchAccount = switchAccount;
        this.textHard = textHard;
        this.textPay = textPay;
        this.textSoft = textSoft;
    }
}
