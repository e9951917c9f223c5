/*
 * Wraps an Android EditText as an item whose text operations check a maximum size and index bounds
 * before they edit the EditText's buffer. The constructor builds the EditText on the UI thread
 * through init, then setInputFilters turns the stored maximum size and constraint word into a
 * length filter, an Android input type and an enabled state. That step installs as the item's main
 * view either the bare EditText or, for phone numbers when the contacts permission is granted, a
 * row holding it and a picker button. setMaxSize and setConstraints rerun that step. An inner
 * listener reports text changes through notifyStateChanged and runs the contact pick in the
 * background.
 */
package com.dorredex.montezuma2.idreamsky;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.Contacts;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Vector;

//==============================================================================
public class
TextField extends Item
{
	/**
	 * The low 16 bits (CONSTRAINT_MASK) hold one mode from 0 to 5, and the higher values are
	 * single-bit flags OR'd onto it. For example, EMAILADDR | PASSWORD is 65537, which masks back
	 * to mode 1.
	 */
	public  static final int ANY               = 0;
	public  static final int CONSTRAINT_MASK    = 65535;
	public  static final int DECIMAL           = 5;
	public  static final int EMAILADDR         = 1;
	public  static final int INITIAL_CAPS_SENTENCE   = 2097152;
	public  static final int INITIAL_CAPS_WORD  = 1048576;
	public  static final int NON_PREDICTIVE     = 524288;
	public  static final int NUMERIC           = 2;
	public  static final int PASSWORD          = 65536;
	public  static final int PHONENUMBER       = 3;
	public  static final int SENSITIVE         = 262144;
	public  static final int UNEDITABLE        = 131072;
	public  static final int URL               = 4;
	
	/**
	 * Assigned only on the UI thread inside init. Every other member assumes it is non-null.
	 */
	protected android.widget.EditText txtEdit = null;
	/**
	 * Created lazily on the first phone-mode layout and reused on later calls.
	 */
	protected android.widget.Button btnPhoneBook = null;
	
	/**
	 * Enforced twice: by explicit checks before each programmatic edit, and by the LengthFilter
	 * for typed input.
	 */
	protected int iMaxSize = 0;
	protected int iConstraints = 0;
	
	/**
	 * One instance serves as both the text watcher and the button's click listener.
	 */
	protected Internals internals = new Internals();
	
	public
	TextField(String label, String text, int maxSize, int constraints)
	{
		super();
		// Checked before init, so bad arguments throw before any view is created. A null text
		// passes this check.
		if (maxSize < 1 || (text != null && text.length() > maxSize)) {
			throw new IllegalArgumentException();
		}

		init();
		
		setLabel(label);
		txtEdit.setText(text);
		// The listener is registered after the initial setText, so the starting text raises no
		// notifyStateChanged.
		txtEdit.addTextChangedListener(internals);
		
		iMaxSize = maxSize;
		iConstraints = constraints;
		// Must follow the two field assignments, since it reads both of them.
		setInputFilters();
	}
	
	public String
	getString()
	{
		return (txtEdit.getText().toString());
	}

	public void
	setString(String text)
	{
		if (text != null && text.length() > iMaxSize) {
			throw new IllegalArgumentException();
		}
		
		txtEdit.setText(text);
	}

	public int
	getChars(char[] data)
	{
		if (data == null) {
			throw new NullPointerException();
		}
		
		// Only the current text length is copied, starting at index 0. The array must be at least
		// that long, and any characters after it are left untouched.
		String strString = getString();		
		
		// should we really throw an ArrayIndexOutOfBoundsException?
		
		if (data.length < strString.length()) {
			throw new ArrayIndexOutOfBoundsException();
		}
		
		int i = 0;
		for (i = 0; i < strString.length(); i++) {
			data[i] = strString.charAt(i);
		}
		
		// The loop leaves i equal to the text length, so this returns the number of characters
		// copied.
		return (i);
	}

	public void
	setChars(char[] data, int offset, int length)
	{
		String strString = null;
		
		// A null array skips both checks and passes null on to setString.
		if (data != null) {
			if (	offset < 0 || offset > data.length ||
				length < 0 || offset + length > data.length)
			{
				throw new ArrayIndexOutOfBoundsException();
			}
			
			strString = String.valueOf(data, offset, length);
			
			if (strString.length() > iMaxSize) {
				throw new IllegalArgumentException();
			}
		}
		
		setString(strString);
	}

	public void
	insert(String src, int position)
	{
		if (src == null) {
			throw new NullPointerException();
		}
		
		// The check uses the sum of the lengths, so it applies even when position lies outside the
		// text. Position itself is checked only by the Editable.
		if (size() + src.length() > iMaxSize) {
			throw new IllegalArgumentException();
		}
		
		txtEdit.getText().insert(position, src);
	}

	public void
	insert(char[] data, int offset, int length, int position)
	{
		if (data == null) {
			throw new NullPointerException();
		}
		
		if (
			offset < 0 || offset > data.length ||
			length < 0 || offset + length > data.length)
		{
			throw new ArrayIndexOutOfBoundsException();
		}
		
		String strString = String.valueOf(data, offset, length);
		if (size() + strString.length() > iMaxSize) {
			throw new IllegalArgumentException();
		}
		
		txtEdit.getText().insert(position, strString);
	}

	public void
	delete(int offset, int length)
	{
		int size = size();
		
		// An empty range at the end is allowed. For example, with size 5, delete(5, 0) passes the
		// check and does nothing.
		if (offset < 0 || offset > size || length < 0 || offset + length > size) {
			throw new ArrayIndexOutOfBoundsException();
		}
		
		if (length > 0) {
			txtEdit.getText().delete(offset, offset + length);
		}
	}

	public int
	getMaxSize()
	{
		return (iMaxSize);
	}

	public int
	setMaxSize(int maxSize)
	{
		if (maxSize < 1) {
			throw new IllegalArgumentException();
		}
		
		iMaxSize = maxSize;
		
		// The new LengthFilter limits only later input. Text already longer than maxSize stays as
		// it is.
		setInputFilters();
		
		return (iMaxSize);
	}

	public int
	size()
	{
		// Every call converts the whole buffer to a String, and callers such as insert and delete
		// call it once per operation.
		return (getString().length());
	}
	
	public int
	getCaretPosition()
	{
		// Returns the selection start, so it is the caret's index when nothing is selected.
		return (txtEdit.getSelectionStart());
	}

	public void
	setConstraints(int constraints)
	{
		iConstraints = constraints;
		setInputFilters();
	}

	public int
	getConstraints()
	{
		return (iConstraints);
	}

	public void
	setInitialInputMode(String characterSubset)
	{
	}
	
	protected void
	setInputFilters()
	{
		boolean bEnabled = true;
		
		// Stays the EditText unless the phone branch replaces it with its row layout.
		View view = txtEdit;
		
		// An earlier phone mode holds the EditText and the button in a layout of its own. A view
		// takes one parent only, so that layout lets both go before they are placed again.
		if (txtEdit.getParent() != null && txtEdit.getParent() != linearLayout) {
			((ViewGroup) txtEdit.getParent()).removeAllViews();
		}
		
		Vector vInputFilters = new Vector();
		
		vInputFilters.addElement(
			new InputFilter.LengthFilter(iMaxSize)
		);
		
		int iInputType = InputType.TYPE_CLASS_TEXT;
		// Only the mode bits pick a case. An unknown mode matches no case and keeps the plain text
		// class.
		switch (iConstraints & CONSTRAINT_MASK) {
			case TextField.ANY:
				iInputType |= 0;
				break;
			case TextField.EMAILADDR:
				iInputType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				break;
			// Assigns rather than ORs, so the text class chosen above is replaced.
			case TextField.NUMERIC:
				iInputType = InputType.TYPE_CLASS_NUMBER |
					     InputType.TYPE_NUMBER_FLAG_SIGNED;
				break;
			case TextField.PHONENUMBER:
			{
				iInputType = InputType.TYPE_CLASS_PHONE;
				
				// Any failure in the permission lookup counts as a denial, which leaves the bare
				// EditText as the view.
				boolean bUseContactsButton = false;
				try {
					if (AppCtrl.context.getPackageManager().checkPermission(
						Manifest.permission.READ_CONTACTS,
						AppCtrl.context.getPackageName()
					) == PackageManager.PERMISSION_GRANTED)
					{
						bUseContactsButton = true;
					}
				} catch (Exception exc) {
					bUseContactsButton = false;
				}
				
				if (bUseContactsButton) {
					// A new row is built on every call, while the button is kept and moved into
					// it.
					LinearLayout ll = new LinearLayout(AppCtrl.context);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					
					// From another mode the EditText still sits in this item's layout.
					linearLayout.removeView(txtEdit);
					ll.addView(
						txtEdit,
						new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
	    						LinearLayout.LayoutParams.WRAP_CONTENT,
							1.0f
						)
					);
					
					if (btnPhoneBook == null) {
						btnPhoneBook = new android.widget.Button(AppCtrl.context);
						btnPhoneBook.setText(" . . . ");
						btnPhoneBook.setOnClickListener(internals);
					}
					ll.addView(
						btnPhoneBook,
						new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
	    						LinearLayout.LayoutParams.WRAP_CONTENT
						)
					);
					
					// From here the whole row, not only the EditText, becomes the item's main
					// view.
					view = ll;
				}
			}
			// falls through
			case TextField.URL:
				iInputType |= InputType.TYPE_TEXT_VARIATION_URI;
				break;
			case TextField.DECIMAL:
				iInputType = InputType.TYPE_CLASS_NUMBER |
					     InputType.TYPE_NUMBER_FLAG_SIGNED |
					     InputType.TYPE_NUMBER_FLAG_DECIMAL;
				break;
		}
		
		// Flags are applied after the switch, onto whatever class the mode chose. The password
		// flag replaces the mode's variation, as OR'd onto it it makes another one (onto URL's, a
		// visible password). Number and phone modes take the number class's password variation,
		// since the phone class has none.
		if ((iConstraints & PASSWORD) != 0) {
			// For example, DECIMAL | PASSWORD starts from number class with the signed and decimal
			// flags, and ends as number class with the password variation and both flags kept.
			iInputType = (iInputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
				? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
				: InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
					| (iInputType & InputType.TYPE_MASK_FLAGS);
		}

		// A disabled field is also made unfocusable below, so it can neither be edited nor take
		// focus.
		if ((iConstraints & UNEDITABLE) != 0) {
			bEnabled = false;
		}
		
		if ((iConstraints & SENSITIVE) != 0) {
		}

		if ((iConstraints & NON_PREDICTIVE) != 0) {
		}

		// The capitalization flags are OR'd after the password step, so they land on whichever
		// class it left.
		if ((iConstraints & INITIAL_CAPS_WORD) != 0) {
			iInputType |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
		}

		if ((iConstraints & INITIAL_CAPS_SENTENCE) != 0) {
			iInputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		}
		
		// Only the LengthFilter is collected, so the array always has one element, and setFilters
		// replaces any filters installed earlier.
		InputFilter[] f = new InputFilter[vInputFilters.size()];
		for (int i = 0; i < f.length; i++) {
			f[i] = (InputFilter) vInputFilters.elementAt(i);
		}
		txtEdit.setFilters(f);
				
		txtEdit.setEnabled(bEnabled);
		txtEdit.setFocusable(bEnabled);
		txtEdit.setInputType(iInputType);
		
		// Must come last so that the chosen view is installed only after the EditText is
		// configured.
		this.setMainView(view);
	}
	
	private final void
	init()
	{
		// The runnable is handed to the UI thread, and this thread then polls every 20 ms until
		// the runnable has assigned txtEdit. So init returns only once the EditText exists.
		AppCtrl.context.runOnUiThread(
			new Runnable() {
				public void
				run()
				{
					txtEdit = new android.widget.EditText(AppCtrl.context);
				}
			}
		);
		
		while (txtEdit == null) {
			android.os.SystemClock.sleep(20);
		}
	}
	
	private class
	Internals implements TextWatcher, View.OnClickListener
	{
		public void
		onClick(View v)
		{
			// Locks on the EditText while the background pick is started. The lock is released
			// before the pick finishes.
			synchronized (txtEdit) {

				// Handle button . . .
				if (v == btnPhoneBook) {
					(new AsyncTask()
					{
						protected Object
						doInBackground(Object[] param)
						{
							String ret_val = null;
							try {
								// The picker intent targets phone entries, and the returned
								// intent's data URI is then queried for that entry's row.
								Intent intent = AppCtrl.getActivityResult(
									new Intent(
										Intent.ACTION_PICK,
										Contacts.Phones.CONTENT_URI
									)
								);

								Intent contactData = intent;
								if (contactData != null) {
									ContentResolver cr = AppCtrl.context.getContentResolver();
									Cursor contactCursor = cr.query(contactData.getData(), null, null, null, null);
									// Only the first row's NUMBER column is read. A null result,
									// an empty cursor or any exception leaves ret_val null.
									if (contactCursor != null && contactCursor.moveToFirst()) {
										ret_val = contactCursor.getString(
											contactCursor.getColumnIndex(
												Contacts.PhonesColumns.NUMBER
											)
										);
									}
									contactCursor.close();
								}

							} catch (Exception exc) {
								exc.printStackTrace();
							}

							return ret_val;
						}

						protected void
						onPostExecute(Object result)
						{
							// onPostExecute runs on the UI thread, so the picked number is set
							// there, and a null result leaves the text unchanged.
							if (result != null) {
								try {
									txtEdit.setText((String) result);
								} catch (Exception exc) {}
							}
						}
					}).execute();

					android.os.SystemClock.sleep(10);
				}
			}
		}

		public void
		afterTextChanged(Editable s)
		{ notifyStateChanged(); }

		public void
		beforeTextChanged(CharSequence s, int start, int count, int after)
		{}

		public void
		onTextChanged(CharSequence s, int start, int before, int count)
		{}
	}
}
