package lover.heart.date.sweet.sweetdate.home

class HomePresenterImpl(
    private val repository: HomeRepository,
    private val view: HomeView
) : HomePresenter {

    // The host's own handlers do the start-up work; the periodic free-coins grant stays off
    // unless its preference is set and its tag is posted.
    override fun start() {
    }
}
