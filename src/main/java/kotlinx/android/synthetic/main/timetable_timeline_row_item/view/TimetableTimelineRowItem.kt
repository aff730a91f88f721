// Stands in for the Kotlin Android Extensions plugin (not available for this build): the View
// properties it would make for the ids of layout timetable_timeline_row_item.
package kotlinx.android.synthetic.main.timetable_timeline_row_item.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.lanritra.isstag.R
import pl.hypeapp.materialtimelineview.MaterialTimelineView

/**
 * The lookup runs on every access. The id must be in this view's hierarchy with this type, or
 * reading fails.
 */
val View.tvRowItem: MaterialTimelineView get() = findViewById(R.id.tvRowItem)
val View.ivRowEventType: ImageView get() = findViewById(R.id.ivRowEventType)
val View.tvRowCourseTime: TextView get() = findViewById(R.id.tvRowCourseTime)
val View.tvRowCourseLocation: TextView get() = findViewById(R.id.tvRowCourseLocation)
val View.tvRowCourseName: TextView get() = findViewById(R.id.tvRowCourseName)
