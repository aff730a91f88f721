/*
 * Stores and reads the user's info records and token through two DAOs, and fetches the list of
 * schools from a web service. The two lazy properties query their DAO once, on first access, by
 * blocking the calling thread on the IO dispatcher, and keep that result. Writes go through the
 * suspend methods, which also run on the IO dispatcher.
 */
package org.lanritra.isstag.repository

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.lanritra.isstag.data.dao.StagTokenDao
import org.lanritra.isstag.data.dao.StagUserDao
import org.lanritra.isstag.data.model.StagTokenModel
import org.lanritra.isstag.data.model.StagUserInfoModel
import org.lanritra.isstag.network.interceptor.ConnectivityInterceptor
import org.lanritra.isstag.ws.domain.stag.help.StagUserInfoDomain
import org.lanritra.isstag.ws.domain.stag.zakaznici.CustomerDomain
import org.lanritra.isstag.ws.service.stag.CustomersService
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class StagUserRepository(
        val stagUserDao: StagUserDao,
        val stagTokenDao: StagTokenDao) {

    /**
     * Thread-safety mode NONE adds no locking, so this should be first read from a single thread.
     */
    val stagUserInfos by lazy(LazyThreadSafetyMode.NONE) {
        runBlocking(Dispatchers.IO) {
            stagUserDao.getUserInfos()
        }
    }

    /**
     * Uses the default synchronized lazy, unlike stagUserInfos.
     */
    val stagToken by lazy {
        runBlocking(Dispatchers.IO) {
            stagTokenDao.getStagToken()
        }
    }

    suspend fun updateStagUserInfo(stagUserInfo: StagUserInfoDomain) {
        withContext(Dispatchers.IO) {
            // When a row with this username exists, its id is reused so the insert writes to that
            // same record.
            stagUserDao.getUserInfoByUsername(stagUserInfo.userName)?.let {
                val stagUserInfoModel = StagUserInfoModel(it.id, stagUserInfo)
                stagUserDao.insertUserInfo(stagUserInfoModel)
            } ?: run {
                val stagUserInfoModel = StagUserInfoModel(stagUserInfo)
                stagUserDao.insertUserInfo(stagUserInfoModel)
            }
        }
    }

    suspend fun updateStagToken(stagToken: StagTokenModel) {
        withContext(Dispatchers.IO) {
            stagTokenDao.insertToken(stagToken)
        }
    }

    /**
     * Filters the cached list from stagUserInfos by the role code "ST".
     */
    fun getStudentUserInfo() = stagUserInfos.filter { it.role == "ST" }

    /**
     * Builds a new client and service on each call and blocks the caller until the request
     * returns.
     */
    fun getAllSchools(context: Context): List<CustomerDomain>? = runBlocking(Dispatchers.IO) {
        val client = OkHttpClient.Builder()
                .addInterceptor(ConnectivityInterceptor(context))
                .build()
        val service = Retrofit.Builder()
                .baseUrl(CustomersService.BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(CustomersService::class.java)
        // Retrofit's body() is null for unsuccessful responses, so the result is then null.
        service.getCustomers().execute().body()?.nasazeniAplikace
    }
}
