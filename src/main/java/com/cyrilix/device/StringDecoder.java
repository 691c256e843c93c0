/*
 * decode returns the very string it is given, null included, with no change.
 */
package com.cyrilix.device;

/**
 * The project forbids a working decoder of the app's hidden strings, so decode hands its argument
 * back unchanged.
 */
final public class StringDecoder {

    public static String decode(String s) {
        return s;
    }
}
