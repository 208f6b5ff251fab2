/*
 * Lists the stored projects, loads a banner ad, and links to project creation, settings,
 * statistics and the timer. onCreate first binds the list to an empty dataset. updateProjects then
 * reads projects from the database on a background thread and, on the UI thread, installs a new
 * adapter and toggles the empty placeholder. Each project card opens the timer on a tap and offers
 * edit, report or delete on a long press. Deleting a project and returning from project creation
 * with NEW_PROJ set both call updateProjects, so the list reloads.
 */
package com.quaretix.timestant.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quaretix.timestant.R
import com.quaretix.timestant.database.DatabaseHelper
import com.quaretix.timestant.database.Project
import com.quaretix.timestant.helpers.PreferencesHelper
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ProjectsActivity : AppCompatActivity() {
    private lateinit var helper: DatabaseHelper
    private lateinit var listAdapter: RecyclerView.Adapter<*>
    private lateinit var listManager: RecyclerView.LayoutManager
    private lateinit var listView: RecyclerView
    private lateinit var emptyView: View
    /**
     * Replaced as a whole by each updateProjects call. It starts empty, so the first adapter shows
     * no rows until the background load finishes.
     */
    var projects: List<Project> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_projects)

        MobileAds.initialize(this) { }
        val adRequest = AdRequest.Builder().build()
        val adView: AdView = findViewById(R.id.adView)
        adView.loadAd(adRequest)

        // Must be assigned before updateProjects runs at the end of onCreate, because reading an
        // unassigned lateinit property throws.
        helper = DatabaseHelper(applicationContext)

        listManager = LinearLayoutManager(this)
        // Bound to the still-empty list. The callback lets a deletion inside the adapter trigger a
        // reload here.
        listAdapter = ProjectListAdapter(projects, this) { updateProjects() }
        listView = findViewById<RecyclerView>(R.id.projectsList).apply {
            setHasFixedSize(true)
            adapter = listAdapter
            layoutManager = listManager
        }
        emptyView = this.findViewById(R.id.emptyView)

        // Runs after listView and emptyView are assigned, because the UI-thread block of
        // updateProjects writes to both.
        updateProjects()

        val newProjectButton: FloatingActionButton = findViewById(R.id.newProjectButton)
        newProjectButton.setOnClickListener {
            val intent = Intent(this, NewProjectActivity::class.java)
            startActivityForResult(intent, 0)
        }

        val settingsButton: ImageView = findViewById(R.id.settingsButton)
        settingsButton.setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)
        }

        val statsButton: ImageView = findViewById(R.id.statsButton)
        statsButton.setOnClickListener {
            val intent = Intent(this, StatisticsActivity::class.java)
            startActivity(intent)
        }

    }

    /**
     * The adapter keeps the list it was built with, so a reload builds a new adapter instead of
     * notifying the old one. The database read runs in doAsync, and the view changes are posted
     * back through uiThread.
     */
    fun updateProjects() {
        doAsync {
            projects = helper.getProjects()

            uiThread {
                listAdapter = ProjectListAdapter(projects, this@ProjectsActivity) { updateProjects() }
                listView.adapter = listAdapter

                // An empty result shows the placeholder. INVISIBLE hides it but keeps its layout
                // space.
                emptyView.visibility = if (projects.size > 0) View.INVISIBLE else View.VISIBLE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The request code is not checked. A result with NEW_PROJ set reloads the list whether it
        // came from creation (code 0) or editing (code 1). Null data or a missing extra leaves the
        // list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (data!=null && data.getBooleanExtra("NEW_PROJ", false)) {
                updateProjects()
            }
        }
    }


    /**
     * The dataset is fixed for the adapter's lifetime. deleteCallback is called from the
     * background thread that performed the deletion.
     */
    class ProjectListAdapter(private val dataset: List<Project>, var context: Context, var deleteCallback: () -> Unit) :
        RecyclerView.Adapter<ProjectListAdapter.ProjectViewHolder>() {

        class ProjectViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val titleView: TextView = v.findViewById(R.id.titleView)
            val colorView: View = v.findViewById(R.id.colorView)
            val clientView: TextView = v.findViewById(R.id.clientView)
            var rateView: TextView = v.findViewById(R.id.rateView)
            var card: CardView = v.findViewById(R.id.cardContainer)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProjectViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.project_cell, parent, false)
            return ProjectViewHolder(v)
        }

        override fun onBindViewHolder(holder: ProjectViewHolder, position: Int) {
            val proj = dataset[position]
            holder.titleView.text = proj.title
            // Throws if the project has no color.
            holder.colorView.setBackgroundColor(proj.color!!)
            // When the project has no client, the text is not set here, so clientView keeps
            // whatever text it already had.
            if (proj.client != null) holder.clientView.text = proj.client!!.name
            // The text is the hourly rate, the currency preference ("$" when unset) and "/h". For
            // example, a rate of 25 with no preference shows "25 $/h".
            holder.rateView.text = "${proj.hourlyRate} ${PreferencesHelper.getString(PreferencesHelper.CURRENCY_KEY, "$")}/h"

            holder.card.setOnClickListener {
                // The timer gets no extras, so the chosen project's pid is stored under
                // "active_project" before the timer is launched.
                PreferencesHelper.setLong("active_project", proj.pid!!)
                val intent = Intent(context, TimerActivity::class.java)
                context.startActivity(intent)
            }

            // Item indices: 0 = Edit, 1 = Report, 2 = Delete
            holder.card.setOnLongClickListener {
                val actions = arrayOf("Edit", "Report", "Delete")
                val builder = AlertDialog.Builder(context)
                builder.setTitle("Action")
                builder.setItems(actions) {dialog, idx ->
                    println(idx)
                    if (idx == 0) {
                        val intent = Intent(context, NewProjectActivity::class.java)
                        intent.putExtra("project_id", proj.pid)
                        (context as Activity).startActivityForResult(intent, 1)
                    }
                    else if (idx == 2) {
                        val deleteDialogBuilder = AlertDialog.Builder(context)
                        deleteDialogBuilder.setTitle("Delete project?")
                        deleteDialogBuilder.setPositiveButton("Yes") { dialog, _ ->
                            doAsync {
                                // The deletion runs off the UI thread. The callback then starts
                                // another background reload, and only the confirmation dialog is
                                // cancelled on the UI thread.
                                val helper = DatabaseHelper(context)
                                helper.deleteProject(proj)
                                deleteCallback()
                                uiThread {
                                    dialog.cancel()
                                }
                            }
                        }
                        deleteDialogBuilder.setNegativeButton("Cancel") { dialog, _ ->
                            dialog.cancel()
                        }
                        val deleteDialog = deleteDialogBuilder.create()
                        deleteDialog.show()
                    }
                    else if (idx == 1) {
                        val intent = Intent(context, StatisticsActivity::class.java)
                        intent.putExtra("pid", proj.pid)
                        (context as Activity).startActivity(intent)
                    }
                    // Closes the action list after any choice. The delete confirmation is a
                    // separate dialog and stays open.
                    dialog.cancel()
                }
                val alert = builder.create()
                alert.show()
                // Returning true consumes the long press, so the card's click listener does not
                // also fire.
                true
            }
        }

        override fun getItemCount() = dataset.size
    }

}
