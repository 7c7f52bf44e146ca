/*
 * Lazily creates one shared instance on the first getInstance call and returns it afterwards.
 */
package lover.heart.date.sweet.sweetdate.hunt

import lover.heart.date.sweet.sweetdate.contract.Marker

class MatchRepository : Marker {
    companion object {
        private var instance: MatchRepository? = null

        fun getInstance(): MatchRepository = instance ?: MatchRepository().also {
            instance = it
        }
    }
}
