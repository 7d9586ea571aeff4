/*
 * Checked exception type with no fields or constructors of its own.
 */
package byd.platform.common;

public class PlatFormException extends Exception
{
}
