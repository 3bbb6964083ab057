package com.ixvito.base.zk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixvito.base.util.LocaleUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * The label bundles answer, in every locale shipped, each label key the library's code reads.
 */
public class LabelBundlesTest {
	private static final Locale[] SHIPPED = {Locale.ENGLISH, Locale.TAIWAN, Locale.CHINA};

	@Test
	public void everyKeyTheCodeReadsHasALabelInEveryShippedLocale() throws Exception {
		// registered as LabelAddOnListener registers them
		Labels.addLabelAddOn("com/ixvito/base/conf/base-label");
		Labels.addLabelAddOn("com/ixvito/base/multilang/zk/zul/multilang-label");
		Set<String> keys = keysTheCodeReads();
		for (Locale locale : SHIPPED) {
			for (String key : keys) {
				String label = Labels.getLabel(locale, key);
				assertNotNull(locale + " " + key, label);
				// a translation uses only the arguments the English text is given
				assertTrue(locale + " " + key, arguments(Labels.getLabel(Locale.ENGLISH, key)).containsAll(arguments(label)));
			}
		}
		// a translation lacks no key, so no locale falls back to English
		Set<String> english = bundleKeys("");
		assertEquals(english, bundleKeys("_zh_TW"));
		assertEquals(english, bundleKeys("_zh_CN"));
	}

	/** Label keys as written in the main sources, and those the code builds from a prefix. */
	private static Set<String> keysTheCodeReads() throws Exception {
		Set<String> keys = new TreeSet<String>();
		Pattern literal = Pattern.compile("\"(base\\.[a-z]+\\.[A-Za-z.]*[A-Za-z])\"(?!\\s*\\+)");
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
				Matcher m = literal.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
				while (m.find()) {
					keys.add(m.group(1));
				}
			}
		}
		// Basebutton: "base.btn." + mode, for each mode of its availableModes
		String button = new String(Files.readAllBytes(Paths.get("src/main/java/com/ixvito/base/zk/zul/Basebutton.java")),
				StandardCharsets.UTF_8);
		String modes = button.substring(button.indexOf("availableModes = "), button.indexOf(");", button.indexOf("availableModes = ")));
		Matcher mode = Pattern.compile("\"(\\w+)\"").matcher(modes);
		while (mode.find()) {
			keys.add("base.btn." + mode.group(1));
		}
		// BaseLabels.getLabelOfSex: "base.label.sex" + code
		keys.add("base.label.sexM");
		keys.add("base.label.sexF");
		// LocaleUtils.getClosestLocaleLabel: "base.locallabel." + the closest locale
		for (String locale : new String[] {"en", "zh_TW", "zh_CN", "ja_JP", "ko_KR", "vi_VN", "in_ID"}) {
			keys.add("base.locallabel." + LocaleUtils.getClosestLocale(locale));
		}
		return keys;
	}

	private static Set<String> arguments(String label) {
		Set<String> args = new TreeSet<String>();
		Matcher m = Pattern.compile("\\{\\d+\\}").matcher(label);
		while (m.find()) {
			args.add(m.group());
		}
		return args;
	}

	private static Set<String> bundleKeys(String suffix) throws Exception {
		Properties bundle = new Properties();
		try (Reader in = new InputStreamReader(LabelBundlesTest.class.getResourceAsStream(
				"/com/ixvito/base/conf/base-label" + suffix + ".properties"), StandardCharsets.UTF_8)) {
			bundle.load(in);
		}
		return bundle.stringPropertyNames();
	}
}
