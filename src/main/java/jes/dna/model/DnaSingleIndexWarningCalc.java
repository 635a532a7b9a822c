/*
 * Implements DnaIndexWarningCalc with a calc that returns null for every plan and objectIdTree.
 */
package jes.dna.model;

import jes.ioc.entity.dna.DnaIndexWarningPlan;
import jes.pub.model.EasyResult4FormSubmit;

public class DnaSingleIndexWarningCalc implements DnaIndexWarningCalc {

	@Override
	public EasyResult4FormSubmit calc(DnaIndexWarningPlan plan, String objectIdTree) {
		return null;
	}

}
