/*
 * Holds one shared mutable index, startCourseIndex, starting at 0.
 */
package com;

public class XHZConfig {

    public static int startCourseIndex = 0;

}
