package com.vivo.transfer.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A page of BasePageAdapter: the fragment's class and arguments, and the fragment once made.
 */
public class TabInfo {
    final Class clazz;
    final Bundle args;
    Fragment fragment;

    TabInfo(Class clazz, Bundle args) {
        this.clazz = clazz;
        this.args = args;
    }
}
