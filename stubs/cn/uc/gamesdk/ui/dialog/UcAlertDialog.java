/*
 * Stand-in for the UC game SDK's UcAlertDialog: a title, a message and the buttons set on it, in the
 * order they were set; views built in code. A button only runs its listener (which dismisses).
 */
package cn.uc.gamesdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UcAlertDialog extends Dialog {

	private final LinearLayout buttons;

	public UcAlertDialog(Context ctx, String title, String message) {
		super(ctx);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(24, 24, 24, 24);
		TextView titleView = new TextView(ctx);
		titleView.setText(title);
		titleView.setTextSize(18);
		layout.addView(titleView);
		TextView messageView = new TextView(ctx);
		messageView.setText(message);
		layout.addView(messageView);
		buttons = new LinearLayout(ctx);
		layout.addView(buttons);
		setContentView(layout);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		addButton(text, listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		addButton(text, listener);
	}

	private void addButton(String text, View.OnClickListener listener) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(listener);
		buttons.addView(button);
	}
}
