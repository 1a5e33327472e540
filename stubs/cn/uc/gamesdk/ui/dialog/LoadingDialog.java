/* Stand-in for the UC game SDK's LoadingDialog: a spinner with a message while a request runs; views built in code. */
package cn.uc.gamesdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

	public LoadingDialog(Context ctx, String message) {
		super(ctx);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(ctx);
		layout.setPadding(24, 24, 24, 24);
		layout.addView(new ProgressBar(ctx));
		TextView text = new TextView(ctx);
		text.setText(message);
		text.setPadding(24, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
	}
}
