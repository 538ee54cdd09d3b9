/*
 * A self-built confirm dialog. Title, message and custom view each stay hidden until given
 * content. The button row's visibility follows setCancelable. The constructor builds the whole
 * view tree once. The setters only change text, visibility or the confirm listener, so they can be
 * called before or after show().
 */
package com.cn.belnotix.baselib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirm dialog built in code: an optional title, an optional message, an optional custom view
 * and a row with a 取消 button and a confirm button.
 * <p>
 * 取消 cancels the dialog. It is hidden while the dialog is not cancelable, so such a dialog can
 * only be left through the confirm button. The confirm button calls the confirm listener with
 * (this, DialogInterface.BUTTON_POSITIVE) and then dismisses the dialog.
 */
public class ConfirmDialog extends Dialog {
    /**
     * Fixed colours, independent of the app theme.
     */
    private static final int COLOR_TITLE = 0xFF333333;
    private static final int COLOR_MESSAGE = 0xFF666666;
    private static final int COLOR_CANCEL = 0xFF999999;
    private static final int COLOR_CONFIRM = 0xFF1E88E5;
    private static final int COLOR_DIVIDER = 0xFFE5E5E5;

    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout customContainer;
    private final TextView cancelButton;
    private final View buttonDivider;
    private final TextView confirmButton;
    /**
     * May stay null; the confirm button then only dismisses.
     */
    private DialogInterface.OnClickListener confirmListener;

    public ConfirmDialog(Context context) {
        super(context);
        // Must precede setContentView, which adds the window content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        root.setBackground(background);

        titleView = new TextView(context);
        titleView.setTextColor(COLOR_TITLE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(dp(20), dp(20), dp(20), 0);
        // Hidden until setTitle gives it text, so an untitled dialog leaves no empty gap.
        titleView.setVisibility(View.GONE);
        root.addView(titleView, matchWrap());

        messageView = new TextView(context);
        messageView.setTextColor(COLOR_MESSAGE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(dp(20), dp(12), dp(20), 0);
        messageView.setVisibility(View.GONE);
        root.addView(messageView, matchWrap());

        customContainer = new FrameLayout(context);
        customContainer.setPadding(dp(20), dp(12), dp(20), 0);
        customContainer.setVisibility(View.GONE);
        root.addView(customContainer, matchWrap());

        View line = new View(context);
        line.setBackgroundColor(COLOR_DIVIDER);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // A 1 px horizontal rule, 20 dp below the last visible content block.
        lineParams.topMargin = dp(20);
        root.addView(line, lineParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The button row is a fixed 48 dp high.
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        cancelButton = button(context, "取消", COLOR_CANCEL);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() runs any cancel listener and then dismisses, so callers can tell
                // cancelling from confirming.
                cancel();
            }
        });
        buttons.addView(cancelButton, weighted());

        buttonDivider = new View(context);
        buttonDivider.setBackgroundColor(COLOR_DIVIDER);
        // A 1 px vertical line between the two buttons, hidden together with 取消.
        buttons.addView(buttonDivider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));

        confirmButton = button(context, "确定", COLOR_CONFIRM);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    // The listener runs before dismiss, so it can still read a custom view. It
                    // cannot keep the dialog open, because dismiss always follows.
                    confirmListener.onClick(ConfirmDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                dismiss();
            }
        });
        buttons.addView(confirmButton, weighted());

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Sized after setContentView. The width is 80% of the screen and the height follows
            // the content.
            window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Shown above the message; an empty title hides the line. setTitle(int) of Dialog lands here
     * too.
     */
    @Override
    public void setTitle(CharSequence title) {
        setTextOrHide(titleView, title);
    }

    public void setMessage(String message) {
        setTextOrHide(messageView, message);
    }

    /**
     * Shown below the message, e.g. an EditText whose text the confirm listener reads.
     */
    public void setCustomView(View view) {
        // Any earlier custom view is removed first, so at most one is shown.
        customContainer.removeAllViews();
        if (view != null) {
            customContainer.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            customContainer.setVisibility(View.VISIBLE);
        } else {
            customContainer.setVisibility(View.GONE);
        }
    }

    public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
        confirmListener = listener;
    }

    /**
     * Also renames the confirm button (default 确定).
     */
    public void setOnConfirmListener(String buttonText, DialogInterface.OnClickListener listener) {
        // Only the confirm button's label changes; 取消 keeps its text.
        confirmButton.setText(buttonText);
        confirmListener = listener;
    }

    /**
     * A dialog that is not cancelable has no 取消 button either.
     */
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // Both buttons carry weight 1, so with 取消 and the divider gone the confirm button fills
        // the row. Dialogs start cancelable, so both buttons show by default.
        cancelButton.setVisibility(flag ? View.VISIBLE : View.GONE);
        buttonDivider.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    private void setTextOrHide(TextView view, CharSequence text) {
        view.setText(text);
        // Null and "" both hide the view.
        view.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.GONE);
    }

    private TextView button(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        TypedValue ripple = new TypedValue();
        // Uses the theme's pressed-state background when it resolves to a resource; otherwise the
        // button has no background.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true)
                && ripple.resourceId != 0) {
            button.setBackgroundResource(ripple.resourceId);
        }
        return button;
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static LinearLayout.LayoutParams weighted() {
        // Zero width plus weight 1 splits the row equally among the visible weighted buttons.
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
    }

    private int dp(float value) {
        // Rounds half up. Example: at density 2.625, 20 dp gives 52.5 + 0.5, cut to 53 px.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
