package byd.platform.service;

/**
 * 服务调用者类型
 * 
 * @category 调用者类型
 */
public enum ServiceSupportValue {
	/**
	 * Kinds of caller. ServiceSupport defaults to SERVICE.
	 */
	SERVICE, WEBPAGE;
}
