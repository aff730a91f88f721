/*
 * Defines the contract each timetable row type implements, so a dispatching adapter can create and
 * bind holders per view type.
 */
package org.lanritra.isstag.components.recycleview.delegate

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.lanritra.isstag.components.recycleview.model.ViewType

interface ViewTypeDelegateAdapter {

    fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder
    fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: ViewType)

}
