/*
 * Declares an empty package-private class with no fields, methods or callers in this package.
 */
package com.ixvito.base.eipwsclient;

class MailWSHelper {

}
