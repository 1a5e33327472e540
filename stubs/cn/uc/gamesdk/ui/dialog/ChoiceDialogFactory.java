/*
 * Stand-in for the UC game SDK's ChoiceDialogFactory: the U-point amounts to choose from (100, 200,
 * 300, 500, 1000 in that order, as PayActivity maps the choice), those the balance covers.
 */
package cn.uc.gamesdk.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public class ChoiceDialogFactory {

	private static final int[] AMOUNTS = { 100, 200, 300, 500, 1000 };

	public static AlertDialog create(int balance, Context ctx, DialogInterface.OnClickListener listener,
			String title) {
		List<String> items = new ArrayList<String>();
		for (int amount : AMOUNTS) {
			if (amount <= balance) {
				items.add(amount + "U点");
			}
		}
		return new AlertDialog.Builder(ctx).setTitle(title)
				.setItems(items.toArray(new String[items.size()]), listener).create();
	}
}
