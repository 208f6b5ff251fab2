/*
 * Builds one list row for an Entry by inflating the entry_cell layout into itself and filling
 * three text views with the entry's hours, comment and project title.
 */
package com.quaretix.timestant.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.quaretix.timestant.R
import com.quaretix.timestant.database.Entry

/**
 * Built only from code with an Entry, so the lint check for the standard view constructors is
 * silenced.
 */
@SuppressLint("ViewConstructor")
class EntryCell(context: Context, entry: Entry) : LinearLayout(context) {

    init {
        View.inflate(context, R.layout.entry_cell, this)

        val hoursView = findViewById<TextView>(R.id.hoursView)
        // hours and project must be non-null, or construction throws.
        hoursView.text = entry.hours!!.toString()

        val commentView = findViewById<TextView>(R.id.commentView)
        commentView.text = entry.comment

        val dateView = findViewById<TextView>(R.id.dateView)
        dateView.text = entry.project!!.title
    }
}
