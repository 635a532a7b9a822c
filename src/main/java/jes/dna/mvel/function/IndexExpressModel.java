/*
 * Copies the five attributes of a function's annotation into final fields once, in the
 * constructor, so each instance is a fixed snapshot of one formula function's description.
 */
package jes.dna.mvel.function;

import jes.pub.annotation.JesFunction;

/**
 * 指标公式中可用的一个函数的说明，取自其 {@link JesFunction} 注解。
 */
public class IndexExpressModel {
	private final String type;

	private final String name;

	private final String usingTypes;

	private final String description;

	private final String usage;

	public IndexExpressModel(JesFunction function) {
		this.type = function.type();
		this.name = function.name();
		this.usingTypes = function.usingTypes();
		this.description = function.description();
		this.usage = function.usage();
	}
}
