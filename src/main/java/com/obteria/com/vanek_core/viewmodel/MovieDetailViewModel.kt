/*
 * Holds one movie for a detail screen and feeds the UI through LiveData posted from background
 * threads. Assigning movie publishes it, resolves its genre ids to names and requests its details.
 * The details fill in the movie and post a summary line, and when there are several images they
 * start a five-second image rotation. Each subscription joins compositeDisposable, which onCleared
 * clears. The watchlist methods stand apart and return a new LiveData per call.
 */
package com.obteria.com.vanek_core.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.movie.MovieRepository
import eu.davidea.flexibleadapter.utils.Log
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.concurrent.TimeUnit

class MovieDetailViewModel(private val repository: MovieRepository) : ViewModel(){

    private val TAG = javaClass.name

    /**
     * The backing field is written before loadGenres and getDetails run because both read movie;
     * getDetails needs a non-null movie, since it applies !! to the id.
     */
    var movie: Movie? = null
        set(value) {
            field = value
            movieLiveData.postValue(value)
            loadGenres()
            getDetails()
        }

    val movieLiveData: MutableLiveData<Movie> = MutableLiveData()
    val image = MutableLiveData<String>()
    /**
     * Synchronized because it is filled on an io thread; repeated loads overwrite entries with the
     * same id.
     */
    val genreMap: MutableMap<Int, String> = Collections.synchronizedMap(mutableMapOf())
    val movieGenres = MutableLiveData<String>()
    val mainInformationText = MutableLiveData<String>()

    val compositeDisposable = CompositeDisposable()
    private var imageCarouselDisposable : Disposable? = null
    private var detailsDisposable : Disposable? = null

    val watchlistIds = HashSet<Int>()

    private fun loadGenres(){
        // The two-argument callback gets either the genre list or an error; on error nothing is
        // posted, so movieGenres keeps its last value.
        val disposable = repository.loadGenres().subscribeOn(Schedulers.io()).subscribe{ t1, t2 ->
            if (t2 == null){
                for (it in t1){
                    genreMap.put(it.id, it.name)
                }
                val genreStringList = ArrayList<String>()
                // Each genre id of the movie is converted to Int; ids missing from genreMap
                // are skipped.
                movie?.genres?.forEach {
                    val name = genreMap.get(it.toInt()) ?: return@forEach
                    genreStringList.add(name)
                }
                // Names are joined with a bare comma, e.g. Drama and Comedy give "Drama,Comedy".
                val nameList = TextUtils.join(",", genreStringList)
                movieGenres.postValue(nameList)
            }
        }

        disposable.addTo(compositeDisposable)
    }

    private fun getDetails(){

        // Disposing the previous requests keeps a late response or a running carousel for an
        // earlier movie from overwriting the new one.
        imageCarouselDisposable?.dispose()
        detailsDisposable?.dispose()

        val disposable = repository.loadDetailsForMovie2(movie?.id!!)
            .subscribeOn(Schedulers.io())
            .subscribe({
                movie?.details = it
                movieLiveData.postValue(movie)
                mainInformationText.postValue("${movie?.year}, FSK 12, verfügbar bis ${it.untilDateFormatted}")

                // Elvis binds tighter than >, so this reads (size ?: 0) > 1; with no image or one
                // image nothing is posted to image.
                if (it.images?.size ?: 0 > 1) {
                    currImagePos = 0
                    val imagesList = it.images
                    image.postValue(imagesList?.get(currImagePos))

                    // cycle through the detail images, wrapping around after the last one
                    imageCarouselDisposable = Observable.interval(5000, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.computation())
                        .subscribe {
                            // The first tick comes 5 s after the immediate post and shows the same
                            // index again before advancing; with three images the order is 0 at
                            // once, 0 at 5 s, 1 at 10 s, 2 at 15 s, then the index wraps to 0.
                            val newImage = imagesList?.get(currImagePos)
                            image.postValue(newImage)
                            currImagePos++
                            if (currImagePos > (imagesList?.lastIndex ?: 0)) {
                                currImagePos = 0
                            }
                        }
                        .addTo(compositeDisposable)
                }
            }, {Log.e(TAG, it.localizedMessage ?: "Unknown Error")}
        )

        detailsDisposable = disposable
        disposable.addTo(compositeDisposable)
    }

    /**
     * Shared by the details callback and the interval ticks, which run on different scheduler
     * threads.
     */
    private var currImagePos = 0

    /**
     * Each call returns its own LiveData, which later receives (movie, true) when the request
     * succeeds or (movie, false) on any error.
     */
    fun addMovieToWatchlist(movie: Movie): MutableLiveData<Pair<Movie, Boolean>> {
        val result = MutableLiveData<Pair<Movie, Boolean>>()
        val disposable = repository.addMovieToWatchlist(movie.id).subscribeOn(Schedulers.io())
            .subscribe({
                result.postValue(Pair(movie, true))
            }, {
                result.postValue(Pair(movie, false))
            })
        disposable.addTo(compositeDisposable)
        return result
    }

    fun deleteMovieFromWatchlist(movie: Movie): MutableLiveData<Pair<Movie, Boolean>> {
        val result = MutableLiveData<Pair<Movie, Boolean>>()
        val disposable = repository.deleteMovieFromWatchlist(movie.id).subscribeOn(Schedulers.io())
            .subscribe({
                result.postValue(Pair(movie, true))
            }, {
                result.postValue(Pair(movie, false))
            })
        disposable.addTo(compositeDisposable)
        return result
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
