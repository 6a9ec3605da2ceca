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
					String temp = in.readUTF();
					String[] temp0 = temp.split(":::");
					if(temp0.length == 3)
					{
						String word = "";
						if(hash.containsKey(temp0[0]))
						{
							word = (String) hash.get(temp0[0]);
							if(!word.equals(""))
							{
								hash.put(temp0[0],word+"<br/>" + temp0[2]);
							}
							else
							{
								hash.put(temp0[0],temp0[2]);
							}
						}
						else
						{
							hash.put(temp0[0],temp0[2]);
						}
					}
					if(temp0.length > 1 && hash.containsKey(temp0[1]))
					{
						String getword = (String) hash.get(temp0[1]);
						out.writeUTF(getword);
						hash.remove(temp0[1]);
					}
					else
					{
						out.writeUTF("");
					}
					if(temp.equals("aldenia:::aldenia:::end"))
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
