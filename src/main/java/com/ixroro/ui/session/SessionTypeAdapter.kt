/*
 * Lists title and value pairs, one row each; setData replaces the list and redraws every row.
 */
package com.ixroro.ui.session

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixroro.R
import com.ixroro.utils.extensions.inflate

class SessionTypeAdapter : RecyclerView.Adapter<SessionTypeAdapter.TypeItem>() {

    private var data = listOf<TypeItemData>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TypeItem(parent.inflate(R.layout.session_type_row))

    override fun onBindViewHolder(holder: TypeItem, position: Int) = holder.bindData(data[position])

    override fun getItemCount() = data.size

    fun setData(data: List<TypeItemData>) {
        this.data = data
        // There is no diffing: every change rebinds all visible rows.
        notifyDataSetChanged()
    }

    class TypeItem(rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun bindData(data: TypeItemData) {
            itemView.findViewById<TextView>(R.id.text_type_title).text = data.title
            // A null value shows as empty text, since TextView treats null as an empty string.
            itemView.findViewById<TextView>(R.id.text_type_value).text = data.value
        }
    }
}
