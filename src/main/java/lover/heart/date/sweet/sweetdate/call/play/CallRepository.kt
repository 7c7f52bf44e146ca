/*
 * Keeps one lazily created CallRepository: the first getInstance call builds and stores it, and
 * later calls return that same object.
 */
package lover.heart.date.sweet.sweetdate.call.play

import lover.heart.date.sweet.sweetdate.contract.Marker

class CallRepository() : Marker {

    companion object {
        private var instance: CallRepository? = null
        fun getInstance() = instance ?: CallRepository().run {
            instance = this
            this
        }
    }

    private val favoriteList = arrayListOf<Any>()
}
