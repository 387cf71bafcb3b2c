/*
 * Lists album projects with their page counts and lets the user open, create, rename or delete
 * one. onCreate wires the adapter's three callbacks and the new-project button, and onResume
 * reloads the list so changes made elsewhere show on return. Repository work runs on
 * Dispatchers.IO inside lifecycleScope, and results return to the main thread before the adapter
 * is touched or an activity is started. Opening a project, including a newly created one, marks it
 * as current, launches MainActivity and finishes this screen.
 */
package com.solvitix.photoalbum

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.solvitix.photoalbum.data.AlbumProject
import com.solvitix.photoalbum.data.AlbumRepository
import com.solvitix.photoalbum.data.ProjectRepository
import com.solvitix.photoalbum.databinding.ActivityProjectListBinding
import com.solvitix.photoalbum.ui.ProjectListAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProjectListActivity : AppCompatActivity() {

    private lateinit var binding: ActivityProjectListBinding
    private lateinit var projectRepository: ProjectRepository
    private lateinit var adapter: ProjectListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProjectListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        projectRepository = ProjectRepository(applicationContext)

        // The list starts empty until onResume fills it; the three lambdas are positional, so
        // their order (open, rename, delete) must match the adapter's constructor parameters.
        adapter = ProjectListAdapter(
            emptyList(),
            { project -> openProject(project) },
            { project -> showRenameDialog(project) },
            { project -> showDeleteConfirm(project) },
        )
        binding.projectRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.projectRecyclerView.adapter = adapter

        binding.newProjectButton.setOnClickListener { showCreateDialog() }
    }

    override fun onResume() {
        super.onResume()
        refreshList()
    }

    private fun refreshList() {
        lifecycleScope.launch(Dispatchers.IO) {
            val albumRepo = AlbumRepository(applicationContext)
            // Each project is paired with the size of the list loaded from its pages file, so a
            // project whose file loads three entries shows as (project, 3).
            val projects = projectRepository.listProjects().map { project ->
                val pages = albumRepo.load(projectRepository.pagesFile(project.id)).size
                project to pages
            }
            // The adapter feeds the RecyclerView, so it is updated only on the main thread.
            withContext(Dispatchers.Main) {
                adapter.update(projects)
            }
        }
    }

    private fun openProject(project: AlbumProject) {
        // The chosen id is stored in the repository before MainActivity starts, in addition to
        // being passed as an extra.
        projectRepository.setCurrentProjectId(project.id)
        val intent = Intent(this, MainActivity::class.java).apply {
            putExtra(MainActivity.EXTRA_PROJECT_ID, project.id)
            // If a MainActivity already sits in the task, the activities above it are cleared and
            // that existing instance receives the intent instead of a new one being created.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        startActivity(intent)
        // Finishing removes the list from the back stack.
        finish()
    }

    private fun showCreateDialog() {
        val editText = EditText(this).apply {
            hint = "例: 沖縄旅行アルバム"
            setPadding(48, 32, 48, 32)
        }
        AlertDialog.Builder(this)
            .setTitle("新しい写真集を作成")
            .setView(editText)
            .setPositiveButton("作成") { _, _ ->
                val name = editText.text.toString()
                lifecycleScope.launch(Dispatchers.IO) {
                    val project = projectRepository.createProject(name)
                    withContext(Dispatchers.Main) {
                        // Starting an activity needs the main thread, so the new project is opened
                        // only after it has been created.
                        openProject(project)
                    }
                }
            }
            .setNegativeButton("キャンセル", null)
            .show()
    }

    private fun showRenameDialog(project: AlbumProject) {
        val editText = EditText(this).apply {
            setText(project.name)
            setPadding(48, 32, 48, 32)
        }
        AlertDialog.Builder(this)
            .setTitle("名前を変更")
            .setView(editText)
            .setPositiveButton("保存") { _, _ ->
                val name = editText.text.toString()
                lifecycleScope.launch(Dispatchers.IO) {
                    projectRepository.renameProject(project.id, name)
                    withContext(Dispatchers.Main) {
                        // refreshList launches its own IO coroutine, so calling it here does not
                        // block the main thread.
                        refreshList()
                    }
                }
            }
            .setNegativeButton("キャンセル", null)
            .show()
    }

    private fun showDeleteConfirm(project: AlbumProject) {
        AlertDialog.Builder(this)
            .setTitle("削除しますか？")
            .setMessage("「${project.name}」を削除します。この操作は元に戻せません。")
            .setPositiveButton("削除") { _, _ ->
                lifecycleScope.launch(Dispatchers.IO) {
                    projectRepository.deleteProject(project.id)
                    withContext(Dispatchers.Main) {
                        refreshList()
                        // The label selects the activity as the Toast's context, because a bare
                        // this inside the coroutine refers to the coroutine scope.
                        Toast.makeText(this@ProjectListActivity, "削除しました", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton("キャンセル", null)
            .show()
    }
}
