/*
 * Holds one identifier segment's settings as package-visible fields, defaulting to alphanumeric
 * characters, base 10 and placeholder '0'.
 */
package byd.platform.factory.identity;

/**
 * <p>标识段（或者称为组件，component）的存储实体。</p>
 *
 */

class IDSegment<T>
{
    int maxLength = 0;
    int fixLength = 0;
    char placeholderChar = '0';
    int placeholderPos = 0;
    Component[] charSet = {Component.alphanumeric};
    SegmentEncoding encoding = SegmentEncoding._10;
    String originalContent = null;
    String result = null;
}
