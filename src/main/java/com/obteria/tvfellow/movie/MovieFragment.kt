/*
 * Lists the movies of one genre or subset, each as a plain text row of year and genres.
 * newInstance stores either a genre id or a subset id, plus the name, in the arguments.
 * onViewCreated reads them back to pick the load call and the title. The movies LiveData is
 * observed before the first load, so loading, success and error all reach the list or the error
 * text. Tapping a row opens MovieDetailFragment for that movie.
 */
package com.obteria.tvfellow.movie

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.movie.Genre
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.movie.Subset
import com.obteria.com.vanek_core.viewmodel.MovieViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.utils.BaseFragment

/**
 * A genre's or subset's movies (MovieViewModel.loadMovies): year and genres per row. A movie opens
 * its detail.
 */
class MovieFragment : BaseFragment() {

    companion object {
        /**
         * Only one of the two id keys is ever set: the genre factory sets GENRE_ID_KEY and the
         * subset factory sets SUBSET_ID_KEY.
         */
        private const val GENRE_ID_KEY = "genreId"
        private const val SUBSET_ID_KEY = "subsetId"
        private const val NAME_KEY = "name"

        fun newInstance(genre: Genre) = MovieFragment().apply {
            arguments = Bundle().apply { putInt(GENRE_ID_KEY, genre.id); putString(NAME_KEY, genre.name) }
        }

        fun newInstance(subset: Subset) = MovieFragment().apply {
            arguments = Bundle().apply { putInt(SUBSET_ID_KEY, subset.id); putString(NAME_KEY, subset.name) }
        }
    }

    private lateinit var movieViewModel: MovieViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.movie_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // Falls back to the generic movies title when no name was stored.
        title = args.getString(NAME_KEY) ?: getString(R.string.movies)
        initSupportActionBar(view.findViewById<Toolbar>(R.id.toolbar))
        showBackArrowInToolbar()
        view.setBackgroundColor(ColorManager.windowBackground(true))
        val errorText = view.findViewById<TextView>(R.id.errorTextMsg)
        errorText.setTextColor(ColorManager.windowBackgroundText())

        movieViewModel = ViewModelProvider(this, viewModelFactory).get(MovieViewModel::class.java)

        val movieList = view.findViewById<RecyclerView>(R.id.movieList)
        movieList.layoutManager = LinearLayoutManager(context)
        movieViewModel.movies.observe(viewLifecycleOwner) { resource ->
            when (resource?.status) {
                Resource.Status.SUCCESS -> {
                    errorText.visibility = View.GONE
                    // Each success replaces the adapter with a new one over the delivered list; a
                    // null list shows as empty.
                    movieList.adapter = MovieAdapter(resource.data.orEmpty()) {
                        replaceCurrentFragment(MovieDetailFragment.newInstance(it), true)
                    }
                }
                Resource.Status.ERROR -> {
                    errorText.visibility = View.VISIBLE
                    // Shows the service error's message first, then the resource's msg, and
                    // otherwise the generic unknown error text.
                    errorText.text = resource.serviceError?.message ?: resource.msg ?: getString(R.string.unknown_error)
                }
                else -> {}
            }
        }
        // Loads only on first creation. After a configuration change the view model is kept and
        // its movies value is delivered again to the new observer.
        if (savedInstanceState == null) {
            // The presence of the genre key decides the type; without it the subset id is read,
            // and getInt gives 0 for a missing key.
            if (args.containsKey(GENRE_ID_KEY)) {
                movieViewModel.loadMovies(Genre(args.getInt(GENRE_ID_KEY), args.getString(NAME_KEY).orEmpty()))
            } else {
                // Subset receives the name as it is, possibly null, while Genre gets an empty
                // string instead of null.
                movieViewModel.loadMovies(Subset(args.getInt(SUBSET_ID_KEY), args.getString(NAME_KEY)))
            }
        }
    }

    private class MovieAdapter(private val movies: List<Movie>, private val onClick: (Movie) -> Unit) :
        RecyclerView.Adapter<MovieAdapter.MovieHolder>() {
        class MovieHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MovieHolder =
            MovieHolder(TextView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                /**
                 * Padding is in pixels, so the row spacing varies with screen density.
                 */
                setPadding(32, 32, 32, 32)
                setTextColor(ColorManager.windowBackgroundText())
            })

        override fun onBindViewHolder(holder: MovieHolder, position: Int) {
            val movie = movies[position]
            // A year of 1999 with genres Drama and Crime gives "1999 · Drama, Crime". A null year
            // gives only "Drama, Crime", and empty genres give "1999 · " because the empty joined
            // string is not null.
            holder.textView.text = listOfNotNull(movie.year, movie.genreStrings.joinToString(", ")).joinToString(" · ")
            holder.textView.setOnClickListener { onClick(movie) }
        }

        override fun getItemCount(): Int = movies.size
    }
}
