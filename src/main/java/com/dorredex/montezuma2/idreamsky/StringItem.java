/*
 * Form item that shows a label and a line of text in an Android TextView set as its main view, and
 * also keeps an appearance mode and a font.
 */
package com.dorredex.montezuma2.idreamsky;

import android.widget.TextView;

public class StringItem extends Item {
    protected TextView lblText = new TextView(AppCtrl.context);
    protected int iAppearanceMode = 0;
    protected Font fontCurr;

    public StringItem(String label, String text, int appearanceMode) {
        // Only modes 0, 1 and 2 are accepted; anything else throws before any field is set.
        if (appearanceMode != 0 && appearanceMode != 1 && appearanceMode != 2) {
            throw new IllegalArgumentException();
        }
        this.iAppearanceMode = appearanceMode;
        fontCurr = Font.getDefaultFont();

        setLabel(label);
        setText(text);

        setMainView(lblText);
    }

    public StringItem(String label, String text) {
        this(label, text, 0);
    }

    public String getText() {
        return lblText.getText().toString();
    }

    /**
     * notifyStateChanged runs on every change, including the first call made from the constructor.
     */
    public void setText(String text) {
        lblText.setText(text);
        notifyStateChanged();
    }

    public int getAppearanceMode() {
        return iAppearanceMode;
    }

    /**
     * null resets to the default font; the font is only stored and is not applied to the TextView
     * here.
     */
    public void setFont(Font font) {
        fontCurr = font == null ? Font.getDefaultFont() : font;
    }

    public Font getFont() {
        return fontCurr;
    }

}
