package com.ixvito.example.zk;

import com.ixvito.base.zk.zul.Label;
import com.ixvito.base.zk.zul.ModalWindow;
import com.ixvito.base.zk.zul.Textbox;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;

/**
 * The window page: opens its dialog, and takes the dialog's text when the user confirms it.
 */
public class WindowComposer extends SelectorComposer<Component> {

	@Wire
	private ModalWindow dlg;
	@Wire("#dlg #noteInput")
	private Textbox noteInput;
	@Wire
	private Label note;

	@Listen("onClick = #openDlg")
	public void open() {
		dlg.setVisible(true);
	}

	@Listen("onClick = #dlg #okDlg")
	public void ok() {
		note.setValue(noteInput.getValue());
		dlg.onClose();
	}
}
