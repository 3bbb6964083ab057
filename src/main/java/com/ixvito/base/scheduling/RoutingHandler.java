/*
 * Collects named result URLs that tasks publish during a routing, in insertion order; a repeated
 * name replaces its URL but keeps its first position. doReturn copies them into resultURLs.
 */
package com.ixvito.base.scheduling;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RoutingHandler{
	private final Map<String, String> resultURLs = Collections.synchronizedMap(new LinkedHashMap<String, String>());

	public void putResult(String name, String url){
		if(name == null){
			throw new NullPointerException("name");
		}

		if(url == null){
			throw new NullPointerException("url");
		}

		this.resultURLs.put(name,url);
	}

	public Map<String, String> getResultURLs(){
		// Iterating a synchronized map needs its lock, and the copy constructor iterates, so the
		// copy is taken while holding the lock.
		synchronized(this.resultURLs){
			return new LinkedHashMap<String, String>(this.resultURLs);
		}
	}

}
