package com.velvera.live.event

/**
 * Carries no data: playback of the room was closed.
 */
class ClosePlay
