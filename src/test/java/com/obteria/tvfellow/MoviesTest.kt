package com.obteria.tvfellow

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.obteria.tvfellow.movie.MovieOverviewFragment
import com.obteria.tvfellow.utils.BaseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Movies: nothing in the app opens the movie overview, so the test opens it from the main
 * screen as the app opens its screens (BaseFragment.replaceCurrentFragment), against the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class MoviesTest {

    @get:Rule
    val driver = AppDriver()

    /** Taps the text: the click goes to the first view from it up that takes clicks. */
    private fun click(text: String): Activity {
        var view: View = driver.views(driver.top.window.decorView).filterIsInstance<TextView>().first { it.text.toString() == text && it.isShown }
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        return driver.settle(20)
    }

    /** Logs in as 100001 and opens the movie overview over the main screen's first tab. */
    private fun movies(): Activity {
        val main = driver.login() as MainActivity
        (main.supportFragmentManager.findFragmentById(R.id.fragment_container) as BaseFragment)
            .replaceCurrentFragment(MovieOverviewFragment(), true)
        return driver.settle(20)
    }

    @Test
    fun aGenreOpensItsMoviesAMovieItsDetailWithItsImageAndTheWatchlistKeepsIt() {
        assertTrue(driver.visibleTexts(movies()).containsAll(listOf("Comedy", "Drama", "Documentary", "New", "Popular")))
        assertEquals(listOf("2022 · Comedy", "2020 · Comedy, Drama"),
            driver.visibleTexts(click("Comedy")).filter { it.startsWith("20") })
        val detail = driver.visibleTexts(click("2022 · Comedy"))
        assertTrue(detail.contains("Comedy") && detail.any { it.startsWith("2022, FSK 12, verfügbar bis ") })
        // The image goes through Glide with the stored login.
        repeat(40) { if ("movie1.png" !in driver.backend.imagesServed()) driver.settle(1) }
        assertEquals("100001", driver.backend.imagesServed()["movie1.png"])

        click("Add to watchlist")
        assertEquals(listOf(2, 1), driver.backend.snapshot("100001").path("watchlist").map { it.asInt() })
        click("Remove from watchlist")
        assertEquals(listOf(2), driver.backend.snapshot("100001").path("watchlist").map { it.asInt() })
    }
}
