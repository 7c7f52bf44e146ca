/*
 * Attaches itself to the view on construction, then asks the view to animate over 4000.
 */
package lover.heart.date.sweet.sweetdate.hunt

class HuntPresenterImpl(
    repository: MatchRepository,
    private val view: HuntView<HuntPresenter>
) : HuntPresenter {

    init {
        view.presenter = this
    }

    override fun startAnimation() {
        view.animateRealTimes(4000)
    }
}
