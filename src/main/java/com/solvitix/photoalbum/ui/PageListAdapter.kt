/*
 * Lists album pages as thumbnails built from each page's first photo. Each is labelled with its
 * 1-based page number, plus a check mark when the page is complete. The current page is drawn
 * opaque and the rest at half alpha. A tap reports the adapter position to onPageClick, and update
 * replaces the list and the selection together before a full rebind.
 */
package com.solvitix.photoalbum.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solvitix.photoalbum.R
import com.solvitix.photoalbum.data.Page
import com.solvitix.photoalbum.util.setImageUriSafely

class PageListAdapter(
    private var pages: List<Page>,
    private var selectedIndex: Int,
    private val onPageClick: (Int) -> Unit
) : RecyclerView.Adapter<PageListAdapter.VH>() {

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.pageThumbImage)
        val label: TextView = view.findViewById(R.id.pageThumbLabel)
    }

    fun update(newPages: List<Page>, newSelectedIndex: Int) {
        pages = newPages
        selectedIndex = newSelectedIndex
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_page_thumb, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val page = pages[position]
        // firstOrNull passes null for a page with no photos, and setImageUriSafely is given that
        // null.
        holder.image.setImageUriSafely(page.photoUris.firstOrNull())
        holder.label.text = if (page.isComplete) "ページ${position + 1} ✓" else "ページ${position + 1}"
        holder.itemView.alpha = if (position == selectedIndex) 1f else 0.5f
        // The position is captured at bind time. update's notifyDataSetChanged rebinds every row,
        // so the captured index matches the current list.
        holder.itemView.setOnClickListener { onPageClick(position) }
    }

    override fun getItemCount(): Int = pages.size
}
