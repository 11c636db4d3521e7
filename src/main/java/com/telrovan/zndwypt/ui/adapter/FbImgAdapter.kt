/*
 * Adapter for a grid of image tiles. Each tile fills its cell's width and is a quarter of the
 * screen width tall; it shows either the add icon or a Glide-loaded image from the path at that
 * index.
 */
package com.telrovan.zndwypt.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.telrovan.zndwypt.base.baseadapter.BaseRecyclerViewAdapter

/**
 * The feedback images: item 0 is the add tile, the others are picked image paths.
 */
class FbImgAdapter(private val context: Context, private val items: ArrayList<String>) :
    BaseRecyclerViewAdapter<FbImgAdapter.Holder>() {

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val size = parent.resources.displayMetrics.widthPixels / 4
        return Holder(ImageView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
            scaleType = ImageView.ScaleType.CENTER_CROP
        })
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Calling super wires the tap listener from the base adapter.
        super.onBindViewHolder(holder, position)
        if (position == 0) {
            holder.image.setImageResource(android.R.drawable.ic_input_add)
        } else {
            Glide.with(context).load(items[position]).into(holder.image)
        }
    }

    override fun getItemCount() = items.size

    /**
     * position indexes items directly; a position above items.size throws
     * IndexOutOfBoundsException.
     */
    fun addItem(item: String, position: Int) {
        items.add(position, item)
        notifyItemInserted(position)
    }
}
