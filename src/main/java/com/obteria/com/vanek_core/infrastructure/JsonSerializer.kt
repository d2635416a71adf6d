package com.obteria.com.vanek_core.infrastructure

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.ISODateTimeFormat
import com.fasterxml.jackson.databind.JsonSerializer as JacksonJsonSerializer

/**
 * Writes a Joda DateTime as an ISO-8601 string in UTC with milliseconds, e.g.
 * "2024-05-01T18:30:00.000Z", whatever zone the value carries.
 */
class JsonSerializer : JacksonJsonSerializer<DateTime>() {

    override fun serialize(value: DateTime, gen: JsonGenerator, serializers: SerializerProvider) {
        gen.writeString(ISODateTimeFormat.dateTime().print(value.withZone(DateTimeZone.UTC)))
    }
}
