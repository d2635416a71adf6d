/*
 * Backs the TV menu screen by turning provider, program, channel and recording data from RxJava
 * sources into LiveData for the view. The init block reads provider params once and listens to
 * widgetGroupId, so pushing a group id loads that group's widget bundles. Menu navigation lives in
 * historyTest, a stack of (menu item, focused item, selected widget) triples; addStack, popStack
 * and rebuildStack change the stack, then call setMenu, which re-reads provider menus and posts
 * either the chosen item's subitems or the root list. Widget loaders each return a fresh LiveData
 * and register their work in widgetsCompositeDisposable, which stopLoadingWidgets clears while
 * compositeDisposable keeps the init subscriptions.
 */
package com.obteria.com.vanek_core.viewmodel.tv

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.R
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.menu.ActionType
import com.obteria.com.vanek_core.model.menu.EEpgWidgetChannelSource
import com.obteria.com.vanek_core.model.menu.EEpgWidgetChannelType
import com.obteria.com.vanek_core.model.menu.EEpgWidgetTime
import com.obteria.com.vanek_core.model.menu.ItemAction
import com.obteria.com.vanek_core.model.menu.MenuItem
import com.obteria.com.vanek_core.model.menu.Widget
import com.obteria.com.vanek_core.model.menu.WidgetBundle
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.provider.StartScreen
import com.obteria.com.vanek_core.model.provider.StartUpEntryPoint
import com.obteria.com.vanek_core.model.provider.WidgetSettings
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.recording.RecordingSpace
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeOff
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.util.UtilRepository
import com.obteria.com.vanek_core.ui.widgets.BaseWidget
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * All data comes from the injected repositories and the streaming manager, and app is used only to
 * read the localized captions of the logout and exit entries.
 */
class MenuViewModel(
    private val app: Application,
    private val rightsRepository: RightsRepository,
    private val streamingManager: StreamingManager,
    private val providerRepository: ProviderRepository,
    private val settingsRepository: SettingsRepository,
    private val programRepository: ProgramRepository,
    private val recordingRepository: RecordingRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val utilRepository: UtilRepository
) : AndroidViewModel(app) {

    var setMenuOnResume : Int? = null

    /**
     * Mirrors the focused item of the top stack entry; updateHistoryStack, popStack and
     * rebuildStack set it together with historyWidgetItem.
     */
    var historyMenuItem : MenuItem? = null
    var historyWidgetItem: BaseWidget<*>? = null

    var menuDisposable: Disposable? = null

    var selectedMenuPosition = 0
    //for finding the current menu we need menu item, focused menu item and selected widget if widget was selected
    var historyTest = mutableListOf<Triple<MenuItem?, MenuItem?, BaseWidget<*>?>>()

    private val TAG = javaClass.simpleName
    /**
     * Holds menu loads from setMenu, loadEpgTest, the widget loaders and their channel-cycle
     * timers; stopLoadingWidgets and onCleared both clear it.
     */
    private val widgetsCompositeDisposable = CompositeDisposable()
    /**
     * Holds the init subscriptions, getWidgetGroup loads and the id-based addStack lookups; it is
     * cleared only in onCleared, so these survive stopLoadingWidgets.
     */
    private val compositeDisposable = CompositeDisposable()

    //Data
    val menu = MutableLiveData<List<MenuItem>>()

    val startScreenParams = MutableLiveData<StartScreen>()
    val titleString = MutableLiveData<String>()
    val logoURL = MutableLiveData<String>()

    /**
     * A BehaviorSubject keeps the latest id, and the init subscription uses distinctUntilChanged,
     * so emitting the same id twice in a row loads the group only once.
     */
    val widgetGroupId  = BehaviorSubject.create<Int>()

    /**
     * Carries the entry point together with the start-up channel id, and is posted only when
     * provider params contain a common section.
     */
    val startUpEntryPoint = MutableLiveData<Pair<StartUpEntryPoint, Int>>()

    /**
     * Starts as a default instance until provider params arrive; getWidgetGroup pairs bundles with
     * whatever value is held at the moment it posts.
     */
    private var widgetSettings: WidgetSettings = WidgetSettings()

    /**
     * Set to an empty string when provider params have no common section, so observers always
     * receive a value.
     */
    val directNumberInputAlphaMask = MutableLiveData<String>()

    /**
     * Filled only by loadEpgTest, with one pair per TV channel.
     */
    var epgEntries: MutableLiveData<Resource<List<Pair<ChannelData,ProgramEntry?>>>> = MutableLiveData()

    var widgetBundles: MutableLiveData<Resource<Pair<List<WidgetBundle>, WidgetSettings>>> = MutableLiveData()

    init {
        // Every provider-params emission re-posts all of these fields, so later emissions
        // overwrite earlier values.
        providerRepository.getProviderParams()
            .subscribe { providerParams ->
                providerParams.startScreen?.let { startScreenParams.postValue(it) }
                // postValue returns Unit, which is non-null, so the fallback to the provider logo
                // runs only when startScreen or its logo is null.
                providerParams.startScreen?.logo?.let {
                    logoURL.postValue(it)
                } ?: logoURL.postValue(providerParams.logo)

                // The same Unit rule applies: the empty mask is posted only when common is null.
                providerParams.common?.let {
                    startUpEntryPoint.postValue(Pair(it.entryPoint, it.startUpChannelId))
                    directNumberInputAlphaMask.postValue(it.directNumberInputMask)
                } ?: run {
                    directNumberInputAlphaMask.postValue("")
                }
                // A null widgetSettings keeps the previous settings rather than resetting them.
                providerParams.widgetSettings?.let {
                    widgetSettings = it
                }
            }
            .addTo(compositeDisposable)

        // Reloads the widget group whenever a new, different id is emitted.
        widgetGroupId
            .distinctUntilChanged()
            .subscribe{ groupId ->
                getWidgetGroup(groupId)
            }
            .addTo(compositeDisposable)
    }



    /////////////////////////////////////////////////////////////
    private fun flattenMenu(menuItems: List<MenuItem>): List<MenuItem> =
        menuItems + menuItems.map { it.subItems?.let{ flattenMenu(it) } ?: emptyList() }.flatten()

    /**
     * Works asynchronously: the menu is re-read from the provider on each call, so the stack
     * change that calls this is already recorded before the list is posted.
     */
    fun setMenu(menuItem: MenuItem?) {
        providerRepository.getProviderMenus()
            .subscribe({ items, error ->
                items?.let {
                    //we need to reset menu to the default one
                    val containsLogout = containsActionType(it, ActionType.Logout)
                    // The list is copied into an ArrayList so the logout and exit entries can be
                    // appended without altering the list the repository emitted.
                    val newItems: MutableList<MenuItem> = ArrayList(it)
                    // A non-null item is searched in the whole flattened tree by equality; if it
                    // is missing or has no subitems, nothing is posted and the previous menu stays
                    // visible.
                    if (menuItem != null) {
                        flattenMenu(newItems).firstOrNull { item ->
                            item == menuItem
                        }?.subItems?.let{ subItems ->
                            menu.postValue(subItems)
                        }
                    } else {
                        // Logout is appended to the root only when no item at any depth already
                        // carries the Logout action type.
                        if (!containsLogout) {
                            // Only the action type argument is set; every other ItemAction field
                            // is null.
                            val logoutAction = ItemAction(
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                ActionType.Logout.value
                            )
                            val name = app.getString(R.string.setting_logout_caption)
                            val logoutItem =
                                MenuItem(22229, logoutAction, null, name,null, null, null)
                            newItems.add(logoutItem)
                        }

                        // Exit is appended to every root menu regardless of the provider's items,
                        // always after any added logout entry.
                        val exitAction = ItemAction(
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            ActionType.Finish.value
                        )

                        val name = app.getString(R.string.menu_exit)

                        val exitItem = MenuItem(33339, exitAction, null, name,null, null, null)
                        newItems.add(exitItem)

                        menu.postValue(newItems)

                    }
                }
                // On failure the error is only logged and the menu LiveData keeps its previous
                // list.
                error?.let { Timber.e(it) }
            }).addTo(widgetsCompositeDisposable)
    }

    /**
     * Posts an empty bundle list first, so the previous group's widgets disappear while the new
     * group loads on the io scheduler.
     */
    fun getWidgetGroup(id: Int) {
        widgetBundles.postValue(Resource.success(Pair(emptyList(), widgetSettings)))
        providerRepository
            .getWidgetGroup(id)
            .subscribeOn(Schedulers.io())
            .subscribe({ widgets, error ->
                widgets?.let {
                    widgetBundles.postValue(Resource.success(Pair(widgets, widgetSettings)))
                }
                // Errors are only logged, which leaves the empty list posted above in place.
                error?.let {
                    Timber.e(it)
                }
            }).addTo(compositeDisposable)
    }

    /**
     * True for an empty stack or one holding only the root entry, e.g. a size of 1 right after
     * rebuildStack starts from nothing.
     */
    fun isRoot() : Boolean {
        return historyTest.size <= 1
    }

    /**
     * Looks the id up only among the top-level provider menus, not in subitems; when no item
     * matches, the stack is left unchanged.
     */
    fun addStack(menuId : Int, focusedMenuItem: MenuItem?, selectedWidget: BaseWidget<*>? = null) {
        providerRepository.getProviderMenus()
            .subscribe({ list, error ->
                val menuItem = list?.firstOrNull {
                    it.id == menuId
                }
                //there is the possibility that menuItem can be null because the Menu Item was lost
                Timber.e("setMenuItem, menuItem = ${menuItem?.name}, subitemsize = ${menuItem?.subItems?.size}")
                menuItem?.let{
                    addStack(it, focusedMenuItem, selectedWidget)
                }
            }).addTo(compositeDisposable)
    }

    /**
     * Order matters: the current top entry is first rewritten with the focus being left, then the
     * new entry is pushed. Example: stack [(null, null, null)], addStack(settings, settings) gives
     * [(null, settings, null), (settings, settings, null)].
     */
    fun addStack(menuItem: MenuItem?, focusedMenuItem: MenuItem?, selectedWidget: BaseWidget<*>? = null) {
        Timber.e("addStack, historyTest.size = ${historyTest.size}, focusedMenuItem = ${focusedMenuItem?.name}, " +
                ", selectedWidget = ${selectedWidget?.baseWidget?.action?.type?.name}")
        updateHistoryStack(focusedMenuItem, selectedWidget)
        setMenu(menuItem)
        historyTest.add(Triple(menuItem, focusedMenuItem, selectedWidget))
    }

    /**
     * An empty stack is a no-op; otherwise the top entry keeps its menu item and only its focused
     * item and widget are replaced.
     */
    fun updateHistoryStack(focusedMenuItem: MenuItem?, selectedWidget: BaseWidget<*>? = null) {
        if (historyTest.isEmpty())
            return

        val oldItem = historyTest.last()
        historyTest.removeAt(historyTest.lastIndex)
        historyTest.add(Triple(oldItem.first, focusedMenuItem, selectedWidget))
        historyMenuItem = focusedMenuItem
        historyWidgetItem = selectedWidget
        Timber.e("rewrite stack: historyTest.size = ${historyTest.size}, " +
                "menuItem = ${oldItem.first?.name}, " +
                "focusedMenuItem = ${focusedMenuItem?.name}, selectedWidget = ${selectedWidget?.baseWidget?.action?.type?.name}")
    }

    /**
     * dropLast builds a new list, so historyTest is reassigned rather than mutated. If the stack
     * becomes empty, no menu is posted and the history fields keep their old values.
     */
    fun popStack() {
        Timber.e("popStack, historyTest.size = ${historyTest.size}")
        historyTest = historyTest.dropLast(1).toMutableList()
        if (historyTest.isNotEmpty()) {
            // Example: with three entries, popping leaves two, and the second entry's menu item is
            // reloaded while its focus and widget become the history values.
            val (menuItem, focusedMenuItem, selectedWidget) = historyTest.last()
            historyMenuItem = focusedMenuItem
            historyWidgetItem = selectedWidget
            Timber.e("historyMenuItem = ${historyMenuItem?.name}")
            setMenu(menuItem)
        }
    }

    /**
     * Re-posts the menu for the current top entry, e.g. after the view returns, without changing
     * the stack size.
     */
    fun rebuildStack() {
        if (historyTest.isNotEmpty()) {
            val (menuItem, focusedMenuItem, selectedWidget) = historyTest.last()
            historyMenuItem = focusedMenuItem
            historyWidgetItem = selectedWidget
            setMenu(menuItem)
        } else
            addStack(null, null)
    }

    /**
     * Depth-first search that returns at the first match, checking an item before its subitems.
     */
    private fun containsActionType(menuItems: List<MenuItem>, actionType: ActionType): Boolean {
        for (menuItem in menuItems) {
            // Если текущий элемент содержит тип действия, возвращаем true
            if (menuItem.action?.type == actionType) {
                return true
            }

            // Проверяем подменю, если оно есть
            if (menuItem.subItems != null && containsActionType(menuItem.subItems, actionType)) {
                return true
            }
        }

        // Если не нашли, возвращаем false
        return false
    }

    /////////////////////////////////////////////////////////////
    fun loadEpgTest() {
        // Observers get a loading state before the combined sources emit.
        epgEntries.postValue(Resource.loading())

        // Create observables for program and channel data
        val programObservable = programRepository.programNow()
        // combineLatest re-runs the whole mapping whenever either the current programs or the TV
        // channel list emit, and each run starts a new set of detail requests.
        val channelObservable = channelDataRepository.tvChannels

        // Combine the observables and process the data
        Observable.combineLatest(programObservable, channelObservable) { programs, channels ->
            programs to channels // Return a pair to pass to the next step
        }
            .subscribeOn(Schedulers.io())
            .subscribe({ (programs, channels) ->
                val result = channels.map { channel ->
                    val matchingProgram = programs.find { it.channel == channel.systemName }
                    // Programs are matched to channels by systemName; a channel with no matching
                    // program keeps a null entry.
                    channel to matchingProgram
                }

                // Fetch details for every program that has an EPG entry
                result.forEach { (channel, program) ->
                    program?.epg?.let { epg ->
                        val programId = channel.id
                        // Details are requested with the channel id and the EPG entry id.
                        val transferId = epg.id
                        programRepository.getProgramEntryDetails(programId, transferId)
                            .subscribeOn(Schedulers.io())
                            .subscribe({ epgDetails ->
                                // Update the program with the fetched details
                                program.epg?.details = epgDetails
                                // Each detail response mutates an entry inside the same result
                                // list and re-posts it, so observers see details appear one
                                // channel at a time after the initial success post.
                                epgEntries.postValue(Resource.success(result))
                            }, { error ->
                                Timber.e(error)
                            }).addTo(widgetsCompositeDisposable)
                    }
                }

                // Update the final result
                epgEntries.postValue(Resource.success(result))
            }, { error ->
                // Handle failure from the combined observables
                epgEntries.postValue(Resource.error(error))
            })
            .addTo(widgetsCompositeDisposable)
    }

    /**
     * Each call builds a new LiveData and subscriptions that run until widgetsCompositeDisposable
     * is cleared, so calling it per widget per bind adds timers.
     */
    fun loadEpgWidget(widget : Widget) : MutableLiveData<Resource<Pair<ProgramEntry.Epg?, ChannelData>>> {
        Timber.e("loadEpgWidget")
        val newEpg : MutableLiveData<Resource<Pair<ProgramEntry.Epg?, ChannelData>>> = MutableLiveData()
        newEpg.postValue(Resource.loading())
        // Active follows what is playing now, Radio forces radio data, and every other source uses
        // TV data.
        val isTv = when (widget.channelSource) {
            EEpgWidgetChannelSource.Active -> !streamingManager.isRadio() // Radio means the playing channel
            EEpgWidgetChannelSource.Radio -> false
            else -> true
        }

        // The Time case reads widget.time with !!, so a Time widget must carry a time or this
        // throws; unknown time types fall back to the current TV programs.
        val epgObservable = when (widget.timeType) {
            EEpgWidgetTime.Now -> if (isTv) programRepository.programNow() else programRepository.programNowRadio()
            EEpgWidgetTime.Next -> if (isTv) programRepository.programNext else programRepository.programRadioNext
            EEpgWidgetTime.Time -> programRepository.getProgramForDateObservable(widget.time!!.toDate(), !isTv)
            else -> programRepository.programNow()
        }

        val channels = BehaviorSubject.createDefault(Observable.just(emptyList<ChannelData>()))
        val channelsDataObservable = if (isTv) channelDataRepository.tvChannels
            else channelDataRepository.radioChannels
        // Has no initial value, so the combined stream below emits nothing until the timer picks a
        // first channel.
        val selectedChannelObservable = BehaviorSubject.create<ChannelData>()

        // Fixed-channel types get 0 and so never cycle quickly; the random types use the widget's
        // interval, which may be null.
        val cycleInterval = widget.channelType.let {
            if (it == EEpgWidgetChannelType.CurrentChannel || it == EEpgWidgetChannelType.FirstChannel || it == EEpgWidgetChannelType.SpecificChannel)
                0
            else {
                widget.channelCycleInterval
            }
        }
        // A positive interval is counted in seconds, and a null or 0 interval switches to minutes.
        val channelCycleTimerIntervalSource = if (cycleInterval?: 0 > 0) TimeUnit.SECONDS else TimeUnit.MINUTES
        // Example: an interval of 15 ticks every 15 seconds, while null or 0 becomes a tick every
        // 30 minutes. The first tick is always immediate because the initial delay is 0.
        val interval = if (cycleInterval?:0 == 0) 30L else cycleInterval!!.toLong()
        val channelCycleDisposable =
            Observable.interval(0, interval, channelCycleTimerIntervalSource)
                .subscribe {
                    when (widget.channelType) {
                        // A null channel type behaves like FirstChannel; if the channel list is
                        // empty or not loaded yet, this tick emits nothing.
                        EEpgWidgetChannelType.FirstChannel, null -> {
                            channelsDataObservable.value?.let { channels ->
                                channels.firstOrNull()?.let { selectedChannelObservable.onNext(it) }
                            }
                        }
                        // Follows the playing stream; when playback is off or a recording, the
                        // first channel is used instead, and a missing content value skips this
                        // tick.
                        EEpgWidgetChannelType.CurrentChannel -> {
                            when (val contentType =
                                streamingManager.streamContentSubject.value) {
                                is StreamingContentTypeRadio -> {
                                    selectedChannelObservable.onNext(contentType.channel)
                                }
                                is StreamingContentTypeTv -> {
                                    selectedChannelObservable.onNext(contentType.channel)
                                }
                                is StreamingContentTypeOff, is StreamingContentTypeRecording -> {
                                    channelsDataObservable.value?.let { channels ->
                                        channels.firstOrNull()?.let { selectedChannelObservable.onNext(it) }
                                    }
                                }
                                null -> {}
                            }
                        }
                        // Falls back to the first channel when no channel has the widget's
                        // channelId.
                        EEpgWidgetChannelType.SpecificChannel -> {
                            channelsDataObservable.value?.let {
                                val targetChannel = it.firstOrNull { channel ->
                                    channel.id == widget.channelId
                                } ?: it.firstOrNull()
                                targetChannel?.let { selectedChannelObservable.onNext(it) }
                            }
                        }
                        // Each tick picks a random index within the first N channels. Example:
                        // with 25 channels Top10 draws from 0..9, and with 6 channels from 0..5.
                        EEpgWidgetChannelType.RandomTop10Channels,
                        EEpgWidgetChannelType.RandomTop15Channels,
                        EEpgWidgetChannelType.RandomTop20Channels,
                        EEpgWidgetChannelType.RandomChannel
                        -> {
                            // Empty lists are skipped, which keeps the upper bound given to
                            // nextInt above zero.
                            channelsDataObservable.value?.takeIf { it.isNotEmpty() }?.let { channels ->
                                val i = when (widget.channelType) {
                                    EEpgWidgetChannelType.RandomTop10Channels -> Random.nextInt(
                                        0,
                                        channels.size.coerceAtMost(10)
                                    )
                                    EEpgWidgetChannelType.RandomTop15Channels -> Random.nextInt(
                                        0,
                                        channels.size.coerceAtMost(15)
                                    )
                                    EEpgWidgetChannelType.RandomTop20Channels -> Random.nextInt(
                                        0,
                                        channels.size.coerceAtMost(20)
                                    )
                                    else -> Random.nextInt(0, channels.size)
                                }
                                selectedChannelObservable.onNext(channels[i])
                            }
                        }
                    }
                }
        widgetsCompositeDisposable += channelCycleDisposable

        // distinctUntilChanged on the channel stops ticks that pick the same channel from
        // reloading, but every new EPG emission still re-runs the lookup.
        val disposable =
        Observables.combineLatest(epgObservable, selectedChannelObservable.distinctUntilChanged())
            .subscribeOn(Schedulers.io())
            .subscribe({ (epgs, selectedChannel) ->
                selectedChannel?.let { chnl ->

                    val program = run {
                        val program = epgs
                            .find { it.channel == chnl.systemName }
                        // With no program for the channel, success is posted at once with a null
                        // EPG entry; when a program exists, nothing is posted until its details
                        // arrive.
                        if (program === null) {
                            newEpg.postValue(Resource.success(Pair(program?.epg, chnl)))
                        }
                        Pair(program?.epg, chnl)
                    }
                    program.first?.let { entry ->
                        val transferId = entry.id
                        val programId = program.second.id
                        // Success and failure both post the pair, so the widget shows the entry
                        // even when details cannot be loaded.
                        programRepository.getProgramEntryDetails(programId, transferId)
                            .subscribeOn(Schedulers.io())
                            .subscribe({ epgDetails ->
                                program.first?.details = epgDetails
                                newEpg.postValue(Resource.success(program))
                            }, { error ->
                                newEpg.postValue(Resource.success(program))
                                Timber.e(error)
                            })
                    }
                }
            }, { error ->
                newEpg.postValue(Resource.error(error))
                Timber.e(error)
            })
        widgetsCompositeDisposable += disposable
        return newEpg
    }

    /**
     * Fetches recording space once on the io scheduler; on error nothing is posted, so the
     * LiveData stays in its loading state.
     */
    fun loadPvrSpaceWidget() : MutableLiveData<Resource<RecordingSpace>> {

        val newRec : MutableLiveData<Resource<RecordingSpace>> = MutableLiveData()
        newRec.postValue(Resource.loading())
        val disposable =
            recordingRepository.loadRecordingSpace()
                .subscribeOn(Schedulers.io())
                .subscribe { value, error ->
                    value?.let { rec ->
                        newRec.postValue(Resource.success(rec))
                    }
                }
        widgetsCompositeDisposable += disposable
        return newRec
    }

    fun loadPvrWidget(widget : Widget) : MutableLiveData<Resource<List<Recording>>> {

        val newRec : MutableLiveData<Resource<List<Recording>>> = MutableLiveData()
        newRec.postValue(Resource.loading())
        // When the widget has no pvrType or it has no value, no request is made and the LiveData
        // stays loading.
        widget.pvrType?.value?.let {pvrType ->
            val disposable =
                recordingRepository.loadRecordingsForWidget(pvrType)
                    .subscribeOn(Schedulers.io())
                    .subscribe { value, error ->
                        value?.let {
                            newRec.postValue(Resource.success(value))
                        }
                    }
            widgetsCompositeDisposable += disposable


        }
        return newRec
    }

    /**
     * Reads the current value of allChannels synchronously; the result is null if the list is not
     * loaded yet or no channel id matches the widget action's channel id.
     */
    fun loadOpenChannelPictureWidget(widget: Widget) : ChannelData? {
        val open = channelDataRepository.allChannels.value?.firstOrNull { channelData ->
            widget.action?.channelId == channelData.id
        }
        return open
    }

    fun checkIfNumberInputIsValid(number : Int) : Boolean {
        val lastChannelIndex = channelDataRepository.tvChannels.value?.lastIndex ?: -1
        val valueRange = 0..lastChannelIndex
        // The comparison includes the last index. With 50 TV channels (0..49) numbers up to 49
        // pass. With no loaded list the bound is -1, so only negative numbers pass.
        return (number <= valueRange.last)
    }

    /**
     * Clearing both containers stops the init subscriptions as well as all widget, EPG and menu
     * work.
     */
    override fun onCleared() {
        // Clear the CompositeDisposable to unsubscribe from all observables
        super.onCleared()
        widgetsCompositeDisposable.clear()
        compositeDisposable.clear()
    }

    /**
     * Cancels widget loaders, their cycle timers, loadEpgTest and any pending setMenu load, while
     * provider-param, widget-group and addStack-by-id subscriptions keep running.
     */
    fun stopLoadingWidgets() {
        widgetsCompositeDisposable.clear()
    }

    /**
     * Only forwards the event string to the util repository's event list.
     */
    fun logLifecycleToBackend(event : String) {
        utilRepository.addEventToLogList(event)
    }
}
