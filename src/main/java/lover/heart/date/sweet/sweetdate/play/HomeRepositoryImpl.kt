/*
 * Holds one lazily created HomeRepositoryImpl, which is built on the first read of sharedInstance
 * and returned on every later read.
 */
package lover.heart.date.sweet.sweetdate.play

import lover.heart.date.sweet.sweetdate.contract.Marker

class HomeRepositoryImpl : Marker {

    companion object {
        private var instance: HomeRepositoryImpl? = null

        val sharedInstance: HomeRepositoryImpl
            get() = instance ?: HomeRepositoryImpl().also {
                instance = it
            }
    }

}
