package lover.heart.date.sweet.sweetdate.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.videochat.dateu.R
import lover.heart.date.sweet.sweetdate.chat.MsgListFragment
import lover.heart.date.sweet.sweetdate.chat.detail.ChatDetailActivity
import lover.heart.date.sweet.sweetdate.chat.detail.ChatFragment
import lover.heart.date.sweet.sweetdate.girl.SpinFragment
import lover.heart.date.sweet.sweetdate.hunt.MatchFragment
import lover.heart.date.sweet.sweetdate.view.NoScrollViewPager
import lover.heart.date.sweet.sweetdate.view.PagerFragmentAdapter
import lover.heart.date.sweet.sweetdate.view.fragment.BaseFragment

/**
 * Start destination of nav_product: the match, spin and message tabs in a swipe-less pager with a
 * tab bar. The launch path in its arguments picks the tab or opens a chat; "SHOW_MSG_LIST" on the
 * bus (BaseFragment registers it) shows the message tab.
 */
class HomeFragment : BaseFragment() {
    companion object {
        /** Argument keys: the launch path ("/match", "/messageChatList", "/message") and its author. */
        const val terminatePathKey = "terminatePath"
        const val authorIdKey = "authorId"

        private const val matchTab = 0
        private const val msgTab = 2
    }

    private var pager: NoScrollViewPager? = null
    private var tabs: List<TextView> = emptyList()
    /** The arguments are acted on once, not again when the view is rebuilt after back navigation. */
    private var pathHandled = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pages = arrayListOf<Fragment>(MatchFragment.newInstance(), SpinFragment.create(), MsgListFragment())
        pager = view.findViewById(R.id.home_pager)
        pager!!.adapter = PagerFragmentAdapter(childFragmentManager, pages)
        tabs = listOf<TextView>(view.findViewById(R.id.tab_match)!!, view.findViewById(R.id.tab_spin)!!,
                view.findViewById(R.id.tab_msg)!!)
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { selectTab(index) } }
        selectTab(pager!!.currentItem)
        if (!pathHandled) {
            pathHandled = true
            openPath(arguments?.getString(terminatePathKey), arguments?.getString(authorIdKey))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The match and spin tabs keep their views for reuse: they leave this pager, so the view
        // rebuilt after back navigation can take them.
        pager?.removeAllViews()
        pager = null
        tabs = emptyList()
    }

    private fun openPath(path: String?, authorId: String?) {
        when (path) {
            "/match" -> selectTab(matchTab)
            "/messageChatList" -> selectTab(msgTab)
            "/message" -> {
                val id = authorId?.toIntOrNull() ?: return
                val intent = Intent(activity, ChatDetailActivity::class.java)
                intent.putExtras(Bundle().apply { putInt(ChatFragment.argIdKey, id) })
                startActivity(intent)
            }
        }
    }

    private fun selectTab(index: Int) {
        pager?.currentItem = index
        tabs.forEachIndexed { i, tab ->
            tab.setTextColor(ContextCompat.getColor(tab.context, if (i == index) R.color.colorPrimary else R.color.text_grey))
        }
    }

    @Subscribe(tags = [Tag("SHOW_MSG_LIST")], thread = EventThread.MAIN_THREAD)
    fun showMsgList(msg: String) {
        selectTab(msgTab)
    }
}
