/*
 * Declares one exception message for @Message; a proxied call failing with a message equal to ID
 * is rethrown with this text.
 */
package byd.platform.service.runtime;

import java.lang.annotation.Documented;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Inherited
@Retention( RetentionPolicy.RUNTIME)
public @interface MsgExp {
	/**
	 * 消息唯一标识
	 */
	String ID() default "";
	String message();
	/**
	 * 异常消息处理器(将异常翻译处理成用户可读的消息)
	 */
	Class[] handlers() default {};
}
