/*
 * Covers both ends of a session through PrefManager. ConnectViewModel logs in against the
 * BackendStub and stores the returned credentials; LaunchViewModel reads a stored domain and
 * credentials back and turns them into launch data and a channel fetch. The graph here is not
 * signed in, because login itself is under test. tearDown clears PrefManager before stopping the
 * backend, so a stored login never carries into the next test.
 */
package com.obteria.com.vanek_core.viewmodel

import android.app.Application

import androidx.test.core.app.ApplicationProvider

import backendstub.BackendStub

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.login.EmailLoginInfo
import com.obteria.com.vanek_core.model.login.UserCredentials
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.viewmodel.all.ConnectViewModel
import com.obteria.com.vanek_core.viewmodel.all.LaunchViewModel

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Log in, then the next start restores that session. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var backend: BackendStub
    private lateinit var graph: CoreGraph

    @Before fun setUp() { backend = BackendStub.start(0); graph = CoreGraph(app, backend) }

    /**
     * Clearing the PrefManager singleton matters because its data would otherwise still be there
     * when the next test starts.
     */
    @After fun tearDown() { PrefManager.getInstance(app).clearAllData(); backend.stop() }

    @Test
    fun connectViewModelLogsInAndRemembersTheLogin() {
        // Logs in with contract 100001 and PIN 1234 against the backend's domain, then waits until
        // the result is no longer LOADING.
        val login = ConnectViewModel(app, graph.userRepository)
            .login(EmailLoginInfo("100001", "1234", "", "phone", 0), backend.domain())
            .await { it.status != Resource.Status.LOADING }

        // The credential pair the backend hands out for this contract.
        assertEquals(UserCredentials("sub-100001", "k7Qx2pLm"), login.data)
        // The same pair is kept for direct login, and launchViewModelRestoresTheStoredSession
        // reads exactly that pair back.
        assertEquals(login.data, PrefManager.getInstance(app).userForDirectLogin)
    }

    @Test
    fun launchViewModelRestoresTheStoredSession() {
        // Seeds the preferences the way an earlier login would have left them, with no login call
        // made.
        PrefManager.getInstance(app).apply {
            setDomain(backend.domain())
            setUserCredentialForDirectLogin(UserCredentials("sub-100001", "k7Qx2pLm"))
        }
        val launch = LaunchViewModel(app, graph.rightsRepository, graph.userRepository, graph.providerRepository,
            graph.recordingRepository, graph.channelDataRepository, graph.interceptor)
            .loadLaunchData().await { it.status != Resource.Status.LOADING }

        // The throwable's text is the assertion message, so a failed launch shows its cause.
        assertEquals(launch.throwable?.toString(), Resource.Status.SUCCESS, launch.status)
        assertEquals("100001", launch.data!!.contractInfos.contract)
        assertEquals(true, launch.data!!.rights.pvr)
        // The restored credentials authorise the channel fetching it starts.
        waitFor { graph.channelDataRepository.tvChannels.hasValue() }
        // The backend's four channels, in order by id.
        assertEquals(listOf(1, 2, 3, 4), graph.channelDataRepository.tvChannels.value!!.map { it.id })
    }
}
