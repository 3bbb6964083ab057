/*
 * Frozen column count that, inside an Elistbox without a button column, freezes one column fewer:
 * for example, setColumns(3) passes 2 to ZK.
 */
package com.ixvito.base.zk.zul;

@SuppressWarnings("serial")
public class Frozen extends org.zkoss.zul.Frozen {
	private int columns;

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
		if (columns > 0 && getParent() instanceof Elistbox) {
			Elistbox ebox = (Elistbox) getParent();
			if (ebox.hasButtonColumn()) {
				super.setColumns(columns);
			} else {
				super.setColumns(columns - 1);
			}
		} else {
			super.setColumns(columns);
		}
	}

	/**
	 * Reapplies the stored count, so the adjustment is recomputed against the parent's current
	 * button-column state.
	 */
	void resetColumns() {
		setColumns(this.columns);
	}
}
