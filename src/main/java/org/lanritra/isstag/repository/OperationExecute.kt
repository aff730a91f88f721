package org.lanritra.isstag.repository

import retrofit2.Call
import retrofit2.Response

/**
 * Executes [call] (blocking); on success runs [onSuccess] and returns the body, otherwise runs
 * [onFailure] with the response and returns null.
 */
fun <T> withOperationExecute(call: Call<T>, onSuccess: () -> Unit, onFailure: (Response<T>) -> Unit): T? {
    // This blocks the calling thread and throws on network failure, in which case neither callback
    // runs. A successful response with no body also returns null.
    val response = call.execute()
    return if (response.isSuccessful) {
        onSuccess()
        response.body()
    } else {
        onFailure(response)
        null
    }
}
