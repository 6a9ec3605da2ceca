/*
 * Wraps Commons FileUpload for a servlet request. The constructor parses the multipart body at
 * once, storing form fields in a map and each file's base name, suffix and stream in arrays
 * indexed by the order of file items. Size limits, allowed or forbidden suffixes and target paths
 * are set afterwards. upload() then checks every non-empty file first and writes them only after
 * all of them pass. Any failure leaves a message in uploadHint before the exception is rethrown.
 */
package aldenia.net.transmit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import aldenia.io.Files;
import aldenia.io.Path;

/**
 * 可多文件上传，上传大小不限，可设置上传文件类型，可参数传递，可获取上传文件对象：filename(文件名)、filepostfix(文件后缀)、fileInputStream(文件流)
 */
public class FileUpload
{
	/** 存储各表单项的值  */
	private Hashtable<String,String> ht;
	/** 上传文件大小上限(总) */
	private long allowallsize;
	/** 上传文件大小上限(单个) */
	private long allowfilesize;
	/** 所有文件总大小 */
	private long allfilesize;
	/** 上传文件类型  */
	private String allowfile; 
	/** 不可上传文件类型 */
	private String noallowfile;
	/** 是否可以上传 */
	private boolean allowupload;
	/** 保存上传路径（用于批量上传）  */
	private String[] uploadpath;
	/** 是否保存默认的文件名 */
	private boolean defaultfilename;
	/** 提示信息 */
	private String uploadHint;
	/** 保存上传文件夹的路径 */
	private String uploadRootList;
	/** 已上传文件的文件名列表 */
	private List<String> uploadedFileNameList;
	/** request对象 */
	private HttpServletRequest request;
	/** 文件工厂 */
	private DiskFileItemFactory dfif;
	/** 文件上传对象ServletFileUpload */
	private ServletFileUpload file;
	/** 文件列表 */
	private ArrayList<FileItem> list;
	
	/** 存储各文件的文件名（不包含后缀，第三方类库获取的文件名包含路径及后缀） */
	public String filename[];
	/** 存储各文件的后缀名  */
	public String filepostfix[];
	/** 存储所有文件流InputStream的数组 */
	private InputStream[] fileInputStream;
	/** 缓存路径 */
	private String uploadtemp;
	/** 服务器工作目录 */
	private String serverPath;
	
	/**
	 * Sets defaults for the public constructor; a limit of 0 and an empty suffix list both mean no
	 * restriction.
	 */
	private FileUpload(){
		dfif = new DiskFileItemFactory();
		file = null;
		list = null;
		request = null;
		filename = null;
		filepostfix = null;

		allowupload = true;//默认值
		allowfile = "";
		noallowfile = "";
		ht = new Hashtable<String,String>();
		uploadpath = null;
		defaultfilename = false;
		allfilesize = 0;
		allowfilesize = 0;
		allowallsize = 0;
		uploadRootList = null;
		uploadedFileNameList = new ArrayList<String>();
		uploadHint = null;
		serverPath = null;
		uploadtemp = "uploadtemp\\";
	}
	
	/**
	 * 创建文件上传对象
	 * 
	 * @throws Exception
	 */
	public FileUpload(HttpServletRequest request,String serverPath) throws Exception
	{
		this();
		this.request = request;
		if(Path.getSystemName().equals("windows"))
		{
			uploadtemp = uploadtemp.replace("/","\\");
		}
		else if(Path.getSystemName().equals("linux"))
		{
			uploadtemp = uploadtemp.replace("\\", "/");
		}
		// Every relative path later in the class is joined directly to this value, so it needs a
		// trailing separator.
		if(serverPath == null || serverPath.equals(""))
		{
			this.serverPath = Path.getServerPath();
		}
		else
		{
			this.serverPath = serverPath;
		}
		try
		{
			Files f = new Files(this.serverPath+uploadtemp);
			f.createlist();
			// Items up to 1048576 bytes (1024*1024) stay in memory; larger ones are spooled into
			// the temp folder created just above.
			dfif.setSizeThreshold(1024*1024);
			dfif.setRepository(new File(this.serverPath+uploadtemp));
			file = new ServletFileUpload(dfif);
			//初始化上传进度条(起始信息)
			UploadStatus status = new UploadStatus();
			// Registered before parseRequest so progress is reported while the body is read; the
			// listener is kept in the session under "upload_status".
			file.setProgressListener(status);
			HttpSession session = request.getSession();
			session.setAttribute("upload_status", status);			
			list = (ArrayList<FileItem>) file.parseRequest(request);
			// Sized by all items, form fields included, so slots after the last file item stay
			// null.
			filename = new String[list.size()];
			filepostfix = new String[list.size()];
			fileInputStream = new InputStream[list.size()];
			int num = 0;
			for(FileItem fi:list)
			{
				if(fi.isFormField())
				{
					// A repeated field name joins its values with a space: "a" then "b" gives "a
					// b".
					if(ht.containsKey(fi.getFieldName()))
					{
						ht.put(fi.getFieldName(),ht.get(fi.getFieldName()) + " " + fi.getString("utf-8"));
					}
					else
					{
						ht.put(fi.getFieldName(), fi.getString("utf-8"));
					}
				}
				else
				{
					// Counted before the name is split, so an item whose name fails to split still
					// adds to the total checked in upload().
					allfilesize += fi.getSize();//计算所有文件大小
					try
					{
						fileInputStream[num] = fi.getInputStream();
						ht.put(fi.getFieldName(), fi.getName());
						String filepathtemp = fi.getName();
						// With separators unified, "C:/docs/report.v2.pdf" gives base name
						// "report.v2" and suffix "pdf". A name with no dot, including the empty
						// name of an unused file input, throws here and falls into the catch
						// below.
						filepathtemp = filepathtemp.replace("/", "\\");
						//获取文件名（不含后缀）
						String filenametemp = filepathtemp.substring(filepathtemp.lastIndexOf("\\")+1, filepathtemp.lastIndexOf("."));
						//获取文件后缀
						String filepostfixtemp = filepathtemp.substring(filepathtemp.lastIndexOf(".")+1);
						//保存各文件的文件名存入对象数组
						this.filename[num] = filenametemp;
						//保存各文件后缀存入对象数组
						this.filepostfix[num] = filepostfixtemp;
						//序号自增
						num++;
					}
					catch(Exception e)
					{
						// The slot is still filled and num still advances, so index i keeps
						// matching the i-th file item that upload() counts.
						this.filename[num] = "";
						this.filepostfix[num] = "";
						this.fileInputStream[num] = null;
						num++;
					}
				}
			}
		}
		catch(Exception e)
		{
			// Errors from folder creation or parsing are rethrown after the hint is set.
			if(uploadHint == null || uploadHint.equals(""))
			{
				uploadHint = "文件上传错误！";//默认错误
			}
			throw e;
		}
	}
	
	/**
	 * 根据参数名称获取参数值
	 */
	public String getParameter(String key)
	{
		// Returns null for an unknown name; for a file field it returns the file name sent by the
		// client.
		return ht.get(key);
	}
	
	/**
	 * 设置可上传单个文件大小上限（参数：单位为Byte!）
	 * 
	 * @param size
	 * 			 *<table border=0 style='FONT-SIZE: 9pt'>
	 *				<tr><td><b>【注意】</b></td></tr>				
	 *				<tr><td><b>(系统默认值为0，设置为0为不限制)</b></td></tr>
	 *				<tr><td>1、参数单位为Byte，如需转换：如需要限制单个文件为2M则参数为(2L*1024L*1024L)，即1024*1024*2</td></tr>
	 *				<tr><td>2、此处可以设置单个文件上传大小上限</td></tr>
	 *			 </table>
	 *		  	*<table border=0 style='FONT-SIZE: 9pt'> 
	 *			<tr><td><b>【示例】</b></td></tr>				
	 *			<tr><td>1、setFileSizeMax(2L*1024L*1024L) -> 设置单个文件大小上限为2M，系统默认单位为Byte，故乘以2个1024相乘</td></tr>
	 *			</table>
	 */
	public void setFileSizeMax(long size)
	{
		//参数单位为Byte
		allowfilesize = size;
	}
	
	/**
	 * 设置可上传所有文件大小上限（参数：单位为Byte!）
	 * 
	 * @param size
	 * 			 *<table border=0 style='FONT-SIZE: 9pt'>
	 *				<tr><td><b>【注意】</b></td></tr>				
	 *				<tr><td><b>(系统默认值为0，设置为0为不限制)</b></td></tr>
	 *				<tr><td>1、参数单位为Byte，如需转换：如需要限制所有文件大小总和为2M则参数为(2L*1024L*1024L)，即1024*1024*2</td></tr>
	 *				<tr><td>2、此处可以设置所有上传文件总大小上限</td></tr>
	 *			 </table>
	 *		  	*<table border=0 style='FONT-SIZE: 9pt'> 
	 *			<tr><td><b>【示例】</b></td></tr>				
	 *			<tr><td>1、setSizeMax(2L*1024L*1024L) -> 设置所有上传文件总大小上限为2M，系统默认单位为Byte，故乘以2个1024相乘</td></tr>
	 *			</table>
	 */
	public void setSizeMax(long size)
	{
		//参数单位为Byte
		allowallsize = size;
	}
	
	/**
	 * 设置可允许上传的文件类型(多个可用','分开,如果为空(不设置)则为不限制)
	 * 
	 * @param allowfile
	 *		    *<table border=0 style='FONT-SIZE: 9pt'>
	 *				<tr><td><b>【注意】</b></td></tr>				
	 *				<tr><td><b>(系统默认值为""，设置为""为不限制)</b></td></tr>
	 *				<tr><td>1、多个文件类型用","分开，为空表示不限制</td></tr>
	 *			 </table>
	 *		  	*<table border=0 style='FONT-SIZE: 9pt'> 
	 *			<tr><td><b>【示例】</b></td></tr>				
	 *			<tr><td>1、setAllowFile("jpeg,jpg,png,gif,JPEG,JPG,PNG,GIF") -> 设置上传文件只允许为图片类型</td></tr>
	 *			<tr><td>2、setAllowFile("") -> 设置不限制上传文件类型</td></tr>
	 *			</table>
	 */
	public void setAllowFile(String allowfile)
	{
		this.allowfile = allowfile;
	}
				
	/**
	 * 判断文件类型是否允许
	 * 
	 * @throws Exception
	 */
	private void judgeAllowFile(String filepostfix) throws Exception
	{
		// Counts the entries that do not match; reaching the array length means no match. With
		// "jpg,png", "PNG" stops at index 1 and passes, while "gif" leaves the count at 2 and is
		// rejected.
		String[] allow = allowfile.split(",");
		int a = 0;
		for(String allowtemp:allow)
		{
			if(allowtemp.equalsIgnoreCase(filepostfix))
			{		
				break;
			}
			else
			{
				a++;
			}
		}
		if(allow.length == a)
		{
			allowupload = false;
			uploadHint = "不支持此上传文件类型！只允许上传" + this.allowfile;
			throw new Exception();
		}
	}
	
	/**
	 * 设置不可接受文件类型(多个可用','分开)<br>
	 *【注意】1、多个文件类型用','分开
	 * @param noallowfile：不被接受的文件类型(多个可用','分开)
	 * 		  *<table border=0 style='FONT-SIZE: 9pt'>
	 *				<tr><td><b>【注意】</b></td></tr>				
	 *				<tr><td><b>(系统默认值为"",若设置为""，即为可允许上传所有文件类型)</b></td></tr>
	 *				<tr><td>1、多个文件类型用","分开</td></tr>
	 *			 </table>
	 *		  	*<table border=0 style='FONT-SIZE: 9pt'> 
	 *			<tr><td><b>【示例】</b></td></tr>				
	 *			<tr><td>1、setNoAllowFile("jsp,exe,dll") -> 设置禁止上传文件类型为jsp,exe,dll</td></tr>
	 *			<tr><td>2、setNoAllowFile("") -> 设置不禁止任何文件类型</td></tr>
	 *			</table>
	 */
	public void setNoAllowFile(String noallowfile)
	{
		this.noallowfile = noallowfile;
	}
	
	/**
	 * 判断不可接受文件类型
	 * 
	 * @throws Exception
	 */
	private void judgeNoAllowFile(String filepostfix) throws Exception
	{
		String[] noallow = noallowfile.split(",");
		int a = 0;
		for(String noallowtemp:noallow)
		{
			if(noallowtemp.equalsIgnoreCase(filepostfix))
			{		
				allowupload = false;
				uploadHint = "不支持此上传文件类型！不允许上传" + filepostfix;
				throw new Exception();
			}
		}
	}
	
	/**
	 * 此方法主要应用于批量上传文件时，用于指定上传文件名及上传位置
	 * 要求按对应顺序依次对应
	 * <br>如果name为null则按除去File的form表单项位置依次设定为默认的文件名
	 * @param path：上传位置路径（数组变量，批量上传时应用）
	 *             *<table border=0 style='FONT-SIZE: 9pt'>
	 *				<tr><td><b>【注意】</b></td></tr>				
	 *				<tr><td>1、此方法支持批量上传文件</td></tr>
	 *				<tr><td>2、根据此参数上传，自定义上传文件名称</td></tr>
	 *			 </table>
	 *		  	*<table border=0 style='FONT-SIZE: 9pt'> 
	 *			<tr><td><b>【示例】</b></td></tr>				
	 *			<tr><td>1、setUploadPath(upload) -> 设置上传文件路径置为upload变量（自己定义）</td></tr>
	 *			</table>
	 * 
	 * @param name：上传后最终文件名（批量上传时应用，一般不用）
	 */
	public void setUploadPath(String[] path,String[] name)
	{
		// Each entry lines up with one file item in request order, counting file inputs left
		// empty.
		uploadpath = new String[path.length];
		if(path != null && name != null && name.length == path.length)
		{
			//路径变量和最终存储的文件名完全按自己设置
			for(int a = 0;a < path.length;a++)
			{
				// With names, each entry is a full path without suffix, e.g. "upload/" + "photo"
				// gives "upload/photo", and upload() appends the suffix.
				uploadpath[a] = path[a] + name[a];
			}
			defaultfilename = false;
		}
		else
		{	//路径按自己设置，上传后最终文件名为默认名（由第三方类库获取）
			for(int a = 0;a < path.length;a++)
			{
				// Without matching names, each entry is a folder, and upload() appends the
				// original base name and suffix.
				uploadpath[a] = path[a];
			}
			defaultfilename = true;
		}
	}
	
	/**
	 * 设置上传文件所保存的项目下的文件夹路径
	 */
	public void setUploadRootList(String rootList)
	{
		//统一文件路径格式
		if(Path.getSystemName().equals("windows"))
		{
			// Separators are unified because upload() joins the root directly with a file name.
			rootList = rootList.replace("/","\\");
		}
		else if(Path.getSystemName().equals("linux"))
		{
			rootList = rootList.replace("\\", "/");
		}
		this.uploadRootList = rootList;
	}
	
	/**
	 * 返回保存到setUploadRootList()所设路径时使用的文件名（不含后缀），默认返回null
	 * <br>【注意】 返回值为空时，upload()会提示未设置上传文件名称并失败
	 */
	public String offerUploadFileNames()
	{
		// Called once per non-empty file in upload() while a root folder is set, so an override
		// can return a different name on each call.
		return null;
	}
	
	/**
	 * 开始上传文件
	 * 
	 * @throws Exception
	 */
	public void upload() throws Exception
	{
		try
		{
			//遍历所有组件，做相应处理
			int pathnum = 0;
			// The first pass only checks, so a rejected file stops the upload before anything is
			// written.
			for(FileItem f:list)
			{
				//判断为表单字段
				if(f.isFormField())
				{
					//do nothing	
				}
				else
				{
					// An empty name marks a file input left blank; it is skipped, but pathnum
					// still advances below.
					if(!f.getName().equals(""))
					{
						allowupload = true;
						//判断总文件大小限制
						if(this.allowallsize != 0)
						{
							//文件总大小超过限制
							if(this.allfilesize > this.allowallsize)
							{
								allowupload = false;
								// Integer division, so a limit of 3145728 bytes reads as 3M.
								uploadHint = "所有文件总大小超过上限！不能超过" + this.allowallsize/1024/1024 + "M";
								throw new Exception();
							}
						}
						//判断单个文件大小限制
						if(this.allowfilesize != 0)
						{
							//文件大小超过限制
							if(f.getSize() > this.allowfilesize)
							{
								allowupload = false;
								uploadHint = "单个文件大小超过上限！不能超过" + this.allowfilesize/1024/1024 + "M";
								throw new Exception();
							}
						}
						//判断文件类型是否被允许（支持多种类型）
						if(!this.allowfile.equals(""))
						{
							// pathnum counts file items the same way as the constructor's num, so
							// it indexes the matching suffix.
							this.judgeAllowFile(filepostfix[pathnum]);
						}
						//判断文件类型是否不被允许（支持多种类型）
						if(!this.noallowfile.equals(""))
						{
							this.judgeNoAllowFile(filepostfix[pathnum]);
						}
						if(!allowupload)
						{
							break;
						}
					}
					
					//下标自增
					pathnum++;
				}
			}
			//文件路径序号
			pathnum = 0;
			// The second pass writes every non-empty file once all of them have passed the checks.
			for(FileItem f:list)
			{
				//判断为表单字段
				if(f.isFormField())
				{
					//do nothing	
				}
				else
				{
					if(!f.getName().equals("") && allowupload)
					{	
						//如果设置了上传路径，则使用公共上传路径列表及生成的新文件名
						if(this.uploadRootList != null && !this.uploadRootList.equals(""))
						{
							String filename = offerUploadFileNames();
							if(filename == null || filename.trim().equals(""))
							{
								this.uploadHint = "未设置上传文件名称！";
								throw new Exception();
							}
							
							String webpath = "";
							// A path is taken as relative and prefixed with serverPath unless it
							// contains ':' or starts with '/'; "upload/" becomes serverPath +
							// "upload/", while "D:\files\" is used as is.
							if(!this.uploadRootList.contains(":") && !this.uploadRootList.substring(0,1).equals("/"))
							{
								webpath = this.serverPath;
							}
							String listName = webpath+this.uploadRootList;
							// This local list hides the field of the same name; the enclosing loop
							// already holds its iterator, so iteration is unaffected.
							Files list = new Files(listName);
							list.createlist();
							//上传到服务器
							f.write(new File(listName + filename+"."+this.filepostfix[pathnum]));
							// Only "name.suffix" is recorded, not the folder, e.g. "abc.png" for a
							// file written to serverPath + "upload/abc.png".
							this.uploadedFileNameList.add(filename+"."+this.filepostfix[pathnum]);
						}
						//使用setUploadPath()设置的路径
						else
						{
							//判断是否保持默认的文件名（第三方类库获取）
							if(!defaultfilename)
							{
								String webpath = "";
								if(!this.uploadpath[pathnum].contains(":") && !this.uploadpath[pathnum].substring(0,1).equals("/"))
								{
									webpath = this.serverPath;
								}
								String listName = webpath+this.uploadpath[pathnum];
								Files list = null;
								// Needs an uploadpath entry for every file item. The folder to
								// create is everything up to the last separator of the current
								// system: "upload\a\photo" on Windows gives "upload\a\", and the
								// file becomes "upload\a\photo.jpg" under serverPath.
								if(Path.getSystemName().equals("windows"))
								{
									list = new Files(listName.substring(0, listName.lastIndexOf("\\")+1));
								}
								else if(Path.getSystemName().equals("linux"))
								{
									list = new Files(listName.substring(0, listName.lastIndexOf("/")+1));
								}
								list.createlist();
								//上传到服务器
								f.write(new File(webpath+this.uploadpath[pathnum] + "."+this.filepostfix[pathnum]));
								// The recorded name is the configured path plus suffix, without
								// serverPath.
								this.uploadedFileNameList.add(this.uploadpath[pathnum] + "."+this.filepostfix[pathnum]);
							}
							else if(defaultfilename)
							{
								//按原文件名上传
								String webpath = "";
								if(!this.uploadpath[pathnum].contains(":") && !this.uploadpath[pathnum].substring(0,1).equals("/"))
								{
									webpath = this.serverPath;
								}
								// Here the entry is a folder and the original base name is added:
								// "upload/" + "report" + ".pdf".
								String defaultfilenametemp = this.filename[pathnum];
								String listName = webpath+this.uploadpath[pathnum];
								Files list = new Files(listName);
								list.createlist();
								//上传到服务器
								f.write(new File(webpath+this.uploadpath[pathnum]+defaultfilenametemp + "."+this.filepostfix[pathnum]));
								this.uploadedFileNameList.add(this.uploadpath[pathnum]+defaultfilenametemp + "."+this.filepostfix[pathnum]);
							}
						}
					}				
					
					// Advances for every file item, empty or written, to stay aligned with the
					// constructor's arrays.
					pathnum++;						
				}
			}	
		}
		catch(Exception e)
		{
			// Keeps a specific message set by a failed check; only a failure without one gets the
			// generic text.
			if(uploadHint == null || uploadHint.equals(""))
			{
				uploadHint = "文件上传错误！";//默认错误
			}
			throw e;
		}
	}	
	
	/**
	 * 返回上传文件列表根路径
	 */
	public String getUploadRootList()
	{
		return uploadRootList;
	}
	
	/**
	 * 返回上传文件名列表
	 */
	public List<String> getUploadedFileNameList() 
	{
		return uploadedFileNameList;
	}
	
	/**
	 * 上传错误时，返回提示语句。
	 */
	public String getUploadHint() 
	{
		return uploadHint;
	}

	/**
	 * 返回存储所有文件流InputStream的数组
	 */
	public InputStream[] getFileInputStream() {
		// Has one slot per parsed item, but only the first slots, one per file item, are filled; a
		// file whose name failed to split has null.
		return fileInputStream;
	}
	
	/**
	 * 返回fileItemList
	 * <table border=0 style='FONT-SIZE: 9pt'>
	 *	<tr><td><b>【注意】</b></td></tr>				
	 *	<tr><td>此方法不再执行上传，需调用upload()方法才能上传</td></tr>
	 *	<tr><td>返回除去表单项的fileItemList集合</td></tr>
	 *	<tr><td>实现自定义上传方式</td></tr>
	 * </table>
	 *
	 * @return fileItemList 文件列表
	 */
	public ArrayList<FileItem> getFileItemList() {
		// Builds a new list on each call holding only file items in request order, so index i
		// matches filename[i] and filepostfix[i].
		ArrayList<FileItem>  fileItemList = new ArrayList<FileItem>();
		for(FileItem fileItem : list)
		{
			if (!fileItem.isFormField())
			{
				fileItemList.add(fileItem);
			}
		}
		return fileItemList;
	}

}
