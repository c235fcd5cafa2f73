/*
 * Hides or shows the soft keyboard for a view, and does nothing for a null view.
 */
package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil
{  
	public static void hide(View _view)
	{
		if (_view!=null)
		{
			_view.clearFocus();
			InputMethodManager iMMan = (InputMethodManager) _view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			iMMan.hideSoftInputFromWindow(_view.getWindowToken(), 0);
		}
	}

	public static void show(View _view)
	{
		if (_view!=null)
		{
			// The view is made focusable and focused first, because showSoftInput targets the
			// focused view.
			_view.setFocusable(true);
			_view.setFocusableInTouchMode(true);
			_view.requestFocus();
			InputMethodManager iMMan = (InputMethodManager) _view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			iMMan.showSoftInput(_view, 0);
		}
	}
}
