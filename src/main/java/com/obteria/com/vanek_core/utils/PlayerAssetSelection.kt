package com.obteria.com.vanek_core.utils

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.streaming.Audio
import com.obteria.com.vanek_core.model.streaming.Subtitle
import com.obteria.com.vanek_core.model.streaming.Video

import io.reactivex.subjects.BehaviorSubject

/**
 * Track choice of a player. A player without track choice has no [playerAssets]. Selections take
 * effect on [commitSelection]; [clearSelection] drops them.
 */
interface PlayerAssetSelection {
    val playerAssets: BehaviorSubject<Resource<Triple<List<Video>, List<Audio>, List<Subtitle>>>>?
    fun processPlayerAssets()
    fun selectVideo(index: Int)
    fun selectAudio(index: Int)
    fun selectSubtitle(index: Int)
    fun clearSelection()
    fun commitSelection()
}
