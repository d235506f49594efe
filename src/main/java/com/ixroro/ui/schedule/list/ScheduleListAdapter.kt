/*
 * Drives a two-page list where each page holds its own nested session list. Page 0 shows the full
 * schedule and page 1 the user's own schedule. Callers push each page's rows through the two
 * setters, which store the list and refresh only that page. Binding then hands the stored rows to
 * the holder, along with an empty message chosen for that page.
 */
package com.ixroro.ui.schedule.list

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixroro.R
import com.ixroro.models.session.Session
import com.ixroro.ui.schedule.ScheduleItemData
import com.ixroro.utils.extensions.inflate

internal class ScheduleListAdapter(
    private val clickAction: ((Session) -> Unit)? = null,
    private val scrollEndAction: ((Boolean) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var scheduleData: List<ScheduleItemData> = listOf()
    private var myScheduleData: List<ScheduleItemData> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ScheduleListViewHolder(parent.inflate(R.layout.schedule_session_list_row), clickAction).also {
            it.itemView.findViewById<RecyclerView>(R.id.list_sessions).addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // canScrollVertically(-1) is false when the nested list sits at its top, so
                    // scrollEndAction receives true there and false otherwise, on every scroll
                    // state change.
                    val moveUp = recyclerView.canScrollVertically(-1)
                    scrollEndAction?.invoke(!moveUp)
                }
            })
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (position) {
            0 -> (holder as? ScheduleListViewHolder)?.bindData(scheduleData, R.string.schedule_no_result_message)
            else -> (holder as? ScheduleListViewHolder)?.bindData(myScheduleData, R.string.schedule_empty_my_sched)
        }
    }

    override fun getItemCount(): Int {
        // The count is fixed at two pages whatever the data holds, so an empty list still gets a
        // page that shows its empty message.
        return 2
    }

    fun setScheduleData(data: List<ScheduleItemData>) {
        scheduleData = data
        notifyItemChanged(0)
    }

    fun setMyScheduleData(data: List<ScheduleItemData>) {
        myScheduleData = data
        notifyItemChanged(1)
    }

}
