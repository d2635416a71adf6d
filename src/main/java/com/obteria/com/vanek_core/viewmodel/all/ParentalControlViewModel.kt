/*
 * Exposes parental control state to the UI. In init it subscribes to the manager's PIN-failure
 * counter, the repository's parental control and FSK level streams, and the UI manager's PIN
 * dialog events, and reposts each into LiveData. The action methods send FSK level or PIN changes
 * through the repository on the io scheduler. They report outcomes through single-shot events or a
 * fresh LiveData, and force a settings refresh after a response arrives. All subscriptions share
 * one CompositeDisposable, which onCleared clears.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.settings.FskLevel
import com.obteria.com.vanek_core.model.settings.ParentalControlObject
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.Serializable
import javax.inject.Inject
import org.joda.time.DateTime
import retrofit2.Response
import timber.log.Timber

class ParentalControlViewModel @Inject constructor(
    private val app: Application,
    private val parentalControlManager: ParentalControlManager,
    private val settingsRepository: SettingsRepository,
    private val uiManager: UIManager
) : AndroidViewModel(app) {
    
    private val compositeDisposable = CompositeDisposable()

    /**
     * Holds the current zip subscription from loadContentWithParentalControl, so that a repeated
     * call can remove the previous one from compositeDisposable before adding a new one; remove
     * also disposes it.
     */
    private var contentDisposable: Disposable? = null

    private var prefManager: PrefManager = PrefManager.getInstance(app.applicationContext)
    
    val fskLevels: MutableLiveData<List<FskLevel>> = MutableLiveData<List<FskLevel>>()

    val parentalControlObject: MutableLiveData<Resource<ParentalControlObject>> =
        MutableLiveData<Resource<ParentalControlObject>>()

    val parentControlTurnedOffSuccessfully: SingleLiveEvent<Resource<Response<Void>>> =
        SingleLiveEvent<Resource<Response<Void>>>()

    val fskLevelFeedback =
        SingleLiveEvent<Pair<Resource<Response<Void>>, FskLevel>>()

    val requestedStreamingContent: MutableLiveData<StreamingContentType?> =
        MutableLiveData<StreamingContentType?>()
    
    val contentTypeVsFskLevel: MutableLiveData<Pair<StreamingContentType?, FskLevel?>> =
        MutableLiveData<Pair<StreamingContentType?, FskLevel?>>()

    /**
     * A BehaviorSubject replays its latest resource to new subscribers, so an observer that
     * subscribes late still sees the last loading or success state.
     */
    val contentTypeWithParentalControl: BehaviorSubject<Resource<Pair<StreamingContentType, ParentalControlObject?>>> =
        BehaviorSubject.create()
    
    /**
     * Bundles the failure count with the limits read from the parental control data; each limit is
     * 0 when the data is absent.
     */
    data class PinFailedDataObject(val failedAttempts: Int, val maxTries: Int, val blockedMinutes: Int)

    val pinFailedAttempts = MutableLiveData<Int>()

    val pinFailedDate = MutableLiveData<DateTime>()
    val pinFailedDataObject = MutableLiveData<PinFailedDataObject>()

    /**
     * Reads and writes go straight through PrefManager, so the value outlives this ViewModel.
     */
    var parentalPinCodeFailResetDate: DateTime?
        get() = prefManager.parentControlPinFailedReset
        set(date) {
            prefManager.setParentalControlPinFailedReset(date)
        }

    init {

        Timber.e("init !!!")

        parentalControlManager.pinFailedAttempts
            .subscribe {
                Timber.e("pinFailedAttempts.subscribe value = $it")
                pinFailedAttempts.postValue(it)
            }
            .addTo(compositeDisposable)

        // combineLatest emits again whenever either the failure count or the parental control
        // resource changes. For example, 2 failures with maxUnlockTries 5 and pinLockedDur 10 post
        // (2, 5, 10).
        Observables.combineLatest(
            parentalControlManager.pinFailedAttempts,
            settingsRepository.getParentalControl()
        ).subscribe {
            
            val failAttempts = it.first
            val maxTries = it.second?.data?.maxUnlockTries ?: 0
            val blocked = it.second?.data?.pinLockedDur ?: 0
            
            val dataObject = PinFailedDataObject(failAttempts, maxTries, blocked)
            
            pinFailedDataObject.postValue(dataObject)
            
        }.addTo(compositeDisposable)


        settingsRepository.getParentalControl()
            .subscribe {
                Timber.e("settingsRepository.getParentalControl().subscribe ")
                parentalControlObject.postValue(it)
            }
            .addTo(compositeDisposable)

        settingsRepository.getFskLevels()
            .subscribe {
                Timber.e("settingsRepository.getFskLevels().subscribe")
                fskLevels.postValue(it)
            }
            .addTo(compositeDisposable)

        // combineLatest pairs each dialog event with the latest FSK list, once both have emitted.
        Observables.combineLatest(
            uiManager.pinDialog,
            settingsRepository.getFskLevels())
            .subscribe {
                Timber.e("uiManager.parentalPinDialog, settingsRepository.getFskLevels() .subscribe")
                // Pairs the requested content with the first FSK level marked selected, or null if
                // no level is selected.
                contentTypeVsFskLevel.postValue(
                    Pair(
                        it.first.requestedContent,
                        it.second.firstOrNull { s -> s.selected })
                )
            }.addTo(compositeDisposable)

        uiManager.pinDialog
            .subscribe {
                Timber.e("uiManager.parentalPinDialog.subscribe")
                requestedStreamingContent.postValue(it.requestedContent)
            }.addTo(compositeDisposable)
    }
    
    /**
     * Posts loading first, then zips the manager's content with the parental control stream. zip
     * pairs emissions by index, so each content value waits for a matching settings emission.
     */
    fun loadContentWithParentalControl(){
        
        contentTypeWithParentalControl.onNext(Resource.loading())
        
        contentDisposable?.let { compositeDisposable.remove(it) }
        contentDisposable = Observables.zip(
            parentalControlManager.content,
            settingsRepository.getParentalControl()).subscribe {
                Timber.e("uiManager.parentalPinDialog, settingsRepository.getParentalControl().subscribe")
                // The resource's data may be null, which is why the second value of the pair is
                // nullable.
                contentTypeWithParentalControl.onNext(Resource.success(Pair(it.first, it.second.data)))
        }.addTo(compositeDisposable)
        
    }

    /**
     * Calls both repository loaders, the FSK one with true as in the refreshes after writes; the
     * returned values are not subscribed here.
     */
    fun loadAllParentalControlSettings() {
        settingsRepository.getParentalControl()
        settingsRepository.getFskLevels(true)
    }

    fun deactivateParentalControl() {
        // Turning control off is sent as a setFskLevel call with -1 and two null fields.
        settingsRepository.setFskLevel(FskLevel(-1, null, null))
            .subscribeOn(Schedulers.io())
            .subscribe { t1: Response<Void>?, t2: Throwable? ->
                t1?.let {
                    // A response that is not successful becomes an error carrying the response
                    // message; a thrown failure arrives in t2 instead.
                    if (it.isSuccessful) {
                        parentControlTurnedOffSuccessfully.postValue(Resource.success(it))
                    } else {
                        parentControlTurnedOffSuccessfully.postValue(Resource.error(Throwable(it.message())))
                    }
                }
                t2?.let {
                    parentControlTurnedOffSuccessfully.postValue(Resource.error(it))
                }
            }
            .addTo(compositeDisposable)
    }

    fun setFskLevel(fskLevel: FskLevel) {

        settingsRepository.setFskLevel(fskLevel)
            .subscribeOn(Schedulers.io())
            .doOnSuccess {
                settingsRepository.getParentalControl(true).subscribe().addTo(compositeDisposable)
                settingsRepository.getFskLevels(true).subscribe().addTo(compositeDisposable)
            }
            .subscribe { t1: Response<Void>?, t2: Throwable? ->
                t1?.let {
                    if (it.isSuccessful) {
                        // Each outcome is paired with the level that was requested, so the
                        // observer knows which selection it belongs to.
                        fskLevelFeedback.postValue(Pair(Resource.success(it), fskLevel))
                    } else {
                        fskLevelFeedback.postValue(Pair(Resource.error(Throwable(it.message())), fskLevel))
                    }
                }
                t2?.let {
                    fskLevelFeedback.postValue(Pair(Resource.error(it), fskLevel))
                }
            }
            .addTo(compositeDisposable)
    }

    fun increaseParentalPinAttempts() {

        // If the manager's current value is null, nothing is emitted. Otherwise, for example, 2
        // becomes 3, which reaches pinFailedAttempts and pinFailedDataObject through the init
        // subscriptions.
        val pinFailedAttempts =
            parentalControlManager.pinFailedAttempts.value?.let { it + 1 }
        pinFailedAttempts?.let {
            parentalControlManager.pinFailedAttempts.onNext(pinFailedAttempts)
        }
    }

    fun setBackPinAttempts() {
        // Resetting to 0 flows through the same init subscriptions as an increment.
        parentalControlManager.pinFailedAttempts.onNext(0)
    }

    /**
     * Returns a new LiveData on each call. Exactly one of the three setNewPINs slots carries the
     * new PIN and the other two are null. The result holds whether the response was successful,
     * not the PIN itself.
     */
    fun changePin(pin: String, pinType: PIN_TYPE): MutableLiveData<Resource<Boolean>> {

        val result = MutableLiveData<Resource<Boolean>>()

        (when (pinType) {
            PIN_TYPE.PIN -> settingsRepository.setNewPINs(pin, null, null)
            PIN_TYPE.PARENTAL_PIN -> settingsRepository.setNewPINs(null, pin, null)
            PIN_TYPE.ADULT_PIN -> settingsRepository.setNewPINs(null, null, pin)
        })
            .subscribeOn(Schedulers.io())
            .doOnSuccess {
                // Only parental control is refreshed after a PIN change; the FSK levels are not.
                settingsRepository.getParentalControl(true).subscribe().addTo(compositeDisposable)
            }
            .subscribe { t1: Response<Void>?, t2: Throwable? ->
                t1?.let {
                    result.postValue(Resource.success(it.isSuccessful))
                }
                t2?.let {
                    Timber.e(it.localizedMessage)
                    result.postValue(Resource.error(it))
                }
            }
            .addTo(compositeDisposable)

        return result
    }

    fun showPinBoxLockedMessage() {
        parentalControlManager.showLockedPinMessage()
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing disposes every subscription, including contentDisposable, but leaves the
        // container usable.
        compositeDisposable.clear()
    }

    /**
     * Each value selects which argument position of setNewPINs receives the PIN in changePin.
     */
    enum class PIN_TYPE : Serializable {
        PIN,
        PARENTAL_PIN,
        ADULT_PIN
    }

    
}
