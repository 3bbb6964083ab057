/*
 * Moves values both ways between ZK components bound to a property path and an entity, which may
 * be a MapBean or an ordinary bean. setLinkedElementValueToComponent and
 * setLinkedElementValueToEntity walk the component tree recursively until they reach a bound
 * element, then read or write the property named by its fld string. Reading replaces NUL
 * characters with spaces and, for bandboxes, records the field's type. Writing first validates,
 * then asks format-aware inputs for a value of the property's type, and on beans creates missing
 * intermediate objects along a dotted path. Reflection over declared fields, including generic
 * superclass arguments, supplies property types when a value is null.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.bean.MapBean;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.BeanUtils;
import com.ixvito.base.util.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;

/**
 * Copies values between linked components and entities.
 */
class EditCtrler {
	
	/**
	 * Traces the field name and resolved type when formatted inputs are written back.
	 */
	private static final Logger log = LoggerFactory.getLogger(EditCtrler.class);
	
	/**
	 * 把字串中\0的字元改成空白。
	 */
	static @SuppressWarnings("unchecked")<E> E fix0char(E value) {
		// A String has every NUL replaced, so a NUL between a and b gives "a b"; a NUL Character
		// becomes a space; any other value, including null, is returned unchanged.
		if(value instanceof String) {
			String v = (String)value;
			if(v.indexOf('\0')>=0) {
				// The pattern is a single literal NUL character, which the regex engine matches as
				// itself.
				value = (E)v.replaceAll("\0"," ");
			}
		} else if (value instanceof Character && ((Character)value).equals('\0')) {
			value = (E)new Character(' ');
		}
		return value;
	}
	
	/**
	 * 1.value of fld can be null<br>
	 * 
	 * 2.entity can be null<br>
	 * 
	 * 3.fld can be combined fld (fld1+fld2, only for Label) or a field list (fld1,fld2)<br>
	 */
	static void updateValueByEntity(LinkEntityPropertyElement comp,Object entity) {
		
		// A null fld means the component is not bound, so it is left untouched.
		String fld = comp.getFld();
		if(fld==null) return;
		
		// A leading # only chooses an initial or a dirty write when values go back to the entity,
		// so it is stripped before reading; "#code,name" reads "code,name".
		if(fld.contains("#")) {
			fld = fld.replaceAll("#","");
		}
		
		Object value;
		if(entity==null) {
			value = null;
		} else if(fld.indexOf("+")>=0) {
			if (!(comp instanceof Label))
				throw new UiException("CombinedProperty only supported by Label :" + fld);
			// A combined path such as "first+last" is read as one string, and only a Label may
			// show it.
			value = BeanUtils.getCombinedPropertysAsString(entity,fld);
		} else if(comp instanceof MultiFldRelactionComponent && fld.indexOf(",")>=0) {
			/*
			  entity=MapBean && fld=field1,field2: collect the fields into a MapBean
			 */
			String[] flds = StringUtils.splitAndTrim(fld,",");
			// Each listed field is copied into a fresh MapBean as an initial value. If every field
			// is null the component gets null rather than an empty bean; with a=1 and b=null it
			// gets a bean holding a=1 and b=null.
			if(entity instanceof MapBean) {
				MapBean bean = (MapBean)entity;
				MapBean vbean = new MapBean();
				boolean hasNotNull = false;
				for(String field : flds) {
					Object v = bean.get(field);
					if(v != null) hasNotNull = true;
					vbean.putAsInitial(field,fix0char(v));
				}
				value = hasNotNull?vbean:null;
			} else {
				value = BeanUtils.getProperty(entity,fld);
			}
		} else if(comp instanceof MultiFldRelactionComponent && entity instanceof MapBean){
			/*
			  entity=MapBean && fld=field: wrap the single field into a MapBean
			 */
			MapBean bean = (MapBean)entity;
			// A multi-field component on a MapBean gets either a one-entry bean or null, the same
			// shape as in the field-list case.
			Object v = bean.get(fld);
			if(v==null) {
				value = null;
			} else {
				MapBean vbean = new MapBean();
				vbean.putAsInitial(fld,fix0char(v));
				value = vbean;
			}
		} else {
			value = BeanUtils.getProperty(entity,fld);
		}
		
		// Cleans values from the plain-property branches; a MapBean passes through unchanged
		// because only strings and characters are touched.
		value = fix0char(value);
		
		comp.setRawFldValue(value);

		if(comp instanceof Bandbox && !(comp instanceof Searchbox)) {
			// field type comes from the value, else MapBean for map entities, else the declared property type
			Bandbox box = (Bandbox)comp;
			if(entity instanceof MapBean) {
				// With a MapBean entity and a null value no better type is known, so MapBean
				// itself is recorded; with a null entity the field type is left as it was.
				box.setFldType(value==null?MapBean.class:value.getClass());
			} else if(entity!=null) {
				Class type = null;
				if(value!=null) {
					type = value.getClass();
				} else {
					// The declared type is found by walking fields, so "addr.city" gives the type
					// of field city inside the type of field addr.
					type = getPropertyType(entity.getClass(),fld);
				}
				box.setFldType(type);
			}
			
		}
	}
	
	/**
	 * Components that are not bound act as containers: descent stops at the first bound element,
	 * so that element's own children are not visited.
	 */
	static void setLinkedElementValueToComponent(Component comp,Object entity) {
		
		if(!(comp instanceof LinkEntityPropertyElement)) {
			List children = comp.getChildren();
			for(Object child : children) {
				setLinkedElementValueToComponent((Component)child,entity);
			}
			return;
		}
		
		LinkEntityPropertyElement lepe = (LinkEntityPropertyElement)comp;
		updateValueByEntity(lepe,entity);
	}

	static void setLinkedElementValueToEntity(Component comp,Object entity) {
		//auto call validate()
		if(comp instanceof ValidatableElement) {
			((ValidatableElement)comp).validate();
		}

		if(!(comp instanceof InputableElement)) {
			List children = comp.getChildren();
			for(Object child : children) {
				setLinkedElementValueToEntity((Component)child,entity);
			}
			return;
		}

		InputableElement ipe = (InputableElement)comp;
		String fld = ipe.getFld();
		if(fld==null) return;
		
		// Combined "+" fields are display-only and are never written back.
		if(fld.indexOf("+")>=0) return;

		String[] flds;
		// A field list is split only for a multi-field component on a MapBean; otherwise the whole
		// string, commas included, is one field.
		if(entity instanceof MapBean && comp instanceof MultiFldRelactionComponent && fld.indexOf(",")>=0) {
			//multi field by MapBean
			flds = StringUtils.splitAndTrim(fld,",");
		} else {
			flds = new String[]{fld};
		}

		boolean isDirty = false;

		for(String field : flds) {
			//a leading '#' stores the value as initial instead of dirty
			isDirty = !field.startsWith("#");
			// "#code" writes field code as an initial value, while "name" is written as a dirty
			// change.
			String realFld = isDirty?field:field.substring(1,field.length());
			Object value;
			
			if(ipe instanceof FormatInputableElement) {
				FormatInputableElement fie = (FormatInputableElement)ipe;
				Class type = null;
				try {
					// The current value's class wins over the declared type, so a subclass
					// instance keeps its class; a MapBean with a null value has no declared type,
					// and the element's untyped value is used.
					Object value1 = BeanUtils.getProperty(entity,realFld);
					if(value1!=null) {
						type = value1.getClass();
					} else if(!(entity instanceof MapBean)) {
						type = getPropertyType(entity.getClass(),realFld);
					}
				} catch (RuntimeException e) {
					// Runtime exceptions pass through as they are; checked ones are wrapped.
					throw e;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				log.debug("realFld={},type={}",realFld,type);
				if(type!=null) {
					value = fie.getRawFldValue(type);
				} else {
					value = fie.getRawFldValue();
				}
			} else {
				value = ipe.getRawFldValue();
			}
			safeSetProperty(entity,realFld,value,isDirty);
		}
	}
	
	/**
	 * A MapBean gets put or putAsInitial according to isDirty; when the value is itself a MapBean,
	 * as multi-field components produce, only its entry of the same name is stored. Ordinary beans
	 * ignore isDirty.
	 */
	private static void safeSetProperty(Object entity,String fld,Object value,boolean isDirty) {
		if(fld==null) return;
		if(entity instanceof MapBean) {
			MapBean bean = (MapBean)entity;
			if(value instanceof MapBean) {
				MapBean valueBean = (MapBean)value;
				value = valueBean.get(fld);
			}
			if(isDirty) {
				bean.put(fld,value);
			} else {
				bean.putAsInitial(fld,value);
			}
		} else {
			try {
				BeanUtils.setProperty(entity,fld,value);
			} catch (RuntimeException e) {
				// A missing setter is rethrown at once, and so is any failure on a path without a
				// dot, since there is no intermediate object to create.
				if(e.getCause() instanceof NoSuchMethodException) throw e;
				if(fld.indexOf(".")<0) throw e;
				//create missing intermediate beans along the nested path, then retry
				try {
					String[] parts = StringUtils.splitAndTrim(fld,"\\.");
					StringBuilder sb = new StringBuilder();
					Object prevBuf = entity;
					// Walks every prefix but the last, e.g. "a" then "a.b" for "a.b.c", creates
					// any null one with the no-argument constructor of its declared type, then
					// sets the full path again.
					for(int i=0;i<parts.length-1;i++) {
						if(i>0) sb.append(".");
						sb.append(parts[i]);
						String name = sb.toString();
						Object buf = BeanUtils.getProperty(entity,name);
						if(buf==null) {
							Class cls = null;
							// The type is looked up on the previous object's runtime class with
							// the single segment name.
							cls = getPropertyType(prevBuf.getClass(),parts[i]);
							buf = cls.newInstance();
							BeanUtils.setProperty(entity,name,buf);
						}
						prevBuf = buf;
					}
					BeanUtils.setProperty(entity,fld,value);
				} catch (RuntimeException e2) {
					throw e2;
				} catch (Exception e2) {
					throw new RuntimeException(e2);
				}

			}
		}
	}

	/**
	 * Resolves each dotted segment to a declared field, searching superclasses for it, and
	 * continues from that field's type.
	 */
	private static Class getPropertyType(Class beanClass, String property) {
		if (beanClass == null) throw new NullPointerException("beanClass");
		if (property == null) throw new NullPointerException("property");

		Class cls = null;
		try {
			String[] parts = StringUtils.splitAndTrim(property,"\\.");
			Class bufCls = beanClass;
			for(int i=0;i<parts.length;i++) {
				Class prevSubCls = null;
				Field f = null;
				while(f==null) {
					try {
						f = bufCls.getDeclaredField(parts[i]);
					} catch (NoSuchFieldException e2) {
						// prevSubCls keeps the class just below the one declaring the field, which
						// a type variable is resolved against.
						prevSubCls = bufCls;
						bufCls = bufCls.getSuperclass();
						if(bufCls==null) {
							throw new NoSuchFieldException(beanClass.getName()+"."+property);
						}
					}
				}

				Type gtype = f.getGenericType();
				//a type variable is resolved against the generic superclass of the subclass
				if(gtype instanceof TypeVariable) {
					TypeVariable tv = (TypeVariable)gtype;
					// With class Foo extends Base<Bar> and Base<T> declaring field T value, T
					// matches Base's first type parameter, so the type becomes Bar.
					ParameterizedType parmedType = (ParameterizedType)prevSubCls.getGenericSuperclass();
					TypeVariable[] typeVars = prevSubCls.getSuperclass().getTypeParameters();
					Type[] types = parmedType.getActualTypeArguments();
					for(int j=0;j<typeVars.length;j++) {
						if(tv.equals(typeVars[j])) {
							bufCls = (Class)types[j];
							break;
						}
					}
				} else {
					// A parameterized field type such as List<String> is not a Class, so this cast
					// fails and is reported as "Cannot determine the type".
					bufCls = (Class)gtype;
				}
			}
			cls = bufCls;
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (Exception e) {
			throw new RuntimeException("Cannot determine the type of "+beanClass.getName()+"."+property,e);
		}

		if (cls == null) {
			throw new RuntimeException("Cannot determine the type of "+beanClass.getName()+"."+property);
		}
		return cls;
	}

	/** Get the declared field, searching superclasses too. */
	private static Field getDeclaredField(Class clazz, String property) throws NoSuchFieldException {
		if (clazz == null) throw new NullPointerException("clazz");
		if (property == null) throw new NullPointerException("property");

		Field f = null;
		Class bufCls = clazz;
		while(f==null && bufCls!=null) {
			try {
				f = bufCls.getDeclaredField(property);
			} catch (NoSuchFieldException e2) {
				bufCls = bufCls.getSuperclass();
				if(bufCls==null) {
					throw e2;
				}
			}
		}
		if (f == null) {
			throw new NoSuchFieldException(clazz.getName()+"."+property);
		}
		return f;
	}

	/**
	 * validate elements.
	 */
	@SuppressWarnings("unchecked")
	static void validateElements(Component comp) {
		//auto call validate() for all ValidatableElement
		if(!(comp instanceof ValidatableElement)) {
			// Only the first ValidatableElement on each branch is validated; its own descendants
			// are not visited.
			List children = comp.getChildren();
			for(Object child : children) {
				validateElements((Component)child);
			}
			return;
		}

		ValidatableElement vele = (ValidatableElement)comp;
		vele.validate();
	}

}
