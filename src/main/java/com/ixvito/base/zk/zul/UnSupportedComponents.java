/*
 * Placeholder component classes, each of which throws from its constructor, so creating one fails
 * with a message that names the class. Classes that override getInstead name a replacement
 * component in this package, and the message then suggests it. The others keep the base null and
 * report only that the class is unsupported. All of them share the private UnSupportedComponent
 * base, whose constructor builds the exception from the instance being constructed.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.util.StringUtils;

import org.zkoss.zk.ui.AbstractComponent;

public class UnSupportedComponents {

	/**
	 * From A through Selectbox, each class points getInstead at a replacement, so its message ends
	 * with a "Use ... instead." sentence.
	 */
	public static class A extends UnSupportedComponent {
		@Override
		Class getInstead() {
			return Link.class;
		}
	}

	public static class Columns extends UnSupportedComponent {
		@Override
		Class getInstead() {
			return Gridhead.class;
		}
	}

	public static class Column extends UnSupportedComponent {
		@Override
		Class getInstead() {
			return Gridheader.class;
		}
	}

	public static class Row extends UnSupportedComponent {
		@Override
		Class getInstead() {
			return Griditem.class;
		}
	}

	public static class Fileupload extends UnSupportedComponent {
		@Override
		Class getInstead() {
			return Uploadbutton.class;
		}
	}

	public static class Foot extends UnSupportedComponent {
		@Override
		Class getInstead() {
			return Gridfoot.class;
		}
	}

	public static class Footer extends UnSupportedComponent {
		@Override
		Class getInstead() {
			return Gridfooter.class;
		}
	}

	public static class Treecols extends UnSupportedComponent {
		@Override
		Class getInstead() {
			return Treehead.class;
		}
	}

	public static class Treecol extends UnSupportedComponent {
		@Override
		Class getInstead() {
			return Treeheader.class;
		}
	}

	public static class Selectbox extends UnSupportedComponent {
		@Override
		Class getInstead() {
			return Select.class;
		}
	}

	/**
	 * From Audio to the end, the classes keep the base getInstead, which returns null, so their
	 * message carries no suggestion.
	 */
	public static class Audio extends UnSupportedComponent {
	}

	public static class Applet extends UnSupportedComponent {
	}

	public static class Box extends UnSupportedComponent {
	}

	public static class Combobutton extends UnSupportedComponent {
	}

	public static class Html extends UnSupportedComponent {
	}

	public static class Imagemap extends UnSupportedComponent {
	}

	public static class Area extends UnSupportedComponent {
	}

	public static class Menu extends UnSupportedComponent {
	}

	public static class Menubar extends UnSupportedComponent {
	}

	public static class Menuitem extends UnSupportedComponent {
	}

	public static class Menupopup extends UnSupportedComponent {
	}

	public static class Menuseparator extends UnSupportedComponent {
	}

	public static class Progressmeter extends UnSupportedComponent {
	}

	public static class Slider extends UnSupportedComponent {
	}

	public static class Absolutelayout extends UnSupportedComponent {
	}

	public static class Absolutechildren extends UnSupportedComponent {
	}

	public static class Anchorlayout extends UnSupportedComponent {
	}

	public static class Anchorchildren extends UnSupportedComponent {
	}

	public static class Borderlayout extends UnSupportedComponent {
	}

	public static class North extends UnSupportedComponent {
	}

	public static class South extends UnSupportedComponent {
	}

	public static class Center extends UnSupportedComponent {
	}

	public static class East extends UnSupportedComponent {
	}

	public static class West extends UnSupportedComponent {
	}

	public static class Caption extends UnSupportedComponent {
	}

	public static class Flashchart extends UnSupportedComponent {
	}

	public static class Groupbox extends UnSupportedComponent {
	}

	public static class Paging extends UnSupportedComponent {
	}

	public static class Panel extends UnSupportedComponent {
	}

	public static class Panelchildren extends UnSupportedComponent {
	}

	public static class Rows extends UnSupportedComponent {
	}

	public static class Space extends UnSupportedComponent {
	}

	public static class Splitter extends UnSupportedComponent {
	}

	public static class Toolbar extends UnSupportedComponent {
	}

	public static class Toolbarbutton extends UnSupportedComponent {
	}

	/**
	 * Extends AbstractComponent so each subclass is a component type, but no instance ever
	 * finishes construction.
	 */
	private static class UnSupportedComponent extends AbstractComponent {
		public UnSupportedComponent() {
			// The half-built instance is passed on; getInstead only returns a class literal and
			// reads no fields, so calling it during the superclass constructor still gives the
			// subclass's answer.
			throw new UnSupportedComponentException(this);
		}

		/**
		 * Null means no replacement is known.
		 */
		Class getInstead() {
			return null;
		}
	}

	private static class UnSupportedComponentException extends RuntimeException {
		public UnSupportedComponentException(UnSupportedComponent comp) {
			super(getMsg(comp));

		}

		private static String getMsg(UnSupportedComponent comp) {
			// For example, creating Treecol gives "Treecol component is not supported in ... Use
			// Treeheader instead.", while creating Menu gives the shorter message without a
			// suggestion.
			Class instead = comp.getInstead();
			if (instead == null) {
				return StringUtils.format("{} component is not supported in PCC AP Framework.", comp.getClass().getSimpleName());
			}
			return StringUtils.format("{} component is not supported in PCC AP Framework. Use {} instead.", comp.getClass().getSimpleName(),
					instead.getSimpleName());
		}
	}
}
