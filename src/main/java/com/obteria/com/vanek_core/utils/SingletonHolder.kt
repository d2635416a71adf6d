package com.obteria.com.vanek_core.utils

/**
 * Base for a companion object that lazily creates one instance from an argument. Only the first
 * getInstance call's argument is used; the creator is dropped after that.
 */
open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        instance?.let { return it }
        return synchronized(this) {
            instance ?: creator!!(arg).also {
                instance = it
                creator = null
            }
        }
    }
}
