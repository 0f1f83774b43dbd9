/*
 * Binds Channel rows for a remote-driven list, showing number and name, a playing marker when the
 * item equals AppMain.curChal, a favourite marker, and a logo loaded with Glide from the current
 * data host plus the item's logo path (its icon). Each bound row gets a key listener that first forwards
 * key-down events to the outside OnItemKeyListener. It then swallows left and right and wraps up
 * and down focus at the list ends through focusPosition. selectedPosition is set only from
 * outside, and highlightSelected and resetSelected repaint that row's background only while it has
 * a holder.
 */
package app.adapter

import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galroro.R
import com.rendara.utils.HostUtil
import com.utils.AppMain
import app.data.Channel
import com.chad.library.adapter.base.BaseQuickAdapter
import listener.OnItemFocusChangeListener
import listener.OnItemKeyListener

class ChanAdapter(recyclerView: RecyclerView) : BaseQuickAdapter<Channel, BaseViewHolder>(R.layout.channel_item){
    private var focusListener: OnItemFocusChangeListener? = null
    private var keyListener: OnItemKeyListener? = null
    /**
     * Row that highlightSelected and resetSelected repaint; starts at 0 and changes only through
     * setSelectedPosition, never through focus or key handling.
     */
    private var selectedPosition = 0


    override fun convert(holder: BaseViewHolder, item: Channel) {
        val chanName = holder.getView<TextView>(R.id.chan_name)
        val chanImg = holder.getView<ImageView>(R.id.chan_img)
        val imgPlayTag = holder.getView<ImageView>(R.id.imgPlayTag)
        val imgFavTag = holder.getView<ImageView>(R.id.imgFavTag)
        chanName.text = "${item.order}.${item.name}"
        val curChal = AppMain.curChal
        // The check relies on Channel's equality, so the marker follows whatever that defines;
        // when nothing is playing, no row shows it.
        if (curChal!=null && curChal == item){
            imgPlayTag.visibility = View.VISIBLE
        }else{
            imgPlayTag.visibility = View.GONE
        }
        if (item.isFavorite){
            imgFavTag.visibility = View.VISIBLE
        }else{
            imgFavTag.visibility = View.GONE
        }

        // The URL is the plain concatenation of the current data host and item.icon, and
        // R.drawable.icon is passed to both chained calls before the target image view.
        Glide.with(holder.itemView.context)
            .load(HostUtil.Ins().getCurDataHost() + item.icon)
            .placeholder(R.drawable.icon)
            .error(R.drawable.icon)
            .into(chanImg)
        // Listeners are reassigned on every bind, so a recycled view always reports the position
        // of the item it currently shows.
        holder.itemView.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
                // Key-up is returned unhandled, so the outside listener and the checks below only
                // ever see key-down events, including repeats.
                if (event.action==KeyEvent.ACTION_UP){
                    return false
                }
                // The outside listener runs before the adapter's own handling, and its result does
                // not change what this method returns.
                keyListener?.onItemKey(view, holder.layoutPosition, event, keyCode)

                when (keyCode) {
                    // Left and right are consumed on every row, so the default focus search never
                    // moves focus sideways out of a row.
                    KeyEvent.KEYCODE_DPAD_LEFT -> {

                        return true
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {


                        return true
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        println("ChanAdapter KEYCODE_DPAD_DOWN adapterPosition${holder.adapterPosition}")
                        println("ChanAdapter KEYCODE_DPAD_DOWN itemCount ${itemCount}")
                        // Example: with 10 rows, Down on position 9 calls focusPosition(0) and
                        // consumes the key; on any other row, returning false lets the default
                        // focus search move down.
                        if (holder.absoluteAdapterPosition == itemCount - 1) {
                            // 已是最后一个item，焦点回到第一个item
                            focusPosition(0)
                            return true
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        // Up on the first row wraps to the last; with 10 rows this calls
                        // focusPosition(9).
                        if (holder.absoluteAdapterPosition == 0) {
                            focusPosition(itemCount - 1)
                            return true
                        }
                    }
                }

                return false
            }
        })

        holder.itemView.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                // layoutPosition is reported, which can differ from the adapter position while
                // updates are still pending.
                getOnItemFocusChangeListener()?.onItemFocusChange(v, holder.layoutPosition,  hasFocus)
            }

        })


    }

    fun setOnItemFocusChangeListener(listener: OnItemFocusChangeListener?) {
        this.focusListener = listener
    }

    fun setOnItemKeyListener(listener: OnItemKeyListener?) {
        this.keyListener = listener
    }
    fun getOnItemFocusChangeListener(): OnItemFocusChangeListener? = focusListener

    fun getSelectedPosition() = selectedPosition
    fun setSelectedPosition(pos: Int){
        selectedPosition = pos
    }
    /**
     * Nothing happens when the result for selectedPosition is null, and convert never sets a
     * background, so a row bound later does not get the highlight.
     */
    fun highlightSelected() {
        recyclerView.findViewHolderForAdapterPosition(selectedPosition)?.itemView?.apply {
            this.background = this@ChanAdapter.context.getDrawable(R.drawable.kind_item_activte_bg)
        }
    }

    fun resetSelected() {
        recyclerView.findViewHolderForAdapterPosition(selectedPosition)?.itemView?.apply {
            this.background = this@ChanAdapter.context.getDrawable(R.drawable.new_kind_item_bg)
        }
    }
    /**
     * Out-of-range targets fall back to 0; for example, focusPosition(-1) and
     * focusPosition(itemCount) both aim at the first row.
     */
    fun focusPosition(pos:Int) {
        var selPos = pos
        if(pos <0 || pos >= itemCount){
            selPos = 0
        }
        // If a holder is available now, its view takes focus directly; otherwise scrollToPosition
        // is called with selPos and the lookup is retried later.
        val selMVHolder = recyclerView.findViewHolderForAdapterPosition(selPos)
        // 判断当前有选中项，而且ItemView有效才进行操作
        if (selMVHolder != null) {
            println("itemView.requestFocus")
            selMVHolder.itemView.requestFocus()
        } else {
            // 如果当前无选中项，让其自动获取焦点
            recyclerView.scrollToPosition(selPos)
            // The posted runnable runs after work already queued on the view, and if the lookup is
            // still null, nothing takes focus.
            recyclerView.post(Runnable {
                println("selMVHolder.requestFocus")
                val selMVHolder = recyclerView.findViewHolderForAdapterPosition(selPos)
                // 判断当前有选中项，而且ItemView有效才进行操作
                selMVHolder?.itemView?.requestFocus()
            })
        }
    }
}
