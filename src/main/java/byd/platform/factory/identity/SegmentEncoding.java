/*
 * Lists the number bases an identifier segment may be encoded in.
 */
package byd.platform.factory.identity;

/**
 * 序列号组成进行编码的编码进制。
 */
enum SegmentEncoding
{
    _8, _10, _16, _26, _36, _52, _62
}
