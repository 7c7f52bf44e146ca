package lover.heart.date.sweet.sweetdate.model

import java.io.Serializable

/**
 * The plain answer of the API: code 0 is success, msg says why not.
 */
class CommonResponse(var code: Int = 0, var msg: String? = null) : Serializable
