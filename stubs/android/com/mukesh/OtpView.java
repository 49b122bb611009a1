// Stand-in for the OTP entry view library, which the package registry does not serve. Written
// from the app's use: a text field placed in a layout whose typed code is read with getText().
// It draws as a plain text field (no per-digit boxes) and takes no custom layout attributes.
package com.mukesh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {

    public OtpView(Context context) {
        super(context);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
