/*
 * Holds final references to six views of one inflated layout: a loading indicator, three text
 * views, a recycler view and a TimeShiftView. Unlike the other bindings here, it extends the
 * androidx ViewDataBinding directly, so the constructor hands its first three arguments to that
 * class.
 */
package com.galroro.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.views.TimeShiftView;
import com.wang.avi.AVLoadingIndicatorView;

public abstract class TimeShiftBinding extends ViewDataBinding {
    public final AVLoadingIndicatorView loadingIndicator;
    public final TextView chalNameText;
    public final TextView noDataText;
    public final TextView playTipsText;
    public final RecyclerView timeRecyclerView;
    public final TimeShiftView timeShiftView;

    /**
     * Arguments are positional. The three TextView parameters share a type, so their order must
     * match the subclass's casts.
     */
    protected TimeShiftBinding(Object _bindingComponent, View _root, int _localFieldCount,
        AVLoadingIndicatorView loadingIndicator, TextView chalNameText, TextView noDataText,
        TextView playTipsText, RecyclerView timeRecyclerView, TimeShiftView timeShiftView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loadingIndicator = loadingIndicator;
        this.chalNameText = chalNameText;
        this.noDataText = noDataText;
        this.playTipsText = playTipsText;
        this.timeRecyclerView = timeRecyclerView;
        this.timeShiftView = timeShiftView;
    }
}
