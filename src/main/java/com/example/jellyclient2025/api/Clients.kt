package com.example.jellyclient2025.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.SettingsRepository

/**
 * A server's client, built on first use for baseUrl. Its calls that carry no token of their own get
 * the session's token.
 */
open class TokenClient<T>(private val api: Class<T>) {
    var baseUrl = SettingsRepository.DEFAULT_SERVER_URL
        set(value) {
            field = value
            service = null
        }
    protected var sessionToken = ""
    private var service: T? = null

    protected fun service(): T = service ?: build().also { service = it }

    private fun build(): T {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            chain.proceed(
                if (request.header(TOKEN_HEADER) != null) request
                else request.newBuilder().header(TOKEN_HEADER, sessionToken).build()
            )
        }.build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(api)
    }
}

/** The media server's client. It keeps the session's token and user id once init is called. */
object RetrofitClient : TokenClient<MediaApi>(MediaApi::class.java) {
    var userId = ""
        private set

    fun init(token: String, userId: String) {
        sessionToken = token
        this.userId = userId
    }

    fun api(): MediaApi = service()
}

/** The account backend's client. It keeps the session's token once setToken is called. */
object BackendRetrofitClient : TokenClient<BackendApi>(BackendApi::class.java) {
    fun setToken(token: String) {
        sessionToken = token
    }

    fun getApi(): BackendApi = service()
}
