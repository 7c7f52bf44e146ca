/*
 * Collects the property names that the logging code writes into SensorsData event payloads and
 * super properties, so the senders and the initializer agree on the same JSON keys.
 */
package lover.heart.date.sweet.sweetdate.utils.log

object PropertyKeys {
    val appVersionCodeKey = "app_version_code"
    val appVersionNameKey = "app_version_name"
    val productKey = "p_product"
    val accountIdKey = "account_id"
    //launch keys
    val launchSourceKey = "launch_source"
    /**
     * Launch reporting fills this with 1 or 0.
     */
    val isStartNewKey = "is_start_new"
    // page keys
    val pageUrlKey = "page_url"
    //click keys
    val clickNameKey = "click_name"
    val clickActionKey = "click_action"
    val clickElementKey = "click_element"
    //task key
    val taskNameKey = "task_name"

    private val hosts = arrayOf(
        "203.0.113.14",
        "baidu.com",
        "api.content.example",
        "data.tracking.example"
    )
}
