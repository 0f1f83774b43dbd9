package app.adapter;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rendara.listeners.OnAdapterItemListener;
import com.rendara.utils.RecyclerViewAdapterItemEvent;
import com.utils.AppMain;

import java.util.ArrayList;
import java.util.List;

import app.data.Channel;

/**
 * Shows a list of channels in a RecyclerView (rows by ChanAdapter), keeps the selected row, and
 * hands the rows' clicks, selections, long presses and keys to its item listeners.
 */
public class ListPresenter {
    private final ChanAdapter adapter;
    private final List<OnAdapterItemListener> listeners = new ArrayList<>();
    private int selectedIndex;

    public ListPresenter(RecyclerView recyclerView) {
        adapter = new ChanAdapter(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((a, view, position) -> dispatchItemEvent(RecyclerViewAdapterItemEvent.CLICK, view, null, -1, position));
        adapter.setOnItemLongClickListener((a, view, position) -> {
            dispatchItemEvent(RecyclerViewAdapterItemEvent.LONG_CLICK, view, null, -1, position);
            return true;
        });
        adapter.setOnItemFocusChangeListener((view, position, hasFocus) -> {
            if (hasFocus) {
                dispatchItemEvent(RecyclerViewAdapterItemEvent.SELECTED, view, null, -1, position);
            }
        });
        adapter.setOnItemKeyListener((view, position, event, keyCode) -> dispatchItemEvent(RecyclerViewAdapterItemEvent.KEYCODE, view, event, keyCode, position));
    }

    public void addAdapterItemListener(OnAdapterItemListener listener) {
        listeners.add(listener);
    }

    /**
     * shows the channels (the very list, so that its changes show on refresh) with the row pos
     * selected; -1 selects the channel that plays
     */
    public void showKindList(List<Channel> chals, int pos) {
        adapter.setNewInstance(chals);
        selectItem(pos < 0 && chals != null ? chals.indexOf(AppMain.curChal) : pos);
    }

    public void selectItem(int pos) {
        adapter.resetSelected();
        selectedIndex = pos;
        adapter.setSelectedPosition(pos);
        adapter.highlightSelected();
    }

    public Channel getChannel(int pos) {
        return adapter.getItem(pos);
    }

    public int getCount() {
        return adapter.getItemCount();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** selects the row and gives it the focus */
    public void setSelectedIndex(int index) {
        selectItem(index);
        adapter.focusPosition(index);
    }

    /** redraws the rows, e.g. after the channel that plays or a favourite changed */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    private void dispatchItemEvent(RecyclerViewAdapterItemEvent event, View view, KeyEvent keyEvent, int keyCode, int pos) {
        for (OnAdapterItemListener listener : listeners) {
            switch (event) {
                case CLICK:
                    listener.onItemClick(view, pos);
                    break;
                case SELECTED:
                    listener.onItemSelected(view, pos);
                    break;
                case LONG_CLICK:
                    listener.onItemLongClick(view, pos);
                    break;
                case KEYCODE:
                    listener.onItemKeyCode(view, keyCode, keyEvent, pos);
                    break;
            }
        }
    }
}
