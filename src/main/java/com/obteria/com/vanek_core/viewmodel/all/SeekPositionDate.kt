/*
 * Optional seek date wrapped as one value; the reset action emits null.
 */
package com.obteria.com.vanek_core.viewmodel.all

import org.joda.time.DateTime

data class SeekPositionDate(val seekDatePosition: DateTime?)
