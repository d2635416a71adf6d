/*
 * Shows the lineup of programs currently airing, one row per channel, for either radio or TV
 * depending on the streaming mode, and lets a tap switch playback to that channel. loadData asks
 * ProgramViewModel for the right list, and the LiveData observers set up in onActivityCreated turn
 * each successful result into PlayerProgramEntryView rows and scroll to the playing channel. A
 * timer reloads the data every minute while the fragment is resumed, and swipe-to-refresh forces a
 * reload. Taps compare the row with PlayerViewModel's current channel and program before
 * requesting a new stream.
 */
package com.obteria.tvfellow.player

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.ProgramViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.databinding.CurrentProgramFragmentBinding
import com.obteria.tvfellow.utils.BaseFragment
import eu.davidea.flexibleadapter.FlexibleAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class CurrentProgramFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener {

  private val TAG = javaClass.name

  private lateinit var binding: CurrentProgramFragmentBinding
  private lateinit var programViewModel: ProgramViewModel
  lateinit var playerViewModel: PlayerViewModel

  private val compositeDisposable = CompositeDisposable()

  private var originalList: List<PlayerProgramEntryView>? = null
  var adapter: ListAdapter<PlayerProgramEntryView>? = null

  /**
   * Emits first after 60 seconds and then every 60 seconds, so each resume waits a full minute
   * before the first automatic reload.
   */
  private val timer = Observable.interval(60, 60, TimeUnit.SECONDS)
  private var updateProgramDisposable: Disposable? = null

  @Inject
  lateinit var viewModelFactory: MobileViewModelFactory

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    MobileApplication.graph.inject(this)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    binding = DataBindingUtil.inflate(
        inflater, R.layout.current_program_fragment, container, false
    )

    binding.setFragment(this)
    // Without a lifecycle owner, LiveData bound in the layout (such as the resource used by the
    // status overlay) would not update the views.
    binding.setLifecycleOwner(viewLifecycleOwner)

    // Tints the loading, error and retry overlay with the colors from ColorManager.
    with(binding.statusOverlay) {
      progressContainer.setBackgroundColor(ColorManager.windowBackground())
      progressBar.indeterminateDrawable.setColorFilter(ColorManager.accent(), PorterDuff.Mode.SRC_IN)
      retryButton.supportBackgroundTintList = ColorStateList.valueOf(ColorManager.accent())
      retryButton.setTextColor(ColorManager.accentText())
      deleteConnectionButton.supportBackgroundTintList = ColorStateList.valueOf(ColorManager.accent())
      deleteConnectionButton.setTextColor(ColorManager.accentText())
      errorText.setTextColor(ColorManager.windowBackgroundText())
    }

    return binding.root
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    adapter = ListAdapter(null, context)
    val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
    val separator = resources.getDrawable(R.drawable.separator) as Drawable
    // Alpha 250 out of 255 keeps the separator nearly opaque in the text color for the window
    // background.
    separator.setColorFilter(ColorUtils.setAlphaComponent(ColorManager.windowBackgroundText(true), 250), PorterDuff.Mode.SRC_IN)
    divider.setDrawable(separator)
    binding.programListRecyclerView.addItemDecoration(divider)
    binding.programListRecyclerView.layoutManager = LinearLayoutManager(context)
    binding.programListRecyclerView.adapter = adapter
    // With no item animator, replacing the whole data set on each reload does not animate every
    // row.
    binding.programListRecyclerView.itemAnimator = null

    binding.swipeRefreshLayout.setOnRefreshListener { loadData(true) }

    // Both ViewModels are scoped to the activity, so the fragment shares their state with other
    // screens of the same activity.
    programViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(ProgramViewModel::class.java)
    playerViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(PlayerViewModel::class.java)

    // Only a SUCCESS result rebuilds the list, but the refresh spinner stops for any status. The
    // `!!` means a SUCCESS with null data throws here.
    programViewModel.currentRadioProgramEntries.observe(viewLifecycleOwner, { resource ->
      if (resource?.status == Resource.Status.SUCCESS) {
        successfulDataCallbackRadio(resource.data!!)
      }
      binding.swipeRefreshLayout.isRefreshing = false
    })

    // Unlike the radio observer, this one also hands the resource to the binding so the overlay
    // can show loading or error state.
    programViewModel.currentProgramEntries.observe(viewLifecycleOwner, { resource ->
      binding.resource = resource
      if (resource?.status == Resource.Status.SUCCESS) {
        resource.data?.let { successfulDataCallback(it) }
      }
      binding.swipeRefreshLayout.isRefreshing = false
    })

    loadData()
  }

  /**
   * Maps each (channel, entry) pair to a row, where the entry may be null, then scrolls to the row
   * whose channel id equals the id of the radio channel now playing.
   */
  private fun successfulDataCallbackRadio(data: Pair<StreamingContentType?, List<Pair<ChannelData, ProgramEntry?>>>) {
    adapter?.clear()

    val list = mutableListOf<PlayerProgramEntryView>()
    // Falls back to MobileOtt when no emission device type has been set yet.
    val deviceType = mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt

    data.second.forEach {
      list.add(PlayerProgramEntryView(it.second, it.first, deviceType, data.first))
    }

    originalList = list
    adapter?.updateDataSet(list.toList(), false)
    // Registers this fragment for row clicks, which arrive in onItemClick.
    adapter?.addListener(this)

    binding.swipeRefreshLayout.isEnabled = true

    // When several rows match, the last matching index wins. It stays at -1 and no scroll happens
    // when nothing matches or the content is not radio.
    var indexToScroll = -1
    for ((x, entry) in data.second.withIndex()) {
      if ((data.first as? StreamingContentTypeRadio)?.channel?.id == entry.first.id) {
        indexToScroll = x
      }
    }
    if (indexToScroll > -1) {
      adapter?.recyclerView?.scrollToPosition(indexToScroll)
    }
  }

  /**
   * Same flow as the radio callback, but the playing channel must be a TV channel matching both id
   * and internalId.
   */
  private fun successfulDataCallback(data: Pair<StreamingContentType?, List<Pair<ChannelData, ProgramEntry?>>>) {
    adapter?.clear()

    val list = mutableListOf<PlayerProgramEntryView>()
    val deviceType = mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt

    data.second.forEach {
      list.add(PlayerProgramEntryView(it.second, it.first, deviceType, data.first))
    }

    originalList = list
    adapter?.updateDataSet(list.toList(), false)
    adapter?.addListener(this)

    binding.swipeRefreshLayout.isEnabled = true

    var indexToScroll = -1
    for ((x, entry) in data.second.withIndex()) {
      if ((data.first as? StreamingContentTypeTv)?.channel?.id == entry.first.id && (data.first as? StreamingContentTypeTv)?.channel?.internalId == entry.first.internalId
          || (data.first as? StreamingContentTypeTv)?.channel?.id == entry.first.id && (data.first as? StreamingContentTypeTv)?.channel?.internalId == entry.first.internalId
      ) {
        indexToScroll = x
      }
    }
    if (indexToScroll > -1) {
      adapter?.recyclerView?.scrollToPosition(indexToScroll)
    }
  }

  /**
   * Always returns false. A tap on the row that is already playing does nothing, and any other
   * streamable row starts a stream.
   */
  override fun onItemClick(view: View, position: Int): Boolean {
    val item = adapter?.getItem(position) as? PlayerProgramEntryView

    item?.let {
      // To prevent navigating with same data
      var sameNavigationChannel = item.channel?.internalId == null
      if (!sameNavigationChannel) {
        sameNavigationChannel = playerViewModel.channel.value?.internalId == item.channel?.internalId
      }
      // Example: the player shows channel id 5 with a program starting at the same date as this
      // row's program, so nothing happens; a different start date on channel 5 requests the stream
      // again.
      if (playerViewModel.program.value?.startDate == item.entry?.epg?.startDate && playerViewModel.channel.value?.id == item.channel?.id && sameNavigationChannel) {
        return false
      }

      // Rows whose channel is not marked as streaming do nothing when tapped.
      if (item.channel?.streaming == true)
        requestChannelStream(item.channel!!, item.entry?.epg)
    }

    return false
  }

  override fun onTryAgainClicked(view: View) {
    super.onTryAgainClicked(view)
    loadData()
  }

  override fun onResume() {
    super.onResume()

    // The timer is subscribed on resume and disposed on pause, so reloads run only while the
    // fragment is visible and are delivered on the main thread.
    updateProgramDisposable = timer.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          loadData()
        }
  }

  override fun onPause() {
    super.onPause()
    updateProgramDisposable?.dispose()
  }

  override fun onDestroy() {
    super.onDestroy()
    compositeDisposable.clear()
  }

  /**
   * Chooses the radio or TV request from the streaming mode at the time of the call. A swipe
   * passes true, which forces the channel list to reload for TV.
   */
  private fun loadData(isSwipeToRefresh: Boolean = false) {
    val isRadio = streamingManager.isRadio()

    if (isRadio) {
      programViewModel.loadCurrentRadioPlayerProgram(isSwipeToRefresh)
    } else {
      programViewModel.loadCurrentPlayerProgram(forceChannelReload = isSwipeToRefresh)
    }
  }
}
