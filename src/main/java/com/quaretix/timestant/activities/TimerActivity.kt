/*
 * Shows a timer for the project whose id is stored under "active_project", with that project's
 * entries for today, today's totals and an ad row at the end of the list. onCreate binds the views
 * and calls loadProject, which reads the project and then calls updateEntries and getTotals. Each
 * database call runs inside doAsync, and views are changed only inside uiThread. The add button
 * either saves the timer's time at once or opens NewEntryActivity with request code 1, whose
 * result comes back through onActivityResult into insertEntry.
 */
package com.quaretix.timestant.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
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
import com.quaretix.timestant.database.Entry
import com.quaretix.timestant.database.Project
import com.quaretix.timestant.helpers.PreferencesHelper
import com.quaretix.timestant.views.TimerView
import java.util.Date
import java.util.Locale
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class TimerActivity : AppCompatActivity() {
    private lateinit var newEntryButton: FloatingActionButton
    private lateinit var backButton: ImageView
    private lateinit var timerView: TimerView
    private lateinit var helper: DatabaseHelper
    private lateinit var titleView: TextView
    private lateinit var totalHoursView: TextView
    private lateinit var totalCostView: TextView
    private lateinit var listManager: RecyclerView.LayoutManager
    private lateinit var listView: RecyclerView
    private lateinit var listAdapter: RecyclerView.Adapter<*>
    private lateinit var project: Project
    /**
     * -1 means no project is chosen, and onCreate sends the user to ProjectsActivity in that case.
     */
    private var projectId: Long = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        MobileAds.initialize(this) {}

        helper = DatabaseHelper(this)

        projectId = PreferencesHelper.getLong("active_project", -1)
        // The return skips view binding and loadProject, so nothing below runs without a project
        // id.
        if (projectId == -1L) {
            startActivity(Intent(this, ProjectsActivity::class.java))
            finish()
            return
        }

        timerView = findViewById(R.id.timerView)
        titleView = findViewById(R.id.projectTitle)
        totalHoursView = findViewById(R.id.totalHours)
        totalCostView = findViewById(R.id.totalCost)

        backButton = findViewById(R.id.projectList)
        backButton.setOnClickListener {
            val myIntent = Intent(this, ProjectsActivity::class.java)
            startActivity(myIntent)
            finish()
        }

        newEntryButton = findViewById(R.id.newEntry)
        newEntryButton.setOnClickListener(newEntryListener)

        listManager = LinearLayoutManager(this)
        listView = findViewById<RecyclerView>(R.id.entriesView).apply {
            layoutManager = listManager
        }

        // project is lateinit and is set only inside loadProject's background block, so
        // insertEntry must not run before that block has finished.
        loadProject()
    }

    /**
     * Timer seconds become hours: 5400 s / 60 / 60 = 1.5. Quick entry saves at once with an empty
     * comment. Otherwise request code 1 links the reply to onActivityResult.
     */
    private val newEntryListener = View.OnClickListener {
        val quickEntry = PreferencesHelper.getBoolean(PreferencesHelper.QUICK_ENTRY_KEY, false)
        val entryHours = timerView.seconds / 60f / 60f

        if (quickEntry) {
            insertEntry(entryHours, "")
        } else {
            val intent = Intent(this, NewEntryActivity::class.java)
            intent.putExtra("hours", entryHours)
            startActivityForResult(intent, 1)
        }
    }

    private fun insertEntry(hours: Float, comment: String) {
        doAsync {
            // Round to two decimals; a fixed locale keeps the result parseable
            val nhours = String.format(Locale.US, "%.2f", hours).toFloat()
            val now = Date().time
            val entry = Entry(null, project.pid, nhours, comment, now)

            helper.saveEntry(entry)

            // updateEntries starts its own async task, so the timer reset below does not wait for
            // the list to reload.
            updateEntries()

            uiThread {
                timerView.reset()
            }
        }
    }

    /**
     * Passed to the adapter so a deletion reloads the list. It is called from the adapter's
     * background task.
     */
    val deleteEntryCallback = {
        updateEntries()
    }

    /**
     * Builds a new adapter on every call instead of changing the old one. The placeholder at the
     * end means the list always has at least one row, even on a day with no entries.
     */
    fun updateEntries() {
        doAsync {
            var entries = ArrayList<Entry>(helper.getEntriesToday(projectId))
            // Trailing placeholder entry (eid -1) is shown as the ad cell
            entries.add(Entry(-1L, -1, 0F, "", 0))

            // getTotals runs as a separate async task, so the totals and the list may update in
            // either order.
            getTotals()

            uiThread {
                listAdapter = EntryListAdapter(
                    entries,
                    this@TimerActivity,
                    deleteEntryCallback
                )
                listView.adapter = listAdapter
            }
        }
    }

    private fun loadProject() {
        doAsync {
            val res = helper.getProject(projectId)

            // When no project exists for the stored id, the user goes back to the project list.
            if (res == null) {
                val myIntent = Intent(this@TimerActivity, ProjectsActivity::class.java)
                startActivity(myIntent)
                finish()
            } else {
                project = res
                updateEntries()

                uiThread {
                    // project.color is taken as non-null. It tints the add button, the back icon
                    // and the timer circle.
                    newEntryButton.backgroundTintList = ColorStateList.valueOf(project.color!!)
                    backButton.setColorFilter(project.color!!)
                    titleView.text = project.title
                    timerView.circleColor = project.color!!
                }
            }
        }
    }

    fun getTotals() {
        doAsync {
            // first is shown as hours and second as cost. For example, (3.5, 42.0) shows "3.5 h"
            // and "42.00 $" when the currency preference is unset.
            val totals = helper.getTotalsToday(projectId)

            uiThread {
                totalHoursView.text = "${totals.first} h"
                totalCostView.text =
                    "${String.format("%.2f", totals.second)} ${PreferencesHelper.getString(
                        PreferencesHelper.CURRENCY_KEY,
                        "$"
                    )}"
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK reply to request 1 that carries data adds an entry, so a cancelled dialog
        // saves nothing. The "comment" extra is treated as non-null.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            val entryHours = data.getFloatExtra("hours", 0F)
            val entryComment = data.getStringExtra("comment")!!

            insertEntry(entryHours, entryComment)
        }
    }

    /**
     * The dataset stays fixed for the life of an adapter; each reload replaces the whole adapter.
     * View type 1 is a normal entry row and 0 is the ad row.
     */
    class EntryListAdapter(
        private val dataset: List<Entry>,
        var context: Context,
        var deleteCallback: () -> Unit
    ) :
        RecyclerView.Adapter<EntryListAdapter.EntryViewHolder>() {
        class EntryViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val hoursView: TextView? = v.findViewById(R.id.hoursView)
            val dateView: TextView? = v.findViewById(R.id.dateView)
            val descrView: TextView? = v.findViewById(R.id.commentView)
            val container: CardView? = v.findViewById(R.id.containerView)
            val adView: AdView? = v.findViewById(R.id.adView3)
        }

        override fun getItemViewType(position: Int): Int {
            val entry = dataset[position]
            // An entry with a null eid counts as a normal entry; only an eid of exactly -1 picks
            // the ad layout.
            return if (entry.eid == null || entry.eid != -1L) 1 else 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntryViewHolder {
            val v: View
            if (viewType == 1) {
                v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.entry_cell, parent, false)
            } else {
                v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.add_cell, parent, false)
            }

            return EntryViewHolder(v)
        }

        override fun onBindViewHolder(holder: EntryViewHolder, position: Int) {
            val entry = dataset[position]

            if (entry.eid == null || entry.eid != -1L) {
                holder.hoursView!!.text = entry.hours.toString()
                // The date field is always cleared, so entry rows show no date.
                holder.dateView!!.text = ""
                holder.descrView!!.text = entry.comment

                // A long press asks for confirmation. Returning true marks the press as handled.
                holder.container!!.setOnLongClickListener {
                    val builder = AlertDialog.Builder(context)
                    builder.setTitle("Delete entry?")

                    builder.setPositiveButton("Yes") { dialog, which ->
                        doAsync {
                            // A new DatabaseHelper is built from the adapter's context, because
                            // the adapter has no access to the activity's helper.
                            val helper = DatabaseHelper(context)
                            helper.deleteEntry(entry)

                            // The callback runs after the delete, so the reloaded list no longer
                            // contains the entry.
                            deleteCallback()

                            uiThread {
                                dialog.cancel()
                            }
                        }
                    }

                    builder.setNegativeButton("Cancel") { dialog, which ->
                        dialog.cancel()
                    }

                    var dialog = builder.create()
                    dialog.show()

                    true
                }
            } else {
                // A new ad request is made every time the ad row is bound, including when it
                // scrolls back into view.
                var adRequest = AdRequest.Builder().build()
                holder.adView!!.loadAd(adRequest)
            }
        }

        override fun getItemCount(): Int = dataset.size
    }
}
