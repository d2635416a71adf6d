package com.obteria.com.vanek_core.utils

/**
 Holds the build flavor; the shared instance is created through [initialize]
 */

class VanekCore private constructor(val buildFlavor: BuildFlavor) {

    companion object {
        /**
         * This stays null until initialize runs; calling initialize again replaces the instance.
         */
        var default: VanekCore? = null

        fun initialize(buildFlavor: BuildFlavor) {
            default = VanekCore(
                buildFlavor
            )
        }
    }
}
