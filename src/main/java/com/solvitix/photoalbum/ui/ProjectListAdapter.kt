/*
 * Lists album projects, each paired with a page count, showing the name and a line with that count
 * and the last-update time. A row tap opens the project, and the two buttons rename or delete it.
 * Each callback receives the AlbumProject itself, and update swaps the whole list and rebinds.
 */
package com.solvitix.photoalbum.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solvitix.photoalbum.R
import com.solvitix.photoalbum.data.AlbumProject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ProjectListAdapter(
    private var projects: List<Pair<AlbumProject, Int>>,
    private val onOpen: (AlbumProject) -> Unit,
    private val onRename: (AlbumProject) -> Unit,
    private val onDelete: (AlbumProject) -> Unit
) : RecyclerView.Adapter<ProjectListAdapter.VH>() {

    /**
     * One formatter serves every bind. Month and day print without leading zeros while hour and
     * minute always take two digits. Locale.JAPAN sets only locale symbols; the device's default
     * time zone applies.
     */
    private val dateFormat = SimpleDateFormat("yyyy/M/d HH:mm", Locale.JAPAN)

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.projectNameText)
        val meta: TextView = view.findViewById(R.id.projectMetaText)
        val renameButton: ImageButton = view.findViewById(R.id.renameButton)
        val deleteButton: ImageButton = view.findViewById(R.id.deleteButton)
    }

    fun update(newProjects: List<Pair<AlbumProject, Int>>) {
        projects = newProjects
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_project, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // The Int half of each pair is shown as the page count; nothing here derives it from the
        // project.
        val (project, pageCount) = projects[position]
        holder.name.text = project.name
        // Date reads updatedAt as epoch milliseconds.
        holder.meta.text = "${pageCount}ページ ・ ${dateFormat.format(Date(project.updatedAt))} 更新"
        holder.itemView.setOnClickListener { onOpen(project) }
        holder.renameButton.setOnClickListener { onRename(project) }
        holder.deleteButton.setOnClickListener { onDelete(project) }
    }

    override fun getItemCount(): Int = projects.size
}
