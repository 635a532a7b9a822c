package jes.pub.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记可在指标公式 (MVEL) 中调用的函数, IndexEngine 按 name 注册。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JesFunction {

	/** 函数类别 */
	String type();

	/** 公式中使用的函数名 */
	String name();

	/** 适用的指标类型 */
	String usingTypes();

	/** 说明 */
	String description();

	/** 用法示例 */
	String usage();
}
