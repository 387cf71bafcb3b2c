/*
 * Supplies the cells of the two-column grid on GRID pages, one ImageView per URI. The list is
 * fixed at construction, and ViewerPagerAdapter creates a new instance on each bind instead of
 * updating this one.
 */
package com.solvitix.photoalbum.ui

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.solvitix.photoalbum.R
import com.solvitix.photoalbum.util.setImageUriSafely

class ViewerPhotoAdapter(
    private val photos: List<Uri>
) : RecyclerView.Adapter<ViewerPhotoAdapter.VH>() {

    class VH(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val img = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_viewer_photo, parent, false) as ImageView
        return VH(img)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.image.setImageUriSafely(photos[position])
    }

    override fun getItemCount(): Int = photos.size
}
