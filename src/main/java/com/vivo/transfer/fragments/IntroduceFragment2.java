/*
 * Supplies an introduction page: a fragment whose only work is inflating introduce_layout2.
 */
package com.vivo.transfer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.PCTools.R;

public class IntroduceFragment2 extends Fragment{


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Passes no parent and false, so the host attaches the returned view itself.
        return inflater.inflate(R.layout.introduce_layout2, null, false);
    }



}
