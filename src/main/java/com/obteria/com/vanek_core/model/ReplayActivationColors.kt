/*
 * Holds nine color settings as strings that fall back to the defaults below when the JSON omits
 * them. Jackson skips unknown keys, and each string is turned into an Int color by parseToColor
 * while the object is built.
 */
package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ReplayActivationColors(

    private val buttonBackColor: String = "0x7FFFFFFF",
    private val buttonForeColor: String = "0xFF000000",
    private val buttonSelectedBackColor: String = "0xFFFFFFFF",
    private val captionBackColor: String = "0x7F51688C",
    private val captionForeColor: String = "0xFFE1E1E1",
    private val clockDateForeColor: String = "0xFFFFFFFF",
    private val clockTimeForeColor: String = "0xFFFFFFFF",
    private val textForeColor: String = "0xFFC8C8C8",
    private val textBackColor: String = "0xBF000000"
) {
    /**
     * Each Int is computed once at construction from the matching string. A copy() with new
     * strings runs the constructor again and recomputes them, but the Ints never follow later
     * changes.
     */
    val _buttonBackColor: Int = parseToColor(buttonBackColor)
    val _buttonForeColor: Int = parseToColor(buttonForeColor)
    val _buttonSelectedBackColor: Int = parseToColor(buttonSelectedBackColor)
    val _captionBackColor: Int = parseToColor(captionBackColor)
    val _captionForeColor: Int = parseToColor(captionForeColor)
    val _clockDateForeColor: Int = parseToColor(clockDateForeColor)
    val _clockTimeForeColor: Int = parseToColor(clockTimeForeColor)
    val _textForeColor: Int = parseToColor(textForeColor)
    val _textBackColor: Int = parseToColor(textBackColor)
}
