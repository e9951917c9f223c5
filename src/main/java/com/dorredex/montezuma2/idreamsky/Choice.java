/*
 * Declares the calls for a list of elements addressed by index. Each element pairs a string with
 * an image, and selection is read or set either one index at a time or for every element at once
 * through a boolean array.
 */
package com.dorredex.montezuma2.idreamsky;

/**
 * A list of string and image elements with a selection, as ChoiceGroup holds it.
 */
public interface Choice {

	/**
	 * Selection modes; the values are separate bits, so a mask can test them.
	 */
	int EXCLUSIVE = 1;
	int MULTIPLE = 2;
	int POPUP = 4;

	int TEXT_WRAP_DEFAULT = 0;
	int TEXT_WRAP_ON = 1;
	int TEXT_WRAP_OFF = 2;

	int size();

	String getString(int elementNum);

	Image getImage(int elementNum);

	int append(String stringPart, Image imagePart);

	void insert(int elementNum, String stringPart, Image imagePart);

	void delete(int elementNum);

	void deleteAll();

	void set(int elementNum, String stringPart, Image imagePart);

	boolean isSelected(int elementNum);

	int getSelectedIndex();

	int getSelectedFlags(boolean[] selectedArray_return);

	void setSelectedIndex(int elementNum, boolean selected);

	void setSelectedFlags(boolean[] selectedArray);

	void setFitPolicy(int fitPolicy);

	int getFitPolicy();

	void setFont(int elementNum, Font font);

	Font getFont(int elementNum);
}
