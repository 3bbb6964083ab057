/*
 * Runs SimpleQueueHelper and SimpleTopicHelper against an ActiveMQ broker that is started once for
 * the class and lives only in memory. Each test checks that every message type it sends comes
 * back, either picked by a selector on its "kind" property or delivered to a listener's typed
 * hooks. Each test also checks that the broker's connection count rises and falls with the
 * helpers' close calls. The broker and its URL are static and shared by both tests. Counts are
 * polled rather than read once because the broker drops closed connections a little later.
 */
package com.ixvito.base.mq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.broker.BrokerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SimpleHelperTest {

	private static BrokerService broker;
	private static String url;

	@BeforeClass
	public static void startBroker() throws Exception {
		broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// Port 0 lets the OS pick a free port, and the port chosen is read back only after
		// start().
		broker.addConnector("tcp://localhost:0");
		broker.start();
		// Every helper in this class connects through this string, which carries the port picked
		// at start.
		url = broker.getTransportConnectors().get(0).getPublishableConnectString();
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		broker.stop();
	}

	/**
	 * The selectors match on this single "kind" property, so kind='t' finds only the message sent
	 * with props("t").
	 */
	private static Map<String, Object> props(String kind) {
		return Collections.<String, Object>singletonMap("kind", kind);
	}

	/** A helper keeps one connection until close(); the broker drops closed ones a moment later. */
	private static void assertConnections(int expected) throws InterruptedException {
		// Polls up to 100 times, 20 ms apart, which is about 2 seconds, and stops as soon as the
		// count matches. If it never matches, the assert below reports the real count.
		for (int i = 0; i < 100 && broker.getTransportConnectors().get(0).getConnections().size() != expected; i++) {
			Thread.sleep(20);
		}
		assertEquals(expected, broker.getTransportConnectors().get(0).getConnections().size());
	}

	/** The four message types go through a queue and come back by selector; acknowledge and close. */
	@Test
	public void queueSendsAndReceivesEachTypeBySelector() throws Exception {
		// With CLIENT_ACKNOWLEDGE, received messages stay unacknowledged until acknowledge(),
		// which is what the later no-redelivery check depends on.
		SimpleQueueHelper q = new SimpleQueueHelper(url, Session.CLIENT_ACKNOWLEDGE);
		q.sendText("helper.q", "hello", props("t"));
		q.sendBytes("helper.q", new byte[] {1, 2, 3}, props("b"));
		q.sendMap("helper.q", Collections.<String, Object>singletonMap("n", 7), props("m"));
		q.sendObject("helper.q", Integer.valueOf(42), props("o"));

		// Each receive takes one message by selector with a 2000 ms timeout, so the messages are
		// read out of send order.
		assertEquals("hello", q.receiveTextMessage("helper.q", "kind='t'", 2000).getText());
		assertArrayEquals(new byte[] {1, 2, 3}, q.getBytesFromMessage(q.receiveBytesMessage("helper.q", "kind='b'", 2000)));
		MapMessage m = q.receiveMapMessage("helper.q", "kind='m'", 2000);
		assertEquals(7, m.getInt("n"));
		assertEquals("m", m.getStringProperty("kind"));
		ObjectMessage o = q.receiveObjectMessage("helper.q", "kind='o'", 2000);
		assertEquals(42, o.getObject());
		// The only kind='t' message has been consumed, so a short 200 ms receive gets null instead
		// of a message.
		assertNull(q.receiveTextMessage("helper.q", "kind='t'", 200));
		q.acknowledge();
		assertConnections(1);
		q.close();
		assertConnections(0);

		// the closed helper connects again, and the four acknowledged messages are not redelivered
		q.sendText("helper.q", "again", props("t"));
		assertEquals("again", q.receiveTextMessage("helper.q", "kind='t'", 2000).getText());
		// A null selector matches any message, so null here means the queue is empty.
		assertNull(q.receiveMessage("helper.q", null, 300));
		q.close();
	}

	/** A durable subscriber gets topic messages through MessageListener's typed hooks, also those sent while it was away. */
	@Test
	public void topicDeliversToDurableSubscriberHooks() throws Exception {
		// Synchronized because the hooks append on the JMS delivery thread while the test thread
		// reads the size.
		final List<String> got = Collections.synchronizedList(new ArrayList<String>());
		MessageListener hooks = new MessageListener() {
			@Override
			public void onReceiveTextMessage(TextMessage message) {
				try {
					// Acknowledges before recording the message, since sub uses
					// CLIENT_ACKNOWLEDGE. A message left unacknowledged could come again after sub
					// reconnects and appear twice in got.
					getHelper().acknowledge();
					got.add(message.getText());
				} catch (JMSException e) {
					// The hook cannot throw JMSException, so the exception is wrapped unchecked.
					throw new RuntimeException(e);
				}
			}
			@Override
			public void onReceiveMapMessage(MapMessage message) {
				try {
					getHelper().acknowledge();
					got.add("map:" + message.getString("k"));
				} catch (JMSException e) {
					throw new RuntimeException(e);
				}
			}
		};
		// Only sub gets a subscription name and is expected to receive what is sent while it is
		// closed. pub passes null and only publishes.
		SimpleTopicHelper sub = new SimpleTopicHelper(url, Session.CLIENT_ACKNOWLEDGE, "helper.sub");
		sub.addListener("helper.t", null, hooks);
		SimpleTopicHelper pub = new SimpleTopicHelper(url, Session.AUTO_ACKNOWLEDGE, null);
		pub.sendText("helper.t", "one", null);
		pub.sendMap("helper.t", Collections.<String, Object>singletonMap("k", "v"), null);
		waitFor(got, 2);
		sub.close();
		// Sent between close and the second addListener, so it reaches got only if the named
		// subscription outlived the close.
		pub.sendText("helper.t", "while away", null);
		sub.addListener("helper.t", null, hooks);
		waitFor(got, 3);
		// The extra 200 ms lets any duplicate arrive before the exact-list assert, which would
		// then fail.
		Thread.sleep(200);
		assertEquals(Arrays.asList("one", "map:v", "while away"), got);
		// Two connections: one for the re-listening sub and one for pub.
		assertConnections(2);
		sub.close();
		pub.close();
		assertConnections(0);
	}

	/**
	 * Waits up to 250 × 20 ms, about 5 seconds, and returns silently on timeout. The caller's
	 * assertEquals then catches a list that is too short.
	 */
	private static void waitFor(List<String> got, int size) throws InterruptedException {
		for (int i = 0; i < 250 && got.size() < size; i++) {
			Thread.sleep(20);
		}
	}
}
