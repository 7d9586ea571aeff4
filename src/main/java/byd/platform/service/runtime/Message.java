/*
 * Runtime annotation grouping exception, error, warning and information message declarations, each
 * empty by default; ServiceProxy reads it from proxied interface methods.
 */
package byd.platform.service.runtime;

import java.lang.annotation.Documented;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Inherited
@Retention( RetentionPolicy.RUNTIME)
public @interface Message {
	MsgExp[] Exceptions() default {};
	MsgErr[] Errors() default {};
	MsgWarn[] Warnings() default {};
	MsgInfo[] Infomation() default {};
}
