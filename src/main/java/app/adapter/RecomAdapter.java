/*
 * Shows TitleData entries as text rows in a RecyclerView and passes row clicks, focus gains, key
 * presses and long clicks to registered OnAdapterItemListener callbacks. Four listener objects are
 * created once per adapter and shared by every row. Each event goes through dispatchItemEvent,
 * which finds the row's adapter position through the attached RecyclerView. setTitles replaces the
 * data, picks the row equal to AppMain.curChal and posts a scroll to it. The RecyclerView must be
 * attached before events or a selection occur. release cuts the shared listeners off from the
 * adapter and drops the data and callbacks, so later events are ignored.
 */
package app.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galroro.R;
import com.rendara.listeners.OnAdapterItemListener;
import com.rendara.utils.MLog;
import com.rendara.utils.RecyclerViewAdapterItemEvent;
import com.utils.AppMain;
import com.melmeria.db.datas.TitleData;

import java.util.ArrayList;
import java.util.List;

public class RecomAdapter extends RecyclerView.Adapter<RecomAdapter.RecomViewHolder> {
    private static final String TAG = "l";

    /**
     * 数据源
     */
    private List<TitleData> titles = new ArrayList<>();   //数据源

    /**
     * Index of the row equal to AppMain.curChal after the last setTitles, or -1 when none; read
     * later by the posted scroll.
     */
    private int selectedPosition;           //选中状态

    /**
     * Callbacks that receive each dispatched event in registration order; release sets this to
     * null.
     */
    private List<OnAdapterItemListener> adapterItemListeners = new ArrayList<>();        //adapter类型listener
    private RecyclerView recyclerView;      //对应应用的recyclerview对象

    /**
     * 事件处理
     */
    private RecomClickListener clickListener = new RecomClickListener(this);        //点击事件监听
    /**
     * Each of these objects is set on every row and holds this adapter until its release() clears
     * the reference.
     */
    private RecomFocusListener focusListener = new RecomFocusListener(this);        //Focus监听
    private RecomKeyListener keyListener = new RecomKeyListener(this);              //keyListener
    private RecomLongClickListener longClickListener = new RecomLongClickListener(this);    //longClick监听

    /**
     * The context argument is neither stored nor read.
     */
    public RecomAdapter(Context context) {
    }

    /**
     * 内部公共类型listener，用来派发Adapter相关事件到外部注册的listener回调中
     */
    private static class RecomClickListener implements View.OnClickListener {
        private RecomAdapter adapter;

        public RecomClickListener(RecomAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
            MLog.d(TAG, "onClick");

            // After release the adapter reference is null and the click is dropped.
            if (adapter == null) return;
            adapter.dispatchItemEvent(RecyclerViewAdapterItemEvent.CLICK, view, null, -1);
        }

        public void release() {
            adapter = null;
        }
    }

    /**
     * 监听Focus并将其变化
     */
    private static class RecomFocusListener implements View.OnFocusChangeListener {
        private RecomAdapter adapter;

        public RecomFocusListener(RecomAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (adapter == null) return;

            // The row root must be a ViewGroup with a child at index 0; that child is marked
            // selected while the row has focus and unselected when focus leaves.
            ViewGroup vgroup = (ViewGroup) view;
            View child = vgroup.getChildAt(0);
            child.setSelected(hasFocus);

            // Only a gain of focus is dispatched, as SELECTED; a loss of focus reaches no
            // callback.
            if (hasFocus) {
                adapter.dispatchItemEvent(RecyclerViewAdapterItemEvent.SELECTED, view, null, -1);
            }
        }

        public void release() {
            adapter = null;
        }
    }

    /**
     * 监听key事件分发
     */
    private static class RecomKeyListener implements View.OnKeyListener {
        private RecomAdapter adapter;

        public RecomKeyListener(RecomAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if (adapter == null) return false;

            // Only the key-down half of a press is dispatched, so one press reaches the callbacks
            // once rather than also on key-up.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                adapter.dispatchItemEvent(RecyclerViewAdapterItemEvent.KEYCODE, view, keyEvent, keyCode);
            }

            // Returning false leaves the key unconsumed, so default handling such as focus
            // movement still happens.
            return false;
        }

        public void release() {
            adapter = null;
        }
    }

    /**
     * long click监听
     */
    private static class RecomLongClickListener implements View.OnLongClickListener {
        private RecomAdapter adapter;

        public RecomLongClickListener(RecomAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean onLongClick(View view) {
            MLog.d(TAG, "onLongClick " + view);

            if (adapter != null) {
                adapter.dispatchItemEvent(RecyclerViewAdapterItemEvent.LONG_CLICK, view, null, -1);
            }

            // Returning true marks the long press as handled, even after release, so no plain
            // click follows it.
            return true;
        }

        public void release() {
            adapter = null;
        }
    }

    /**
     * 内联处理统一调度一些操作事件
     *
     * @param event   对应操作事件
     * @param view    对应视图
     * @param keyEvent 对应按键
     * @param keyCode 对应keydown事件值
     */
    private void dispatchItemEvent(RecyclerViewAdapterItemEvent event, View view, KeyEvent keyEvent, int keyCode) {
        // A released adapter has a null list, which gives size zero and no dispatch.
        final int size = adapterItemListeners == null ? 0 : adapterItemListeners.size();
        for (int i = 0; i < size; i++) {
            OnAdapterItemListener listener = adapterItemListeners.get(i);
            // recyclerView is only set in onAttachedToRecyclerView, so events are dispatched only after it.
            int pos = recyclerView.getChildAdapterPosition(view);
            // pos is RecyclerView.NO_POSITION (-1) when the view has no adapter position;
            // callbacks receive it unchanged.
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

    /**
     * 设置数据
     *
     * @param lists 对应数据源
     * @param pos   最终定位位置
     */
    public int setTitles(List<TitleData> lists, int pos) {
        // The old count is read before clearing because notifyItemRangeRemoved needs the size from before
        // the change. For example, going from 5 titles to 3 removes 5 rows and then inserts 3.
        final int oldCount = getItemCount();

        titles.clear();
        // Removal of the old range is reported before the new titles are added, and insertion of
        // the whole new range after, so every row is treated as replaced.
        notifyItemRangeRemoved(0, oldCount);
        // Needs a non-null lists and an unreleased adapter; the entries are copied into titles, so
        // later changes to lists do not reach the adapter.
        titles.addAll(lists);

        final int newCount = getItemCount();

        /**
         * selected
         */
        selectedPosition = -1;

        // A row is looked up only when pos is negative and there are titles; indexOf compares by
        // equals and yields -1 when curChal is absent. Example: titles A, B, C with curChal equal
        // to B give 1, while any pos of 0 or more keeps -1.
        if (pos < 0 && newCount > 0) {
            if (AppMain.curChal != null) {
                selectedPosition = titles.indexOf(AppMain.curChal);
            }

        }

        notifyItemRangeInserted(0, newCount);

        if (selectedPosition >= 0) {
            // The scroll is posted to run later on the view's thread, after this update returns;
            // recyclerView must already be attached.
            recyclerView.post(() -> scrollToSelected());
        }

        // Returns the chosen row index, or -1 when none was chosen.
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull RecomViewHolder holder, int position) {
        holder.bind(titles.get(position));
        // The same shared listeners go on every row; the position is looked up when an event
        // fires, so a rebound row needs no new listener.
        holder.bindListeners(RecomAdapter.this);
    }

    public static class RecomViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;      //名称

        public RecomViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.recom_item_textv);
        }

        /**
         * 绑定事件到adapter
         *
         * @param adapter 推荐
         */
        public void bindListeners(RecomAdapter adapter) {
            itemView.setOnClickListener(adapter.clickListener);
            itemView.setOnFocusChangeListener(adapter.focusListener);
            itemView.setOnKeyListener(adapter.keyListener);
            itemView.setOnLongClickListener(adapter.longClickListener);
        }

        /**
         * 绑定数据源
         */
        public void bind(TitleData data) {
            if (data != null) {

                nameView.setText(data.getShowName());
            }
        }
    }

    /**
     * After this, getItemCount is zero, listener add and delete do nothing, and events from rows
     * still on screen stop at the null adapter reference.
     */
    public void release() {
        if (titles != null) {
            titles.clear();
            titles = null;
        }

        if (adapterItemListeners != null) {
            adapterItemListeners.clear();
            adapterItemListeners = null;
        }

        if (longClickListener != null) {
            longClickListener.release();
            longClickListener = null;
        }

        if (keyListener != null) {
            keyListener.release();
            keyListener = null;
        }

        if (focusListener != null) {
            focusListener.release();
            focusListener = null;
        }

        if (clickListener != null) {
            clickListener.release();
            clickListener = null;
        }
    }

    /**
     * 增加adapterListener事件
     *
     * @param listener 自定义回调
     */
    public void addAdapterItemListener(OnAdapterItemListener listener) {
        if (listener != null) {
            // Adds only a non-null listener that is not already present by equals, and nothing
            // after release.
            if (adapterItemListeners != null && adapterItemListeners.indexOf(listener) < 0) {
                adapterItemListeners.add(listener);
            }
        }
    }

    /**
     * 删除adapterListener事件
     *
     * @param listener 自定义回调
     */
    public void delAdapterItemListener(OnAdapterItemListener listener) {
        if (listener != null) {
            // Removes the first equal entry; absent listeners and calls after release are ignored.
            if (adapterItemListeners != null && adapterItemListeners.indexOf(listener) >= 0) {
                adapterItemListeners.remove(listener);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // dispatchItemEvent, setTitles with a selection, and scrollToSelected all call
        // recyclerView, so they depend on this having run.
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public RecomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout parameters.
        final View view = inflater.inflate(R.layout.recom_item, parent, false);

        final RecomViewHolder holder = new RecomViewHolder(view);

        return holder;
    }

    @Override
    public int getItemCount() {
        // Zero after release, when titles is null.
        return titles == null ? 0 : titles.size();
    }

    /**
     * 定位到对应选中项
     */
    private void scrollToSelected() {
        // selectedPosition is read when the posted task runs, so a setTitles call in between
        // changes the row scrolled to.
        recyclerView.scrollToPosition(selectedPosition);
    }

    public TitleData getTitle(int pos) {
        TitleData result = null;

        // Bounds-checked read: with three titles, pos 3 or -1 gives null and pos 2 gives the last
        // entry.
        if(pos >= 0 && getItemCount() > pos) {
            result = titles.get(pos);
        }

        return result;
    }
}
