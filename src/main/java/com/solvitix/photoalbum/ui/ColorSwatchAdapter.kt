/*
 * Shows color swatches parsed from hex strings and puts a border on the one matching the selected
 * color. A tap hands that swatch's hex to onSelect, and the border only moves when
 * updateSelectedColor is called with the new value.
 */
package com.solvitix.photoalbum.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.solvitix.photoalbum.R

class ColorSwatchAdapter(
    private val colors: List<String>,
    private var selectedColor: String,
    private val onSelect: (String) -> Unit
) : RecyclerView.Adapter<ColorSwatchAdapter.VH>() {

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val swatch: View = view.findViewById(R.id.colorSwatchView)
        val border: View = view.findViewById(R.id.colorSwatchBorder)
    }

    fun updateSelectedColor(color: String) {
        // The comparison ignores case, so "#ff0000" and "#FF0000" count as the same color and no
        // rebind happens.
        if (selectedColor.equals(color, ignoreCase = true)) return
        selectedColor = color
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_color_swatch, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val hex = colors[position]
        // Color.parseColor throws IllegalArgumentException on a malformed string, so each entry in
        // colors must be a valid color.
        holder.swatch.setBackgroundColor(Color.parseColor(hex))
        holder.border.visibility = if (hex.equals(selectedColor, ignoreCase = true)) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { onSelect(hex) }
    }

    override fun getItemCount(): Int = colors.size
}
