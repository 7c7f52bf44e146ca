package lover.heart.date.sweet.sweetdate

/**
 * A view's link to its presenter. Presenters hand themselves over through accept, accept2 or by
 * setting presenter; all three land in presenter.
 */
interface ResultCallback<T> {
    var presenter: T

    fun accept(value: T) {
        presenter = value
    }

    fun accept2(value: T) {
        accept(value)
    }
}
