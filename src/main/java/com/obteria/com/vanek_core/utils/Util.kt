/*
 * Holds static helpers used across the app: network checks, date and time text, file and path
 * handling, pixel conversions, logout, and rights checks for live, timeshift, recording and
 * instant restart playback. Each of those four rights checks has a get...Rights method returning a
 * Right, plus is...Allowed wrappers that treat anything other than NOT_ALLOWED as permitted, with
 * overloads taking a ProgramEntry that forward its epg. The rights methods first test the channel
 * with its own EPG entry and return ALLOWED, then fall back to the sub channel with the entry's
 * fallbackEPG and return ONLY_SD. No mutable state is kept, and isTV is read once when the
 * companion object is first used.
 */
package com.obteria.com.vanek_core.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.text.format.DateFormat
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import com.obteria.com.vanek_core.R
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.rights.DeviceType

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.Period

class Util {
    companion object {
        /**
         * Evaluated once, when the companion is initialized. If VanekCore.default or its
         * buildFlavor is null, the flag is false, and later changes to the flavor are not seen.
         */
        private val isTV: Boolean = VanekCore.default?.buildFlavor?.isTV() == true

        fun isTV(): Boolean {
            return isTV
        }

        /**
         * Returns null when the context is null or no network is active, so both callers below
         * then report false.
         */
        private fun getNetworkInfo(context: Context?): NetworkInfo? {
            val connectivityManager =
                context?.let { it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager }
            return connectivityManager?.activeNetworkInfo
        }

        fun hasWifi(context: Context?): Boolean {
            val networkInfo = getNetworkInfo(context)
            // Only the type of the active network is compared. A null NetworkInfo gives null,
            // which never equals TYPE_WIFI, so the result is false.
            return networkInfo?.type == ConnectivityManager.TYPE_WIFI
        }

        fun hasMobileNetworkConnection(context: Context?): Boolean {
            val networkInfo = getNetworkInfo(context)
            return networkInfo?.type == ConnectivityManager.TYPE_MOBILE
        }

        /**
         * On wifi or in a TV build the result is always ALLOWED with no error. Otherwise, a
         * channel with networkStreaming off gives NOT_ALLOWED when its sub channel also has
         * networkStreaming false, and ONLY_SD otherwise; a missing sub channel counts as not
         * prohibiting. Both cases carry the prohibited message. Without such a channel, the mobile
         * network preference decides between NOT_ALLOWED with the no-wifi message and ALLOWED.
         */
        fun checkStreamingRights(
            context: Context?,
            channel: ChannelData? = null
        ): Pair<Right, Throwable?> {
            val wifi = hasWifi(context)
            if (!wifi && !isTV) {
                if (channel != null && !channel.networkStreaming) {
                    val mobileStreamingProhibited = channel.subChannel?.networkStreaming == false
                    if (mobileStreamingProhibited) {
                        return (Pair(
                            Right.NOT_ALLOWED,
                            Throwable(context?.getString(R.string.streaming_error_prohibited))
                        ))
                    } else {
                        return (Pair(
                            Right.ONLY_SD,
                            Throwable(context?.getString(R.string.streaming_error_prohibited))
                        ))
                    }
                }
                // Reached only off wifi in a non-TV build. The context must be non-null here, or
                // the !! throws.
                if (!PrefManager.getInstance(context!!).isMobileNetworkEnabled) {
                    return (Pair(
                        Right.NOT_ALLOWED,
                        Throwable(context.getString(R.string.streaming_error_no_wifi))
                    ))
                }
            }
            return (Pair(Right.ALLOWED, null))
        }

        /**
         * Replaces the date with a relative word for today, tomorrow and yesterday, compared by
         * local calendar day. Other days use the pattern, with the weekday name first when
         * withWeekDay is set. With withTime, a space and HH:mm follow; for example, a timestamp
         * tomorrow at 20:15 gives the tomorrow string plus " 20:15".
         */
        fun getFormattedDate(
            context: Context,
            millis: Long,
            withTime: Boolean,
            withWeekDay: Boolean = true
        ): String {
            val pattern = if (withWeekDay) {
                "EEEE, dd.MM.yyyy"
            } else {
                "dd.MM.yyyy"
            }

            // withMillis keeps the default time zone of now(), so the day comparisons below happen
            // in local time.
            val date = DateTime.now().withMillis(millis)
            val today = DateTime.now()

            var res = when {
                date.toLocalDate() == today.toLocalDate() ->
                    (context.resources.getString(R.string.today))

                // If the date minus one day is today, the date is tomorrow. The plus-one case
                // below likewise means yesterday.
                date.minusDays(1).toLocalDate() == today.toLocalDate() ->
                    (context.resources.getString(R.string.tomorrow))

                date.plusDays(1).toLocalDate() == today.toLocalDate() ->
                    (context.resources.getString(R.string.yesterday))

                else -> DateFormat.format(pattern, date.millis).toString()
            }

            // The time is appended after relative words too, so today at 09:05 gives the today
            // string, a space and 09:05.
            if (withTime) {
                res += " " + DateFormat.format("HH:mm", date.millis)
            }

            return res
        }

        /**
         * With replaceWeekday, a relative word or the weekDayPattern text comes first and is
         * joined to the pattern with ", ". Without it, only the pattern is formatted. For example,
         * pattern dd.MM and a date two days ahead give the short weekday, a comma and then the day
         * and month.
         */
        fun getFormattedDate(
            context: Context,
            millis: Long,
            pattern: String,
            replaceWeekday: Boolean = true,
            weekDayPattern: String = "EE"
        ): String {

            val keyDate = Calendar.getInstance()
            keyDate.timeInMillis = millis

            val today = Calendar.getInstance()
            var res = if (replaceWeekday) {
                when {
                    LocalDate(today.timeInMillis) == LocalDate(keyDate.timeInMillis) ->
                        (context.resources.getString(R.string.today))

                    (LocalDate(today.timeInMillis).minusDays(1) == LocalDate(keyDate.timeInMillis)) ->
                        (context.resources.getString(R.string.yesterday))

                    (LocalDate(today.timeInMillis).plusDays(1) == LocalDate(keyDate.timeInMillis)) ->
                        (context.resources.getString(R.string.tomorrow))

                    else ->
                        DateFormat.format(weekDayPattern, keyDate).toString()
                }
            } else {
                ""
            }

            // The pattern part is always appended, so a date of today gives the today string, ", "
            // and the formatted pattern.
            res += (if (replaceWeekday) ", " else "") + DateFormat.format(pattern, keyDate)
            return res
        }

        /**
         * Unlike the overload above, a relative word replaces the whole result. formatString is
         * used only for days other than yesterday, today and tomorrow.
         */
        fun getFormattedDate(
            context: Context,
            millis: Long,
            formatString: String
        ): String {

            val keyDate = Calendar.getInstance()
            keyDate.timeInMillis = millis

            val today = Calendar.getInstance()
            val res = when {
                LocalDate(today.timeInMillis) == LocalDate(keyDate.timeInMillis)
                ->
                    (context.resources.getString(R.string.today))

                (LocalDate(today.timeInMillis).minusDays(1) == LocalDate(keyDate.timeInMillis)) ->
                    (context.resources.getString(R.string.yesterday))

                (LocalDate(today.timeInMillis).plusDays(1) == LocalDate(keyDate.timeInMillis)) ->
                    (context.resources.getString(R.string.tomorrow))

                else -> DateFormat.format(formatString, keyDate).toString()
            }

            return res!!
        }

        // Creates a string of the form "today at XXXX", "yesterday at XXXX", "tomorrow at XXXX"
        // or "dd.mm.yyyy,hh:mm" depending on the date of the passed milliseconds
        fun getWidgetFormattedTime(context: Context, millis: Long): String {
            val dateTime = DateTime.now().withMillis(millis)
            val today = DateTime.now()
            val tomorrow = DateTime.now().plusDays(1);
            val yesterday = DateTime.now().minusDays(1);

            val dateTimeDate = dateTime.toLocalDate();
            // Days are compared as LocalDate in the default zone. Each relative resource string is
            // a format template whose single slot is filled with the HH:mm time.
            return if (dateTimeDate == today.toLocalDate()) {
                val todayString = context.resources.getString(
                    R.string.today_on_v2
                )
                String.format(todayString, DateFormat.format("HH:mm", dateTime.toDate()))
            } else if (dateTimeDate == yesterday.toLocalDate()) {
                val yesterdayString = context.resources.getString(
                    R.string.yesterday_on_v2
                )
                String.format(yesterdayString, DateFormat.format("HH:mm", dateTime.toDate()))
            } else if (dateTimeDate == tomorrow.toLocalDate()) {
                val tomorrowString = context.resources.getString(
                    R.string.tomorrow_at_v2
                )
                String.format(tomorrowString, DateFormat.format("HH:mm", dateTime.toDate()))
            } else {
                DateFormat.format("dd.MM.yyyy", dateTime.toDate()).toString() + "," +
                        DateFormat.format("HH:mm", dateTime.toDate())
            }
        }

        /**
         * Period(millis) splits the duration into hours, minutes and seconds without folding hours
         * into days, and drops the millisecond remainder. For example, 3 725 000 ms gives
         * 01:02:05.
         */
        fun getFormattedPlayerTime(millis: Long): String {
            val period = Period(millis)
            return (formatTimeString(period.hours) + ":"
                    + formatTimeString(period.minutes) + ":"
                    + formatTimeString(period.seconds))
        }

        /**
         * Renders the instant as a time of day in the zone chosen below, with seconds optional.
         * For example, with isUTC false the zone is UTC, so 90 000 ms gives 00:01:30.
         */
        fun getFormattedPlayerTime24h(millis: Long, isUTC: Boolean, showSeconds: Boolean = true): String {
            val format = if (showSeconds) "HH:mm:ss" else "HH:mm"
            val dateTimeZone = if (isUTC) DateTimeZone.getDefault() else DateTimeZone.UTC
            val now = DateTime.now(dateTimeZone)
            val dateTime = now.withMillis(millis)
            return dateTime.toString(format)
        }

        /**
         * Pads to at least two characters: 7 gives 07 and 123 stays 123. -5 also stays -5, since
         * padStart only pads shorter strings.
         */
        fun formatTimeString(time: Int): String {
            return time.toString().padStart(2, '0')
        }

        /**
         * Uses the property's locale text, which for numeric fields such as hours is the number
         * itself, padded like the Int version.
         */
        fun formatTimeString(property: DateTime.Property): String {
            return property.getAsText(Locale.getDefault()).padStart(2, '0')
        }

        /**
         * If the package lookup throws, falls back to a /data/data path built from the package
         * name. A null context throws at the !!.
         */
        fun getUserPath(context: Context?): String {
            val pm = context!!.packageManager
            val packageName = context.packageName
            var userPath: String = "/data/data/$packageName"
            try {
                val info = pm.getPackageInfo(packageName, 0)
                userPath = info.applicationInfo.dataDir
            } catch (ignored: PackageManager.NameNotFoundException) {
            }

            return userPath
        }


        /**
         * Tries the lib folder under the data directory first, and switches to nativeLibraryDir
         * when that folder is missing or cannot be listed. Each lookup failure keeps the previous
         * path. Both outcomes end with a slash.
         */
        fun getUserNativeLibPath(context: Context): String {
            val packageName = context.packageName
            var libPath = "/data/data/$packageName/lib/"
            try {
                val info =
                    context.packageManager.getPackageInfo(packageName, 0)
                libPath = info.applicationInfo.dataDir + "/lib/"
            } catch (ignored: PackageManager.NameNotFoundException) {
            }

            val path = File(libPath)
            // listFiles returns null for a non-directory or on an I/O error, so both cases count
            // as unusable.
            if (!path.exists() || (null == path.listFiles())) {
                try {
                    val info =
                        context.packageManager.getPackageInfo(packageName, 0)
                    libPath = info.applicationInfo.nativeLibraryDir + "/"
                } catch (ignored: PackageManager.NameNotFoundException) {
                }
            }
            return libPath
        }

        /**
         * Copies an asset under desName into the directory from getUserPath, replacing any
         * existing content because FileOutputStream truncates. I/O errors are printed and
         * swallowed, so callers cannot tell whether the copy succeeded.
         */
        fun copyfile(context: Context?, filename: String, desName: String) {
            try {
                val inFile = context!!.assets.open(filename)
                inFile.use {
                    val file = File(getUserPath(context) + "/" + desName)
                    // createNewFile returns false if the file already exists. The stream below
                    // still opens and truncates it.
                    file.createNewFile()
                    val outFile: OutputStream = FileOutputStream(file)
                    outFile.use {
                        val buf = ByteArray(0x1000) // 4K buffer
                        // read returns -1 at end of stream. Each chunk writes only len bytes, so a
                        // short last read does not add stale bytes from the buffer.
                        while (true) {
                            val len: Int = inFile.read(buf)
                            if (len == -1) {
                                break
                            }
                            outFile.write(buf, 0, len)
                        }
                        outFile.flush()
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        /**
         * Returns 0f when the context is null. Otherwise SP scaling follows the display metrics,
         * which include the user's font scale.
         */
        fun spToPixel(sp: Int, context: Context?): Float {
            return context?.let {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    sp.toFloat(), it.resources.displayMetrics
                )
            }
                ?: 0f
        }

        /**
         * If the activity or its display is null, the freshly constructed metrics keep zero
         * density, so the result is 0.
         */
        fun dpToPixel(dp: Int, activity: Activity?): Int {
            return with(DisplayMetrics()) {
                activity?.windowManager?.defaultDisplay?.getMetrics(this)
                dpToPixel(dp, this)
            }
        }

        /**
         * The float result is truncated toward zero. For example, 10 dp at density 1.5 gives 15,
         * and 3 dp gives 4.5, which becomes 4.
         */
        fun dpToPixel(dp: Int, displayMetrics: DisplayMetrics): Int {
            return TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), displayMetrics
            ).toInt()
        }

        /**
         * Divides by densityDpi / 160. For example, 300 px at 480 dpi is 300 / 3 = 100 dp.
         */
        fun convertPixelsToDp(px: Float, context : Context): Float {
            return px / (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        }

        /**
         * StateListDrawable uses the first matching entry. The negated attribute matches any view
         * that is not focused, so the two entries never overlap.
         */
        fun getStateListDrawable(color: Int, selectedColor: Int): StateListDrawable {
            val states = StateListDrawable()
            states.addState(intArrayOf(-android.R.attr.state_focused), ColorDrawable(color))
            states.addState(intArrayOf(android.R.attr.state_focused), ColorDrawable(selectedColor))
            return states
        }

        /**
         * Clears the cache and removes the stored direct-login credentials before starting
         * destinationClass. CLEAR_TASK takes effect only together with NEW_TASK, and together they
         * drop the existing back stack. The current activity is finished as well.
         */
        fun userLogout(activity: Activity,
                       destinationClass: Class<*>) {
            clearCache(activity)
            PrefManager.getInstance(activity).setUserCredentialForDirectLogin(null)
            val loginActivity = Intent(activity, destinationClass)
            loginActivity.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
            loginActivity.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
            )
            activity.startActivity(loginActivity)
            activity.finish()
        }

        fun clearCache(context: Context?): Boolean {
            // deleteRecursively also removes the cache directory itself, and returns false if any
            // deletion fails. A null context gives false.
            return (context?.cacheDir?.deleteRecursively() ?: false)
        }

        private fun deleteDir(dir: File): Boolean {
            return if (dir.isDirectory) {
                val children = dir.list()
                for (i in children.indices) {
                    val success = deleteDir(File(dir, children[i]))
                    if (!success) {
                        return false
                    }
                }
                dir.delete()
            } else if (dir.isFile) {
                dir.delete()
            } else {
                false
            }
        }

        /**
         * A null context gives null. Otherwise returns the width in pixels from the default
         * display; the method below returns the height the same way.
         */
        fun getScreenWidth(context: Context?): Int? {
            if (context == null) return null
            val display =
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val size = Point()
            display.getSize(size)
            return size.x
        }

        fun getScreenHeight(context: Context?): Int? {
            if (context == null) return null
            val display =
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val size = Point()
            display.getSize(size)
            return size.y
        }

        /**
         * Does nothing when the activity is null, the service is unavailable or no view has focus,
         * because hiding needs the focused view's window token.
         */
        fun hideKeyBoard(activity: Activity?) {
            val inputMethodManager = activity?.getSystemService(
                Activity.INPUT_METHOD_SERVICE
            ) as? InputMethodManager
            val currentFocus = activity?.currentFocus
            if (currentFocus != null && inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
            }
        }

        /**
         * Returns value + 1 as a string with leading zeros, padded either to
         * specifiedLeadingZeros digits or according to the digit count of maxValue,
         * so that the results can be sorted as strings.
         */
        fun formatSorterWithLeadingZeros(maxValue: Int,
                                         value: Int,
                                         specifiedLeadingZeros: Int = -1): String {
            // An explicit width replaces the maxValue logic; for example, 3 with value 4 gives
            // "005". The fixed locale keeps the output independent of the device locale.
            if (specifiedLeadingZeros != -1) {
                val formatter = "%0${specifiedLeadingZeros}d"
                return String.format(Locale.GERMANY, formatter, (value+1))
            }

            var leadingValue = (value + 1).toString()
            // Zeros are counted from the digit lengths of maxValue and value + 1. For maxValue 120 and
            // value 4 that is 3 - 1 = 2 zeros, giving "005". A negative count adds no zeros.
            val leadingZerosNeeded = maxValue.toString().length - leadingValue.length
            for (i in 0 until leadingZerosNeeded) {
                leadingValue = "0$leadingValue"
            }
            return leadingValue
        }

        /**
         * Both overloads reduce to getProgramRecordingRights, and ONLY_SD still counts as allowed.
         */
        fun isProgramRecordingAllowed(
                channel: ChannelData?,
                entry: ProgramEntry?,
                deviceType: DeviceType,
                context: Context): Boolean {
            return isProgramRecordingAllowed(channel, entry?.epg, deviceType, context)
        }

        fun isProgramRecordingAllowed(
                channel: ChannelData?,
                entry: ProgramEntry.Epg?,
                deviceType: DeviceType,
                context: Context): Boolean {
            return getProgramRecordingRights(channel, entry, deviceType, context) != Right.NOT_ALLOWED
        }

        // The user can record through PVR and TimeShift. Via the sub channel only in SD
        fun getProgramRecordingRights(channel: ChannelData?,
                                      entry: ProgramEntry.Epg?,
                                      deviceType: DeviceType,
                                      context: Context,
                                      seriesPVRFallback: Boolean = false): Right {
            // Checks run in order: channel PVR, channel timeshift, sub channel PVR, then sub
            // channel timeshift. The first match wins, so HD rights take precedence. With
            // seriesPVRFallback set, neither main-channel check can grant, so only the sub channel
            // can, yielding ONLY_SD.
            if (entry == null || channel == null)
                return Right.NOT_ALLOWED

            // Check PVR on channel
            if (channel.pvr && Date().before(entry.endDate)) {
                // PVR requires that the program has not ended yet; a show ending in ten minutes
                // still qualifies.
                if (entry.isNPVRAllowed(deviceType) && !seriesPVRFallback)
                    return Right.ALLOWED
            }
            // Check TimeShift on channel
            if (channel.recordTs && channel.isInTimeshiftRange(entry.endDate)) {
                // Timeshift recording also requires that watching from timeshift is allowed for
                // this entry, whether that returns ALLOWED or ONLY_SD.
                if (isWatchingTimeShiftAllowed(channel, entry, deviceType, context) &&
                        entry.isNPVRAllowed(deviceType) && !seriesPVRFallback)
                    return Right.ALLOWED
            }

            // Check PVR on subchannel
            if (channel.subChannel != null && entry.fallbackEPG != null) {
                val subChannel = channel.subChannel!!
                val subProgramEntry = entry.fallbackEPG!!

                // The sub channel test uses the main entry's endDate, but the NPVR permission of
                // the fallback entry.
                if (subChannel.pvr && Date().before(entry.endDate)) {
                    if (subProgramEntry.isNPVRAllowed(deviceType))
                        return Right.ONLY_SD
                }

                // Check TimeShift on subchannel
                if (subChannel.recordTs && subChannel.isInTimeshiftRange(entry.endDate)) {
                    // Checked with the sub channel and the fallback entry, so the timeshift range
                    // and replay rules are those of the sub channel.
                    if (isWatchingTimeShiftAllowed(subChannel, subProgramEntry, deviceType, context)
                    ) {
                        if (subProgramEntry.isNPVRAllowed(deviceType))
                            return Right.ONLY_SD
                    }

                }
            }
            return Right.NOT_ALLOWED
        }

        fun isProgramSeriesRecordingAllowed(
                channel: ChannelData?,
                entry: ProgramEntry?,
                deviceType: DeviceType,
                context: Context): Boolean {
            return isProgramSeriesRecordingAllowed(channel, entry?.epg, deviceType, context)
        }

        fun isProgramSeriesRecordingAllowed(
                channel: ChannelData?,
                entry: ProgramEntry.Epg?,
                deviceType: DeviceType,
                context: Context): Boolean {
            return getProgramSeriesRecordingRights(channel, entry, deviceType, context) !=
                    Right.NOT_ALLOWED
        }

        /**
         * Requires series PVR on the channel or its sub channel. When only the sub channel offers
         * it (seriesPvr false on the channel, true on the sub channel), the fallback flag blocks
         * the main-channel grants. The result is then ONLY_SD or NOT_ALLOWED.
         */
        fun getProgramSeriesRecordingRights(channel: ChannelData?,
                                            entry: ProgramEntry.Epg?,
                                            deviceType: DeviceType,
                                            context: Context): Right {
            if (entry == null || channel == null)
                return Right.NOT_ALLOWED

            if (!channel.seriesPvr && channel.subChannel?.seriesPvr != true)
                return Right.NOT_ALLOWED

            val seriesPVRFallback = !channel.seriesPvr && channel.subChannel?.seriesPvr == true
            return getProgramRecordingRights(channel, entry, deviceType, context, seriesPVRFallback)
        }

        fun isWatchingLiveAllowed(
                channel: ChannelData?,
                programEntry: ProgramEntry.Epg?,
                deviceType: DeviceType,
                context: Context): Boolean {
            return getWatchingLiveRights(channel, programEntry, deviceType, context) != Right.NOT_ALLOWED
        }

        fun isWatchingLiveAllowed(
                channel: ChannelData?,
                programEntry: ProgramEntry?,
                deviceType: DeviceType,
                context: Context): Boolean {
            return isWatchingLiveAllowed(channel, programEntry?.epg, deviceType, context)
        }

        /**
         * The main channel grants ALLOWED when it streams and the entry permits live on this
         * device; for MobileOtt the channel must also allow network streaming. Failing that, the
         * sub channel with fallbackEPG under the same rules gives ONLY_SD.
         */
        fun getWatchingLiveRights(
                channel: ChannelData?,
                programEntry: ProgramEntry.Epg?,
                deviceType: DeviceType,
                context: Context): Right {
            if (programEntry == null || channel == null) {
                return Right.NOT_ALLOWED
            }
            if (channel.streaming && programEntry.isLiveAllowed(deviceType) &&
                    (deviceType != DeviceType.MobileOtt || channel.networkStreaming)) {
                return Right.ALLOWED
            }
            val subChannel = channel.subChannel
            val subProgramEntry = programEntry.fallbackEPG
            if (subChannel != null && subProgramEntry != null) {
                if (subChannel.streaming && subProgramEntry.isLiveAllowed(deviceType) &&
                        (deviceType != DeviceType.MobileOtt || subChannel.networkStreaming)) {
                    return Right.ONLY_SD
                }
            }
            return Right.NOT_ALLOWED
        }

        /**
         * Needs NPVR permission on the recording, pvrStreaming on the channel (a null channel
         * fails), a start time already in the past and no schedule on the recording.
         */
        fun isWatchingAllowed(channel: ChannelData?,
                              recording: Recording,
                              deviceType: DeviceType): Boolean {
            // Check if NPVR allowed
            val npvrAllowed = recording.isNPVRAllowed(deviceType)
            if (!npvrAllowed) {
                return false
            }
            // We can watch recordings from PVR, only if it is an already recorded program
            return channel?.pvrStreaming == true &&
                    recording.startDate.before(Date()) &&
                    recording.schedule == null
        }

        // A program can be watched from the timeshift if it has already started, the channel
        // streams, its start or end lies in the timeshift range and replay is allowed for the device
        fun isWatchingTimeShiftAllowed(
                channel: ChannelData?,
                programEntry: ProgramEntry.Epg?,
                deviceType: DeviceType,
                context: Context,
                ignoreTimeshiftStartDateCheck: Boolean = false
        ): Boolean {
            return getWatchingTimeShiftRights(channel, programEntry, deviceType, context,
                ignoreTimeshiftStartDateCheck) != Right.NOT_ALLOWED
        }

        fun isWatchingTimeShiftAllowed(
                channel: ChannelData?,
                programEntry: ProgramEntry?,
                deviceType: DeviceType,
                context: Context,
                ignoreTimeshiftStartDateCheck: Boolean = false
        ): Boolean {
            return isWatchingTimeShiftAllowed(channel, programEntry?.epg, deviceType, context,
                ignoreTimeshiftStartDateCheck)
        }

        fun getWatchingTimeShiftRights(
                channel: ChannelData?,
                programEntry: ProgramEntry.Epg?,
                deviceType: DeviceType,
                context: Context,
                ignoreTimeshiftStartDateCheck: Boolean = false
        ): Right {
            if (programEntry == null || channel == null) {
                return Right.NOT_ALLOWED
            }

            // Check if it is a future program
            if (programEntry.startDate.toDateTime().compareTo(DateTime.now()) > 0)
                return Right.NOT_ALLOWED

            // A program that overlaps the timeshift range at its start or its end counts. If it
            // began before the channel's timeshift start and the sub channel keeps a longer
            // buffer, the result drops to ONLY_SD, unless ignoreTimeshiftStartDateCheck is set.
            // Otherwise it stays ALLOWED.
            if (channel.streaming && (
                    channel.isInTimeshiftRange(programEntry.startDate) ||
                    channel.isInTimeshiftRange(programEntry.endDate)) &&
                    programEntry.isReplayAllowed(deviceType) &&
                    (deviceType != DeviceType.MobileOtt || channel.networkStreaming)) {
                if (programEntry.startDate.toDateTime().compareTo(channel.timeshiftStartDate) < 0) {
                    if (!ignoreTimeshiftStartDateCheck) {
                        if (
                            channel.subChannel != null &&
                            channel.subChannel!!.timeshiftDuration > channel.timeshiftDuration) {
                            return Right.ONLY_SD
                        }
                    }
                }
                return Right.ALLOWED
            }
            // Reached only when the main channel fails. The sub channel uses the main entry's
            // dates, but the replay permission of the fallback entry.
            if (channel.subChannel != null && programEntry.fallbackEPG != null) {
                if (channel.subChannel!!.streaming &&
                        (channel.subChannel!!.isInTimeshiftRange(programEntry.startDate) ||
                        channel.subChannel!!.isInTimeshiftRange(programEntry.endDate)) &&
                        programEntry.fallbackEPG!!.isReplayAllowed(deviceType) &&
                        (deviceType != DeviceType.MobileOtt || channel.subChannel!!.networkStreaming)) {
                    return Right.ONLY_SD
                }
            }
            return Right.NOT_ALLOWED
        }

        // The user can play instant restart if:
        // 1. Ch.InstantRestart  == true
        // 2. prog.IsInstantRestartAllowed(dev)
        // 3. IsActual(prog) == true, unless ignoreActualProgramCheck is set
        // 4. deviceType != .MobileOtt OR (deviceType == .MobileOtt AND ch.HasNetworkStreaming == true)
        fun isInstantRestartAllowed(
                channel: ChannelData?,
                programEntry: ProgramEntry?,
                deviceType: DeviceType,
                context: Context,
                ignoreActualProgramCheck: Boolean = false
        ): Boolean {
            return isInstantRestartAllowed(channel, programEntry?.epg, deviceType, context,
                ignoreActualProgramCheck)
        }

        fun isInstantRestartAllowed(
                channel: ChannelData?,
                programEntry: ProgramEntry.Epg?,
                deviceType: DeviceType,
                context: Context,
                ignoreActualProgramCheck: Boolean = false
        ): Boolean {
            return getInstantRestartRights(channel, programEntry, deviceType, context, ignoreActualProgramCheck
            ) != Right.NOT_ALLOWED
        }

        fun getInstantRestartRights(
                channel: ChannelData?,
                programEntry: ProgramEntry.Epg?,
                deviceType: DeviceType,
                context: Context,
                ignoreActualProgramCheck: Boolean = false
        ): Right {
            if (channel == null || programEntry == null) {
                return Right.NOT_ALLOWED
            }

            if (channel.instantRestart == true && programEntry.isInstantRestartAllowed(deviceType)
                    && (programEntry.isActualProgram || ignoreActualProgramCheck)
                    && (deviceType != DeviceType.MobileOtt || channel.networkStreaming)
            ) {
                return Right.ALLOWED
            }

            // The sub channel path still uses the main entry's isActualProgram, while the device
            // permission comes from the fallback entry. Success gives ONLY_SD.
            if (channel.subChannel != null &&
                    programEntry.fallbackEPG != null) {
                val subChannel = channel.subChannel!!
                val subProgramEntry = programEntry.fallbackEPG!!
                if (subChannel.instantRestart == true &&
                        subProgramEntry.isInstantRestartAllowed(deviceType) &&
                        (programEntry.isActualProgram || ignoreActualProgramCheck) &&
                        (deviceType != DeviceType.MobileOtt || channel.subChannel!!.networkStreaming)
                ) {
                    return Right.ONLY_SD
                }
            }
            return Right.NOT_ALLOWED
        }

        /**
         * Returns false for null and for an activity that is destroyed or finishing. Any other
         * context, such as an application context, passes.
         */
        fun isValidContextForGlide(context: Context?): Boolean {
            if (null == context) return false
            if (context is Activity) {
                return !(context.isDestroyed || context.isFinishing)
            }
            return true
        }

        /**
         * Pattern with a short weekday, the day, the full month name and a four-digit year.
         */
        const val EPG_MATRIX_FORMAT = "EE, dd. MMMM yyyy"
    }
}
