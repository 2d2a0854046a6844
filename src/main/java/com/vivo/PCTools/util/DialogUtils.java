/*
 * Builds and shows the app's modal dialogs through the BaseDialog, SimpleListDialog and
 * SelectListDialog wrappers. Each method creates a fresh dialog, sets its title, message or list
 * adapter, attaches up to three button listeners, turns off cancel-on-outside-touch and then shows
 * it. Only showConfirmDialog stores its dialog in the shared static field; every other method
 * keeps its dialog local.
 */
package com.vivo.PCTools.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.vivo.PCTools.R;
import com.vivo.PCTools.adapter.DialogItemAdapter;
import com.vivo.PCTools.dialog.BaseDialog;
import com.vivo.PCTools.dialog.SelectListDialog;
import com.vivo.PCTools.dialog.SimpleListDialog;

public class DialogUtils {

    /**
     * Only showConfirmDialog assigns this field, and each call replaces the previous reference.
     * The dialogs built by the other methods are never stored here.
     */
    private static BaseDialog dialog = null;

    public static void showConfirmDialog(Context context, String title, String message, final DialogInterface.OnClickListener clickButton1,
                                         final DialogInterface.OnClickListener clickButton2, final DialogInterface.OnClickListener clickButton3) {
        dialog = new BaseDialog(context);
        dialog.setTitle(title);
        dialog.setCloseVisibility(View.GONE);
        dialog.setMessage(message);
        // Button labels come from string resources. Button 2 and button 3 both get the bt_cancel
        // text, but each keeps its own listener.
        dialog.setButton1(context.getResources().getString(R.string.bt_sure), clickButton1);
        dialog.setButton2(context.getResources().getString(R.string.bt_cancel), clickButton2);
        dialog.setButton3(context.getResources().getString(R.string.bt_cancel), clickButton3);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * A button is added only when its name is non-null and non-empty, so passing null or "" leaves
     * that button out along with its listener. The local variable hides the static field, which
     * therefore stays unchanged.
     */
    public static void showCustomerDialog(Context context, String title, String message, String button1name, String button2name, String button3name,
                                          final DialogInterface.OnClickListener clickButton1, final DialogInterface.OnClickListener clickButton2, final DialogInterface.OnClickListener clickButton3) {
        BaseDialog dialog = new BaseDialog(context);
        dialog.setTitle(title);
        dialog.setCloseVisibility(View.GONE);
        dialog.setMessage(message);
        if (!TextUtils.isEmpty(button1name)) {
            dialog.setButton1(button1name, clickButton1);
        }
        if (!TextUtils.isEmpty(button2name)) {
            dialog.setButton2(button2name, clickButton2);
        }
        if (!TextUtils.isEmpty(button3name)) {
            dialog.setButton3(button3name, clickButton3);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showItemDialog(SimpleListDialog.OnSimpleListItemClickListener listener, Context context, String[] dialogContents, int drawableId) {
        SimpleListDialog dialog = new SimpleListDialog(context);
        // The title is set from a resource id, which is passed through as drawableId.
        dialog.setTitle(drawableId);
        dialog.setAdapter(new DialogItemAdapter(context, dialogContents));
        dialog.setOnSimpleListItemClickListener(listener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showItemDialog(SimpleListDialog.OnSimpleListItemClickListener listener, String[] dialogContents, int drawableId) {
        // The listener is also used as the Context, so it must be a Context subclass such as an
        // Activity. Otherwise this cast throws ClassCastException.
        Context context = (Context) listener;
        SimpleListDialog dialog = new SimpleListDialog(context);
        dialog.setTitle(drawableId);
        dialog.setAdapter(new DialogItemAdapter(context, dialogContents));
        dialog.setOnSimpleListItemClickListener(listener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showPromptDialog(Context context, CharSequence title, CharSequence message) {
        BaseDialog promptDialog = new BaseDialog(context);
        // A null title falls back to the toast_title_prompt string. No buttons are set, so any way
        // of closing the dialog is left to BaseDialog.
        promptDialog.setTitle(title == null ? context.getResources().getString(R.string.toast_title_prompt) : title);
        promptDialog.setMessage(message);
        promptDialog.setCanceledOnTouchOutside(false);
        promptDialog.show();
    }

    public static void showSelectItemDialog(SimpleListDialog.OnSimpleListItemClickListener listener, Context context, String[] dialogContents, int drawableId,
                                            final DialogInterface.OnClickListener clickButton1, final DialogInterface.OnClickListener clickButton2, final DialogInterface.OnClickListener clickButton3) {
        SelectListDialog selectdialog = new SelectListDialog(context);
        selectdialog.setTitle(drawableId);
        selectdialog.setAdapter(new DialogItemAdapter(context, dialogContents));
        // A method reference adapts the simple-list listener to the select dialog's own listener
        // type, and item clicks are forwarded to onItemClick.
        selectdialog.setOnSelectListItemClickListener(listener::onItemClick);
        selectdialog.setButton1(context.getResources().getString(R.string.bt_sure), clickButton1);
        selectdialog.setButton2(context.getResources().getString(R.string.bt_cancel), clickButton2);
        selectdialog.setButton3(context.getResources().getString(R.string.bt_cancel), clickButton3);
        selectdialog.setCanceledOnTouchOutside(false);
        selectdialog.show();
    }
}
