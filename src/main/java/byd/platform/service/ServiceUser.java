package byd.platform.service;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 服务调用声明绑定
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.PACKAGE, ElementType.TYPE, ElementType.METHOD })
@Documented
public @interface ServiceUser {
	
	/**
	 * 服务调用类型定义
	 */
    ServiceSupport[] support();
    
	/**
	 * 服务调用范围定义
	 */
	ServiceScope scope();

	/**
	 * 服务调用类型
	 */
	Class[] type();
	
}
