/*
 * Feeds DirectoryViewModel's directory rows into a RecyclerView through DirectoryItem holders. It
 * passes a single click callback and one shared CompositeDisposable to every holder.
 */
package com.ixroro.ui.directory

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixroro.R
import com.ixroro.utils.extensions.inflate

import io.reactivex.disposables.CompositeDisposable

class DirectoryItemsAdapter (
 private val clickAction: ((DirectoryViewModel.DirectoryItemData) -> Unit)
) :RecyclerView.Adapter<DirectoryItem>(){

    /**
     * Shared by every holder created here, so every row's click subscription is held in this one
     * composite.
     */
    private val disposables =
        CompositeDisposable()

    /**
     * Starts empty, so the list shows no rows until setData is first called.
     */
    private var data: List<DirectoryViewModel.DirectoryItemData> = emptyList()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DirectoryItem {
        return DirectoryItem(
            disposables,
            clickAction,
            parent.inflate(R.layout.directory_row)
        )
    }

    override fun onBindViewHolder(
        holder: DirectoryItem,
        position: Int
    ) {
        holder.bindData(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setData(data: List<DirectoryViewModel.DirectoryItemData>) {
        this.data = data
        // Replaces the whole list and rebinds every visible row, and each rebind swaps that row's
        // click subscription.
        notifyDataSetChanged()
    }
}
