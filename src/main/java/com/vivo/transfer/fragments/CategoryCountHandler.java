package com.vivo.transfer.fragments;

import android.os.Handler;
import android.os.Message;

import com.vivo.transfer.file.explore.FileCategoryHelper.FileCategory;

/** Shows a category's count (obj: the category, arg1: the count) in its row. */
public class CategoryCountHandler extends Handler {
    private final OthersFragment fragment;

    public CategoryCountHandler(OthersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        fragment.updateCategoryCount((FileCategory) msg.obj, msg.arg1);
    }
}
