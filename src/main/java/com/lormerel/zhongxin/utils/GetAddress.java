/*
 * Declares an empty class with no fields or methods.
 */
package com.lormerel.zhongxin.utils;

public class GetAddress {
}
