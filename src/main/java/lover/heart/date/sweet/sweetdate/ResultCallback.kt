package lover.heart.date.sweet.sweetdate

/**
 * A view's link to its presenter. Presenters hand themselves over through accept or by setting
 * presenter; both land in presenter.
 */
interface ResultCallback<T> {
    var presenter: T

    fun accept(value: T) {
        presenter = value
    }
}
