/*
 * Wraps one ActiveMQ connection and session for sending and receiving JMS messages; subclasses
 * decide through getDestination whether names mean queues or topics. Each public send, receive and
 * listen call first runs init(). init() builds the connection factory, connection and session only
 * when no connection is open, and the calls then reuse cached producers (one per destination name)
 * and consumers (one per name and selector). When an operation fails it calls close(), which tears
 * down the connection and empties both caches so that the following call reconnects from scratch.
 * lastReceivedMsg is shared with receiveMessage and ControlledListener so that acknowledge()
 * applies to the most recently delivered message.
 */
package com.ixvito.base.mq;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.CollectionUtils;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ConnectionClosedException;

/**
 * 消息列队辅助(抽象类)
 * <p></p>
 * <p>对同样的队列名称的收发是共享同一资源（线程）的</p>
 *
 */


public abstract class SimpleAbstractHelper {
	
	private static final Logger log =LoggerFactory.getLogger(SimpleAbstractHelper.class);
	
	private final String brokerURL;
	private final String userName;
	private final String password;
	
	/**
	 * The constructor checks that this is AUTO_ACKNOWLEDGE or CLIENT_ACKNOWLEDGE, and init()
	 * passes it to createSession.
	 */
	private final int acknowledgeMode;
	
	
	/**
	 * Left null in this class; SimpleTopicHelper sets it, and init() applies it to each new
	 * connection.
	 */
	String clientId;
	
	private ConnectionFactory connectionFactory;	
	private Connection connection ;
	/**
	 * Keyed by the list [destinationName, selector]. The same destination with another selector,
	 * or with a null selector, gets its own consumer. close() clears this map.
	 */
	private final Map<List<String>, MessageConsumer> consumers =new HashMap<List<String>, MessageConsumer>();
	/**
	 * Keyed by destination name only; close() clears it, and closing the session also closes these
	 * producers.
	 */
	private final Map<String, MessageProducer> producers =new HashMap<String, MessageProducer>();
	
	
	
	/**
	 * Package-visible so that subclasses can create destinations from it; it is only usable after
	 * init() has run.
	 */
	Session session ;
	/**
	 * Set by receiveMessage when a message arrives and by ControlledListener on each delivery;
	 * acknowledge() uses whichever was set last.
	 */
	Message lastReceivedMsg;
	
	
	
	/**
	 * 构造消息助手
	 * @param brokerURL			不能为null,broker URL,如：
	 * 							<ul>
	 * 								<li>tcp://127.0.0.1:61616</li>
	 * 								<li>failover:(tcp://127.0.0.1:61616)?randomize=false</li>
	 * 							</ul>
	 * @param acknowledgeMode	取值为 {@link Session#AUTO_ACKNOWLEDGE}或 {@link Session#CLIENT_ACKNOWLEDGE}
	 */
	public SimpleAbstractHelper(String brokerURL, int acknowledgeMode){
		this(brokerURL, null, null, acknowledgeMode);		
	}
	
	/**
	 * 构造消息助手
	 * @param brokerURL			不能为null,broker URL,如：
	 * 							<ul>
	 * 								<li>tcp://127.0.0.1:61616</li>
	 * 								<li>failover:(tcp://127.0.0.1:61616)?randomize=false</li>
	 * 							</ul>
	 * @param userName			用户名
	 * @param password			密码
	 * @param acknowledgeMode	取值为 {@link Session#AUTO_ACKNOWLEDGE}或 {@link Session#CLIENT_ACKNOWLEDGE}
	 */
	public SimpleAbstractHelper(String brokerURL,String userName, String password, int acknowledgeMode){
		if(brokerURL == null){
			throw new IllegalArgumentException("brokerURL cannot be null");
		}
		// Only the two modes are allowed, so for example Session.DUPS_OK_ACKNOWLEDGE is rejected
		// here, and the session is always created non-transacted.
		if(acknowledgeMode !=  Session.AUTO_ACKNOWLEDGE && acknowledgeMode != Session.CLIENT_ACKNOWLEDGE){
			throw new IllegalArgumentException("illegal acknowledgeMode");
		}
		this.brokerURL = brokerURL;
		this.userName = userName;
		this.password = password;
		this.acknowledgeMode = acknowledgeMode;
	}
	
	
	
	/**
	 * The factory, connection and session are kept once built and shared by every call until
	 * close().
	 */
	private void init() throws JMSException{
		// An open connection means the session exists too, so repeat calls do nothing.
		if(connection != null){
			return;
		}
		if(connectionFactory == null){
			// Without a user name the factory is built from the URL alone and the password is
			// ignored.
			if(userName == null){
				connectionFactory =new ActiveMQConnectionFactory(brokerURL);
			}else{
				connectionFactory = new ActiveMQConnectionFactory(userName,password,brokerURL);
			}
		}
		try{
			connection = connectionFactory.createConnection();
			// JMS requires the client ID to be set right after the connection is created and
			// before it is started or used, so this step must stay ahead of start().
			if(clientId != null){
				connection.setClientID(clientId);
			}
			connection.start();
			session = connection.createSession(false, acknowledgeMode);
		}catch(JMSException e){
			// A connection that was created but then failed to start or open a session is closed
			// and cleared, so the next init() retries instead of returning early on a half-built
			// connection.
			if(connection != null){
				try{
					connection.close();
				}catch(JMSException closeEx){
					// the original failure is reported below
				}
				connection = null;
			}
			// The new exception adds the broker URL, user name and client ID to the message and
			// copies the original stack trace.
			JMSException ex =new JMSException(new StringBuilder()
				.append(e.getLocalizedMessage())
				.append(", broker:").append(brokerURL)
				.append(", userName:").append(userName)
				.append(", clientId:").append(clientId).toString() 
			);
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
		
	}
	
	abstract Destination getDestination(String destinationName) throws JMSException;
	
	/**
	 * Called only after init(), so session is set; every newly created producer sends with
	 * PERSISTENT delivery.
	 */
	private MessageProducer getProducer(String destinationName) throws JMSException{
		
		MessageProducer producer =producers.get(destinationName);
		if(producer != null){
			return producer;
		}
		Destination destination =getDestination(destinationName);
		producer =session.createProducer(destination);
		producers.put(destinationName, producer);
		producer.setDeliveryMode(DeliveryMode.PERSISTENT);
		return producer;
	}
	
	static void setPropertiesToMessage(Message message, Map<String,Object> properties) throws JMSException{
		// A null map adds no properties. JMS accepts only primitive wrappers and String as
		// property values, so other values make setObjectProperty throw.
		if(properties == null){
			return;
		}
		for(String key:properties.keySet()){
			message.setObjectProperty(key, properties.get(key));	
		}
	}
	
	public void close() throws JMSException{
		try{
			if(connection != null){
				try{
					try{
						// Consumers are closed first, then the session; the finally makes sure the
						// connection is closed even when one of those throws.
						for(MessageConsumer consumer:consumers.values()){
							consumer.close();
						}
						session.close();
					}finally{
						connection.close();
					}
				}catch(ConnectionClosedException e){//当通道已断开并被重建的时候
					System.out.println(e.getLocalizedMessage());
				}
			}
		}finally{
			// Runs whether or not closing succeeded: clearing the caches and nulling the
			// connection and factory makes the next init() build everything anew.
			consumers.clear();
			producers.clear();
			connection = null;
			connectionFactory = null;
		}
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Closes the connection if the helper is collected while still open.
		close();
	}
	
	/**
	 * Each send connects through init() if needed and reuses one producer per destination. Any failure closes the
	 * helper so the next call starts fresh.
	 */
	public void sendText(String destinationName,String textMessage, Map<String,Object> properties) throws JMSException{
		
		try{
			this.init();
			
			MessageProducer producer = getProducer(destinationName);
			TextMessage message =session.createTextMessage();
			
			message.setText(textMessage);
			
			setPropertiesToMessage(message,properties);
			
			producer.send(message);
			
		}catch(RuntimeException e){
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}catch(JMSException e){
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}
		
	}
	
	public void sendBytes(String queueName,byte[] bytesMessage, Map<String,Object> properties) throws JMSException{
		try{
			this.init();
			MessageProducer producer = getProducer(queueName);
			BytesMessage message = session.createBytesMessage();
			
			setPropertiesToMessage(message,properties);
			
			message.writeBytes(bytesMessage);
			
			producer.send(message);
			
		}catch(RuntimeException e){
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}catch(JMSException e){
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}
		
	}
	
	public void sendMap(String queueName,Map<String,Object> mapMessage, Map<String,Object> properties) throws JMSException{
		try{
			this.init();
			MessageProducer producer = getProducer(queueName);
			MapMessage message = session.createMapMessage();
			setPropertiesToMessage(message,properties);
			
			// A null map still sends a MapMessage, just with no entries. Entry values go through
			// MapMessage.setObject, which JMS limits to primitive wrappers, String and byte
			// arrays.
			if(mapMessage != null){
				for(String key:mapMessage.keySet()){
					message.setObject(key, mapMessage.get(key));
				}
			}
			
			producer.send(message);
			
		}catch(RuntimeException e){
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}catch(JMSException e){
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}
	}
	
	public void sendObject(String queueName,Serializable objectMessage, Map<String,Object> properties) throws JMSException{
		try{
			this.init();
			MessageProducer producer = getProducer(queueName);
			ObjectMessage message = session.createObjectMessage();
			setPropertiesToMessage(message,properties);
			message.setObject(objectMessage);
			producer.send(message);
		}catch(RuntimeException e){
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}catch(JMSException e){
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}
	}
	
	
	private MessageConsumer getConsumer(String destinationName,String selector) throws JMSException{
		// List.equals compares elements, so a freshly built list with the same name and selector
		// finds the cached consumer.
		List<String> key =CollectionUtils.newArrayList(destinationName, selector);
		
		MessageConsumer consumer = consumers.get(key);
		if(consumer == null){
			Destination destination =getDestination(destinationName);
			
			consumer = session.createConsumer(destination, selector);
			consumers.put(key, consumer);
		}
		return consumer;
	}
	
	/**
	 * 从消息队列中接收消息
	 * @param queueName	不能为null,消息队列(或主题)名称
	 * @param timeout		超时时间，单位：毫秒
	 * @return 如果在指定 超时时间 之内没有消息，则返回null
	 */
	Message receiveMessage(String queueName,String selector,long timeout) throws JMSException{
		try{
			this.init();
			MessageConsumer consumer = getConsumer(queueName,selector);
			// Under JMS a timeout of 0 blocks until a message arrives; a value such as 5000 waits
			// up to five seconds and then returns null.
			Message message =consumer.receive(timeout);
			// Only real messages replace lastReceivedMsg, so a receive that times out leaves the
			// earlier message available to acknowledge().
			if(message != null){
				lastReceivedMsg = message;
			}
			return message;
		}catch(javax.jms.IllegalStateException e){
			// 缓存的消费者已随连接关闭时，视为没有消息
			if("The Consumer is closed".equals(e.getLocalizedMessage())){
				return null;
			}
			throw e;
		}
	}
	
	
	
	private TopicSubscriber getTopicSubscriber(String destinationName,String selector) throws JMSException{
		Topic topic =session.createTopic(destinationName);
		/*
		 值得注意的是，每次对话都会要求防止出现相同的clientId的错误的，所以有clientId就可不加参数
		 */
		String subscriptionName = clientId;
		return session.createDurableSubscriber(topic, subscriptionName);
	}

	
	
	/**
	 * The listener is bound to the helper's session.
	 */
	void addListener(String destinationName, String selector, final javax.jms.MessageListener listener) throws JMSException{
		this.init();
		TopicSubscriber ts =getTopicSubscriber(destinationName,selector);
		
		// Each call creates a new subscriber and wrapper, and neither is cached; they go away when
		// close() closes the session.
		ControlledListener lsnr =new ControlledListener(this,listener);
		
		
		ts.setMessageListener(lsnr);
	}
	
	
	/**
	 * 取得 BytesMessage 的内容
	 * @param message
	 * @return 字节数组
	 * @throws JMSException 
	 */
	public byte[] getBytesFromMessage(BytesMessage message) throws JMSException{
		try{
			if(message != null){
				
				ByteArrayOutputStream output =new ByteArrayOutputStream();
				
				// Reads in 4 KB chunks until readBytes returns -1; for example, a 10,000-byte body
				// is read as 4096, 4096 and 1808 bytes.
				byte[] buffer = new byte[4 * 1024];
				 
				int n = 0;
				while (-1 != (n = message.readBytes(buffer))) {
				    output.write(buffer, 0, n);
				}
				
				return output.toByteArray();
			}
		}catch(RuntimeException e){
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}catch(JMSException e){
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}
		// Reached only for a null message.
		return null;
	}
	
	/**
	 * 手动（逐一）设置消息的确认
	 * <p>要在消息接受后调用此方法</p>
	 * @throws JMSException
	 */
	public void acknowledge() throws JMSException{
		try{
			if(lastReceivedMsg != null){
				
				// In CLIENT_ACKNOWLEDGE mode JMS acknowledges every message the session has
				// consumed so far, not just this one; in AUTO_ACKNOWLEDGE mode the call has no
				// effect.
				lastReceivedMsg.acknowledge();
			}
		}catch(RuntimeException e){
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}catch(JMSException e){
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}
	}
	
	
	
	
	
}
