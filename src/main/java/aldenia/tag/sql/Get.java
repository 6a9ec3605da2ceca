/*
 * Prints the page-scoped attribute named by name, optionally cut to its first size characters. It
 * reads the values that Select and Next store under column names.
 */
package aldenia.tag.sql;

import javax.servlet.jsp.tagext.TagSupport;

public class Get extends TagSupport{
	private String name="";
	/**
	 * "0" means print the whole value; any other value must parse as an int.
	 */
	private String size="0";
	public int doEndTag(){
		try{
			if(!size.equals("0")){
				String content=(String)pageContext.getAttribute(name);
				// Clamps the length, e.g. size "10" on "abc" becomes "3". The clamped value is
				// stored back into the size field.
				if(Integer.parseInt(size)>content.length()){
					size=String.valueOf(content.length());
				}
				content=content.substring(0, Integer.parseInt(size));
				pageContext.getOut().println(content);
			}
			else{
				pageContext.getOut().print(pageContext.getAttribute(name));
			}
			pageContext.setAttribute(name, pageContext.getAttribute(name));
		}catch(Exception p){}
		return EVAL_PAGE;
	}
	public void setName(String name){
		this.name=name;
	}
	public String getName(){
		return this.name;
	}
	public void setSize(String size){
		this.size=size;
	}
	public String getSize(){
		return this.size;
	}
	
}
