package com.ixvito.base.zk.zul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.zkoss.zul.Chart;
import org.zkoss.zul.event.ChartDataEvent;

/**
 * The chart models hold, change and remove values and tell a ZK Chart of each change. ZK 6.5 CE has
 * the Chart component but no engine to draw it, so the Chart here records its redraw requests instead
 * of drawing, and the test reads the models as a drawing engine would.
 */
public class ChartModelsTest {

	/** A Chart that counts the redraws its model listener asks for. */
	private static class RecordingChart extends Chart {
		int redraws;

		@Override
		protected void smartDrawChart() {
			redraws++;
		}
	}

	/** The events a model fires, as "type series category". */
	private static List<String> recordEvents(ChartModel model) {
		List<String> events = new ArrayList<String>();
		((org.zkoss.zul.AbstractChartModel) model).addChartDataListener(
				(ChartDataEvent e) -> events.add(e.getType() + " " + e.getSeries() + " " + e.getData()));
		return events;
	}

	@Test
	public void categoryModelKeepsSeriesAndCategoriesInUse() {
		ChartCategoryModel model = new ChartCategoryModel();
		RecordingChart chart = new RecordingChart();
		chart.setModel(model);
		int redraws = chart.redraws;
		List<String> events = recordEvents(model);
		model.setValue("SO-0001", "March", new BigDecimal("1250.00"), "Northwind Traders");
		model.setValue("SO-0001", "April", 300, null);
		model.setValue("SO-0002", "March", 480.5, null);
		model.setValue("SO-0002", "March", 480.5, null);
		assertEquals(3, chart.redraws - redraws);
		// removing one value keeps the series and the category that other values still use
		model.removeValue("SO-0001", "March");
		assertEquals(Arrays.asList("SO-0001", "SO-0002"), Arrays.asList(model.getSeries(0), model.getSeries(1)));
		assertEquals(Arrays.asList("March", "April"), Arrays.asList(model.getCategory(0), model.getCategory(1)));
		assertNull(model.getValue("SO-0001", "March"));
		assertEquals(480.5, model.getValue("SO-0002", "March"));
		assertNull(model.getExtraVO("SO-0001", "March"));
		model.removeValue("SO-0001", "April");
		assertEquals(1, model.getSeriesCount());
		assertEquals(1, model.getCategoryCount());
		model.clear();
		assertEquals(Arrays.asList("0 SO-0001 March", "0 SO-0001 April", "0 SO-0002 March", "2 SO-0001 March",
				"2 SO-0001 April", "2 null null"), events);
		assertEquals(6, chart.redraws - redraws);
	}

	@Test
	public void pieModelChangesAndRemovesCategories() {
		ChartPieModel model = new ChartPieModel();
		RecordingChart chart = new RecordingChart();
		chart.setModel(model);
		List<String> events = recordEvents(model);
		model.setValue("Northwind Traders", 1342, "2 orders");
		model.setValue("Blue Harbor Supply", 480.5, null);
		model.setValue("Northwind Traders", 1400, null);
		assertEquals(1400, model.getValue("Northwind Traders"));
		assertEquals("2 orders", model.getExtraVO("Northwind Traders"));
		model.removeValue("Northwind Traders");
		assertEquals(1, model.getCategoryCount());
		assertEquals("Blue Harbor Supply", model.getCategory(0));
		assertEquals(Arrays.asList("0 null Northwind Traders", "0 null Blue Harbor Supply", "0 null Northwind Traders",
				"2 null Northwind Traders"), events);
	}

	@Test
	public void timeModelKeepsDatesInUse() {
		ChartTimeModel model = new ChartTimeModel();
		RecordingChart chart = new RecordingChart();
		chart.setModel(model);
		int redraws = chart.redraws;
		Date march1 = new Date(1709251200000L);
		Date march4 = new Date(1709510400000L);
		model.setValue("Northwind Traders", march1, 1250, null);
		model.setValue("Blue Harbor Supply", march1, 480.5, null);
		model.setValue("Blue Harbor Supply", march4, 92, null);
		model.removeValue("Northwind Traders", march1);
		assertEquals(Arrays.asList("Blue Harbor Supply"), Arrays.asList(model.getSeries(0)));
		assertEquals(1, model.getSeriesCount());
		assertEquals(Arrays.asList(march1, march4), Arrays.asList(model.getDate(0), model.getDate(1)));
		assertEquals(4, chart.redraws - redraws);
	}
}
