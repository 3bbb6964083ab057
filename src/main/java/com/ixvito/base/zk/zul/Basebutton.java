/*
 * A ZK button that, once created, decides whether it shows text, an image or both, and whether it
 * uses a big or small CSS class. It also removes itself when a permission check denies its mode.
 * The constructor reads the session's personal layout and posts an onBeforeCreate event, whose
 * listener runs init, then permissionCtrl, then sets inited. After that, the layout, mode and
 * limitNo setters rerun the matching step. setMode checks the mode against a fixed list and
 * derives the action key, CSS classes and label from it. For export and download modes, a shared
 * click listener sends a DownloadEvent, builds media from it and either saves the file or shows a
 * warning.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.bean.MapBean;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.util.StringUtils;
import com.ixvito.base.zk.ui.Executions;
import com.ixvito.base.zk.ui.event.DownloadEvent;
import com.ixvito.base.zk.util.EipUtils;
import com.ixvito.base.zk.util.ExceptionHelper;
import com.ixvito.base.zk.util.Labels;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.zkoss.util.media.AMedia;
import org.zkoss.util.media.ContentTypes;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.IdSpace;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zul.Filedownload;

/**
 * 基础按钮，继承自zk内置按钮<br />
 * 新增{@link #mode}属性，标识按钮模式。<br/>
 * 
 */
public class Basebutton extends Button {
    private static final Logger log=LoggerFactory.getLogger(Basebutton.class);
    /**
     * Layout values are compared against both the session's personal setting and the layout
     * property in init; "default" matches neither branch there, so it falls through to image-only.
     */
    public static final String LAYOUT_DEFAULT = "default";
    public static final String LAYOUT_ALL = "all";
    public static final String LAYOUT_TEXTONLY = "text";
    public static final String LAYOUT_IMAGE = "image";
    
    /**
     * 按钮布局<br/>
     */
    private String layout;
    
    /**
     * 按钮模式<br/>
     * 系统有约定按钮模式.所有预置模式请查看{@link #availableModes}.<br/>
     */
    private String mode;
    /**
     * 权限规则.<br/>
     * 参数缺省值为null，按"M"处理<br/>
     * 当参数=none时,代表此按钮不受系统权限限制.<br/>
     * 
     */
    private String limitNo;
    
    /**
     * 可用的按钮模式<br/>
     */
    private static final List<String> availableModes = CollectionUtils.newArrayList(
            "add"
            ,"modify"
            ,"delete"
            ,"toPdf"
            ,"toOds"
            ,"toXls"
            ,"save"
            ,"cancel"
            ,"query"
            ,"queryOpen"
            ,"reset"
            ,"clear"
            ,"close"
            ,"ok"
            ,"apply"
            ,"refresh"
            ,"saveAs" 
            ,"upload"
            ,"attach"
            ,"download"
            ,"view"
            ,"moveToFirst"
            ,"moveUp"
            ,"moveDown"
            ,"moveToLast"
             );
    /**
     * 检查权限时使用的动作键<br/>
     */
    private String actionKey;

    /**
     * Needs a current execution with a session, because the session attribute is read directly.
     * The onBeforeCreate event is posted rather than sent, so init runs later, after the label,
     * image and mode from markup are applied.
     */
    public Basebutton() {
        setImage("~./js/pcc/base/zul/img/1pxTransparent.gif");
        Session sess = Executions.getCurrent().getSession();
        
        // Read once here, so later changes to this session attribute do not affect an already
        // built button.
        personalButtonType = (String)sess.getAttribute("Personal_Button_Mode");
        addEventListener("onBeforeCreate", new OnBeforeCreateListener());
        Events.postEvent("onBeforeCreate", this, null);
    }

    
    

    /**
     * 创建一个指定模式的按钮<br/>
     * 
     * @param mode 按钮模式<br/>
     */
    public Basebutton(String mode) {
        this();
        setMode(mode);
    }
    
    /**
     * 创建一个指定模式和布局的按钮<br/>
     * 
     * @param mode 按钮模式<br/>
     * @param show 按钮布局<br/>
     */
    public Basebutton(String mode, String show) {
        this();
        setMode(mode);
        setLayout(show);
    }

    /**
     * init runs before permissionCtrl and inited is set last, so until this pass finishes the
     * layout, mode and limitNo setters only store their values.
     */
    void _onBeforeCreate(){
        init();
        permissionCtrl();
        
        inited = true;
    }
    private void init() {
        try {
            // Without an execution, desktop or web app, this returns before resetDownloadCtrl as
            // well, leaving the click listener untouched.
            if (Executions.getCurrent() == null || Executions.getCurrent().getDesktop() == null
                    || Executions.getCurrent().getDesktop().getWebApp() == null) {
                /**
                 * 没有执行环境时直接退出
                 */
                return;
            }
            // Captured before setLabel(null) can run below, so the original text can still become
            // the tooltip.
            String label = getLabel();
            boolean canBeText = !StringUtils.isEmpty(getLabel());
            boolean canBeBigSize = !StringUtils.isEmpty(bigSizeSClass);
            boolean canBeSmallSize = !StringUtils.isEmpty(smallSizeSClass);
            boolean hasImageAttr = !StringUtils.isEmpty(getImage()) || getImageContent() != null;
            boolean canBeImage = canBeBigSize || canBeSmallSize || hasImageAttr;

            
            // Unless setBigSize was called, the button starts big and ancestors are walked up to,
            // but not including, the first IdSpace. A Toolbar keeps it big, while a list cell,
            // list header or list box makes it small. For example, for a Listcell inside a Window,
            // the walk meets the Listcell first, so bigSize becomes false.
            if(!hadSetBigSize){
                bigSize = true;
                /*
                 *尝试分析按钮是否工具条上的按钮，如果是，则使用大按钮 
                 */
                for(Component parent = this.getParent();parent!=null && ! (parent instanceof IdSpace); parent = parent.getParent()){
                    if(parent instanceof Toolbar){
                        bigSize = true;break;
                    }else if (parent instanceof Grid && !(parent instanceof Form)) {
                        /*
                         * 父容器是有模型或没有行的Grid时，使用小按钮
                         */
                        Grid grid = (Grid) parent;
                        // True for a grid with a model or with no rows; a Form grid is skipped,
                        // and a grid with rows but no model lets the walk continue upward.
                        boolean hasModel = grid.getModel() != null || grid.getGridrows().getChildren().size()==0;
                        if(hasModel){
                            bigSize = false;
                            break;
                        }
                    }else if(ObjectUtils.instanceOfAny(parent, Listcell.class, Listheader.class, Listbox.class)){
                        bigSize = false;
                        break;
                    }
                }
            }
            // Codes are 1 = text only, 2 = image only, 3 = both. When only one form is possible,
            // that form wins; otherwise the personal setting decides, then layout, then image by
            // default. Example: label "Save" with mode-derived CSS classes and personal setting
            // "text" gives 1, so the image is cleared.
            int realType = 0;
            if (!canBeImage && canBeText) {
                // canBetext just beText
                realType = 1;
            } else if (!canBeText && canBeImage) {
                // beImage
                realType = 2;
            } else if (LAYOUT_TEXTONLY.equals(personalButtonType)) {
                // 个人设定为文字模式
                realType = 1;
            } else if (LAYOUT_IMAGE.equals(personalButtonType)) {
                realType = 2;
            } else if (LAYOUT_ALL.equals(personalButtonType)) {
                realType = 3;
            } else if (LAYOUT_TEXTONLY.equals(layout)) {
                realType = 1;
            } else if (LAYOUT_IMAGE.equals(layout)) {
                realType = 2;
            } else if (LAYOUT_ALL.equals(layout)) {
                realType = 3;
            } else {
                realType = 2;
            }

            if (realType == 1) {// be text,set image null
                setImage(null);
                setImageContent((org.zkoss.image.Image) null);
            } else {
                // Type 3 keeps its label only on big buttons; a small button of type 3 is reduced
                // to its image, like type 2.
                if (realType == 2 || !bigSize) {
                    setLabel(null);
                    setDir("normal");
                    setOrient("horizontal");
                }
                // 再设置css
                if (bigSize) {
                    // The sclass is replaced only when a class exists for the chosen size;
                    // otherwise the current sclass stays.
                    if (canBeBigSize) {
                        setSclass(bigSizeSClass);
                    }
                } else {
                    if (canBeSmallSize) {
                        setSclass(smallSizeSClass);
                    }
                }
            }
            // An image-only button thus still shows its original label on hover, unless a tooltip
            // was already given.
            if (getTooltip()==null && StringUtils.isEmpty(getTooltiptext())) {
                setTooltiptext(label);
            }
        } catch (RuntimeException e) {
            // Logs the id and label to identify the failing button, then rethrows unchanged.
            log.error(e,"{} {}",this.getId(),this.getLabel());
            throw e;
        }
        // Reached only when the execution checks passed, so the download listener matches the mode
        // after every init.
        resetDownloadCtrl();
    }

    /**
     * Only these six modes are subject to permission checks; buttons in any other mode always
     * stay.
     */
    boolean isPermissionButton(){
    	return ObjectUtils.equalsAny(mode, "add","modify","delete","toPdf","toXls","toOds");
    }
    private void permissionCtrl() {
        if(!isPermissionButton()){
            return;
        }
        MapBean userMB = (MapBean) Executions.getCurrent().getSession().getAttribute("userMB");
        // The check is skipped when limitNo is "none" or actionKey is still null because no mode
        // was set; it is also skipped when no user is in the session.
        boolean limitCtrl = !"none".equals(limitNo) && actionKey != null ;
        if (limitCtrl && userMB!=null) {
            /**
             * 根据该按钮自身的limit_no，检查模式（add,modify,delete,toPdf,toXls,toOds）
             */
            Desktop desktop = Executions.getCurrent().getDesktop();
            // Permission sources are tried in order: the desktop's "limitMap", an upload dialog
            // root (always allowed), the root Window's getPermission, then a lookup by user id and
            // request URL.
            Map<String, Map<String,Boolean>> limitMap = null;
            if(desktop!=null){
                limitMap = (Map<String, Map<String,Boolean>>) desktop.getAttribute("limitMap");
            }
            boolean hasPermission;

            if (limitMap != null) {
                hasPermission = checkPermission(limitMap);
            }else if(getRoot() instanceof FileuploadDlgWindow){
                // 附件组件一律放行
                hasPermission=true;
            }else if (getRoot() instanceof Window) {
                /**
                 * 从顶层窗口获取权限
                 */
                Window topWin = (Window) getRoot();
                try {
                    hasPermission=topWin.getPermission(actionKey,limitNo);//按钮对应actionKey,limitNo
                }catch(RuntimeException e) {
                    // The error text is appended to the label and the button is disabled, so the
                    // failure is visible before the exception propagates.
                    setLabel(getLabel() + ":" + e.getLocalizedMessage());
                    setDisabled(true);
                    throw e;
                }
            } else {
                /**
                 * 解析此页面的限制条件<br/>
                 */
                HttpServletRequest request = (HttpServletRequest) Executions.getCurrent().getNativeRequest();
                limitMap = EipUtils.getPermission((String) userMB.get("user_id"), request.getRequestURL().toString());
                if (limitMap == null) {
                    /**
                     * 取不到权限设定时就放行
                     */
                    hasPermission=true;
                } else {
                    hasPermission= checkPermission(limitMap);
                }
            }
            // A denied button is detached from its parent rather than disabled, so it disappears
            // from the page.
            if (!hasPermission) {
                detach();
                return ;
            }
        }

    }
    /**
     * @param limitMap
     * @return true 返回可授权，false 不可授权
     */
    private boolean checkPermission(Map<String, Map<String,Boolean>> limitMap) {
        // A local default of "M" leaves the field itself unchanged. Example: with limitMap
        // {"M":{"add":false}}, limitNo null and mode "add", the result is false. With mode
        // "toOds", the key looked up is "toXls", which is absent from the inner map, so the result
        // is true.
        String limitNo = this.limitNo;
        if (limitNo == null) {
            limitNo = "M";
        }
        Map<String, Boolean> map = limitMap.get(limitNo);
        // A limitNo with no entry in the map marks the button with the message and disables it
        // before throwing.
        if (map == null) {
            String msg = StringUtils.format(":limitNo[{}] not found for this page",limitNo);
            setLabel(getLabel() + msg);
            setDisabled(true);
            throw new UiException(msg);
        }
        Boolean result=map.get(actionKey);
        if (result==null) {
            return true;
        }else{
            return result;
        }
    }

    public String getLayout() {
        return layout;
    }

    /**
     * After the first creation pass, a new layout reruns the full init against the button's
     * current state.
     */
    public void setLayout(String layout) {
        this.layout = layout;
        if(inited){
            init();
        }
    }

    public String getMode() {
        return mode;
    }

    /**
     * 设置按钮模式<br/>
     * 
     */
    public void setMode(String mode) {
        /*
         * toOds算做toXls的别名
         * 标注为upload和attach的都必需是Uploadbutton实例，否则抛出异常
         */
        if (!availableModes.contains(mode) || (ObjectUtils.equalsAny(mode, "upload", "attach") && !(this instanceof Uploadbutton))) {
            // The error lists valid modes sorted, leaving out queryOpen, upload and attach; upload
            // and attach are accepted only on an Uploadbutton.
            List<String> modes=new ArrayList<String>(availableModes);
            modes.remove("queryOpen");
            modes.remove("upload");
            modes.remove("attach");
            Collections.sort(modes);
            throw ExceptionHelper.getUnSupportedValueException("mode", mode, modes.toString());
        }
        this.mode = mode;
        
        // actionKey equals the mode except for toOds, which is checked as toXls. The CSS name is
        // renamed only for delete, modify, reset and the three export modes.
        actionKey=mode;
        String cssName=mode;
        if(ObjectUtils.equalsAny(mode, "add","apply","attach","cancel","clear","close")){
            /**
             * 按钮样式和模式一致
             */
        }else if("delete".equals(mode)){
            cssName="del";
        }else if("download".equals(mode)){
            /**
             * 按钮样式和模式一致
             */
        }else if("modify".equals(mode)){
            cssName="edit";
        }else if(ObjectUtils.equalsAny(mode, "moveDown","moveToFirst","moveToLast","moveUp","ok","query","refresh")){
             /**
              * 按钮样式和模式一致
              */
        }else if("reset".equals(mode)){
            cssName="clear";
        }else if (ObjectUtils.equalsAny(mode, "saveAs","save")) {
            /**
             * 按钮样式和模式一致
             */
        }else if (ObjectUtils.equalsAny(mode, "toOds")) {
            /**
             * 作为toXls的别名
             */
            actionKey="toXls";
            cssName="ods";
        }else if (ObjectUtils.equalsAny(mode, "toPdf")) {
            cssName="pdf";
        }else if (ObjectUtils.equalsAny(mode, "toXls")) {
            cssName="xls";
        }else if("upload".equals(mode) || "view".equals(mode)){
            /**
             * 按钮样式和模式一致
             */
        }
        // Example: mode "modify" gives "k0b-b k0b-b-edit", "k0b-s k0b-s-edit" and the label key
        // "base.btn.modify".
        setBigSizeSClass(new StringBuilder("k0b-b k0b-b-").append(cssName).toString());
        setSmallSizeSClass(new StringBuilder("k0b-s k0b-s-").append(cssName).toString());
        // This overwrites any label set before the mode, so a custom label has to be applied after
        // setMode.
        setLabel(Labels.getLabel(new StringBuilder("base.btn.").append(mode).toString()));
        // After the first pass, a mode change can make the button detach itself.
        if(inited){
            permissionCtrl();
        }
        // Pushes the new mode to the client; renderProperties sends it on the first render.
        super.smartUpdate("mode",this.mode);
        resetDownloadCtrl();
    }
    /**
     * One static listener is shared by all buttons, so add and remove calls match by identity, and
     * the button is taken from the event target.
     */
    private static final EventListener CLICK_LISTENER = new EventListener() {
        public void onEvent(Event event) throws Exception {
            Basebutton btn=(Basebutton)event.getTarget();
            Object downloadMedia = btn.getDownloadMedia();
            // A String result is a warning message from the event handler and is shown instead of
            // starting a download.
            if(downloadMedia instanceof String){
                Messagebox.warn((String)downloadMedia);
            }else{
                Media media=(Media)downloadMedia;
                Filedownload.save(media);
            }
        }
    };
    /**
     * Removing first keeps at most one copy of the listener. Only toXls, toOds and download get
     * it, and not when a desktop is set and the User-Agent contains "MSIE" after position 0. This
     * runs again from setPage and setParent because the desktop may be set then.
     */
    private void resetDownloadCtrl(){
        removeEventListener(Events.ON_CLICK, CLICK_LISTENER);
        if(ObjectUtils.equalsAny(mode, "toXls","toOds","download")){
            String userAgent = Executions.getCurrentHttpServletRequest().getHeader("User-Agent");
            log.debug("userAgent={}",userAgent);
            if(this.getDesktop()!=null && userAgent!=null && userAgent.indexOf("MSIE")>0){
                /*
                 * IE下不挂下载监听器
                 */
                removeEventListener(Events.ON_CLICK, CLICK_LISTENER);
            }else{
                addEventListener(Events.ON_CLICK, CLICK_LISTENER);
            }
        }else{
            removeEventListener(Events.ON_CLICK, CLICK_LISTENER);
        }
    }
    Object getDownloadMedia() throws Exception{
        // sendEvent delivers synchronously, so handlers have filled in the event before it is
        // read.
        DownloadEvent event=new DownloadEvent(this);
        Events.sendEvent(event);
        // A warning message takes precedence; content and file name are required only when there
        // is none.
        if(event.getWarnMessage()!=null){//wrongMessage
            return event.getWarnMessage();
        }
        byte[] content = event.getFileContent();
        
        if(content==null){
            throw new RuntimeException("File Content is not set in DownloadEvent.");
        }
        String fileName=event.getFileName();
        if(fileName==null){
            throw new RuntimeException("File name is not set in DownloadEvent.");
        }
        /*
         * 文件名中没有%时，进行一次URL编码
         */
        if(fileName.indexOf('%') < 0 ){
            fileName=URLEncoder.encode(fileName,"UTF-8");
        }
        String ctype = event.getContentType();
        // The content type comes from the text after the last dot; a name without a dot, or with
        // its only dot at index 0, leaves ctype null.
        if(ctype==null && fileName!=null){
            int point = fileName.lastIndexOf('.');
            if(point>0){
                String fileType = fileName.substring(point + 1);
                ctype=ContentTypes.getContentType(fileType);
            }
        }
        return new AMedia(fileName,null,ctype,content);
    }

    public boolean isBigSize() {
        return bigSize;
    }

    /**
     * Marks the size as explicit, so init no longer infers it from ancestors; init is not rerun
     * here.
     */
    public void setBigSize(boolean bigSize) {
        hadSetBigSize = true;
        this.bigSize = bigSize;
    }

    public String getBigSizeSClass() {
        return bigSizeSClass;
    }

    public void setBigSizeSClass(String bigSizeSClass) {
        this.bigSizeSClass = bigSizeSClass;
    }

    public String getSmallSizeSClass() {
        return smallSizeSClass;
    }

    public void setSmallSizeSClass(String smallSizeSClass) {
        this.smallSizeSClass = smallSizeSClass;
    }
    

    public String getLimitNo() {
        return limitNo;
    }

    /**
     * null is stored as "M", matching the default in checkPermission; after the first pass the
     * permission check reruns.
     */
    public void setLimitNo(String limitNo) {
        this.limitNo = limitNo;
        if(this.limitNo==null){
            this.limitNo="M";
        }
        if(inited){
            permissionCtrl();
        }
    }
    
    @Override
    public void setDisabled(boolean disabled) {
        super.setDisabled(disabled);
    }



    /**
     * 按钮预处理<br/>
     */
    private class OnBeforeCreateListener implements EventListener{

        /**
         * Runs the creation pass on the target button, which is always the Basebutton that
         * registered this listener.
         */
        public void onEvent(Event event) throws Exception {
        	Basebutton btn=(Basebutton)event.getTarget();
        	btn._onBeforeCreate();
        }
        
    }

    /**
     * Only logs a warning; the underlying upload attribute can be set only through the
     * package-private _setUpload.
     */
    @Override
    @Deprecated
    public void setUpload(String upload) {
        log.warn("Basebutton.setUpload() is deprecated. Use Uploadbutton instead."); 
    }
    void _setUpload(String upload){
        super.setUpload(upload);
    }

    /**
     * Decided in init by walking ancestors, unless setBigSize set hadSetBigSize.
     */
    private boolean bigSize;
    private boolean hadSetBigSize=false;
    private String bigSizeSClass;

    private String smallSizeSClass;

    private String personalButtonType;
    /**
     * Stays false until the first _onBeforeCreate finishes; setters check it to decide whether to
     * rerun init or permissionCtrl.
     */
    private boolean inited=false;
    @Override
    protected void renderProperties(ContentRenderer renderer)  throws IOException
    {
        // Adds mode to the properties rendered to the client, alongside the button's own
        // properties.
        super.renderProperties(renderer);
        render(renderer, "mode", mode);
    }



    private final boolean canPersonalMode=true;



    @Override
    public void setPage(Page page) {
        // Joining a page may give the button a desktop, which changes the download listener
        // decision.
        super.setPage(page);
        resetDownloadCtrl();
    }


    @Override
    public void setParent(Component parent) {
        // Re-evaluates the download listener after reparenting, since the desktop may now be
        // known.
        super.setParent(parent);
        resetDownloadCtrl();
    }
}
