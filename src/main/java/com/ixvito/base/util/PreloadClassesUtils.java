/*
 * Runs once, when the class is first initialized, to force-initialize the classes listed under the
 * key "class" in PreloadClassesUtils.properties on the classpath. If that file is missing, nothing
 * happens. A config parse error or any failing class ends initialization with a RuntimeException.
 * After the list is processed, Hibernate thread-local sessions on the current thread are closed.
 */
package com.ixvito.base.util;

import com.ixvito.base.dao.hibernate.HibernateSessionFactory;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.net.URL;
import java.util.Arrays;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * 预加载Classes工具类，在类初始化时提前加载配置文件中指定的类
 */
public class PreloadClassesUtils {
	
	private static final Logger log = LoggerFactory.getLogger(PreloadClassesUtils.class);
	
	/**
	 * Has no instances; only loading the class matters.
	 */
	private PreloadClassesUtils(){
		
	}
	
	static {
		String confFilePath = new StringBuilder(PreloadClassesUtils.class.getSimpleName()).append(".properties").toString();
		URL confFileURL = ResourceUtils.getResource(confFilePath);
		if(confFileURL != null){
			Configuration config = null;
			try{
				config = new PropertiesConfiguration(confFileURL);
			} catch(ConfigurationException e){
				String msg = "new PropertiesConfiguration(confFileURL) occurs error";
				log.error(e, msg);
				throw new RuntimeException(msg, e);
			}
			
			String[] classes = config.getStringArray("class");
			log.info("preload classes : \r\n{}", Arrays.asList(classes));
			for(String className : classes){
				log.info("preload class : {}", className);
				try{
					ClassLoader loader = PreloadClassesUtils.class.getClassLoader();
					// With initialize=true, each class's static initializers run here, in the
					// order the file lists them.
					Class.forName(className, true, loader);
				} catch(Throwable e){
					String msg = StringUtils.format("preload Class({}) occurs error!", className);
					log.error(e);
					throw new RuntimeException(msg, e);
				}
			}
			try{
				// A failure while closing the sessions is only logged and does not stop
				// initialization.
				HibernateSessionFactory.closeThreadLocalSessions();
		    } catch(Exception e){
		    	log.error(e);
		    }
			log.info("preload class completed");
		}
	}
}
