package com.obteria.com.vanek_core.infrastructure

/**
 * Programme data is requested through EpgEntriesService and ChannelService; this service declares
 * no calls of its own.
 */
interface ProgramService
