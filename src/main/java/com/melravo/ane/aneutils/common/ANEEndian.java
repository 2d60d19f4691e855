/*
 * Holds two string constants naming big- and little-endian byte order.
 */
package com.melravo.ane.aneutils.common;

public class ANEEndian
{
    public static final String BIG_ENDIAN = "bigEndian";
    public static final String LITTLE_ENDIAN = "littleEndian";
}
