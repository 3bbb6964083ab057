/*
 * Package-private interface that reuses ZK's renderer control contract under this package without
 * adding members.
 */
package com.ixvito.base.zk.zul;

interface RendererCtrl extends org.zkoss.zul.RendererCtrl{
}
