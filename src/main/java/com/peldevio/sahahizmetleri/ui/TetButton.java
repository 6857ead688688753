/*
 * Dims the button while pressed and vibrates briefly on release, without replacing Button's own
 * touch handling. Constructors fetch the vibrator service except in layout-editor preview, and
 * onTouchEvent stores the button's bounds on press for later move checks.
 */
package com.peldevio.sahahizmetleri.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class TetButton extends Button {

	/**
	 * Bounds in parent coordinates, set on ACTION_DOWN and reused by later moves.
	 */
	Rect rect=null;
	
	Vibrator vibrator=null;
	
	public TetButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			vibrator=(Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
	}

	public TetButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			vibrator=(Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
	}

	public TetButton(Context context) {
		super(context);
		if (!isInEditMode()) {
			vibrator=(Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(isEnabled()){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				rect=new Rect(getLeft(), getTop(), getRight(), getBottom());
				setAlpha(0.7f);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				vibrator.vibrate(30);
				setAlpha(1.0f);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				setAlpha(1.0f);
			}
			// Event coordinates are local, so adding getLeft/getTop maps them to parent space: a
			// button at left 100 with width 200, touched at local x 250, tests parent x 350,
			// outside the rectangle.
			if(event.getAction() == MotionEvent.ACTION_MOVE){
				if(rect==null){
					rect=new Rect(getLeft(), getTop(), getRight(), getBottom());
				}
				// Restore full opacity once the finger leaves the button bounds
				if(!rect.contains(getLeft()+(int)event.getX(),getTop()+(int)event.getY())){
					setAlpha(1.0f);
				}
			}
		}
		// Every event still reaches Button, so clicks and pressed state behave normally.
		return super.onTouchEvent(event);
	}
}
