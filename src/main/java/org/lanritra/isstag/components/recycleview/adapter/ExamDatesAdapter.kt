/*
 * Shows exam dates as expandable rows where the student can register for or unregister from each
 * date. The adapter starts empty and gets its list only through refreshData, which also collapses
 * every row. Each bind sets the heading colour, formats the fields and sets the button states from
 * the row's model. Register and unregister clicks go to the callbacks given to the constructor,
 * and the returned string decides which button is enabled again. Expanded rows are tracked by
 * position in `visible`, which the bind step and the heading click listener both read and write.
 */
package org.lanritra.isstag.components.recycleview.adapter

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.os.ConfigurationCompat
import androidx.recyclerview.widget.RecyclerView

import org.lanritra.isstag.R
import org.lanritra.isstag.data.model.ExamDateModel

/**
 * The `token` and `lang` values are passed unchanged to each callback, together with the clicked
 * row's view, student number and date id. The callbacks' results are only compared against "OK"
 * and "No internet connection".
 */
class ExamDatesAdapter(val token: String
                       , val registerFunc: (view: View, Token: String, StudentNumber: String, dateId: Long, lang: String) -> String
                       , val unregisterFunc: (view: View, Token: String, StudentNumber: String, dateId: Long, lang: String) -> String
                       , val lang: String
                       ) : RecyclerView.Adapter<ExamDatesAdapter.ExamDateViewHolder>() {
    private var data: List<ExamDateModel> = emptyList()
    /**
     * Maps an adapter position to whether its details are expanded, and a missing key counts as
     * collapsed. Because it is keyed by position rather than by item, refreshData clears it.
     */
    private var visible: HashMap<Int, Boolean> = hashMapOf()

    class ExamDateViewHolder (view: View) : RecyclerView.ViewHolder(view) {
        val clEdri: ConstraintLayout = view.findViewById(R.id.clEdri)
        val viEdriHeadingBackground: View = view.findViewById(R.id.viEdriHeadingBackground)
        val tvEdriName: TextView = view.findViewById(R.id.tvEdriName)

        val tvEdriTimeStart: TextView = view.findViewById(R.id.tvEdriTimeStart)
        val tvEdriExamDate: TextView = view.findViewById(R.id.tvEdriExamDate)
        val tvEdriNote: TextView = view.findViewById(R.id.tvEdriNote)
        val ivEdriExpand: ImageView = view.findViewById(R.id.ivEdriExpand)

        val grEdriDetails: Group = view.findViewById(R.id.grEdriDetails)
        val tvEdriOccupancy: TextView = view.findViewById(R.id.tvEdriOccupancy)
        val tvEdriRoom: TextView = view.findViewById(R.id.tvEdriRoom)
        val tvEdriRegisterDeadline: TextView = view.findViewById(R.id.tvEdriRegisterDeadline)
        val tvEdriUnregisterDeadline: TextView = view.findViewById(R.id.tvEdriUnregisterDeadline)
        val tvEdriExaminer: TextView = view.findViewById(R.id.tvEdriExaminer)

        val btEdriUnregister: Button = view.findViewById(R.id.btEdriUnregister)
        val btEdriRegister: Button = view.findViewById(R.id.btEdriRegister)
        val tvEdriRegErrorText: TextView = view.findViewById(R.id.tvEdriRegErrorText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExamDateViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val eventView = inflater.inflate(R.layout.exam_date_row_item, parent, false)

        return ExamDateViewHolder(eventView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ExamDateViewHolder, position: Int) {
        val model = data[position]

        // Registered takes precedence, so a registered row stays in the success colour even when
        // it can no longer be changed. The failure colour is used only for unregistered rows that
        // cannot be registered.
        when {
            model.registered -> holder.viEdriHeadingBackground.setBackgroundResource(R.color.colorSuccessForeground)
            !model.canRegisterOrUnregister -> holder.viEdriHeadingBackground.setBackgroundResource(R.color.colorFailureForeground)
            else -> holder.viEdriHeadingBackground.setBackgroundResource(R.color.colorPrimary)
        }
        // A rebound holder shows this position's state, not the one it showed before.
        holder.grEdriDetails.visibility = if (visible[position] == true) Group.VISIBLE else Group.GONE
        // The toggle animations use fillAfter, so a reused holder would keep the rotated arrow
        // unless the animation is cleared for a collapsed position.
        if (visible[position] != true) holder.ivEdriExpand.clearAnimation()


        // The listener captures the position from this bind. The first click on a row with no
        // entry treats it as collapsed and expands it. Each later click flips the state, and the
        // arrow keeps its end angle.
        holder.viEdriHeadingBackground.setOnClickListener {
            if (visible[position] == null) {
                visible[position] = false
            }

            if (visible[position]!!) {
                // hide
                val anim = AnimationUtils.loadAnimation(holder.ivEdriExpand.context, R.anim.rotate_expand_hide)
                anim.fillAfter = true
                holder.ivEdriExpand.startAnimation(anim)
                holder.grEdriDetails.visibility = Group.GONE
                visible[position] = false
            } else {
                // show
                val anim = AnimationUtils.loadAnimation(holder.ivEdriExpand.context, R.anim.rotate_expand_show)
                anim.fillAfter = true
                holder.ivEdriExpand.startAnimation(anim)
                holder.grEdriDetails.visibility = Group.VISIBLE
                visible[position] = true
            }
        }

        // Takes the first locale of the system configuration, not of the app's resources, and uses
        // it for all four formatted times.
        val locale = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]

        holder.tvEdriName.text = model.department + "/" + model.courseAbbreviation
        // The hour is not zero-padded, so nine past five minutes shows as "9:05" and an afternoon
        // time as "14:05". The date patterns below also leave day and month unpadded.
        holder.tvEdriTimeStart.text = model.examDateStart.toString(
            "H:mm",
            locale
        )
        holder.tvEdriExamDate.text = model.examDateStart.toString(
            "d. M. yyyy",
            locale
        )
        holder.tvEdriNote.text = model.note
        // With occupancy 12 and limit 30 this shows "12/30". With no limit it shows only "12".
        holder.tvEdriOccupancy.text = if (model.occupancyLimit != null) model.occupancy.toString() + "/" + model.occupancyLimit.toString() else model.occupancy.toString()
        holder.tvEdriRoom.text = model.building + "/" + model.room
        holder.tvEdriRegisterDeadline.text = model.deadlineToRegister.toString(
            "d. M. yyyy H:mm",
            locale
        )
        holder.tvEdriUnregisterDeadline.text = model.deadlineToUnregister.toString(
            "d. M. yyyy H:mm",
            locale
        )
        holder.tvEdriExaminer.visibility = View.GONE

        // The button is disabled before the callback runs, so a second tap cannot fire during the
        // call. On "OK" unregister is enabled and register stays disabled. On "No internet
        // connection" register is enabled again. Any other result leaves both buttons as they are.
        holder.btEdriRegister.setOnClickListener {
            holder.btEdriRegister.isEnabled = false
            val result = registerFunc(holder.itemView, token, model.studentNumber, model.dateId, lang)
            if (result == "OK") {
                holder.btEdriUnregister.isEnabled = true
            } else if (result == "No internet connection") {
                holder.btEdriRegister.isEnabled = true
            }
        }
        // Mirrors the register flow with the two buttons swapped.
        holder.btEdriUnregister.setOnClickListener {
            holder.btEdriUnregister.isEnabled = false
            val result = unregisterFunc(holder.itemView, token, model.studentNumber, model.dateId, lang)
            if (result == "OK") {
                holder.btEdriRegister.isEnabled = true
            } else if (result == "No internet connection") {
                holder.btEdriUnregister.isEnabled = true
            }
        }

        // Runs on every bind after the listeners are set, so a reused holder loses any button
        // states left by earlier clicks. At most one button is enabled, and only while the model
        // allows changes.
        if (model.registered) {
            holder.btEdriRegister.isEnabled = false
            holder.btEdriUnregister.isEnabled = model.canRegisterOrUnregister
        } else {
            holder.btEdriUnregister.isEnabled = false
            holder.btEdriRegister.isEnabled = model.canRegisterOrUnregister
        }
        // Any state code other than "OK" shows the model's explanatory text under the buttons.
        if (model.codeRegUnregAllowState == "OK") {
            holder.tvEdriRegErrorText.text = ""
            holder.tvEdriRegErrorText.visibility = View.GONE
        } else {
            holder.tvEdriRegErrorText.text = model.textRegUnregAllowState
            holder.tvEdriRegErrorText.visibility = View.VISIBLE
        }
    }

    /**
     * Replaces the whole list and forgets all expanded rows, since positions may now point to
     * different exam dates. Then it redraws every row.
     */
    fun refreshData(data: List<ExamDateModel>) {
        this.data = data
        this.visible.clear()
        notifyDataSetChanged()
    }
}
