/*
 * Consumes Enter-key editor actions by returning true; any other action, or a null key event,
 * returns false and passes through.
 */
package com.jalbero.mobileplatform.filebrowser;

import android.view.KeyEvent;
import android.widget.TextView;

class EnterKeyListener implements TextView.OnEditorActionListener{

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
    		return true;
    	}else{
    		return false;
    	}
	}
	
}
