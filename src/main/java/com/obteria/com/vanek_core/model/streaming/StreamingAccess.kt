/*
 * Pairs a stream URL with its auth header, plus mutable progress and a fallback flag.
 */
package com.obteria.com.vanek_core.model.streaming

data class StreamingAccess(val url: String,

                           val authHeader: String,

                           var progress: Int,

                           var isFallback: Boolean = false
)
