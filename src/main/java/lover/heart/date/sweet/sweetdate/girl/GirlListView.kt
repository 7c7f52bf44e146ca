/*
 * Screen side of the spin feature: it receives its SpinContract presenter through accept and shows
 * loaded or selected girl lists.
 */
package lover.heart.date.sweet.sweetdate.girl

import lover.heart.date.sweet.sweetdate.ResultCallback
import lover.heart.date.sweet.sweetdate.model.GirlList

interface GirlListView : ResultCallback<SpinContract> {

    fun showGirls(girlList: GirlList)

    fun showSelectedGirl(girlList: GirlList)

}
