/*
 * Declares an empty class that has no members, constructors or behaviour.
 */
package com.obteria.com.vanek_core.model.recording

class `RecordingRepository$$ExternalSyntheticBackport3`
