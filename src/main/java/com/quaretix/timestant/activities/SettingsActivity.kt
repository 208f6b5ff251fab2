/*
 * Loads the stored currency and quick entry flag into an edit field and a checkbox. Pressing Save
 * writes both back through PreferencesHelper and finishes the screen. Only the Save listener
 * writes, so leaving the screen any other way keeps the stored values.
 */
package com.quaretix.timestant.activities

import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.quaretix.timestant.R
import com.quaretix.timestant.helpers.PreferencesHelper

/**
 * Stores the currency and quick entry preferences that the other screens read.
 */
class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        val currencyView = findViewById<EditText>(R.id.currencyView)
        val quickEntryView = findViewById<CheckBox>(R.id.quickEntry)
        currencyView.setText(PreferencesHelper.currency)
        quickEntryView.isChecked = PreferencesHelper.getBoolean(PreferencesHelper.QUICK_ENTRY_KEY)

        findViewById<Button>(R.id.saveSettings).setOnClickListener {
            // The text is stored as typed, with no check, so an empty field stores an empty
            // currency.
            PreferencesHelper.setString(PreferencesHelper.CURRENCY_KEY, currencyView.text.toString())
            PreferencesHelper.setBoolean(PreferencesHelper.QUICK_ENTRY_KEY, quickEntryView.isChecked)
            finish()
        }
    }
}
