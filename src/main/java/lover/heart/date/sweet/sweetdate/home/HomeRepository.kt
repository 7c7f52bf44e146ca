package lover.heart.date.sweet.sweetdate.home

import lover.heart.date.sweet.sweetdate.contract.Marker

/**
 * Repository of the home host. It holds no data of its own yet; ServiceFactory hands out the one
 * shared instance.
 */
class HomeRepository : Marker {
    companion object {
        private var instance: HomeRepository? = null

        /**
         * Created on the first call and reused afterwards.
         */
        fun getInstance(): HomeRepository = instance ?: HomeRepository().also {
            instance = it
        }
    }
}
