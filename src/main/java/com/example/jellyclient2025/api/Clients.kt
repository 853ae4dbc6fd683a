package com.example.jellyclient2025.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.SettingsRepository

/** Builds a client whose calls that carry no token of their own get the session's token. */
private fun <T> build(baseUrl: String, api: Class<T>, token: () -> String): T {
    val client = OkHttpClient.Builder().addInterceptor { chain ->
        val request = chain.request()
        chain.proceed(
            if (request.header(TOKEN_HEADER) != null) request
            else request.newBuilder().header(TOKEN_HEADER, token()).build()
        )
    }.build()
    return Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(api)
}

/** The media server's client. It keeps the session's token and user id once init is called. */
object RetrofitClient {
    var baseUrl = SettingsRepository.DEFAULT_SERVER_URL
        set(value) {
            field = value
            service = null
        }
    private var token = ""
    var userId = ""
        private set
    private var service: MediaApi? = null

    fun init(token: String, userId: String) {
        this.token = token
        this.userId = userId
    }

    fun api(): MediaApi = service ?: build(baseUrl, MediaApi::class.java) { token }.also { service = it }
}

/** The account backend's client. It keeps the session's token once setToken is called. */
object BackendRetrofitClient {
    var baseUrl = SettingsRepository.DEFAULT_SERVER_URL
        set(value) {
            field = value
            service = null
        }
    private var token = ""
    private var service: BackendApi? = null

    fun setToken(token: String) {
        this.token = token
    }

    fun getApi(): BackendApi = service ?: build(baseUrl, BackendApi::class.java) { token }.also { service = it }
}
