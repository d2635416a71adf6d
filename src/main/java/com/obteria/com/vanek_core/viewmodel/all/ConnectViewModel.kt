/*
 * Backs a login screen: it holds the contract id, PIN and domain as LiveData, derives the
 * login-button and hint-visibility flags from them, and runs login requests through
 * UserRepository. On construction it registers permanent observers on the three inputs, seeds the
 * domain from the build flavor, and fills the inputs from the first stored user. onClickLogin
 * checks the domain, can clear the stored users and save the current input, then starts email
 * login. observeLogin writes loading, success or error into loginLive, which also drives
 * isProgressVisible. onCleared removes the observers and cancels the login subscriptions.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.CompoundButton

import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.obteria.com.vanek_core.model.ObteriaToken
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.login.EmailLoginInfo
import com.obteria.com.vanek_core.model.login.UserCredentials
import com.obteria.com.vanek_core.model.user.User
import com.obteria.com.vanek_core.model.user.UserRepository
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.utils.VanekCore

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class ConnectViewModel(
    val app: Application,
    private val userRepository: UserRepository
) :
    AndroidViewModel(app) {
    private val TAG = javaClass.simpleName
    var userList: MutableLiveData<List<User>> = MutableLiveData()
    val isDomainVisible: MutableLiveData<Boolean> = MutableLiveData()

    var deviceName = "UNKNOWN"
    var isFireTV = true


    // for input view visibility on focus changing
    val isUserNameHintVisible = MutableLiveData<Boolean>()
    val isPasswordHintVisible = MutableLiveData<Boolean>()
    val isDomainHintVisible = MediatorLiveData<Boolean>()
    val isProgressVisible = MediatorLiveData<Boolean>()
    private var isSaveCheckBox = false

    val loginLive = MutableLiveData<Resource<UserCredentials>>()

    var contractId: MutableLiveData<String> = MutableLiveData()
    /**
     * Recomputes isLoginEnabled from all three inputs, so login is enabled only while contract id,
     * PIN and domain are all non-empty. The pin and domain observers repeat the same check.
     */
    private val contractObserver = Observer<String> {
        isLoginEnabled.postValue(!contractId.value.isNullOrEmpty() && !pin.value.isNullOrEmpty() && !domain.value.isNullOrEmpty())
        isUserNameHintVisible.postValue(it.isNotEmpty())
    }
    var pin: MutableLiveData<String> = MutableLiveData()
    private val pinObserver = Observer<String> {
        isLoginEnabled.postValue(!contractId.value.isNullOrEmpty() && !pin.value.isNullOrEmpty() && !domain.value.isNullOrEmpty())
        isPasswordHintVisible.postValue(it.isNotEmpty())
    }
    var domain: MutableLiveData<String> = MutableLiveData()
    private val domainObserver = Observer<String> {
        isLoginEnabled.postValue(!contractId.value.isNullOrEmpty() && !pin.value.isNullOrEmpty() && !domain.value.isNullOrEmpty())
        // The domain hint shows only while the domain field is visible and non-empty.
        // isDomainVisible is also a source of isDomainHintVisible, so changing visibility
        // re-evaluates the hint as well.
        isDomainHintVisible.postValue(if (isDomainVisible.value == true) it.isNotEmpty() else false)
    }
    var isLoginEnabled: MutableLiveData<Boolean> = MutableLiveData()

    var isUserListEmpty = ObservableField(false)
    var isProgressBarVisible = ObservableField(false)

    init {
        // observeForever is used because the ViewModel has no lifecycle owner; each call is paired
        // with a removeObserver in onCleared.
        contractId.observeForever(contractObserver)
        pin.observeForever(pinObserver)
        domain.observeForever(domainObserver)
        // This flavor default is posted before the stored-user lookup below, so a stored user's
        // domain, posted later, is the value that wins.
        domain.postValue(VanekCore.default?.buildFlavor?.domain ?: "")

        // Only this flavor shows the domain field. In every other flavor isDomainVisible stays
        // null, which the hint logic treats as hidden.
        if (VanekCore.default?.buildFlavor?.flavorString == "tvfellow") {
            isDomainVisible.postValue(true)
        }

        // Prefills the form from the first user returned. A null or empty list only logs a
        // message.
        userRepository
            .getAllUser()
            .subscribe({
                it?.getOrNull(0)?.let { user ->
                    Log.e(
                        TAG,
                        "contractId = ${user.name}, domain = ${user.domain}"
                    )
                    contractId.postValue(user.name)
                    pin.postValue(user.password)
                    domain.postValue(user.domain)
                } ?: Log.e(TAG, "No users in userRepository!")
            }) {
                Log.e(TAG, it.localizedMessage ?: "Unknown Error")
            }

        isDomainHintVisible.addSource(isDomainVisible) {
            isDomainHintVisible.postValue(
                if (it == true) {
                    !domain.value.isNullOrEmpty()
                } else {
                    false
                }
            )
        }

        // Progress is shown only while the status is LOADING; a success or error result hides it.
        isProgressVisible.addSource(loginLive) {
            isProgressVisible.postValue(it?.status == Resource.Status.LOADING)
        }

    }

    private fun executeDomainValidation(domain: String): String {
        return if (!domain.contains("https://") && !domain.contains("http://")) {
            // no "https://" or "http://" prefix
            "https://${domain}"
        } else {
            // there is prefix.
            domain
        }
    }

    fun onClickLogin(view: View) {
        val isDomainValid: Boolean =
            Patterns.WEB_URL.matcher(domain.value ?: "").matches()
        Timber.e("isDomainValid = $isDomainValid")

        // An invalid domain makes the click do nothing, with no error posted.
        if (isDomainValid) {

            // On TV the value is 7 when isFireTV, which defaults to true, and 11 otherwise; non-TV
            // devices send 2.
            val deviceClass = if (Util.isTV())
                if (isFireTV) 7 else 11
            else
                2

            val domainValidUrl = executeDomainValidation(domain.value ?: "")

            // The stored users are cleared before the current input is added, and only when the
            // save box is checked.
            if (isSaveCheckBox) {
                userRepository.clearAllUsers()

                addUser(
                    User(
                        contractId.value ?: "",
                        pin.value ?: "",
                        domainValidUrl
                    )
                )
            }

            // The returned LiveData is ignored because the screen observes loginLive directly.
            // Whitespace is stripped only here, not in the saved user's domain.
            login(
                EmailLoginInfo(
                    contractId.value ?: "",
                    pin.value ?: "",
                    VanekCore.default?.buildFlavor?.worldId ?: "",
                    deviceName,
                    deviceClass
                ),
                domainValidUrl.replace("\\s".toRegex(), "")
            )
        }
    }

    fun onSaveChecked(view: CompoundButton, isChecked: Boolean) {
        // Only records the state; it takes effect on the next onClickLogin.
        isSaveCheckBox = isChecked
    }

    fun deleteUser(user: User) {
        userRepository.deleteUser(user)
    }

    fun addUser(user: User) {
        Log.e(TAG, "addUser: name = ${user.name}")
        userRepository.addUser(user)
    }

    // for Token Login
    fun login(token: ObteriaToken, domain: String): LiveData<Resource<UserCredentials>> {
        // The domain is saved to preferences before the request starts, whatever the outcome.
        PrefManager.getInstance(getApplication()).setDomain(domain)

        val loginObservable = userRepository.login(token, domain)
        return observeLogin(loginObservable)
    }

    // for Email Login
    fun login(
        emailLoginInfo: EmailLoginInfo,
        domain: String
    ): LiveData<Resource<UserCredentials>> {

        PrefManager.getInstance(getApplication()).setDomain(domain)

        val loginObservable = userRepository.login(emailLoginInfo, domain)
        return observeLogin(loginObservable)
    }

    private fun observeLogin(loginObservable: Observable<UserCredentials>): LiveData<Resource<UserCredentials>> {
        // LOADING is posted first so the progress indicator appears before the background result
        // arrives.
        loginLive.postValue(Resource.loading())
        loginObservable
            .subscribeOn(Schedulers.io())
            .take(1)
            .subscribe({
                // The contract id is read when the result arrives, not when the request started.
                PrefManager.getInstance(getApplication()).setContractId(contractId.value ?: "")
                PrefManager.getInstance(getApplication()).setUserCredentialForDirectLogin(it)
                loginLive.postValue(Resource.success(it))
            }) {
                loginLive.postValue(Resource.error(it))
            }.addTo(compositeDisposable)

        // Every login call returns this same shared LiveData.
        return loginLive
    }

    /**
     * Collects the login subscriptions so onCleared can cancel any request still in flight.
     */
    val compositeDisposable = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        contractId.removeObserver(contractObserver)
        pin.removeObserver(pinObserver)
        domain.removeObserver(domainObserver)
        compositeDisposable.clear()
    }
}
