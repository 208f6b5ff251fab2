/*
 * Lets the user create a project, or edit one when the launching intent carries a project_id
 * extra, by entering a title, an hourly rate, a color and a client. onCreate first wires the views
 * and listeners. It then loads the client names and any existing project on a background thread
 * and fills the spinner and fields on the UI thread. Saving checks the fields, finds or creates
 * the client row, and inserts or updates the project in the background. It then finishes with
 * RESULT_OK and NEW_PROJ set. The project field is shared by the load and save tasks, so save
 * updates only if loading has already set it.
 */
package com.quaretix.timestant.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import android.graphics.drawable.ColorDrawable

import androidx.appcompat.app.AppCompatActivity

import com.quaretix.timestant.R
import com.quaretix.timestant.database.Client
import com.quaretix.timestant.database.DatabaseHelper
import com.quaretix.timestant.database.Project
import com.quaretix.timestant.helpers.PreferencesHelper

import petrov.kristiyan.colorpicker.ColorPicker

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class NewProjectActivity : AppCompatActivity()  {

    lateinit var clientSpinner: Spinner
    lateinit var colorView: View
    lateinit var titleView: EditText
    lateinit var hourlyRateView: EditText
    private lateinit var spinnerAdapter: ArrayAdapter<String>
    lateinit var newClientName: EditText
    lateinit var currencyView: TextView
    /**
     * This label is placed last in the spinner, and selecting it means a new client is created
     * from the clientName field.
     */
    private val newClientText = "New Client"

    /**
     * Starts with only the new-client label, so the spinner has an entry before the clients load.
     */
    private var clients = arrayOf(newClientText)
    /**
     * Set only by the load task when project_id is present; when it is non-null, save updates this
     * row instead of inserting one.
     */
    private var project: Project? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_project)

        colorView = findViewById(R.id.colorView)
        titleView = findViewById(R.id.titleView)
        hourlyRateView = findViewById(R.id.hourlyRate)
        currencyView = findViewById(R.id.currencyView)
        clientSpinner = findViewById(R.id.clientSpinner)
        newClientName = findViewById(R.id.clientName)
        // Shows the stored currency symbol, or "$" if none is stored.
        currencyView.setText(PreferencesHelper.getString(PreferencesHelper.CURRENCY_KEY, "$"))
        spinnerAdapter = ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, clients)

        clientSpinner.adapter = spinnerAdapter
        clientSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // For example, with clients ["Acme", "New Client"], position 1 shows the name
                // field and position 0 hides it.
                newClientName.visibility = if (clients[position] == newClientText)
                    View.VISIBLE
                else
                    View.INVISIBLE
            }
        }

        colorView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val colorPicker = ColorPicker(this@NewProjectActivity)
                colorPicker.show()
                colorPicker.setOnChooseColorListener(object : ColorPicker.OnChooseColorListener {
                    override fun onChooseColor(position: Int, color: Int) {
                        colorView.setBackgroundColor(color)
                    }

                    override fun onCancel() {

                    }
                })
            }
        })

        val saveButton = findViewById<Button>(R.id.saveNewProject)

        saveButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val title = titleView.text.toString()
                val hourlyRateText = hourlyRateView.text.toString()
                // Needs the background to be a ColorDrawable; setBackgroundColor in the picker and
                // in initViews keeps it one.
                val color = (colorView.background as ColorDrawable).color
                val client = clientSpinner.selectedItem as String
                val newClientName = newClientName.text.toString()

                // An empty title or rate, or the new-client label with no name, only shows a toast
                // and writes nothing.
                if (title == "" || hourlyRateText == "" || (client == newClientText && newClientName == "")) {
                    Toast.makeText(this@NewProjectActivity, "Fill all fields", Toast.LENGTH_SHORT).show()
                } else {

                    doAsync {

                        val dbHelper = DatabaseHelper(this@NewProjectActivity)
                        var clientId: Long

                        if (client == newClientText) {
                            // The id returned by saveClient becomes the project's client_id.
                            clientId = dbHelper.saveClient(Client(null, newClientName))
                        } else {
                            // Finds an existing client by its name; both !! throw if no row or no
                            // id comes back.
                            clientId = dbHelper.getClientByName(client)!!.cid!!
                        }

                        if (project != null) {
                            project!!.apply {
                                this.title = title
                                this.client_id = clientId
                                this.hourlyRate = hourlyRateText.toFloat()
                                this.color = color
                            }
                            dbHelper.updateProject(project!!)
                        } else {
                            dbHelper.saveProject(Project(null, title, clientId, color, hourlyRateText.toFloat()))
                        }

                        // Sets the result and finishes on the main thread only after the database
                        // write has returned.
                        uiThread {
                            val returnIntent = Intent()
                            returnIntent.putExtra("NEW_PROJ", true)
                            setResult(Activity.RESULT_OK, returnIntent)
                            finish()
                        }
                    }

                }
            }
        })

        doAsync {
            val dbHelper = DatabaseHelper(this@NewProjectActivity)
            val clients = dbHelper.getClients()
            val clientStrings = arrayListOf<String>()
            clients.forEach {
                clientStrings.add(it.name!!)
            }

            // -1 stands for no id given, which means create mode.
            val id = intent.getLongExtra("project_id", -1)
            if (id != -1L) {
                project = dbHelper.getProject(id)
            }

            uiThread {
                // With no stored clients the spinner keeps its starting array and the name field
                // stays visible. Otherwise the label is added after the real names, and the field
                // is hidden because a real client is selected first.
                if (clientStrings.size > 0) {
                    clientStrings.add(newClientText)
                    this@NewProjectActivity.clients = clientStrings.toTypedArray()
                    spinnerAdapter = ArrayAdapter(this@NewProjectActivity, R.layout.support_simple_spinner_dropdown_item, this@NewProjectActivity.clients)
                    clientSpinner.adapter = spinnerAdapter
                    newClientName.visibility = View.INVISIBLE
                }

                // At this point clientStrings includes the appended label, so spinner indices
                // match it.
                if (project != null) {
                    initViews(clientStrings, dbHelper)
                }
            }
        }
    }

    /**
     * Fills the title, rate and color from the loaded project, then looks up the project's client
     * name in the background and selects its index in the spinner. indexOf gives -1 if the name is
     * absent.
     */
    private fun initViews(clientStrings: ArrayList<String>, dbHelper: DatabaseHelper) {
        titleView.setText(project!!.title)
        hourlyRateView.setText(project!!.hourlyRate.toString())
        colorView.setBackgroundColor(project!!.color!!)
        doAsync {
            val projectClient = dbHelper.getClient(project!!.client_id!!)
            val projectClientIndex = clientStrings.indexOf(projectClient!!.name)
            // Views may only be touched on the main thread
            uiThread {
                clientSpinner.setSelection(projectClientIndex)
            }
        }
    }
}
