/*
 * Base for activities that registers each instance with RxBus from onCreate to onDestroy and
 * reports pause and resume to MobclickAgent.
 */
package lover.heart.date.sweet.sweetdate

import android.os.Bundle
import android.view.WindowManager
import com.hwangjr.rxbus.RxBus
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.umeng.analytics.MobclickAgent

open class BaseActivity:RxAppCompatActivity() {

    /**
     * The attributes are reassigned so the 0.3 alpha takes effect; undimWindow reverses this with
     * 1.0 and clears the dim flag.
     */
    fun dimWindow(){
        val lp: WindowManager.LayoutParams = window.attributes
        lp.alpha = 0.3f
        window.attributes = lp
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

    }

    fun undimWindow(){
        val lp: WindowManager.LayoutParams = window.attributes
        lp.alpha = 1.0f
        window.attributes = lp
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }
}
