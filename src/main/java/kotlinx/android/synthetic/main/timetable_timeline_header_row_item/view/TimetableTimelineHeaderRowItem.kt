// Stands in for the Kotlin Android Extensions plugin (not available for this build): the View
// properties it would make for the ids of layout timetable_timeline_header_row_item.
package kotlinx.android.synthetic.main.timetable_timeline_header_row_item.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.lanritra.isstag.R
import pl.hypeapp.materialtimelineview.MaterialTimelineView

/**
 * Each property calls findViewById on every access, so keep the result in a local when reading it
 * repeatedly. A view without that id, or with a different type there, fails on access.
 */
val View.tvHeaderItem: MaterialTimelineView get() = findViewById(R.id.tvHeaderItem)
val View.tvHeaderNextDescription: TextView get() = findViewById(R.id.tvHeaderNextDescription)
val View.tvHeaderNextDate: TextView get() = findViewById(R.id.tvHeaderNextDate)
val View.ivHeaderEventType: ImageView get() = findViewById(R.id.ivHeaderEventType)
val View.tvHeaderCourseTime: TextView get() = findViewById(R.id.tvHeaderCourseTime)
val View.tvHeaderCourseLocation: TextView get() = findViewById(R.id.tvHeaderCourseLocation)
val View.tvHeaderCourseName: TextView get() = findViewById(R.id.tvHeaderCourseName)
