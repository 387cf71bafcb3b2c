/*
 * Shows photos as thumbnails, each with a remove button, and highlights those also in displayUris
 * with a border and label. A thumbnail tap passes its Uri to onToggleDisplay, and a button tap
 * passes it to onRemove. Neither callback touches the adapter's lists, so rows only change when
 * update supplies new photos and displayUris and rebinds every row.
 */
package com.solvitix.photoalbum.ui

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solvitix.photoalbum.R
import com.solvitix.photoalbum.util.setImageUriSafely

class PhotoThumbAdapter(
    private var photos: List<Uri>,
    private var displayUris: List<Uri>,
    private val onRemove: (Uri) -> Unit,
    private val onToggleDisplay: (Uri) -> Unit
) : RecyclerView.Adapter<PhotoThumbAdapter.VH>() {

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.photoThumbImage)
        val removeButton: ImageButton = view.findViewById(R.id.removePhotoButton)
        val selectedBorder: View = view.findViewById(R.id.photoThumbSelectedBorder)
        val selectedLabel: TextView = view.findViewById(R.id.photoThumbSelectedLabel)
    }

    fun update(newPhotos: List<Uri>, newDisplayUris: List<Uri>) {
        photos = newPhotos
        displayUris = newDisplayUris
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_photo_thumb, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val uri = photos[position]
        holder.image.setImageUriSafely(uri)
        // Callbacks receive the Uri rather than the position, so they name the bound photo.
        holder.removeButton.setOnClickListener { onRemove(uri) }

        // Membership is Uri equality. A photo is highlighted only if an equal Uri is in
        // displayUris, and a displayUris entry absent from photos is never drawn.
        val isSelected = displayUris.contains(uri)
        holder.selectedBorder.visibility = if (isSelected) View.VISIBLE else View.GONE
        holder.selectedLabel.visibility = if (isSelected) View.VISIBLE else View.GONE

        holder.itemView.setOnClickListener { onToggleDisplay(uri) }
    }

    override fun getItemCount(): Int = photos.size
}
