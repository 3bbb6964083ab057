package com.ixvito.example.zk;

import com.ixvito.base.zk.zul.Button;
import com.ixvito.base.zk.zul.Colorbox;
import com.ixvito.base.zk.zul.Div;
import com.ixvito.base.zk.zul.Label;
import com.ixvito.base.zk.zul.Mask;
import com.ixvito.base.zk.zul.Textbox;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;

/**
 * The widgets page: masks and unmasks the customer box with its input and button, and tells
 * whether they are masked; shows the colour picked.
 */
public class WidgetsComposer extends SelectorComposer<Component> {

	@Wire
	private Div box;
	@Wire
	private Textbox customer;
	@Wire
	private Button save;
	@Wire
	private Label masked;
	@Wire
	private Colorbox color;
	@Wire
	private Label picked;

	@Listen("onClick = #mask")
	public void mask() {
		Mask.addMaskOn(box, customer, save);
		showMasked();
	}

	@Listen("onClick = #unmask")
	public void unmask() {
		Mask.removeMaskOn(box, customer, save);
		showMasked();
	}

	@Listen("onChange = #color")
	public void pick() {
		picked.setValue(color.getValue());
	}

	private void showMasked() {
		masked.setValue(Mask.isMasked(box) + "," + customer.isDisabled() + "," + save.isDisabled());
	}
}
