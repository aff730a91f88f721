package org.lanritra.isstag.repository

import android.content.Context
import androidx.lifecycle.LiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.joda.time.LocalDate
import org.lanritra.isstag.data.dao.CanteenDao
import org.lanritra.isstag.data.model.CanteenAllergenModel
import org.lanritra.isstag.data.model.CanteenMealModel
import org.lanritra.isstag.network.interceptor.ConnectivityInterceptor
import org.lanritra.isstag.ws.service.external.UwbCanteenService
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber
import kotlin.LazyThreadSafetyMode

class CanteenRepository (context: Context, private val canteenDao: CanteenDao) {

    companion object {
        /* Get current meals from this URL */
        private val CANTEEN_SOURCE_URL get() = System.getProperty("isstag.canteen.url", "https://www.zcu.cz/rest/")
    }

    private val canteenService: UwbCanteenService

    init {
        val client = OkHttpClient.Builder().addInterceptor(ConnectivityInterceptor(context)).build()
        canteenService = Retrofit.Builder()
            .baseUrl(CANTEEN_SOURCE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(UwbCanteenService::class.java)
    }

    /*
    * Retrieve all canteen meals from the canteenDao.
    *
    * @return A LiveData list of [CanteenMealModel] objects.
    */
    val meals: LiveData<List<CanteenMealModel>> by lazy(LazyThreadSafetyMode.NONE) {
        canteenDao.getCanteenMeals()
    }

    /*
    * Refresh the meals by fetching them from the official UWB rest API.
    * First gets the data from the official API and then converts it to the internal data model.
    * Where it is updated in the offline first database.

    * @throws IOException If there is an error during network communication.
    */
    suspend fun refreshMeals() {
        // The date is taken before the fetch, so every row in one refresh shares the same mealDate
        // even across midnight.
        val date = LocalDate.now()
        val todayMeals = canteenService.getTodayCanteenMeals()

        // execute() is a blocking call; runBlocking on IO blocks the calling coroutine's thread
        // until the response arrives.
        val meals = runBlocking(Dispatchers.IO) {
            val response = todayMeals.execute()
            // A failed response is only logged; body() is then null and the stored meals stay
            // unchanged.
            if (!response.isSuccessful) {
                val message = "Refreshing meals failed with: ${response.code()} - ${response.message()}"
                Timber.w(message)
            }
            response.body()
        }

        if (meals != null) {
            val mealList = ArrayList<CanteenMealModel>()
            meals.soups.forEach { soup ->
                val allergens = soup.allergens.map {
                    CanteenAllergenModel(it.number, it.name, it.description)
                }
                mealList.add(
                    CanteenMealModel(
                        date = date,
                        number = soup.number,
                        foodType = "Soup",
                        name = soup.name,
                        studentPrice = soup.prices[2].price,
                        employeePrice = soup.prices[1].price,
                        externalPrice = soup.prices[0].price,
                        allergensIds = allergens.joinToString(", "){"${it.allergenId}"},
                        allergens = allergens.joinToString("|"){"${it.allergenId}=${it.name}=${it.description}"}
                    )
                )
            }

            // Soups and main courses differ only in the foodType label, "Soup" or "Meal".
            meals.mainCourses.forEach { meal ->
                val allergens = meal.allergens.map {
                    CanteenAllergenModel(it.number, it.name, it.description)
                }
                mealList.add(
                    CanteenMealModel(
                        date = date,
                        number = meal.number,
                        foodType = "Meal",
                        name = meal.name,
                        studentPrice = meal.prices[2].price,
                        employeePrice = meal.prices[1].price,
                        externalPrice = meal.prices[0].price,
                        allergensIds = allergens.joinToString(", "){"${it.allergenId}"},
                        allergens = allergens.joinToString("|"){"${it.allergenId}=${it.name}=${it.description}"}
                    )
                )
            }
            // The whole list goes in one updateAllMeals call, so an empty response still reaches
            // the DAO with an empty list.
            withContext(Dispatchers.IO){
                canteenDao.updateAllMeals(mealList)
            }
        }
    }
}
