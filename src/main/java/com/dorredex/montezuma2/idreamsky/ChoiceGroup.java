/*
 * Provides the Choice interface on top of an Android RadioGroup. Each element is one child button:
 * a CheckBox for MULTIPLE, otherwise a RadioButton. Element indices are child indices and size is
 * the child count. Image arguments are accepted but never stored, so getImage returns null for any
 * valid index. Every button shares one listener that calls notifyStateChanged on each check
 * change. One font is kept for the whole group.
 */
package com.dorredex.montezuma2.idreamsky;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class ChoiceGroup extends Item implements Choice {
    
    /**
     * Holds the element buttons; size, lookups, insertion and deletion all go through its
     * children.
     */
    protected RadioGroup rgGroup = new RadioGroup(AppCtrl.context);
    
    /**
     * A single instance is registered on every button, so any check change reports a state change
     * once per toggled button.
     */
    private class Internals implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            notifyStateChanged();

        }
        
    }
    
    protected int iType = 0;
    protected int iFitPolicy = 0;
    protected Internals internals = new Internals();
    protected Font fontAll = Font.getDefaultFont();
    
    public ChoiceGroup(String label, int choiceType, String[] stringElements,
            Image[] imageElements) {       
        
        if ((choiceType != Choice.EXCLUSIVE) && (choiceType != Choice.MULTIPLE)
                  && (choiceType != Choice.POPUP)) {
            throw new IllegalArgumentException();            
        }
        // The image array, when given, must have one entry per string. A null stringElements fails
        // with NullPointerException when its length is read.
        if ((imageElements != null) 
            && (imageElements.length != stringElements.length)) {
            throw new IllegalArgumentException();            
        }

        // Must be set before appending, because insert uses it to choose between CheckBox and
        // RadioButton.
        iType = choiceType;

        for (int i=0; i<stringElements.length; i++) {
            append(stringElements[i], imageElements == null ? null : imageElements[i]);            
        }
        
        this.setLabel(label);
        this.setMainView(rgGroup);
    }
    
    public ChoiceGroup(String label, int choiceType) {
        this(label, choiceType, new String[0], null);
    }

    @Override
    public int size() {
        return rgGroup.getChildCount();        
    }

    @Override
    public String getString(int elementNum) {
        if ((elementNum < 0) || (elementNum >= size())) {
            throw new IndexOutOfBoundsException();
        }
        TextView tv = (TextView) rgGroup.getChildAt(elementNum);
        return tv.getText().toString();
    }

    @Override
    public Image getImage(int elementNum) {
        if ((elementNum < 0) || (elementNum >= size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return null;
    }

    @Override
    public int append(String stringPart, Image imagePart) {
        insert(size(), stringPart, imagePart);
        return size()-1;
    }

    @Override
    public void insert(int elementNum, String stringPart, Image imagePart) {
        if (stringPart == null) {
            throw new NullPointerException();
        }
        // elementNum equal to size is allowed and appends at the end, which is how append works.
        if (elementNum < 0 || elementNum > size()) {
            throw new IndexOutOfBoundsException();
        }
        CompoundButton button;
        if (iType == Choice.MULTIPLE) {
            button = new CheckBox(AppCtrl.context);
        } else {
            button = new RadioButton(AppCtrl.context);
        }
        button.setText(stringPart);
        
        button.setOnCheckedChangeListener(internals);
        
        rgGroup.addView(button, elementNum);
    }

    @Override
    public void delete(int elementNum) {
        if (elementNum < 0 || elementNum >= size()) {
            throw new IndexOutOfBoundsException();
        }
        rgGroup.removeViewAt(elementNum);
    }

    @Override
    public void deleteAll() {
        rgGroup.removeAllViews();
    }

    /**
     * A fresh button is inserted at the index, which pushes the old one to elementNum+1, where it
     * is removed. The old button's checked state is not carried over.
     */
    @Override
    public void set(int elementNum, String stringPart, Image imagePart) {
        insert(elementNum, stringPart, imagePart);
        delete(elementNum+1);
    }

    @Override
    public boolean isSelected(int elementNum) {
        if (elementNum < 0 || elementNum >= size()) {
            throw new IndexOutOfBoundsException();
        }
        CompoundButton b = (CompoundButton) rgGroup.getChildAt(elementNum);
        return b.isChecked();
    }

    @Override
    public int getSelectedIndex() {
        // Returns the first checked index. It returns -1 for MULTIPLE, for an empty group or when
        // nothing is checked.
        if (iType == Choice.MULTIPLE || size() == 0) {
            return -1;
        }
        for (int i=0; i<size(); i++) {
            if (isSelected(i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSelectedFlags(boolean[] selectedArray_return) {
        if (selectedArray_return == null) {
            throw new NullPointerException();
        }
        if (selectedArray_return.length < size()) {
            throw new IllegalArgumentException();
        }
        int size = size();
        int selected = 0;
        // The assignment inside the condition records each element's state. Array slots past size
        // are cleared. With size 2, an array of length 4 and only element 1 checked, the array
        // becomes false, true, false, false and the method returns 1.
        for (int i=0; i < selectedArray_return.length; i++) {
            if ((i < size) && (selectedArray_return[i] = isSelected(i))) {
                selected++;
            } else {
                selectedArray_return[i] = false;
            }
        }
        return selected;
    }

    @Override
    public void setSelectedIndex(int elementNum, boolean selected) {
        if (elementNum < 0 || elementNum >= size()) {
            throw new IndexOutOfBoundsException();
        }
        
        CompoundButton b = (CompoundButton) rgGroup.getChildAt(elementNum);
        b.setChecked(selected);

    }

    @Override
    public void setSelectedFlags(boolean[] selectedArray) {
        if (selectedArray == null) {
            throw new NullPointerException();
        }
        if (selectedArray.length < size()) {
            throw new IllegalArgumentException();
        }
        
        // sel_pres turns true once any true flag is seen. For single-choice types the loop stops
        // at the first true, so later elements stay as they were. For example, false, true, true
        // unchecks 0, checks 1 and leaves 2 alone.
        boolean sel_pres = false;
        for (int i=0; i<size(); i++) {
            setSelectedIndex(i, selectedArray[i]);
            if (!sel_pres && !selectedArray[i]) {
                sel_pres = false;
            }
            else { 
                sel_pres = true;
            }
            if (iType != Choice.MULTIPLE) {                
                if(selectedArray[i]) {
                    break;
                }
            }
        }
        // A single-choice group whose array holds no true flag falls back to checking element 0.
        if (iType != Choice.MULTIPLE && !sel_pres && size() > 0) {
            setSelectedIndex(0, true);
        }

    }

    /**
     * The policy is validated and stored but not applied to the buttons.
     */
    @Override
    public void setFitPolicy(int fitPolicy) {
        if ((fitPolicy != Choice.TEXT_WRAP_DEFAULT)
                 && (fitPolicy != Choice.TEXT_WRAP_ON)
                 && (fitPolicy != Choice.TEXT_WRAP_OFF)) {
               throw new IllegalArgumentException();
           }
           iFitPolicy = fitPolicy;
    }

    @Override
    public int getFitPolicy() {
        return iFitPolicy;
    }

    /**
     * The font is shared by all elements; the index is only range-checked. getFont returns it for
     * any index without a check.
     */
    @Override
    public void setFont(int elementNum, Font font) {
        if ((elementNum < 0) || (elementNum >= size())) {
            throw new IndexOutOfBoundsException();
        }
        fontAll = font;
    }

    @Override
    public Font getFont(int elementNum) {
        return fontAll;
    }

}
