/*
 * Stand-in for the UC game SDK's LoginActivity: a plain sign-in screen built in code (a title, an
 * account field, a sign-in and a cancel button), laid out as LayoutHelper's login layout mode says.
 * A non-blank account signs in (GameSession: a new sid, a user id > 0), answers the login listener
 * 0 with the sid and finishes; cancel or back answers -200 and finishes.
 */
package cn.uc.gamesdk.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.uc.gamesdk.UCLayoutMode;
import cn.uc.gamesdk.session.CallbackRegistry;
import cn.uc.gamesdk.session.GameSession;
import cn.uc.gamesdk.util.LayoutHelper;

public class LoginActivity extends Activity {

	public static final int ID_ACCOUNT = 0x0c000001;

	public static final int ID_SIGN_IN = 0x0c000002;

	public static final int ID_CANCEL = 0x0c000003;

	private static final String EXTRA_TITLE = "cn.uc.gamesdk.gameaccount.title";

	private EditText account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean landscape = LayoutHelper.getLoginLayoutMode(this) == UCLayoutMode.LANDSCAPE;
		setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		layout.setPadding(24, 24, 24, 24);

		TextView title = new TextView(this);
		String titleText = getIntent().getStringExtra(EXTRA_TITLE);
		title.setText(titleText == null ? "UC账号登录" : "UC账号登录 / " + titleText);
		layout.addView(title);

		account = new EditText(this);
		account.setId(ID_ACCOUNT);
		account.setHint("UC账号");
		layout.addView(account);

		Button signIn = new Button(this);
		signIn.setId(ID_SIGN_IN);
		signIn.setText("登录");
		signIn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				signIn();
			}
		});
		layout.addView(signIn);

		Button cancel = new Button(this);
		cancel.setId(ID_CANCEL);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
		layout.addView(cancel);
		setContentView(layout);
	}

	private void signIn() {
		String name = account.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(this, "请输入UC账号", Toast.LENGTH_SHORT).show();
			return;
		}
		GameSession.getInstance().signIn(name);
		setResult(RESULT_OK);
		finish();
		if (CallbackRegistry.getLoginListener() != null) {
			CallbackRegistry.getLoginListener().callback(0, GameSession.getInstance().getSession().getSid());
		}
	}

	private void cancel() {
		finish();
		if (CallbackRegistry.getLoginListener() != null) {
			CallbackRegistry.getLoginListener().callback(-200, "用户取消登录");
		}
	}

	@Override
	public void onBackPressed() {
		cancel();
	}
}
