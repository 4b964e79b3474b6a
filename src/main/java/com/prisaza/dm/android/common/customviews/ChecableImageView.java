/*
 * Shows one of two drawable resources depending on a checked flag. Both images and the initial
 * flag come from the CheckedImage styleable. setChecked keeps the flag and the shown image in
 * step, and onClick only ever checks the view, never unchecks it.
 */
package com.prisaza.dm.android.common.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.prisaza.dm.android.common.R;

public class ChecableImageView extends ImageView implements View.OnClickListener{
	private int checkedState;
	private int unCheckedState;
	private boolean isChecked;
	
	public ChecableImageView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	 public ChecableImageView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        TypedArray a =
	                context.obtainStyledAttributes(
	                        attrs,
	                        R.styleable.CheckedImage,
	                        defStyle, 0);
	        // Indices 0, 1 and 2 follow the attribute order of R.styleable.CheckedImage; an image
	        // attribute that is not set yields resource id 0.
	        checkedState= a.getResourceId(0, 0);
	        unCheckedState =a.getResourceId(1, 0);
	        setImageResource(unCheckedState);
	        isChecked= a.getBoolean(2, false);
	        
	        setChecked(isChecked);
	       
	        // recycle hands the array back for reuse, so it has to come after the last read from
	        // it.
	        a.recycle();
	        
	    }

	@Override
	public void onClick(View v) {
		setChecked(true);
	}
	
	
	public void setChecked(boolean check)
	{
		if(check)
		{
			isChecked=true;
			setImageResource(checkedState);
		}
		else{
			isChecked= false;
			setImageResource(unCheckedState);
		}
	}
	
	public boolean isChecked()
	{
		return isChecked;
	}
	}
