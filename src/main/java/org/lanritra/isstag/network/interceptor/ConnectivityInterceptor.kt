/*
 * Checks for a network before each OkHttp call. With no network, it returns a made-up response
 * with code 600 and an empty body without calling the server. Otherwise it passes the request on
 * unchanged.
 */
package org.lanritra.isstag.network.interceptor

import android.content.Context
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import org.lanritra.isstag.utils.isNetworkAvailable
import timber.log.Timber

class ConnectivityInterceptor(private val context: Context) : Interceptor {
   override fun intercept(chain: Interceptor.Chain): Response {
      if(!isNetworkAvailable(context)){
         val errorMsg = "No internet connection for request: ${chain.request().url()}"
         Timber.e(errorMsg)
         // Code 600 is outside the 2xx range, so callers see isSuccessful as false.
         return Response.Builder()
            .code(600) // Custom code for no internet connection
            .protocol(Protocol.HTTP_2)
            .message("No internet connection!")
            .body(ResponseBody.create(MediaType.get("text/html; charset=utf-8"), ""))
            .request(chain.request())
            .build()
      }
      
      // The rebuilt request copies the original unchanged before it is passed to proceed.
      val original = chain.request()
      val builder = original.newBuilder()
      val request = builder.build()
      return chain.proceed(request)
   }
}
