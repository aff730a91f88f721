/*
 * Displays the canteen's meals in a list, together with a combined legend of their allergens. Once
 * a context and an activity are available, onViewCreated builds the database, repository and view
 * model, then observes the view model's meals. Each time the meals change, the shared list adapter
 * is refreshed and the allergen text is rebuilt. Meals are requested once at start and again on
 * each swipe-to-refresh. Whichever of onStart or the observer needs the adapter first creates it,
 * so both paths use one instance.
 */
package org.lanritra.isstag.fragments

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import org.lanritra.isstag.R
import org.lanritra.isstag.components.recycleview.adapter.CanteenMealsAdapter
import org.lanritra.isstag.data.database.getExternalDatabase
import org.lanritra.isstag.data.model.CanteenAllergenModel
import org.lanritra.isstag.data.model.CanteenMealModel
import org.lanritra.isstag.databinding.FragmentCanteenBinding
import org.lanritra.isstag.repository.CanteenRepository
import org.lanritra.isstag.viewmodel.CanteenViewModel
import org.lanritra.isstag.viewmodel.CanteenViewModelFactory
import timber.log.Timber

class CanteenFragment : Fragment() {

    private lateinit var binding: FragmentCanteenBinding
    private lateinit var mCanteenViewModel: CanteenViewModel
    private lateinit var mealsAdapter: CanteenMealsAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FragmentCanteenBinding.inflate(inflater, container, false).also {
            binding = it
        }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ctx = context
        val act = activity

        // If either reference is missing, nothing is wired up and the list stays empty; only an
        // error is logged.
        if (ctx != null && act != null) {
            initializeMealsList(ctx, act.application)
        } else {
            Timber.e("Problem with initializing data sources - Context is null: ${ctx == null}, Activity is null: ${act == null}")
        }
    }

    override fun onStart() {
        super.onStart()

        if (!::mealsAdapter.isInitialized) {
            mealsAdapter = CanteenMealsAdapter()
        }

        binding.rvFcMeals.adapter = mealsAdapter
    }

    private fun initializeMealsList(context: Context, application: Application) {
        binding.rvFcMeals.layoutManager = LinearLayoutManager(application)
        binding.rvFcMeals.isNestedScrollingEnabled = false;

        val db = getExternalDatabase(context)
        val repository = CanteenRepository(context, db.canteenDao)
        val viewModelFactory = CanteenViewModelFactory(application, repository)

        // The factory passes the application and the repository into the view model. Scoping it to
        // this fragment keeps the same instance across configuration changes.
        mCanteenViewModel = ViewModelProviders.of(this, viewModelFactory).get(CanteenViewModel::class.java)

        mCanteenViewModel.meals.observe(this, Observer<List<CanteenMealModel>> {
            if (!::mealsAdapter.isInitialized) {
                mealsAdapter = CanteenMealsAdapter()
                binding.rvFcMeals.adapter = mealsAdapter
            }

            mealsAdapter.refreshData(it)

            // Collect the allergens of all meals, keyed by allergen id
            val externalMealsAllergens = HashMap<Int, CanteenAllergenModel>()
            it.forEach {
                // Each meal's allergens field is a '|'-separated list of id=name=description
                // records. For "1=Gluten=Wheat|7=Milk=Lactose|", the empty tail is filtered out,
                // which leaves ids 1 and 7. A later meal with the same id overwrites the earlier
                // entry.
                externalMealsAllergens.putAll(it.allergens.split('|').filter { it.isNotEmpty() }.map { allergen ->
                    val record = allergen.split('=')
                    // A record with a non-numeric id, or with fewer than three '='-separated
                    // parts, throws here.
                    record[0].toInt() to CanteenAllergenModel(record[0].toInt(), record[1], record[2])
                }.toMap())
            }

            // With no meals, both descriptions are hidden and the title shows the no-meals message
            // instead.
            if (it.isEmpty()) {
                binding.tvExternalMealsDescription.visibility = View.GONE
                binding.tvAllAllergensDescription.visibility = View.GONE
                binding.tvAllAllergensTitle.text = getText(R.string.canteen_no_meals_text)
            } else {
                binding.tvExternalMealsDescription.visibility = View.VISIBLE
                binding.tvAllAllergensDescription.visibility = View.VISIBLE
                binding.tvAllAllergensTitle.text = getText(R.string.canteen_all_allergens_title)
                // Lines appear in the map's iteration order, not necessarily sorted by id.
                binding.tvAllAllergensDescription.text = externalMealsAllergens.values.joinToString("\n") { allergen ->
                    "${allergen.allergenId}. ${allergen.name} - ${allergen.description}"
                }
            }
        })

        //Pull meals at startup
        mCanteenViewModel.refreshMeals(binding.srlFc)

        //Pull refresh
        binding.srlFc.setOnRefreshListener {
            mCanteenViewModel.refreshMeals(binding.srlFc)
            binding.srlFc.setRefreshing(false)
        }
    }
}
