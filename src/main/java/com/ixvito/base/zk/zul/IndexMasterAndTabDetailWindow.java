/*
 * Empty package-private class that declares no members or behavior.
 */
package com.ixvito.base.zk.zul;

class IndexMasterAndTabDetailWindow {
}
