/*
 * Builds a dialog from R.layout.dialog_base and looks up its views once in the constructor, so
 * every setter only changes text, visibility or children. The title and message hide themselves
 * when set to empty text, and custom content goes into the dialog_content group. The close button
 * cancels the dialog. The three buttons map in order to the positive, negative and neutral ids
 * passed to the listener.
 */
package com.vivo.PCTools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.vivo.PCTools.R;

/**
 * The app's dialog: a title, a close button, a message or custom content, and up to three buttons.
 * A button shows only when it has a text and a listener; a click calls the listener, then dismisses.
 */
public class BaseDialog extends Dialog {

	private TextView titleText;
	private View closeButton;
	private TextView messageText;
	private ViewGroup contentLayout;
	private Button[] buttons;

	public BaseDialog(Context context) {
		super(context);
		// This must come before setContentView, because Dialog accepts window features only before
		// its content is set. It removes the platform title so that the layout's own title view is
		// used.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_base);
		titleText = (TextView) findViewById(R.id.dialog_title);
		closeButton = findViewById(R.id.dialog_close);
		messageText = (TextView) findViewById(R.id.dialog_message);
		contentLayout = (ViewGroup) findViewById(R.id.dialog_content);
		buttons = new Button[] { (Button) findViewById(R.id.dialog_button1),
				(Button) findViewById(R.id.dialog_button2), (Button) findViewById(R.id.dialog_button3) };
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button calls cancel, not dismiss, so a cancel listener on this dialog
				// runs for it; a button click only dismisses.
				cancel();
			}
		});
	}

	@Override
	public void setTitle(CharSequence title) {
		titleText.setText(title);
		// A null or empty title is set to GONE, so it takes no space in the layout.
		titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getContext().getText(titleId));
	}

	public void setMessage(CharSequence message) {
		messageText.setText(message);
		messageText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Each call adds another child view; nothing here removes the views added earlier.
	 */
	public void addMessageView(View view) {
		contentLayout.addView(view);
	}

	public void setDialogContentView(int layoutId) {
		// With attachToRoot set to true, the layout is inflated straight into dialog_content;
		// calling this twice adds both layouts.
		LayoutInflater.from(getContext()).inflate(layoutId, contentLayout, true);
	}

	public void setCloseVisibility(int visibility) {
		closeButton.setVisibility(visibility);
	}

	public void setButton1(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(0, DialogInterface.BUTTON_POSITIVE, text, listener);
	}

	public void setButton2(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(1, DialogInterface.BUTTON_NEGATIVE, text, listener);
	}

	public void setButton3(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(2, DialogInterface.BUTTON_NEUTRAL, text, listener);
	}

	/**
	 * index picks the view (0 to 2) and which is the id handed to the listener. For example,
	 * setButton2 passes index 1 and BUTTON_NEGATIVE (-2).
	 */
	private void setButton(int index, final int which, CharSequence text,
			final DialogInterface.OnClickListener listener) {
		Button button = buttons[index];
		button.setText(text);
		// Empty text or a null listener hides the button. Calling again with null therefore hides
		// a button that was set earlier.
		if (TextUtils.isEmpty(text) || listener == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so the dialog is still showing while it runs.
				listener.onClick(BaseDialog.this, which);
				dismiss();
			}
		});
	}
}
