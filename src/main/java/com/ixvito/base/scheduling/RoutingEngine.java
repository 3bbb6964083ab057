/*
 * Runs one routing, a graph of tasks described in JSON, and reports times and errors as JSON
 * through a ResultListener. The source has a 'routing' entry (id, name, optional rno) and one
 * entry per task with 'cls', 'params', 'prevs' and 'nexts'; tasks with no prevs start the run. A
 * task runs only when all of its prevs are in finished. It hands several nexts to new threads, or
 * runs a single next on its own thread, and the running set tracks what is still due. When the
 * last task ends, doReturn commits every DAO the tasks opened, or rolls them all back after an
 * error, and passes the result to the listener once.
 */
package com.ixvito.base.scheduling;

import com.ixvito.base.dao.BaseDAOFactory;
import com.ixvito.base.dao.DAOException;
import com.ixvito.base.dao.SessionScope;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.sql.DAO;
import com.ixvito.base.sql.Scope;
import com.ixvito.base.util.MultiThreadHelper;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RoutingEngine{
	private static final Logger log = LoggerFactory.getLogger(RoutingEngine.class);

	/**
	 * Shared by all engines: the rno values of routings in progress, changed only through the
	 * static synchronized method below. A second routing with the same rno fails at its start.
	 */
	private static final List<String> runningRouting = new ArrayList<String>();

	/**
	 * Tasks that have completed, in completion order.
	 */
	private final List<String> finished = new Vector<String>();
	// A set: branches that meet at one task each add it, and it must end up there once
	private final Set<String> running = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Tasks that got past the prevs check. Together with the finished lock it stops a task where
	 * branches meet from running twice.
	 */
	private final List<String> started = new Vector<String>();
	/**
	 * Every task instance created, so doReturn can reach their DAOs.
	 */
	private final List<NodeAction> tasks = new Vector<NodeAction>();
	private String jsonSrc;
	private ResultListener listener;
	private SessionScope sessionScope = new SessionScope();
	private Scope sqlScope = new Scope();
	private JSONObject srcJson;
	/**
	 * The result for the listener, with one object per key, e.g.
	 * {"routing":{"id":..,"begin":..,"end":..,"resultURLs":{}},"t1":{"begin":..,"end":..}}, plus
	 * errorMsg wherever a failure was recorded.
	 */
	private final JSONObject rtnJson = new JSONObject();
	private String routingId;
	private String routingNo;
	private String routingName;

	/**
	 * Shared by all tasks; each task's params are added as it starts, and a key already present is
	 * kept.
	 */
	private final Map<String,Object> params = Collections.synchronizedMap(new HashMap<String,Object>());
	private final RoutingHandler handler = new RoutingHandler();

	private boolean hasError = false;
	/**
	 * Makes sure doReturn completes the routing only once.
	 */
	private boolean returned = false;
	/**
	 * Routing start and end in milliseconds; times[1] is set by doReturn.
	 */
	private final long[] times = new long[2];

	private synchronized static void addOrRemoveRunningRouting(final String routingNo,final boolean isAdd){
		if(routingNo == null){
			return;
		}
		if(isAdd){
			if(runningRouting.contains(routingNo)){
				throw new RuntimeException("Another same task is running. This task is stopped.");
			}
			runningRouting.add(routingNo);
		}else{
			runningRouting.remove(routingNo);
		}
	}

	private void runInAnotherThread(final Runnable runnable){
		MultiThreadHelper.run(runnable);
	}

	void run(final String jsonString,final ResultListener listener){
		times[0] = System.currentTimeMillis();
		this.jsonSrc = jsonString;
		this.listener = listener;
		// Creates the empty 'routing' entry up front, so doReturn finds it even when the source
		// has no 'routing' key or cannot be parsed.
		addResultToJson("routing",(String)null,(long[])null);
		runInAnotherThread(new RunnableWrapper(this));
	}

	private static class RunnableWrapper implements Runnable{
		private final RoutingEngine target;

		public RunnableWrapper(final RoutingEngine target){
			this.target = target;
		}

		@Override
		public void run(){
			try{
				target.srcJson = new JSONObject(target.jsonSrc);
				JSONObject srcJson = target.srcJson;

				String key;
				JSONObject json,jsonInfo;
				JSONArray nexts;

				log.debug("srcJson.length()={}",srcJson.length());
				if(srcJson.length() > 0){
					JSONArray names = srcJson.names();
					List<String> starts = new ArrayList<String>();
					for(int i = 0; i < names.length(); i++){
						key = names.getString(i);

						if("routing".equals(key)){
							jsonInfo = srcJson.getJSONObject(key);
							target.routingId = jsonInfo.getString("id");
							addOrRemoveRunningRouting(jsonInfo.optString("rno"),true);
							// Stored only after registration, so a rejected duplicate leaves
							// routingNo null, and its doReturn does not remove the rno of the
							// routing already running.
							target.routingNo = jsonInfo.optString("rno");
							target.routingName = jsonInfo.getString("name");

							json = target.rtnJson.optJSONObject(key);
							if(json == null){
								json = new JSONObject();
								target.rtnJson.put(key,json);
							}

							json.put("id",target.routingId);
						}else{
							jsonInfo = srcJson.getJSONObject(key);

							nexts = jsonInfo.optJSONArray("nexts");
							// A missing nexts becomes an empty array so run(key) can read it; a
							// missing prevs makes getJSONArray throw, which ends the routing with
							// an error.
							if(nexts == null){
								nexts = new JSONArray();
								jsonInfo.put("nexts",nexts);
							}

							// Tasks without predecessors are the starting points
							JSONArray prevs = jsonInfo.getJSONArray("prevs");
							if(prevs.length() == 0){
								starts.add(key);
							}
						}
					}

					log.debug("starts.size()={}",starts.size());
					if(starts.size() == 0){
						throw new RuntimeException("Start task not found.");
					}else if(starts.size() > 1){
						// All start tasks enter running before any thread starts, so a start task
						// that ends first cannot find the set empty and complete the routing while
						// the others are still due.
						target.running.addAll(starts);
						for(String start:starts){
							target.runInAnotherThread(new JobWrapper(target,start));
						}
					}else{
						// A single start task runs on this thread; run(key) adds it to running
						// itself.
						target.run(starts.get(0));
					}
				}else{
					// An empty source has nothing to run, so the routing completes at once with
					// only its own entry.
					target.doReturn();
				}
			}catch(Exception e){
				log.error(e);
				target.logError(e);
				// A parse error or a duplicate rno is recorded on the routing entry, which sets
				// hasError.
				target.addResultToJson("routing",e,(long[])null);
				target.doReturn();
			}
		}
	}

	private void run(String key){
		log.debug("run taskId:{}",key);
		try{
			JSONObject clsInfo = (JSONObject)srcJson.get(key);

			// Wait until all predecessors have finished
			JSONArray prevsJson = clsInfo.getJSONArray("prevs");
			// A task whose prevs are not all finished returns and stays in running; it is called
			// again when another predecessor that lists it in its nexts finishes.
			synchronized(finished){
				for(int i = 0; i < prevsJson.length(); i++){
					String prevKey = prevsJson.getString(i);
					if(!finished.contains(prevKey)){
						log.debug("stop run taskId:{}. waiting for {}.",key,prevKey);
						return;
					}
				}
				// Branches that meet here all find their predecessors done: only the first starts it
				if(started.contains(key)){
					// A second caller only gives doReturn a chance to complete; the task stays
					// with the branch that started it.
					doReturn();
					return;
				}
				started.add(key);
			}

			// Times for this task only; this local hides the routing-wide field.
			long[] times = new long[2];
			String clsName = clsInfo.getString("cls");
			JSONObject paramsJson = clsInfo.getJSONObject("params");
			JSONArray nextsJson = clsInfo.getJSONArray("nexts");

			// names() returns null for an empty params object, but the loop is bounded by
			// length(), so keys is then never read.
			JSONArray keys = paramsJson.names();
			for(int i = 0; i < paramsJson.length(); i++){
				String paramKey = keys.getString(i);
				synchronized(params){
					if(!params.containsKey(paramKey)){
						String value = paramsJson.getString(paramKey);
						params.put(paramKey,value);
					}
				}
			}

			// With initialize set to false, static initialization happens at newInstance.
			// asSubclass throws ClassCastException for a class that does not extend NodeAction,
			// which the outer catch records as a routing error.
			Class<? extends NodeAction> cls = Class.forName(clsName,false,RoutingEngine.class.getClassLoader()).asSubclass(NodeAction.class);
			NodeAction job = cls.newInstance();
			job.sessionScope = this.sessionScope;
			job.sqlScope = this.sqlScope;
			tasks.add(job);

			times[0] = System.currentTimeMillis();

			try{
				synchronized(this){
					// If another branch has already failed, this task is not run; it is already in
					// started, so removing it from running lets doReturn complete.
					if(hasError){
						running.remove(key);
						doReturn();
						return;
					}
					if(!running.contains(key)){
						running.add(key);
					}
				}

				log.debug("run {}",job);
				job.run(params,handler);
			}catch(Exception e){
				// A failed task is recorded on both the task and the routing. This doReturn
				// returns early because the key is still in running; the code then records the
				// times and, seeing hasError below, removes the key and completes the routing.
				addResultToJson(key,e,(long[])null);
				addResultToJson("routing",e,(long[])null);
				doReturn();
				logErrorUseJobClass(e);
			}

			times[1] = System.currentTimeMillis();
			addResultToJson(key,(String)null,times);
			// A Vector's add locks the Vector itself, the same monitor as synchronized(finished)
			// above, so a successor checking its prevs sees this entry.
			finished.add(key);

			if(hasError || nextsJson.length() == 0){
				running.remove(key);
				doReturn();
			}else{
				log.debug("next(s) of {}:{}",key,nextsJson.toString());
				if(nextsJson.length() > 1){
					// Each next runs on its own thread and is added to running before that thread
					// starts. A next already started by another branch is not added again: once it
					// finished it would stay in running and the routing would never complete.
					for(int i = 0; i < nextsJson.length(); i++){
						String nextKey = nextsJson.getString(i);

						if(hasError){
							running.remove(key);
							doReturn();
							return;
						}

						synchronized(finished){
							if(!started.contains(nextKey)){
								running.add(nextKey);
							}
						}

						runInAnotherThread(new JobWrapper(this,nextKey));
					}

					// The current task leaves running only after all its nexts are in, so the set
					// never becomes empty in between.
					running.remove(key);
					doReturn();
				}else{
					if(hasError){
						running.remove(key);
						doReturn();
					}else{
						// A single next continues on this thread; adding it before removing key
						// keeps running non-empty across the hand-over.
						String nextKey = nextsJson.getString(0);
						synchronized(finished){
							if(!started.contains(nextKey)){
								running.add(nextKey);
							}
						}

						running.remove(key);
						run(nextKey);

					}
				}
			}
		}catch(Exception e){
			logError(e);
			addResultToJson("routing",e,(long[])null);
			running.remove(key);
			doReturn();
		}
	}

	private static class JobWrapper implements Runnable{
		private final RoutingEngine target;
		private final String key;

		public JobWrapper(final RoutingEngine target,final String key){
			this.target = target;
			this.key = key;
		}

		@Override
		public void run(){
			target.run(key);
		}
	}

	/**
	 * Called after each task and on each failure, and completes only when nothing in running
	 * blocks. With no error, any entry blocks: running={t3} returns. After an error, only started
	 * entries block, so a t3 that is only waiting on a failed prev does not hold up completion.
	 */
	synchronized void doReturn(){
		log.debug("doReturn,this.running.size()={}",running.size());
		// Only the last finishing task completes the routing, once; after an error, tasks still
		// waiting for a predecessor that stopped are not waited for
		if(returned){
			return;
		}
		for(Object key:running.toArray()){
			if(!hasError || started.contains(key)){
				return;
			}
		}
		returned = true;

		times[1] = System.currentTimeMillis();
		addResultToJson("routing",(String)null,times);

		// Frees the rno so a later routing with the same rno can start.
		addOrRemoveRunningRouting(this.routingNo,false);

		JSONObject routingJson = rtnJson.optJSONObject("routing");
		JSONObject resultURLsJson = new JSONObject();
		try{
			routingJson.put("resultURLs", resultURLsJson);

			Map<String,String> resultURLs = handler.getResultURLs();
			for(String name: resultURLs.keySet()){
				String url = resultURLs.get(name);
				resultURLsJson.put(name,url);
			}
		}catch(JSONException e){
			log.error(e);
		}

		StringBuilder sb = new StringBuilder();
		List<Exception> es = new ArrayList<Exception>();
		List<BaseDAOFactory> dones = new ArrayList<BaseDAOFactory>();
		List<DAO> daoDones = new ArrayList<DAO>();
		boolean someHadCommitted = false;
		// A factory or DAO reachable from several tasks is handled once. Rollback reports failure
		// through its return value; commit reports it by throwing.
		for(NodeAction task:new ArrayList<NodeAction>(tasks)){
			for(BaseDAOFactory daof:task.daofs.values()){
				if(dones.contains(daof)){
					continue;
				}

				if(sb.length() > 0){
					sb.append(",\r\n");
				}

				if(hasError){
					DAOException e = daof.rollback();
					if(e != null){
						logError(e);
						sb.append(daof.getClass().getName()).append(" rollback [fail]");
					}else{
						sb.append(daof.getClass().getName()).append(" rollback [success]");
					}
				}else{
					try{
						daof.commit();
						someHadCommitted = true;
						sb.append(daof.getClass().getName()).append(" commit [success]");
					}catch(DAOException e){
						es.add(e);
						sb.append(daof.getClass().getName()).append(" commit [fail]");
						logError(e);
					}
				}

				dones.add(daof);
			}

			for(DAO dao:task.daos.values()){
				if(daoDones.contains(dao)){
					continue;
				}

				if(sb.length() > 0){
					sb.append(",\r\n");
				}

				if(hasError){
					SQLException e = dao.rollback();
					if(e != null){
						logError(e);
						sb.append(dao).append(" rollback [fail]");
					}else{
						sb.append(dao).append(" rollback [success]");
					}
				}else{
					try{
						dao.commit();
						someHadCommitted = true;
						sb.append(dao).append(" commit [success]");
					}catch(SQLException e){
						es.add(e);
						sb.append(dao).append(" commit [fail]");
						logError(e);
					}
				}
				
				daoDones.add(dao);
			}
		}

		// Any failed commit adds the joined report to the routing's errorMsg, which sets hasError
		// before the listener is called. someHadCommitted shows that other connections were
		// already committed.
		if(!es.isEmpty()){
			StringBuilder msg = new StringBuilder();
			msg.append("Error occurred when commit DAO factories.");
			if(someHadCommitted){
				msg.append(" But some connection had be committed.");
				msg.append(" You should fixed these data manually.\r\n");
			}
			msg.append(sb);
			String msgStr = msg.toString();

			addResultToJson("routing",msgStr,null);

			log.error("Routing[{}] error\r\n{}",this.routingName,msgStr);
		}else{
			log.debug("Routing[{}]\r\n{}",this.routingName,sb.toString());
		}

		String result = rtnJson.toString();
		log.debug("result={},hasError={},listener={}",result,hasError,listener);
		// Called while this engine's lock is held, on the thread that completed the routing; a
		// listener that blocks, such as a retrying sender, holds that thread.
		listener.onEvent(result,hasError);

		sessionScope.finalize();
		sqlScope.finalize();
	}

	private void addResultToJson(String key,Exception ex,long[] times){
		String errMsg = null;
		if(ex != null){
			errMsg = exceptionToString(ex);
		}
		addResultToJson(key,errMsg,times);
	}

	private synchronized void addResultToJson(String key,String errMsg,long[] times){
		try{
			JSONObject json = rtnJson.optJSONObject(key);
			if(json == null){
				json = new JSONObject();
				rtnJson.put(key,json);
			}

			// Messages for one key are joined with no separator, and any message sets hasError.
			if(errMsg != null){
				String old = json.optString("errorMsg");
				if(old != null){
					errMsg = old + errMsg;
				}

				json.put("errorMsg",errMsg);

				hasError = true;
			}

			if(times != null){
				json.put("begin",times[0]);
				json.put("end",times[1]);
			}
		}catch(Exception e){
			logError(e);
		}
	}

	/**
	 * Gives a timestamp in yyyy/MM/dd HH:mm:ss, the exception's toString, and only the top stack
	 * frame.
	 */
	private static String exceptionToString(Exception e){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		StackTraceElement[] elem = e.getStackTrace();
		if(elem.length > 0){
			return new StringBuilder(sdf.format(new Date())).append(" ").append(e.toString()).append("\r\n\t at ").append(elem[0].toString()).toString();
		}else{
			return new StringBuilder(sdf.format(new Date())).append(" ").append(e.toString()).toString();
		}
	}

	private void logError(final Exception e){
		hasError = true;
		log.error(e,"Routing[{}] error",this.routingName);
	}

	private void logErrorUseJobClass(Exception e){
		hasError = true;

		// Log with the logger of the first non-framework class in the stack trace
		StackTraceElement[] stes = e.getStackTrace();
		// Logs under the first stack-frame class outside com.ixvito.base, normally the task's own
		// class, and falls back to this class's logger when every frame belongs to the framework.
		for(int i = 0; i < stes.length; i++){
			StackTraceElement ste = stes[i];
			String clsName = ste.getClassName();

			if(!clsName.startsWith("com.ixvito.base.")){
				Logger jobLog = LoggerFactory.getLogger(clsName);
				jobLog.error(e,"Routing[{}] error",this.routingName);
				return;
			}
		}

		log.error(e,"Routing[{}] error",this.routingName);
	}

	/**
	 * Receives the whole result JSON once per routing; hasError is true if any error or failed
	 * commit was recorded.
	 */
	interface ResultListener{
		public void onEvent(String result,boolean hasError);
	}
}
