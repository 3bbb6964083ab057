package com.ixvito.base.mq;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import javax.jms.Destination;
import javax.jms.JMSException;

/**
 * 消息订阅辅助
 * <p></p>
 * <p>对同样的主题名称的收发是共享同一资源（线程）的</p>
 *
 */


public class SimpleTopicHelper extends SimpleAbstractHelper{
	
	private static final Logger log =LoggerFactory.getLogger(SimpleTopicHelper.class);
	
	
	
	
	
	/**
	 * 构造消息订阅助手
	 * <p>名称可以为null</p>
	 * @param brokerURL			不能为null,broker URL,如：
	 * 							<ul>
	 * 								<li>tcp://127.0.0.1:61616</li>
	 * 								<li>failover:(tcp://127.0.0.1:61616)?randomize=false</li>
	 * 							</ul>
	 * @param acknowledgeMode	取值为 {@link Session#AUTO_ACKNOWLEDGE}或 {@link Session#CLIENT_ACKNOWLEDGE}
	 * @param clientId			可以为null
	 */
	public SimpleTopicHelper(String brokerURL, int acknowledgeMode,String clientId){
		super(brokerURL, acknowledgeMode);
		// Assigned after the super constructor. It is read only when init() connects, so it is in
		// place before any connection.
		this.clientId = clientId;
	}
	
	/**
	 * 构造消息订阅助手
	 * <p>名称可以为null</p>
	 * @param brokerURL			不能为null,broker URL,如：
	 * 							<ul>
	 * 								<li>tcp://127.0.0.1:61616</li>
	 * 								<li>failover:(tcp://127.0.0.1:61616)?randomize=false</li>
	 * 							</ul>
	 * @param userName			用户名
	 * @param password			密码
	 * @param acknowledgeMode	取值为 {@link Session#AUTO_ACKNOWLEDGE}或 {@link Session#CLIENT_ACKNOWLEDGE}
	 * @param clientId			可以为null
	 */
	public SimpleTopicHelper(String brokerURL,String userName, String password, int acknowledgeMode,String clientId){
		super(brokerURL, userName, password, acknowledgeMode);
		this.clientId = clientId;
	}
	
	
	@Override
	Destination getDestination(String destinationName) throws JMSException {
		// Topics deliver to every subscriber rather than one consumer.
		return super.session.createTopic(destinationName);
	}

	@Override
	public void addListener(String destinationName, String selector, javax.jms.MessageListener listener) throws JMSException{
		try{
			super.addListener(destinationName, selector, listener);
		}catch(RuntimeException e){
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}catch(JMSException e){
			this.close(); //断开以备下次重连的时候重新生成
			throw e;
		}
		
	}
	
}
