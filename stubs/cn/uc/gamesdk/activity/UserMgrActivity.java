/*
 * Stand-in for the UC game SDK's UserMgrActivity: a plain account screen built in code (the signed-in
 * account and user id, the game's service contact when given, a close button). Closing it (button or
 * back) answers the user-centre listener 0 and finishes.
 */
package cn.uc.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.info.ExInfo;
import cn.uc.gamesdk.session.CallbackRegistry;
import cn.uc.gamesdk.session.GameSession;

public class UserMgrActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameSession session = GameSession.getInstance();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(24, 24, 24, 24);

		TextView title = new TextView(this);
		title.setText("UC账号管理");
		layout.addView(title);

		TextView user = new TextView(this);
		user.setText("账号: " + session.getAccountName() + " (" + session.getUserId() + ")");
		layout.addView(user);

		ExInfo exInfo = session.getExInfo();
		if (exInfo != null && exInfo.getCpServiceContact() != null && exInfo.getCpServiceContact().length() > 0) {
			TextView contact = new TextView(this);
			contact.setText("客服: " + exInfo.getCpServiceContact());
			layout.addView(contact);
		}

		Button close = new Button(this);
		close.setText("关闭");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		layout.addView(close);
		setContentView(layout);
	}

	private void close() {
		finish();
		if (CallbackRegistry.getUserCenterListener() != null) {
			CallbackRegistry.getUserCenterListener().callback(0, "用户管理界面已关闭");
		}
	}

	@Override
	public void onBackPressed() {
		close();
	}
}
