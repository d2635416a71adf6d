/*
 * Checks that PrefManager starts with no direct-login user, stores credentials set through it, and
 * returns the same object from getInstance for the same context, from which the username and
 * password read back unchanged.
 */
package com.obteria.com.vanek_core.utils

import androidx.test.core.app.ApplicationProvider
import com.obteria.com.vanek_core.model.login.UserCredentials
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefManagerTest {

    @Test
    fun storedLoginIsReadBackThroughTheSingleton() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val prefs = PrefManager.getInstance(context)
        assertNull(prefs.userForDirectLogin)

        prefs.setUserCredentialForDirectLogin(UserCredentials("4711", "secret"))

        // assertSame proves the singleton: the second getInstance returns the first instance, not
        // a new one.
        assertSame(prefs, PrefManager.getInstance(context))
        val read = PrefManager.getInstance(context).userForDirectLogin!!
        assertEquals("4711", read.username)
        assertEquals("secret", read.password)
    }
}
