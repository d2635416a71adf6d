/*
 * Singleton no-op callback; invoking it has no effect.
 */
package com.obteria.com.vanek_core.viewmodel.all

internal object StreamingManagerLoadTvStreamsWithEpgEntry1 : () -> Unit {
    override operator fun invoke() {
        // Do nothing
    }
}
