/*
 * Groups the Int colors for a cover view holder; the five button and progress bar colors are
 * optional and default to null.
 */
package com.obteria.tvfellow.coverflow

data class CoverViewHolderColors(
    val foregroundColor: Int,
    val backgroundColor: Int,
    val footerBackColor: Int,
    val headerBackColor: Int,
    val iconForeColor: Int,
    val iconBackColor: Int,
    val selectorColor: Int,
    val buttonBackColor: Int? = null,
    val buttonForeColor: Int? = null,
    val buttonSelectedColor: Int? = null,
    val progressbarBackColor: Int? = null,
    val progressbarProgressBackColor: Int? = null
)
