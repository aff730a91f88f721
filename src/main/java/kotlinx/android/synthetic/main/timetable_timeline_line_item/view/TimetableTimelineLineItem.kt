// Stands in for the Kotlin Android Extensions plugin (not available for this build): the View
// properties it would make for the ids of layout timetable_timeline_line_item.
package kotlinx.android.synthetic.main.timetable_timeline_line_item.view

import android.view.View
import android.widget.TextView
import org.lanritra.isstag.R

/**
 * Looked up on each access; a view lacking the id fails when read.
 */
val View.tvLineDate: TextView get() = findViewById(R.id.tvLineDate)
val View.tvLineTimeInterval: TextView get() = findViewById(R.id.tvLineTimeInterval)
