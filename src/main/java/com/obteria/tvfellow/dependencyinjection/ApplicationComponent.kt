/*
 * Declares the Dagger component that joins ApplicationModule and NetworkModule and fills
 * dependencies into activities, fragments, dialogs and other objects that are created outside
 * Dagger and handed to it. Dagger generates the implementation at build time, and each inject
 * overload sets the @Inject fields and methods of the instance passed in, including those it
 * inherits from its superclasses. The overload is chosen by the argument's compile-time type, so a
 * subclass passed as a BaseFragment gets only BaseFragment's members filled. A caller must obtain
 * the component and call inject before reading any injected field, or those fields are still
 * unset.
 */
package com.obteria.tvfellow.dependencyinjection

import com.obteria.com.vanek_core.dependency_injection.ApplicationModule
import com.obteria.com.vanek_core.dependency_injection.NetworkModule
import com.obteria.tvfellow.MainActivity
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.channellist.SettingsChannelOrderFragment
import com.obteria.tvfellow.connect.ChooseUserDialog
import com.obteria.tvfellow.connect.ConnectFragment
import com.obteria.tvfellow.dialog.ColoredAttributionPresenter
import com.obteria.tvfellow.epgmatrix.EpgMatrixFragment
import com.obteria.tvfellow.launch.LaunchActivity
import com.obteria.tvfellow.login.LoginActivity
import com.obteria.tvfellow.login.LoginActivityZxing
import com.obteria.tvfellow.messages.MessageDetailFragment
import com.obteria.tvfellow.messages.MessagesFragment
import com.obteria.tvfellow.movie.MovieDetailFragment
import com.obteria.tvfellow.movie.MovieFragment
import com.obteria.tvfellow.movie.MovieOverviewFragment
import com.obteria.tvfellow.player.AssetSelectionFragment
import com.obteria.tvfellow.player.CurrentProgramFragment
import com.obteria.tvfellow.player.PlayerActivityKotlinPiPTest
import com.obteria.tvfellow.player.PlayerFragmentMobile
import com.obteria.tvfellow.player.PlayerSiblingFragment
import com.obteria.tvfellow.player.ProgramsOfChannelFragment
import com.obteria.tvfellow.programoverview.ChannelProgramPagerFragment
import com.obteria.tvfellow.programoverview.ImageCarouselFragment
import com.obteria.tvfellow.programoverview.ProgramDetailFragment
import com.obteria.tvfellow.programoverview.ProgramOverviewFragment
import com.obteria.tvfellow.programoverview.ProgramPerChannelFragment
import com.obteria.tvfellow.programoverview.RadioProgramFragment
import com.obteria.tvfellow.recording.ManualRecordingFragment
import com.obteria.tvfellow.recording.PlayerRecordingListFragment
import com.obteria.tvfellow.recording.RecordingDetailFragment
import com.obteria.tvfellow.recording.RecordingListFragment
import com.obteria.tvfellow.recording.RecordingOverviewFragment
import com.obteria.tvfellow.remote.RemoteDevicesFragment
import com.obteria.tvfellow.remote.remotecontrol.DigitsRemoteControlFragment
import com.obteria.tvfellow.remote.remotecontrol.RemoteControlFragment
import com.obteria.tvfellow.remote.remotecontrol.StreamRemoteControlFragment
import com.obteria.tvfellow.remote.remotecontrol.SwipeRemoteControlFragment
import com.obteria.tvfellow.search.SearchFragment
import com.obteria.tvfellow.settings.SettingsFragment
import com.obteria.tvfellow.settings.SettingsMobileNetworkQualityFragment
import com.obteria.tvfellow.settings.SettingsParentalControlFragment
import com.obteria.tvfellow.settings.SettingsRecorderFragment
import com.obteria.tvfellow.settings.SettingsSDFallbackFragment
import com.obteria.tvfellow.ui_extension.ChangePinCodeDialog
import com.obteria.tvfellow.ui_extension.ContextActionMenu
import com.obteria.tvfellow.ui_extension.ContextMenu
import com.obteria.tvfellow.ui_extension.PinCodeDialog
import com.obteria.tvfellow.utils.BaseFragment
import com.obteria.tvfellow.utils.GlideAuthModule2
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [ApplicationModule::class, NetworkModule::class])
interface ApplicationComponent {
    fun inject(mainActivity: MainActivity)

    // application
    fun inject(application: MobileApplication)

    // settings
    fun inject(settingsChannelOrderFragment: SettingsChannelOrderFragment)
    // connection
    fun inject(chooseUserDialog: ChooseUserDialog) // connection
    fun inject(connectFragment: ConnectFragment) // connection
    // dialogs
    fun inject(coloredAttributionPresenter: ColoredAttributionPresenter) // dialog
    // program matrix
    fun inject(programMatrix: EpgMatrixFragment) // programMatrix
    // launch
    fun inject(launchActivity: LaunchActivity) // launch
    // login
    fun inject(loginActivity: LoginActivity) // login
    /**
     * The two login activities each need their own overload because Dagger matches on the declared
     * parameter type; injecting one of them does nothing for the other.
     */
    fun inject(loginActivityZxing: LoginActivityZxing) // login
    // message
    fun inject(fragment: MessageDetailFragment) // messages
    fun inject(fragment: MessagesFragment) // message
    // movie
    fun inject(movieDetailFragment: MovieDetailFragment) // movie
    fun inject(movieFragment: MovieFragment) // movie
    fun inject(movieOverviewFragment: MovieOverviewFragment) // movie
    // player
    fun inject(assetSelectionFragment: AssetSelectionFragment) // player
    fun inject(currentProgramFragment: CurrentProgramFragment) // player
    /**
     * Only the parameter type, PlayerActivityKotlinPiPTest, decides which injector runs; the
     * parameter name plays no part in Dagger's matching.
     */
    fun inject(playerFragmentKotlin: PlayerActivityKotlinPiPTest)
    fun inject(playerFragmentMobile: PlayerFragmentMobile)
    fun inject(playerSiblingFragment: PlayerSiblingFragment) // player
    fun inject(programsOfChannelFragment : ProgramsOfChannelFragment) // player
    // program overview
    fun inject(channelProgramPagerFragment : ChannelProgramPagerFragment) // programOverview
    fun inject(imageCarouselFragment: ImageCarouselFragment) // programOverview
    fun inject(programDetailFragment: ProgramDetailFragment) // programOverview
    fun inject(programOverviewFragment: ProgramOverviewFragment) // programOverview
    fun inject(programPerChannelFragment: ProgramPerChannelFragment) // programOverview
    fun inject(radioProgramFragment: RadioProgramFragment) // programOverview
    // recording
    fun inject(fragment: ManualRecordingFragment) // recording
    /**
     * Many overloads share the parameter name fragment; Kotlin tells them apart only by type, so
     * adding two methods with the same parameter type would not compile.
     */
    fun inject(fragment: PlayerRecordingListFragment) // recording
    fun inject(fragment: RecordingDetailFragment) // recording
    fun inject(fragment: RecordingListFragment) // recording
    fun inject(fragment: RecordingOverviewFragment) // recording
    // remote
    fun inject(fragment: RemoteDevicesFragment) // remote
    // remote - remote control
    fun inject(fragment: DigitsRemoteControlFragment) // remotecontrol
    fun inject(fragment: RemoteControlFragment) // remotecontrol
    fun inject(fragment: StreamRemoteControlFragment) // remotecontrol
    fun inject(fragment: SwipeRemoteControlFragment) // remotecontrol
    // search
    fun inject(searchFragment: SearchFragment) // search
    // settings
    fun inject(settingsFragment: SettingsFragment)
    fun inject(fragment: SettingsMobileNetworkQualityFragment) // settings
    fun inject(fragment: SettingsParentalControlFragment) // settings
    fun inject(fragment: SettingsRecorderFragment) // settings
    fun inject(fragment: SettingsSDFallbackFragment) // settings
    // ui extension
    fun inject(fragment: ChangePinCodeDialog) // changePinCodeDialog
    /**
     * Menus and dialogs get the same members injection as fragments, so each must call its
     * overload before touching injected fields.
     */
    fun inject(fragment: ContextActionMenu) // contextActionMenu
    fun inject(fragment: ContextMenu) // contextMenu
    fun inject(fragment: PinCodeDialog) // pinCodeDialog
    // utils
    fun inject(baseFragment: BaseFragment)

    /**
     * Like every method here, this sets members on an instance built elsewhere; Dagger never
     * constructs a GlideAuthModule2 through this component.
     */
    fun inject(glideAuthModule: GlideAuthModule2)
}
