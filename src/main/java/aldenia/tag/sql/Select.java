/*
 * Runs a parameterised SQL query through PoolCon and exposes each row's columns as page attributes
 * named after the columns. The body is evaluated for the first row and, when scroll is true, once
 * more for each further row. With pagesize and getpage set, the placeholders firstrs and lastrs
 * are filled in, and a count query derived from the SQL publishes pagenum, lastpage and nextpage.
 * The result set and connection stay open from doStartTag through doAfterBody, and nested Next
 * tags reach them via getRs. doEndTag closes them.
 */
package aldenia.tag.sql;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Arrays;

import javax.servlet.jsp.tagext.TagSupport;

import aldenia.sql.PoolCon;

public class Select extends TagSupport{
	private String webname="";       // 链接所需的webname
	private String sql="";           // 查询动作的sql语句
	private String param="";         // 参数
	private String order="";       // 排序子句，如 order by id desc
	/**
	 * When false, the body runs once for the first row only.
	 */
	private boolean scroll=true;     // 数据滚动
	private String pagesize="";
	private String getpage="";
	PoolCon con=null;
    private ResultSet rs=null;
    ResultSetMetaData rsmd=null;
	String[] colname=null;
	String[] coltype=null;
	public int doStartTag(){
		try{
			// "5:abc" binds 5 and abc in order. An empty param yields one empty-string parameter,
			// because splitting "" gives [""].
			String[] paramtemp=param.split(":");  // 参数依次绑定到sql中的?，'?'也作为参数
			sql=sql.replace("'?'", "?");
			if(order!=null && !order.equals("")){
				if(!pagesize.equals("") && !getpage.equals("")){
					// For paged SQL, order is inserted right after "over(", and the text resumes
					// two characters before the first "as". With "...over(order by id) as rn..."
					// this keeps ") as rn". The next line then drops everything after "lastrs" and
					// appends order again, so the outer result is sorted as well.
					sql=sql.substring(0, sql.indexOf("over")+5)+order+sql.substring(sql.indexOf("as")-2);
					sql=sql.substring(0, sql.indexOf("lastrs")+6)+" "+order;
				}
				else{
					if(sql.contains("order")){
						// Without paging, everything from the first "order" onward is replaced, so
						// order must be a complete clause.
						sql=sql.substring(0, sql.indexOf("order"))+order;
					}
					else{
						sql=sql+" "+order;
					}
				}
			}
			if(!pagesize.equals("") && !getpage.equals("")){
				int getpagetemp=Integer.parseInt(getpage);
				int pagesizetemp=Integer.parseInt(pagesize);
				// getpage 3 with pagesize 10 gives firstrs 21 and lastrs 30.
				int firstrs=(getpagetemp-1)*(pagesizetemp)+1;
				int lastrs=getpagetemp*(pagesizetemp);
				sql=sql.replace("firstrs", String.valueOf(firstrs));
				sql=sql.replace("lastrs", String.valueOf(lastrs));
				
				// The count query keeps the text before the last "where" and swaps the select list
				// between "select" and "from" for count(*).
				String sql_countnum=sql.substring(0,sql.lastIndexOf("where"));
				String sql_countnum1=sql_countnum.substring(0, sql_countnum.indexOf("select")+7);
				String sql_countnum2=sql_countnum.substring(sql_countnum.indexOf("from")-1);
				String sql_skipped=sql_countnum.substring(0, sql_countnum.indexOf("from")-1);  // 其中的?不在计数语句中
				sql_countnum=sql_countnum1+ "count(*)"+sql_countnum2;  // 在sql的基础上构建查询总记录数的sql语句
				
				PoolCon con1=new PoolCon(webname);//获得总记录数
				int pagenum;
				try{
					// Placeholders in the select list are absent from the count query, so that
					// many leading parameters are skipped. One ? before "from" with params a:b:c
					// passes b and c.
					ResultSet rs1=con1.getrs(sql_countnum, Arrays.copyOfRange(paramtemp, sql_skipped.length()-sql_skipped.replace("?", "").length(), paramtemp.length));
					rs1.next();
					// Rounds up: 25 rows at 10 per page gives 3, and 30 gives 3. With 0 rows,
					// pagenum and nextpage both become 0, while lastpage stays at least 1.
					if (rs1.getInt(1)%pagesizetemp==0){
						pagenum=rs1.getInt(1)/pagesizetemp;
					}
					else{
						pagenum=rs1.getInt(1)/pagesizetemp+1;
					}
					rs1.close();
				}
				finally{
					con1.close();
				}
				int nextpage=getpagetemp+1;
				if(nextpage>pagenum){
					nextpage=pagenum;
				}
				int lastpage=getpagetemp-1;
				if(lastpage<1){
					lastpage=1;
				}
				pageContext.setAttribute("pagenum", pagenum);
				pageContext.setAttribute("lastpage", lastpage);
				pageContext.setAttribute("nextpage", nextpage);
			}
			// This connection is kept in a field so the result set stays usable until doEndTag
			// closes it.
			con=new PoolCon(webname);
			rs=con.getrs(sql, paramtemp);
        	rsmd=rs.getMetaData();  			
    		colname=new String[rsmd.getColumnCount()];   		
    		coltype=new String[rsmd.getColumnCount()];
    		for(int i=1;i<=rsmd.getColumnCount();i++){
    			colname[i-1]=rsmd.getColumnName(i);     	
    			coltype[i-1]=rsmd.getColumnTypeName(i);
    		}
    		// The first row's values are set before the body runs; an empty result skips the body
    		// entirely.
    		if(rs.next()){
    			for(int i=1;i<=rsmd.getColumnCount();i++){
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
    		    return EVAL_BODY_INCLUDE;	
    		}
    		else{
    			return SKIP_BODY;
    		}
        }catch(Exception p){
        	p.printStackTrace();
        }  
		return SKIP_BODY;
	}

	public int doAfterBody(){
		try {
			// Each further row overwrites the same attribute names before the body is evaluated
			// again.
			if(scroll==true && rs.next()){
				for(int i=1;i<=rsmd.getColumnCount();i++){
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
		        return EVAL_BODY_AGAIN;
			}
			else{
				return SKIP_BODY;
			}
		} 
		catch (Exception e){
			return SKIP_BODY;
		} 
	}
	public int doEndTag(){
		try{
			// rs is null when doStartTag failed before the query ran; it is closed before its
			// connection.
			if(rs!=null){
				rs.close();
			}
			con.close();
		}
		catch(Exception p){}
		return EVAL_PAGE;
	}
	public void setWebname(String webname){   
		this.webname=webname;
	}
	public void setSql(String sql){
		this.sql=sql;
	}
	public String getWebname(){
		return webname;
	}
	public String getSql(){
		return sql;
	}
	public void setParam(String param) {  // 参数
		this.param = param;
	}
	public String getParam() {
		return param;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}   
	public void setScroll(boolean scroll){
		this.scroll=scroll;
	}
	public boolean getScroll(){
		return this.scroll;
	} 
	public String getPagesize(){
		return this.pagesize;
	}
	public void setPagesize(String pagesize){
		this.pagesize=pagesize;
	}
	public String getGetpage(){
		return this.getpage;
	}
	public void setGetpage(String getpage){
		this.getpage=getpage;
	}
	
	public void setRs(ResultSet rs){
		this.rs=rs;
	}
	/**
	 * Next reads the shared result set through this method, so rows it consumes are no longer seen
	 * by doAfterBody.
	 */
	public ResultSet getRs(){   //Next取得rs
		return this.rs;
	}
}
