/*
 * Builds a menu button whose touch handling restyles it on press and release and runs the given
 * click listener on release. With no listener, release dismisses the menu through a static
 * ModalMenu call instead. The parent is cast to ModalMenu, so the button must be added to a
 * ModalMenu. The parent's type decides whether MENU-style or message-style styling is applied.
 */
package com.pellefen.vstemystery.controllers.main_ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.pellefen.vstemystery.support.AppUtils;

public class MenuButton extends Button {

	public MenuButton(Context context, String text, final View.OnClickListener listener) {
		super(context);

		if (AppUtils.hasText(text))
			setText(text);
		
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						onPressed();
						break;
				
					case MotionEvent.ACTION_UP:
						onReleased();
					
						if (listener != null)
							listener.onClick(v);
						else
							ModalMenu.dismiss();
						break;
				}
				
				// Returning false leaves the event unconsumed, so Button's own touch handling
				// still runs.
				return false;
			}
		});
	}
	
	final void onPressed() {
		if (((ModalMenu)getParent()).type == ScreenType.MENU)
			ModalMenu.selectButton(this);
		else
			ModalMenu.highlightButton(this);
	}
	
	final void onReleased() {
		if (((ModalMenu)getParent()).type == ScreenType.MENU)
			ModalMenu.styleMenuButton(this);
		else
			ModalMenu.styleMessageButton(this);
	}

}
