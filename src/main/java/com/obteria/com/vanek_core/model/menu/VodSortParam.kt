package com.obteria.com.vanek_core.model.menu

/**
 * Key a VOD list is sorted by.
 */
enum class VodSortParam(val value: Int) {
    Title(0),
    Year(1);

    companion object {
        fun from(value: Int): VodSortParam? = values().find { it.value == value }
    }
}
