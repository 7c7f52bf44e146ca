package lover.heart.date.sweet.sweetdate.home

/**
 * View side of the home host; the activity keeps the presenter it is given.
 */
interface HomeView {
    fun setPresenter(presenter: HomePresenter)
}
