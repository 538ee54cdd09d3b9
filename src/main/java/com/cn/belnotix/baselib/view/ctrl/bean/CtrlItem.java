/*
 * Holds one menu or list entry: the display text, an optional value and a checked flag that can
 * change after construction. toString prints all three fields, which suits logging.
 */
package com.cn.belnotix.baselib.view.ctrl.bean;

public class CtrlItem {
    private String text;
    private Object value;
    private boolean checked;

    public String getText() {
        return text;
    }

    /**
     * Needs a value from the two-argument constructor; the one-argument constructor leaves it
     * null, and then this call throws NullPointerException.
     */
    public String getValue() {
        return value.toString();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public CtrlItem(String text) {
        this.text = text;
    }

    public CtrlItem(String text, Object value) {
        this.text = text;
        this.value = value;
    }

    @Override
    public String toString() {
        return "CtrlItem{" +
                "text='" + text + '\'' +
                ", value='" + value + '\'' +
                ", isChecked=" + checked +
                '}';
    }
}
