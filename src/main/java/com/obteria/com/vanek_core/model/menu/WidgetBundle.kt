package com.obteria.com.vanek_core.model.menu

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import java.io.Serializable

/**
 * One entry of a widget group (provider/widget-groups-test/{id}). The core only caches and hands
 * the entries on, so no field is mapped here; unknown keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
class WidgetBundle : Serializable
