package com.obteria.com.vanek_core.utils

import com.obteria.com.vanek_core.viewmodel.all.StreamingManager

/**
 * Common base of the players: each one follows the current content of the [StreamingManager].
 */
abstract class BasePlayer(val streamingManager: StreamingManager) : IPlayer
