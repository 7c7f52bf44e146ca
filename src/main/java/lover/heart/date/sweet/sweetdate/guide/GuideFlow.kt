package lover.heart.date.sweet.sweetdate.guide

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The guide pages shown so far, held weakly so finished pages can be reclaimed.
 */
private val guidePages = ArrayList<WeakReference<Activity>>()

/**
 * Records a guide page when it is shown (once per page).
 */
fun onGuidePageResumed(activity: Activity) {
    guidePages.removeAll { it.get() == null }
    if (guidePages.none { it.get() === activity }) {
        guidePages.add(WeakReference(activity))
    }
}

/**
 * Finishes every recorded guide page, so Back from home does not return into the guide.
 */
fun onGuideCompleted() {
    for (page in guidePages) {
        page.get()?.finish()
    }
    guidePages.clear()
}
