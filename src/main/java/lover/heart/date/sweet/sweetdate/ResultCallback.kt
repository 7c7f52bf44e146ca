package lover.heart.date.sweet.sweetdate

/**
 * Contravariant in T, so a callback for a supertype also accepts values of any subtype.
 */
interface ResultCallback<in T> {
    fun accept2(value: T)
}
