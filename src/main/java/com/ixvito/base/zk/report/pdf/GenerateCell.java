/*
 * Walks a ZK component tree depth-first from the component given to the constructor and turns each
 * node into a PdfElement, either an image or a text label, appended in visit order to one PdfCell.
 * Header components (Auxheader, Listheader, Gridheader, Coltitle) switch on title mode for
 * themselves and every descendant, which makes their labels bold. Image bytes come from embedded
 * content, from a classpath resource for "~." paths, or from an HTTP fetch with a bundled fallback
 * picture. A Div inserts line breaks into the label text. Any IOException from the walk is
 * rethrown as UiException.
 */
package com.ixvito.base.zk.report.pdf;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.report.pdf.PdfCell;
import com.ixvito.base.report.pdf.PdfElement;
import com.ixvito.base.report.pdf.PdfImage;
import com.ixvito.base.report.pdf.PdfLabel;
import com.ixvito.base.util.IOUtils;
import com.ixvito.base.util.NetUtils;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.util.ResourceUtils;
import com.ixvito.base.util.StringUtils;
import com.ixvito.base.zk.ui.Executions;
import com.ixvito.base.zk.zul.Auxheader;
import com.ixvito.base.zk.zul.Button;
import com.ixvito.base.zk.zul.Cell;
import com.ixvito.base.zk.zul.Coltitle;
import com.ixvito.base.zk.zul.Gridheader;
import com.ixvito.base.zk.zul.Image;
import com.ixvito.base.zk.zul.Listheader;
import com.ixvito.base.zk.zul.Separator;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.impl.LabelElement;

/**
 * 产生PdfCell
 */
class GenerateCell {
    private final static Logger log = LoggerFactory.getLogger(GenerateCell.class);
    // 产生的PdfCell
    private PdfCell pdfCell;

    /**
     * The whole walk runs here, so getPdfCell returns the finished cell as soon as the object
     * exists.
     */
    public GenerateCell(Component comp){
        try{
            pdfCell = new PdfCell();
            // 递归产生PdfCell, 初始值不是title
            recursivePaserTreeNode(comp, false);
        }catch (IOException e) {
            throw new UiException(e);
        }
    }

    public PdfCell getPdfCell() {
        return pdfCell;
    }

    private void addPdfCell(PdfElement element){
        pdfCell.addElements(element);
    }

    /**
     * 根据不同的元素处理
     * @param elem
     * @param isTitle
     * @return
     * @throws IOException
     */
    private PdfElement getNodeValue(Component elem, boolean isTitle) throws IOException{
    	// An invisible node yields null here, but recursivePaserTreeNode still visits its
    	// children.
    	if(!elem.isVisible()) return null;

        if (elem instanceof Image) {
            Image img = (Image)elem;
            PdfImage pdfImg = new PdfImage();
            // Embedded content takes precedence over src. If neither is set, the PdfImage keeps no
            // content but still gets any size that is given.
            if(img.getContent()!=null||img.getSrc()!=null){
            	if(img.getContent()!=null){
            		pdfImg.setContent(img.getContent().getByteData());
            	}else if(img.getSrc()!=null){
            		String src = img.getSrc();
            		byte[] content;
            		// A "~." path maps to a resource under "web": "~./img/a.png" becomes
            		// "web/img/a.png", because substring(2) keeps "/img/a.png".
            		if(src.startsWith("~.")){
            			src = new StringBuilder("web").append(src.substring(2)).toString();
            			URL url = ResourceUtils.getResource(src);
            			content = IOUtils.toByteArray(url);
            		}else{
            	    	// Any other src is URL-encoded by the ZK execution and fetched together
            	    	// with the current servlet request.
            	    	HttpServletRequest request = Executions.getCurrentHttpServletRequest();
            	    	src = Executions.encodeURL(src);
            	    	try{
            	    		content = NetUtils.getByteData(src, request);
            	    	}catch (Exception e) {
            	    		// Any fetch failure is logged and replaced by the bundled
            	    		// imgNotFound.png, so the export still completes.
            	    		log.error(e);
                			// 无法显示时换成404的图片
                			URL url = ResourceUtils.getResource("com/ixvito/base/report/imgNotFound.png");
                			content = IOUtils.toByteArray(url);
    					}
            		}
            		pdfImg.setContent(content);
            	}
            }
            if(img.getWidth()!=null){
            	// Only a "px" suffix is stripped: "50px" gives 50.0. Other units such as "50%"
            	// fail to parse and leave the size not given, as the xls export does.
            	try{
            		float width = Float.valueOf(img.getWidth().replaceAll("px", ""));
            		pdfImg.setWidth(width);
            	}catch (NumberFormatException e) {}
            }
            // Height is parsed by the same rule as width.
            if(img.getHeight()!=null){
            	try{
            		float height = Float.valueOf(img.getHeight().replaceAll("px", ""));
            		pdfImg.setHeight(height);
            	}catch (NumberFormatException e) {}
            }

            return pdfImg;
        } else {
            PdfLabel label = new PdfLabel();
            // 如果是标题的话
            if(isTitle) label.setFontStyle(com.lowagie.text.Font.BOLD);
            // Only Cell components carry an alignment, and getAlign maps it to the iText constant.
            if (elem instanceof Cell)
            	label.setAlign(getAlign(((Cell) elem).getAlign()));

        	// Button is excluded, so a button's caption never reaches the PDF. A matching node
        	// that is none of these types keeps a null value.
        	if(elem instanceof LabelElement && !(elem instanceof Button)){
                String value = ((LabelElement) elem).getLabel();
                label.setValue(value==null ? null : value.trim());
            } else if(elem instanceof Label){
                String value = ((Label) elem).getValue();
                label.setValue(value==null ? null : value.trim());
            } else if(elem instanceof Coltitle){
                String value = ((Coltitle) elem).getLabel();
                label.setValue(value==null ? null : value.trim());
            } else if(elem instanceof Separator){
            	Separator sep = (Separator)elem;
            	// Only a horizontal separator produces a line break. Any other orientation leaves
            	// the value null.
            	if("horizontal".equals(sep.getOrient()))
            		label.setValue("\n");
            }

            // A node that follows a Div starts on a new line: the value "Total" becomes "\nTotal",
            // and a null value becomes "\n".
            if (elem.getPreviousSibling() instanceof Div) {
            	String value = label.getValue();
            	if(value == null) value = "";
            	label.setValue(new StringBuilder("\n").append(value).toString());
            } else if(elem instanceof Div){
            	List<PdfElement> elems = getPdfCell().getElements();
            	if(elems.size()==1 && !StringUtils.isEmpty(((PdfLabel)elems.get(0)).getValue())){
            		label.setValue("\n");
            	}
            }

            return label;
        }
    }

    /**
     * 递归产生PdfCell
     * @param elem
     * @param isTitle
     * @return
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
	private PdfCell recursivePaserTreeNode(Component elem, boolean isTitle) throws IOException{
        // Once a header is met, title mode stays on for that whole subtree because the flag is
        // passed down and never reset.
        if(!isTitle) isTitle = isTitle(elem);
        // 添加值
        addPdfCell(getNodeValue(elem, isTitle));

        // 递归查找子元素
        List<Component> components = elem.getChildren();
        for (int i = 0; i < components.size(); i++) {
            recursivePaserTreeNode(components.get(i), isTitle);
        }

        return pdfCell;
    }

    private boolean isTitle(Component comp){
    	if(ObjectUtils.instanceOfAny(comp, Auxheader.class, Listheader.class, Gridheader.class, Coltitle.class)){
    		return true;
    	}
    	return false;
    }

    /**
     * Matching ignores case, so "Center" gives ALIGN_CENTER. Null or any other value falls back to
     * ALIGN_LEFT.
     */
    private int getAlign(String align) {
    	if(align!=null){
    		if(align.equalsIgnoreCase("right")){
    			return com.lowagie.text.Cell.ALIGN_RIGHT;
    		} else if (align.equalsIgnoreCase("center")) {
				return com.lowagie.text.Cell.ALIGN_CENTER;
			}
    	}
        return com.lowagie.text.Cell.ALIGN_LEFT;
    }
}
