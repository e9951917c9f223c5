/*
 * Shows an Image inside an Android ImageView, which becomes the main view of the inherited item
 * layout below the optional label.
 */
package com.dorredex.montezuma2.idreamsky;

import android.widget.ImageView;

public class ImageItem extends Item {

	protected ImageView imgImageView = new ImageView(AppCtrl.context);
	protected Image imgImage = null;
	protected String strAltText = null;
    protected int iAppearanceMode = 0;


    public ImageItem(String strLabel, Image imgImage, int iLayout, String strAltText, int iAppearanceMode) {
        super();
        
        // Only PLAIN, HYPERLINK and BUTTON are accepted; any other mode throws
        // IllegalArgumentException.
        if ((iAppearanceMode != PLAIN) && (iAppearanceMode != HYPERLINK) && (iAppearanceMode != BUTTON))
        	throw new IllegalArgumentException();

        this.iAppearanceMode = iAppearanceMode;
        this.strAltText = strAltText;

        setLabel(strLabel);
        setImage(imgImage);
        setLayout(iLayout);
        setMainView(imgImageView);
    }

    public ImageItem(String strLabel, Image imgImage, int iLayout, String strAltText) {
        // The four-argument form defaults the appearance mode to PLAIN.
        this(strLabel, imgImage, iLayout, strAltText, PLAIN);
    }

    public Image getImage() {
        return imgImage;
    }

    public void setImage(Image imgImage) {
        this.imgImage = imgImage;
        // A null image clears the view's bitmap instead of failing.
        if (imgImage == null)
        	imgImageView.setImageBitmap(null);
        else
        	imgImageView.setImageBitmap(imgImage.bitmap);
    }

    public String getAltText() {
    	return strAltText;
    }

    public void setAltText(String strAltText) {
    	this.strAltText = strAltText;
    }

    public int getAppearanceMode() {
    	return iAppearanceMode;
    }

}
