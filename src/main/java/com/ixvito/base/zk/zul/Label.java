/*
 * Shows a value as formatted text: the raw object is kept in value, and every setter that affects
 * display calls resetValue, which picks the text and passes it through setValue0 to the ZK label.
 * Text comes first from a parse string or parseMap lookup, and otherwise from mode: number and
 * accounting go through NumberUtils, datetime and time through BaseConf, and auto chooses by the
 * value's runtime type. resetValue also sets isNum for numeric output and pushes it to the client.
 * setValue0 copies the text into the tooltip until one is set explicitly. Because each setter
 * reformats at once, the order in which properties are set can matter.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.conf.BaseConf;
import com.ixvito.base.util.NumberUtils;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.util.StringUtils;
import com.ixvito.base.zk.util.ExceptionHelper;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.sys.ContentRenderer;

/**
 * 设置值的时候，会对值参照BaseConf进行格式化.<br>
 * <p>可自定义属性mode, 综合型数值格式化属性:</p>
 * <ul>
 * <li><b>auto</b>:默认型， 自动识别型.若设置为auto则数字类型将右对齐， 日期类型则按参照归定格式转为字符</li>
 * <li><b>datetime</b>: 日期时间型</li>
 * <li><b>time</b>: 时间型</li>
 * <li><b>number</b>：数字类型，将右对齐.</li>
 * <li><b>accounting</b>：会计数字类型，取自Excel的Accounting，其是一种特殊的NumberFormat.</li>
 * </ul>
 * <p></p>
 * <p>可自定义属性parse,可用自定义列表格式化文字.</p>
 * 
 */
public class Label extends org.zkoss.zul.Label  implements LinkEntityPropertyElement {

	/**
	 * Set once any tooltip setter is called; from then on setValue0 stops copying the displayed
	 * text into the tooltip.
	 */
	private boolean hasCustomTooltip;

	/**
	 * Raw value before formatting, returned by getRawFldValue; in auto mode a String parsed with
	 * dbFormat is replaced here by the resulting Date.
	 */
	private Object value;

	/**
	 * see class includes description.
	 */
	private String mode = "auto";
	
	/**
	 * True only when the last resetValue produced text from a Number; sent to the client as isNum.
	 */
	private boolean isNum=false;

	/**
	 * Comma-separated key=caption pairs; setParse and setParseMap keep this and parseMap from both
	 * being set.
	 */
	private String parse;
	
	/**
	 * Number or date pattern; used ahead of scale when non-null.
	 */
	private String format;
	
	private String dbFormat;
	
	/**
	 * Built from dbFormat in setDbFormat and null when dbFormat is null; turns String values into
	 * Dates.
	 */
	private SimpleDateFormat dbSdf;
	
	/**
	 * Passed to NumberUtils when format is null; setFormat resets it to -1 and setScale clears
	 * format.
	 */
	private int scale=-1;
	
	/**
	 * Lookup from raw value to caption; keys are matched against the original object, not its
	 * string form.
	 */
	private Map<Object,String> parseMap;

	private String fld;
	
	public Label() {}

	public Label(String value) {
		setValue(value);
	}	
	
	public Label(Object value) {
		setValue(value);
	}	
	/**
	 * 设置值，会格式化
	 */
	@Override
	public void setValue(String value) {
		if(!"auto".equals(mode)){
			
		}
		this.value = value;
		resetValue();
	}	
	
	@Override
	public List getChildren() {
		return super.getChildren();
	}
	
	/**
	 * 设置值，会格式化.
	 */
	public void setValue(Object value) {
		this.value = value;

		resetValue();
	}
	
	/**
	 * Returns the caption for value, or null when no mapping yields one, so resetValue falls back
	 * to mode formatting. With parse "1=Yes,0=No" and an Integer 1, the value becomes "1", matches
	 * the first pair and gives "Yes"; a value with no matching key gives null.
	 */
	private String parseValue(Object value) {
		if(value!=null) {
			String parsedValue=null;
			
			//处理parse
			if(parse!=null) {
				value = value.toString();
				String[] items = StringUtils.splitAndTrim(parse,",");
				for(String item : items) {
					String[] mapping = StringUtils.splitAndTrim(item,"=");
					if(value.equals(mapping[0])) {
						parsedValue = mapping[1];
						break;
					}
				}
			}
			//处理parseMap
			if(parseMap!=null){
				
				// After either setter only one of parse and parseMap is non-null, so this lookup
				// uses the unconverted value.
				parsedValue = parseMap.get(value);
				
			}
			return parsedValue;
		}
		else
			return null;
	}
	
	private void resetValue() {
		// Reset first so that only a numeric branch below sets it; every exit path then sends
		// isNum to the client.
		isNum = false;
		
		// A null value clears the text and skips all formatting.
		if(value ==null){
			setValue0(null);
			super.smartUpdate("isNum",isNum);
			return;
		}
		
		//处理parse
		String parsedValue = parseValue(value);
		// A mapped caption wins over every mode.
		if(parsedValue !=null) {
			setValue0(parsedValue);
			super.smartUpdate("isNum",isNum);
			return;
		}
		
		//number,accounting会将值转为Number再格式化
		if("number".equals(mode) || "accounting".equals(mode)){
			Number num ;
			if(value instanceof Number){
				num = (Number)value;
			}
			else{
				// Non-Number values need a string form BigDecimal accepts, such as "12.50";
				// otherwise its constructor throws NumberFormatException.
				num = new BigDecimal(value.toString());
			}
			String str ;
			if("number".equals(mode)){
				// A non-null format is used in place of scale.
				if(format!=null){
					str = NumberUtils.formateValue(num, format);
				}
				else{
					str = NumberUtils.formateValue(num, scale);
				}
			}
			else if("accounting".equals(mode)){
				if(format!=null){
					str = NumberUtils.formateAccountingValue(num, format);
				}
				else{
					str = NumberUtils.formateAccountingValue(num, scale);
				}
			}
			else 
				str = value.toString();
			setValue0(str);
			isNum = true;

			
		}
		else{
			// Dates are used directly; any other type needs dbFormat or a UiException is thrown,
			// so calling setMode("time") while a String value is held and dbFormat is still unset
			// fails.
			if(("datetime".equals(mode)||"time".equals(mode))){
				Date date = null;
				if(value instanceof Date){
					date = (Date)value;
				}
				else{
					if(StringUtils.isBlank(dbFormat)){
						throw new UiException("dbFormat is required when mode is 'datetime' or 'time' and value type is not Date.");
					}
					else{
						String v = value.toString();
						try {
							date = dbSdf.parse(v);
						} catch (ParseException e) {
							throw new UiException("invalid value for "+this+"(dbFormat:"+getDbFormat()+"):"+value,e);
						}
					}
				}
				if("time".equals(mode)){
					setValue0(BaseConf.formatTime(date));
				}
				else{
					if("datetime".equals(mode)){
						setValue0(BaseConf.formatDatetime(date));
					}
					else{
						setValue0(BaseConf.formatDate(date));
					}
				}
			}
			else{
				//auto
				//处理dbFormat
				if(!StringUtils.isBlank(dbFormat) && value instanceof String){
					try {
						value = dbSdf.parse((String)value);
					} catch (ParseException e) {
						throw new UiException("invalid value for "+this+"(dbFormat:"+getDbFormat()+"):"+value,e);
					}
				}
				if(value instanceof Date) {
					//处理format
					if(format!=null) {
						// A new SimpleDateFormat is built from format on each call.
						SimpleDateFormat sdf = new SimpleDateFormat(format);
						String str = sdf.format((Date)value);
						setValue0(str);
					}
					else {
						setValue0(BaseConf.formatDate((Date)value));
					}
				}
				else if(value instanceof Boolean) {
					// Booleans are shown as one of two fixed symbol characters rather than as true
					// or false.
					setValue0(((Boolean)(value))?"\u2611":"\u2610");
				}
				else if(value instanceof Number){
					String str = null;
					if(format!=null){
						str = NumberUtils.formateValue((Number)value, format);
					}
					else{
						str = NumberUtils.formateValue((Number)value, scale);
					}
					setValue0(str);
					isNum = true;
				}
				else if (value instanceof String){
					setValue0((String)value);
				}
				else{
					// Any other type falls back to toString.
					setValue0(value.toString());
				}
			}
		}
		super.smartUpdate("isNum",isNum);
		
	}
	
	public String getMode() {
		return mode;
	}
	/**
	 * @see #mode
	 * @param mode
	 */
	public void setMode(String mode) {
		// null selects auto; any name outside the five listed modes throws before the field
		// changes.
		if(mode==null)
			mode = "auto";
		if(!ObjectUtils.equalsAny(mode, "auto","datetime","time","number","accounting")) {
			throw ExceptionHelper.getUnSupportedValueException("mode",mode,"[auto,datetime,time,number,accounting]");
		}
		this.mode = mode;
		// Reformats under the new mode before sending mode to the client.
		resetValue();
		smartUpdate("mode", this.mode);
	}

	
	public String getParse() {
		return parse;
	}
	/**
	 * it should be like:<br>
	 * <code>value0=caption0,value1=caption1</code><br>
	 * 可用自定义列表格式化文字
	 * @param parse
	 */
	public void setParse(String parse) {
		this.parse = parse;
		// Clearing parseMap leaves parse as the only mapping in effect; setParseMap does the
		// reverse.
		this.parseMap = null;
		resetValue();
	}


	public Map<Object, String> getParseMap() {
		return parseMap;
	}

	public void setParseMap(Map<Object, String> parseMap) {
		this.parseMap = parseMap;
		this.parse = null;

		resetValue();
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		// Replaces each literal backslash, 'u' and four hex digits, such as 0025, with the single
		// character of that code point (0x25 here); i+=5 plus the loop's i++ moves past all six
		// characters.
		if(format!=null && format.indexOf("\\u")>=0 ){
			StringBuilder sb = new StringBuilder();
			for(int i=0; i <format.length() ; i++ ){
				char c = format.charAt(i);
				if(c=='\\' && format.charAt(i+1)=='u' ){
					String s = format.substring(i+2, i+6);
					int codePoint = Integer.parseInt(s, 16);
					sb.appendCodePoint(codePoint);
					i+=5;
				}
				else{
					sb.append(c);
				}
			}
			format = sb.toString();
		}
		this.format = format;
		scale = -1;
		resetValue();
	}

	public String getDbFormat() {
		return dbFormat;
	}

	public void setDbFormat(String dbFormat) {
		this.dbFormat = dbFormat;
		// Built once here so every resetValue reuses the same parser.
		this.dbSdf = dbFormat == null ? null : new SimpleDateFormat(dbFormat);
		
		resetValue();
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
		this.format = null;
		
		resetValue();
	}

	//0 char 处理
	private void setValue0(String value) {
		value = EditCtrler.fix0char(value);
		super.setValue(value);
		
		// The tooltip follows the displayed text until a tooltip setter has been called.
		if (!hasCustomTooltip) {
			setTooltiptextSafely(getDefaultTooltiptext());
		}
	}
	/**
	 * Returns the text last stored in the superclass, which is the formatted value.
	 */
	String getDefaultTooltiptext() {
		return super.getValue();
	}
	@Override
	public void setTooltip(String tooltip) {
		super.setTooltip(tooltip);
		hasCustomTooltip = true;
	}

	@Override
	public void setTooltip(org.zkoss.zul.Popup popup) {
		super.setTooltip(popup);
		hasCustomTooltip = true;
	}

	@Override
	public void setTooltiptext(String tooltiptext) {
		// Trims like the automatic path, then marks the tooltip as custom so later values stop
		// overwriting it.
		setTooltiptextSafely(tooltiptext);
		hasCustomTooltip = true;
	}

	private void setTooltiptextSafely(String tooltiptext) {
		if (tooltiptext != null) {
			// Trimmed before it reaches the component.
			tooltiptext = tooltiptext.trim();
		}
		super.setTooltiptext(tooltiptext);
	}

	@Override
	public String getFld() {
		return fld;
	}

	@Override
	public void setFld(String entityPropertyName) {
		this.fld = entityPropertyName;
	}


	/**
	 * Binding entry point: the raw field value is stored and formatted exactly as setValue(Object)
	 * does.
	 */
	@Override
	public void setRawFldValue(Object rawFldValue) {
		setValue(rawFldValue);
	}

	public Object getRawFldValue() {
		return value;
	}

	@Override
	protected void renderProperties(ContentRenderer renderer) throws IOException {
		super.renderProperties(renderer);
		
		render(renderer, "mode", mode);
		render(renderer, "isNum",isNum);
	}
	
	
}
