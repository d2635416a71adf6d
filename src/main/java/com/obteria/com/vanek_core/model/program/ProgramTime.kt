package com.obteria.com.vanek_core.model.program

/**
 * Time slot of the programme listing: now, next, late (22:00), prime time (20:15) or a chosen
 * time.
 */
enum class ProgramTime {
    NOW,
    LATER,
    LATE_TIME,
    PRIME_TIME,
    OTHER
}
