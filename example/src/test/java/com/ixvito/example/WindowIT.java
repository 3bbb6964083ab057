package com.ixvito.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * A Window takes the user's permissions on its page from the EIP stand-in and leaves out the
 * buttons the user may not use, per limitNo; a ModalWindow opens modal, and closes to be shown again.
 */
public class WindowIT extends EditPageTestBase {

	@Test
	public void buttonsFollowTheUsersPermissionsPerLimitNo() {
		openAs("dave", "window.zul");
		assertEquals(Arrays.asList("add", "del", "xls"), buttons("mBtns"));
		assertEquals(Arrays.asList("edit", "pdf"), buttons("l2Btns"));
		openAs("alice", "window.zul");
		assertEquals(Arrays.asList("add", "edit", "del", "pdf", "xls"), buttons("mBtns"));
		assertEquals(Arrays.asList("add", "edit", "del", "pdf", "xls"), buttons("l2Btns"));
	}

	@Test
	public void modalWindowOpensModalAndCloses() {
		openAs("alice", "window.zul");
		assertFalse(dialogShown());
		clickWidget("openDlg");
		assertTrue(dialogShown());
		type(".z-window-modal input", 0, "noted");
		clickWidget("okDlg");
		assertFalse(dialogShown());
		assertEquals("noted", js("return zk.Widget.$('$note').getValue();"));
		// the same dialog again, closed by its title bar
		clickWidget("openDlg");
		assertTrue(dialogShown());
		assertEquals("noted", js("return jq('.z-window-modal input').val();"));
		click(".z-window-modal .z-window-modal-close");
		assertFalse(dialogShown());
	}

	/** The modes (style names) of the buttons the page shows in the layout. */
	private static Object buttons(String layoutId) {
		return js("return jq(zk.Widget.$('$' + arguments[0]).$n()).find('button').map(function () {"
				+ " return /k0b-b-(\\w+)/.exec(this.className)[1]; }).get();", layoutId);
	}

	/** Whether the dialog is shown, with the mask that keeps the page from the user. */
	private static boolean dialogShown() {
		return (Boolean) js("return jq('.z-window-modal').is(':visible') && jq('.z-modal-mask').is(':visible');");
	}

	private static void clickWidget(String id) {
		click("#" + js("return zk.Widget.$('$' + arguments[0]).uuid;", id));
	}
}
