/*
 * Shows the movie genres in a RecyclerView and the subsets as a column of text views, both fed by
 * MovieOverviewViewModel LiveData. Loading starts once, on first creation; after a configuration
 * change the observers get the kept values again. Both lists report errors into one shared error
 * text. A genre tap arrives through OnGenreClickListener, and a subset tap through its own click
 * listener; each opens MovieFragment.
 */
package com.obteria.tvfellow.movie

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.movie.Genre
import com.obteria.com.vanek_core.viewmodel.MovieOverviewViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.GenreListAdapter
import com.obteria.tvfellow.adapter.OnGenreClickListener
import com.obteria.tvfellow.utils.BaseFragment

/**
 * The movie genres and subsets (MovieOverviewViewModel). A genre or a subset opens its movies.
 */
class MovieOverviewFragment : BaseFragment(), OnGenreClickListener {

    private lateinit var movieOverviewViewModel: MovieOverviewViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.movie_overview_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = getString(R.string.movies)
        initSupportActionBar(view.findViewById<Toolbar>(R.id.toolbar))
        showBackArrowInToolbar()
        view.setBackgroundColor(ColorManager.windowBackground(true))
        // Colours the two section titles and the error text to match the window background.
        listOf(R.id.genresTitle, R.id.subsetsTitle, R.id.errorTextMsg).forEach {
            view.findViewById<TextView>(it).setTextColor(ColorManager.windowBackgroundText())
        }
        val errorText = view.findViewById<TextView>(R.id.errorTextMsg)

        movieOverviewViewModel = ViewModelProvider(this, viewModelFactory).get(MovieOverviewViewModel::class.java)

        // This fragment is the click listener, so genre taps reach onGenreClickListener below.
        val genreAdapter = GenreListAdapter(this)
        val genreList = view.findViewById<RecyclerView>(R.id.genreList)
        genreList.layoutManager = LinearLayoutManager(context)
        genreList.adapter = genreAdapter
        movieOverviewViewModel.genres.observe(viewLifecycleOwner) { resource ->
            when (resource?.status) {
                // submitList receives the data as delivered, including null.
                Resource.Status.SUCCESS -> genreAdapter.submitList(resource.data)
                Resource.Status.ERROR -> showError(errorText, resource)
                else -> {}
            }
        }

        val subsetList = view.findViewById<LinearLayout>(R.id.subsetList)
        movieOverviewViewModel.subsets.observe(viewLifecycleOwner) { resource ->
            when (resource?.status) {
                Resource.Status.SUCCESS -> {
                    // Clears the old rows first, so a repeated success rebuilds the column instead
                    // of appending duplicates.
                    subsetList.removeAllViews()
                    resource.data.orEmpty().forEach { subset ->
                        subsetList.addView(TextView(requireContext()).apply {
                            text = subset.name
                            setTextColor(ColorManager.windowBackgroundText())
                            setPadding(32, 24, 32, 24)
                            setOnClickListener { replaceCurrentFragment(MovieFragment.newInstance(subset), true) }
                        })
                    }
                }
                Resource.Status.ERROR -> showError(errorText, resource)
                else -> {}
            }
        }
        // Runs only on first creation, so a configuration change does not start a second load.
        if (savedInstanceState == null) movieOverviewViewModel.startLoading()
    }

    /**
     * Serves both lists. Both write into the same error text, so a later error replaces an earlier
     * message. The order is the service error message, then msg, then the generic unknown error
     * text.
     */
    private fun showError(errorText: TextView, resource: Resource<*>) {
        errorText.visibility = View.VISIBLE
        errorText.text = resource.serviceError?.message ?: resource.msg ?: getString(R.string.unknown_error)
    }

    /**
     * Called by GenreListAdapter for a tapped genre.
     */
    override fun onGenreClickListener(genre: Genre) {
        replaceCurrentFragment(MovieFragment.newInstance(genre), true)
    }
}
