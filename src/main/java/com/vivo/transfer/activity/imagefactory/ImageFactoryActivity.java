package com.vivo.transfer.activity.imagefactory;

import android.app.Activity;

/**
 * The picture editor's screen, host of its page controllers (the filter page).
 */
public class ImageFactoryActivity extends Activity {
}
