package app.volume

/**
 * The audio output whose volume is read and written: the cast device (while the cast session has
 * muted local playback), a headset (wired or Bluetooth), or the device speaker. Each has its own
 * stored level.
 */
enum class RenditionInfo {
    CAST_DEVICE,
    HEADSET,
    DEVICE,
}
