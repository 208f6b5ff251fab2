// Stand-in for the colour picker library, which no registry here serves: show() opens a dialog
// listing a few colours; choosing one calls onChooseColor, dismissing it onCancel.
package petrov.kristiyan.colorpicker

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * The name and colour lists run in parallel, so a row's position picks both its label and the
 * colour passed to onChooseColor; with no listener set, choosing or dismissing does nothing.
 */
class ColorPicker(private val activity: Activity) {
    interface OnChooseColorListener {
        fun onChooseColor(position: Int, color: Int)
        fun onCancel()
    }

    private val names = arrayOf("Red", "Orange", "Green", "Teal", "Blue", "Purple")
    private val colors = arrayOf("#E53935", "#EF6C00", "#43A047", "#00897B", "#1E88E5", "#8E24AA")
        .map { Color.parseColor(it) }
    private var listener: OnChooseColorListener? = null

    fun setOnChooseColorListener(listener: OnChooseColorListener): ColorPicker {
        this.listener = listener
        return this
    }

    fun show() {
        val adapter = object : ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                view.setBackgroundColor(colors[position])
                view.setTextColor(Color.WHITE)
                return view
            }
        }
        AlertDialog.Builder(activity)
            .setAdapter(adapter) { _, position -> listener?.onChooseColor(position, colors[position]) }
            .setOnCancelListener { listener?.onCancel() }
            .show()
    }
}
