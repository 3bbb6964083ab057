/*
 * Serialises a list of records to UTF-8 XML bytes: a <d> root with one <r> per entity. A Map
 * entity adds one child element per key, named through fieldsMap when it maps that key. withIndent
 * adds only CRLF and tab layout.
 */
package com.ixvito.base.util;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

class ExportHelper {
	/**
	 * Logger for this class
	 */
	private final static Logger log = LoggerFactory.getLogger(ExportHelper.class);
	
	public static byte[] exportEntityToXML(List entities, Map<String, String> fieldsMap, boolean withIndent){
		
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		if(withIndent){
			sb.append("\r\n");
		}
		sb.append("<d>");
		if(withIndent){
			sb.append("\r\n");
		}
		for(Object bean : entities){
			if(withIndent){
				sb.append("\t");
			}
			sb.append("<r>");
			if(withIndent){
				sb.append("\r\n");
			}
			
			//只有Map类型的记录会输出字段
			if(bean instanceof Map){
				Map<String, Object> map = (Map)bean;
				
				// Elements follow the map's key iteration order. Tag names are written unescaped,
				// and a null value produces an empty element.
				for(String key : map.keySet()){
					String tag = null;
					if(fieldsMap != null){
						tag = fieldsMap.get(key);
					}
					if(tag == null){
						tag = key;
					}
					if(withIndent){
						sb.append("\t\t");
					}
					sb.append('<').append(tag).append('>');
					Object value = map.get(key);
					// & is replaced first so the ampersands introduced by &lt; and &gt; are not
					// escaped again; "a<b" becomes "a&lt;b".
					sb.append(value == null ? "" : value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
					sb.append("</").append(tag).append('>');
					if(withIndent){
						sb.append("\r\n");
					}
				}
			}
			
			if(withIndent){
				sb.append("\t");
			}
			sb.append("</r>");
			if(withIndent){
				sb.append("\r\n");
			}
		}
		sb.append("</d>");
		String xml = sb.toString();
		try {
			return xml.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			log.error(e1);
			return null;
		}
	}
}
