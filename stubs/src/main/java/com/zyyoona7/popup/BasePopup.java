// Stand-in for EasyPopup (com.zyyoona7:easypopup): BasePopup, a chainable wrapper of a real
// android.widget.PopupWindow: set the content and options, apply() builds the window, then show it
// at a location or next to an anchor view, optionally dimming the window behind it.
package com.zyyoona7.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.PopupWindow;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

@SuppressWarnings("unchecked")
public abstract class BasePopup<T extends BasePopup<T>> implements PopupWindow.OnDismissListener {
    private PopupWindow popupWindow;
    private Context context;
    private View contentView;
    private int layoutId;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean focusAndOutsideEnable = true;
    private boolean backgroundDimEnable;
    private float dimValue = 0.7f;
    private PopupWindow.OnDismissListener onDismissListener;
    private ColorDrawable dimDrawable;
    private ViewGroup dimmedView;

    protected T self() {
        return (T) this;
    }

    public T setContentView(Context context, @LayoutRes int layoutId) {
        this.context = context;
        this.contentView = null;
        this.layoutId = layoutId;
        return self();
    }

    public T setContentView(Context context, @LayoutRes int layoutId, int width, int height) {
        this.width = width;
        this.height = height;
        return setContentView(context, layoutId);
    }

    /** Whether a touch outside the popup (or the back key) dismisses it. */
    public T setFocusAndOutsideEnable(boolean focusAndOutsideEnable) {
        this.focusAndOutsideEnable = focusAndOutsideEnable;
        return self();
    }

    public T setBackgroundDimEnable(boolean backgroundDimEnable) {
        this.backgroundDimEnable = backgroundDimEnable;
        return self();
    }

    public T setDimValue(float dimValue) {
        this.dimValue = dimValue;
        return self();
    }

    public T setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.onDismissListener = listener;
        return self();
    }

    /** Builds the PopupWindow from the settings so far. */
    public T apply() {
        // Unlike the library's apply(), this one calls no hooks that let a subclass set its
        // attributes or find its views once the window is built.
        if (contentView == null) {
            if (layoutId == 0 || context == null) {
                throw new IllegalArgumentException("The content view is null, the layoutId=" + layoutId + ", context=" + context);
            }
            contentView = LayoutInflater.from(context).inflate(layoutId, null);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView, width, height);
            popupWindow.setOnDismissListener(this);
        } else {
            popupWindow.setContentView(contentView);
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
        }
        if (focusAndOutsideEnable) {
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            // A touch outside does not dismiss it.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(null);
        }
        return self();
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public View getContentView() {
        return popupWindow != null ? popupWindow.getContentView() : contentView;
    }

    public <V extends View> V findViewById(@IdRes int viewId) {
        View content = getContentView();
        return content == null ? null : (V) content.findViewById(viewId);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        ensureApplied();
        dimBehind(parent);
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void showAsDropDown(View anchor, int offsetX, int offsetY) {
        ensureApplied();
        dimBehind(anchor);
        popupWindow.showAsDropDown(anchor, offsetX, offsetY);
    }

    /**
     * Places the popup against the anchor: yGravity CENTER 0, ABOVE 1, BELOW 2, ALIGN_TOP 3,
     * ALIGN_BOTTOM 4; xGravity CENTER 0, LEFT 1, RIGHT 2, ALIGN_LEFT 3, ALIGN_RIGHT 4.
     */
    public void showAtAnchorView(View anchor, int yGravity, int xGravity) {
        ensureApplied();
        int x = 0;
        int y = 0;
        View content = popupWindow.getContentView();
        content.measure(spec(width), spec(height));
        int w = content.getMeasuredWidth();
        int h = content.getMeasuredHeight();
        int aw = anchor.getWidth();
        int ah = anchor.getHeight();
        switch (yGravity) {
            case 1: y += -(ah + h); break;
            case 3: y += -ah; break;
            case 4: y += -h; break;
            case 2: break;
            default: y += -(ah + h) / 2; break;
        }
        switch (xGravity) {
            case 1: x += -w; break;
            case 2: x += aw; break;
            case 4: x += aw - w; break;
            case 3: break;
            default: x += (aw - w) / 2; break;
        }
        showAsDropDown(anchor, x, y);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        if (dimmedView != null && dimDrawable != null) {
            dimmedView.getOverlay().remove(dimDrawable);
        }
        dimmedView = null;
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    private void ensureApplied() {
        if (popupWindow == null) {
            apply();
        }
    }

    private static int spec(int size) {
        return size >= 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    private void dimBehind(View view) {
        if (!backgroundDimEnable || view == null) {
            return;
        }
        Context ctx = view.getContext();
        if (!(ctx instanceof Activity)) {
            return;
        }
        ViewGroup root = (ViewGroup) ((Activity) ctx).getWindow().getDecorView().getRootView();
        // The dim here is always black and covers the Activity's decor root, unlike the library,
        // which also takes a dim colour and a view to dim (setDimColor, setDimView).
        dimDrawable = new ColorDrawable(Color.BLACK);
        dimDrawable.setBounds(0, 0, root.getWidth(), root.getHeight());
        dimDrawable.setAlpha((int) (255 * dimValue));
        ViewGroupOverlay overlay = root.getOverlay();
        overlay.add(dimDrawable);
        dimmedView = root;
    }
}
