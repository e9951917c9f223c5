/*
 * Shows a titled screen holding one text field, created with a null label and added to the
 * screen's layout. Every other method forwards to that field, so its size limit, constraints and
 * exceptions apply unchanged.
 */
package com.dorredex.montezuma2.idreamsky;

//==============================================================================
public class
TextBox extends Screen
{

	protected TextField textField = null;

	// Methods
	public
	TextBox(String title, String text, int maxSize, int constraints)
	{
		super();

		this.setTitle(title);

		// Any bad maxSize or over-long text throws IllegalArgumentException from the field's
		// constructor, after the title has already been set.
		textField = new TextField(null, text, maxSize, constraints);
		this.layoutScreen.addView(textField.getView());
	}

	public String
	getString()
	{
		return textField.getString();
	}

	public void
	setString(String text)
	{
		textField.setString(text);
	}

	public int
	getChars(char[] data)
	{
		return textField.getChars(data);
	}

	public void
	setChars(char[] data, int offset, int length)
	{
		textField.setChars(data, offset, length);
	}

	public void
	insert(String src, int position)
	{
		textField.insert(src, position);
	}

	public void
	insert(char[] data, int offset, int length, int position)
	{
		textField.insert(data, offset, length, position);
	}

	public void
	delete(int offset, int length)
	{
		textField.delete(offset, length);
	}

	public int
	getMaxSize()
	{
		return textField.getMaxSize();
	}

	public int
	setMaxSize(int maxSize)
	{
		return textField.setMaxSize(maxSize);
	}

	public int
	size()
	{
		return textField.size();
	}

	public int
	getCaretPosition()
	{
		return textField.getCaretPosition();
	}

	public void
	setConstraints(int constraints)
	{
		textField.setConstraints(constraints);
	}

	public int
	getConstraints()
	{
		return textField.getConstraints();
	}

	public void
	setInitialInputMode(String characterSubset)
	{
		textField.setInitialInputMode(characterSubset);
	}
}
