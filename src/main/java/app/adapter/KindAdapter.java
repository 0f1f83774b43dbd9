/*
 * Shows a list of Kind entries as single-text rows in a RecyclerView, one row per element of the
 * public kinds list. Rows are inflated from kind_item and get each entry's show name. On every
 * bind, each row also has its click, focus, key and long-click listeners cleared. Listener add and
 * remove act only on an existing list and skip duplicates.
 */
package app.adapter;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galroro.R;
import com.selvarel.datas.Kind;
import com.rendara.listeners.OnAdapterItemListener;

import java.util.List;

public class KindAdapter extends RecyclerView.Adapter<KindAdapter.KindViewHolder> {
    /**
     * Public and may be null; a null list makes getItemCount report zero, so onBindViewHolder is
     * never reached with it.
     */
    public List<Kind> kinds;

    private List<OnAdapterItemListener> adapterItemListeners;        //adapter类型listener
    private RecyclerView recyclerView;      //对应应用的recyclerview对象

    private static class KindClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
        }
    }

    private static class KindFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
        }
    }

    private static class KindKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

            // Returning false leaves the key unconsumed, so the view's default key handling still
            // runs.
            return false;
        }
    }

    /**
     * long click监听
     */
    private static class KindLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {

            // Returning true reports the long press as consumed.
            return true;
        }
    }

    public static class KindViewHolder extends RecyclerView.ViewHolder {

        private TextView kindNameView;      //视图

        public KindViewHolder(View itemView) {
            super(itemView);
            kindNameView = itemView.findViewById(R.id.kind_name);
        }

        /**
         * 解除Adapter的listeners
         *
         * @param adapter 数据adapter
         */
        public void unbindListeners(KindAdapter adapter) {
            // Removes every listener left on a reused row view; the adapter argument is not read.
            itemView.setOnClickListener(null);
            itemView.setOnFocusChangeListener(null);
            itemView.setOnKeyListener(null);
            itemView.setOnLongClickListener(null);
        }

        /**
         * 绑定对应的名称与显示
         *
         * @param kind 节目类型
         */
        public void bind(Kind kind) {
            kindNameView.setText(kind.getShowName());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull KindViewHolder holder, int position) {
        holder.bind(kinds.get(position));
        // Runs after bind on every bind, so no bound row carries click, focus, key or long-click
        // callbacks.
        holder.unbindListeners(KindAdapter.this);
    }

    /**
     * 增加adapterListener事件
     *
     * @param listener 自定义回调
     */
    public void addAdapterItemListener(OnAdapterItemListener listener) {
        if (listener != null) {
            // Adds only when the list exists and does not already hold an equal listener, so
            // adding the same callback twice keeps one entry.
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
            // Removes the first equal entry; a listener not in the list, or a null list, is
            // ignored.
            if (adapterItemListeners != null && adapterItemListeners.indexOf(listener) >= 0) {
                adapterItemListeners.remove(listener);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stores the RecyclerView passed in for later use by this adapter.
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public KindViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout parameters.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.kind_item, viewGroup, false);
        return new KindViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return kinds == null ? 0 : kinds.size();
    }

}
