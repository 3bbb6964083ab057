/*
 * Finds classpath resources through the thread context class loader, or through this class's own
 * loader when the thread has none. Single lookups retry through Class.class when the loader finds
 * nothing. The locale overloads build file names from most to least specific and return the first
 * one that resolves.
 */
package com.ixvito.base.util;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class ResourceUtils {
	private static Logger log = LoggerFactory.getLogger(ResourceUtils.class);
	private static ClassLoader getClassLoader(){
		ClassLoader threadLoader = Thread.currentThread().getContextClassLoader();
		// The context loader can be null, and a null loader cannot be asked for resources.
		if(threadLoader != null){
			return threadLoader;
		}
		return ResourceUtils.class.getClassLoader();
	}
	

	/**
	 * 获取classpath中指定路径资源的URL<br/>
	 * 如果classpath下多个位置存在同一相对路径的文件，<br/>
	 * 那么获取到的将是ClassLoader找到的第一个该文件<br/>
	 * 
	 * @param filePath 文件在classpath下的具体相对路径，如：conf/jdbc.properties
	 * @return filePath不存在时，返回null
	 */
	public static URL getResource(String filePath){
		ClassLoader loader = getClassLoader();
		// ClassLoader paths take no leading '/'. In the fallback, Class.class has the bootstrap
		// loader, so the lookup goes through the system class loader: a leading '/' is stripped,
		// while a name without it is resolved under java/lang.
		URL url = loader.getResource(filePath);
		if(url == null){
			url = Class.class.getResource(filePath);
		}
		return url;
	}
	
	public static List<URL> getResources(String filePath) throws IOException{
		List<URL> urls = new ArrayList<URL>();
		// Unlike getResource, this returns every match across classpath entries, in the loader's
		// order, with no Class.class fallback; the list is empty when nothing matches.
		Enumeration<URL> resources = getClassLoader().getResources(filePath);
		while(resources.hasMoreElements()){
			urls.add(resources.nextElement());
		}
		return urls;
	}
	
	/**
	 * 获取classpath中指定路径文件的输入流
	 * @param filePath
	 * @return 该虚拟路径指定的文件的输入流，不存在该文件，返回null
	 */
	public static InputStream getResourceAsStream(String filePath){
		ClassLoader loader = getClassLoader();
		InputStream is = loader.getResourceAsStream(filePath);
		if(is == null){
			is = Class.class.getResourceAsStream(filePath);
		}
		return is;
	}
	
	/**
	 * 如果locale不为null，先查找baseName+"_"+locale+".properties"（如baseName+"_zh_CN"），
	 * 再查找baseName+"_"+locale的语言+".properties"（如baseName+"_zh"），
	 * 如果仍未找到，则查找baseName+".properties"。
	 * 如果locale为null，则只查找baseName+".properties"。
	 * @param baseName
	 * @param locale
	 * @return 找到的资源，均未找到时返回null
	 */
	public static URL getResource(String baseName, Locale locale){
		return getResource(baseName, null, locale);
	}
	
	/**
	 * 如果locale不为null，先查找baseName+"_"+locale+"."+extName（如baseName+"_zh_CN"），
	 * 再查找baseName+"_"+locale的语言+"."+extName（如baseName+"_zh"），
	 * 如果仍未找到，则查找baseName+"."+extName。
	 * 如果locale为null，则只查找baseName+"."+extName。
	 * @param baseName
	 * @param extName 如果为null，默认为"properties"
	 * @param locale
	 * @return 找到的资源，均未找到时返回null
	 */
	public static URL getResource(String baseName, String extName, Locale locale){
		if(baseName == null){
			throw new IllegalArgumentException("The baseName can't be null!");
		}
		if(extName == null){
			extName = "properties";
		}
		// For baseName "conf/msg", a null extName and locale zh_CN, the lookups are
		// conf/msg_zh_CN.properties, then conf/msg_zh.properties, then conf/msg.properties.
		String defaultFilePath = new StringBuilder(baseName).append(".").append(extName).toString();
		String finalFilePath = null;
		URL url = null;
		if(locale == null){
			finalFilePath = defaultFilePath;
			url = getResource(finalFilePath);
		} else {
			finalFilePath = new StringBuilder(baseName).append("_").append(locale.toString()).append(".").append(extName).toString();
			url = getResource(finalFilePath);
			if(url == null){
				finalFilePath = new StringBuilder(baseName).append("_").append(locale.getLanguage()).append(".").append(extName).toString();
				url = getResource(finalFilePath);
				if(url == null){
					finalFilePath = defaultFilePath;
					url = getResource(finalFilePath);
				}
			}
		}
		return url;
	}
}
