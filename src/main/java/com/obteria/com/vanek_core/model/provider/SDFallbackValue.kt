/*
 * Maps the two fallback choices to integer codes and looks them up by name or by code.
 */
package com.obteria.com.vanek_core.model.provider

enum class SDFallbackValue(val value: Int) {

    YES(0),
    ASK(1);

    companion object {
        /**
         * Matches the constant name ignoring case, so "ask" gives ASK and any other text gives
         * null.
         */
        fun from(sdFallback: String): SDFallbackValue? {
            SDFallbackValue.values().forEach {
                if (it.name.equals(sdFallback, ignoreCase = true)) {
                    return it
                }
            }
            return null
        }


        /**
         * Matches on the code, so 1 gives ASK and an unmatched code such as 2 gives null.
         */
        fun from(sdFallback: Int): SDFallbackValue? {
            SDFallbackValue.values().forEach {
                if (it.value == sdFallback) {
                    return it
                }
            }
            return null
        }
    }
}
