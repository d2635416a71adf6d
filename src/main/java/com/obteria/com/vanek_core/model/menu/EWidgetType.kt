/*
 * Widget kinds keyed by the provider's number; from gives null when no kind matches.
 */
package com.obteria.com.vanek_core.model.menu

enum class EWidgetType(val value: Int) {
    None(0),
    EpgWidget(1),
    PictureWidget(2),
    PvrSpaceWidget(3),
    PvrWidget(4),
    VodPictureWidget(5),
    MessageWidget(6);

    companion object {
        fun from(value: Int): EWidgetType? = values().find { it.value == value }
    }
}
