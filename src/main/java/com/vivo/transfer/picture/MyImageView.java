/*
 * An ImageView that hands its measured width and height to one optional listener after each
 * measure pass, so the code holding the view can learn its final size.
 */
package com.vivo.transfer.picture;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView{
        private OnMeasureListener measureListener;
        public void setOnMeasureListener(OnMeasureListener measureListner) {
            this.measureListener = measureListner;
        }
        public MyImageView(Context context,AttributeSet attrs){
             super(context,attrs);
        }
        public MyImageView(Context context,AttributeSet attrs,int defStyle){
            super(context,attrs,defStyle);
        }
		
		@Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The parent must run first, because getMeasuredWidth and getMeasuredHeight only hold
            // this pass's size once it returns; the callback may fire several times per layout.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if(measureListener != null){
                measureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
             }
        }
    }
