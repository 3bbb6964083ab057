/*
 * Checks BeanUtils' dotted-path set and get on a two-level bean, NumberUtils and DateUtils output
 * formatted through BaseConf, and BeanComparator ordering. forceSetProperty creates the missing
 * Line on first use and converts strings to each property's type. It reads slash dates with or
 * without a time, accounting numbers in parentheses as negative, and a check-box character as
 * true.
 */
package com.ixvito.base.util;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

public class BeanUtilsTest {

	public static class Order {
		private String name;
		private Line line;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Line getLine() { return line; }
		public void setLine(Line line) { this.line = line; }
	}

	public static class Line {
		private Integer qty;
		private Date day;
		private Boolean done;
		public Integer getQty() { return qty; }
		public void setQty(Integer qty) { this.qty = qty; }
		public Date getDay() { return day; }
		public void setDay(Date day) { this.day = day; }
		public Boolean getDone() { return done; }
		public void setDone(Boolean done) { this.done = done; }
	}

	@Test
	public void nestedSetCreatesAndConverts() {
		Order order = new Order();
		BeanUtils.forceSetProperty(order, "line.day", "2024/01/31");
		// The spaces, thousands separator and parentheses are all handled: " (1,234) " becomes
		// -1234.
		BeanUtils.forceSetProperty(order, "line.qty", " (1,234) ");
		BeanUtils.forceSetProperty(order, "line.done", "\u2611");
		assertEquals(-1234, BeanUtils.getProperty(order, "line.qty"));
		assertEquals(new GregorianCalendar(2024, 0, 31).getTime(), order.getLine().getDay());
		BeanUtils.forceSetProperty(order, "line.day", "2024/01/31 13:05:00");
		assertEquals(new GregorianCalendar(2024, 0, 31, 13, 5, 0).getTime(), order.getLine().getDay());
		assertEquals(Boolean.TRUE, order.getLine().getDone());
		// A null Line in the middle of the path gives null, not an exception.
		assertEquals(null, BeanUtils.getProperty(new Order(), "line.qty"));
	}

	@Test
	public void formatsFollowBaseConf() {
		// The exact tie 1234.565 rounds up to 1,234.57 at two places.
		assertEquals("1,234.57", NumberUtils.formateValue(new BigDecimal("1234.565"), 2));
		assertEquals("(1,234)", NumberUtils.formatAccountingValue(-1234));
		Date d = new GregorianCalendar(2024, 0, 31, 13, 5, 0).getTime();
		// The return value is ignored, so d itself must lose its time part for the 00:00:00 below.
		DateUtils.removeTimePart(d);
		assertEquals("2024/01/31 00:00:00", com.ixvito.base.conf.BaseConf.formatDatetime(d));
	}

	@Test
	public void comparatorSortsByColumnsIgnoringCaseWithNullsFirst() {
		List<Order> orders = new ArrayList<Order>();
		for (String name : Arrays.asList("Bob", "amy", null, "carl")) {
			Order o = new Order();
			o.setName(name);
			orders.add(o);
		}
		// true makes the comparison ignore case on "name": null sorts first, then amy, Bob, carl.
		Collections.sort(orders, new BeanComparator<Order>(true, "name"));
		List<String> names = new ArrayList<String>();
		for (Order o : orders) {
			names.add(o.getName());
		}
		assertEquals(Arrays.asList(null, "amy", "Bob", "carl"), names);
	}
}
