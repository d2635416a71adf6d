package com.obteria.com.vanek_core.utils

import java.util.Date
import org.joda.time.DateTime

/**
 * Call forms of String?.encodeUrl() and Date?.toDateTime() in ExtensionFunctions.kt, same results.
 */
fun encodeUrl(value: String?): String = value.encodeUrl()

fun toDateTime(date: Date?): DateTime = date.toDateTime()
