/*
 * Lists the four kinds of rights that EmissionRights uses as keys for its flag maps.
 */
package com.obteria.com.vanek_core.model.rights

enum class RightsType(val value: Int) {
    Live(0),
    Replay(1),
    InstantRestart(2),
    Npvr(3)
}
