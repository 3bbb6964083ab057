/*
 * Turns the component inside one grid or list cell into an XlsCell. When a Listcell or Cell holds
 * exactly one Label, the label's raw field value is stored with its type and an Excel format taken
 * from the label. In every other case the subtree is walked depth-first: text goes into a buffer
 * and images are added as XlsImage elements. getXlsCell then places the buffered text first in the
 * cell, but only when no typed value was set.
 */
package com.ixvito.base.zk.report.xls;

import com.ixvito.base.conf.BaseConf;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.report.xls.XlsCell;
import com.ixvito.base.report.xls.XlsImage;
import com.ixvito.base.report.xls.XlsLabel;
import com.ixvito.base.util.IOUtils;
import com.ixvito.base.util.NetUtils;
import com.ixvito.base.util.ResourceUtils;
import com.ixvito.base.util.StringUtils;
import com.ixvito.base.zk.ui.Executions;
import com.ixvito.base.zk.zul.Cell;
import com.ixvito.base.zk.zul.Coltitle;
import com.ixvito.base.zk.zul.Div;
import com.ixvito.base.zk.zul.Image;
import com.ixvito.base.zk.zul.Label;
import com.ixvito.base.zk.zul.Listcell;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Separator;
import org.zkoss.zul.impl.LabelElement;

/**
 * 处理每个单元格的值, 转换控件
 */
class ParserTreeNode {
    private final static Logger log = LoggerFactory.getLogger(ParserTreeNode.class);
	//excel cell
	private XlsCell xlsCell;
	// 单元格值
	private StringBuffer sb;
	// image部分,可能是一个网络地址
	private String imageURL;
	// 图片高度
	private String imageHight;
	// 图片宽度
	private String imageWidth;

	/**
	 * The text label is inserted at index 0, ahead of any images added during the walk.
	 */
	public XlsCell getXlsCell() {
		if(xlsCell.getValue()==null && sb!=null && sb.length()>0)
		{
			XlsLabel lbl = new XlsLabel();
			lbl.setValue(sb.toString());
			xlsCell.getElements().add(0, lbl);
		}
		return xlsCell;
	}

	public void setXlsCell(XlsCell xlsCell) {
		this.xlsCell = xlsCell;
	}

	public ParserTreeNode(XlsCell xlsCell,Component com1) throws IOException
	{
		this.xlsCell = xlsCell;
		
		// Fast path: a cell with a single Label keeps its value as a number or date instead of
		// flattening it to text.
		if(( com1 instanceof Listcell || com1 instanceof Cell) && com1.getChildren().size()==1 && com1.getFirstChild() instanceof Label)
		{
			Label lbl = (Label)com1.getFirstChild();
			Object value = lbl.getRawFldValue();
			// For a Boolean the label's display text is stored instead of true or false.
			if(value instanceof Boolean)
				this.xlsCell.setValue(lbl.getValue());
			else
				this.xlsCell.setValue(value);
			// An explicit label format wins over any derived one.
			if(lbl.getFormat()!=null){
				this.xlsCell.setFormat(lbl.getFormat());
			}else if(value instanceof Number)
			{
				int scale = lbl.getScale();
				// A negative scale sets no format. With scale 0 the pattern is "#,##0", and in
				// accounting mode it becomes "#,##0;(#,##0)", which shows negatives in
				// parentheses.
				if(scale>=0)
				{
					String pattern;
					if(scale>0)
						pattern = "#,##0." + StringUtils.getStringByRepeatChar('#', scale);
					else
						pattern = "#,##0";
					boolean isAccounting = "accounting".equals(lbl.getMode());
					if(isAccounting)
						pattern += ";(" + pattern + ")";
					this.xlsCell.setFormat(pattern);
				}
			}
			else if(value instanceof Date)
			{
				String fmt = null;
				if("datetime".equals(lbl.getMode()))
					fmt = BaseConf.getDatetimeFormat();
				else if("time".equals(lbl.getMode()))
					fmt = BaseConf.getTimeFormat();
				else
					fmt = BaseConf.getDateFormat();
				// Every "S" becomes "0", so a format ending in ".SSS" ends in ".000".
				fmt = fmt.replaceAll("S", "0");
				this.xlsCell.setFormat(fmt);
			}
		}
		else
		{
			//单元格的值
			sb = new StringBuffer();
			recursivePaserTreeNode(com1);
		}
	}

	public String getCellString() {
		return sb.toString();
	}

	private void appendNodeValue(Component com1, String value) {
		// Text is separated from a following Div's first child by "\r\n": "A" then a Div whose
		// first child says "B" gives "A\r\nB". Empty values are skipped.
		if(sb.length()>0 && com1.getParent() instanceof Div && com1.getPreviousSibling()==null)
			sb.append("\r\n");
		if(value.length()>0)
			sb.append(value);
	}

    /**
     * 根据不同的子元素种类 单元格的值进行处理
     *
     * @param comp
     * @throws IOException
     */
    private void compoentTypeProcess(Component comp) throws IOException {
    	// 如果是不可见的内容忽略
    	if(!comp.isVisible()) return;

        //尝试对孩子分类处理
        if (comp instanceof Separator) {
            // Unlike the PDF export, every separator adds a newline, whatever its orientation.
            sb.append("\n");
            return;
        }

        if (comp instanceof Image) {
            Image image = (Image) comp;
            XlsImage xlsImage = new XlsImage();
            byte[] imgBytes= null;
            // Embedded content takes precedence. An image with neither content nor src adds
            // nothing to the cell.
            if (((Image) comp).getContent() != null) {
            	imgBytes = image.getContent().getByteData();
            	xlsImage.setContent(imgBytes);
            	xlsCell.addElements(xlsImage);
            } else if(image.getSrc()!=null){
            	String src = image.getSrc();
        		byte[] content;
        		// "~./x.png" maps to the classpath resource "web/x.png". Other sources are fetched
        		// over HTTP, and on failure the bundled placeholder is used.
        		if(src.startsWith("~.")){
        			src = new StringBuilder("web").append(src.substring(2)).toString();
        			URL url = ResourceUtils.getResource(src);
        			content = IOUtils.toByteArray(url);
        		}else{
        	    	HttpServletRequest request = Executions.getCurrentHttpServletRequest();
        	    	src = Executions.encodeURL(src);
        	    	try{
        	    		content = NetUtils.getByteData(src, request);
        	    	}catch (Exception e) {
        	    		log.error(e);
            			// 无法显示时换成404的图片
            			URL url = ResourceUtils.getResource("com/ixvito/base/report/imgNotFound.png");
            			content = IOUtils.toByteArray(url);
    				}
        		}
        		xlsImage.setContent(content);
            	xlsCell.addElements(xlsImage);
            }

        	// Sizes are scaled by 1.5, so "40px" gives 60. A value that is not an integer, such as
        	// "40.5px" or "50%", fails to parse and leaves that size unset.
        	if(xlsImage.getContent()!=null){
        		if(image.getHeight()!=null){
        			try{
            			xlsImage.setHeight((int)(Integer.parseInt(image.getHeight().replaceAll("px", ""))*1.5));
        			}catch (Exception e) {}
        		}
            	if(image.getWidth()!=null){
        			try{
            			xlsImage.setWidth((int)(Integer.parseInt(image.getWidth().replaceAll("px", ""))*1.5));
        			}catch (Exception e) {}
            	}
        	}
        	return;
        }

        if (comp instanceof Coltitle) {
        	String value = null;
        	Coltitle cell = (Coltitle) comp;
        	// A Coltitle without a label uses the trimmed, concatenated text of the Labels beneath
        	// it.
        	if(cell.getLabel()==null){
        		StringBuilder sb = new StringBuilder();
    			getInnerText(comp, sb);
    			value = sb.toString().trim();
        	}else
        		value = cell.getLabel().trim();
            appendNodeValue(comp, value);
            return;
        }

        if (comp instanceof Label) {
            appendNodeValue(comp,((Label)comp).getValue().trim());
            return;
        }
        //带有lable 的Labeled元素
        if (comp instanceof LabelElement) {
            appendNodeValue(comp,((LabelElement)comp).getLabel().trim());
            return;
        }
    }

    /**
     * Recursion stops at each Label. Texts are joined with no separator, in child order.
     */
    private void getInnerText(Component comp, StringBuilder sb) {
    	if(comp instanceof Label){
        	String text = ((Label)comp).getValue();
        	sb.append(text);
        	return;
        }
        for(Object o : comp.getChildren())
        	getInnerText((Component)o, sb);
	}

    /**
     * 将一个treeNode 转换为excel 的cell格式
     *
     * @param comp
     * @throws IOException
     */
    private void recursivePaserTreeNode(Component comp) throws IOException {
        // A container adds its own value before its children's. An invisible container adds
        // nothing itself, yet its children are still visited and each one checks its own
        // visibility.
        if (!comp.getChildren().isEmpty()) {
            //当元素有孩子的时候则表明有一个容器直属于表格, 比如,Div, Span
            compoentTypeProcess(comp);

            // Its text has already been gathered from its descendants, so walking them again would
            // duplicate it.
            if(comp instanceof Coltitle) return;
            
            //递归查找子元素
            @SuppressWarnings("unchecked")
            List<Component> componentList = comp.getChildren();
            for (int i = 0; i < componentList.size(); i++) {
                recursivePaserTreeNode(componentList.get(i));
            }
        } else {
            compoentTypeProcess(comp);
        }
    }

    /**
     * @param imageURL the imageURL to set
     */
    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * @return the imageURL
     */
    public String getImageURL() {
        return imageURL;
    }

    /**
     * @param imageWidth the imageWidth to set
     */
    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    /**
     * @return the imageWidth
     */
    public String getImageWidth() {
        return imageWidth;
    }


    /**
     * @param imageHight the imageHight to set
     */
    public void setImageHight(String imageHight) {
        this.imageHight = imageHight;
    }

    /**
     * @return the imageHight
     */
    public String getImageHight() {
        return imageHight;
    }
}
