/*
 * Lists the two start-up destinations, each carrying an integer code.
 */
package com.obteria.com.vanek_core.model.provider

enum class StartUpEntryPoint(val value: Int) {
    Menu(1),
    TV(2)
}
