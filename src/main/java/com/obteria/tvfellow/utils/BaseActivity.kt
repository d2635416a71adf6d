/*
 * Builds the bottom navigation from NavMenuItem entries and swaps the screen shown in
 * R.id.fragment_container when an item is picked. initBottomNavigation has to run first. It fills
 * the menu, using each type's itemId as the menu item id, and registers this activity as the
 * selection listener, so onNavigationItemSelected can map the id back to a NavMenuType. A
 * selection clears the fragment back stack before replacing the screen, so each tab starts from
 * its root. isCastApiAvailable checks Google Play services for Cast.
 */
package com.obteria.tvfellow.utils

import android.content.Context
import android.graphics.PorterDuff
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.epgmatrix.EpgMatrixFragment
import com.obteria.tvfellow.programoverview.ProgramOverviewFragment
import com.obteria.tvfellow.recording.RecordingOverviewFragment
import com.obteria.tvfellow.search.SearchFragment
import com.obteria.tvfellow.settings.SettingsFragment

/**
 * Base of the app's activities: the bottom navigation built from NavMenuItems, where a selected
 * item opens its screen in R.id.fragment_container with its icon in the accent colour.
 */
open class BaseActivity : AppCompatActivity(), BottomNavigationView.OnNavigationItemSelectedListener {

    fun initBottomNavigation(view: BottomNavigationView, items: ArrayList<NavMenuItem>) {
        // Clearing first means a repeated call replaces the items instead of adding them a second
        // time.
        view.menu.clear()
        items.forEach { view.menu.add(Menu.NONE, it.type.itemId, Menu.NONE, it.title).setIcon(it.iconRes) }
        view.setOnNavigationItemSelectedListener(this)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Maps the clicked id back to its type; an id that no type has, such as 6, gives null, and
        // the selection is refused without changing the screen.
        val fragment = when (NavMenuItem.NavMenuType.values().firstOrNull { it.itemId == item.itemId }) {
            NavMenuItem.NavMenuType.EPG -> ProgramOverviewFragment()
            NavMenuItem.NavMenuType.MATRIX -> EpgMatrixFragment()
            NavMenuItem.NavMenuType.SEARCH -> SearchFragment()
            NavMenuItem.NavMenuType.PVR -> RecordingOverviewFragment()
            NavMenuItem.NavMenuType.SETTINGS -> SettingsFragment()
            null -> return false
        }
        // Popping inclusively with a null name empties the whole back stack, so back from a new
        // tab does not return to screens opened under the previous one.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
        // Tints the chosen icon in the accent colour; the icon may be null, hence the safe call.
        item.icon?.setColorFilter(ColorManager.accent(), PorterDuff.Mode.SRC_IN)
        return true
    }

    /**
     * Cast needs Google Play services on the device.
     */
    fun isCastApiAvailable(context: Context): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
}
