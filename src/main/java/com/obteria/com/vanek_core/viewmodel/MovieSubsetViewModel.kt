/*
 * Assigning subset posts its name and loads its movies, driving a movie list plus loading,
 * empty-text and more-button flags through LiveData. Only the latest load stays active because
 * each new one disposes the previous subscription.
 */
package com.obteria.com.vanek_core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.movie.MovieRepository
import com.obteria.com.vanek_core.model.movie.Subset
import eu.davidea.flexibleadapter.utils.Log
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class MovieSubsetViewModel(private val repository: MovieRepository) : ViewModel() {

    val moviesOfSubset = MutableLiveData<List<Movie>>()
    var subset : Subset? = null
        set(value) {
            field = value
            subsetName.postValue(value?.name)
            // loadMovieForSubsetId needs a non-null subset, as it applies !! to the id.
            loadMovieForSubsetId()
        }

    val subsetName = MutableLiveData<String>()
    val showMoreButton = MutableLiveData<Boolean>()
    val moviesAreLoading = MutableLiveData<Boolean>()
    val showEmptyViewText = MutableLiveData<Boolean>()

    val compositeDisposable = CompositeDisposable()

    private var subsetDisposable: Disposable? = null

    private fun loadMovieForSubsetId(){
        Log.e("MSVM", "loadMovieForSubsetId ${subset?.id}.")
        moviesAreLoading.postValue(true)
        subsetDisposable?.dispose()
        val disposable = repository.loadMoviesForSubset(subset?.id!!).subscribeOn(Schedulers.io())
            .subscribe({
                Log.e("MSVM", "list of movies size=${it.size}")
                moviesOfSubset.postValue(it)
                // An empty list shows the empty text and hides the more button; e.g. three movies
                // post false for the empty text and true for the button.
                showEmptyViewText.postValue(it.isEmpty())
                showMoreButton.postValue(!it.isEmpty())
                moviesAreLoading.postValue(false)
            }, {
                Log.e("MSVM", it.localizedMessage)
                // On error the movie list is left as it was, while the flags fall back to the
                // empty state.
                showEmptyViewText.postValue(true)
                showMoreButton.postValue(false)
                moviesAreLoading.postValue(false)
            })

        disposable.addTo(compositeDisposable)
        subsetDisposable = disposable
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
