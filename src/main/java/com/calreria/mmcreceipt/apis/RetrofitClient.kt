/*
 * Builds and caches Retrofit instances for the app backend and several other services, each on an
 * OkHttp client assembled by getOkHttpClientBuilder. Each request on such a client first passes an
 * interceptor that adds Content-Type and, for some hosts, Authorization headers chosen by the host
 * the client was built for. It then passes an optional redirect to a server named by a system
 * property, and then BASIC logging. Only the backend client gets TokenAuthenticator, which on an
 * authentication failure refreshes the stored access token with a synchronous call and retries the
 * request. The interceptor and the authenticator share the tokens kept in AppSharedPref under the
 * prefKeyUserLogin keys.
 */
package com.calreria.mmcreceipt.apis

import android.content.Intent
import android.util.Base64
import android.util.Log
import com.google.gson.GsonBuilder
import com.calreria.mmcreceipt.MMCReceiptApplication
import com.calreria.mmcreceipt.activities.MainActivity
import com.calreria.mmcreceipt.model.RefreshTokenRequest
import com.calreria.mmcreceipt.model.RefreshTokenResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.Dispatcher
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient {
    companion object {
        /**
         * Never assigned here, so the dispatcher getter below falls back to a new Dispatcher on
         * every read.
         */
        private val sDispatcher: Dispatcher? = null
        /**
         * Scales all three timeouts in getOkHttpClientBuilder; with 1 and 300, each timeout is 300
         * seconds.
         */
        private const val CONNECT_TIMEOUT_MULTIPLIER = 1
        private const val DEFAULT_CONNECT_TIMEOUT_IN_SEC = 300
        private const val DEFAULT_WRITE_TIMEOUT_IN_SEC = 300
        private const val DEFAULT_READ_TIMEOUT_IN_SEC = 300
        const val HEADER_CONTENT_TYPE = "Content-Type"
        val HEADER_AUTHORIZATION = "Authorization"
        /**
         * Each of these holds one lazily built Retrofit per service, which is reused once set.
         */
        private var mmcRetrofitClient: Retrofit? = null
        private var FreshBooksRetrofitClient: Retrofit? = null
        private var GoogleRecaptchaClient: Retrofit? = null
        private var ZarMoneyRetrofitClient: Retrofit? = null
        private var QBORetrofitClient: Retrofit? = null
        private var XeroRetrofitClient: Retrofit? = null
        /**
         * Maximum number of characters per Log.d call in the HTTP logger below.
         */
        const val NO_OF_LOG_CHAR = 1000
        /**
         * Built on the first call with a lenient Gson that also writes null fields into request
         * bodies, then returned unchanged on every later call.
         */
        fun getMMCHostClient(): Retrofit {
                if (mmcRetrofitClient == null) {
                    val gson = GsonBuilder()
                            .setLenient()
                            .serializeNulls()
                            .create()
                    mmcRetrofitClient = Retrofit.Builder()
                            .baseUrl("https://backend.example")
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .client(getOkHttpClientBuilder("https://backend.example").build())
                            .build()
                }
                return mmcRetrofitClient!!
            }
        /**
         * Each read returns a new Dispatcher because sDispatcher stays null, so the maxRequests
         * limit set in getOkHttpClientBuilder applies to each client separately, not across all
         * clients.
         */
        val dispatcher:Dispatcher
        get(){
            return sDispatcher?:Dispatcher()
        }

        /**
         * Built on the first call only; later calls return the same instance and ignore their host
         * argument, so the first host passed fixes the base URL and header rules. The Recaptcha,
         * ZarMoney, QBO and Xero getters below behave the same way.
         */
        fun getFreshBookHostClient(host: String): Retrofit {
            if (FreshBooksRetrofitClient == null) {
                FreshBooksRetrofitClient = Retrofit.Builder()
                        .baseUrl(host)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(getOkHttpClientBuilder(host).build())
                        .build()
            }
            return FreshBooksRetrofitClient!!
        }
        fun getGoogleRecaptchaClient(host: String): Retrofit {
            if (GoogleRecaptchaClient == null) {
                GoogleRecaptchaClient = Retrofit.Builder()
                        .baseUrl(host)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(getOkHttpClientBuilder(host).build())
                        .build()
            }
            return GoogleRecaptchaClient!!
        }
        fun getZarMoneyHostClient(host: String): Retrofit {
            if (ZarMoneyRetrofitClient == null) {
                ZarMoneyRetrofitClient = Retrofit.Builder()
                        .baseUrl(host)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(getOkHttpClientBuilder(host).build())
                        .build()
            }
            return ZarMoneyRetrofitClient!!
        }
        fun getQBOHostClient(host: String): Retrofit {
            if (QBORetrofitClient == null) {
                QBORetrofitClient = Retrofit.Builder()
                        .baseUrl(host)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(getOkHttpClientBuilder(host).build())
                        .build()
            }
            return QBORetrofitClient!!
        }
        fun getXeroHostClient(host: String): Retrofit {
            if (XeroRetrofitClient == null) {
                XeroRetrofitClient = Retrofit.Builder()
                        .baseUrl(host)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(getOkHttpClientBuilder(host).build())
                        .build()
            }
            return XeroRetrofitClient!!
        }

        /**
         * The host sets the header rules in the interceptor and decides whether the authenticator
         * is installed; it is compared as an exact string, so a host with a trailing slash or an
         * extra path falls to the default branch.
         */
        fun getOkHttpClientBuilder(host: String): OkHttpClient.Builder {
            val builder = OkHttpClient.Builder()
                    .connectTimeout((CONNECT_TIMEOUT_MULTIPLIER * DEFAULT_CONNECT_TIMEOUT_IN_SEC).toLong(), TimeUnit.SECONDS)
                    .writeTimeout((CONNECT_TIMEOUT_MULTIPLIER * DEFAULT_WRITE_TIMEOUT_IN_SEC).toLong(), TimeUnit.SECONDS)
                    .readTimeout((CONNECT_TIMEOUT_MULTIPLIER * DEFAULT_READ_TIMEOUT_IN_SEC).toLong(), TimeUnit.SECONDS)
                    .cookieJar(JavaNetCookieJar(cookieManager))
            val dispatcher = this.dispatcher
            // With maxRequests at 1, OkHttp runs at most one asynchronous call at a time on this
            // client and queues the rest; synchronous execute() calls are not limited by it.
            dispatcher.maxRequests = 1
            builder.dispatcher(dispatcher)
            // Interceptors run in the order they are added, so these headers are set before the
            // redirect and logging interceptors see the request.
            builder.addInterceptor { chain -> // add header here
                val requestBuilder = chain?.request()?.newBuilder()
                // Matching uses the host string given to the builder, not the request URL, so
                // every request of a client built for a token endpoint gets the form-encoded
                // Content-Type.
                when (host) {
                    "https://accounts.zarmoney.com/core/connect/token" -> {
                        requestBuilder?.addHeader(HEADER_CONTENT_TYPE, "application/x-www-form-urlencoded")
                    }
                    "https://oauth.platform.intuit.com/oauth2/v1/tokens/bearer" -> {
                        requestBuilder?.addHeader(HEADER_CONTENT_TYPE, "application/x-www-form-urlencoded")
                    }
                    "https://identity.xero.com/connect/token" -> {
                        // The Basic credential is the UTF-8 bytes of the id:secret pair, encoded
                        // with Android Base64.
                        val Base64Form = "YOUR_XERO_CLIENT_ID:YOUR_XERO_CLIENT_SECRET".toByteArray(Charsets.UTF_8)
                        requestBuilder?.addHeader(HEADER_CONTENT_TYPE, "application/x-www-form-urlencoded")
                        // addHeader appends rather than replaces, so these headers sit beside any
                        // that the Retrofit interface already set.
                        requestBuilder?.addHeader(HEADER_AUTHORIZATION, "Basic " + Base64.encodeToString(Base64Form, Base64.DEFAULT))
                    }
                    else -> {
                        requestBuilder?.addHeader(HEADER_CONTENT_TYPE, "application/json")
                    }
                }
                // Only the backend client gets a Bearer header, and it is read from preferences on
                // each request, so a token saved by TokenAuthenticator is used without rebuilding
                // the client.
                if (host == "https://backend.example" && AppSharedPref.getStringPreferences(MMCReceiptApplication.appContext, "prefKeyUserLoginAccessToken") != "") {
                    requestBuilder?.addHeader(HEADER_AUTHORIZATION, "Bearer " + AppSharedPref.getStringPreferences(MMCReceiptApplication.appContext, "prefKeyUserLoginAccessToken"))
                }
                // chain.request() is non-null, so the safe calls above never yield null and the !!
                // does not throw here.
                chain.proceed(requestBuilder!!.build())
            }

            // The setting mmcreceipt.server (a system property, e.g. http://127.0.0.1:8080) sends every
            // request to that server instead, naming the host it was meant for in X-Original-Host.
            builder.addInterceptor { chain ->
                val server = System.getProperty("mmcreceipt.server")?.toHttpUrlOrNull()
                val url = chain.request().url
                chain.proceed(if (server == null) chain.request() else chain.request().newBuilder().header("X-Original-Host", url.host)
                        .url(url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()).build())
            }
            // Added last, so it logs each request after its headers and any redirect are applied.
            builder.addInterceptor(httpLoggingInterceptor)
            // The backend client always gets the authenticator, whatever token is stored when it is
            // built: it refreshes only requests that carried the stored token.
            if (host == "https://backend.example") {
                // The backend client is built once, so one TokenAuthenticator instance serves all
                // its calls, and its synchronized block serializes concurrent refreshes.
                builder.authenticator(TokenAuthenticator())
            }
            return builder
        }

        // Cookie manager to accept all cookies
        private val cookieManager: CookieManager
            get() {
                // A new CookieManager on each read means each client keeps its own cookies, which
                // are not shared between services.
                val cookieManager1 = CookieManager()
                cookieManager1.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
                return cookieManager1
            }

        // Http logging interceptor for printing logs
        private val httpLoggingInterceptor: Interceptor
            private get() {
                val interceptor: HttpLoggingInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                    override fun log(message: String) {
                        if (message.length > NO_OF_LOG_CHAR) {
                            // Long messages are logged in chunks of NO_OF_LOG_CHAR characters
                            for (i in 0..message.length / NO_OF_LOG_CHAR) {
                                // Example: a 2500-character message gives i = 0, 1, 2, logged as
                                // pieces 0–1000 and 1000–2000; at i = 2, 3000 is not below 2500,
                                // so the else branch logs 2000–2500.
                                if (NO_OF_LOG_CHAR * i + NO_OF_LOG_CHAR < message.length) {
                                    Log.d("MMCRECEIPT", message.substring(NO_OF_LOG_CHAR * i, NO_OF_LOG_CHAR * i + NO_OF_LOG_CHAR))
                                } else {
                                    Log.d("MMCRECEIPT", message.substring(NO_OF_LOG_CHAR * i, message.length))
                                }
                            }
                        } else {
                            Log.d("MMCRECEIPT", message)
                        }
                    }
                })
                // BASIC level logs only request lines and response codes, never bodies. The
                // Authorization header value is hidden as well.
                interceptor.level = HttpLoggingInterceptor.Level.BASIC
                interceptor.redactHeader(HEADER_AUTHORIZATION)
                return interceptor
            }
    }

    class TokenAuthenticator : Authenticator {
        /**
         * Returning null hands the failed response to the caller, while returning a request makes
         * OkHttp retry with it.
         */
        override fun authenticate(route: Route?, response: Response): Request? {
            Log.d("TestAuthenticator", response.request.url.toString() + " / " + response.code)
            synchronized(this) {
                // Login, registration and the refresh endpoint itself are never retried, so a
                // failing refresh call does not lead into another refresh.
                when (response.request.url.encodedPath) {
                    "/api/Auth/Authenticate", "/api/User/SaveUser", "/api/auth/RefreshToken" -> {
                        return null
                    }
                }
                // The refresh only runs when the failed request carried the token currently
                // stored. Otherwise the request is retried with the stored token, if any.
                if ((response.request.header(HEADER_AUTHORIZATION).equals("Bearer " + AppSharedPref.getStringPreferences(MMCReceiptApplication.appContext, "prefKeyUserLoginAccessToken")))) {
                    // Both stored tokens are sent, and on success both are overwritten with the
                    // returned pair.
                    val request = RefreshTokenRequest()
                    request.token = AppSharedPref.getStringPreferences(MMCReceiptApplication.appContext, "prefKeyUserLoginAccessToken")
                    request.refreshToken = AppSharedPref.getStringPreferences(MMCReceiptApplication.appContext, "prefKeyUserLoginRefreshToken")
                    var accessToken : String? = null
                    // When offline, no refresh is tried, accessToken stays null, and the original
                    // failure goes back to the caller without a session-expired broadcast.
                    if (NetworkUtil.isOnline(MMCReceiptApplication.appContext)) {
                        try {
                            // execute() blocks the thread that received the failure while the lock
                            // is held, so other failing requests wait for this refresh to finish.
                            val response: retrofit2.Response<RefreshTokenResponse> = ApiConnection.refreshAccessToken(request).execute()
                            val refreshTokenResponse: RefreshTokenResponse? = response.body()
                            if (refreshTokenResponse != null && refreshTokenResponse.result == true) {
                                accessToken = refreshTokenResponse.token
                                try {

                                    Log.d("accessToken", if (accessToken != null) "received" else "null")

                                    // The new tokens are saved before the retry, so waiting
                                    // requests and later interceptor runs pick them up.
                                    AppSharedPref.setStringPreferences(MMCReceiptApplication.appContext, "prefKeyUserLoginAccessToken", refreshTokenResponse.token)
                                    AppSharedPref.setStringPreferences(MMCReceiptApplication.appContext, "prefKeyUserLoginRefreshToken", refreshTokenResponse.refreshToken)

                                } catch (e: Exception) {
                                    Log.d("ERROR", "onResponse: ${e}")
                                }
                            } else {
                                // A missing body or a result other than true counts as an expired
                                // session: MainActivity is notified by broadcast and null is
                                // returned, so the caller gets the failed response.
                                MMCReceiptApplication.appContext.sendBroadcast(Intent(MainActivity.SESSION_EXPIRED))
                            }
                        } catch (e: Exception) {
                            accessToken = null
                            Log.d("ERROR", "onResponse: ${e}")
                        }
                    }
                    // header() replaces the earlier Authorization value instead of adding a second
                    // one.
                    return if (accessToken == null) null else response.request.newBuilder().header(HEADER_AUTHORIZATION, "Bearer $accessToken").build()

                } else {
                    // Example: two calls fail while carrying token A; the first refreshes the
                    // stored token to B, and the second then finds its header A differs from B and
                    // is retried with B without a second refresh. An empty or missing stored token
                    // returns null and ends the retry.
                    val storedToken = AppSharedPref.getStringPreferences(MMCReceiptApplication.appContext, "prefKeyUserLoginAccessToken")
                    return if (storedToken.isNullOrEmpty()) null else response.request.newBuilder().header(HEADER_AUTHORIZATION, "Bearer $storedToken").build()
                }
            }
        }
    }
}
