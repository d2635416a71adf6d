/*
 * Renders the message list with Compose inside a ComposeView and opens MessageDetailFragment when
 * an item is tapped. The tapped message is posted to the activity-scoped MessagesViewModel that
 * the detail screen also reads, so both fragments must obtain it from the activity rather than
 * from themselves.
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

class MessagesFragment : BaseFragment() {

    lateinit var messagesViewModel: MessagesViewModel

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills viewModelFactory; this must come before the lookup below.
        MobileApplication.graph.inject(this)
        messagesViewModel = ViewModelProvider(
            requireActivity(),
            viewModelFactory
        ).get(MessagesViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Null for any other host; then insets stay unchanged and the close callback does nothing.
        val mainActivity = requireActivity() as? MainActivity
        if (mainActivity != null) {
            WindowCompat.setDecorFitsSystemWindows(mainActivity.window, false)
        }
        val view = ComposeView(requireContext())
        view.setContent {
            MessagesView(messagesViewModel = messagesViewModel,
                onItemClicked = { message ->
                    messagesViewModel.currentSelectedMessage.postValue(message)
                    addFragment(MessageDetailFragment())
                },
                closeCallback = { mainActivity?.onBackPressed() },
            )
        }
        return view
    }
}
