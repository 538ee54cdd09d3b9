/*
 * A dialog that hosts any caller layout on a white, rounded card. The constructor builds the card
 * container and sizes the window. setContentLayout inflates the caller's layout into the
 * container. getContentView returns its root so the caller can find and wire its views.
 */
package com.cn.belnotix.baselib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * A dialog whose whole content is a layout of the caller's (setContentLayout). The caller finds
 * the views through getContentView() and wires and dismisses the dialog itself. The content sits
 * on a white rounded card 85% of the screen wide.
 */
public class CommonDialog extends Dialog {
    private final FrameLayout container;
    private View contentView;

    public CommonDialog(Context context) {
        super(context);
        // Must come before setContentView, as the platform rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        container = new FrameLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // An 8 dp corner radius converted to pixels with the screen density.
        background.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        container.setBackground(background);
        setContentView(container);

        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the card's rounded corners show instead of a
            // square frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Sized after setContentView. The width is 85% of the screen and the height follows
            // the content.
            window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Inflates the layout as the dialog's content, replacing any earlier one.
     */
    public void setContentLayout(int layoutResId) {
        container.removeAllViews();
        // Inflating against the container without attaching keeps the layout root's own layout
        // params.
        contentView = LayoutInflater.from(getContext()).inflate(layoutResId, container, false);
        container.addView(contentView);
    }

    /**
     * The root of the layout given to setContentLayout, or null before it.
     */
    public View getContentView() {
        return contentView;
    }
}
