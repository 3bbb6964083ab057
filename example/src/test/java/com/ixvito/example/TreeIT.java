package com.ixvito.example;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

/**
 * tree.zul. The orders tree gets an order's lines from the page when it needs them; its toolbar adds
 * a line and moves it (renumbering the lines), and a line dragged onto another order moves there. The
 * customers tree, built by MapBeanListTreeModel, adds an order. The labels under the trees show what their
 * models hold.
 */
public class TreeIT extends PageTestBase {

	@Test
	public void addMoveAndDropThroughTheModels() {
		openAs("alice", "tree.zul");
		driver.findElement(By.cssSelector(".z-dottree-ico")).click();
		waitForZk();
		assertEquals("[SO-0001, 1, 2, SO-0002, SO-0003]", firstCells());

		toolbarButton(0, "add"); // add a line to the selected order, SO-0001
		assertEquals("SO-0001[1:Steel bolts M8@SO-0001 2:Washers M8@SO-0001 3:New item@SO-0001]", model(0).split(" SO-0002")[0]);
		toolbarButton(0, "moveUp"); // move it up
		assertEquals("[SO-0001, 1, 2, 3, SO-0002, SO-0003]", firstCells());
		assertEquals("SO-0001[1:Steel bolts M8@SO-0001 2:New item@SO-0001 3:Washers M8@SO-0001]", model(0).split(" SO-0002")[0]);

		drag(row("Washers M8"), row("SO-0002"));
		assertEquals("SO-0001[1:Steel bolts M8@SO-0001 2:New item@SO-0001] SO-0002[1:Cable ties@SO-0002 3:Washers M8@SO-0002]"
				+ " SO-0003[1:Hinges@SO-0003]", model(0));
		// an order can't be dropped on another order, and a line takes no lines
		drag(row("SO-0003"), row("SO-0002"));
		assertEquals("[SO-0001, 1, 2, SO-0002, 1, 3, SO-0003]", firstCells());
		row("Cable ties").click();
		waitForZk();
		toolbarButton(0, "add");
		waitForText(".z-messagebox-window", "Select an order to add a line to");

		driver.findElement(By.cssSelector(".z-messagebox-window button")).click();
		waitForZk();
		toolbarButton(1, "add"); // add an order to the selected customer, Northwind Traders
		assertEquals("Northwind Traders[SO-0001 SO-0003 SO-NEW] Blue Harbor Supply[SO-0002]", model(1));
	}

	/** A tree copied in clones.zul works on its own children and buttons, and the source keeps its own. */
	@Test
	public void copiedTreeKeepsItsOwnParts() {
		openAs("alice", "clones.zul");
		assertEquals("own children true, source children 1", js("return zk.Widget.$('$treeCopy').getValue();"));
		assertEquals(false, js("return jq('.z-dottree .k0b-s-add')[0].disabled;"));
	}

	/** Clicks the button of the mode on the toolbar of the page's tree (0: orders, 1: customers). */
	private static void toolbarButton(int tree, String mode) {
		driver.findElements(By.cssSelector(".z-dottree")).get(tree).findElement(By.cssSelector(".z-toolbar .k0b-s-" + mode)).click();
		waitForZk();
	}

	private static WebElement row(String text) {
		return driver.findElement(By.xpath("//tr[contains(@class,'z-treerow')][td[normalize-space()='" + text + "']]"));
	}

	private static void drag(WebElement fromRow, WebElement toRow) {
		WebElement from = fromRow.findElement(By.tagName("td")), to = toRow.findElement(By.tagName("td"));
		// in steps, as a hand moves, from the row dragged to the row it is dropped on
		Actions actions = new Actions(driver).clickAndHold(from);
		int dx = from.getLocation().getX() - to.getLocation().getX(), dy = from.getLocation().getY() - to.getLocation().getY();
		for (int step = 9; step >= 0; step--) {
			actions.moveToElement(to, dx * step / 10, dy * step / 10).pause(30);
		}
		actions.pause(200).release().perform();
		waitForZk();
	}

	private static String model(int tree) {
		return driver.findElements(By.cssSelector(".z-window-embedded-cnt-noborder > .z-label")).get(tree).getText();
	}

	private static String firstCells() {
		List<WebElement> rows = driver.findElements(By.cssSelector(".z-dottree")).get(0).findElements(By.cssSelector("tr.z-treerow"));
		return rows.stream().map(row -> row.findElement(By.tagName("td")).getText().trim()).collect(Collectors.toList()).toString();
	}
}
