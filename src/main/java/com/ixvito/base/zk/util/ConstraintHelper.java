/*
 * Turns a comma-separated constraint string such as "no empty, required" into one Constraint that
 * a ZK component runs on its value, after checking each word against the caller's accepted list.
 * The words become bit flags in a private MultiConstraint, whose validate checks the flags first
 * and then runs any constraints added to it, in the order they were added.
 */
package com.ixvito.base.zk.util;

import com.ixvito.base.bean.BaseBean;
import com.ixvito.base.bean.MapBean;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.util.StringUtils;
import com.ixvito.base.zk.zul.Bandbox;
import com.ixvito.base.zk.zul.Combobox;
import com.ixvito.base.zk.zul.Constraint;
import com.ixvito.base.zk.zul.Radiogroup;
import com.ixvito.base.zk.zul.Select;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.mesg.MCommon;
import org.zkoss.mesg.Messages;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.mesg.MZul;

public class ConstraintHelper {

	private static class MultiConstraint implements Constraint {
		/**
		 * Bit values OR-ed into flags, so both checks can be on at once.
		 */
		public static int NO_EMPTY = 0x01;
		public static int REQUIRED = 0x02;
		
		private int flags =0;
		private final List<Constraint> consts =new ArrayList<Constraint>();
		
		public void addFlag(int flag) {
			flags = flags | flag;
		}
		
		public void addConstraint(Constraint ct) {
			consts.add(ct);
		}
		
		@Override
		public void validate(Component comp, Object value) throws WrongValueException {
			// Fails on null, or on a value whose toString StringUtils.isEmpty reports as empty.
			if ((flags&NO_EMPTY) != 0 && (value==null || StringUtils.isEmpty(value.toString()))) {
				throw new WrongValueException(comp, MZul.EMPTY_NOT_ALLOWED);
			}
			
			// What counts as missing depends on the value's type: null always fails, a BaseBean
			// needs a non-null id, and a MapBean needs a non-null entry in at least one field
			// named by the component's fld list; any other non-null value passes.
			if ((flags&REQUIRED) != 0) {
				Component targetComp =comp;
				if (comp instanceof Radiogroup) {
					final Radiogroup grp = (Radiogroup) comp;
					final List<Component> rdos = grp.getItems();
					
					//report the error on the last radio
					targetComp =rdos.get(rdos.size()-1);
				}
				
				if (value == null) {
					throw new WrongValueException(targetComp, Messages.get(MCommon.REQUIRED, ""));
				}
				
				if (value instanceof BaseBean) {
					final BaseBean bean = (BaseBean)value;
					if (bean.getId() == null) {
						throw new WrongValueException(targetComp, Messages.get(MCommon.REQUIRED, ""));
					}
				} else if (value instanceof MapBean) {
					String fld =null;
					if (comp instanceof Select) {
						fld = ((Select)comp).getFld();
					} else if (comp instanceof Bandbox) {
						fld = ((Bandbox)comp).getFld();
					} else if (comp instanceof Combobox) {
						fld = ((Combobox)comp).getFld();
					}
					// fld is comma-separated and entries starting with # are skipped, e.g. fld
					// "#code, name" with name null fails. Components other than Select, Bandbox
					// and Combobox have no fld here, so their MapBean values pass.
					if (fld != null) {
						String[] flds = StringUtils.splitAndTrim(fld, ",");
						
						boolean hasNotNull =false;
						final MapBean bean = (MapBean) value;
						for (String field : flds) {
							if (!field.startsWith("#")) {
								if (bean.get(field) != null) {
									hasNotNull = true;
									break;
								}
							}
						}
						if (!hasNotNull) {
							throw new WrongValueException(targetComp, Messages.get(MCommon.REQUIRED, ""));
						}
					}
				}
			}
			
			// Added constraints run only after the flag checks pass, each getting the same
			// component and value.
			for (Constraint ct : consts) {
				ct.validate(comp, value);
			}
		}
		
	}
	
	
	/**
	 * A null string yields no constraint at all. Each word must both be in acceptableConstraints
	 * and be one of the two known words, e.g. "required" is rejected unless the caller lists it,
	 * and a listed but unknown word is rejected too.
	 */
	public static Constraint getConstraint(String constraint, String... acceptableConstraints) {
		if (constraint == null) {
			return null;
		}

		if (acceptableConstraints == null) {
			throw new IllegalArgumentException("acceptableConstraints cannot be null");
		}

		final String[] constraints = StringUtils.splitAndTrim(constraint, ",");
		final MultiConstraint mct = new MultiConstraint();
		for (String ct : constraints) {
			if (!ObjectUtils.equalsAny(ct, acceptableConstraints)) {
				throw ExceptionHelper.getUnSupportedValueException("constraint", constraint);
			}
			if ("no empty".equals(ct)) {
				mct.addFlag(MultiConstraint.NO_EMPTY);
			} else if ("required".equals(ct)) {
				mct.addFlag(MultiConstraint.REQUIRED);
			} else {
				throw ExceptionHelper.getUnSupportedValueException("constraint", constraint);
			}
		}
		
		return mct;
	}
}
