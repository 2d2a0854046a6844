package com.vivo.transfer.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.animation.Interpolator;

import com.vivo.transfer.slidingmenu.CustomAnimation;

/**
 * Passes the menu animation (MenuAnimation) to CustomAnimation. The lifecycle and init hooks below do nothing.
 */
public class MainCategoryActivity  extends CustomAnimation
{
    public MainCategoryActivity()
    {
    	super(new MenuAnimation());
    }
    
    public void onCreate(Bundle savedInstanceState)
    {
    	
    }

    public void processMessage(Message msg)
    {
    }

    protected void initViews()
    {
    }

    protected void initEvents()
    {
    }

    /**
     * A single interpolator shared by every instance of this class.
     */
    static Interpolator animationInterpolator = new MenuInterpolator();
}
