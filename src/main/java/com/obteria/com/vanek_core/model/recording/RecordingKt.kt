package com.obteria.com.vanek_core.model.recording

import com.obteria.com.vanek_core.model.program.ProgramEntry

/**
 * True only if the channel has a mapping that lists the entry. For a mapped series, entries
 * starting after the mapping timestamp also count.
 */
fun List<RecordingMapping>.containsEntry(chName: String, entry: ProgramEntry.Epg): Boolean{
    // Only the first mapping for the channel is checked.
    return firstOrNull { it.chName == chName }?.let { mapping ->
        //check Series mapping
        if (mapping.seriesIdsMapping?.containsKey(entry.series?.id) == true) {
            //check if is new than first recording or if is actually in list
            if (!entry.startDate.after(mapping.timestamp) && mapping.seriesIdsMapping.let { it[entry.series?.id];}?.eventIds?.containsKey(entry.id) != true){
                return false
            }
        } else {
            //check single event mapping
            if (mapping.eventIds?.containsKey(entry.id) != true){
                return false
            }
        }
        true
    } ?: false
}
