/*
 * Binds each album Page to one full-page item in the viewer, choosing a background image or a
 * parsed color, one of three photo layouts, optional body text and a title placed in one of five
 * bands. onBindViewHolder resets the photo views and shows the one that matches the page's display
 * mode. It pads the photo column when there is a title or text, then hands off to bindTitle.
 * bindTitle picks the band and a horizontal or vertical title view, then moves that view into the
 * band through moveTitleViewToBand. Holders are recycled, so each bind sets visibility on both
 * branches instead of relying on the inflated defaults.
 */
package com.solvitix.photoalbum.ui

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvitix.photoalbum.R
import com.solvitix.photoalbum.data.Page
import com.solvitix.photoalbum.data.PhotoDisplayMode
import com.solvitix.photoalbum.data.TitlePosition
import com.solvitix.photoalbum.data.WritingDirection
import com.solvitix.photoalbum.util.TitleFontMapper
import com.solvitix.photoalbum.util.setImageUriSafely
import com.google.android.material.card.MaterialCardView

/**
 * The page list changes only through update, which rebinds every item.
 */
class ViewerPagerAdapter(
    private var pages: List<Page>
) : RecyclerView.Adapter<ViewerPagerAdapter.VH>() {

    /**
     * Looks up every view once per holder; the two title views are moved between the five band
     * frames at bind time, so their parent can change after the first bind.
     */
    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val card: MaterialCardView = view.findViewById(R.id.pageCard)
        val background: ImageView = view.findViewById(R.id.viewerBackgroundImage)

        val spreadContainer: View = view.findViewById(R.id.spreadContainer)
        val spreadImage: ImageView = view.findViewById(R.id.viewerSpreadPhotoImage)

        val singleGridColumn: View = view.findViewById(R.id.singleGridColumn)
        val photoAreaFrame: View = view.findViewById(R.id.photoAreaFrame)
        val singleImage: ImageView = view.findViewById(R.id.viewerSinglePhotoImage)
        val photosList: RecyclerView = view.findViewById(R.id.viewerPhotosRecyclerView)

        val text: TextView = view.findViewById(R.id.viewerText)

        val titleBandTop: FrameLayout = view.findViewById(R.id.titleBandTop)
        val titleBandBottom: FrameLayout = view.findViewById(R.id.titleBandBottom)
        val titleBandLeft: FrameLayout = view.findViewById(R.id.titleBandLeft)
        val titleBandRight: FrameLayout = view.findViewById(R.id.titleBandRight)
        val titleBandCenter: FrameLayout = view.findViewById(R.id.titleBandCenter)
        val titleTextView: TextView = view.findViewById(R.id.titleTextView)
        val titleVerticalView: VerticalTextView = view.findViewById(R.id.titleVerticalView)
    }

    /**
     * notifyDataSetChanged invalidates every item, so there is no per-item diffing or change
     * animation.
     */
    fun update(newPages: List<Page>) {
        pages = newPages
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.page_viewer_item, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val page = pages[position]

        // With a background photo, the card is set to white beneath the image; otherwise the image
        // view is hidden so a recycled holder cannot show another page's picture.
        if (page.backgroundPhotoUri != null) {
            holder.background.isVisible = true
            holder.background.setImageUriSafely(page.backgroundPhotoUri)
            holder.card.setCardBackgroundColor(Color.WHITE)
        } else {
            holder.background.isVisible = false
            // parseColor throws on a string it cannot parse, and runCatching turns that into
            // white, so "#12" yields Color.WHITE.
            val bg = runCatching { Color.parseColor(page.backgroundColor) }
                .getOrDefault(Color.WHITE)
            holder.card.setCardBackgroundColor(bg)
        }

        // A page with no display URIs but three photos shows only its first photo; a page with
        // neither gets an empty list.
        val displayPhotos =
            page.displayUris.ifEmpty { page.photoUris.take(1) }

        // All three photo containers are hidden first because a recycled holder may keep another
        // mode's visibility; the when below reveals exactly one.
        holder.spreadContainer.isVisible = false
        holder.singleImage.isVisible = false
        holder.photosList.isVisible = false

        when (page.displayMode) {
            PhotoDisplayMode.SPREAD -> {
                holder.spreadContainer.isVisible = true
                // An empty photo list makes firstOrNull pass null here.
                holder.spreadImage.setImageUriSafely(
                    displayPhotos.firstOrNull()
                )
            }

            PhotoDisplayMode.SINGLE -> {
                holder.singleImage.isVisible = true
                holder.singleImage.setImageUriSafely(
                    displayPhotos.firstOrNull()
                )
            }

            PhotoDisplayMode.GRID -> {
                holder.photosList.isVisible = true
                // A new two-column layout manager and adapter are attached on every bind,
                // replacing whatever the recycled holder had.
                holder.photosList.layoutManager = GridLayoutManager(holder.itemView.context, 2)
                holder.photosList.adapter = ViewerPhotoAdapter(displayPhotos)
            }
        }

        // Whitespace-only text counts as blank and hides the view without clearing its old text.
        if (page.displayText.isBlank()) {
            holder.text.isVisible = false
        } else {
            holder.text.isVisible = true
            holder.text.text = page.displayText
        }

        // The padding is 16dp converted to pixels and truncated, for example 44px at density 2.75
        // or 24px at 1.5; with neither title nor text the column has zero padding.
        val d = holder.itemView.resources.displayMetrics.density
        val pad = if (page.title.isNotBlank() || page.displayText.isNotBlank()) {
            (16 * d).toInt()
        } else {
            0
        }

        holder.singleGridColumn.setPadding(pad, pad, pad, pad)

        bindTitle(holder, page)
    }

    private fun bindTitle(holder: VH, page: Page) {
        // Gathered so that one pass can show the chosen band and hide the others.
        val allBands = listOf(
            holder.titleBandTop,
            holder.titleBandBottom,
            holder.titleBandLeft,
            holder.titleBandRight,
            holder.titleBandCenter
        )

        // The early return leaves the title views in whichever band last held them; they stay
        // hidden until a later bind moves them.
        if (page.title.isBlank()) {
            allBands.forEach { it.isVisible = false }
            holder.titleTextView.isVisible = false
            holder.titleVerticalView.isVisible = false
            return
        }

        val targetBand = when (page.titlePosition) {
            TitlePosition.TOP -> holder.titleBandTop
            TitlePosition.BOTTOM -> holder.titleBandBottom
            TitlePosition.LEFT -> holder.titleBandLeft
            TitlePosition.RIGHT -> holder.titleBandRight
            TitlePosition.CENTER -> holder.titleBandCenter
        }

        // The comparison is by identity, so BOTTOM shows titleBandBottom and hides the other four.
        allBands.forEach { it.isVisible = (it === targetBand) }

        val titleBaseTypeface = TitleFontMapper.toTypeface(page.titleFont)
        // Only the horizontal TextView uses this parsed color, white on failure; the vertical view
        // is given the raw titleColor string.
        val titleBaseColor = runCatching { Color.parseColor(page.titleColor) }
            .getOrDefault(Color.WHITE)

        val activeView: View
        // One title view is hidden so that a holder recycled from a page with the other writing
        // direction does not show two titles.
        if (page.titleWritingDirection == WritingDirection.VERTICAL) {
            holder.titleTextView.isVisible = false

            val v = holder.titleVerticalView
            v.setText(page.title)
            v.setTextColorHex(page.titleColor)
            v.setTypefaceFont(titleBaseTypeface)
            v.isVisible = true
            activeView = v
        } else {
            holder.titleVerticalView.isVisible = false

            val tv = holder.titleTextView
            tv.text = page.title
            tv.setTextColor(titleBaseColor)
            tv.typeface = titleBaseTypeface
            tv.isVisible = true
            activeView = tv
        }

        // Called after the view is set up; the view is reparented only when it sits in a different
        // band.
        moveTitleViewToBand(activeView, targetBand)
    }

    /**
     * タイトルビューを指定の帯へ移し、中央に配置する（レイアウトのみ担当）。
     */
    private fun moveTitleViewToBand(v: View, band: FrameLayout) {
        val currentParent = v.parent as? ViewGroup
        // When the view is already in the target band, only its gravity is reset to centre, with
        // no remove and re-add.
        if (currentParent === band) {
            (v.layoutParams as? FrameLayout.LayoutParams)?.let {
                it.gravity = Gravity.CENTER
                v.layoutParams = it
            }
            return
        }

        // A View can have only one parent, and addView throws IllegalStateException if the view is
        // still attached elsewhere.
        currentParent?.removeView(v)

        // New WRAP_CONTENT params replace any params from the previous parent.
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        )

        band.addView(v, lp)
    }

    override fun getItemCount(): Int = pages.size
}
