/*
 * Implements DnaIndexWarningCalc with a calc that returns null for every plan and attriId.
 */
package jes.dna.model;

import jes.ioc.entity.dna.DnaIndexWarningPlan;
import jes.pub.model.EasyResult4FormSubmit;

public class DnaMultiIndexWarningCalc implements DnaIndexWarningCalc {

	@Override
	public EasyResult4FormSubmit calc(DnaIndexWarningPlan plan, String attriId) {
		return null;
	}

}
