package lover.heart.date.sweet.sweetdate.utils

/**
 * Short static entry points onto the AppConfigManager singleton, used by the splash screen.
 */
object AppConfig {
    fun addLikeAuthor(authorId: String): Boolean = AppConfigManager.instance.addLikeAuthor(authorId)

    fun getAutoNextSeconds(): String = AppConfigManager.instance.autoNextSeconds.toString()
}
