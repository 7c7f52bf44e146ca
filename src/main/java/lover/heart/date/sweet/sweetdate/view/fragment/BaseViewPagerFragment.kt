/*
 * Base class for ViewPager fragments that turns setUserVisibleHint calls and view creation into
 * onFirstVisible and onFragmentVisibleChange callbacks for subclasses. State is reset in onCreate
 * and onDestroy, and rootView is cleared in onDestroyView. A visibility hint that arrives before
 * the view exists is therefore ignored and later replayed by onViewCreated. onFirstVisible runs
 * once per create cycle and also sends a first_screen_view analytics event keyed by getPageName.
 */
package lover.heart.date.sweet.sweetdate.view.fragment

import android.os.Bundle
import android.view.View
import com.umeng.analytics.MobclickAgent
import java.util.HashMap

abstract class BaseViewPagerFragment : BaseFragment() {
    companion object {
        private val TAG = "BaseViewPagerFragment"
    }

    /**
     * True until onFirstVisible has run, and set back to true only by resetState.
     */
    private var isFirstLoad = false
    private var needsViewRestore = false
    /**
     * Records whether the last reported change was visible, so a hidden callback only ever follows
     * a shown one.
     */
    private var isShown = false
    private var rootView: View? = null
    private var cachedViews: HashMap<Any,Any> ?= null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resetState()
    }

    override fun onDestroy() {
        super.onDestroy()
        resetState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        var view = view
        // rootView is cleared when the view is destroyed, so each new view replays the visible
        // state.
        if (rootView == null) {
            rootView = view
            if (userVisibleHint) {
                if (isFirstLoad) {
                    onFirstVisible()
                    isFirstLoad = false
                }
                onFragmentVisibleChange(true)
                isShown = true
            }
        }
        // rootView is the view just created, since onDestroyView cleared the one before it
        if (needsViewRestore) {
            view = rootView!!
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (rootView == null) {
            // Until the view exists, super only stores the hint, and onViewCreated reads
            // userVisibleHint to replay it.
            return
        }
        if (isFirstLoad && isVisibleToUser) {
            onFirstVisible()
            isFirstLoad = false
        }

        if (isVisibleToUser) {
            onFragmentVisibleChange(true)
            isShown = true
        } else if (isShown) {
            isShown = false
            onFragmentVisibleChange(false)
        }
    }

    /**
     * 在这里实现Fragment数据的缓加载.
     *
     * @param isVisible The fragment is visible for the user and the UI is initialized.
     */

    protected open fun onFragmentVisibleChange(isVisible: Boolean) {
        getPageName()
    }

    /**
     * The Fragment is visible for the first time.
     */
    protected open fun onFirstVisible() {
        reportFirstScreenView()
        getPageName()
    }

    protected abstract fun getPageName(): String

    /**
     * Called from both onCreate and onDestroy, so a re-created instance starts a fresh
     * first-visible cycle.
     */
    private fun resetState() {
        isFirstLoad = true
        isShown = false
        rootView = null
        needsViewRestore = true
    }


    override fun onDestroyView() {
        super.onDestroyView()
        rootView = null
        clearViewCache()
    }

    override fun clearViewCache() {
        cachedViews?.clear()
    }

    private fun reportFirstScreenView() {
        val keyValueMap = HashMap<String,String>()
        keyValueMap["Screen Name"] = getPageName()
        keyValueMap["page_url"] = getPageName()
        keyValueMap["page"] = getPageName()


        // Posts the event through MobclickAgent with the same page name stored under three keys.
        MobclickAgent.onEvent(activity,"first_screen_view",keyValueMap)
    }
}
