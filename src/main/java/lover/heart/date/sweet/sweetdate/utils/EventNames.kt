package lover.heart.date.sweet.sweetdate.utils

/**
 * Key holder. EventNames.AppSettings is the same object as utils.prefs.AppSettings, so both names
 * read and write the same keys.
 */
object EventNames {
    val AppSettings = lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings

    /** Where the server's Facebook landing placement is stored; the splash reads it as getKeyL. */
    val landingPlacementId: String
        get() = AppSettings.getKeyL()
}
