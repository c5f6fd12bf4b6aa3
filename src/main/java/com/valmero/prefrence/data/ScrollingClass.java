/*
 * A ScrollView whose findFocus returns the scroll view itself instead of any focused descendant.
 */
package com.valmero.prefrence.data;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

public class ScrollingClass extends ScrollView {
	public ScrollingClass(Context context) {
		super(context);
	}

	@Override
	public View findFocus() {
		return this;
	}
}
