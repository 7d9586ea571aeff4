/*
 * Declares one error message for @Message; ServiceProxy keys its text by ID and skips entries
 * whose ID is blank.
 */
package byd.platform.service.runtime;

import java.lang.annotation.Documented;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Inherited
@Retention( RetentionPolicy.RUNTIME)
public  @interface MsgErr {
	/**
	 * 消息唯一标识
	 */
	String ID() default "";
	String message();
}
