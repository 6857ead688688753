/*
 * List view that refuses touch events landing on the first row, passing all others to ListView.
 */
package com.peldevio.sahahizmetleri.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class TetListView extends ListView {

	public TetListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TetListView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Points over no row give INVALID_POSITION, not 0, so they still reach ListView.
		int position=pointToPosition((int) ev.getX(), (int) ev.getY());
		// Touches on the first row are not handled by the list
		if(position==0){
			return false;
		}
		return super.onTouchEvent(ev);
	}
	
}
