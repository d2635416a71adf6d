/*
 * Shows one movie's genres, information text and image, and toggles it on the watchlist. The movie
 * comes from newInstance and is stored in MovieDetailViewModel, which then supplies the texts and
 * the image path as LiveData. The button label follows the movie's own isOnWatchList LiveData. A
 * successful add or delete flips that LiveData, so the label updates through the same observer.
 */
package com.obteria.tvfellow.movie

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.viewmodel.MovieDetailViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.utils.BaseFragment
import com.obteria.tvfellow.utils.GlideApp

/**
 * A movie's detail (MovieDetailViewModel): its images in turn, genres, year and availability, and
 * adding it to or removing it from the watchlist.
 */
class MovieDetailFragment : BaseFragment() {

    companion object {
        /**
         * Sets the movie on the field rather than in the arguments.
         */
        fun newInstance(movie: Movie) = MovieDetailFragment().apply { this.movie = movie }
    }

    /** The movie handed over by the list; the view model keeps it across configuration changes. */
    private var movie: Movie? = null

    private lateinit var movieDetailViewModel: MovieDetailViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.movie_detail_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = getString(R.string.movies)
        initSupportActionBar(view.findViewById<Toolbar>(R.id.toolbar))
        showBackArrowInToolbar()
        view.setBackgroundColor(ColorManager.windowBackground(true))
        val genresText = view.findViewById<TextView>(R.id.movieGenres)
        val informationText = view.findViewById<TextView>(R.id.movieInformation)
        listOf(genresText, informationText).forEach { it.setTextColor(ColorManager.windowBackgroundText()) }
        val image = view.findViewById<ImageView>(R.id.movieImage)
        val watchlistButton = view.findViewById<Button>(R.id.watchlistButton)
        watchlistButton.setBackgroundColor(ColorManager.accent())
        watchlistButton.setTextColor(ColorManager.accentText())

        movieDetailViewModel = ViewModelProvider(this, viewModelFactory).get(MovieDetailViewModel::class.java)
        // The view model's movie wins over the field; otherwise the field is copied into it. With
        // neither, the method returns before any observer or click listener is set.
        val movie = movieDetailViewModel.movie ?: this.movie?.also { movieDetailViewModel.movie = it } ?: return

        movieDetailViewModel.movieGenres.observe(viewLifecycleOwner) { genresText.text = it }
        movieDetailViewModel.mainInformationText.observe(viewLifecycleOwner) { informationText.text = it }
        val imageBaseUrl = PrefManager.getInstance(requireContext()).vodImageUrl
        movieDetailViewModel.image.observe(viewLifecycleOwner) {
            GlideApp.with(this).load(imageBaseUrl + it).centerCrop().into(image)
        }

        // The label is the only thing bound to the watchlist state; the click handler changes the
        // state, not the label.
        movie.isOnWatchList().observe(viewLifecycleOwner) { onList ->
            watchlistButton.setText(if (onList) R.string.movie_watchlist_remove else R.string.movie_watchlist_add)
        }
        watchlistButton.setOnClickListener {
            // The state is read at click time. A null value counts as not on the list, so the
            // click adds the movie.
            val onList = movie.isOnWatchList().value == true
            val result = if (onList) movieDetailViewModel.deleteMovieFromWatchlist(movie)
            else movieDetailViewModel.addMovieToWatchlist(movie)
            // The result is a pair of the changed movie and a success flag. On success the flag is
            // inverted on that movie, which relabels the button through the observer above; on
            // failure onError is called with null.
            result.observe(viewLifecycleOwner) { (changed, success) ->
                if (success) changed.isOnWatchList().value = !onList else onError(null)
            }
        }
    }
}
