/* Stand-in for the UC game SDK's ChargeButtonCallback: a charge button's click listener that is also the charge's RequestCallback. */
package cn.uc.gamesdk.service;

import android.view.View;

public abstract class ChargeButtonCallback implements View.OnClickListener, RequestCallback {
}
