package com.obteria.tvfellow.connect

import androidx.fragment.app.DialogFragment

/**
 * Picks one of the saved logins.
 */
class ChooseUserDialog : DialogFragment()
