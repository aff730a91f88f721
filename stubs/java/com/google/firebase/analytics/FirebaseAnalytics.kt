// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics is served by no registry
// we can reach): it sends nothing and only keeps the user id and user properties it is given.
package com.google.firebase.analytics

import android.content.Context

class FirebaseAnalytics private constructor() {
    var storedUserId: String? = null
        private set
    val userProperties = mutableMapOf<String, String?>()

    fun setUserId(id: String?) {
        storedUserId = id
    }

    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
