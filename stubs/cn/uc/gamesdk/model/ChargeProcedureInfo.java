/*
 * Stand-in for the UC game SDK's ChargeProcedureInfo: which PayActivity screen to show (0 channel
 * list, 1 card form, 2 result, 3 phone bill, 4 U-point); the one it came from is not kept.
 */
package cn.uc.gamesdk.model;

import java.io.Serializable;

public class ChargeProcedureInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int step;

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void setPreviousStep(int previousStep) {
	}
}
