/*
 * Decides whether a request came from a page outside this server by comparing the Referer header
 * with the request's own scheme, host and port. On a mismatch it sends the client to the error
 * page named under globalParam, by redirect or by forward.
 */
package aldenia.net.security;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import aldenia.util.i18n.i18n;

/**
 * 判断是否安全链接登录
 */
public class StealLink
{
	public static final String Dispatcher = "dispatcher";
	public static final String Redirect = "redirect";
	/**
	 * @param mode :错误跳转方式。参数值： StealLink.Dispatcher;  StealLink.Redirect
	 */
	public static boolean isStealLink(HttpServletRequest request,HttpServletResponse response,String mode)
	{
		boolean linkstate = true;
		String linkmodel = request.getRequestURL().toString();
		int index = linkmodel.indexOf("/");
		index = linkmodel.indexOf("/",index+1);
		index = linkmodel.indexOf("/",index+1);
		linkmodel = linkmodel.substring(0,index);
		String linkurl = request.getHeader("Referer");
		// A missing Referer counts as outside.
		if(linkurl == null)
		{
			linkurl = "";
		}
		if(linkurl.startsWith(linkmodel+"/"))
		{
			linkstate = false;
		}
		if(linkstate)
		{
			try
			{
				if(mode.equals(Redirect))
				{
					response.sendRedirect(i18n.getKeyValue("globalParam", "errorpage"));
				}
				if(mode.equals(Dispatcher))
				{
					RequestDispatcher rd = request.getRequestDispatcher(i18n.getKeyValue("globalParam", "errorpage"));
					request.setAttribute("hint","error");
					rd.forward(request, response);
				}				
			}
			catch(Exception w)
			{
				
			}
		}
		return linkstate;
	}
}
