package com.obteria.tvfellow

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): starts the backend stand-in and the app from its launcher activity,
 * prints what is on screen and writes a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val driver = AppDriver()
        driver.start()
        val screen = driver.settle()
        println("Backend stand-in: ${driver.backend.domain()}")
        println("Screen: ${screen.javaClass.simpleName}")
        driver.visibleTexts().forEach { println("  $it") }
        driver.screenshot(File("target/start.png"))
        println("Screenshot: target/start.png")
        driver.stop()
    }
}
