/*
 * Shows a list of schools (CustomerDomain records) in a RecyclerView, one row per record, and
 * opens LoginActivity for the tapped school. onCreateViewHolder inflates school_row_item, and
 * onBindViewHolder fills the label, attaches the click handler and picks a logo through
 * getSchoolResource. The single piece of mutable state, lastPosition, is shared across binds so
 * that each row's entry animation depends on the position bound just before it.
 */
package org.lanritra.isstag.components.recycleview.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.lanritra.isstag.R
import org.lanritra.isstag.activities.LoginActivity
import org.lanritra.isstag.ws.domain.stag.zakaznici.CustomerDomain

import timber.log.Timber

class SchoolAdapter (
    val data: List<CustomerDomain>,
    private val mContext: Context,
    val activity: Activity
    ) : RecyclerView.Adapter<SchoolAdapter.SchoolsViewHolder>() {
    /**
     * Starts at -1 so the first bind (position 0) counts as moving down and slides up from the
     * bottom.
     */
    private var lastPosition = -1

    /**
     * Both views are nullable, so the safe calls in onBindViewHolder skip a view the layout does
     * not contain.
     */
    class SchoolsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvSchoolName : TextView? = null
        var llSchoolItem : LinearLayout? = null
        init {
            tvSchoolName = view.findViewById(R.id.tvSchoolName)
            llSchoolItem = view.findViewById(R.id.llSchoolItem)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SchoolsViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.school_row_item, parent, false)
        return SchoolsViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }



    override fun onBindViewHolder(holder: SchoolsViewHolder, position: Int) {

        // Records whose provozniServer is "N" show the short name plus a suffix, e.g. "UTB"
        // becomes "UTB Demo"; any other value shows celyNazevSkoly.
        val schoolName =
            if(data[position].provozniServer == "N")
                data[position].nazevSkoly + " Demo"
            else
                data[position].celyNazevSkoly

        holder.tvSchoolName?.text = schoolName
        holder.llSchoolItem?.setOnClickListener {
            // Reads data at the position captured when the row was bound. The short name and URL,
            // not the displayed label, are passed to LoginActivity.
            val s = data[position]
            Timber.v("School picked: ${s.nazevSkoly}, URL: ${s.url}")
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("schoolName", s.nazevSkoly)
            intent.putExtra("schoolUrl", s.url)
            activity.startActivity(intent)
        }
        // Puts the logo at the left of the text; the zeros leave the other three sides without a
        // drawable.
        holder.tvSchoolName?.setCompoundDrawablesWithIntrinsicBounds(getSchoolResource(data[position].nazevSkoly),0,0,0)

        //ak je novy item vacsi ako posledny animuj zospodu, inak zhora
        val anim = AnimationUtils.loadAnimation(mContext,
            if (position > lastPosition)
                R.anim.up_from_bottom else R.anim.down_from_top)
        holder.itemView.startAnimation(anim)
        // Remembered so that the next bind at a smaller position, as when scrolling back up, uses
        // down_from_top instead.
        lastPosition = position
    }

    /**
     * Matches the name after lowercasing, so "UTB" and "utb" both match. "upa" and "upce" share
     * one logo, and unknown names get the launcher icon.
     */
    fun getSchoolResource(schoolName: String): Int {
        return when (schoolName.lowercase()) {
            "j\u010du" -> R.mipmap.logo_jcu_small
            "slu" -> R.mipmap.logo_slu_small
            "tul" -> R.mipmap.logo_tul_small
            "uhk" -> R.mipmap.logo_uhk_small
            "utb" -> R.mipmap.logo_utb_small
            "vfu" -> R.mipmap.logo_vfu_small
            "z\u010du" -> R.mipmap.logo_zcu_small
            "mvso" -> R.mipmap.logo_mvso_small
            "ujep" -> R.mipmap.logo_ujep_small
            "upa", "upce" -> R.mipmap.logo_upce_small
            "upol" -> R.mipmap.logo_upol_small
            "vsss" -> R.mipmap.logo_vsss_small
            else -> R.mipmap.ic_launcher
        }
    }
}
