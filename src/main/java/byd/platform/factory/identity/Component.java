/*
 * Lists the character sets an identifier segment may be encoded in.
 */
package byd.platform.factory.identity;

/**
 * 序列号组成进行编码的编码字符集。
 */
enum Component
{
    numeic, alphanumeric, alpha, blank, underline
}
