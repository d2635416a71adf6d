/*
 * Groups provider params, provider colors, contract infos, rights, recording mappings and a millis
 * value into one immutable object; as a data class it gets value equality, copy and component
 * functions.
 */
package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.model.ProviderColors
import com.obteria.com.vanek_core.model.provider.ContractInfos
import com.obteria.com.vanek_core.model.provider.ProviderParams
import com.obteria.com.vanek_core.model.recording.RecordingMapping
import com.obteria.com.vanek_core.model.rights.Rights

data class MobileLaunchObject(val params: ProviderParams,
                              val providerColors: ProviderColors,
                              val contractInfos: ContractInfos,
                              val rights: Rights,
                              val recMapping: List<RecordingMapping>,
                              val millis: Long)
