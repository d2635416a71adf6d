package com.obteria.tvfellow.programoverview

import com.obteria.tvfellow.utils.BaseFragment

/**
 * The images of the programme shown in the detail, from the given one on.
 */
class ImageCarouselFragment : BaseFragment() {

    companion object {
        fun newInstance(currImagePos: Int) = ImageCarouselFragment()
    }
}
