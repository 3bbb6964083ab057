/*
 * Declares an empty package-private class with no members.
 */
package com.ixvito.base.util;

class TranslateUtils {
}
