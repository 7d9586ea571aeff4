/*
 * Plain mutable holder of two public int fields, value and pos.
 */
package byd.platform.util;

class ValueSet {
     public int value;

     public int pos;
}
