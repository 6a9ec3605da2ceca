/*
 * Connects in the constructor, then execute() sends one UTF string, stores the single UTF reply in
 * getword and closes the socket.
 */
package aldenia.net.p2p;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class P2PClient
{
	Socket s;
	DataOutputStream out;
	DataInputStream in;
	String word = "";
	public String getword = "";
	
	public P2PClient(String ip,int port,String word) throws IOException
	{
		try
		{
			s = new Socket(ip,port);
			this.word = word;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	public void execute()
	{
		try
		{
			out = new DataOutputStream(s.getOutputStream());
			in = new DataInputStream(s.getInputStream());
			out.writeUTF(word);
			out.flush();
			// Blocks until the reply arrives; if the exchange fails, getword keeps its earlier
			// value, empty at first.
			getword = in.readUTF();
			s.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
}
