package com.obteria.tvfellow

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import com.obteria.com.vanek_core.utils.toComposeColor

/**
 * The tint is read at composition, so it follows whatever primary text color ColorManager holds
 * then.
 */
val lambda1 = @Composable {
    Icon(
            Icons.Filled.ArrowBack, "Back",
            tint = ColorManager.primaryText().toComposeColor()
    )
}

val lambda2 = @Composable {
    Icon(
            Icons.Filled.ArrowBack, "Back",
            tint = ColorManager.primaryText().toComposeColor()
    )
}
