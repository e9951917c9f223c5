/*
 * Base for form items, each backed by a vertical LinearLayout that holds an optional label
 * TextView at child 0 and one main view after it. setLabel and setMainView keep that order, and
 * getLabel and getMainView find their views by checking whether child 0 is the label. setLayout
 * turns the layout flags into Android gravity for the TextView children. Commands are kept without
 * duplicates, and notifyStateChanged forwards to the container's item state listener.
 */
package com.dorredex.montezuma2.idreamsky;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

public abstract class Item {

    public static final int LAYOUT_CENTER       = 0x0003;
    public static final int LAYOUT_DEFAULT      = 0x0000;

    public static final int LAYOUT_LEFT         = 0x0001;
    public static final int LAYOUT_RIGHT        = 0x0002;

    public static final int LAYOUT_2            = 0x4000;

    public static final int LAYOUT_TOP          = 0x0010;
    public static final int LAYOUT_BOTTOM       = 0x0020;
    public static final int LAYOUT_VCENTER      = 0x0030;

    public static final int LAYOUT_NEWLINE_AFTER    = 0x0200;
    public static final int LAYOUT_NEWLINE_BEFORE   = 0x0100;

    public static final int LAYOUT_SHRINK       = 0x0400;
    public static final int LAYOUT_EXPAND       = 0x0800;

    public static final int LAYOUT_VSHRINK      = 0x1000;
    public static final int LAYOUT_VEXPAND      = 0x2000;

    public static final int PLAIN   = 0x0000;
    public static final int HYPERLINK   = 0x0001;
    public static final int BUTTON   = 0x0002;


	protected LinearLayout linearLayout = new LinearLayout(AppCtrl.context);
	protected TextView lblLabel = new TextView(AppCtrl.context);

	protected int iLayout = LAYOUT_DEFAULT;
    protected int iGravity = 0x00000000;

	protected Vector vCommands = new Vector();
	protected ItemCommandListener itemCommandListener = null;
	protected Command commandDefault = null;

	protected Screen container = null;


    protected Item() {
    	linearLayout.setTag(this);
    	linearLayout.setOrientation(LinearLayout.VERTICAL);
    	linearLayout.setGravity(Gravity.TOP);
    	linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	lblLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	// Applies the default layout; no children exist yet, so this only resets iGravity.
    	setLayout(iLayout);
    }

	protected View getView() {
		return linearLayout;
	}

	protected void setMainView(View view) {
    	// The main view sits at index 1 when the label is attached, otherwise at index 0.
    	int iLabelIndex = (linearLayout.getChildAt(0) == lblLabel) ? 1 : 0;

    	// An existing main view is replaced unless it is the same view; with no main view yet, the
    	// new one is simply inserted.
    	if (linearLayout.getChildCount() == iLabelIndex + 1) {
    		if (linearLayout.getChildAt(iLabelIndex) == view)
    			return;
    		linearLayout.removeViewAt(iLabelIndex);
    	}

    	linearLayout.addView(view, iLabelIndex);
    }

	protected View getMainView() {
    	int iLabelIndex = (linearLayout.getChildAt(0) == lblLabel) ? 1 : 0;
    	return linearLayout.getChildAt(iLabelIndex);
    }

    public void setLabel(String strText) {
    	// Labels cannot be changed while the item is in an Alert.
    	if ((container != null) && (container instanceof Alert))
    		throw new IllegalStateException();
    	lblLabel.setText(strText);
    	// The text is always set on the TextView, but a null label detaches it and a non-null
    	// label reattaches it at index 0.
    	if ((strText == null) && (linearLayout.getChildAt(0) == lblLabel))
			linearLayout.removeViewAt(0);
		else if ((strText != null) && (linearLayout.getChildAt(0) != lblLabel))
			linearLayout.addView(lblLabel, 0);
    }

    public String getLabel() {
    	return linearLayout.getChildAt(0) == lblLabel ? lblLabel.getText().toString() : null;
    }

    public int getLayout() {
        return iLayout;
    }

    public void setLayout(int iLayout) {
    	this.iLayout = iLayout;
    	iGravity = 0;
    	// LAYOUT_CENTER is LEFT and RIGHT combined, so the full mask is tested first: 0x0003 gives
    	// CENTER_HORIZONTAL, 0x0001 gives LEFT; VCENTER likewise combines TOP and BOTTOM.
    	if ((iLayout & LAYOUT_CENTER) == LAYOUT_CENTER)
    	    iGravity |= Gravity.CENTER_HORIZONTAL;
    	else if ((iLayout & LAYOUT_LEFT) != 0)
    	    iGravity |= Gravity.LEFT;
    	else if ((iLayout & LAYOUT_RIGHT) != 0)
    	    iGravity |= Gravity.RIGHT;

    	if ((iLayout & LAYOUT_VCENTER) == LAYOUT_VCENTER)
    	    iGravity |= Gravity.CENTER_VERTICAL;
    	else if ((iLayout & LAYOUT_TOP) != 0)
    	    iGravity |= Gravity.TOP;
    	else if ((iLayout & LAYOUT_BOTTOM) != 0)
    	    iGravity |= Gravity.BOTTOM;
    	int iCount = linearLayout.getChildCount();
    	for (int i = 0; i < iCount; i++) {
    		View view = linearLayout.getChildAt(i);
    		// Gravity reaches the label and any TextView main view; other views keep their own.
    		if ((view != null) && (view instanceof TextView)) {
    			TextView lblLabel = (TextView)view;
				lblLabel.setGravity(iGravity);
    		}
    	}
    }

    public void addCommand(Command cmd) {
    	// A null command is rejected, and one already present by Vector.contains is not added
    	// again.
    	if (cmd == null)
    	    throw new NullPointerException();
    	if (!vCommands.contains(cmd))
    	    vCommands.addElement(cmd);
    }

    public void removeCommand(Command cmd) {
    	vCommands.removeElement(cmd);
    }

    public void setItemCommandListener(ItemCommandListener l) {
    	itemCommandListener = l;
    }

    public int getPreferredWidth() {
    	// Reports the current laid-out size, which is 0 before the view has been laid out.
    	return linearLayout.getWidth();
    }

    public int getPreferredHeight() {
    	return linearLayout.getHeight();
    }

    public void setPreferredSize(int iWidth, int iHeight) {
    // -1 is accepted and, like other values, is passed straight to the minimum size.
    if ((iWidth < -1) || (iHeight < -1))
        throw new IllegalArgumentException();
    linearLayout.setMinimumWidth(iWidth);
    linearLayout.setMinimumHeight(iHeight);
    }

    public int getMinimumWidth() {
        return getPreferredWidth();
    }

    public int getMinimumHeight() {
        return getPreferredHeight();
    }

    public void setDefaultCommand(Command cmd) {
        // A default command also joins the command list, while null clears only the default.
        if (cmd != null)
            addCommand(cmd);
        commandDefault = cmd;
    }

    public void notifyStateChanged() {
    	if ((container != null) && (container.itemStateListener != null))
    		container.itemStateListener.itemStateChanged(this);
    }

}
