package com.example.jellyclient2025.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Header that carries the access token to both servers. */
const val TOKEN_HEADER = "X-Auth-Token"

data class LoginRequest(val username: String, val password: String)

data class UserDto(val id: String?)

data class AuthenticationResult(val accessToken: String, val user: UserDto)

data class MovieItem(val jellyfin_id: String, val name: String)

data class SubscriptionEnd(val date: String)

data class Abonnement(val days_left: Int, val end: SubscriptionEnd)

data class AccountInfo(val abonnement: Abonnement)

/** The media server: logins, the current user, the user's movies and their played marks. */
interface MediaApi {
    @POST("Users/AuthenticateByName")
    suspend fun authenticateByName(@Body request: LoginRequest): Response<AuthenticationResult>

    @GET("Users/Me")
    suspend fun getCurrentUser(@Header(TOKEN_HEADER) token: String): Response<UserDto>

    @GET("Users/{userId}/Items")
    suspend fun getUnplayedMovies(
        @Path("userId") userId: String,
        @Header(TOKEN_HEADER) token: String
    ): Response<List<MovieItem>>

    @POST("Users/{userId}/PlayedItems/{itemId}")
    suspend fun setPlayed(
        @Path("userId") userId: String,
        @Path("itemId") itemId: String,
        @Query("played") played: Boolean,
        @Header(TOKEN_HEADER) token: String
    ): Response<Unit>
}

/** The account backend: the user's subscription. A refused call throws retrofit2.HttpException. */
interface BackendApi {
    @GET("account/{userId}")
    suspend fun getUserAccountInfo(
        @Path("userId") userId: String,
        @Header(TOKEN_HEADER) token: String
    ): AccountInfo
}
