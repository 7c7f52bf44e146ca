/*
 * Serializable wrapper holding only a nullable ConfigBean, null until assigned.
 */
package lover.heart.date.sweet.sweetdate.model

import java.io.Serializable

class LoadModel : Serializable {
    var config: SettingsBean.DataBean.ConfigBean? = null
}
