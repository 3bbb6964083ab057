/*
 * Asks for a report to be run through a message queue. It builds a JSON request with the context
 * path, routing code, user, the current date and time, and the report parameters, then sends it as
 * a text message marked with a "dynamic" selector property. Params collects the parameters in the
 * order they are first added, and adding a name again replaces its earlier entry.
 */
package com.ixvito.base.zk.util;

import com.ixvito.base.common.bean.User;
import com.ixvito.base.mq.SimpleQueueHelper;
import com.ixvito.base.util.CollectionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchedulingUtils {
	
	/**
	 * Kept for callers that hold a User object; it passes only the user's id on to the main
	 * overload.
	 */
	@Deprecated
	public static String addDynamicSchedule(String brokerURL, String userName, String password, String destinationName, 
	        String systemContextPath, String routingCode, User user, Params params) throws JSONException, JMSException {
	    return addDynamicSchedule(brokerURL, userName, password, destinationName, systemContextPath, routingCode, user.getId(), params);
	}
	
	public static String addDynamicSchedule(String brokerURL, String userName, String password, String destinationName, 
            String systemContextPath, String routingCode, String userId, Params params) throws JSONException, JMSException {
		SimpleQueueHelper helper = new SimpleQueueHelper(brokerURL, userName, password, Session.AUTO_ACKNOWLEDGE);
        JSONObject json = new JSONObject();
        json.put("contextPath", systemContextPath);
        json.put("routingCode", routingCode);
        json.put("user", userId);
        // With the pattern "yyyy/MM/dd HH:mm", characters 0 to 9 hold the date and character 10 is
        // the space, so the substring from index 11 is the "HH:mm" time.
        String currTime = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
        json.put("date", currTime.substring(0, 10));
        json.put("time", currTime.substring(11, currTime.length()));
        JSONArray paramsJson = new JSONArray();
        json.put("params", paramsJson);
        // Each stored list holds [name, value, displayName, displayValue], which become the keys
        // n, v, dn and dv.
        for(List<String> param : params.params) {
        	JSONObject paramJson = new JSONObject();
        	paramJson.put("n", param.get(0));
        	paramJson.put("v", param.get(1));
        	paramJson.put("dn", param.get(2));
        	paramJson.put("dv", param.get(3));
        	paramsJson.put(paramJson);
        }
        Map<String, Object> properties = new HashMap<String, Object>();
        // Receivers can filter on this message property to pick out dynamic scheduling requests.
        properties.put("PccBaseSchedulingSelector" , "dynamic");
        helper.sendText(destinationName, json.toString(), properties);
        helper.close();
        return Labels.getLabel("base.scheduling.msg.dynamicReportMsg");
	}
	
	public static class Params {
		
		/**
		 * Each inner list is stored as [name, value, displayName, displayValue]. Note that this
		 * differs from the argument order of add.
		 */
		private final List<List<String>> params = new ArrayList<List<String>>();
		
		public Params add(String paramName, String displayName, String paramValue, String displayValue) {
			if(paramName == null) {
				throw new NullPointerException("The paramName cannot be null");
			}
			// Names are matched exactly. A name that is already present has its other three fields
			// overwritten in place, so its position in the list does not change.
			for(List<String> param : params) {
				if(paramName.equals(param.get(0))) {
					param.set(1, paramValue);
					param.set(2, displayName);
					param.set(3, displayValue);
					return this;
				}
			}
			params.add(CollectionUtils.newArrayList(paramName, paramValue, displayName, displayValue));
			return this;
		}
		
	}
	
}
