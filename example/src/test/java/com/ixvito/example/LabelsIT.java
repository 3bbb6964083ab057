package com.ixvito.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Labels bound to the first order show its values in each display mode; a mode a label does
 * not have is refused.
 */
public class LabelsIT extends ComponentPageTest {

	@Test
	public void labelsShowTheOrderInEachMode() {
		openAs("alice", "labelmodes.zul");
		assertEquals(Arrays.asList("SO-0001 / Northwind Traders", "2024/03/01", "01.03.24", "2024/03/01 00:00:00",
				"1,250", "1,250.0", "NW", "1st order", "14:05:00", "(1,250.5)"),
				texts("title", "date", "dateFormat", "datetime", "number", "accounting", "parsed", "mapped", "time", "negative"));
		assertEquals("[]", scriptErrors().toString());
		// the tooltip shows the text as it is, encoded once
		assertEquals("Tom & Jerry", node("amp").getAttribute("title"));

		click("badMode");
		String box = waitForText(".z-window-highlighted, .z-window-modal", "percent").getText();
		assertTrue(box, box.contains("auto,datetime,time,number,accounting"));
	}
}
