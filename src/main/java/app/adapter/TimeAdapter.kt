/*
 * Binds EpgObj items into chanRv, sizing each item by its duration and padding the first and last
 * items to half of chanRv's width. Key and focus events from every bound item are passed to the
 * optional outside listeners, and some keys are consumed here. selectIndex scrolls chanRv to a
 * clamped position and gives that item focus. If the item has no view holder yet, it asks for
 * focus again after the next posted frame.
 */
package app.adapter

import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galroro.R
import com.selvarel.datas.EpgObj
import base.BaseListAdapter
import listener.OnItemFocusChangeListener
import listener.OnItemKeyListener

class TimeAdapter(private val chanRv: RecyclerView) :
    BaseListAdapter<EpgObj, BaseViewHolder>(R.layout.time_item) {

    private var onItemKeyListener: OnItemKeyListener? = null
    var onItemFocusChangeListener: OnItemFocusChangeListener? = null
    var selectedPosition = 0

    fun setOnItemKeyListener(listener: OnItemKeyListener?) {
        onItemKeyListener = listener
    }

    /**
     * Returns null and requests no focus when the position has no bound holder, for example when
     * it is off-screen.
     */
    private fun requestItemFocus(position: Int): BaseViewHolder? {
        System.out.println("selMVHolder.requestFocus")
        val view =
            chanRv.findViewHolderForAdapterPosition(position) as BaseViewHolder?
        view?.itemView?.requestFocus()
        return view
    }

    override fun convert(holder: BaseViewHolder, item: EpgObj) {
        Log.d("TimeAdapter convert ", "item = " + item)
        val epgno = holder.getView<TextView>(R.id.epgno)
        val view = holder.itemView
        // 布局params
        val layoutParams =
            view.layoutParams
        // 动态设置宽度 计算
        val width: Int = if (holder.absoluteAdapterPosition == 0) {
            (chanRv.width / 2 - context.resources.getDimension(R.dimen.dimens_1pt)).toInt()
        } else if (holder.absoluteAdapterPosition == this.itemCount - 1) {
            (chanRv.width / 2 - context.resources.getDimension(R.dimen.dimens_1pt)).toInt()
        } else {
            // Width is the duration divided by 8: an end-minus-play gap of 800 gives 100 px. A
            // zero, negative or truncated-to-zero result falls back to dimens_100pt.
            val abs = (item.endTimestamp - item.playTimestamp.toLong()) / 8
            if (abs.toInt() <= 0) {
                context.resources.getDimension(R.dimen.dimens_100pt).toInt()
            } else {
                abs.toInt()
            }
        }
        // The first and last positions instead take half of chanRv's width minus 1pt.
        layoutParams.width = width
        System.out.println("width = " + width + " , 计算 = " + (item.endTimestamp - item.playTimestamp.toLong()))


        //设置按键监听
        holder.itemView.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP) {
                // Key-up events are neither forwarded nor consumed, so the listener sees only down
                // and other actions.
                return@setOnKeyListener false
            }
            // The listener runs before the key-specific handling below, so it still receives left
            // and right presses that are consumed afterwards.
            onItemKeyListener?.onItemKey(
                v,
                holder.layoutPosition,
                event,
                keyCode
            )
            when (keyCode) {
                // Consuming left and right stops the default focus search from moving between
                // items.
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> return@setOnKeyListener true
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    println("ChanAdapter KEYCODE_DPAD_DOWN adapterPosition" + holder.adapterPosition)
                    println("ChanAdapter KEYCODE_DPAD_DOWN itemCount " + itemCount)
                    // Down is consumed only on the last item. On other items it falls through to
                    // false, so the default handling continues.
                    if (holder.adapterPosition == itemCount - 1) return@setOnKeyListener true
                }
            }
            false
        }
        holder.itemView.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onItemFocusChangeListener?.onItemFocusChange(
                v, holder.layoutPosition,
                hasFocus
            )
        }


    }


    //设置选中 没滑动至position 设置滑动到中间位置
    fun selectIndex(index: Int, smooth: Boolean) {
        println("setSelection index = $index")
        // A negative or too-large index, which includes any index on an empty list, falls back to
        // 0.
        val scrollToPosition = if (index < 0 || index >= itemCount) 0 else index
        val holder =
            chanRv.findViewHolderForAdapterPosition(scrollToPosition) as BaseViewHolder?
        if (holder != null) {
            println("itemView.requestFocus")
            // Smooth mode offsets the target by half of chanRv's width from the list start instead
            // of using a plain scroll.
            if (smooth) (chanRv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(scrollToPosition, chanRv.width / 2)
            else chanRv.scrollToPosition(scrollToPosition)
            holder.itemView.requestFocus()
        } else {
            if (smooth) (chanRv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(scrollToPosition, chanRv.width / 2)
            else chanRv.scrollToPosition(scrollToPosition)
            // Focus is retried after the scroll has been posted. If the holder is still absent
            // then, requestItemFocus does nothing.
            chanRv.post {
                requestItemFocus(scrollToPosition)
            }
        }

    }


}
