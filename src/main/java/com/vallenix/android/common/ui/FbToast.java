/*
 * Builds toasts that all share one static Toast instance, so each new message updates the same
 * object instead of creating another. One makeText path inflates a custom layout with a message
 * and an image, whose enabled state marks the message as positive or negative. The other path
 * copies the view and placement of a standard system toast into the shared instance. Every
 * makeText overload returns the shared instance.
 */
package com.vallenix.android.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.android.common.R;

public class FbToast extends Toast {

	/**
	 * Created on the first call with the application context and reused for every later toast.
	 */
	private static Toast mToast = null;
	
	public FbToast(Context context) {
		super(context);
	}

	public static Toast makeText(Context context, CharSequence text, int duration, boolean positive) {
        LayoutInflater inflate = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.view_fbtoast, null);
        TextView tv = (TextView) v.findViewById(R.id.message);
        View iv = v.findViewById(R.id.image);
        tv.setText(text);
        // The positive flag reaches the layout only through the image view's enabled state.
        iv.setEnabled(positive);
        
        if (mToast == null) {
        	mToast = new FbToast(context.getApplicationContext());
        }
        mToast.setView(v);
        mToast.setDuration(duration);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        return mToast;
    }
    
    public static Toast makeText(Context context, int resId, int duration, boolean positive)
                                throws Resources.NotFoundException {
        return makeText(context, context.getResources().getText(resId), duration, positive);
    }
    
    public static Toast makeText(Context context, CharSequence text, int duration) {
    	Toast result = Toast.makeText(context.getApplicationContext(), text, duration);
    	
    	// The first call stores the system toast itself. Later calls copy its view, text, duration
    	// and gravity into the shared instance, which may be an FbToast created by the other
    	// overload.
    	if (mToast != null) {
        	mToast.setView(result.getView());
        	mToast.setText(text);
        	mToast.setDuration(duration);
        	mToast.setGravity(result.getGravity(), result.getXOffset(), result.getYOffset());
        }
    	else {
    		mToast = result;
    	}
        
        return mToast;
    }
}
