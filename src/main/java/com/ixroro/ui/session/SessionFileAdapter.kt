/*
 * Lists files by name, one row each; a tap on a row hands that row's File to itemClicks, and
 * setData replaces the list and redraws every row.
 */
package com.ixroro.ui.session

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixroro.R
import com.ixroro.models.File
import com.ixroro.utils.extensions.inflate

class SessionFileAdapter(
    private val itemClicks: (File) -> Unit
) : RecyclerView.Adapter<SessionFileAdapter.FileItem>() {

    private var data = listOf<File>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FileItem(parent.inflate(R.layout.session_file_row))

    override fun onBindViewHolder(holder: FileItem, position: Int) {
        val file = data[position]
        holder.itemView.findViewById<TextView>(R.id.text_file_name).text = file.name
        // Set on every bind, so a recycled row reports the file it now shows and not the one it
        // showed before.
        holder.itemView.setOnClickListener { itemClicks(file) }
    }

    override fun getItemCount() = data.size

    fun setData(data: List<File>) {
        this.data = data
        notifyDataSetChanged()
    }

    class FileItem(rootView: View) : RecyclerView.ViewHolder(rootView)
}
