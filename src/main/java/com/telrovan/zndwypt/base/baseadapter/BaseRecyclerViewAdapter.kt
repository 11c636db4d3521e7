/*
 * Base adapter that routes a tap on any bound item to one optional listener. A subclass that
 * overrides onBindViewHolder must call super, or its items get no click handler.
 */
package com.telrovan.zndwypt.base.baseadapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerViewAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    /** Hands a click on the item to the listener with its list and position. */
    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.itemView.setOnClickListener {
            // adapterPosition is read at tap time, not bind time, so it follows later inserts; it
            // is -1 once the item is gone.
            onItemClickListener?.onItemClick(it.parent as RecyclerView, it, holder.adapterPosition)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(parent: RecyclerView, view: View, position: Int)
    }
}
