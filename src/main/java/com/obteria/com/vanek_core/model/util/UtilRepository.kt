/*
 * Collects UI event messages in memory and sends them in batches through UtilService every 30
 * seconds. addEventToLogList stamps each event with the current time and a "UI:" prefix, then
 * appends it under a lock on the shared list. The timer started at construction takes the same
 * lock, logs each entry through Timber, hands a copy to sendLogs and empties the list.
 * sendStreamingErrorLog skips the batch and sends its single entry at once.
 */
package com.obteria.com.vanek_core.model.util

import com.obteria.com.vanek_core.infrastructure.UtilService
import com.obteria.com.vanek_core.infrastructure.UtilService.LogMessageProxyObject

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

import timber.log.Timber

@Singleton
class UtilRepository
@Inject constructor(private val apiService: UtilService) {

    private val TAG = this::class.java.simpleName
    private val logPrefix = "UI:"
    // Shared between the timer and addEventToLogList; each access synchronizes on this list
    // itself.
    private val eventLogList = mutableListOf<LogMessageProxyObject>()
    private val dateTimeFormatter: DateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")

    init {
        // Every 30 seconds, send the collected event logs and clear the list
        Observable.interval(30, 30, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe {
                    // Holding the lock through the copy and the clear means an event added in
                    // between cannot be cleared unsent.
                    synchronized(eventLogList) {
                    if (!eventLogList.isEmpty()) {
                        for (log in eventLogList) {
                            Timber.e("${log.timestamp.toString(dateTimeFormatter)}, ${log.message}")
                        }
                        // toTypedArray copies the entries, so clearing the list below does not
                        // empty what this request sends.
                        apiService.sendLogs(eventLogList.toTypedArray())
                                .subscribeOn(Schedulers.io())
                                .subscribe(
                                        { Timber.e("eventLogs send successfully") },
                                        { Timber.e(it) }
                                )
                        eventLogList.clear()
                    }
                    }
                }
    }

    fun sendStreamingErrorLog(errorLog: LogMessageProxyObject) {
        // With no subscribeOn here, the request is subscribed on the caller's thread.
        apiService.sendLogs(arrayOf(errorLog))
                .subscribe(
                        { Timber.e("successfully send error log") },
                        { Timber.e(it) }
                )
    }

    fun addEventToLogList(event: String) {
        val time = DateTime.now()
        val message = "$logPrefix | $event"
        synchronized(eventLogList) {
            eventLogList.add(LogMessageProxyObject(time, 0, message))
        }
    }

}
