/*
 * Shows the remote devices held by RemoteViewModel as a list, marks the connected one, and lets
 * the user connect, disconnect, turn a device off or open its remote control. onStart calls
 * loadDevices, which asks the view model to reload and registers a MediaRouter callback for route
 * discovery; onStop removes that callback. The devices LiveData drives successfulDataCallback,
 * which rebuilds the list, and item clicks push the chosen device into the connectedDevice
 * subject. The oldAndNewDeviceLiveData observer unselects the old Chromecast route and starts a
 * Cast session for the new route. onActivityCreated must run before onStart, because loadDevices
 * uses the view model, mediaRouter and mSelector that it sets up.
 */
package com.obteria.tvfellow.remote

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.mediarouter.media.MediaControlIntent
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.cast.framework.CastContext
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.databinding.RemoteDevicesFragmentBinding
import com.obteria.tvfellow.remote.remotecontrol.RemoteControlFragment
import com.obteria.tvfellow.utils.BaseFragment
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import timber.log.Timber
import javax.inject.Inject

/**
 * Receives row clicks from the FlexibleAdapter through the OnItemClickListener it implements.
 */
class RemoteDevicesFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener {

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory
    private lateinit var binding: RemoteDevicesFragmentBinding
    /**
     * Null until onActivityCreated creates it, so every use goes through safe calls.
     */
    var listAdapter: ListAdapter<RemoteDeviceEntryView>? = null

    private lateinit var playerViewModel: PlayerViewModel
    private lateinit var remoteViewModel: RemoteViewModel
    /**
     * Holds the connectedDevice subscriptions. clear() rather than dispose() keeps it reusable
     * when the view is recreated after onDestroyView.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Set at the end of onActivityCreated; loadDevices registers the callback only when mSelector
     * is non-null.
     */
    private var mediaRouter: MediaRouter? = null
    private var mSelector: MediaRouteSelector? = null


    /**
     * Registered in loadDevices with the discovery flag and removed in onStop, so route events
     * arrive only while the fragment is started.
     */
    private var mediaRouterCallback: MediaRouter.Callback = object : MediaRouter.Callback() {

        override fun onRouteAdded(router: MediaRouter, route: MediaRouter.RouteInfo) {

            Timber.e("onRouteAdded = route = ${route?.description}")
            super.onRouteAdded(router, route)
        }


        override fun onRouteSelected(router: MediaRouter, route: MediaRouter.RouteInfo) {
            Timber.e("onRouteSelected, name = ${route?.name}")
        }

        override fun onRouteUnselected(router: MediaRouter, route: MediaRouter.RouteInfo) {
            Timber.e("onRouteUnselected, name = ${route?.name}")

            // This runs when a route is unselected, including after the unselect call in the
            // device-pair observer. If the pending new device is a Chromecast, its route is
            // selected again. A null route there is skipped.
            this@RemoteDevicesFragment.remoteViewModel.apply {

                // The pair's second value is the device being switched to.
                oldAndNewDeviceLiveData.value?.second?.let {
                    if (it.isChromecast) {
                        it.route?.let { route -> this@RemoteDevicesFragment.mediaRouter?.selectRoute(route) }
                    }
                }
            }

        }

        // Only TV-type routes are handled. Each one is passed to the view model by name, id and
        // route object, and then its row is refreshed. The connected, connecting and disconnected
        // states all do the same refresh; any other state is ignored.
        override fun onRouteChanged(router: MediaRouter, route: MediaRouter.RouteInfo) {

            if (route != null && route.deviceType == MediaRouter.RouteInfo.DEVICE_TYPE_TV) {

                remoteViewModel.updateChromecastDevices(route.name, route.id, route)

                when (route.connectionState) {
                    MediaRouter.RouteInfo.CONNECTION_STATE_CONNECTED -> {
                        updateRemoteEntryView(route.id)
                    }
                    MediaRouter.RouteInfo.CONNECTION_STATE_CONNECTING -> {
                        updateRemoteEntryView(route.id)
                    }
                    MediaRouter.RouteInfo.CONNECTION_STATE_DISCONNECTED -> {
                        updateRemoteEntryView(route.id)
                    }
                    else -> {
                    }
                }

            }

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection happens here so viewModelFactory is set before onActivityCreated uses it.
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false; the fragment's container attaches the returned root view.
        binding = DataBindingUtil.inflate(
            inflater, R.layout.remote_devices_fragment, container, false
        )
        return binding.root
    }

    /**
     * Steps run in order: the adapter is built before the observers that fill it, and the media
     * router is created last, before onStart calls loadDevices.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)
        toolbar?.title = getString(R.string.remote_device_header)
        initSupportActionBar(toolbar)
        showBackArrowInToolbar()


        val remoteFabDrawable = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.remote_24dp
        )
        // SRC_IN keeps the icon's shape and paints it in the accent text color, on the
        // accent-tinted button.
        remoteFabDrawable?.colorFilter =
            PorterDuffColorFilter(ColorManager.accentText(), PorterDuff.Mode.SRC_IN)
        binding.fab.setImageDrawable(remoteFabDrawable)
        binding.fab.backgroundTintList = ColorStateList.valueOf(ColorManager.accent())
        binding.editTextSearchFilter.visibility = View.GONE

        // Starts with no items; rows arrive from successfulDataCallback.
        listAdapter = ListAdapter<RemoteDeviceEntryView>(null, context).apply {
            addListener(this@RemoteDevicesFragment)
        }

        binding.programListRecyclerView.also {
            it.layoutManager =
                LinearLayoutManager(
                    context,
                    LinearLayoutManager.VERTICAL,
                    false
                )

            it.adapter = listAdapter
        }

        // Pull-to-refresh runs the same reload as onStart and the retry button.
        binding.swipeRefreshLayout.setOnRefreshListener {
            loadDevices()
        }

        // Both view models are scoped to the activity, so other fragments of the same activity see
        // the same instances, including the remoteControlDevice set before the remote control
        // fragment opens.
        remoteViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(
            RemoteViewModel::class.java
        )
        playerViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(
            PlayerViewModel::class.java
        )

        binding.fab.setOnClickListener {
            // Does nothing when no device has been connected yet.
            remoteViewModel.connectedDevice.value?.let { device ->
                showRemoteControlFragment(device)
            }

        }

        // The remote button is visible only while the connected device is an STB. The subscription
        // lasts until onDestroyView.
        remoteViewModel.connectedDevice
            .subscribe {
                if (it.type == RemoteDevice.DeviceType.STB.type) {
                    binding.fab.show()
                } else {
                    binding.fab.hide()
                }
            }.addTo(compositeDisposable)

        // LOADING shows the refresh spinner. SUCCESS rebuilds the list and needs non-null data
        // because of the !! operator. ERROR only logs the throwable. Both SUCCESS and ERROR hide
        // the spinner.
        remoteViewModel.devices.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Resource.Status.LOADING -> {
                    binding.swipeRefreshLayout.isRefreshing = true
                }
                Resource.Status.SUCCESS -> {
                    successfulDataCallback(it.data!!)
                    binding.swipeRefreshLayout.isRefreshing = false
                }
                Resource.Status.ERROR -> {
                    errorDataCallback(it)
                    binding.swipeRefreshLayout.isRefreshing = false
                }
                else -> {

                }
            }
        })

        // Runs on each device switch. If the old device is a Chromecast, its route is unselected
        // first. A session is then started for the new route when one exists. Finally the remote
        // button is updated.
        remoteViewModel.oldAndNewDeviceLiveData.observe(viewLifecycleOwner, Observer {

            val oldDevice = it.first
            val newDevice = it.second


            if (oldDevice != null && oldDevice.isChromecast) {

                // Example: going from Chromecast A to Chromecast B gives ROUTE_CHANGED; going from
                // a Chromecast to an STB, or to null, gives STOPPED.
                val unselectReason =
                    if (newDevice != null && newDevice.isChromecast) MediaRouter.UNSELECT_REASON_ROUTE_CHANGED
                    else MediaRouter.UNSELECT_REASON_STOPPED

                val unselectReasonString =
                    if (newDevice != null && newDevice.isChromecast) "UNSELECT_REASON_ROUTE_CHANGED"
                    else "UNSELECT_REASON_STOPPED"

                Timber.e("unselect, olddevice name = ${oldDevice.route?.name}, reason = ${unselectReasonString}")
                mediaRouter?.unselect(unselectReason)

                if (newDevice != null && newDevice.isChromecast) {


                    val route = newDevice.route

                    if (route == null) {

                        Timber.e("newdevice.route == null")

                    } else {

                        // The session request carries the route id, its name and a true flag under
                        // the no-toast key.
                        val intent = Intent().apply {
                            this.putExtra("CAST_INTENT_TO_CAST_ROUTE_ID_KEY", route.id)
                            this.putExtra("CAST_INTENT_TO_CAST_DEVICE_NAME_KEY", route.name)
                            this.putExtra("CAST_INTENT_TO_CAST_NO_TOAST_KEY", true)

                        }

                        CastContext.getSharedInstance(activity?.applicationContext!!)?.sessionManager?.startSession(
                            intent
                        )
                        Timber.e("select, newDevice name = ${newDevice.route?.name}")

                    }

                }

            } else {

                // Reached when the old device is null or not a Chromecast. A session is started
                // for any new device whose route is non-null, whatever its type. Example: going
                // from an STB to a Chromecast with a route starts a session.
                val route = newDevice?.route

                if (route == null) {

                    Timber.e("newdevice.route == null")

                } else {

                    val intent = Intent().apply {
                        this.putExtra("CAST_INTENT_TO_CAST_ROUTE_ID_KEY", route.id)
                        this.putExtra("CAST_INTENT_TO_CAST_DEVICE_NAME_KEY", route.name)
                        this.putExtra("CAST_INTENT_TO_CAST_NO_TOAST_KEY", true)

                    }

                    CastContext.getSharedInstance(activity?.applicationContext!!)?.sessionManager?.startSession(
                        intent
                    )
                    Timber.e("select, newDevice name = ${newDevice.route?.name}")

                }

            }

            // Matches the connectedDevice subscription: the button shows only for an STB.
            if (newDevice != null && newDevice.isSTB) {
                binding.fab.show()
            } else {
                binding.fab.hide()
            }

        })


        // The selector matches routes that support remote playback or live video; loadDevices uses
        // it when registering for discovery.
        mediaRouter = MediaRouter.getInstance(requireContext())

        mSelector = MediaRouteSelector.Builder()
            .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
            .addControlCategory(MediaControlIntent.CATEGORY_LIVE_VIDEO)
            .build()
    }

    /**
     * Finds the first row whose device serial equals the route id and rebinds it through
     * updateItem. If no row matches, nothing happens.
     */
    private fun updateRemoteEntryView(routeid: String) {

        val newentry = listAdapter?.currentItems?.find { (it as? RemoteDeviceEntryView)?.device?.serial == routeid } as? RemoteDeviceEntryView
        newentry?.let {
            listAdapter?.updateItem(it)
        }

    }

    override fun onStart() {
        super.onStart()
        // Reloads each time the fragment becomes visible; this pairs with onStop removing the
        // router callback.
        loadDevices()
    }

    private fun loadDevices() {

        remoteViewModel.loadDevices()

        val appId = PrefManager.getInstance(requireContext()).chromeCastAppId
        // Discovery is requested only when a Chromecast app id is stored in preferences. Removing
        // the callback before adding it registers it again with this selector and the discovery
        // flag on every refresh.
        if (appId != null && mSelector != null) {

            mediaRouter?.removeCallback(mediaRouterCallback)
            mediaRouter?.addCallback(
                mSelector!!,
                mediaRouterCallback,
                MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY
            )
        }
    }

    override fun onStop() {
        super.onStop()
        mediaRouter?.removeCallback(mediaRouterCallback)

    }


    /**
     * Errors are only logged; the existing rows stay on screen.
     */
    private fun errorDataCallback(it: Resource<List<RemoteDevice>>?) {
        Timber.e(it?.throwable)
    }

    /**
     * Replaces all rows. Each row wraps its device together with the shared connectedDevice
     * subject.
     */
    private fun successfulDataCallback(data: List<RemoteDevice>) {

        listAdapter?.clear()
        val remoteDeviceEntryViewList = ArrayList<IFlexible<*>>()
        data.forEach { device ->
            remoteDeviceEntryViewList.add(
                RemoteDeviceEntryView(
                    device,
                    remoteViewModel.connectedDevice
                )
            )
        }
        listAdapter?.addItems(0, remoteDeviceEntryViewList)
        // The listener is added again on every successful load, on top of the one added in
        // onActivityCreated.
        listAdapter?.addListener(this)


        // On the first load with no connection, the first device whose currentDevice is true
        // becomes connected; if none is true, the subject stays empty.
        if (!remoteViewModel.connectedDevice.hasValue()) {

            data.firstOrNull {
                it.currentDevice == true
            }?.let {
                remoteViewModel.connectedDevice.onNext(it)
            }

        } else {

            // take(1) reads the current connected device once, so the subscription ends after a
            // single emission. The list then scrolls to the last row with that serial, 4 pixels
            // from the top.
            remoteViewModel.connectedDevice
                .take(1)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe { device ->
                    val lastItem = listAdapter?.currentItems?.findLast { (it as? RemoteDeviceEntryView)?.device?.serial == device.serial } as? RemoteDeviceEntryView
                    listAdapter?.currentItems?.let { items ->
                        val index = items.indexOf(lastItem)
                        (binding.programListRecyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                            index,
                            4
                        )
                    }
                }.addTo(compositeDisposable)

        }
    }

    override fun onTryAgainClicked(view: View) {
        super.onTryAgainClicked(view)

        // Retry performs the same reload as pull-to-refresh.
        loadDevices()
    }

    /**
     * A tap on the context button always opens the menu. A tap elsewhere on an unselected STB,
     * mobile or Chromecast row connects that device. A selected STB opens the menu, while a
     * selected mobile or Chromecast row does nothing. Always returns false.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        if (view != null && view.id == R.id.context_button) {
            val item = listAdapter?.getItem(position) as RemoteDeviceEntryView
            item.device?.let {
                showContextMenu(it)
            }
        } else {

            val remoteDeviceEntryView =
                listAdapter?.getItem(position) as RemoteDeviceEntryView

            remoteDeviceEntryView.device?.let { remoteDevice ->
                if (remoteDevice.type == RemoteDevice.DeviceType.STB.type) {
                    if (!remoteDeviceEntryView.selected) {
                        remoteViewModel.connectedDevice.onNext(remoteDevice)
                    } else {
                        showContextMenu(remoteDevice)
                    }
                } else if (remoteDevice.type == RemoteDevice.DeviceType.Mobile.type) {
                    if (!remoteDeviceEntryView.selected) {
                        remoteViewModel.connectedDevice.onNext(remoteDevice)
                    }
                } else if (remoteDevice.type == RemoteDevice.DeviceType.Chromecast.type) {
                    if (!remoteDeviceEntryView.selected) {
                        remoteViewModel.connectedDevice.onNext(remoteDevice)
                    }
                } else {
                    Timber.e("type was not Mobile or STB, therefore no further actions are required!")
                }
            }

        }

        return false
    }


    /**
     * remoteControlDevice is set before the fragment swap, so the new fragment can read it from
     * the shared view model.
     */
    private fun showRemoteControlFragment(deviceToControl: RemoteDevice) {
        remoteViewModel.remoteControlDevice.onNext(deviceToControl)
        val fragment = RemoteControlFragment()
        replaceCurrentFragment(fragment, true, null)
    }

    /**
     * Builds label and action pairs for a bottom sheet. Example: for the connected STB with
     * remoteAllowed true and currentDevice false, it offers Disconnect, Start remote and Turn off.
     * For a non-connected mobile device, it offers only Connect.
     */
    private fun showContextMenu(
        remoteDeviceEntryView: RemoteDevice
    ) {

        val items = mutableListOf<Pair<String, () -> Unit>>()

        if (remoteDeviceEntryView.serial == remoteViewModel.connectedDevice.value?.serial) {


            // The check against false means a null currentDevice also gets no Disconnect entry.
            // For a connected device that gets no entry here and is not a remote-enabled STB, the
            // sheet has no buttons.
            if (remoteDeviceEntryView.currentDevice == false) {

                items.add(Pair(requireContext().getString(R.string.remote_button_disconnect)) {
                    remoteViewModel.clearConnections()
                })
            }

        } else {
            items.add(
                Pair(
                    requireContext().getString(R.string.remote_button_connect),
                    ConnectOption(
                        remoteDeviceEntryView,
                        this
                    )
                )
            )

        }

        //TurnOff & StartRemote
        if (remoteDeviceEntryView.remoteAllowed && remoteDeviceEntryView.isSTB) {
            items.add(Pair(requireContext().getString(R.string.remote_button_start_remote)) {
                showRemoteControlFragment(
                    remoteDeviceEntryView
                )
            })

            items.add(
                Pair(
                    requireContext().getString(R.string.remote_button_turn_off),
                    TurnOffOption(
                        remoteDeviceEntryView,
                        this
                    )
                )
            )
        }

        val context = requireContext()
        val bottomSheetDialog = BottomSheetDialog(context)

        // The sheet has 8dp side padding and 16dp bottom padding on the window background color.
        val linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val padding = Util.dpToPixel(8, this@RemoteDevicesFragment.activity)
            setPadding(padding, 0, padding, Util.dpToPixel(16, this@RemoteDevicesFragment.activity))
            setBackgroundColor(ColorManager.windowBackground())
        }

        // Each button is full width, 48dp tall and sits 8dp below the previous one. A click runs
        // its action and then dismisses the sheet.
        items.forEachIndexed { index, pair ->
            AppCompatButton(requireContext()).also { button ->
                button.text = pair.first
                button.setSupportAllCaps(false)
                button.setTextColor(ColorManager.accentText())
                button.setBackgroundColor(ColorManager.accent())
                button.setTextAppearance(R.style.Headline)
                button.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Util.dpToPixel(48, this@RemoteDevicesFragment.activity)
                ).apply {
                    setMargins(
                        0, Util.dpToPixel(8, this@RemoteDevicesFragment.activity), 0, 0
                    )
                }
                linearLayout.addView(
                    button
                )

                button.setOnClickListener {
                    pair.second()
                    bottomSheetDialog.dismiss()
                }

            }
        }

        bottomSheetDialog.setContentView(linearLayout)
        bottomSheetDialog.create()
        bottomSheetDialog.show()


    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears anything still subscribed if onDestroyView was not reached after the last
        // subscription.
        compositeDisposable.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the subscriptions that touch the binding of the view being destroyed, so they stop
        // before the next view is created.
        compositeDisposable.clear()
    }
}
