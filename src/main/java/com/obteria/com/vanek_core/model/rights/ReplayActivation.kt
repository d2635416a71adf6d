package com.obteria.com.vanek_core.model.rights

/**
 * State of the user's replay activation, sent by name. UNUSED means the provider does not ask
 * for it; NOT_SET means the user has not decided yet.
 */
enum class ReplayActivation {
    UNUSED,
    NOT_SET,
    ACTIVATED,
    DEACTIVATED
}
