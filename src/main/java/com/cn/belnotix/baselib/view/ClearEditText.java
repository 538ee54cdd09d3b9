/*
 * An EditText with a clear icon in its right compound-drawable slot. init decides once whether the
 * icon is used at all. updateClearIcon shows or hides it from focus, enabled state and text
 * length, and runs after every focus or text change. onTouchEvent turns a tap on the icon into
 * clearing the text. When clearIcon stays null, all of this is inert and the field behaves as a
 * plain EditText.
 */
package com.cn.belnotix.baselib.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An EditText that shows a clear icon at its right end while it has focus and text; tapping the
 * icon empties the field. When the layout gives the field its own right drawable, that drawable
 * is kept and no clear icon is shown.
 */
public class ClearEditText extends AppCompatEditText {
    /**
     * Stays null when the layout sets its own right or end drawable; null disables the icon, its
     * updates and the tap handling.
     */
    private Drawable clearIcon;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Both the absolute and the relative end slot are checked, so either form of a layout's
        // own drawable wins.
        if (getCompoundDrawables()[2] != null || getCompoundDrawablesRelative()[2] != null) {
            return;
        }
        clearIcon = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        if (clearIcon != null) {
            // Sized from the text. Example: 14 px text gives 16.8, cut to 16 px. Bounds must be
            // set because setCompoundDrawables draws with the bounds as given.
            int size = (int) (getTextSize() * 1.2f);
            clearIcon.setBounds(0, 0, size, size);
        }
        updateClearIcon();
    }

    private void updateClearIcon() {
        // Also reached from super's constructor, before init() has run.
        if (clearIcon == null) {
            return;
        }
        boolean visible = isFocused() && isEnabled() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // The drawables are replaced only when visibility actually changes, not on every
        // keystroke.
        if ((drawables[2] != null) != visible) {
            // The left, top and bottom drawables are passed back unchanged.
            setCompoundDrawables(drawables[0], drawables[1], visible ? clearIcon : null, drawables[3]);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight covers the icon and its padding, so a touch anywhere in that right
        // strip counts.
        if (clearIcon != null && getCompoundDrawables()[2] == clearIcon
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            // The text is cleared only on release. Down and move events are still consumed, so the
            // cursor never jumps to the icon.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
