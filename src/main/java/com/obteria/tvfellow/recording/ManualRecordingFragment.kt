package com.obteria.tvfellow.recording

import com.obteria.tvfellow.utils.BaseFragment

/**
 * A manual recording: channel, title, start, duration.
 */
class ManualRecordingFragment : BaseFragment()
