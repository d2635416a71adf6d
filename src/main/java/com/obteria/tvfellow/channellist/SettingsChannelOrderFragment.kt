/*
 * Lets the user reorder the TV or radio channel list and save the new order. The type comes from
 * the fragment arguments, picks the title and chooses which ViewModel load, save and reset calls
 * run. A successful load fills a drag-enabled adapter. Each finished drag or picker move copies
 * the adapter's current order into the ViewModel's changedChannels and asks it to compare. The
 * ViewModel's hasChannellistChanged value then shows or hides the save button and decides whether
 * pressing back asks to save first.
 */
package com.obteria.tvfellow.channellist

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.viewmodel.all.ChannelDataViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MainActivity
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.databinding.ChannellistOrderFragmentBinding
import com.obteria.tvfellow.dialog.ColoredAlertDialog
import com.obteria.tvfellow.utils.BaseFragment

import eu.davidea.flexibleadapter.FlexibleAdapter

import javax.inject.Inject

import okhttp3.Cache

/**
 * Screen for reordering channels. It receives drag and item-click callbacks from the adapter and
 * routes every change through the ViewModel.
 */
class SettingsChannelOrderFragment : BaseFragment(), FlexibleAdapter.OnItemMoveListener,
    FlexibleAdapter.OnItemClickListener {

    /**
     * The sorting types stored under bundleKey. TV_SORTING is 0, RADIO_SORTING is 1, and any value
     * other than 0 is treated as radio.
     */
    companion object {
        const val TV_SORTING = 0
        const val RADIO_SORTING: Int = 1
        const val bundleKey = "channelSortingKey"

        /**
         * Only this factory writes the type argument that onCreate reads back.
         */
        fun newInstance(type: Int): SettingsChannelOrderFragment {
            val channelOrderFragment = SettingsChannelOrderFragment()

            val bundle = Bundle()
            bundle.putInt(bundleKey, type)
            channelOrderFragment.arguments = bundle

            return channelOrderFragment
        }
    }

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    @Inject
    lateinit var cache: Cache

    lateinit var channelDataViewModel: ChannelDataViewModel

    lateinit var binding: ChannellistOrderFragmentBinding

    /**
     * Menu id given to the reset item, checked again in onOptionsItemSelected.
     */
    private val RESET_CHANNELSORTING_ID = 11224

    val TAG = javaClass.name

    private var sortingType: Int = TV_SORTING

    /**
     * Starts as true, so the progress overlay shows until the first ERROR or SUCCESS result
     * arrives. It is bound to the layout in onCreateView.
     */
    private val showProgressOverlay = ObservableBoolean(true)

    val adapter: ListAdapter<ChannelItemView> = ListAdapter(
        null,
        context
    )

    /** original list of channels */
    private var originalList: List<ChannelItemView>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The injected fields viewModelFactory and cache must be set before onActivityCreated uses
        // the factory.
        MobileApplication.graph.inject(this)

        // A missing argument falls back to TV_SORTING.
        sortingType = arguments?.getInt(bundleKey) ?: TV_SORTING
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding field is set here, and every later lifecycle method reads it.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.channellist_order_fragment,
            container,
            false
        )
        binding.setShowProgressOverlay(showProgressOverlay)

        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        //add Reset menu item if channel sorting can be reset
        val providerParams = PrefManager.getInstance(requireContext()).providerParams
        // Comparing with true keeps the reset item hidden when providerParams is null or the flag
        // is false.
        if (providerParams?.supportsChannelSortingReset == true) {
            val downloadItem: MenuItem? = menu.add(
                Menu.NONE,
                RESET_CHANNELSORTING_ID,
                Menu.NONE,
                "Radio"
            )
            downloadItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            val drawableResource: Drawable? = resources.getDrawable(R.drawable.replay_24dp)
            // Tints the reset icon with the theme's primary text colour so it stays readable on
            // the toolbar.
            drawableResource?.colorFilter = PorterDuffColorFilter(
                ColorManager.primaryText(),
                PorterDuff.Mode.SRC_IN
            )
            downloadItem?.icon = drawableResource
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        // Only the reset item opens a dialog. Any other item falls through without further action.
        if (item.itemId == RESET_CHANNELSORTING_ID) {

            ColoredAlertDialog(requireContext())
                .setMessage(R.string.channel_sorting_reset_channelorder)
                .setNegativeButton(R.string.yes) { dialog, which ->
                    when (sortingType) {
                        TV_SORTING -> {
                            // The reset call matches the list type being edited, so a TV reset
                            // never touches the radio order.
                            channelDataViewModel.resetTvChannelSorting()
                        }
                        RADIO_SORTING -> {
                            channelDataViewModel.resetRadioChannelSorting()
                        }
                    }
                    // After a reset the screen closes through MainActivity's back handling. If the
                    // host is another activity, the dialog simply closes.
                    dialog.dismiss()
                    (requireActivity() as? MainActivity)?.onBackPressed()
                }
                .setPositiveButton(R.string.no) { dialog, which ->
                    dialog.dismiss()
                }
                .show()
        }

        // Returns true whichever item was selected.
        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Any sorting type other than TV gets the radio title.
        binding.toolbar.title =
            getString(if (sortingType == TV_SORTING) R.string.menu_tv_channel_order else R.string.menu_radio_channel_order)

        initSupportActionBar(binding.toolbar)
        showBackArrowInToolbar()

        val doneIcon = ContextCompat.getDrawable(requireContext(), R.drawable.done__24dp)
        doneIcon?.setColorFilter(
            ColorManager.primaryText(),
            PorterDuff.Mode.SRC_IN
        )

        binding.fab.setImageDrawable(doneIcon)
        binding.fab.supportBackgroundTintList =
            ColorStateList.valueOf(ColorManager.accent())
        binding.fab.backgroundTintList =
            ColorStateList.valueOf(ColorManager.accent())
        binding.fab.setColorFilter(ColorManager.accentText())

        // The ViewModel is scoped to this fragment, so it survives configuration changes but not
        // the fragment itself.
        channelDataViewModel = ViewModelProvider(this, viewModelFactory)[ChannelDataViewModel::class.java]
        // Each status drives the overlay: LOADING shows it, while ERROR and SUCCESS hide it before
        // handling the payload.
        channelDataViewModel.channelsForSorting.observe(viewLifecycleOwner, Observer { response ->

            when (response?.status) {
                null -> Log.e(TAG, "response status is null--> should never happen!")
                Resource.Status.ERROR -> {
                    showProgressOverlay.set(false)
                    Log.e(TAG, "status = ERROR, message = ${response.throwable?.localizedMessage}")
                    onError(response.throwable!!)
                }
                Resource.Status.LOADING -> {
                    showProgressOverlay.set(true)
                }
                Resource.Status.SUCCESS -> {
                    showProgressOverlay.set(false)
                    // A SUCCESS result rebuilds the whole list, so a second delivery replaces the
                    // items instead of appending to them.
                    setupChannelList(response.data)
                }
            }
        })
        // The save button is visible only while the ViewModel reports the order as changed.
        channelDataViewModel.hasChannellistChanged.observe(viewLifecycleOwner) { hasChanged ->
            if (hasChanged) {
                binding.fab.show()
            } else {
                binding.fab.hide()
            }
        }
        // A failed save leaves the user on the screen with a short message. A successful save goes
        // back.
        channelDataViewModel.channellistSaving.observe(viewLifecycleOwner) { response ->
            if (response?.status == Resource.Status.ERROR) {
                val message = getString(R.string.saving_failed)
                Snackbar.make(
                    binding.coordinatorRootLayout,
                    message,
                    Snackbar.LENGTH_SHORT
                )
                    .show()
            } else if (response.status == Resource.Status.SUCCESS) {
                activity?.onBackPressed()
            }
        }
        // Saves with the call that matches the list type. The result arrives through the
        // channellistSaving observer above.
        binding.fab.setOnClickListener {
            if (sortingType == TV_SORTING) {
                channelDataViewModel.saveChannellist()
            } else {
                channelDataViewModel.saveChannellistRadio()
            }
        }

        // Loading starts only after all observers are attached, and it uses the loader that
        // matches the sorting type.
        if (sortingType == TV_SORTING) {
            channelDataViewModel.getChannelsForSorting()
        } else {
            channelDataViewModel.getRadioChannelsForSorting()
        }

        binding.lifecycleOwner = viewLifecycleOwner

        // The colours come from ColorManager at runtime, not from the layout, so the screen
        // follows the app's current colour scheme.
        binding.toolbar.setBackgroundColor(ColorManager.primary())
        binding.coordinatorRootLayout.setBackgroundColor(ColorManager.windowBackground())
        binding.statusOverlay.progressBar.indeterminateDrawable.setColorFilter(ColorManager.accent(), PorterDuff.Mode.SRC_IN)
        binding.statusOverlay.retryButton.supportBackgroundTintList = ColorStateList.valueOf(ColorManager.accent())
        binding.statusOverlay.retryButton.setTextColor(ColorManager.accentText())
        binding.statusOverlay.deleteConnectionButton.supportBackgroundTintList = ColorStateList.valueOf(ColorManager.accent())
        binding.statusOverlay.deleteConnectionButton.setTextColor(ColorManager.accentText())
        binding.statusOverlay.errorText.setTextColor(ColorManager.windowBackgroundText())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onViewCreated runs before onActivityCreated, so the toolbar is set as the action bar
        // here and then again there.
        initSupportActionBar(view.findViewById(R.id.toolbar))
    }

    private fun setupChannelList(data: List<ChannelData>?) {
        // Clears the old items so that a repeated SUCCESS replaces the list instead of growing it.
        adapter.clear()
        // originalList keeps the wrapped items in their loaded order.
        originalList = data?.map { ChannelItemView(it) }
        adapter.addItems(0, originalList!!)

        binding.channellistRecyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
        //register this fragment as listener for item clicks and moves
        adapter.addListener(this)
        binding.channellistRecyclerView.adapter = adapter
        // Items can be dragged either by a long press or by their drag handle. Both paths end in
        // onActionStateChanged.
        adapter.isLongPressDragEnabled = true
        adapter.isHandleDragEnabled = true
    }

    /**
     * Adapter item click listener: Show a NumberPicker to manually set the channel sorting position.
     */
    override fun onItemClick(view: View, position: Int): Boolean {
        // If the clicked item is not a ChannelItemView or has no channelData, no dialog opens, but
        // the click still counts as handled.
        val item = adapter.getItem(position) as? ChannelItemView

        item?.channelData?.let {
            val picker = NumberPicker(context)
            picker.minValue = 1
            // The picker shows 1-based positions from 1 to the item count. For example, with 10
            // channels, picking 3 moves the item to index 2.
            picker.maxValue = adapter.itemCount

            val dialog = ColoredAlertDialog(requireContext())
                .setTitle(getString(R.string.channel_sorting_change_position_caption))
                .setMessage(
                    String.format(
                        getString(R.string.channel_sorting_change_position_description),
                        it.displayName
                    )
                )
                .setView(picker)
                .setCancelable(true)
                .setNegativeButton(R.string.cancel) { dialog, which -> dialog.cancel() }
                .setPositiveButton(R.string.ok) { dialog, which ->
                    //index is value of NumberPicker-1
                    val targetIndex = picker.value - 1
                    // Move the view (if it's not already there)
                    if (position != targetIndex) {
                        // Passes false so the adapter actually moves the item. Then the new order
                        // is checked against the saved one.
                        updateListAfterMove(position, targetIndex, false)
                        checkIfChannellistHasChanged()
                    }
                }
                .create()
            dialog.show()
        }

        // Returns true to mark the click as handled.
        return true
    }

    override fun onActionStateChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        when (actionState) {
            // Only the end of a drag (the idle state) refreshes all rows and rechecks the order.
            // Intermediate move steps do not.
            ItemTouchHelper.ACTION_STATE_IDLE -> {
                adapter.notifyDataSetChanged()
                checkIfChannellistHasChanged()
            }
        }
    }

    /**
     * onlyNotify defaults to true, which only refreshes rows. Pass false to also move the item in
     * the adapter.
     */
    private fun updateListAfterMove(fromPosition: Int, toPosition: Int, onlyNotify: Boolean = true) {
        // Move the view in the programmed list
        if (!onlyNotify)
            adapter.moveItem(fromPosition, toPosition)
        // Notify the Views
        val start = Math.min(fromPosition, toPosition)
        // Refreshes every row between the two positions, because each of them shifts by one. For
        // example, a move from 5 to 2 gives start 2 and count 4, covering rows 2 to 5.
        val count = Math.max(fromPosition, toPosition) - start + 1
        adapter.notifyItemRangeChanged(start, count)
    }

    /**
     * Only logs the move. Change detection waits for the drag to finish.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        Log.e(TAG, "onItemMove from position $fromPosition to position $toPosition")
    }

    /**
     * Allows every requested move, so any item can be dropped at any position.
     */
    override fun shouldMoveItem(fromPosition: Int, toPosition: Int): Boolean {
        return true
    }

    private fun checkIfChannellistHasChanged() {
        // Builds the channel list in the order the adapter currently shows.
        val list = adapter.currentItems.map { (it as ChannelItemView).channelData!! }

        // changedChannels is assigned before isChannellistEqual is called, so the comparison runs
        // on the current order.
        channelDataViewModel.changedChannels = list
        channelDataViewModel.isChannellistEqual()
    }

    override fun onBackPressed(): Boolean {
        // A null value counts as unchanged, so back then proceeds normally by returning false.
        if (channelDataViewModel.hasChannellistChanged.value == true) {
            val dialog = ColoredAlertDialog(requireContext())
            dialog.setTitle(R.string.messagebox_title_channelsorting)
            dialog.setMessage(R.string.channel_sorting_save_data)
            dialog.setCancelable(false)
            // "No" discards the changes and pops the fragment without saving.
            dialog.setNegativeButton(R.string.no) { d: DialogInterface?, _ ->
                d?.dismiss()
                activity?.supportFragmentManager?.popBackStack()
            }
            // "Yes" starts the save for the current type and pops the back stack straight away,
            // without waiting for the save result.
            dialog.setPositiveButton(R.string.yes) { d: DialogInterface?, _ ->
                if (sortingType == TV_SORTING) {
                    channelDataViewModel.saveChannellist()
                } else {
                    channelDataViewModel.saveChannellistRadio()
                }
                d?.dismiss()
                activity?.supportFragmentManager?.popBackStack()
            }
            dialog.create().show()
            // Returning true tells the caller that back was consumed while the dialog is showing.
            return true
        }
        return false
    }
}
