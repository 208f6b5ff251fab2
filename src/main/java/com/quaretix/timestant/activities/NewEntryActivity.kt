package com.quaretix.timestant.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.quaretix.timestant.R
import java.util.Locale

/**
 * Started by TimerActivity for request code 1 with the timer's "hours"; returns the confirmed
 * "hours" and a "comment", which TimerActivity saves as an entry.
 */
class NewEntryActivity : AppCompatActivity() {
    lateinit var hoursView: EditText
    lateinit var commentView: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_entry)

        hoursView = findViewById(R.id.hoursView)
        commentView = findViewById(R.id.commentView)
        // Two decimals, as TimerActivity rounds the hours it saves; a fixed locale keeps it parseable.
        hoursView.setText(String.format(Locale.US, "%.2f", intent.getFloatExtra("hours", 0F)))

        findViewById<Button>(R.id.saveEntry).setOnClickListener {
            val hoursText = hoursView.text.toString()

            if (hoursText == "") {
                Toast.makeText(this, "Fill all fields", Toast.LENGTH_SHORT).show()
            } else {
                val returnIntent = Intent()
                returnIntent.putExtra("hours", hoursText.toFloat())
                returnIntent.putExtra("comment", commentView.text.toString())
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
        }
    }
}
