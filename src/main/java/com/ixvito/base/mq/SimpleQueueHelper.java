/*
 * Point-to-point variant of the helper: getDestination turns every name into a queue, and the
 * receive methods make the base class's package-private receiveMessage public. Each receive method
 * delegates to the base class and, on any RuntimeException or JMSException, closes the helper
 * before rethrowing so the next call reconnects. The typed variants just cast the result, so a
 * null from a timeout stays null.
 */
package com.ixvito.base.mq;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

/**
 * 消息列队辅助
 *
 */


public class SimpleQueueHelper extends SimpleAbstractHelper{
	
	private static final Logger log =LoggerFactory.getLogger(SimpleQueueHelper.class);
	/**
	 * 构造消息队列助手
	 * @param brokerURL			不能为null,broker URL,如：
	 * 							<ul>
	 * 								<li>tcp://127.0.0.1:61616</li>
	 * 								<li>failover:(tcp://127.0.0.1:61616)?randomize=false</li>
	 * 							</ul>
	 * @param acknowledgeMode	取值为 {@link Session#AUTO_ACKNOWLEDGE}或 {@link Session#CLIENT_ACKNOWLEDGE}
	 */
	public SimpleQueueHelper(String brokerURL, int acknowledgeMode){
		this(brokerURL, null, null, acknowledgeMode);		
	}
	
	/**
	 * 构造消息队列助手
	 * @param brokerURL			不能为null,broker URL,如：
	 * 							<ul>
	 * 								<li>tcp://127.0.0.1:61616</li>
	 * 								<li>failover:(tcp://127.0.0.1:61616)?randomize=false</li>
	 * 							</ul>
	 * @param userName			用户名
	 * @param password			密码
	 * @param acknowledgeMode	取值为 {@link Session#AUTO_ACKNOWLEDGE}或 {@link Session#CLIENT_ACKNOWLEDGE}
	 */
	public SimpleQueueHelper(String brokerURL,String userName, String password, int acknowledgeMode){
		super(brokerURL, userName, password, acknowledgeMode);
	}
	
	@Override
	Destination getDestination(String destinationName) throws JMSException {
		// Called by the base class only after init(), so session is non-null; the queues created
		// here back both the producers and the consumers of this helper.
		return super.session.createQueue(destinationName);
	}
	
	@Override
	public Message receiveMessage(String queueName, String selector, long timeout) throws JMSException {
		try{
			return super.receiveMessage(queueName, selector, timeout);
		}catch(RuntimeException e){
			// Closing here covers the failures that the base receiveMessage lets through without
			// closing the helper itself.
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}catch(JMSException e){
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}
	}
	
	
	public TextMessage receiveTextMessage(String queueName, String selector, long timeout) throws JMSException {
		
		try{
			// If the queue yields another type, for example a BytesMessage, the cast throws
			// ClassCastException, which is a RuntimeException, so the helper is closed and the
			// exception rethrown.
			return (TextMessage)super.receiveMessage(queueName, selector, timeout);
		}catch(RuntimeException e){
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}catch(JMSException e){
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}
	}
	
	/**
	 * Same pattern as receiveTextMessage, with the result cast to BytesMessage.
	 */
	public BytesMessage receiveBytesMessage(String queueName, String selector, long timeout) throws JMSException {
		try{
			return (BytesMessage)super.receiveMessage(queueName, selector, timeout);
		}catch(RuntimeException e){
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}catch(JMSException e){
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}
	}
	
	public MapMessage receiveMapMessage(String queueName, String selector, long timeout) throws JMSException {
		try{
			return (MapMessage)super.receiveMessage(queueName, selector, timeout);
		}catch(RuntimeException e){
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}catch(JMSException e){
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}
	}
	
	public ObjectMessage receiveObjectMessage(String queueName, String selector, long timeout) throws JMSException {
		try{
			return (ObjectMessage)super.receiveMessage(queueName, selector, timeout);
		}catch(RuntimeException e){
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}catch(JMSException e){
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}
	}
	
	
	
	
	
	
	
}
