/*
 * Declares movie catalogue endpoints as a Retrofit interface. Genres and subsets each list movies,
 * a single movie is fetched by id as an overview or as details, and a watchlist can be read, added
 * to and removed from. MovieId wraps an id so it can go either into the query string or into a
 * request body.
 */
package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.movie.Genre
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.movie.Subset

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface MovieService {

    @GET("movies/genres")
    fun getMovieGenres(): Single<List<Genre>>

    @GET("movies/genres/{genreId}/name")
    fun getNameForGenreId(
        @Path("genreId") genreId: Int
    ): Single<String>

    @GET("movies/genres/{genreId}")
    fun getMoviesForGenre(
        @Path("genreId") genreId: Int
    ): Single<List<Movie>>

    @GET("movies/subsets")
    fun getMovieSubset(): Single<List<Subset>>

    @GET("movies/subsets/{subsetId}")
    fun getMoviesForSubsetId(
        @Path("subsetId") subsetId: Int
    ): Single<List<Movie>>

    @GET("movies/overview")
    fun getMovieOverviewForId(
        @Query("movieId") movieId: MovieId
    ): Single<Movie>

    @GET("movies/details")
    fun getMovieDetailsForId(
        @Query("movieId") movieId: MovieId
    ): Single<Movie.Detail>

    /**
     * Sends the same request as getMovieDetailsForId: MovieId(7) and 7 both produce movieId=7 in
     * the query.
     */
    @GET("movies/details")
    fun getMovieDetailsForId2(
        @Query("movieId") movieId: Int
    ): Single<Movie.Detail>

    @GET("movies/watchlist")
    fun getMovieWatchlist(): Single<List<Movie>>

    /**
     * Here MovieId is the request body, so it is serialized by the configured converter rather
     * than through toString.
     */
    @POST("movies/watchlist")
    fun addMovieToWatchlist(
        @Body movieId: MovieId
    ): Single<Response<Void>>

    @DELETE("movies/watchlist")
    fun removeMovieFromWatchlist(
        @Query("movieId") movieId: MovieId
    ): Single<Response<Void>>

    data class MovieId(
        val movieId: Int
    ) {
        override fun toString(): String = movieId.toString()
    }
}
