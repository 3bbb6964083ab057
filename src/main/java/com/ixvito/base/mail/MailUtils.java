/*
 * Builds up a Mail's recipients and attachments and hands the finished mail to the mail web
 * service as one JSON string. The add methods check their arguments, create the recipient or
 * attachment list on first use and append to it. send then reads the Mail back and copies sender,
 * subject, content, priority, charset and every recipient and attachment into a JSONObject. It
 * logs that object at debug level and passes its text to MailWS.send.
 */
package com.ixvito.base.mail;

import com.ixvito.base.eipwsclient.rest.MailWS;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailUtils {
	
	
	private static final Logger log =LoggerFactory.getLogger(MailUtils.class);

	/**
	 * 添加收件人
	 * <p>名称可以为null</p>
	 * @param mail
	 * @param name			可以为null
	 * @param address
	 */
	public static void addMailTo(Mail mail,String name,String address){
		// The one-letter type codes T, C and B are what send copies into each recipient's type
		// field; addCCTo and addBCCTo differ from this method only in the code.
		addRecipient(mail, "T", name, address);
	}
	/**
	 * 添加抄送人
	 * <p>名称可以为null</p>
	 * @param mail
	 * @param name			可以为null
	 * @param address
	 */
	public static void addCCTo(Mail mail,String name,String address){
		addRecipient(mail, "C", name, address);
	}
	/**
	 * 添加密件抄送人
	 * <p>名称可以为null</p>
	 * @param mail
	 * @param name			可以为null
	 * @param address
	 */
	public static void addBCCTo(Mail mail,String name,String address){
		addRecipient(mail, "B", name, address);
	}
	
	/**
	 * Shared by the three add methods. No check is made for duplicates, so adding the same address
	 * twice yields two entries in the JSON recipients array.
	 */
	private static void addRecipient(Mail mail,String type,String name,String address){
		if(mail == null){
			throw new IllegalArgumentException("mail cannot be null");
		}
		if(address == null){
			throw new IllegalArgumentException("address cannot be null");
		}
		MailRecipient recipient =new MailRecipient();
		recipient.setType(type);
		recipient.setName(name);
		recipient.setAddress(address);
		
		List<MailRecipient> recipients =mail.getRecipients();
		// The list is created and stored back on the mail only when it is absent, so later calls
		// append to that same list.
		if(recipients == null){
			recipients =new ArrayList<MailRecipient>();
			mail.setRecipients(recipients);
		}
		recipients.add(recipient);
		
	}
	
	/**
	 * 添加附件
	 * @param mail
	 * @param fileName
	 * @param content		文件内容
	 */
	public static void addAttach(Mail mail,String fileName,byte[] content){
		if(mail == null){
			throw new IllegalArgumentException("mail cannot be null");
		}
		if(fileName == null){
			throw new IllegalArgumentException("fileName cannot be null");
		}
		if(content == null){
			throw new IllegalArgumentException("content cannot be null");
		}
		MailAttachment attach =new MailAttachment();
		attach.setFileName(fileName);
		attach.setContent(content);
		
		// Same lazy creation as for recipients; attachments keep the order in which they were
		// added.
		List<MailAttachment> attachments =mail.getAttachments();
		if(attachments == null){
			attachments = new ArrayList<MailAttachment>();
			mail.setAttachments(attachments);
		}
		attachments.add(attach);
	}
	/**
	 * 发送邮件
	 * @param contextPath			应用程序上下文路径
	 * @param mail					邮件
	 * @param isOneRecipientInOneMail		是否每封邮件中对应一个“邮件接收人”，为true时，每封邮件中添加收抄密件人的其中一个。
	 * @throws MessagingException
	 */
	public static void send(String contextPath,Mail mail,boolean isOneRecipientInOneMail)
		throws MessagingException 
	{
		// Every failure is rethrown as MessagingException with the cause kept. This includes a
		// null mail, or a recipient list that was never created.
		try{
			JSONObject json =new JSONObject();
			json.put("contextPath", contextPath);
			json.put("fromName", mail.getFromName());
			json.put("fromAddr", mail.getFromAddr());
			json.put("subject", mail.getSubject());
			json.put("content", mail.getContent());
			json.put("priority", mail.getPriority());
			json.put("charset", mail.getCharset());
			// Carries the isOneRecipientInOneMail flag, which the javadoc describes as putting one
			// recipient in each mail.
			json.put("each", isOneRecipientInOneMail);
			JSONArray recipients =new JSONArray();
			// The array is attached before it is filled; org.json keeps the same JSONArray
			// instance, so recipients added in the loop below still appear in toString.
			json.put("recipients", recipients);
			for(MailRecipient rcpt:mail.getRecipients()){
				JSONObject recipient =new JSONObject();
				recipient.put("type", rcpt.getType());
				recipient.put("name", rcpt.getName());
				recipient.put("addr", rcpt.getAddress());
				recipients.put(recipient);
			}
			// The attachs key is added only when there is at least one attachment, so a null or
			// empty list produces JSON with no attachs key at all.
			if(mail.getAttachments() != null && !mail.getAttachments().isEmpty()){
				JSONArray attachs =new JSONArray();
				json.put("attachs", attachs);
				for(MailAttachment at:mail.getAttachments()){
					JSONObject attach =new JSONObject();
					attach.put("name", at.getFileName());
					// Raw bytes cannot go into JSON, so each attachment's content is turned into a
					// string by StringUtils.toBase64.
					attach.put("content", StringUtils.toBase64(at.getContent()));
					attachs.put(attach);
				}
			}
			String s =json.toString();
			// The logged text includes the encoded attachment contents, so its size grows with the
			// attachments.
			log.debug("send json={}",s);
			MailWS.send(s);
		}catch(Exception e){
			throw new MessagingException(e.getLocalizedMessage(), e);
		}
	}
	

}
