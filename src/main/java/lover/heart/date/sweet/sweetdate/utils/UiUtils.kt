package lover.heart.date.sweet.sweetdate.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.videochat.dateu.R
import com.zyyoona7.popup.EasyPopup
import lover.heart.date.sweet.sweetdate.coin.BillingRepository
import lover.heart.date.sweet.sweetdate.coin.CoinAdapter
import lover.heart.date.sweet.sweetdate.model.AddCoinModel
import lover.heart.date.sweet.sweetdate.model.Girl

/**
 * Shared view helpers, each built from its own plain layout.
 */
object UiUtils {

    /**
     * Fills a Google native ad view with the ad's icon, headline, body and call to action (any of
     * them may be missing) and binds the ad to it. Earlier content of the view is replaced.
     */
    fun bindNativeAd(ad: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        adView.removeAllViews()
        LayoutInflater.from(adView.context).inflate(R.layout.native_ad_content, adView, true)
        val icon = adView.findViewById<ImageView>(R.id.ad_icon)!!
        ad.icon?.drawable?.let { icon.setImageDrawable(it) }
        icon.visibility = if (ad.icon == null) View.GONE else View.VISIBLE
        val headline = adView.findViewById<TextView>(R.id.ad_headline)!!
        headline.text = ad.headline
        val body = adView.findViewById<TextView>(R.id.ad_body)!!
        body.text = ad.body
        val action = adView.findViewById<Button>(R.id.ad_call_to_action)!!
        action.text = ad.callToAction
        action.visibility = if (ad.callToAction.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE

        adView.iconView = icon
        adView.headlineView = headline
        adView.bodyView = body
        adView.callToActionView = action
        adView.setNativeAd(ad)
    }

    /**
     * A small dialog with a spinner and msg (hidden when empty). It is only built; the caller shows it.
     */
    fun createLoadingDialog(context: Context, msg: String, cancelable: Boolean): Dialog {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.dialog_loading)
        val label = dialog.findViewById<TextView>(R.id.msg)!!
        label.text = msg
        label.visibility = if (msg.isEmpty()) View.GONE else View.VISIBLE
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    /**
     * Builds (does not show) the popup for a paid action: title is the price text, buyName the
     * cost key. OK runs clickListener when the coins cover buyName, otherwise it starts buying the
     * first coin package; each package row buys that package. The packages are those of the
     * config in force. Purchases go through a BillingRepository that reports to buyCallBack. Any
     * choice closes the popup, and closing calls dismissListener.
     */
    fun showBuyCoinsPopup(
        activity: Activity,
        girl: Girl?,
        pageName: String,
        title: String,
        buyName: String,
        clickListener: View.OnClickListener,
        dismissListener: PopupWindow.OnDismissListener,
        buyCallBack: BillingRepository.BuyCallBack
    ): EasyPopup {
        val billing = BillingRepository(buyCallBack, activity, pageName)
        billing.popEnabled = true
        billing.startConnection()
        val popup = EasyPopup.create()
            .setContentView(activity, R.layout.popu_buy_coins)
            .setFocusAndOutsideEnable(true)
            .setOnDismissListener(dismissListener)
            .apply()
        popup.findViewById<TextView>(R.id.buy_title)!!.text = title

        val packages = ArrayList(BillingRepository.SkuModelCache.modelList)
        popup.findViewById<RecyclerView>(R.id.coin_list)!!.adapter = CoinAdapter(2, packages, object : CoinAdapter.OnCoinAddListener {
            override fun onCoinAdded(model: AddCoinModel) {
                popup.dismiss()
                billing.queryProduct(model.id)
            }
        }, pageName)

        popup.findViewById<View>(R.id.ok)!!.setOnClickListener { v ->
            popup.dismiss()
            if (AppConfigManager.instance.canAfford(buyName)) {
                clickListener.onClick(v)
            } else if (packages.isNotEmpty()) {
                billing.queryProduct(packages[0].id)
            }
        }
        return popup
    }

    /**
     * Even gaps in a grid: spacing between the columns and rows and none at the outer edges.
     */
    class GridSpacingItemDecoration(private val spacing: Int, private val spanCount: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            if (position < 0) {
                return
            }
            val column = position % spanCount
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) {
                outRect.top = spacing
            }
        }
    }
}
