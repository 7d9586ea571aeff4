package byd.platform.service;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 服务调用范围声明
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.PACKAGE, ElementType.TYPE, ElementType.METHOD })
@Documented
public @interface ServiceScope {
	/**
	 * 声明可以调用的包名
	 */
	String[] packages();
	/**
	 * 服务作用域类型(默认为继承父作用域)
	 */
	ServiceScopeType type() default ServiceScopeType.DEPEND_ON_PARENT;
}
