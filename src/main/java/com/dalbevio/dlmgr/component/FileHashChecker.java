/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalbevio.dlmgr.component;

public class FileHashChecker {
}
