/*
 * Looks up ZK's zul language definition and checks each public, concrete, no-arg-constructible
 * component class in this package. Each must resolve to a definition implemented by that very
 * class, and the same definition must come back from its tag name. For each nested class of
 * UnSupportedComponents, creating its lower-cased tag must throw a message naming it. Any "Use X
 * instead." replacement in that message must resolve to this package's X.
 */
package com.ixvito.base.zk.zul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.metainfo.ComponentDefinition;
import org.zkoss.zk.ui.metainfo.LanguageDefinition;

/**
 * metainfo/zk/lang-addon.xml: every public component class of zk/zul has a tag, and the stock
 * tags the library refuses fail naming their replacement.
 */
public class LangAddonTest {
	private final LanguageDefinition zul = LanguageDefinition.lookup("xul/html");

	@Test
	public void everyPublicComponentHasItsOwnTag() throws Exception {
		for (Class<?> cls : publicComponents()) {
			ComponentDefinition def = zul.getComponentDefinition(cls);
			// The implementation must be the class itself, not a superclass whose definition it
			// would otherwise share.
			assertEquals(cls.getName(), cls.getName(), implementation(def));
			assertEquals(cls.getName(), def, zul.getComponentDefinition(def.getName()));
		}
	}

	@Test
	public void refusedTagsFailNamingAUsableReplacement() throws Exception {
		for (Class<?> cls : UnSupportedComponents.class.getClasses()) {
			String name = cls.getSimpleName();
			try {
				// fail throws AssertionError, not a RuntimeException, so an instance that is
				// created escapes the catch and fails the test.
				zul.getComponentDefinition(name.toLowerCase()).newInstance(null, null);
				fail(name + " was created");
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith(name + " component is not supported"));
				// A replacement in the message is optional; only a named one is checked.
				Matcher m = Pattern.compile("Use (\\w+) instead\\.$").matcher(e.getMessage());
				if (m.find()) {
					assertEquals(e.getMessage(), COMPONENT_PACKAGE + m.group(1),
							implementation(zul.getComponentDefinition(m.group(1).toLowerCase())));
				}
			}
		}
		// the library's own component of a refused name keeps working
		Borderlayout layout = new Borderlayout();
		layout.addCenter("c");
		assertEquals("zul.layout.Borderlayout", layout.getWidgetClass());
		assertEquals("pcc.base.zul.Center", layout.getFirstChild().getWidgetClass());
	}

	private static final String COMPONENT_PACKAGE = "com.ixvito.base.zk.zul.";

	private static String implementation(ComponentDefinition def) {
		Object cls = def.getImplementationClass();
		// A definition may hold its implementation as a loaded Class or as a class name string;
		// both become the name.
		return cls instanceof Class ? ((Class<?>) cls).getName() : (String) cls;
	}

	/** Public, concrete components of zk/zul that a page can create (public no-arg constructor). */
	private static List<Class<?>> publicComponents() throws Exception {
		// The package directory is found from Listbox.class's location, which works only when the
		// classes sit in a directory.
		File dir = new File(LangAddonTest.class.getResource("Listbox.class").toURI()).getParentFile();
		List<Class<?>> found = new ArrayList<Class<?>>();
		for (String file : dir.list()) {
			// Names containing $ are nested or anonymous classes, which a page does not create by
			// tag.
			if (!file.endsWith(".class") || file.contains("$")) {
				continue;
			}
			// The 6 characters of ".class" are cut off, and the class is loaded without running
			// its static initializers.
			Class<?> cls = Class.forName(COMPONENT_PACKAGE + file.substring(0, file.length() - 6), false,
					LangAddonTest.class.getClassLoader());
			if (Component.class.isAssignableFrom(cls) && Modifier.isPublic(cls.getModifiers())
					&& !Modifier.isAbstract(cls.getModifiers()) && hasPublicNoArgConstructor(cls)) {
				found.add(cls);
			}
		}
		return found;
	}

	private static boolean hasPublicNoArgConstructor(Class<?> cls) {
		try {
			return Modifier.isPublic(cls.getConstructor().getModifiers());
		} catch (NoSuchMethodException e) {
			return false;
		}
	}
}
