/*
 * Renders a rich-text editor as a text input followed by an iframe that loads the editor page,
 * with all settings taken from tag attributes. The input holds the HTML-escaped starting content,
 * and its id is passed to the iframe URL as contentdiv. When validate is "true", a deferred script
 * is also written that defines a check function named after the iframe id. That function's call
 * text is added to the page-scoped "submitFunction" list, so each validating editor on the page
 * adds one entry. All output is built as strings and written in one println when the tag ends.
 */
package aldenia.tag.html;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringEscapeUtils;

public class edit extends TagSupport{
	private String contentvalue="";    // 编辑内容
	private String contentid="";       // 内容输入框的ID
	private String contentstyle="display:none;";  // 内容输入框的样式
	private String editsrc="editor/index.jsp";    // 编辑器相对路径
	private String editid="";          // 编辑的对象
	private String editwidth="";       // 编辑器宽度
	private String editheight="";      // 编辑器高度
	private String editmenu="";        // 编辑器模板所用到的menu编号
	private String editimageuploadpath=""; // 编辑器图片上传路径
	private String editfileuploadpath="";  // 编辑器文件上传路径
	
	/**
	 * Names both the iframe and the generated check function: the default "editiframe" yields the
	 * function editiframeValidate, so the value must also work as the start of a script
	 * identifier.
	 */
	private String id="editiframe";         // iframe的id
	private String width="500px";      // iframe的宽度
	private String height="500px";     // iframe的高度
	private String frameborder="0";    // iframe边框
	private String classname="";       // iframe的CSS样式
	private String scrolling="";       // iframe滚动条
	
	/**
	 * Only the exact string "true" turns on the script and the submitFunction entry; "TRUE", "yes"
	 * or an empty value turn both off.
	 */
	private String validate="true";
	public int doEndTag() throws JspException{
		String validate_code;
		try{
			validate_code="";
			if(validate.equals("true")){
				validate_code="<script defer='defer'>";
				// With id "e1", contentid "body" and editid "7", the script becomes function
				// e1Validate(){if(!checkEdit('body')){edithint('e1','7');return false;}else{return
				// true;}}.
				validate_code+="function "+id+"Validate(){";
				validate_code+="if(!checkEdit('"+contentid+"'))" +
						"{edithint('"+id+"','"+editid+"');" +
						"return false;}";
				validate_code+="else{return true;}}</script>";
				
				// The list is read back before appending, so the entries added by earlier editor
				// tags on the same page are kept. The page attribute is then set again so a newly
				// created list is stored.
				ArrayList<String> al=(ArrayList<String>)pageContext.getAttribute("submitFunction");
                if(al==null) al=new ArrayList<String>();
                al.add(id+"Validate()");
                pageContext.setAttribute("submitFunction",al);
			}
			
			// escapeHtml turns quotes, ampersands and angle brackets into entities, so content
			// such as a"b<c stays inside the value attribute. The default style hides the field.
			String textinput="<input type=\"text\" id=\""+contentid+"\" name=\""+contentid+"\" value=\""+StringEscapeUtils.escapeHtml(contentvalue)+"\" style=\""+contentstyle+"\"/>";
			
			// Every editor setting is sent as a query parameter in a fixed order, even when empty,
			// e.g.
			// editor/index.jsp?contentdiv=body&id=&width=&height=&menu=&fileuploadpath=&imageuploadpath=.
			String tag="<iframe id=\""+id+"\""+
					   " src=\""+editsrc+"?contentdiv="+contentid+"&id="+editid+"&width="+editwidth+"&height="+editheight+"&menu="+editmenu+"&fileuploadpath="+editfileuploadpath+"&imageuploadpath="+editimageuploadpath+"\""+
					   " width=\""+width+"\""+
					   " height=\""+height+"\""+
					   " frameborder=\""+frameborder+"\"";
			// class and scrolling are written only when non-empty, while width, height and
			// frameborder are always present (defaults 500px, 500px and 0).
			if(classname!=null && !"".equals(classname)){
				tag+=" "+"class=\""+classname+"\"";
			}
			if(scrolling!=null && !"".equals(scrolling)){
				tag+=" "+"scrolling=\""+scrolling+"\"";
			}
			tag+="></iframe>";
			
			// The input, iframe and script go out in one call, so an exception in any earlier step
			// leaves nothing written for this tag.
			pageContext.getOut().println(textinput+tag+validate_code);
		}
		catch(Exception p){}
		return EVAL_PAGE;
	}
	public String getClassname(){
    	return classname;
    }
    public void setClassname(String classname){
    	this.classname=classname;
    }
	public String getContentid() {
		return contentid;
	}
	public void setContentid(String contentid) {
		this.contentid = contentid;
	}
	public String getContentvalue() {
		return contentvalue;
	}
	public void setContentvalue(String contentvalue) {
		this.contentvalue = contentvalue;
	}
	public String getEditheight() {
		return editheight;
	}
	public void setEditheight(String editheight) {
		this.editheight = editheight;
	}
	public String getEditid() {
		return editid;
	}
	public void setEditid(String editid) {
		this.editid = editid;
	}
	public String getEditwidth() {
		return editwidth;
	}
	public void setEditwidth(String editwidth) {
		this.editwidth = editwidth;
	}
	public String getFrameborder() {
		return frameborder;
	}
	public void setFrameborder(String frameborder) {
		this.frameborder = frameborder;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getScrolling() {
		return scrolling;
	}
	public void setScrolling(String scrolling) {
		this.scrolling = scrolling;
	}
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public String getEditsrc() {
		return editsrc;
	}
	public void setEditsrc(String editsrc) {
		this.editsrc = editsrc;
	}
	public String getContentstyle() {
		return contentstyle;
	}
	public void setContentstyle(String contentstyle) {
		this.contentstyle = contentstyle;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getEditfileuploadpath() {
		return editfileuploadpath;
	}
	public void setEditfileuploadpath(String editfileuploadpath) {
		this.editfileuploadpath = editfileuploadpath;
	}
	public String getEditimageuploadpath() {
		return editimageuploadpath;
	}
	public void setEditimageuploadpath(String editimageuploadpath) {
		this.editimageuploadpath = editimageuploadpath;
	}
	public String getEditmenu() {
		return editmenu;
	}
	public void setEditmenu(String editmenu) {
		this.editmenu = editmenu;
	}
	public String getValidate() {
		return validate;
	}
	public void setValidate(String validate) {
		this.validate = validate;
	}
}
