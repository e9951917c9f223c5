/*
 * A Screen that keeps only a title and an alert type, both set at construction. Both timeout
 * getters always return FOREVER. The text, image and indicator getters always return null. Every
 * setter except setTitle, including setType, does nothing.
 */
package com.dorredex.montezuma2.idreamsky;

public class Alert extends Screen {
    
    public static final int FOREVER = -2;
    
    public static final Command DISMISS_COMMAND = new Command("", 4, 0);
    
    private AlertType type = null;
    
    /**
     * Only the title and the type are kept; the text and image arguments are not stored. The
     * one-argument form passes null for all three.
     */
    public Alert(String title, String alertText, Image alertImage, AlertType alertType) {
        setTitle(title);
        
        type = alertType;
    }
    
    public Alert(String title) {
        this(title, null, null, null);
    }

    public int getDefaultTimeout() {
        return FOREVER;
    }

    public int getTimeout() {
        return FOREVER;
    }

    public void setTimeout(int time) {
        
    }

    public AlertType getType() {
        return type;
    }

    public void setType(AlertType type) {
        
    }

    public String getString() {
        return null;
    }

    public void setString(String str) {
        
    }

    public Image getImage() {
        return null;
    }

    public void setImage(Image img) {
        
    }

    public void setIndicator(Gauge indicator) {
        
    }

    public Gauge getIndicator() {
        return null;
    }

    public void addCommand(Command cmd) {
        
    }

    public void removeCommand(Command cmd) {
        
    }

    public void setCommandListener(CommandListener l) {
        
    }

}
