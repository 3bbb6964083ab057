/*
 * Wraps the ZUL message box with fixed titles, icons and a custom template, so errors,
 * information, warnings and confirmations all share one style. Error text passes through
 * getSafeMsg, which hides messages that mention SQL or HQL and wraps the rest in a label. The
 * Throwable variant logs the full message before showing the filtered one. Confirmations either
 * block on an event processing thread through a modal dialog built by getMessageboxDlg, or return
 * at once and report the choice to an EventListener. Helpers convert between button enums and the
 * base class's integer flags.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.dao.DAOException;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.MapUtils;
import com.ixvito.base.zk.ui.Executions;
import com.ixvito.base.zk.util.Labels;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.impl.EventProcessingThreadImpl;
import org.zkoss.zk.ui.sys.ExecutionCtrl;

/**
 * 提供统一的消息显示方法
 */
public class Messagebox extends org.zkoss.zul.Messagebox{
    /**
     * Used by getMessageboxDlg when the caller passes no buttons.
     */
    private static final org.zkoss.zul.Messagebox.Button[] DEFAULT_BUTTONS={org.zkoss.zul.Messagebox.Button.OK};
    
    private static final Logger log = LoggerFactory.getLogger(Messagebox.class);
    
    /**
     * Maps a button to the parameter key its id is stored under; OK is the only entry.
     */
    private static Map<org.zkoss.zul.Messagebox.Button,String> btnId = MapUtils.newHashMap(org.zkoss.zul.Messagebox.Button.OK,"OK");
    
    static {
        // Runs once when the class loads, so boxes shown through the base class's static methods
        // use this template.
        setTemplate("~./zul/pcc/base/messagebox.zul");
    }
    
    /**
     * A null message is logged and shown as empty. The check is case-sensitive on three spellings:
     * "Bad sql grammar" becomes the generic sentence, while "Sql" alone would not match. The
     * result is always passed as the argument of the base.msg.defaultErrorMsg label.
     */
    static String getSafeMsg(String msg){
        if(msg == null){
            log.error(new IllegalArgumentException("log message cannot be null"));
            msg = "";
        }else if(msg.indexOf("hql") >= 0 || msg.indexOf("sql") >= 0 || msg.indexOf("SQL") >= 0){
            msg = "Error occured when retrieve or update data!";
        }
        
        return Labels.getLabel("base.msg.defaultErrorMsg",msg);
    }
    
    public static void error(String msg) {
        msg = getSafeMsg(msg);
        showMsg(msg,ErrorHandler.getErrMsgBoxTitle(),new org.zkoss.zul.Messagebox.Button[]{org.zkoss.zul.Messagebox.Button.OK},null,"z-msgbox z-msgbox-error");
    }

    public static void error(String msg,String btnLabel) {
        msg = getSafeMsg(msg);
        showMsg(msg,ErrorHandler.getErrMsgBoxTitle(),new org.zkoss.zul.Messagebox.Button[]{org.zkoss.zul.Messagebox.Button.OK},new String[]{btnLabel},"z-msgbox z-msgbox-error");
    }

    /**
     * Database exceptions get a fixed sentence; any other exception uses the first non-null of its
     * localized message, its message and its toString. The text is logged unfiltered through
     * wrapMsg, and only the displayed copy goes through getSafeMsg.
     */
    public static void error(Logger logger,Throwable e){
        String msg;
        if(e instanceof DAOException || e instanceof SQLException){
            msg =  "Error occured when access database.";
        }else{
            msg = e.getLocalizedMessage();
        }
        if(msg==null){
            msg = e.getMessage();
        }
        if(msg==null){
            msg = e.toString();
        }

        logger.error(e,ErrorHandler.wrapMsg(msg));
        msg = getSafeMsg(msg);
        showMsg(msg,ErrorHandler.getErrMsgBoxTitle(),new org.zkoss.zul.Messagebox.Button[]{org.zkoss.zul.Messagebox.Button.OK},null,"z-msgbox z-msgbox-error");
    }
    
    /**
     * Info and warning text is shown as given, without passing through getSafeMsg.
     */
    public static void info(String msg) {
        showMsg(msg,Labels.getLabel("base.msg.info"),new org.zkoss.zul.Messagebox.Button[]{org.zkoss.zul.Messagebox.Button.OK},null,"z-msgbox z-msgbox-information");
    }

    public static void info(String msg,String btnLabel) {
        showMsg(msg,Labels.getLabel("base.msg.info"),new org.zkoss.zul.Messagebox.Button[]{org.zkoss.zul.Messagebox.Button.OK},new String[]{btnLabel},"z-msgbox z-msgbox-information");
    }
    
    public static void warn(String msg) {
        showMsg(msg,Labels.getLabel("base.msg.warn"),new org.zkoss.zul.Messagebox.Button[]{org.zkoss.zul.Messagebox.Button.OK},null,"z-msgbox z-msgbox-exclamation");
    }

    public static void warn(String msg,String btnLabel) {
        showMsg(msg,Labels.getLabel("base.msg.warn"),new org.zkoss.zul.Messagebox.Button[]{org.zkoss.zul.Messagebox.Button.OK},new String[]{btnLabel},"z-msgbox z-msgbox-exclamation");
    }
    
    /**
     * Builds the modal dialog. The parameters carry the message, the title (a single space when
     * null), the icon and the sum of the button ids under "buttons". A null entry throws
     * IllegalArgumentException naming its index, so a null second button reports "The 1-th button
     * is null". The dialog is attached to the execution's current page.
     */
    private static MessageboxConfirmDlg getMessageboxDlg(String message,
            String title, org.zkoss.zul.Messagebox.Button[] buttons, String icon,
            org.zkoss.zul.Messagebox.Button focus) {
        final Map<String,Object> params = new HashMap<String,Object>();
        params.put("message",message);
        params.put("title",title!=null?title:" ");
        params.put("icon",icon);

        if (buttons==null)
            buttons = DEFAULT_BUTTONS;

        int btnmask = 0;
        for (int j=0; j<buttons.length; ++j) {
            if(buttons[j]==null){
                throw new IllegalArgumentException(new StringBuilder("The ").append(j).append("-th button is null").toString());
            }
            // Summing gives the same mask as OR only while no button repeats, since each button id
            // is a separate flag.
            btnmask += buttons[j].id;
            params.put(btnId.get(buttons[j]),buttons[j].id);
        }
        params.put("buttons",btnmask);

        MessageboxConfirmDlg dlg = new MessageboxConfirmDlg(params);
        ExecutionCtrl exec = (ExecutionCtrl)Executions.getCurrent();
        dlg.setPage(exec.getCurrentPage());
        dlg.setButtons(buttons, null);
        if (focus != null)
            dlg.setFocus(focus);
        return dlg;
    }
    
    public static int toIntType(org.zkoss.zul.Messagebox.Button button) {
        return button.id;
    }
    
    /**
     * ORs the ids together. An empty array gives 0 and falls back to OK's id; a null array throws
     * NullPointerException in the loop.
     */
    public static int toIntType(org.zkoss.zul.Messagebox.Button[] buttons) {
        int result=0;
        for(org.zkoss.zul.Messagebox.Button button:buttons){
            result |= button.id;
        }
        
        return result!=0?result:toIntType(org.zkoss.zul.Messagebox.Button.OK);
    }
    
    /**
     * Any value that is not exactly one known constant, combined flags included, returns OK.
     */
    public static org.zkoss.zul.Messagebox.Button toButtonType(int btn) {
        switch (btn) {
            case OK:
                return org.zkoss.zul.Messagebox.Button.OK;
            case CANCEL:
                return org.zkoss.zul.Messagebox.Button.CANCEL;
            case ABORT:
                return org.zkoss.zul.Messagebox.Button.ABORT;
            case RETRY:
                return org.zkoss.zul.Messagebox.Button.RETRY;
            case IGNORE:
                return org.zkoss.zul.Messagebox.Button.IGNORE;
            case YES:
                return org.zkoss.zul.Messagebox.Button.YES;
            case NO:
                return org.zkoss.zul.Messagebox.Button.NO;
        }
        return org.zkoss.zul.Messagebox.Button.OK;
    }
    
    /**
     * Tests each flag and returns the buttons in the fixed order OK, CANCEL, YES, NO, RETRY,
     * ABORT, IGNORE, whatever order the flags were combined in. For example, CANCEL|OK gives [OK,
     * CANCEL], and zero gives an empty array.
     */
    public static org.zkoss.zul.Messagebox.Button[] toButtonTypes(int buttons) {
        final List<org.zkoss.zul.Messagebox.Button> btntypes = new ArrayList<org.zkoss.zul.Messagebox.Button>();
        if ((buttons&OK) != 0)
            btntypes.add(toButtonType(OK));
        if ((buttons&CANCEL) != 0)
            btntypes.add(toButtonType(CANCEL));
        if ((buttons&YES) != 0)
            btntypes.add(toButtonType(YES));
        if ((buttons&NO) != 0)
            btntypes.add(toButtonType(NO));
        if ((buttons&RETRY) != 0)
            btntypes.add(toButtonType(RETRY));
        if ((buttons&ABORT) != 0)
            btntypes.add(toButtonType(ABORT));
        if ((buttons&IGNORE) != 0)
            btntypes.add(toButtonType(IGNORE));

        return btntypes.toArray(new org.zkoss.zul.Messagebox.Button[btntypes.size()]);
    }
    
    /**
     * Throws UiException unless running on an event processing thread, where doModal waits for the
     * user's choice. If the modal call fails, the dialog is detached so it does not stay on the
     * page, and the error is rethrown wrapped in a UiException. On success it returns the chosen
     * button's id.
     */
    private static int eventThreadConfirm(String message,
            String title, org.zkoss.zul.Messagebox.Button[] buttons, String icon, org.zkoss.zul.Messagebox.Button focus) {
        final Thread thd = Thread.currentThread();
        if (!(thd instanceof EventProcessingThreadImpl))
            throw new UiException("This method can be called only in an event thread mode");

        final MessageboxConfirmDlg dlg = getMessageboxDlg(message,title,buttons,icon,focus);
        try {
            dlg.doModal();
        } catch (Throwable ex) {
            try {
                dlg.detach();
            } catch (Throwable ex2) {
                log.warn("Failed to detach when recovering from an error");
                ex2.printStackTrace();
            }
            throw UiException.Aide.wrap(ex);
        }
        
        return dlg.getResult().id;
    }

    /**
     * Focus defaults to Cancel here, whereas confirm(msg, listener) focuses OK.
     */
    public static int confirm(String msg){
        return confirm(msg, true);
    }

    public static int confirm(String msg, boolean defaultCancel){
        return eventThreadConfirm(msg,Labels.getLabel("base.msg.confirm"),toButtonTypes(OK|CANCEL),"z-msgbox z-msgbox-question",defaultCancel?toButtonType(CANCEL):toButtonType(OK));
    }
    
    public static void confirm(String msg, EventListener listener){
        confirm(msg,false,listener);
    }

    public static void confirm(String msg, boolean defaultCancel, EventListener listener){
        show(msg,Labels.getLabel("base.msg.confirm"),org.zkoss.zul.Messagebox.OK | org.zkoss.zul.Messagebox.CANCEL,"z-msgbox z-msgbox-question",defaultCancel?org.zkoss.zul.Messagebox.CANCEL:org.zkoss.zul.Messagebox.OK,listener);
    }
    
    /**
     * The custom labels replace the OK and Cancel texts in that order.
     */
    public static void confirm(String msg, String[] btnLabels, boolean defaultCancel, EventListener listener){
        show(msg,Labels.getLabel("base.msg.confirm"),
                new org.zkoss.zul.Messagebox.Button[]{org.zkoss.zul.Messagebox.Button.OK,org.zkoss.zul.Messagebox.Button.CANCEL},btnLabels,"z-msgbox z-msgbox-question",(defaultCancel?org.zkoss.zul.Messagebox.Button.CANCEL:org.zkoss.zul.Messagebox.Button.OK),listener);
    }
    
    /**
     * Shows the box without a listener and maps a null result to 0.
     */
    private static int showMsg(String msg,String title,org.zkoss.zul.Messagebox.Button[] buttons,String[] btnLabels,String type){
        org.zkoss.zul.Messagebox.Button res = show(msg,title,buttons,btnLabels,type,null,null);
        return res == null ? 0 : res.id;
    }
    
    /**
     * Has the same signature as the base class's static show, so calls through this class get a
     * null title replaced with the info label and the title logged at debug before delegating.
     */
    public static int show(String msg, String title, int buttons, String icon, int focusButton, EventListener listener){
        if(title==null){
            title = Labels.getLabel("base.msg.info");
        }
        log.debug("title="+title);
        return org.zkoss.zul.Messagebox.show(msg,title,buttons,icon,focusButton,listener);
    }
}
