package com.ixvito.base.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvito.base.dao.BaseDAOFactory;
import com.ixvito.base.mq.SimpleQueueHelper;
import com.ixvito.base.zk.util.SchedulingUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.broker.BrokerService;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class MQScheduleListenerTest {

	static final List<String> runs = Collections.synchronizedList(new ArrayList<String>());
	static final List<String> daoCalls = Collections.synchronizedList(new ArrayList<String>());
	/** Stands for the DAO factory a task takes from getDAOF() (that needs a database): it records commit / rollback. */
	static final BaseDAOFactory DAOF = (BaseDAOFactory) Proxy.newProxyInstance(BaseDAOFactory.class.getClassLoader(),
			new Class<?>[] {BaseDAOFactory.class}, (proxy, m, args) -> {
				if (m.getName().equals("equals")) {
					return proxy == args[0];
				}
				daoCalls.add(m.getName());
				return null;
			});

	/** A task as an app writes one: it sees the params of the tasks reached so far and publishes a result URL for each. */
	public static class Step extends NodeAction {
		@Override
		public void run(Map<String, Object> params, RoutingHandler handler) throws Exception {
			daofs.put(BaseDAOFactory.class, DAOF);
			StringBuilder seen = new StringBuilder();
			for (String k : new String[] {"a", "b", "c", "d"}) {
				if (params.containsKey(k)) {
					seen.append(k);
					handler.putResult(k, "http://localhost/" + params.get(k));
				}
			}
			runs.add(seen.toString());
		}
	}

	public static class Fail extends NodeAction {
		@Override
		public void run(Map<String, Object> params, RoutingHandler handler) throws Exception {
			daofs.put(BaseDAOFactory.class, DAOF);
			Thread.sleep(200); // the other branch reaches the join first
			throw new IllegalStateException("task failed");
		}
	}

	private static String task(String key, String cls, String prevs, String nexts) {
		return "\"" + key + "\":{\"cls\":\"" + MQScheduleListenerTest.class.getName() + "$" + cls + "\",\"params\":{\"" + key
				+ "\":\"" + key + ".pdf\"},\"prevs\":[" + prevs + "],\"nexts\":[" + nexts + "]}";
	}

	@Before
	public void clear() {
		runs.clear();
		daoCalls.clear();
	}

	/** A routing sent to the listened queue runs a -> (b, c) -> d, commits, and its result comes back on the queue. */
	@Test
	public void listenedRoutingRunsTaskGraphAndReplies() throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://localhost:0");
		broker.start();
		try {
			String url = broker.getTransportConnectors().get(0).getPublishableConnectString();
			SimpleQueueHelper fw = new SimpleQueueHelper(url, Session.AUTO_ACKNOWLEDGE);
			Map<String, Object> props = new HashMap<String, Object>();
			props.put("PccBaseSchedulingSelector", "toAP");
			props.put("PccBaseSchedulingRunIPSelector", "*");
			fw.sendText("routing.q", "{\"routing\":{\"id\":\"R1\",\"rno\":\"N1\",\"name\":\"daily\"}," + task("a", "Step", "", "\"b\",\"c\"")
					+ "," + task("b", "Step", "\"a\"", "\"d\"") + "," + task("c", "Step", "\"a\"", "\"d\"") + ","
					+ task("d", "Step", "\"b\",\"c\"", "") + "}", props);

			MQScheduleListener.addListening(url, null, null, "routing.q");
			// it polls a minute apart and its first poll ran during addListening's probe: init(Timer) polls again in a second
			Method init = MQScheduleListener.class.getDeclaredMethod("init", Timer.class);
			init.setAccessible(true);
			init.invoke(null, new Timer(true));
			try {
				MQScheduleListener.addListening("tcp://localhost:1", null, null, "routing.q");
				fail("an unreachable broker is refused");
			} catch (JMSException e) {
				// and the listening added before goes on
			}

			TextMessage reply = fw.receiveTextMessage("routing.q", "PccBaseSchedulingSelector='toFW'", 10000);
			assertNotNull(reply);
			JSONObject result = new JSONObject(reply.getText());
			JSONObject r = result.getJSONObject("routing");
			assertEquals("R1", r.getString("id"));
			assertFalse(r.has("errorMsg"));
			assertTrue(r.getLong("end") >= r.getLong("begin"));
			assertEquals(new TreeSet<String>(Arrays.asList("a", "b", "c", "d")), r.getJSONObject("resultURLs").keySet());
			assertEquals("http://localhost/d.pdf", r.getJSONObject("resultURLs").getString("d"));
			assertTrue(result.getJSONObject("d").getLong("end") >= result.getJSONObject("d").getLong("begin"));
			assertEquals(Arrays.asList("a", "abcd"), Arrays.asList(runs.get(0), runs.get(3)));
			assertEquals(4, runs.size());
			assertEquals(Collections.singletonList("commit"), daoCalls);

			// SchedulingUtils asks the scheduler for a dynamic routing on the same queue
			SchedulingUtils.addDynamicSchedule(url, null, null, "routing.q", "/app", "RC1", "u1",
					new SchedulingUtils.Params().add("p", "P", "1", "one"));
			JSONObject dynamic = new JSONObject(fw.receiveTextMessage("routing.q", "PccBaseSchedulingSelector='dynamic'", 2000).getText());
			assertEquals("RC1", dynamic.getString("routingCode"));
			assertEquals("u1", dynamic.getString("user"));
			JSONObject p = dynamic.getJSONArray("params").getJSONObject(0);
			assertEquals("p 1 P one", p.getString("n") + " " + p.getString("v") + " " + p.getString("dn") + " " + p.getString("dv"));
			fw.close();
		} finally {
			broker.stop();
		}
	}

	/** A branch that throws stops the routing: the join after it never runs, the DAO factories roll back, the reply names the error. */
	@Test
	public void failingBranchRollsBackAndRepliesWithError() throws Exception {
		final BlockingQueue<String> replies = new ArrayBlockingQueue<String>(2);
		String routing = "{\"routing\":{\"id\":\"R2\",\"name\":\"broken\"}," + task("a", "Step", "", "\"b\",\"f\"") + ","
				+ task("b", "Step", "\"a\"", "\"d\"") + "," + task("f", "Fail", "\"a\"", "\"d\"") + ","
				+ task("d", "Step", "\"b\",\"f\"", "") + "}";
		new RoutingEngine().run(routing, (result, hasError) -> replies.add(hasError + " " + result));
		String reply = replies.poll(5, TimeUnit.SECONDS);
		assertNotNull(reply);
		assertTrue(reply.startsWith("true "));
		JSONObject result = new JSONObject(reply.substring(5));
		assertTrue(result.getJSONObject("routing").getString("errorMsg").contains("task failed"));
		assertTrue(result.getJSONObject("f").getString("errorMsg").contains("task failed"));
		assertFalse(result.has("d"));
		assertEquals(Arrays.asList("a", "ab"), runs);
		assertEquals(Collections.singletonList("rollback"), daoCalls);
	}
}
