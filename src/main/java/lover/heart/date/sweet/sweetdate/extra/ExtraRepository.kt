package lover.heart.date.sweet.sweetdate.extra

import lover.heart.date.sweet.sweetdate.contract.Marker

/**
 * Repository for extra content. It holds no data of its own yet; ServiceFactory hands out the one
 * shared instance.
 */
class ExtraRepository : Marker {
    companion object {
        private var instance: ExtraRepository? = null

        /**
         * Created on the first call and reused afterwards.
         */
        fun getInstance(): ExtraRepository = instance ?: ExtraRepository().also {
            instance = it
        }
    }
}
