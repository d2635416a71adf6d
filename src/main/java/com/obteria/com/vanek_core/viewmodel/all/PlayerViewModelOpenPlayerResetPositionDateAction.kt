/*
 * Clears the model's seek position by emitting a SeekPositionDate that holds null.
 */
package com.obteria.com.vanek_core.viewmodel.all

internal class PlayerViewModelOpenPlayerResetPositionDateAction(
    private val  model: PlayerViewModel
) : () -> Unit {
    override operator fun invoke() {
        model.seekPositionDate.onNext(SeekPositionDate(null))
    }
}
