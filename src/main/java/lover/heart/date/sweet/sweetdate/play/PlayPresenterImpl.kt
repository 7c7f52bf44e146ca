package lover.heart.date.sweet.sweetdate.play

class PlayPresenterImpl(homeRepository: HomeRepositoryImpl, view: PlayView):PlayPresenter {

    /**
     * The view this presenter belongs to
     */
    private val view: PlayView = view

    /**
     * Registers this presenter with the view
     */
    init {
        // Hands itself to the view during construction. PlayFragment's accept ignores it.
        this.view.accept(this)
    }

}
