/*
 * Singleton () -> Unit whose invocation does nothing at all.
 */
package com.obteria.com.vanek_core.viewmodel.all

internal object StreamingManagerStartProgramAction1 : () -> Unit {
    override operator fun invoke() {
        // Do nothing
    }
}
