/*
 * Loads genres and subsets for an overview screen into Resource-wrapped LiveData, each moving from
 * loading to success or error; nothing starts until startLoading is called. Movies for a subset
 * come in two forms. One is a new LiveData per call, whose subscription is tracked and cleared in
 * onCleared. The other is the repository's Single, left for the caller to subscribe to.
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
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class MovieOverviewViewModel(private val repository: MovieRepository) : ViewModel() {

    val genres = MutableLiveData<Resource<List<Genre>>>()
    val subsets = MutableLiveData<Resource<List<Subset>>>()

    val compositeDisposable = CompositeDisposable()

    fun startLoading() {
        loadGenres()
        loadSubsets()
    }

    private fun loadGenres(){
        // Loading is posted before subscribing, so observers see it ahead of the result.
        genres.postValue(Resource.loading())
        val disposable = repository.loadGenres().subscribeOn(Schedulers.io())
            .subscribe({
                genres.postValue(Resource.success(it))
            }, {
                genres.postValue(Resource.error(it))
            })
        disposable.addTo(compositeDisposable)

    }

    private fun loadSubsets() {
        subsets.postValue(Resource.loading())
        val disposable = repository.loadSubsets().subscribeOn(Schedulers.io())
            .subscribe({
                subsets.postValue(Resource.success(it))
            }, {
                subsets.postValue(Resource.error(it))
            })
        disposable.addTo(compositeDisposable)
    }

    /**
     * Each call creates a separate LiveData, so two calls for the same subsetId run two requests.
     */
    fun loadMovieForSubset(subsetId: Int) : MutableLiveData<Resource<List<Movie>>>{
        val movies = MutableLiveData<Resource<List<Movie>>>()
        movies.postValue(Resource.loading())

        val disposable = repository.loadMoviesForSubset(subsetId).subscribeOn(Schedulers.io())
            .subscribe({
                movies.postValue(Resource.success(it))
            }, {
                movies.postValue(Resource.error(it))
            })

        disposable.addTo(compositeDisposable)

        return movies
    }

    /**
     * No scheduler or disposal is applied here; the caller chooses the thread and owns the
     * subscription.
     */
    fun loadMovieForSubsetId(subsetId: Int): Single<List<Movie>> {
        return repository.loadMoviesForSubset(subsetId)
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
