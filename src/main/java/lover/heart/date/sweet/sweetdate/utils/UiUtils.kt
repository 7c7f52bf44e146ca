package lover.heart.date.sweet.sweetdate.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.zyyoona7.popup.EasyPopup
import lover.heart.date.sweet.sweetdate.coin.BillingRepository
import lover.heart.date.sweet.sweetdate.model.Girl

/**
 * Shared view helpers. Their views are built in code, so they need no layout of their own.
 * Callers use both UiUtils.x and UiUtils.instance.x; both are this object.
 */
object UiUtils {

    val instance: UiUtils
        get() = this

    /**
     * Fills a Google native ad view with the ad's icon, headline, body and call to action (any of
     * them may be missing) and binds the ad to it. Earlier content of the view is replaced.
     */
    fun bindNativeAd(ad: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        val context = adView.context
        adView.removeAllViews()
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.setBackgroundColor(Color.WHITE)
        column.setPadding(dp(context, 12), dp(context, 12), dp(context, 12), dp(context, 12))

        val icon = ImageView(context)
        ad.icon?.drawable?.let { icon.setImageDrawable(it) }
        icon.visibility = if (ad.icon == null) View.GONE else View.VISIBLE
        column.addView(icon, LinearLayout.LayoutParams(dp(context, 48), dp(context, 48)))

        val headline = text(context, ad.headline, 18f, Color.BLACK)
        headline.setTypeface(headline.typeface, Typeface.BOLD)
        column.addView(headline)
        val body = text(context, ad.body, 14f, Color.DKGRAY)
        column.addView(body)

        val action = Button(context)
        action.text = ad.callToAction
        action.visibility = if (ad.callToAction.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        column.addView(action)

        adView.addView(column, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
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
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setBackgroundColor(Color.WHITE)
        row.setPadding(dp(context, 20), dp(context, 20), dp(context, 20), dp(context, 20))
        row.addView(ProgressBar(context))
        if (msg.isNotEmpty()) {
            val label = text(context, msg, 14f, Color.BLACK)
            label.setPadding(dp(context, 12), 0, 0, 0)
            row.addView(label)
        }
        val dialog = Dialog(context)
        dialog.setContentView(row)
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    /**
     * Builds (does not show) the popup for a paid action: title is the price text, buyName the
     * cost key. OK runs clickListener when the coins cover buyName, otherwise it starts buying the
     * first coin package; each package row buys that package. Purchases go through a
     * BillingRepository that reports to buyCallBack. Any choice closes the popup, and closing calls
     * dismissListener.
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

        val column = LinearLayout(activity)
        column.orientation = LinearLayout.VERTICAL
        column.setBackgroundColor(Color.WHITE)
        column.setPadding(dp(activity, 20), dp(activity, 16), dp(activity, 20), dp(activity, 16))
        val titleView = text(activity, title, 18f, Color.BLACK)
        titleView.gravity = Gravity.CENTER
        column.addView(titleView)

        val packages = BillingRepository.SkuModelCache.modelList.distinctBy { it.id }
        for (model in packages) {
            val row = Button(activity)
            row.text = "${model.title}  ${model.btn}"
            row.setOnClickListener {
                popup.dismiss()
                billing.queryProduct(model.id)
            }
            column.addView(row)
        }

        val ok = Button(activity)
        ok.text = "OK"
        ok.setOnClickListener { v ->
            popup.dismiss()
            if (AppConfigManager.instance.canAfford(buyName)) {
                clickListener.onClick(v)
            } else if (packages.isNotEmpty()) {
                billing.queryProduct(packages[0].id)
            }
        }
        column.addView(ok)

        popup.setContentView(column)
            .setFocusAndOutsideEnable(true)
            .setOnDismissListener(dismissListener)
            .apply()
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

    private fun text(context: Context, value: String?, sizeSp: Float, color: Int): TextView {
        val view = TextView(context)
        view.text = value
        view.textSize = sizeSp
        view.setTextColor(color)
        return view
    }

    private fun dp(context: Context, value: Int): Int =
        (value * context.resources.displayMetrics.density + 0.5f).toInt()
}
