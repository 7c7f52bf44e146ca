/*
 * View contract for the play screen: a ResultCallback typed on PlayPresenter.
 */
package lover.heart.date.sweet.sweetdate.play

import lover.heart.date.sweet.sweetdate.ResultCallback

interface PlayView : ResultCallback<PlayPresenter>
