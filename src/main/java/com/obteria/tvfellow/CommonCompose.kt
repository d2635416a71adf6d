/*
 * Provides two screen scaffolds that share a top app bar whose title, background and back arrow
 * take their colors from ColorManager. TopImageViewScaffold adds a scrolling column led by an
 * optional header image. It measures the screen width to size the header at 16:9 and shrinks the
 * header's visible height as the user scrolls. ViewScaffold shows the same bar with the content
 * placed directly under it. Both draw the arrow only when navIconVisible is true, and both call
 * the caller's onNavIconClicked when it is tapped.
 */
package com.obteria.tvfellow

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp

import com.obteria.com.vanek_core.utils.pxToDp
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.tvfellow.ui_extension.MobileCustomTypography
import com.obteria.tvfellow.utils.ImageCache
import com.obteria.tvfellow.utils.rememberCustomImagePainter

import kotlinx.coroutines.launch

/**
 * Back arrow for TopImageViewScaffold. Its tint is read from ColorManager each time it is
 * composed, so it follows the loaded colors.
 */
val topImageViewBackIcon = @Composable {
    Icon(
            Icons.Filled.ArrowBack, "Back",
            tint = ColorManager.primaryText().toComposeColor()
    )
}

/**
 * Same arrow for ViewScaffold, kept as a separate lambda.
 */
val viewScaffoldBackIcon = @Composable {
    Icon(
            Icons.Filled.ArrowBack, "Back",
            tint = ColorManager.primaryText().toComposeColor()
    )
}

@Composable
fun TopImageViewScaffold(
    title: String,
    navIconVisible: Boolean,
    imageName: String?,
    imageCache: ImageCache?,
    modifier: Modifier,
    onNavIconClicked: () -> Unit,
    content: @Composable () -> Unit
) {
    // Scope for launching the suspend scrollTo call from the size callback, which is not a
    // composable context.
    val coroutineScope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    // Full header height and its currently visible height. Both start at 0 dp, so no header shows
    // until the first size callback.
    var topImageHeight by remember { mutableStateOf(0.dp) }
    var topImageCurrentHeight by remember { mutableStateOf(0.dp) }

    Scaffold(
        modifier = modifier
            .onSizeChanged { size ->
                // Header image keeps a 16:9 ratio of the available width
                topImageHeight = (size.width.pxToDp() / 16 * 9)
                // After a resize the header is shown in full again. For a width of 360 dp, the
                // header is 360 / 16 * 9 = 202.5 dp tall.
                topImageCurrentHeight = topImageHeight
                // Scrolling back to the top keeps the scroll position in step with the reset
                // header height.
                coroutineScope.launch {
                    scrollState.scrollTo(0)
                }
            },
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = title,
                        color = ColorManager.primaryText().toComposeColor(),
                        style = MobileCustomTypography.title1
                    )
                },
                navigationIcon = {
                    if (navIconVisible) {
                        IconButton(
                            onClick = { onNavIconClicked() }
                        ) {
                            // The back arrow.
                            topImageViewBackIcon()
                        }
                    }
                },
                backgroundColor = ColorManager.primary().toComposeColor()
            )
        }
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The header appears only when both an image name and an image cache are given;
            // otherwise the content starts at the top.
            imageName?.let { imageName ->
                imageCache?.let { imageCache ->
                    val image = rememberCustomImagePainter(
                        imageName = imageName,
                        imageCache = imageCache
                    )

                    // Shrink the visible part of the header image while scrolling
                    scrollState.apply {
                        // Example: with a 200 dp header and 50 dp scrolled, the visible height
                        // becomes 150 dp. The height is recomputed only while a scroll is in
                        // progress and the offset is within the header height. Past the header, it
                        // keeps its last value.
                        if (isScrollInProgress) {
                            val scrollValue = value.pxToDp()
                            if (scrollValue <= topImageHeight) {
                                topImageCurrentHeight = topImageHeight - scrollValue
                            }
                        }
                    }

                    // The outer box always takes the full header height with the primary color
                    // behind it, and aligns the shrinking inner box to its bottom.
                    Box(modifier = Modifier
                        .fillMaxWidth()
                        .height(topImageHeight)
                        .background(ColorManager.primary().toComposeColor()),
                        contentAlignment = Alignment.BottomCenter) {
                        Box(modifier = Modifier
                            .fillMaxWidth()
                            .height(topImageCurrentHeight),
                            contentAlignment = Alignment.TopStart) {
                            // The image asks for the full header height, while its parent box is
                            // limited to the current visible height.
                            Image(
                                painter = image,
                                contentDescription = "",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(topImageHeight),
                                contentScale = ContentScale.FillWidth
                            )
                        }
                    }
                }
            }

            // Content sits under the header in the same scrolling column, so both move together.
            content()
        }
    }
}

/**
 * Same top bar as TopImageViewScaffold, but with no header image and no scrolling of its own; the
 * content handles its own layout.
 */
@Composable
fun ViewScaffold(
    title: String,
    navIconVisible: Boolean,
    modifier: Modifier,
    onNavIconClicked: () -> Unit,
    content: @Composable () -> Unit
) {
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = title,
                        color = ColorManager.primaryText().toComposeColor(),
                        style = MobileCustomTypography.title1
                    )
                },
                navigationIcon = {
                    if (navIconVisible) {
                        IconButton(
                            onClick = { onNavIconClicked() }
                        ) {
                            // The back arrow.
                            viewScaffoldBackIcon()
                        }
                    }
                },
                backgroundColor = ColorManager.primary().toComposeColor()
            )
        }
    ) {
        content()
    }
}
