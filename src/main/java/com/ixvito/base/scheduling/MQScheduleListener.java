/*
 * Polls JMS queues for routing requests on a timer, runs each request through RoutingEngine, and
 * sends the result back to the same queue. The class's static initializer starts a timer that runs
 * ListenTask one second later and then every 60 seconds. addListening registers broker and queue
 * targets in a copy-on-write list that the task reads. On each run the task drains every target
 * until a one-second receive finds nothing, gives each message text to a new RoutingEngine, then
 * closes and drops all cached connections. ResultListener sends each result and keeps retrying
 * until the send succeeds.
 */
package com.ixvito.base.scheduling;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.mq.SimpleQueueHelper;
import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.util.NetUtils;
import com.ixvito.base.util.StringUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TextMessage;

public class MQScheduleListener{
	private static final Logger log = LoggerFactory.getLogger(MQScheduleListener.class);

	/**
	 * Copy-on-write, so addListening can add targets while ListenTask is iterating over them;
	 * entries are never removed.
	 */
	private final static List<Ctrler> ctrlers = new CopyOnWriteArrayList<>();
	private static Timer timer;

	static{
		init(new Timer());
	}

	private static void init(final Timer timer){
		MQScheduleListener.timer = timer;
		// This schedule is fixed-delay, and a Timer has only one thread, so a slow run delays the
		// next run instead of overlapping it.
		timer.schedule(new ListenTask(),1000,60 * 1000);
	}

	public static void addListening(final String brokerURL,final String userName,final String password,final String destinationName) throws JMSException{
		if(timer == null){
			throw new RuntimeException("Please invoke init(Timer) first.");
		}

		// Probe the broker once so that an unreachable server fails here
		try{
			SimpleQueueHelper helper = new SimpleQueueHelper(brokerURL,userName,password,Session.AUTO_ACKNOWLEDGE);
			// This selector only matches probe messages, so no message is needed here; what
			// matters is that a JMSException from connecting or receiving reaches the caller
			// before the target is registered.
			helper.receiveTextMessage(destinationName, "PccBaseSchedulingSelector='testServerAvailable'", 1000);
			helper.close();
		}catch(JMSException e){
			throw e;
		}

		Ctrler ctrler = new Ctrler(brokerURL,userName,password,destinationName);
		ctrlers.add(ctrler);

		log.debug("added listening:url:{},uid={},pwd={},dn={}",brokerURL,userName,"******",destinationName);
	}

	/**
	 * One registered broker and queue target; receive takes at most one message and starts its
	 * routing.
	 */
	private static class Ctrler{
		private final String brokerURL,userName,password,destinationName;

		/**
		 * Shared by all Ctrlers and keyed by the list [brokerURL, userName, password]. Lists
		 * compare by their elements, so targets with the same broker and credentials reuse one
		 * helper within a run.
		 */
		private static Map<List<String>,SimpleQueueHelper> mqhelpers = new Hashtable<List<String>,SimpleQueueHelper>();

		private Ctrler(final String brokerURL,final String userName,final String password,final String destinationName){
			this.brokerURL = brokerURL;
			this.userName = userName;
			this.password = password;
			this.destinationName = destinationName;
		}

		private SimpleQueueHelper getMQHelper(final String brokerURL,final String userName,final String password){
			List<String> key = CollectionUtils.newArrayList(brokerURL,userName,password);
			SimpleQueueHelper helper = mqhelpers.get(key);
			if(helper == null){
				helper = new SimpleQueueHelper(brokerURL,userName,password,Session.AUTO_ACKNOWLEDGE);
				mqhelpers.put(key,helper);
			}
			return helper;
		}

		private boolean receive(final ListenTask task){
			SimpleQueueHelper helper = null;
			String txt = null;
			try{
				helper = getMQHelper(brokerURL,userName,password);

				String ip = NetUtils.getServerIP();
				// Takes only messages meant for this side ('toAP') whose run IP is either this
				// server's IP or '*', which matches any server.
				String selector = StringUtils.format("PccBaseSchedulingSelector='toAP' AND (PccBaseSchedulingRunIPSelector='{}' OR PccBaseSchedulingRunIPSelector='{}')",ip,"*");
				TextMessage msg = helper.receiveTextMessage(destinationName,selector,1000);
				if(msg == null){
					log.debug("no message");
					// Returning false ends ListenTask's drain loop for this target.
					return false;
				}

				txt = msg.getText();
				log.debug("received msg:{}", txt);
			}catch(Exception e){
				// Any failure also returns false, so a broken target ends only its own drain and
				// the run moves on to the next target.
				log.error(e,"Error occured when receive message from MQ. brokerURL={},userName={}",brokerURL,userName);

				if(helper == null){
					log.error(e);
				}
				return false;
			}

			if(txt != null){
				ResultListener listener = new ResultListener(helper,destinationName);
				// RoutingEngine.run returns as soon as it has started a worker thread, so the next
				// receive does not wait for this routing to finish.
				new RoutingEngine().run(txt, listener);
			}
			return true;
		}

	}

	private static class ResultListener implements RoutingEngine.ResultListener{
		private final SimpleQueueHelper helper;
		private final String destinationName;

		public ResultListener(final SimpleQueueHelper helper,final String destinationName){
			this.helper = helper;
			this.destinationName = destinationName;
		}

		@Override
		public void onEvent(final String result,final boolean hasError){
			// Retry every minute until the result has been sent
			while(true){
				try{
					Map<String,Object> properties = new HashMap<String,Object>();
					// The 'toFW' property marks the message as a result, so the 'toAP' selector in
					// receive never takes it back.
					properties.put("PccBaseSchedulingSelector", "toFW");

					helper.sendText(destinationName, result, properties);
					break;
				}catch(JMSException e){
					log.error(e,"Error occured when send schedule result:{}",result);

					try{
						// This runs on the routing's own thread inside RoutingEngine.doReturn, so
						// the retries hold that thread; an interrupt gives up, and the result is
						// logged but never sent.
						Thread.sleep(60 * 1000);
					}catch(InterruptedException ie){
						log.error(ie);
						return;
					}
				}
			}
		}
	}

	private static class ListenTask extends TimerTask{

		@Override
		public void run(){
			// Stop polling once the Tomcat web application loader has been stopped
			try{
				ClassLoader loader = getClass().getClassLoader();
				// The check only applies when the class was loaded by Tomcat's WebappClassLoader;
				// isStarted is read by reflection.
				if(loader.getClass().getName().equals("org.apache.catalina.loader.WebappClassLoader")){
					Method m = loader.getClass().getDeclaredMethod("isStarted");
					Boolean b = (Boolean)m.invoke(loader);
					if(!b){
						log.debug("loader[{}] is stop.", loader.hashCode());
						// Cancelling stops all later runs; the current run ends here without
						// polling.
						timer.cancel();
						return;
					}
				}
			}catch(Exception e){
				// A failed check also cancels later runs, but there is no return, so this run
				// still polls.
				timer.cancel();
				log.error(e);
			}

			log.debug("ListenTask starting. ctrler count={}", ctrlers.size());
			// Each target is drained: receive is called again for as long as it returns true,
			// which means until a receive times out or fails.
			for(Ctrler ctrler: ctrlers){
				while(ctrler.receive(this));
			}

			// Closing on the timer thread after draining means every run opens new connections the
			// first time getMQHelper is called.
			for(SimpleQueueHelper helper: Ctrler.mqhelpers.values()){
				try{
					helper.close();
				}catch(JMSException e){
					log.error(e);
				}
			}
			Ctrler.mqhelpers.clear();

			log.debug("ListenTask finished.");
		}
	}

}
