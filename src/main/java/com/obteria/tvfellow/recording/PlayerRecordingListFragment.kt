package com.obteria.tvfellow.recording

import com.obteria.tvfellow.utils.BaseFragment

/**
 * The recordings list beside the player.
 */
class PlayerRecordingListFragment : BaseFragment()
