/*
 * Base fragment for the app. Built on RxFragment, it registers each instance with the shared RxBus
 * from onCreate until onDestroy. It calls clearViewCache after the view is destroyed, and
 * subclasses can override that hook. It also offers helpers that dim and restore the host
 * activity's window.
 */
package lover.heart.date.sweet.sweetdate.view.fragment

import android.os.Bundle
import android.view.View
import com.hwangjr.rxbus.RxBus
import com.trello.rxlifecycle2.components.support.RxFragment
import java.util.HashMap

/**
 * @Description BaseFragment.kt为app使用的Fragment基类
 */
 open class BaseFragment : RxFragment() {
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //注册事件
        RxBus.get().register(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        //解绑事件
        RxBus.get().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Overridable hook called from onDestroyView. In this class it does nothing while viewCache is
     * still null.
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * 将activity背景设置为半透明
     */
    fun dimWindow() {
        // Reads the host window's layout params, changes alpha and assigns them back, because the
        // window applies the new alpha only when the attributes are set again. With no activity or
        // window, every step is skipped.
        val lp = activity?.window?.attributes
        lp?.alpha=0.5f
        activity?.window?.attributes = lp
    }

    /**
     * 将activity背景恢复
     */
    fun restoreWindow() {
        // Mirrors dimWindow and returns the window to full opacity.
        val lp = activity?.window?.attributes
        lp?.alpha=1.0f
        activity?.window?.attributes = lp
    }

    private var viewCache:HashMap<Any,Any> ?= null
}
