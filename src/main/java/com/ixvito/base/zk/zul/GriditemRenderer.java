/*
 * Package-private renderer contract that adds Griditem-typed render, preparation and row creation
 * methods, plus cell creation, to ZK's row renderer interfaces.
 */
package com.ixvito.base.zk.zul;

import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;
import org.zkoss.zul.RowRendererExt;

interface GriditemRenderer extends RowRenderer, RowRendererExt {
	public void render(Griditem row, Object data);

	public void render(Griditem row);

	public void prepareRow(Griditem row);

	public Griditem newRow(org.zkoss.zul.Grid grid);

	public Cell newCell(Row row);
}
