/*
 * A screen base that animates the side menu by handing the SlidingMenu a canvas transformer
 * supplied through the subclass constructor.
 */
package com.vivo.transfer.slidingmenu;

import android.os.Bundle;

import com.vivo.transfer.slidingmenu.lib.CanvasTransformer;
import com.vivo.transfer.slidingmenu.lib.SlidingMenu;

public abstract class CustomAnimation extends BaseActivity {
    
	private CanvasTransformer behindCanvasTransformer;

	public CustomAnimation(CanvasTransformer transformer) {
		behindCanvasTransformer = transformer;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SlidingMenu sm = getSlidingMenu();
		// A scale of zero keeps the menu from scrolling with the content, which leaves its motion
		// to the transformer.
		sm.setBehindScrollScale(0.0f);
		sm.setBehindCanvasTransformer(behindCanvasTransformer);
	}
	
}
