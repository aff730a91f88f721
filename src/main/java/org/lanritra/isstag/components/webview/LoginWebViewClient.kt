package org.lanritra.isstag.components.webview

import android.os.Build
import android.util.Base64
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import org.lanritra.isstag.ws.domain.stag.help.StagUserInfosDomain
import timber.log.Timber

class LoginWebViewClient(
        private val resultPage: String,
        private val onLoginListener: OnLoginListener
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        // Query params carry the ticket, so only the part before them is logged
        Timber.d(url?.substringBefore('?'))

        // Check if url contains params containing Ticket and UserInfo
        if (url != null && url.startsWith(resultPage)) {
            // Check if url contains params needed
            if (url.contains('?')) {
                // Extract url params
                val paramsLine: String = url.split(*"?".toCharArray())[1]
                Timber.d("URL params extracted")

                // Create placeholders for params
                var stagWsTicket = ""
                var stagUserInfoEncoded = ""

                if (paramsLine.contains('&')) {
                    // For each param in url
                    for (param: String in paramsLine.split(*"&".toCharArray())) {
                        // If param has '=' -> it is in correct format of key=value
                        if (param.contains('='))
                        // Switch on param name
                            when (param.split(*"=".toCharArray())[0]) {
                                "stagUserTicket" -> stagWsTicket = param.split(*"=".toCharArray())[1] // Webservice ticket for API calls
                                "stagUserInfo" -> stagUserInfoEncoded = param.split(*"=".toCharArray())[1] // Base64 encoded user info
                            }
                        else
                            Timber.d("Wrong param '$param'. Skipping ...")
                    }
                }

                if (stagWsTicket.isEmpty() || stagUserInfoEncoded.isEmpty()) {
                    onLoginListener.onLoginFailed(url, "URL does not have any params needed: '$url'", "200")
                    return
                }

                // Decode user info and convert it to stagUserInfosDomain
                val stagUserInfoDecoded = Base64.decode(java.net.URLDecoder.decode(stagUserInfoEncoded, "UTF-8"), Base64.DEFAULT)
                val stagUserInfoJson = String(stagUserInfoDecoded, StandardCharsets.UTF_8)
                val stagUserInfo = gson.fromJson(stagUserInfoJson, StagUserInfosDomain::class.java)
                Timber.v("wsCookie received: ${stagWsTicket.isNotEmpty()}")
                Timber.v("stagUserInfo: '$stagUserInfo'")

                // Send user info to process login
                onLoginListener.onLoginSuccessful(stagWsTicket, java.net.URLDecoder.decode(stagUserInfoEncoded, "UTF-8"))
            } else {
                Timber.e("URL does not have any params needed: '$url'")
                onLoginListener.onLoginFailed(url, "URL does not have any params needed: '$url'", "200")
            }
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // If user is on correct site where params are to be processed
        if (request?.url.toString().startsWith(resultPage)) {
            Timber.v("WebViewClient detected our non-existing page as an error - skipping handle logic")
        } else {
            // Process error details on Android 6.0 and newer
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                onLoginListener.onLoginFailed(request?.url.toString(), error?.description.toString(), error?.errorCode?.toString() ?: "-17")
            } else {
                onLoginListener.onLoginFailed(request?.url.toString(), "Error when processing the request.", "-18")
            }

            // Start default error handling
            super.onReceivedError(view, request, error)
        }
    }

    companion object {
        val gson: Gson = GsonBuilder().create()
    }
}
