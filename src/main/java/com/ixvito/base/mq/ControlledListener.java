/*
 * Wraps a JMS listener so that each delivered message is recorded on the helper for its
 * acknowledge() before the wrapped listener runs. A RuntimeException from that listener closes the
 * helper before it propagates.
 */
package com.ixvito.base.mq;

import javax.jms.JMSException;
import javax.jms.Message;

class ControlledListener implements javax.jms.MessageListener{
	
	private final SimpleAbstractHelper helper;
	private final javax.jms.MessageListener listener;
	
	
	
	ControlledListener(SimpleAbstractHelper helper, javax.jms.MessageListener listener) {
		this.helper = helper;
		this.listener = listener;
		if(listener instanceof MessageListener && helper instanceof SimpleTopicHelper){
			MessageListener ml =(MessageListener)listener;
			ml.setHelper((SimpleTopicHelper)helper);
		}
	}



	@Override
	public void onMessage(Message message) {
		try{
			helper.lastReceivedMsg = message;
			listener.onMessage(message);
			
		}catch(RuntimeException e){
			try {
				helper.close();
			} catch (JMSException e1) {}
			throw e;
		}
		
	}

}
