/*
 * Each method hands its call straight to MovieService and returns that Single unchanged, so
 * callers subscribe and handle errors themselves.
 */
package com.obteria.com.vanek_core.model.movie

import com.obteria.com.vanek_core.infrastructure.MovieService
import io.reactivex.Single
import retrofit2.Response

/**
 * VOD catalogue and watchlist. Nothing is cached, so every call asks the server.
 */
class MovieRepository(private val apiService: MovieService) {

    fun loadGenres(): Single<List<Genre>> = apiService.getMovieGenres()

    fun loadSubsets(): Single<List<Subset>> = apiService.getMovieSubset()

    /**
     * genreId is an id from loadGenres; the movies returned name their genres by id in
     * Movie.genres.
     */
    fun loadMoviesForGenre(genreId: Int): Single<List<Movie>> = apiService.getMoviesForGenre(genreId)

    fun loadMoviesForSubset(subsetId: Int): Single<List<Movie>> = apiService.getMoviesForSubsetId(subsetId)

    fun loadWatchlist(): Single<List<Movie>> = apiService.getMovieWatchlist()

    /**
     * Yields only the Detail; a caller that wants it on the Movie stores it in Movie.details.
     */
    fun loadDetailsForMovie2(movieId: Int): Single<Movie.Detail> = apiService.getMovieDetailsForId2(movieId)

    /**
     * Sends the id wrapped in MovieService.MovieId as the body.
     */
    fun addMovieToWatchlist(movieId: Int): Single<Response<Void>> =
        apiService.addMovieToWatchlist(MovieService.MovieId(movieId))

    fun deleteMovieFromWatchlist(movieId: Int): Single<Response<Void>> =
        apiService.removeMovieFromWatchlist(MovieService.MovieId(movieId))
}
