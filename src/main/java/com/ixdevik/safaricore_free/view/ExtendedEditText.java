/*
 * An EditText that tells a listener when the back key reaches it ahead of the input method, the
 * point at which the soft keyboard would be dismissed.
 */
package com.ixdevik.safaricore_free.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class ExtendedEditText extends EditText {

    KeyboardShowHideListener keyboardShowHideListener;

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The event still goes on to super, so normal handling is unchanged. The key action is not
        // checked, so the key-down and the key-up of one press each call the listener.
        if(keyboardShowHideListener != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                keyboardShowHideListener.onKeyboardHide(this);
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setKeyboardShowHideListener( KeyboardShowHideListener keyboardShowHideListener){
        this.keyboardShowHideListener = keyboardShowHideListener;
    }

    public interface KeyboardShowHideListener{
        void onKeyboardHide(ExtendedEditText editText);
    }
}
