package lover.heart.date.sweet.sweetdate.home

class HomePresenterImpl(
    private val repository: HomeRepository,
    private val view: HomeView
) : HomePresenter {

    // Loads the video-call list once and hands its first item to the host, which opens the call.
    // The periodic free-coins grant stays off unless its preference is set and its tag is posted.
    override fun start() {
        repository.loadVideoCall { view.showVideoCall(it) }
    }
}
