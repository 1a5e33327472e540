/* Stand-in for the UC game SDK's UrlOpener: opens an address in a browser; false when no app can show it. */
package cn.uc.gamesdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UrlOpener {

	public static boolean openInBrowser(Context ctx, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (intent.resolveActivity(ctx.getPackageManager()) == null) {
			return false;
		}
		ctx.startActivity(intent);
		return true;
	}
}
