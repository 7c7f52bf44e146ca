package lover.heart.date.sweet.sweetdate.home

import lover.heart.date.sweet.sweetdate.model.VideoCallListItem

/**
 * View side of the home host; the activity keeps the presenter it is given.
 */
interface HomeView {
    fun setPresenter(presenter: HomePresenter)

    /** The incoming video call that the host opens after the item's delay. */
    fun showVideoCall(item: VideoCallListItem)
}
