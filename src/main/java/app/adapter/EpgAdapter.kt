/*
 * Shows a program guide as day header rows (type 0) that expand in place into program rows (type
 * 1) built from the header's epgList. toggleEpgExpand holds all expand state: selectedHolder shows
 * the open header, and expandStart..expandEnd are the adapter positions of its inserted rows, so
 * at most one day is open at a time. Choosing another header removes the old block before
 * inserting the new one directly below the chosen header. Program rows forward clicks with their
 * position, and every row forwards key-down events to the outside key listener before handling
 * left, center/enter and down itself.
 */
package app.adapter

import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galroro.R
import com.selvarel.datas.SamedayEpgBean
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import listener.OnItemClickListener
import listener.OnItemFocusChangeListener
import listener.OnItemKeyListener

class EpgAdapter(recyclerView: RecyclerView): BaseMultiItemQuickAdapter<SamedayEpgBean, BaseViewHolder>() {
    private var clickListener: OnItemClickListener? = null
    private var focusListener: OnItemFocusChangeListener? = null
    private var keyListener: OnItemKeyListener? = null

    /**
     * Holder that last showed the header whose program rows are currently inserted (the row at
     * expandStart - 1), or null when none is open; a recycled holder may show another day, so
     * close and switch compare positions, not holders.
     */
    private var selectedHolder: BaseViewHolder? = null
    /**
     * Inclusive range of inserted rows; for example, a header at position 2 with 5 programs gives
     * expandStart 3 and expandEnd 7.
     */
    private var expandStart = 0
    private var expandEnd = 0
    /**
     * Program times are epoch seconds, multiplied by 1000 before formatting as 24-hour HH:mm in
     * the device's default time zone.
     */
    private var timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
    /**
     * These view types must match the itemType values used in toggleEpgExpand: 0 for day headers
     * and 1 for the generated program rows.
     */
    init {
        addItemType(0, R.layout.fold_epg_item)
        addItemType(1, R.layout.new_epg_item)
    }

    fun toggleEpgExpand(item: SamedayEpgBean,holder: BaseViewHolder) {
        println("onClick "+itemCount)
        val epgArrow = holder.getView<ImageView>(R.id.epg_arrow_img)
        // Current time in seconds, compared against each program's endTimestamp to find the one on
        // air.
        var curTimeS = System.currentTimeMillis()/1000
        if(selectedHolder ==null){
            epgArrow.setImageDrawable(context.resources.getDrawable(R.drawable.down_arrow_icon, null))
            var temList = ArrayList<SamedayEpgBean>()
            // Builds one type-1 row per program, with the title in sameDay, the whole list in
            // epgList and a "start-end" range in desc.
            for (i in 0 until item.epgList.size){
                val epgBean = SamedayEpgBean()
                epgBean.setItemType(1)
                epgBean.sameDay = item.epgList[i].title
                epgBean.epgList = item.epgList
                epgBean.desc = timeFormat.format(Date(item.epgList[i].playTimestamp.toLong() * 1000))+"-"+timeFormat.format(Date(item.epgList[i].endTimestamp.toLong() * 1000))
                temList.add(epgBean)
            }
            // Only the first program in list order whose end lies after now gets the on-air
            // suffix; for example, at 10:30 with programs ending 10:00, 11:00 and 12:00, the 11:00
            // one is marked. If every program has ended, no row is marked.
            for (i in 0 until temList.size){
                val epgBean = temList[i]
                val endTimeL = item.epgList[i].endTimestamp.toLong()
                if(curTimeS<endTimeL){
                    epgBean.desc = timeFormat.format(Date(item.epgList[i].playTimestamp.toLong() * 1000))+"-"+timeFormat.format(Date(item.epgList[i].endTimestamp.toLong() * 1000))+context.resources.getString(R.string.on_air)
                    break
                }
            }

            // Rows are inserted right after the header, so the header keeps its position and the
            // recorded range covers exactly the new rows.
            addData(holder.absoluteAdapterPosition+1,temList)

            expandStart = holder.absoluteAdapterPosition+1
            expandEnd = holder.absoluteAdapterPosition + temList.size
            println("onClick "+itemCount)
            selectedHolder = holder
        }else if(expandStart == holder.absoluteAdapterPosition+1){
            epgArrow.setImageDrawable(context.resources.getDrawable(R.drawable.up_arrow_icon, null))

            // The loop runs expandEnd - expandStart + 1 times and always removes at expandStart,
            // because each removal shifts the following rows up; this deletes exactly the inserted
            // block.
            for (i in expandStart..expandEnd){
                remove(expandStart)
            }
            selectedHolder = null
        }else{
            if(expandStart != holder.absoluteAdapterPosition+1){
                selectedHolder!!.getView<ImageView>(R.id.epg_arrow_img).setImageDrawable(context.resources.getDrawable(R.drawable.up_arrow_icon, null))
                for (i in expandStart..expandEnd){
                    remove(expandStart)
                }
                epgArrow.setImageDrawable(context.resources.getDrawable(R.drawable.down_arrow_icon, null))
                var temList = ArrayList<SamedayEpgBean>()
                for (i in 0 until item.epgList.size){
                    val epgBean = SamedayEpgBean()
                    epgBean.setItemType(1)
                    epgBean.sameDay = item.epgList[i].title
                    epgBean.epgList = item.epgList
                    epgBean.desc = timeFormat.format(Date(item.epgList[i].playTimestamp.toLong() * 1000))+"-"+timeFormat.format(Date(item.epgList[i].endTimestamp.toLong() * 1000))
                    temList.add(epgBean)
                }
                for (i in 0 until temList.size){
                    val epgBean = temList[i]
                    val endTimeL = item.epgList[i].endTimestamp.toLong()
                    if(curTimeS<endTimeL){
                        epgBean.desc = timeFormat.format(Date(item.epgList[i].playTimestamp.toLong() * 1000))+"-"+timeFormat.format(Date(item.epgList[i].endTimestamp.toLong() * 1000))+context.resources.getString(R.string.on_air)
                        break
                    }
                }

                // The header position is read again after the removals rather than cached, so the
                // insert is based on the header's position after the old block is gone.
                addData(holder.absoluteAdapterPosition+1,temList)

                expandStart = holder.absoluteAdapterPosition+1
                expandEnd = holder.absoluteAdapterPosition + temList.size
                selectedHolder = holder
            }
        }
    }
    override fun convert(holder: BaseViewHolder, item: SamedayEpgBean) {
        // Every row's view carries its holder as its tag, so the holder can be reached from the
        // View passed to listeners.
        holder.itemView.tag = holder
        when (item.itemType) {
            0 -> {
                holder.getView<TextView>(R.id.epg_time_text_v).text = item.sameDay
                // A recycled header shows the arrow of its own day, and the open day's arrow is
                // reset through the holder that shows it now.
                val open = selectedHolder != null && expandStart == holder.absoluteAdapterPosition+1
                if (open) selectedHolder = holder
                holder.getView<ImageView>(R.id.epg_arrow_img).setImageDrawable(context.resources.getDrawable(if (open) R.drawable.down_arrow_icon else R.drawable.up_arrow_icon, null))
                // Headers toggle when clicked, while program rows report clicks outward with their
                // adapter position instead.
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        toggleEpgExpand(item,holder)
                    }
                })
                // Focus changes are forwarded only for header rows.
                holder.itemView.setOnFocusChangeListener(object : View.OnFocusChangeListener {
                    override fun onFocusChange(v: View, hasFocus: Boolean) {
                        getOnItemFocusChangeListener()?.onItemFocusChange(v, holder.layoutPosition,  hasFocus)
                    }

                })
            }
            1 -> {
                val mTextView = holder.getView<TextView>(R.id.epg_name)
                val mDescTV = holder.getView<TextView>(R.id.epg_desc)
                mTextView.text = item.sameDay
                mDescTV.text = item.desc
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        clickListener?.onItemClick(v,holder.absoluteAdapterPosition)
                    }
                })
            }
        }
        holder.itemView.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Unlike the other adapters, key-up is consumed here, so it never reaches the
                // view's default handling.
                if (event.action==KeyEvent.ACTION_UP){
                    return true
                }

                keyListener?.onItemKey(v, holder.layoutPosition, event, keyCode)
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        return true
                    }
                    // Center/enter is consumed on every row, but only headers toggle; on program
                    // rows this handler takes no action.
                    KeyEvent.KEYCODE_DPAD_CENTER,KeyEvent.KEYCODE_ENTER->{
                        if(item.itemType == 0){
                            toggleEpgExpand(item,holder)
                        }
                        return true
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // Down on the last row is consumed; on other rows, returning false lets
                        // the default focus search continue.
                        if (holder.absoluteAdapterPosition == itemCount - 1) {
                            // 阻止焦点移动到下一个item
                            return true
                        }
                    }
                }
                return false
            }
        })

    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.clickListener = listener
    }

    fun setOnItemFocusChangeListener(listener: OnItemFocusChangeListener?) {
        this.focusListener = listener
    }
    fun setOnItemKeyListener(listener: OnItemKeyListener?) {
        this.keyListener = listener
    }

    fun getOnItemFocusChangeListener(): OnItemFocusChangeListener? = focusListener
    /**
     * Resets only the open header's arrow and clears selectedHolder; the inserted rows and
     * expandStart/expandEnd are left as they are, so the next toggle treats any header as a first
     * open.
     */
    fun collapseExpanded() {
        selectedHolder?.apply {
            this.getView<ImageView>(R.id.epg_arrow_img).setImageDrawable(context.resources.getDrawable(R.drawable.up_arrow_icon, null))
            selectedHolder = null
        }
    }
}
