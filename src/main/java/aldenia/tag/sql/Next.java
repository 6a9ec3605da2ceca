/*
 * Advances the result set of the enclosing Select tag by one row and copies that row's columns
 * into page attributes named after the columns, using the same type mapping as Select. It is meant
 * for use inside a Select body, typically with scroll off, to step through rows by hand.
 */
package aldenia.tag.sql;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import javax.servlet.jsp.tagext.TagSupport;

public class Next extends TagSupport{
	ResultSet rs=null;
	ResultSetMetaData rsmd=null;
	String[] colname=null;
	String[] coltype=null;
	public int doEndTag(){
		try{
			// The direct parent tag must be a Select. Otherwise the cast fails and the catch below
			// prints the exception text into the page.
			Select select=(Select)this.getParent();
			rs=select.getRs();
			rsmd=rs.getMetaData();  			
			colname=new String[rsmd.getColumnCount()];   		
			coltype=new String[rsmd.getColumnCount()];
			for(int i=1;i<=rsmd.getColumnCount();i++){
				colname[i-1]=rsmd.getColumnName(i);     	
				coltype[i-1]=rsmd.getColumnTypeName(i);
			}
			if(rs.next()){
				for(int i=1;i<=rsmd.getColumnCount();i++){
					// Type names are compared exactly, so only "int" and "float" are stored as
					// numbers; every other type is stored as a string.
					if(coltype[i-1].equals("int")){
						pageContext.setAttribute(colname[i-1], rs.getInt(i));
					}
					else if(coltype[i-1].equals("float")){
						pageContext.setAttribute(colname[i-1], rs.getFloat(i));
					}
					else{
						pageContext.setAttribute(colname[i-1], rs.getString(i));
					}
				}
				return EVAL_PAGE;
			}
			else{   
				return EVAL_PAGE;
			}
		}
		catch(Exception p){
			try {
				pageContext.getOut().println(p.toString());
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return EVAL_PAGE;
	}

}
