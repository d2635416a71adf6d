package com.obteria.tvfellow.player

import com.obteria.tvfellow.utils.BaseFragment

/**
 * The panel below or beside the player.
 */
class PlayerSiblingFragment : BaseFragment()
