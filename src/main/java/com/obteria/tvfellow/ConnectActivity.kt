/*
 * Shows the connect screen by hosting one ConnectFragment, after making sure ColorManager has
 * colors. On back, it either reports a cancelled result to the login screen that opened it or
 * finishes the activities of its affinity.
 */
package com.obteria.tvfellow

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.obteria.tvfellow.connect.ConnectFragment
import com.obteria.tvfellow.utils.BaseActivity

class ConnectActivity: BaseActivity(){

    val TAG = javaClass.name
    private var comingFromLogin = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so the layout inflates with it.
        setTheme(R.style.AppThemeNormalDark)

        if(!ColorManager.isInitialized())
            ColorManager.init(this,false)
        setContentView(R.layout.connect_activity)
        setTitle(R.string.login_connection_caption)


        // FRAGMENT MANAGEMENT
        comingFromLogin = intent.getBooleanExtra("coming_from_login_acitivity", false)

        // After recreation the fragment is found again in its container, so it is not added twice.
        val fragment = supportFragmentManager.findFragmentById(R.id.root_activity_connect) as ConnectFragment?
                ?: ConnectFragment.newInstance(comingFromLogin)


        if (!fragment.isAdded)
            supportFragmentManager.beginTransaction().add(R.id.root_activity_connect, fragment)
                    .commit()

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Only the login case sets a result. Otherwise finishAffinity also finishes the activities
        // below this one that share its affinity.
        if (comingFromLogin) setResult(Activity.RESULT_CANCELED, Intent())
        else finishAffinity()
    }
}
