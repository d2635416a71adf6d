package com.obteria.tvfellow.player

import com.obteria.tvfellow.utils.BaseFragment

/**
 * The playing channel's programmes beside the player.
 */
class ProgramsOfChannelFragment : BaseFragment()
