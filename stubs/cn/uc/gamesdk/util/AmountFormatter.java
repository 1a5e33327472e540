/* Stand-in for the UC game SDK's AmountFormatter: an amount without trailing zeros (10.0 → "10", 1.50 → "1.5"). */
package cn.uc.gamesdk.util;

import java.math.BigDecimal;

public class AmountFormatter {

	public static String format(float amount) {
		return new BigDecimal(Float.toString(amount)).stripTrailingZeros().toPlainString();
	}
}
