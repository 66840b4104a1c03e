package app.volume

/** Which way a volume key moves the level: one step up or one step down. */
enum class VolumeDirection {
    RAISE,
    LOWER,
}
