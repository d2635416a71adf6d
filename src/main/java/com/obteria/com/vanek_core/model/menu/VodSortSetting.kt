/*
 * Holds a VOD sort code and its direction. Init calls VodSortParam.from on the code and drops the
 * result, so that call runs on every construction.
 */
package com.obteria.com.vanek_core.model.menu

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class VodSortSetting(
	private val param: Int,
	val descending: Boolean
) : Serializable {
    init {
        VodSortParam.from(param)
    }
}
