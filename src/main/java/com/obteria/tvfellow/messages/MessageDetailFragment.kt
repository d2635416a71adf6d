/*
 * Renders a single message's detail screen with Compose. It reads the MessagesViewModel held by
 * the host activity, which MessagesFragment also uses to store the tapped message; onCreate
 * injects and fetches it before onCreateView builds the view.
 */
package com.obteria.tvfellow.messages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.viewmodel.all.MessagesViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.MainActivity
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.utils.BaseFragment
import javax.inject.Inject

class MessageDetailFragment : BaseFragment() {

    /**
     * Scoped to the activity, so it is the same instance the list screen writes the selected
     * message into.
     */
    lateinit var messagesViewModel: MessagesViewModel

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the next line, which reads the lateinit factory.
        MobileApplication.graph.inject(this)
        messagesViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(MessagesViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        (requireActivity() as? MainActivity)?.window?.let {
            // Lets content draw behind the system bars; this is skipped if the host is not
            // MainActivity.
            WindowCompat.setDecorFitsSystemWindows(it, false)
        }
        val view = ComposeView(requireContext())
        view.setContent {
            MessagesDetailView(messagesViewModel) { onBackPressed() }
        }
        return view
    }
}
