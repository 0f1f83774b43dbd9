/*
 * Shows TitleData entries as rows with a name and a picture in a RecyclerView. Row clicks, focus
 * gains, key presses and long clicks go to registered OnAdapterItemListener callbacks. Pictures
 * load with Glide from the current data host joined with each entry's img path. One set of four
 * listener objects is shared by every row, and dispatchItemEvent finds each event's adapter
 * position through the attached RecyclerView. setTitles replaces the data, picks the row equal to
 * AppMain.curChal and posts a scroll to it. release drops the data and callbacks and cuts the
 * listeners off from the adapter.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galroro.R;
import com.rendara.listeners.OnAdapterItemListener;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.RecyclerViewAdapterItemEvent;
import com.utils.AppMain;
import com.melmeria.db.datas.TitleData;

import java.util.ArrayList;
import java.util.List;

public class RecomImgVerticalAdapter extends RecyclerView.Adapter<RecomImgVerticalAdapter.RecomImgViewHolder> {
    private static final String TAG = "n";


    /**
     * 数据源
     */
    private List<TitleData> titles = new ArrayList<>();   //数据源


    /**
     * Index of the row equal to AppMain.curChal after the last setTitles, or -1 when none;
     * scrollToSelected reads it later.
     */
    private int selectedPosition;           //选中状态

    /**
     * Registered callbacks, each invoked once per dispatched event in the order added; null after
     * release.
     */
    private List<OnAdapterItemListener> adapterItemListeners = new ArrayList<>();        //adapter类型listener
    private RecyclerView recyclerView;      //对应应用的recyclerview对象

    /**
     * 事件处理
     */
    private RecomImgClickListener clickListener = new RecomImgClickListener(this);        //点击事件监听
    /**
     * Created once per adapter and set on every row, so none of these objects holds a row or
     * position; each keeps this adapter until its release() runs.
     */
    private RecomImgFocusListener focusListener = new RecomImgFocusListener(this);        //Focus监听
    private RecomImgKeyListener keyListener = new RecomImgKeyListener(this);              //keyListener
    private RecomImgLongClickListener longClickListener = new RecomImgLongClickListener(this);    //longClick监听

    /**
     * The context argument is neither stored nor read.
     */
    public RecomImgVerticalAdapter(Context context) {
    }

    /**
     * 内部公共类型listener，用来派发Adapter相关事件到外部注册的listener回调中
     */
    private static class RecomImgClickListener implements View.OnClickListener {
        private RecomImgVerticalAdapter adapter;

        public RecomImgClickListener(RecomImgVerticalAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
            MLog.d(TAG, "onClick");

            // Once release has cleared the adapter reference, clicks go nowhere.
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
    private static class RecomImgFocusListener implements View.OnFocusChangeListener {
        private RecomImgVerticalAdapter adapter;

        public RecomImgFocusListener(RecomImgVerticalAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (adapter == null) return;

            ViewGroup vgroup = (ViewGroup) view;
            // The row root must be a ViewGroup with at least two children; the second one, at
            // index 1, is selected while the row has focus and unselected when focus leaves.
            View child = vgroup.getChildAt(1);
            child.setSelected(hasFocus);

            // Only focus gains become SELECTED events; a loss of focus is not reported.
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
    private static class RecomImgKeyListener implements View.OnKeyListener {
        private RecomImgVerticalAdapter adapter;

        public RecomImgKeyListener(RecomImgVerticalAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if (adapter == null) return false;

            // Key-up and repeated actions other than ACTION_DOWN are not dispatched, so each press
            // is reported once.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                adapter.dispatchItemEvent(RecyclerViewAdapterItemEvent.KEYCODE, view, keyEvent, keyCode);
            }

            // Returning false leaves the key unconsumed, so default handling such as focus
            // movement still runs.
            return false;
        }

        public void release() {
            adapter = null;
        }
    }

    /**
     * long click监听
     */
    private static class RecomImgLongClickListener implements View.OnLongClickListener {
        private RecomImgVerticalAdapter adapter;

        public RecomImgLongClickListener(RecomImgVerticalAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean onLongClick(View view) {
            MLog.d(TAG, "onLongClick " + view);

            if (adapter != null) {
                adapter.dispatchItemEvent(RecyclerViewAdapterItemEvent.LONG_CLICK, view, null, -1);
            }

            // Returning true marks the long press as handled, even after release, so no click
            // follows it.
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
        // The size is zero when release has set the list to null, so nothing is dispatched.
        final int size = adapterItemListeners == null ? 0 : adapterItemListeners.size();
        for (int i = 0; i < size; i++) {
            OnAdapterItemListener listener = adapterItemListeners.get(i);
            // recyclerView is only assigned in onAttachedToRecyclerView, so dispatch needs it to have run.
            int pos = recyclerView.getChildAdapterPosition(view);
            // pos is RecyclerView.NO_POSITION (-1) for a view with no adapter position and is
            // passed on as is.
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
        // the change. For example, replacing 4 titles with 6 removes 4 rows and then inserts 6.
        final int oldCount = getItemCount();

        titles.clear();
        // The removal of the whole old range is reported before the new titles are added, and the
        // insertion after, so every old row counts as replaced.
        notifyItemRangeRemoved(0, oldCount);
        // lists must not be null and the adapter must not be released; the entries are copied, so
        // later changes to lists are not seen here.
        titles.addAll(lists);

        final int newCount = getItemCount();

        /**
         * selected
         */
        selectedPosition = -1;

        // A selection is sought only when pos is negative and there are titles; indexOf matches by
        // equals. Example: titles A, B, C with curChal equal to C give 2, and a curChal not in the
        // list gives -1.
        if (pos < 0 && newCount > 0) {
            if (AppMain.curChal != null) {
                selectedPosition = titles.indexOf(AppMain.curChal);
            }

        }

        notifyItemRangeInserted(0, newCount);

        if (selectedPosition >= 0) {
            // Posting runs the scroll on the view's thread after this update returns; it needs
            // recyclerView to be attached.
            recyclerView.post(() -> scrollToSelected());
        }

        // Returns the chosen row index, or -1 when none was chosen.
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull RecomImgViewHolder holder, int position) {
        holder.bind(titles.get(position));
        // Shared listeners are set again on each bind; they need no position because dispatch
        // looks it up from the view.
        holder.bindListeners(RecomImgVerticalAdapter.this);
    }

    public static class RecomImgViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;      //名称
        /**
         * Target for the Glide load of the entry's picture.
         */
        private ImageView imageView;  //对应图标

        public RecomImgViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.recom_img_item_textv);
            imageView = itemView.findViewById(R.id.recom_img_img_textv);
        }

        /**
         * 绑定事件到adapter
         *
         * @param adapter 推荐
         */
        public void bindListeners(RecomImgVerticalAdapter adapter) {
            itemView.setOnClickListener(adapter.clickListener);
            itemView.setOnFocusChangeListener(adapter.focusListener);
            itemView.setOnKeyListener(adapter.keyListener);
            itemView.setOnLongClickListener(adapter.longClickListener);
        }

        /**
         * 绑定数据源
         */
        public void bind(TitleData data) {
            // A null entry leaves the name and picture from any earlier bind in place.
            if (data != null) {

                nameView.setText(data.getShowName());

                final String img = data.getImg();

                // With a null or empty img no load starts, and a recycled row's earlier load and
                // picture are cleared.
                if(!TextUtils.isEmpty(img)) {
                    HostUtil host = HostUtil.Ins();
                    // The URL is the current data host followed directly by img, with no separator
                    // added, so any separator has to be part of one of them.
                    final String url = String.format("%s%s", host.getCurDataHost(), img);
                    MLog.d(TAG, "img=" + url);
                    // Glide ties the request to this image view, so a later load or clear on the
                    // same recycled view replaces it.
                    Glide.with(imageView.getContext()).load(url).into(imageView);
                } else {
                    Glide.with(imageView.getContext()).clear(imageView);
                }
            }
        }
    }

    /**
     * After this, getItemCount is zero, listener add and delete do nothing, and events from rows
     * still shown stop at the cleared adapter reference.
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
            // Adds only a non-null listener not already present by equals; after release the null
            // list makes this do nothing.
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
            // Removes the first equal entry; unknown listeners and calls after release are
            // ignored.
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
    public RecomImgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout parameters.
        final View view = inflater.inflate(R.layout.recom_img_vertical_item, parent, false);

        final RecomImgViewHolder holder = new RecomImgViewHolder(view);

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
        // selectedPosition is read when the posted task runs, so a newer setTitles call in between
        // changes the target row.
        recyclerView.scrollToPosition(selectedPosition);
    }

    public TitleData getTitle(int pos) {
        TitleData result = null;

        // Bounds-checked read: with four titles, pos 4 or -1 gives null and pos 3 gives the last
        // entry.
        if(pos >= 0 && getItemCount() > pos) {
            result = titles.get(pos);
        }

        return result;
    }
}
