package com.dorredex.montezuma2.idreamsky;

/**
 * An image whose bitmap is tracked as a texture record in GraphicsOGL.activeTextures; textureID -1
 * marks a record with no texture ID yet.
 */
public class ImageOGL extends Image {
    private static final String DEBUG_TAG = "IMAGE_OGL";

    // The width and height of the bitmap.
    protected int width = 0;
    protected int height = 0;

    protected int texWidth = 0;
    protected int texHeight = 0;

    protected GraphicsOGL.TextureInfo textureInfo = null;


    protected final void init() {
        super.init();

        textureInfo = new GraphicsOGL.TextureInfo(-1, bitmap);
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();

        // Add the texture to the vector of managed textures
        synchronized (GraphicsOGL.activeTextures) {
            GraphicsOGL.activeTextures.addElement(textureInfo);
        }
    }

    protected void finalize() {
        if (textureInfo != null) {
            // Add the texture ID to the vector of deleted textures
            if (textureInfo.textureID > -1) {
                GraphicsOGL.queueTextureToDelete(textureInfo.textureID);
            }

            // Remove from the vector of managed textures
            synchronized (GraphicsOGL.activeTextures) {
                GraphicsOGL.activeTextures.removeElement(textureInfo);
            }
        }

        // Recycle the bitmap
        if (bitmap != null) {
            bitmap.recycle();
            // Nulling the bitmap keeps a second pass from recycling it again.
            bitmap = null;
        }
    }

    public String toString() {
        return textureInfo == null ? "null" : "'" + filename + "': texID=" + textureInfo.textureID + " bitmap=" + textureInfo.textureBitmap;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

}
