package com.ixvito.base.util;

import com.ixvito.base.bean.MapBean;
import com.ixvito.base.conf.BaseConf;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.beanutils.ConvertUtilsBean;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * 将Org-apache-commons-beanutils工具类下的BeanUtils和PropertyUtils的方法放在一块，增强功能，
 * 增加了MapBean的支持
 * 
 * @see org.apache.commons.beanutils.BeanUtils
 * @see org.apache.commons.beanutils.PropertyUtils
 */
public class BeanUtils {
	/**
	 * Logger for this class
	 */
	private final static Logger log = LoggerFactory.getLogger(BeanUtils.class);
	
	/**
	 * Returns the value of the specified property of the specified bean, with navigated traversal of the property expression.
	 * 获取bean的property属性的值。
	 * 
	 * @param bean 要取属性的Bean
	 * @param property 表达式属性，如foo, foo.bar.baz.
	 * @param warnWhenNull 如果为true,当取出的值为null时，为其提供一个警告。
	 * @return 取出的属性的值。
	 * @see PropertyUtils#getProperty(Object, String)
	 */
	public static Object getProperty(Object bean, String property, boolean warnWhenNull){
		if(bean == null)
			throw new IllegalArgumentException("bean cannot be null");
		if(property == null)
			throw new IllegalArgumentException("property cannot be null");
		
		Object value = null;
		
		Exception eToBeWarned = null;//用来保存warnWhenNull时要警告的Exception
		// A MapBean takes the whole expression as one key, so "foo.bar" is not navigated on a
		// MapBean.
		if(bean instanceof MapBean){
			MapBean data = (MapBean)bean;
			value = data.get(property);
		}else{
			try {
				value = PropertyUtils.getProperty(bean, property);
			}catch(NoSuchMethodException e){
				//如果没有这个属性，直接抛出
				throw new RuntimeException(e);
			} catch (Exception e) {
				// Any failure other than a missing getter, such as a null object in the middle of
				// a nested path, reads as null. The exception is kept only for the warning.
				eToBeWarned = e;
				value = null;
			}
		}
		// When nothing failed, a NullPointerException is built only to carry the class and
		// property into the warning. It is never thrown.
		if(warnWhenNull && value == null){
			if(eToBeWarned == null)
				eToBeWarned = new NullPointerException(bean.getClass().getName() + "." + property);
			log.warn(eToBeWarned.getLocalizedMessage(), eToBeWarned);
		}
		return value;
	}

	/**
	 * Set the specified property of the specified bean, with navigated traversal of the property expression.
	 * 
	 * @param bean 要设置属性的对象
	 * @param property 表达式属性，如foo, foo.bar.baz.
	 * @param value 要设置的属性值
	 * @see PropertyUtils#setProperty(Object, String, Object)
	 * @see org.apache.commons.beanutils.BeanUtils#setProperty(Object, String, Object)
	 */
	public static void setProperty(Object bean, String property, Object value){
		if(bean == null)
			throw new IllegalArgumentException("bean cannot be null");
		if(property == null)
			throw new IllegalArgumentException("property cannot be null");
		
		if(bean instanceof MapBean){
			MapBean data = (MapBean)bean;
			data.put(property, value);
		}else{
			try {
				if(value != null){
					// Types are resolved from classes, not instances, so a null intermediate
					// object only fails in the later set call.
					Type[] propertyTypes = getPropertyType(bean, property);
					Type propertyType = propertyTypes[1];//propertyTypes[0] 是Field Type,propertyTypes[1] 是算上范型后实际的类型，如果T == Integer，那么propertyTypes[1] == Integer
					if(ObjectUtils.instanceOf(value, (Class<?>)propertyType)){
						PropertyUtils.setProperty(bean, property, value);
						return;
					}else{
						if(value instanceof String && propertyType == Date.class){
							//如果是Date,文字要转化为Date，先按日期格式，再按日期时间格式解析
							SimpleDateFormat sdf = new SimpleDateFormat(BaseConf.getDateFormat());
							String dateText = (String)value;
							try{
								// The date format must consume all non-blank text, so a datetime
								// string goes on to the datetime format and keeps its time.
								ParsePosition pos = new ParsePosition(0);
								Date parsed = sdf.parse(dateText, pos);
								if(parsed == null || pos.getErrorIndex() >= 0 || dateText.substring(pos.getIndex()).trim().length() > 0)
									throw new ParseException(dateText, pos.getIndex());
								value = parsed;
							}catch(ParseException pe1){
								try{
									value = new SimpleDateFormat(BaseConf.getDatetimeFormat()).parse(dateText);
								}catch(ParseException pe2){
									// Neither format takes the whole text: the date format reads its
									// leading part; if that fails too, the outer catch wraps it.
									value = sdf.parse(dateText);
								}
							}
							PropertyUtils.setProperty(bean, property, value);
							return;
						}else if(ObjectUtils.equalsAny(value, "\u2611", "\u2610", 1, 1.0, 0, 0.0)//如果要装换为boolean
								&& (propertyType == Boolean.class || propertyType == Boolean.TYPE)){
							//如果value是选项框符号或1/0数字，转换为boolean
							if(ObjectUtils.equalsAny(value, "\u2611", 1, 1.0)){
								// Only the checked box symbol, 1 and 1.0 become true. The empty
								// box, 0 and 0.0 become false.
								value = true;
							}else{
								value = false;
							}
							PropertyUtils.setProperty(bean, property, value);
							return;
						}else if(!propertyTypes[0].equals(propertyType)){
							// For a generic property the declared type, such as Object, differs
							// from the resolved one, so the value is converted to the resolved
							// type first. A fresh ConvertUtilsBean uses only the default
							// converters.
							ConvertUtilsBean convertor = new ConvertUtilsBean();
							value = convertor.convert(value, (Class<?>)propertyType);
							PropertyUtils.setProperty(bean, property, value);
							return;
						}else if((Number.class.equals(((Class<?>)propertyType).getSuperclass())
								|| (((Class<?>)propertyType).isPrimitive() && propertyType != Boolean.TYPE && propertyType != Character.TYPE))
								&& value instanceof String){
							//数字文本：括号解析为负数，并去掉千分符
								String numberText = (String)value;
								//去掉空格
								numberText = numberText.trim();
								//去掉()，替换为-号
								numberText = numberText.replaceAll("^\\((.*)\\)$", "-$1");
								//去千分位逗号
								numberText = numberText.replaceAll(",", "");
								log.debug("str={}", numberText);
								// The cleaned text is converted by commons BeanUtils, so "
								// (1,234.5) " becomes "-1234.5". Classes directly extending
								// Number and numeric primitive types take this route.
								org.apache.commons.beanutils.BeanUtils.setProperty(bean, property, numberText);
								return;
						}else{
							org.apache.commons.beanutils.BeanUtils.setProperty(bean, property, value);
							return;
						}
					}
				}else{//value为null时
					// Null is written as given. For a primitive property the setter call fails,
					// and that ends in the exception below.
					PropertyUtils.setProperty(bean, property, value);
					return;
				}
			}catch(Exception e){
				// Every failure is wrapped with its cause kept, because forceSetProperty inspects
				// getCause().
				String msg = StringUtils.format("bean={},property={},value={}", bean, property, value);
				throw new RuntimeException(msg, e);
			}
		}
	}
	
	/**
	 * 强制设置属性值，如果是多级属性foo.bar.baz，而中间属性为null，那么自动对属性进行深度初始化，然后再设置属性值
	 * @param bean 要设置属性的对象
	 * @param property 表达式属性，如foo, foo.bar.baz.
	 * @param value 要设置的属性值
	 * @see BeanUtils#setProperty(Object, String, Object)
	 */
	public static void forceSetProperty(Object bean, String property, Object value){
		if(bean == null)
			throw new IllegalArgumentException("bean cannot be null");
		if(property == null)
			throw new IllegalArgumentException("property cannot be null");
		
		if(bean instanceof MapBean){//MapBean直接设置
			MapBean data = (MapBean)bean;
			data.put(property, value);
		}else{
			try{
				// A plain set is tried first. Intermediate objects are created only after it fails
				// on a nested path.
				setProperty(bean, property, value);
			}catch(RuntimeException e){
				if(e.getCause() instanceof NoSuchMethodException){//如果没有这个属性，直接抛出
					throw e;
				}else{
					if(property.indexOf(".") < 0)//如果传入的是单级，则直接抛出异常
						throw e;
					//否则，检查每一级属性是否为空，如果有属性为空，则初始化后再检查下一级属性
					//注意，foo.bar.baz如果foo或bar是null，必须先初始化，才能取到下一级的属性类型
					try{
						String[] parts = StringUtils.splitAndTrim(property, "\\.");
						StringBuilder sb = new StringBuilder();
						Object prevBuf = bean;
						// The loop stops before the last part, so only intermediate objects are
						// created. The leaf is set by the final setProperty.
						for(int i = 0; i < parts.length - 1; i++){
							if(i > 0){
								sb.append(".");
							}
							sb.append(parts[i]);
							String name = sb.toString();
							// The prefix path is read from the root each time. A missing level
							// reads as null instead of throwing.
							Object buf = getProperty(bean, name);
							if(buf == null){
								Class<?> cls = null;
								// The type is resolved on the parent object's class and created
								// with newInstance(). Each intermediate type therefore needs an
								// accessible no-arg constructor and cannot be abstract or an
								// interface.
								cls = (Class<?>)getPropertyType(prevBuf.getClass(), parts[i])[1];
								buf = cls.newInstance();
								setProperty(bean, name, buf);
							}
							prevBuf = buf;
						}
						setProperty(bean, property, value);
						return;
					}catch(RuntimeException e1){
						// Runtime exceptions pass through unchanged, and checked reflection
						// exceptions are wrapped.
						throw e1;
					}catch(Exception e1){
						throw new RuntimeException(e1);
					}
				}
			}
		}
	}
	
	/**
	 * <p>
	 * 复制bean1的属性到bean2。 注意，如果bean1和bean2的属性类型不一致，那么bean1要有setXxxx(BeanType2 b2)才可以。
	 * </p>
	 * 
	 * <p>
	 * 注意，如果beanSrc是MapBean类型，那么beanTarget也必须是MapBean类型。
	 * </p>
	 * 
	 * @param beanSrc	要copy的对象。
	 * @param beanTarget	要赋值给的对象。
	 * @see PropertyUtils#copyProperties(Object, Object)
	 */
	public static void copyProperties(Object beanSrc, Object beanTarget) {
		if (beanSrc == null)
			throw new IllegalArgumentException("beanSrc cannot be null");
		if (beanTarget == null)
			throw new IllegalArgumentException("beanTarget cannot be null");

		if(beanSrc instanceof MapBean){
			MapBean dataSrc = (MapBean)beanSrc;
			// A MapBean source requires a MapBean target, otherwise this cast throws
			// ClassCastException.
			MapBean dataTarget = (MapBean)beanTarget;
			for(String colName:dataSrc.getColNames()){
				dataTarget.put(colName, dataSrc.get(colName));
			}
		}else{
			try {
				// Commons takes (destination, origin), the reverse of this method's parameter
				// order.
				PropertyUtils.copyProperties(beanTarget, beanSrc);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * <p>
	 * 复制bean1的属性到bean2。 注意，如果bean1和bean2的属性类型不一致，那么bean1要有setXxxx(BeanType2 b2)才可以。
	 * </p>
	 * 
	 * <p>
	 * 注意，如果beanSrc是MapBean类型，那么beanTarget也必须是MapBean类型。
	 * </p>
	 * 
	 * @param beanSrc	要copy的对象。
	 * @param beanTarget	要赋值给的对象。
	 * @param properties	要copy的属性列表。
	 * @see PropertyUtils#copyProperties(Object, Object)
	 */
	public static void copyProperties(Object beanSrc, Object beanTarget, String... properties) {
		if(beanSrc == null)
			throw new IllegalArgumentException("beanSrc cannot be null");
		if(beanTarget == null)
			throw new IllegalArgumentException("beanTarget cannot be null");
		if(properties == null)
			throw new IllegalArgumentException("properties cannot be null");
		
		if(beanSrc instanceof MapBean){
			MapBean dataSrc = (MapBean)beanSrc;
			MapBean dataTarget = (MapBean)beanTarget;
			for(String colName:properties){
				dataTarget.put(colName, dataSrc.get(colName));
			}
		}else{
			try {
				for(String name : properties) {
					// Names not readable on the source or not writable on the target are skipped
					// silently.
					if(PropertyUtils.isReadable(beanSrc, name) && PropertyUtils.isWriteable(beanTarget, name)) {
						Object value = getProperty(beanSrc, name);//不当null报警告
						// Values go through setProperty, so they get the same date, boolean and
						// number conversions.
						setProperty(beanTarget, name, value);
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * {@link #getProperty(Object, String, boolean)}
	 */
	public static Object getProperty(Object bean, String property){
		return getProperty(bean, property, false);
	}
	
	/**
	 * 调出bean的property属性的值，处理null值
	 * 
	 * @param bean 要取属性的Bean
	 * @param property 表达式属性，如foo, foo.bar.baz.
	 * @param warnWhenNull 如果为true,当取出的值为null时，为其提供一个警告。
	 * @return 取出的属性的值。
	 */
	public static String getPropertyAsString(Object bean, String property, boolean warnWhenNull){
		Object value = null;
		// A MapBean is read directly, so warnWhenNull has no effect for it.
		if(bean instanceof MapBean){
			MapBean data = (MapBean)bean;
			value = data.get(property);
		}else{
			value = getProperty(bean, property, warnWhenNull);
		}
		String stringValue = null;
		if(value != null)
			stringValue = value.toString();
		return stringValue;
	}
	
	/**
	 * {@link #getPropertyAsString(Object, String, boolean)}
	 */
	public static String getPropertyAsString(Object bean, String property){
		return getPropertyAsString(bean, property, false);
	}
	
	
	/**
	 * getCombinedPropertyAsString
	 * 
	 * @param bean 要取属性的Bean
	 * @param combinedPropertys Concat(abc+'abc', 'abc'+def, ab+'abc'+def), NO WHITESPACES
	 * @return 拼接后的字符串
	 */
	public static String getCombinedPropertysAsString(Object bean, String combinedPropertys){
		if (bean == null)
			throw new IllegalArgumentException("bean cannot be null");
		if (combinedPropertys == null)
			throw new IllegalArgumentException("combinedPropertys cannot be null");
		
		StringBuilder sb = new StringBuilder();
		
		/* 处理属性，即: xx + 'xx' + xxx + 'xx' ...，同时处理\r\n的改行 */
		log.debug("combinedPropertys={}", combinedPropertys);
		// Example: "code+'-'+name" gives the code value, "-", then the name value. A literal
		// cannot contain '+', and pieces are not trimmed.
		String[] flds = combinedPropertys.split("\\+", -1);//-1保留尾部的空字符串
		for (int i = 0; i < flds.length; i++) {
			if (flds[i].startsWith("'") && flds[i].endsWith("'")) {// 'abc'
				String part = flds[i].substring(1, flds[i].length() - 1);
				// 将文字"\r"、"\n"转换为回车、换行符
				part = part.replaceAll("\\\\r", "\r").replaceAll("\\\\n", "\n");
				// A literal backslash-r or backslash-n in the text has already been turned into CR
				// or LF here.
				sb.append(part);
			} else {// abc
				String realProperty = flds[i];
				
				//处理null值
				String value = getPropertyAsString(bean, realProperty);
				// A null property adds nothing rather than the text "null".
				if(value != null){
					sb.append(value);
				}else{
					log.debug("value of {}.{} is null", bean.getClass().getName(), realProperty);
				}
				
			}
		}
		return sb.toString();
	}
	
	/**
	 * 获取bean的属性类型。
	 * 注意：BO.class.getMethod("getId").getReturnType() == Object.class
	 *      BO2.class.getMethod("getId").getGenericReturnType() == Long.class
	 *      BO2.class.getMethod("getId").getReturnType() == Long.class
	 * 获取属性类型，前提是：属性存在可用的getter
	 * 
	 * @param bean 要取属性类型的Bean
	 * @param property 表达式属性，如foo, foo.bar.baz.
	 * @return 获得的属性类型。Type[0]声明的类型，如：Object, Type[1] 算上范型后的实际类型，如Integer,Date
	 * @throws NoSuchFieldException
	 * @throws IntrospectionException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 */
	private static Type[] getPropertyType(Object bean, String property) throws NoSuchFieldException, IntrospectionException, IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		Class<?> beanClass = bean.getClass();
		Type[] type = new Type[2];
		if(property.indexOf('.') > 0){
			String parts[] = StringUtils.splitAndTrim(property, "\\.");
			type[1] = beanClass;//用[1]来保存实际类型,对于没有范型，则为其字段类型
			for(String field:parts){
				log.debug("get {}.{}", ((Class<?>)type[1]).getSimpleName(), field);
				// Each level is looked up on the previous level's resolved type, so a generic
				// field's real type drives the next step.
				type = getPropertyType((Class<?>)type[1], field);
			}
		}else{
			log.debug("get {}.{}", beanClass.getSimpleName(), property);
			type = getPropertyType(beanClass, property);
		}
		log.debug("{}.{}:{}", beanClass.getSimpleName(), property, Arrays.toString(type));
		
		return type;
	}
	
	/**
	 * Only type variables bound by the direct superclass are resolved. Example: BO2 extends
	 * BO<Long> with T getId() gives [Object, Long]. Variables bound higher up fall back to the
	 * declared type.
	 */
	private static Type[] getPropertyType(Class<?> beanClass, String property) throws NoSuchFieldException, IntrospectionException, IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		//如果字段定义了范型，PropertyDescriptor#getPropertyType()只能获得声明的类型(如Object.class)，
		//所以通过父类的实际范型参数解析出实际类型
		BeanInfo beanInfo = Introspector.getBeanInfo(beanClass);
		PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
		PropertyDescriptor propertyFd = null;
		for (PropertyDescriptor pd : properties) {
			if(pd.getName().equals(property)){
				propertyFd = pd;
				break;
			}
		}
		// A missing name surfaces as NoSuchFieldException, not NoSuchMethodException.
		if(propertyFd == null)
			throw new NoSuchFieldException(property);
		Type[] type = new Type[2];
		type[0] = propertyFd.getPropertyType();
		// This requires a getter, because a write-only property has no read method.
		Type gtype = propertyFd.getReadMethod().getGenericReturnType();
		if(gtype instanceof TypeVariable){//范型T
			Type gstype = beanClass.getGenericSuperclass();
			if(gstype instanceof ParameterizedType){
				ParameterizedType pdtype = (ParameterizedType)gstype;
				TypeVariable[] tv = beanClass.getSuperclass().getTypeParameters();//A<T, E>的下T对应0,E对应1的顺序
				Type[] realGTypes = pdtype.getActualTypeArguments();//A<Integer, Date>的下Integer对应0, Date对应1的顺序
				for(int i = 0; i < tv.length; i++){
					if(tv[i].equals(gtype)){
						type[1] = realGTypes[i];//保存实际类型
						break;
					}
				}
			}
			//没有范型，则将声明类型赋给type[1]
			if(type[1] == null)
				type[1] = type[0];
		}else{
			type[1] = type[0];
		}
		return type;
	}
}
