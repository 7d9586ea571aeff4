/*
 * Lists the scope kinds a service declaration can take; needUpload answers false for LOCAL and
 * true for every other constant, whatever parent scope is passed.
 */
package byd.platform.service;

/**
 * 服务作用域类型
 * 
 * @category 服务索引类型
 */
public enum ServiceScopeType {
	/**
	 * 服务作用域为全局模式，但必须声明访问的包名
	 */
	GLOBLE,

	/**
	 * 服务作用域为同包内Bean
	 */
	PACKAGE,

	/**
	 * 服务作用域为当前类
	 */
	LOCAL,
	
	/**
	 * 服务作用域不做要求，完全继承父作用域(默认)
	 */
	DEPEND_ON_PARENT;

	/**
	 * 内部判断依据
	 */
	final boolean needUpload(ServiceScopeType parentScope) {
		if(parentScope==null){
			parentScope = ServiceScopeType.DEPEND_ON_PARENT;
		}
		switch (this) {
		case LOCAL:
			return false;
		case GLOBLE:
			return true;
		default:
			return true;
		}
	}
}
