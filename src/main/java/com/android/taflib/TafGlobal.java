/*
 * Declares one global boolean constant, IAB_TEST, which is false.
 */
package com.android.taflib;

public interface TafGlobal {
	boolean IAB_TEST = false;
}
