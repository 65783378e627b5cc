/*
 * Declares an empty public class with no fields or methods.
 */
package com.alnelia.nuan3.jni;

public class JniHelper {
}
