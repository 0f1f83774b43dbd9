/*
 * Binds category (Kind) rows with a background that marks selectedPosition, a name, and an icon
 * shown only for the favourites and "all" categories. focusPosition moves focus to a row and makes
 * it the selected one once that row's holder is found. highlightSelected and resetSelected repaint
 * the selected row without rebinding. Clicks, key-down events and focus changes go to listeners
 * set from outside; right is swallowed, and down stops at the last row.
 */
package app.adapter

import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galroro.R
import com.selvarel.datas.Kind
import com.chad.library.adapter.base.BaseQuickAdapter
import listener.OnItemClickListener
import listener.OnItemFocusChangeListener
import listener.OnItemKeyListener

class KindAdapter(recyclerView: RecyclerView) : BaseQuickAdapter<Kind, BaseViewHolder>(R.layout.new_kind_item){

    private var clickListener: OnItemClickListener? = null
    private var keyListener: OnItemKeyListener? = null
    private var focusListener: OnItemFocusChangeListener? = null
    /**
     * The only row drawn with the active background at bind time; changed by a successful
     * focusPosition and by setSelectedPosition.
     */
    private var selectedPosition = 0

    /**
     * Out-of-range positions are ignored entirely, leaving both focus and selection unchanged.
     */
    fun focusPosition(pos:Int) {
        if(pos <0 || pos >= itemCount){
            return
        }
        // selectedPosition is updated only when a holder is found, either now or in the posted
        // retry; if both lookups are null, nothing changes.
        val selMVHolder = recyclerView.findViewHolderForAdapterPosition(pos)
        if (selMVHolder != null) {
            selectedPosition = pos
            selMVHolder.itemView.requestFocus()
        } else {
            // Without a holder now, scrollToPosition is called and the lookup is retried from the
            // view's message queue.
            recyclerView.scrollToPosition(pos)
            recyclerView.post(Runnable {
                // 判断当前有选中项，而且ItemView有效才进行操作
                val selMVHolder = recyclerView.findViewHolderForAdapterPosition(pos)
                if (selMVHolder != null) {
                    selectedPosition = pos
                    selMVHolder.itemView.requestFocus()
                }

            })
        }
    }


    override fun convert(holder: BaseViewHolder, item: Kind) {
        val kindName = holder.getView<TextView>(R.id.kind_name)
        val kindImg = holder.getView<ImageView>(R.id.kind_img)
        // A background is set in both branches because views are recycled; otherwise a reused view
        // could keep the active background from another position.
        if(holder.absoluteAdapterPosition != selectedPosition){
            holder.itemView.apply {
                this.background = this@KindAdapter.context.getDrawable(R.drawable.new_kind_item_bg)
            }
        }else{
            holder.itemView.apply {
                this.background = this@KindAdapter.context.getDrawable(R.drawable.kind_item_activte_bg)
            }
        }
        val strName = item.showName
        println("kindName = "+strName)
        kindName.text = strName
        // Favourites and "all" are recognised by comparing showName with the localised sc_tv and
        // all_tv strings, so changing either text changes which row gets an icon.
        if (strName== context.resources.getString(R.string.sc_tv)){

            kindImg.visibility = View.VISIBLE
            kindImg.setImageDrawable(context.resources.getDrawable(R.drawable.fav_icon, null))
        }else if(strName== context.resources.getString(R.string.all_tv)){
            kindImg.visibility = View.VISIBLE
            kindImg.setImageDrawable(context.resources.getDrawable(R.drawable.all_live_icon, null))

        }else{
            // The icon is hidden for every other category, so a recycled view does not keep a
            // previous icon.
            kindImg.visibility = View.GONE
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                clickListener?.onItemClick(v, holder.absoluteAdapterPosition)
            }
        })
        holder.itemView.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Key-up passes through unhandled; only key-down reaches the listener and the
                // checks below.
                if (event.action==KeyEvent.ACTION_UP){
                    return false
                }
                getOnItemKeyListener()?.onItemKey(v, holder.layoutPosition, event, keyCode)

                when (keyCode) {
                    // Right is consumed, so the default focus search cannot move focus sideways
                    // out of the category list.
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        return true
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // Example: with 6 kinds, Down on position 5 is consumed, while on
                        // positions 0 to 4 the handler returns false and default focus search
                        // continues.
                        if (holder.adapterPosition == itemCount - 1) {
                            // 阻止焦点移动到下一个item
                            return true
                        }
                    }
                }

                return false
            }
        })
        holder.itemView.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                getOnItemFocusChangeListener()?.onItemFocusChange(v, holder.layoutPosition,  hasFocus)
            }

        })

    }
    /**
     * Repaints only while the selected row has a holder; otherwise convert applies the active
     * background when that row is next bound.
     */
    fun highlightSelected() {
        recyclerView.findViewHolderForAdapterPosition(selectedPosition)?.itemView?.apply {
            this.background = this@KindAdapter.context.getDrawable(R.drawable.kind_item_activte_bg)
        }
    }

    fun resetSelected() {
        recyclerView.findViewHolderForAdapterPosition(selectedPosition)?.itemView?.apply {
            this.background = this@KindAdapter.context.getDrawable(R.drawable.new_kind_item_bg)
        }
    }
    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.clickListener = listener
    }
    /**
     * Has the same effect as setOnItemFocusChangeListener; both write the single focusListener
     * field, so the last call wins.
     */
    fun setOnItemFocusChange(listener: OnItemFocusChangeListener?) {
        this.focusListener = listener
    }
    fun setOnItemFocusChangeListener(listener: OnItemFocusChangeListener?) {
        this.focusListener = listener
    }
    /**
     * Has the same effect as setOnItemKeyListener; both write keyListener, so the last call wins.
     */
    fun setOnItemKey(listener: OnItemKeyListener?) {
        this.keyListener = listener
    }
    fun setOnItemKeyListener(listener: OnItemKeyListener?) {
        this.keyListener = listener
    }
    fun getOnItemFocusChangeListener(): OnItemFocusChangeListener? = focusListener
    fun getOnItemKeyListener(): OnItemKeyListener? = keyListener

    fun getSelectedPosition() = selectedPosition
    fun setSelectedPosition(pos: Int){
        selectedPosition = pos
    }
}
