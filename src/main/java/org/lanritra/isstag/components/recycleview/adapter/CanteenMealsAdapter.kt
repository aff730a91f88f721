/*
 * Binds a list of canteen meals to rows of canteen_meal_row_item. The list is swapped whole
 * through refreshData, and each bind formats prices and allergens from string resources.
 */
package org.lanritra.isstag.components.recycleview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.lanritra.isstag.R
import org.lanritra.isstag.data.model.CanteenMealModel

/**
 * One row per canteen meal: name, category, the three prices and the allergen numbers.
 */
class CanteenMealsAdapter : RecyclerView.Adapter<CanteenMealsAdapter.CanteenMealViewHolder>() {
    /**
     * Empty, so no rows are shown, until refreshData runs.
     */
    private var data: List<CanteenMealModel> = emptyList()

    class CanteenMealViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCmriName: TextView = view.findViewById(R.id.tvCmriName)
        val tvCmriCategory: TextView = view.findViewById(R.id.tvCmriCategory)
        val tvCmriPrices: TextView = view.findViewById(R.id.tvCmriPrices)
        val tvCmriAllergens: TextView = view.findViewById(R.id.tvCmriAllergens)
    }

    /**
     * attachToRoot is false because the RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CanteenMealViewHolder =
        CanteenMealViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.canteen_meal_row_item, parent, false))

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: CanteenMealViewHolder, position: Int) {
        val model = data[position]
        val context = holder.itemView.context
        holder.tvCmriName.text = model.name
        holder.tvCmriCategory.text = model.foodType
        // The student, employee and external prices fill the format's arguments in that order.
        holder.tvCmriPrices.text = context.getString(
            R.string.canteen_meal_prices, model.studentPrice, model.employeePrice, model.externalPrice
        )
        // allergensIds goes into the format as it is stored.
        holder.tvCmriAllergens.text = context.getString(R.string.canteen_meal_allergens, model.allergensIds)
    }

    fun refreshData(data: List<CanteenMealModel>) {
        this.data = data
        // Rebinds every row, since no per-item changes are computed.
        notifyDataSetChanged()
    }
}
