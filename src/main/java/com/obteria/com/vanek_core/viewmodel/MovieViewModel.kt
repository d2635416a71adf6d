/*
 * Holds the screen's movie list and genre names as LiveData and fills them from MovieRepository
 * requests run on the io scheduler. Creation loads genres into genreMap. loadWatchlist and
 * loadMovies zip a movie request with the genre and watchlist requests, fill each movie's genre
 * names and watchlist flag, then post a Resource with either the list or the error. The watchlist
 * add and delete calls each return a new LiveData for their outcome. Every subscription is added
 * to compositeDisposable, which onCleared clears.
 */
package com.obteria.com.vanek_core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.movie.Genre
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.movie.MovieRepository
import com.obteria.com.vanek_core.model.movie.Subset
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap

class MovieViewModel(private val repository: MovieRepository) : ViewModel() {

    val movies = MutableLiveData<Resource<List<Movie>>>()
    val genres = MutableLiveData<List<Genre>>()
    /**
     * Genre id to name, written from the init subscription and from the zip combiners, which run
     * off the main thread.
     */
    val genreMap: MutableMap<Int, String> = ConcurrentHashMap()
    /**
     * Replaced on each loadMovies call, so it holds only the ids from the latest watchlist
     * response.
     */
    val watchlistIds = HashSet<Int>()
    val compositeDisposable = CompositeDisposable()

    init {
        // Nothing in init posts to movies again; it stays loading until loadWatchlist or
        // loadMovies posts a result.
        movies.postValue(Resource.loading())
        repository.loadGenres()
            .subscribeOn(Schedulers.io())
            .subscribe { result, error ->
                if (error == null) {
                    // Reached only when loadGenres succeeds; an error leaves genreMap and genres
                    // unchanged.
                    result.forEach {
                        genreMap[it.id] = it.name
                    }
                    genres.postValue(result)
                }
            }
            .addTo(compositeDisposable)
    }

    fun loadWatchlist() {
        movies.postValue(Resource.loading())
        // zip emits only after both requests succeed; if either fails, the error handler posts
        // Resource.error.
        Single.zip(
            repository.loadWatchlist(),
            repository.loadGenres(),
            BiFunction { movies: List<Movie>, genres: List<Genre> ->
                movies.forEach { movie ->
                    genres.forEach {
                        // The genre loop sits inside the movie loop, so an empty watchlist writes
                        // nothing to genreMap.
                        genreMap[it.id] = it.name
                    }
                    // Names are added only while the list is empty, so loading the same Movie
                    // again does not add them twice; for example, genres ["28"] with 28 mapped to
                    // Action gives ["Action"].
                    if (movie.genreStrings.isEmpty()) {
                        movie.genres.forEach {
                            genreMap[it.toInt()]?.let { name -> movie.genreStrings.add(name) }
                        }
                    }
                    // Every movie returned by the watchlist request is marked as on the watchlist.
                    movie.isOnWatchList().postValue(true)
                }
                return@BiFunction movies
            }).subscribeOn(Schedulers.io())
            .subscribe(
                { movies ->
                    this.movies.postValue(Resource.success(movies))
                },
                {
                    this.movies.postValue(Resource.error(it))
                })
            .addTo(compositeDisposable)
    }


    fun <T : Any> loadMovies(t: T) {
        // TODO kdyz neco nebude slopnute tak toto buchne
        var moviesSingle: Single<List<Movie>>? = null
        // A Subset loads movies by subset id and a Genre loads them by genre id.
        if (t is Subset){
            moviesSingle = repository.loadMoviesForSubset(t.id)
        } else if (t is Genre) {
            moviesSingle = repository.loadMoviesForGenre(t.id)
        }


        // Fills the genre map and the set of watchlisted movie ids
        val watchlistAndGenresSingle = Single.zip(
            repository.loadWatchlist(),
            repository.loadGenres(),
            BiFunction { watchlist: List<Movie>, genres: List<Genre> ->
                genres.forEach {
                    genreMap[it.id] = it.name
                }
                // Clearing first drops ids left over from an earlier call.
                watchlistIds.clear()
                watchlist.map {
                    watchlistIds.add(it.id)
                }
                return@BiFunction Pair(genreMap, watchlistIds)
            })

        // The combiner reads genreMap and watchlistIds directly, not the pair. This works because
        // zip calls it only after watchlistAndGenresSingle has filled both.
        Single.zip(moviesSingle!!, watchlistAndGenresSingle,
            BiFunction { mvs: List<Movie>, pair: Pair<Map<Int, String>, HashSet<Int>> ->
                mvs.forEach { movie ->
                    if (movie.genreStrings.isEmpty()) {
                        // toInt on a non-numeric id throws, which fails the zip and posts an
                        // error.
                        movie.genres.forEach {
                            // A genre id missing from genreMap is skipped.
                            genreMap[it.toInt()]?.let { name -> movie.genreStrings.add(name) }
                        }
                    }
                    // Movies not on the watchlist get no post, so their flag keeps its previous
                    // value.
                    if (watchlistIds.contains(movie.id)) {
                        movie.isOnWatchList().postValue(true)
                    }
                }
                return@BiFunction mvs
            })
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    movies.postValue(Resource.success(it))
                },
                {
                    movies.postValue(Resource.error(it))
                }).addTo(compositeDisposable)
    }

    /**
     * Each call creates a new LiveData that later carries the movie with true if the request
     * succeeded and false if it failed.
     */
    fun addMovieToWatchlist(movie: Movie): MutableLiveData<Pair<Movie, Boolean>> {
        val isChecked: MutableLiveData<Pair<Movie, Boolean>> = MutableLiveData()
        repository
            .addMovieToWatchlist(movie.id)
            .subscribeOn(Schedulers.io())
            .subscribe({
                isChecked.postValue(Pair(movie, true))
            }, {
                isChecked.postValue(Pair(movie, false))
            })
            .addTo(compositeDisposable)
        return isChecked
    }

    /**
     * The boolean reports whether the delete request succeeded, not whether the movie is still on
     * the watchlist.
     */
    fun deleteMovieFromWatchlist(movie: Movie): MutableLiveData<Pair<Movie, Boolean>> {
        val isChecked: MutableLiveData<Pair<Movie, Boolean>> = MutableLiveData()
        repository
            .deleteMovieFromWatchlist(movie.id)
            .subscribeOn(Schedulers.io())
            .subscribe({
                isChecked.postValue(Pair(movie, true))
            }, {
                isChecked.postValue(Pair(movie, false))
            })
            .addTo(compositeDisposable)
        return isChecked
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing disposes pending requests so they post nothing after the ViewModel is gone.
        compositeDisposable.clear()
    }
}
