package byd.platform.service;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 服务调用对象声明
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.PACKAGE, ElementType.TYPE, ElementType.METHOD })
@Documented
public @interface ServiceSupport {
	/**
	 * 调用对象(默认是服务)
	 */
	ServiceSupportValue value() default ServiceSupportValue.SERVICE;
}
