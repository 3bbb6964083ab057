/*
 * Base JMS listener that routes each message, by its JMS type, to one of four overridable hooks,
 * which do nothing unless a subclass overrides them. When it is registered through
 * SimpleTopicHelper.addListener, the wrapper passes in the topic helper, which subclasses reach
 * through getHelper().
 */
package com.ixvito.base.mq;

import javax.jms.BytesMessage;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

public class MessageListener implements javax.jms.MessageListener{
	
	
	SimpleTopicHelper helper;
	
	@Override
	public void onMessage(Message message) {
		// Messages of none of the four types, such as a StreamMessage or a plain Message, fall
		// through and are ignored.
		if(message instanceof TextMessage){
			this.onReceiveTextMessage((TextMessage)message);
		}else if(message instanceof BytesMessage){
			this.onReceiveBytesMessage((BytesMessage)message);
		}else if(message instanceof MapMessage){
			this.onReceiveMapMessage((MapMessage)message);
		}else if(message instanceof ObjectMessage){
			this.onReceiveObjectMessage((ObjectMessage)message);
		}
		
	}
	
	/**
	 * 接收到 {@link TextMessage}
	 * <p>消息接收方法，可在实现中自由处理</p>
	 * @param message
	 */
	public void onReceiveTextMessage(TextMessage message){
		
	}
	/**
	 * 接收到 {@link BytesMessage}
	 * <p>消息接收方法，可在实现中自由处理</p>
	 * @param message BytesMessage参数
	 */
	public void onReceiveBytesMessage(BytesMessage message){
		
	}
	/**
	 * 接收到 {@link MapMessage}
	 * <p>消息接收方法，可在实现中自由处理</p>
	 * @param message
	 */
	public void onReceiveMapMessage(MapMessage message){
		
	}
	/**
	 * 接收到 {@link ObjectMessage}
	 * <p>消息接收方法，可在实现中自由处理</p>
	 * @param message
	 */
	public void onReceiveObjectMessage(ObjectMessage message){
		
	}
	
	/**
	 * Returns null unless ControlledListener has set a SimpleTopicHelper.
	 */
	public SimpleTopicHelper getHelper(){
		return helper;
	}

	void setHelper(SimpleTopicHelper helper) {
		this.helper = helper;
	}
}
