/*
 * Serves a mailbox over TCP one connection at a time, and every connection reuses the shared s, in
 * and out fields. Each client sends one "a:::b:::c" string. With exactly three parts, the third
 * part is appended to the text stored under the first. The reply then drains whatever is stored
 * under the second part, or is empty. The literal "aldenia:::aldenia:::end" message ends the loop
 * and closes the server socket.
 */
package aldenia.net.p2p;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

public class P2PServer
{
	ServerSocket ss;
	Socket s;
	DataInputStream in;
	DataOutputStream out;
	InetSocketAddress add;
	Hashtable hash = new Hashtable();
	
	public P2PServer(int port)
	{
		try
		{
			ss = new ServerSocket(port);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public void execute()
	{
		try
		{			
			while(true)
			{
				s = ss.accept();
				try
				{
					in = new DataInputStream(s.getInputStream());
					out = new DataOutputStream(s.getOutputStream());
					String message = in.readUTF();
					String[] parts = message.split(":::");
					if(parts.length == 3)
					{
						String word = "";
						if(hash.containsKey(parts[0]))
						{
							word = (String) hash.get(parts[0]);
							if(!word.equals(""))
							{
								// Appends with a "<br/>" separator, so stored "hi" plus "yo"
								// becomes "hi<br/>yo".
								hash.put(parts[0],word+"<br/>" + parts[2]);
							}
							else
							{
								hash.put(parts[0],parts[2]);
							}
						}
						else
						{
							hash.put(parts[0],parts[2]);
						}
					}
					if(parts.length > 1 && hash.containsKey(parts[1]))
					{
						String getword = (String) hash.get(parts[1]);
						out.writeUTF(getword);
						// Removed after sending, so each stored text is delivered once.
						hash.remove(parts[1]);
					}
					else
					{
						out.writeUTF("");
					}
					if(message.equals("aldenia:::aldenia:::end"))
					{
						break;
					}
				}
				catch (IOException e)  // 一个客户端出错不影响其他客户端
				{
					e.printStackTrace();
				}
				finally
				{
					s.close();
				}
			}
			s.close();
			ss.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
