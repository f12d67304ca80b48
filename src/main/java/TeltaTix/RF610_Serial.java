/*
 * Drives a card reader over a serial line by sending framed commands and parsing framed replies,
 * with each reader operation exposed as a method that returns an int status. Every command method
 * builds a frame of STX, a two-byte big-endian count, a command byte, a parameter byte, optional
 * data, ETX and an XOR of the bytes before it, then sends it through SendData. It then hands
 * control to CommandEX, which waits for an ACK byte, answers with ENQ and reads the reply frame
 * into the caller's buffer. Reply byte 3 must be 0x50 and byte 4 must echo the sent command byte,
 * or the method returns ERR or a code taken from the reply. The port and its two streams are
 * static state shared by all methods, so RF610_CommOpen or RF610_CommOpenWithBaud must succeed
 * before any command, and RF610_CommClose clears that state.
 */
package TeltaTix;

import android.text.format.Time;

import android_ttceserialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

//RF610底层动态库函数包
public class RF610_Serial {
	/**
	 * Status values for reader operations: OK (0) is what every public command method returns on
	 * success, and ERR (-1) is what most of them return when the exchange fails or the command
	 * echo does not match.
	 */
	static int ERR = -1;
	static int OK = 0;
	static int NOCARD = 1;
	static int ERRCARD = 2;
	static int ERRRDCARD = 3;
	static int ERRWRCARD = 4;
	static int ERRCARDSEC = 5;
	static int ERRCARDKEY = 6;
	static int ERRCARDLOCKED = 7;
	static int ERRMSG = 8;
	static int ERRRFCARD = 9;
	static int ERRFORMAT = 10;
	static int ERROVERFLOW = 11;
	static int UNKNOWCARD = 12;

	 
	static int ERRCARDPOSITION = 14;//IC卡位置无卡
	 
	static int PAC_ADDRESS = 1021;
	 
	/**
	 * Protocol control bytes: ENQ asks for the reply after an ACK, EOT is sent by
	 * CommandReceiveJUD when its wait runs out, and STX and ETX open and close every frame. ACK
	 * and NAK are ints, but 0x06 and 0x15 are below 0x80, so they compare equal to the signed
	 * received bytes.
	 */
	static byte ENQ = 0X05;
	static int ACK = 0X06;
	static int NAK = 0X15;
	static byte EOT = 0X04;
	static int CAN = 0X18;
	static byte STX = 0X02;
	static byte ETX = 0X03;
	static int US = 0X1F;
	 
	static int JINKA_TIMEOUT = -3;
	//错误描述断定错误
	static int Bad_CommOpen = -101;
	/**
	 * Host-side failure codes, returned when the port, a read, a write, a parameter check or a
	 * frame check fails before any reader status is available.
	 */
	static int Bad_CommSet = -102;
	static int Bad_CommTimeouts = -999;
	static int Bad_CommQueue = -998;
	static int Bad_CommClose = -105;
	static int Bad_SendByte = -106;
	static int Bad_SendData_Len = -107;
	static int Bad_ReceiveData_ReadFile = -103;
	static int Bad_ReceiveData_Len = -104;		
	static int Bad_Parameter = -200;
	static int Bad_CheckAck = -120;
	static int Bad_CheckSTX = -121;
	static int Bad_HaveNoRight = -122;
	
	/**
	 * Returned by RF610_GetSysVersion; no device traffic is involved in reading it.
	 */
	private static String VERSION="RF610_Dll_Andriod_V1.0.0";
	
	
	/**
	 * The single open port; null means no port is open. In this class only open() and
	 * RF610_CommClose() change it and the two streams, and the send and receive helpers test the
	 * streams for null before touching the line.
	 */
	private static SerialPort open_Serial;
	public static InputStream mInputStream = null;
	public static OutputStream mOutputStream = null;
	

//****************************************************************************/	
	//建立串口类
	//串口打开
	public static void open( String StrPort, int Baudate)  throws SecurityException, IOException, InvalidParameterException{ 
		// Reopening first closes the current port through RF610_CommClose, so a second call
		// replaces the streams instead of leaving two ports attached. Exceptions from the
		// SerialPort constructor reach the caller unchanged, which lets RF610_CommOpen tell a
		// permission failure from a bad parameter or an I/O failure.
		if (open_Serial != null) RF610_CommClose();
		open_Serial = new SerialPort(new File(StrPort), Baudate, 0);
		mOutputStream = open_Serial.getOutputStream();
		mInputStream = open_Serial.getInputStream();
	
	}

	//****************************************************************************/	
	
	//数据指针拷贝
	private static void CopyArray( byte[] dest, int destoffset, byte[] data,  int offset,  int length)   {
		// A negative length is treated as a count byte that went negative when read as signed and
		// is lifted by 256, so a byte of 0xC8 (-56) copies 200 bytes. There is no bounds check, so
		// both arrays must hold length bytes past their offsets.
		if (length < 0) length += 256; 	        
		for(int i = 0; i < length; i++)  dest[i + destoffset] = data[i + offset];  
    }
	
	//数据指针初始化
	private static void InitArray( byte[] ArrayData)   {
	    // Zeroes every element; CommandReceiveJUD uses it so that bytes from an earlier frame do
	    // not remain in its receive buffer.
	    for(int i = 0; i < ArrayData.length; i++)  ArrayData[i] = 0;     
    }
	

	//****************************************************************************/
	
	//底层数据发送函数
	private static int SendByte( byte SendData)
	{
		// Flushes output and discards any input already waiting before writing the byte, so a late
		// byte from an earlier exchange is not taken as the answer to this one. Returns
		// Bad_CommOpen when there is no port and Bad_SendByte when the stream throws.
		int re=0;
		if( (mInputStream == null)||(mOutputStream == null))  return Bad_CommOpen;	

		try {
			mOutputStream.flush();
			
			//清一下串口缓冲区
			re = mInputStream.available();  
			// The drain reads into a throwaway buffer sized 2048 bytes larger than the available
			// count, using a single read call.
			if (re > 0)
			{
				byte b[] = new byte[2048 + re]; 				
				re = mInputStream.read(b, 0, 2048 + re);	
			}			
			
			mOutputStream.write(SendData); 
			
		} catch (IOException e) {
			e.printStackTrace();
			return Bad_SendByte;
		}
		return OK;		
	}	
	
	//底层数据EX发送函数
	private static	int SendData( byte[] Send_Data, int SendLength)
	{
		// Uses the same drain-then-write order as SendByte, but writes SendLength bytes one at a
		// time. A negative length is lifted by 256, so a length taken from a signed byte still
		// counts up to 255. The command methods do not check its return value.
		int i,re;
		
		if( (mInputStream == null)||(mOutputStream == null))	return Bad_CommOpen;
				         
		// For example, a length of -24 becomes 232 here.
		if (SendLength < 0) SendLength += 256; 
    	
		try {	        
			mOutputStream.flush();
			
			//清一下串口缓冲区
			re = mInputStream.available();  
			if (re > 0)
			{
				byte b[] = new byte[2048 + re];         			
				re = mInputStream.read(b, 0, 2048 + re);	
			}
	        
	        //发送数据
	        for( i=0;i<SendLength;i++)
			{
	        	mOutputStream.write(Send_Data[i]);
			}
		      	
		} catch (IOException e) {
			e.printStackTrace();
			return Bad_SendData_Len;
		}     
		
		return OK;
	}

	//底层数据接收函数 
	private static	int ReceiveByte( byte[] RecvData)
	{		
		// Reads a single byte into RecvData[0], polling available() every 100 ms. The loop runs
		// for count 0 through 20, so it gives up after 21 polls (about 2.1 s) and returns
		// Bad_ReceiveData_ReadFile.
		int re=0;
		int count=0;
		
		if( (mInputStream == null)||(mOutputStream == null))  return Bad_CommOpen;	
	    
		try {
			do  
	        {  
				int a = mInputStream.available();
				
				//读串口接收缓冲的数量大于等于指定数量时，读串口指定的数据量
		        if( a >=1)  
		        {
		        	re = mInputStream.read(RecvData, 0, 1);	
		        	
		            // A read that returns nothing, even though available() reported data, counts
		            // as a read error rather than another poll.
		            if (re<1)
		            {
		            	return Bad_ReceiveData_ReadFile;
		            }
		            
		            break;
		        }  
		         
		        Thread.sleep(100);  
		          	            
		        count++;  
		          
	        }while(count<=20);  //20 * 100 = 2000ms
	        
	        count = 0;
	        
	        //超时未收到数据
	        if(re<1)	return Bad_ReceiveData_ReadFile;
			
		} catch (IOException e) {
			e.printStackTrace();
			return Bad_ReceiveData_ReadFile;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		
		return OK;
	}
	
	//底层数据EX接收函数
	private static	int ReceiveData( byte[] RecvData,  int Recvlength)
	{
		
		// Waits until at least Recvlength bytes are queued, polling every 100 ms for count 0
		// through 50 (about 5.1 s), then reads them into RecvData from index 0. Because one read
		// may return fewer bytes than asked, the inner loop appends at offset re and allows at
		// most six read calls. Timeouts, exhausted read attempts and IOExceptions all yield
		// Bad_ReceiveData_ReadFile.
		int re=0;
		int count=0;
		
		if( (mInputStream == null)||(mOutputStream == null))  return Bad_CommOpen;			
					                           
		try {
			
			do  
	        {
				int a = mInputStream.available(); 				
				
		        //读串口接收缓冲的数量大于等于指定数量时，读串口指定的数据量
		        if( a >=Recvlength)  
		        {		
		        	// The same counter drives the inner read loop, so it is reset here and again
		        	// after that loop.
		        	count = 0;
		        	
		        	do
		        	{
		        		if (re >= Recvlength) break;
		        		
		        		// Each read asks only for the bytes still missing, so a 7-byte request
		        		// that gets 4 bytes first asks for 3 next.
		        		re += mInputStream.read(RecvData, re, Recvlength-re);	        		
		        		count++;
		        	}while(count<=5);
		        	
		        	//读取次数用完仍未收齐
		        	if (count > 5) return Bad_ReceiveData_ReadFile;
		        	
		        	count = 0;
		        	
		            if (re<1)
		            {
		            	return Bad_ReceiveData_ReadFile;
		            }	     
		            
		            break;
		        }  
		        
		        Thread.sleep(100);  
		            	            
		        count++;  
        	 
	        }while(count<=50);  //50*100ms = 5s			
	        
	        count =0;
			
			//超时未收到数据
			if(re<1)  return Bad_ReceiveData_ReadFile;    	
		
	    } catch (IOException e) {
			e.printStackTrace();
			return Bad_ReceiveData_ReadFile;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return OK;
	}
		
	//底层数据接收函数  
	private static	int InQueCount()
	{
		// Returns the number of waiting input bytes, or 0 if available() throws. CommandReceiveJUD
		// polls it to decide when a reply has started arriving.
		int re=0;		
		
	    
		try {
			re = mInputStream.available();
		} catch (IOException e) {			
			e.printStackTrace();
		}
		
		return re;
	}
	

	//****************************************************************************/
    
    //异或检验码
	private static  byte CalXOR( byte[] Data, int length)
	{
	     // XORs the first length bytes. Senders pass the whole frame including the checksum slot,
	     // which is still zero at that point, and x ^ 0 = x leaves the result unchanged. For
	     // example, the bytes 02 00 02 XOR to 00.
	     byte XORValue=0;
	     int i;
	     
	     for (i = 0; i < length; i++)	XORValue ^= Data[i];	     	
	     	     
	     return XORValue;
	}
	

	//****************************************************************************/
	//命令执行后 RF610返回数据处理
	private static	int CommandEX(byte[] RecvData, int[] Recvlength) 
	{
		// Handles the reply half of every exchange. It expects one byte that must be ACK (NAK
		// gives -11 and anything else Bad_CheckAck), sends ENQ back, pauses 30 ms, reads the
		// three-byte header, then reads the rest of the frame. On success RecvData holds the whole
		// frame from STX onward and Recvlength[0] its total size. The 500-byte scratch buffer caps
		// the body at 500 bytes even when the caller's buffer is larger.
		int re=0;
		int len=0;
		byte[] RecvBuf = new byte[500];
		
		if( (mInputStream == null)||(mOutputStream == null))  return Bad_CommOpen;		
	    
		//接收确认回复 1个字节
		re = ReceiveData(RecvBuf, 1); 
		
		if (re!=OK)
		{
			System.out.println(" Receive ACK Error");
			return re;
		}	
		
		//如果为NAK 直接退出
		if (RecvBuf[0] == NAK)	return -11;
		
		if (RecvBuf[0] != (byte)ACK)	return Bad_CheckAck;		
		
		//回复数据请求
		re = SendByte(ENQ);
		
		if(re != OK)	return re;	
		
		try {
			// Gives the reader 30 ms after ENQ; an interrupt only shortens the pause.
			Thread.sleep(30);  
		} catch (InterruptedException e) {			
			e.printStackTrace();
		} 	            
						
		//接收回复数据头部
		//固定3个字节STX长度1先后 数据长度x = 有效数据+指令代码+命令参数+异或校验码   	 
		re = ReceiveData(RecvBuf,3); 
		if (re!=OK)
		{
			System.out.println(" Receive Head And Length Error");
			return re;
		}	
		
		//检测STX 校验STX
		if (RecvBuf[0] == STX) 	
		{				 	         
			 //数据长度x = 有效数据+指令代码+命令参数+异或校验码   
			 //接收数据
				if( (RecvBuf[1] < 0) && (RecvBuf[2] >= 0))
				{
					// Together the four branches read bytes 1 and 2 as an unsigned big-endian
					// count by adding 256 to whichever byte is negative, then add 2 for the
					// trailing bytes. For example, 0x01 0x90 (1 and -112) gives 1*256 + 144 + 2 =
					// 402, and 0x00 0x05 gives 7, so seven more bytes are read and Recvlength
					// becomes 10.
					len = (RecvBuf[1] + 256) * 256 + (RecvBuf[2]) + 2;//后面有接收校验2字节
				}					
				if( (RecvBuf[1] >= 0) && (RecvBuf[2] < 0))
				{
					len = RecvBuf[1] * 256 + (RecvBuf[2] + 256) + 2;//后面有接收校验2字节
				}					
				if( (RecvBuf[1] < 0) && (RecvBuf[2] < 0))
				{
					len = (RecvBuf[1] + 256) * 256 + (RecvBuf[2] + 256) + 2;//后面有接收校验2字节
				}					
				if( (RecvBuf[1] >= 0) && (RecvBuf[2] >= 0))
				{
					len = RecvBuf[1] * 256 + (RecvBuf[2] ) + 2;//后面有接收校验2字节
				}

								
				// Rejects a body larger than the scratch buffer or a frame that would not fit the
				// caller's buffer. With the 100-byte buffers most command methods pass, len + 3 <=
				// 100 means the header count can be at most 95.
				if ((len > RecvBuf.length) || (len + 3 > RecvData.length))
				{
					System.out.println(" Receive Last data Error");
					return Bad_ReceiveData_Len;
				}
				// The header is copied out first because the body read reuses RecvBuf from index 0
				// and would overwrite it.
				CopyArray(RecvData,0,RecvBuf,0,3);
				re = ReceiveData(RecvBuf, len);
				if (re!=OK)
				{
					System.out.println(" Receive Last data Error");
					return re;
				}
				
                // The body lands at index 3, so callers find the status they compare with 0x50 at
                // byte 3, the echoed command at byte 4 and, for most commands, the payload from
                // byte 6.
                CopyArray(RecvData,3,RecvBuf,0,len);
				Recvlength[0]=len+3;
	            return OK;
		}
		else  return Bad_CheckSTX;	
	
	}
	
	
	
	//****************************************************************************/
	//命令执行后 RF610返回数据处理单等待条
	private static	int CommandReceiveJUD(byte[] RecvData, int[] Recvlength,int WaitTime)
	{
		// A variant of CommandEX for slow replies: after ACK and ENQ it waits until more than
		// three bytes are queued before reading the frame. With WaitTime nonzero it measures
		// elapsed whole seconds from the clock's seconds field. On timeout it sends EOT, waits up
		// to 10 × 20 ms for any byte, reads one byte, and returns Bad_CheckAck unless that byte is
		// ACK, in which case it returns Bad_ReceiveData_ReadFile. With WaitTime 0 the wait has no
		// limit. NAK is treated here as an ordinary ACK failure.
		int re=0;
		int len=0;
		int StartTime = 0,EndTime = 0;
		int TimeOverFlag=0, Count=0;
		byte[] RecvBuf = new byte[500];
		
		

		if( (mInputStream == null)||(mOutputStream == null))  return Bad_CommOpen;			

		
	    //接收确认回复 1个字节
		re = ReceiveData(RecvBuf, 1); 
		
		if (re!=OK)
		{
			return re;
		}
		
		if (RecvBuf[0] != ACK)	return Bad_CheckAck;
		
		
		//回复数据请求
		re = SendByte(ENQ);
		
		if(re != OK)	return re;				

		//WaitTime值为0 则不要求进度条
		if (WaitTime!=0)
		{
			Time t = new Time(); 
			t.setToNow(); // 取得系统时间。 
			StartTime = t.second;
			// The flag stays 1 unless bytes arrive before the limit, and it selects the timeout
			// path below.
			TimeOverFlag=1;

	        
	        while(1==1)
	        {
	        	if (InQueCount() > 3)
				{				
	        		TimeOverFlag=0;     	
	        		break;
	        	}
				else
				{
					t.setToNow(); // 取得系统时间。
				    EndTime = t.second-StartTime;
				    
					if (EndTime >= WaitTime)
					{						
						break;
					}
	        	}
	        }	   
	        
			//超时
	        if (TimeOverFlag==1)
	        {
	        	// The result of sending EOT is not checked; the short wait only gives the reader
	        	// time to answer before ReceiveData applies its own 5 s limit.
	        	SendByte(EOT);	
	        	Count=0;
	        	do
	        	{

	        		if(InQueCount()>0)
					{

	        	         break;
					}
	        	           
	        		Count++;
	        		 
	        		try {
	        			Thread.sleep(20);  
	        		} catch (InterruptedException e) {	        			
	        			e.printStackTrace();
	        		}  
	        		
	        	}while(Count<10);
	        	//接收确认回复 1个字节
	        	re = ReceiveData(RecvBuf, 1); 
	        	if (re!=OK)
	        	{
	        		return re;
	        	}
	        	
	        	if (RecvBuf[0] != ACK)
	        		return Bad_CheckAck;
	        	else
	        		return Bad_ReceiveData_ReadFile;	        		
	        }				      
	    }
		else
		{
			while(1==1)
	        {
	        	if (InQueCount() > 3)
					break;
			}		
		}
		
		// Clears the scratch buffer so the header read starts from zeros.
		InitArray(RecvBuf);		
		
		//接收回复数据头部
		//固定3个字节STX长度1先后 数据长度x = 有效数据+指令代码+命令参数+异或校验码   	 
		re = ReceiveData(RecvBuf,3); 
		if (re!=OK)
		{
			return re;
		}				
				
		if (RecvBuf[0] == STX) 	
		{				 			     
             //数据长度x = 有效数据+指令代码+命令参数+异或校验码   
             //接收数据
				if( (RecvBuf[1] < 0) && (RecvBuf[2] >= 0))
				{
					// Uses the same unsigned decode as CommandEX; for example, 0xFF 0xFF gives
					// 255*256 + 255 + 2 = 65537, which the size check below rejects.
					len = (RecvBuf[1] + 256) * 256 + (RecvBuf[2]) + 2;//后面有接收校验2字节
				}					
				if( (RecvBuf[1] >= 0) && (RecvBuf[2] < 0))
				{
					len = RecvBuf[1] * 256 + (RecvBuf[2] + 256) + 2;//后面有接收校验2字节
				}					
				if( (RecvBuf[1] < 0) && (RecvBuf[2] < 0))
				{
					len = (RecvBuf[1] + 256) * 256 + (RecvBuf[2] + 256) + 2;//后面有接收校验2字节
				}					
				if( (RecvBuf[1] >= 0) && (RecvBuf[2] >= 0))
				{
					len = RecvBuf[1] * 256 + (RecvBuf[2] ) + 2;//后面有接收校验2字节
				}			    
			     
	             if ((len > RecvBuf.length) || (len + 3 > RecvData.length))
	             {
	            	 return Bad_ReceiveData_Len;
	             }
	             CopyArray(RecvData,0,RecvBuf,0,3);
	             // Cleared again so that bytes from the header do not appear in the body area.
	             InitArray(RecvBuf);
	             re = ReceiveData(RecvBuf, len);
	             if (re!=OK)
	             {
	            	 return re;
	             }
	             
	             Recvlength[0]=len+3;
	             CopyArray(RecvData,3,RecvBuf,0,len);
	             
	             return OK;
			
		    }
		else
		{	
	   	   return Bad_CheckSTX;
	   	}
		
		
	}
	

//****************************************************************************/
     
	//函数名称：RF610_CommOpen/RF610_CommOpenWithBaud
	//函数功能：打开串口/设定波特率              
	//函数参数：String StrPort  串口路径
	//函数参数：int Baudate     波特率
	//返回值：0--成功
	//	 -101--串口打开错误，-102--串口参数设置错误，-122--无权限操作串口
		
	public static int RF610_CommOpen(String StrPort)
	{
		// Opens at a fixed 9600 baud. Each exception from open() becomes one of the listed
		// negative codes, and 0 means the static streams are ready for commands.
		int re = 0;
		
		try {
			open(StrPort,9600);
		} catch (InvalidParameterException e) {			
			e.printStackTrace();
			re = Bad_CommSet;
		} catch (SecurityException e) {	
			e.printStackTrace();
			re = Bad_HaveNoRight;
		} catch (IOException e) {
			 
			e.printStackTrace();
			re = Bad_CommOpen;
		}
		
	    return re;
	}
	
	/**
	 * Uses the same exception-to-code mapping as RF610_CommOpen, with the caller's rate passed
	 * unchanged to SerialPort.
	 */
	public static int RF610_CommOpenWithBaud(String StrPort, int Baudate)
	{
		int re = 0;
		
		
		try { 
			open(StrPort,Baudate);
		} catch (InvalidParameterException e) {
			System.out.println("Open SecurityException");
			e.printStackTrace();
			re = Bad_CommSet;
		} catch (SecurityException e) {
			System.out.println("Open IOException");
			e.printStackTrace();
			re = Bad_HaveNoRight;
		} catch (IOException e) {
			System.out.println("Open InvalidParameterException");
			 
			e.printStackTrace();
			re = Bad_CommOpen;
		}
				
		return re;
	}
	
//****************************************************************************/
	
	//函数名称：RF610_CommClose/RF610_CommClose
	//函数功能：关闭串口              
	//函数参数：void
	//返回值：0--成功，-105--串口未打开
	
	public static int RF610_CommClose()
	{
		// Returns Bad_CommClose when nothing is open, so closing twice is reported instead of
		// thrown. Otherwise it closes the port and nulls all three fields, after which the send
		// and receive helpers and CommandEX return Bad_CommOpen.
		int nErr = OK;
		
		if (open_Serial == null) return Bad_CommClose;
		open_Serial.close();
		open_Serial = null;
		mInputStream = null;
		mOutputStream = null;
		
	    return nErr;
	}
	
	
//****************************************************************************/
	
	//函数名称：RF610_GetSysVersion/RF610_GetSysVersion
	//函数功能：获取动态库版本号              
	//函数参数：String strVersion[]  存储版本号
	//返回值：0--成功
	public static int RF610_GetSysVersion(String[] strVersion)
	{
		
		// Writes into slot 0 of the caller's array, which needs at least one element; no device
		// traffic is involved.
		strVersion[0]=VERSION;
		return OK;
	}
	
	
//****************************************************************************/
	
	//函数名称：RF610_SetCommBaud/RF610_SetCommBaud
	//函数功能：设定串口波特率        
	//函数参数：byte Baud  波特率设置
	//	0x33--9600                                                
	//	0x34--19200                                                  
	//	0x35--38400                                                  
	//	0x36--115200                                                  
	//返回值：0－－成功                                                          
	//	其他－－失败，错误指令 
	public static int RF610_SetCommBaud( byte _Baud)
	{
		  // The frame is 02 00 02 46 baud 03 xor, where the count of 2 covers the command and baud
		  // bytes. ERR covers both a failed exchange and a mismatched command echo, and a status
		  // other than 0x50 returns payload byte 6 as the reader's code.
		  byte[] SendBuf=new byte[7];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	 
		 
		  // Rejects an out-of-range code before anything is written to the line.
		  if ((_Baud<0x33) ||(_Baud>0x36) )	return Bad_Parameter;//动态库的判断
		  
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=2;
		  SendBuf[3]=0x46;
		  SendBuf[4]=_Baud;
		  SendBuf[5]=ETX;		  
		  SendBuf[6]=CalXOR(SendBuf, SendBuf.length);;//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 return OK;
		     }
		  }//end of else		 
	}
	
	
//****************************************************************************/		
	
	//函数名称：RF610_Reset/RF610_Reset
	//函数功能：读写器复位   
	//函数参数：void
	//返回值：0--成功
	//	 小于-100--失败 
	
	public static int RF610_Reset()
	{
		
       // Sends command 0x30 with parameter 0x30. Unlike the card methods, it passes CommandEX's
       // own code back, so a caller can tell a read timeout (-103) or an ACK failure (-120) apart
       // from a reader status.
       byte[] SendBuf=new byte[7];
	   byte[] ReceiveBuf = new byte[100];	
	   int[] msgDataLen = new int[2];
	   int re = 0;	      
		//1.发送数据
	   SendBuf[0]=STX;
	   SendBuf[1]=0;
	   SendBuf[2]=2;
	   SendBuf[3]=0x30;	   
	   SendBuf[4]=0x30;
	   SendBuf[5]=ETX;
	   SendBuf[6]=CalXOR(SendBuf, SendBuf.length);//检验码
	     
	    SendData(SendBuf, SendBuf.length);

		 
	    //2.返回数据处理   
	    re=CommandEX(ReceiveBuf, msgDataLen);
	    if (re!=OK)
	    {
	    	return re;	 
	    }
	    
	    if (ReceiveBuf[4] != SendBuf[3]) 
	  	{
	  		return ERR; 
	  	}  
	    else if (ReceiveBuf[3] != 0x50)
	    {
	    	return ReceiveBuf[6];
	    }
	    else
	    {
	    	return OK;
	    }
	    	

	}
	
	
//****************************************************************************/		
	//函数名称：RF610_GetHardVersion/RF610_GetHardVersion
	//函数功能：获取读写器固件版本号   
	//函数参数：byte _VerCode[]  存储版本号
	//返回值：0--成功
	//	 小于-100--失败 
	
	public static int RF610_GetHardVersion( byte[] _VerCode)
	{
		 // Copies version bytes from index 6 for msgDataLen[0] - 8 bytes. The total frame is
		 // header count + 5, so this equals the header count minus 3. For example, a count of 10
		 // gives a 15-byte frame and copies 7 bytes from indices 6 to 12, leaving the last two
		 // uncopied; _VerCode must hold that many.
		 byte[] SendBuf=new byte[7];
		 byte[] ReceiveBuf = new byte[100];	
		 int[] msgDataLen = new int[2];	
		 byte i1 = 0;
		 int re = 0;     
					 
		 SendBuf[0]=STX;
		 SendBuf[1]=0;
		 SendBuf[2]=2;
		 // Character literals are used here, so the command byte is '1' and the parameter '0'.
		 SendBuf[3]='1';	   
		 SendBuf[4]='0';
		 SendBuf[5]=ETX;
		 SendBuf[6]=CalXOR(SendBuf, SendBuf.length);//检验码	    
	     
		 SendData(SendBuf,SendBuf.length);
		    
		 re=CommandEX(ReceiveBuf, msgDataLen);
		 if (re!=OK)
		 {
		    return re;
		 }
	      
	    if (ReceiveBuf[4] != SendBuf[3])
	    {
	      return ERR; 
	    }  
	    else if (ReceiveBuf[3] != 0x50)
	    {
	    	return ReceiveBuf[6];
	    }
	    else
	    {			    	
	    	for (i1=0; i1<msgDataLen[0]-8;i1++ ) 
	    	{
	    	   _VerCode[i1] =  ReceiveBuf[i1+6];
	    	}
	    	
	    }
	    
	    return OK;
		  
	}
	
	
//****************************************************************************/			
	
	
//****************************************************************************/	
	///////////////////////////////////////////////////////////////////////////////////////
	//                                                                                   // 
	//                                                                                   //
	//                                                                                   // 
	//                               Mifare Card                                         //
	//                                                                                   // 
	//                                                                                   //
	//                                                                                   // 
	///////////////////////////////////////////////////////////////////////////////////////
	
	
	
	
	////////////////Mifare  S50 Card////////////////////
	
	//函数名称：RF610_S50DetectCard/RF610_S50DetectCard
	//函数功能：检测卡片
	//函数参数：void
	//返回值：0--成功
	//   小于-100--失败，不相等0的错误代码 

	public static int RF610_S50DetectCard()
	{
		  // Sends command 0x3B with parameter 0x30 and no data; success depends only on the 0x50
		  // status, and no payload is read. Every failure inside CommandEX collapses to ERR, so
		  // its specific codes do not reach the caller.
		  byte[] SendBuf=new byte[7];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	 
		  	  
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=2;
		  SendBuf[3]=0x3B;
		  SendBuf[4]=0x30;
		  SendBuf[5]=ETX;		  
		  SendBuf[6]=CalXOR(SendBuf, SendBuf.length);;//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 return OK;
		     }
		  }//end of else		 

	 }
	
	
	//****************************************************************************/

	
	//函数名称：RF610_S50GetCardID/RF610_S50GetCardID
	//函数功能：读卡序列号
	//函数参数：char SNR    卡序列号  存储
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 

	public static int RF610_S50GetCardID(byte[] _CardID)
	{
		  // Uses the same exchange with parameter 0x31. On success it copies four payload bytes
		  // (indices 6 to 9) into _CardID, which must hold at least four.
		  byte[] SendBuf=new byte[7];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	 
		  	  
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=2;
		  SendBuf[3]=0x3B;
		  SendBuf[4]=0x31;
		  SendBuf[5]=ETX;		  
		  SendBuf[6]=CalXOR(SendBuf, SendBuf.length);;//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		         CopyArray(_CardID,0,ReceiveBuf,6,4);
		        
		    	 return OK;
		     }
		  }//end of else		 
		
	}
	
	//****************************************************************************/
	
	//函数名称：RF610_S50LoadSecKey/RF610_S50LoadSecKey
	//函数功能：导入密钥
	//函数参数：byte BlockAddr  目标扇区号  0-15
	//函数参数：byte KEYType    密码类型    0x30-密钥A；0x31-密钥B
	//函数参数：byte KEY[]      密码        6个字节：E.g.“FF FF FF FF FF FF”
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 

	public static int RF610_S50LoadSecKey(byte _BlockAddr, byte _KEYType, byte[] _KEY)
	{
		   // The 10-byte body is the command, parameter 0x32, the sector, the key type and six
		   // bytes from _KEY[0..5]. The sector and key type are range-checked before anything is
		   // sent, and _KEY must hold at least six bytes.
		   byte[] SendBuf=new byte[15];
		   byte[] ReceiveBuf = new byte[100];	
		   int[] msgDataLen = new int[2];	 
			  
		   if((_BlockAddr < 0) || (_BlockAddr > 15)) return Bad_Parameter;	
		   if((_KEYType < 0x30) || (_KEYType >0x31)) return Bad_Parameter;	   
		   
		   SendBuf[0]=STX;
		   SendBuf[1]=0;
		   SendBuf[2]=10;
		   SendBuf[3]=0x3B;
		   SendBuf[4]=0x32;
		   SendBuf[5]=_BlockAddr;	
		   SendBuf[6]=_KEYType;
		   CopyArray(SendBuf,7,_KEY,0,6);
		   SendBuf[13]=ETX;		  
		   SendBuf[14]=CalXOR(SendBuf, SendBuf.length);;//检验码		  
		 
		   SendData(SendBuf, SendBuf.length);		  		 			  
		    
		   if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		   { return ERR; }
		   else 
		   {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 return OK;
		     }
		   }//end of else		 
	}
	
	//****************************************************************************/
	
	//函数名称：RF610_S50ReadBlock/RF610_S50ReadBlock
	//函数功能：读块
	//函数参数：byte SectorAddr  扇区号 0-15
	//函数参数：byte BlockAddr   块号  0-3
	//函数参数：char BlockData   16个字节
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 

	public static int RF610_S50ReadBlock( byte SectorAddr, byte BlockAddr, byte[] _BlockData)
	{
		  // The reader receives one absolute block number, SectorAddr*4 + BlockAddr, so sector 5
		  // block 2 is sent as 22 and sector 15 block 3 as 63. On success, 16 bytes from payload
		  // index 6 go to _BlockData.
		  byte[] SendBuf=new byte[8];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	 
			  
		  if((SectorAddr < 0) || (SectorAddr > 15)) return Bad_Parameter;	
		  if((BlockAddr < 0) || (BlockAddr > 3)) return Bad_Parameter;	   
		   
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=3;
		  SendBuf[3]=0x3B;
		  SendBuf[4]=0x33;
		  SendBuf[5]= (byte)(SectorAddr*4+BlockAddr);;	
		  SendBuf[6]=ETX;		  
		  SendBuf[7]=CalXOR(SendBuf, SendBuf.length);;//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 CopyArray(_BlockData,0,ReceiveBuf,6,16);
		    	 return OK;
		     }
		  }//end of else		
	}
	
	//****************************************************************************/
   	
	//函数名称：RF610_S50WriteBlock/RF610_S50WriteBlock
	//函数功能：写块
	//函数参数：byte SectorAddr  扇区号 0-15
	//函数参数：byte BlockAddr   块号  0-3
	//函数参数：char BlockData   16个字节
	//返回值：0--成功
	//   小于-100--失败，不相等0的错误代码 

	public static int RF610_S50WriteBlock( byte SectorAddr, byte BlockAddr, byte[] _BlockData)
	{
		  // The count of 19 covers the command, parameter 0x34, the block number and 16 data
		  // bytes. The block number is computed as in RF610_S50ReadBlock, and _BlockData must hold
		  // 16 bytes.
		  byte[] SendBuf=new byte[24];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	 
			  
		  if((SectorAddr < 0) || (SectorAddr > 15)) return Bad_Parameter;	
		  if((BlockAddr < 0) || (BlockAddr > 3)) return Bad_Parameter;	   
		   
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=19;
		  SendBuf[3]=0x3B;
		  SendBuf[4]=0x34;
		  SendBuf[5]= (byte)(SectorAddr*4+BlockAddr);
		  CopyArray(SendBuf,6,_BlockData,0,16);
		  SendBuf[22]=ETX;		  
		  SendBuf[23]=CalXOR(SendBuf, SendBuf.length);//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 return OK;
		     }
		  }//end of else		 
	}
	
	//****************************************************************************/
	
	//函数名称：RF610_S50InitValue/RF610_S50InitValue
	//函数功能：初始化数值
	//函数参数：byte SectorAddr  扇区号 0-15
	//函数参数：byte BlockAddr   块号  0-3
	//函数参数：char Data       4个字节
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 

	public static int RF610_S50InitValue( byte SectorAddr, byte BlockAddr, byte[] _Data)
	{
		  // Builds a 16-byte value image after the block number: the four value bytes, their
		  // bitwise inverses, the value again, then the block number, its inverse, the number and
		  // its inverse. For sector 5 block 2 (22 = 0x16), the tail is 16 E9 16 E9.
		  byte[] SendBuf=new byte[24];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	 
		  int i = 0;
		    
		  if((SectorAddr < 0) || (SectorAddr > 15)) return Bad_Parameter;	
		  if((BlockAddr < 0) || (BlockAddr > 3)) return Bad_Parameter;	   
		   
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=19;
		  SendBuf[3]=0x3B;
		  SendBuf[4]=0x35;
		  SendBuf[5]= (byte)(SectorAddr*4+BlockAddr);
		  CopyArray(SendBuf,6,_Data,0,4);
		  // The int cast widens the byte before ~, and the byte cast keeps the low 8 bits, giving
		  // the byte-wise inverse; for example, 0x10 becomes 0xEF.
		  for(i=0; i<4;i++ ) SendBuf[10+i] =(byte)( ~ (int)_Data[i]);   
		  CopyArray(SendBuf,14,_Data,0,4);
		  for(i=0; i<4;i++)
		  {
		   if( i%2 == 0) 
		   {
			SendBuf[18+i] = (byte) (SectorAddr*4+BlockAddr);   
		   }
		   else
		    {
		     SendBuf[18+i] = (byte) (~(SectorAddr*4+BlockAddr));
		   }    
		  }   
		  SendBuf[22]=ETX;		  
		  SendBuf[23]=CalXOR(SendBuf, SendBuf.length);//检验码		  
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 return OK;
		     }
		  }//end of else	
		  
	}
	
	//****************************************************************************/
	
	//函数名称：RF610_S50Increment/RF610_S50Increment
	//函数功能：数值块增值
	//函数参数：byte SectorAddr   扇区号 0-15
	//函数参数：byte   BlockAddr    块号   0-3
	//函数参数：char IncrementValue 要加上的数量  （低字节在前）
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 
	
	public static int RF610_S50Increment(byte SectorAddr, byte BlockAddr, byte[] _Data)
	{
		  // The count of 7 covers the command, parameter 0x36, the block number and four bytes of
		  // _Data, sent in the caller's order. No value comes back; success is only the 0x50
		  // status.
		  byte[] SendBuf=new byte[12];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	
		  
		  if((SectorAddr < 0) || (SectorAddr > 15)) return Bad_Parameter;	
		  if((BlockAddr < 0) || (BlockAddr > 3)) return Bad_Parameter;	   
		   
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=7;
		  SendBuf[3]=0x3B;
		  SendBuf[4]=0x36;
		  SendBuf[5]=(byte) (SectorAddr*4+BlockAddr);
		  CopyArray(SendBuf,6,_Data,0,4);
		  SendBuf[10]=ETX;
		  SendBuf[11]=CalXOR(SendBuf, SendBuf.length);//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 return OK;
		     }
		  }//end of else	
		  

	}
	
	//****************************************************************************/
	
	//函数名称：RF610_S50Decrement/RF610_S50Decrement
	//函数功能：数值块减值
	//函数参数：byte SectorAddr   扇区号 0-15
	//函数参数：byte   BlockAddr    块号   0-3
	//函数参数：char DecrementValue  要减去的数值 （低字节在前）
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 
	
	public static int RF610_S50Decrement( byte SectorAddr, byte BlockAddr, byte[] _Data)
	{

  		  // Uses the same frame as RF610_S50Increment with parameter 0x37; _Data must hold four
  		  // bytes.
  		  byte[] SendBuf=new byte[12];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	
			  
		  if((SectorAddr < 0) || (SectorAddr > 15)) return Bad_Parameter;	
		  if((BlockAddr < 0) || (BlockAddr > 3)) return Bad_Parameter;	   
		   
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=7;
		  SendBuf[3]=0x3B;
		  SendBuf[4]=0x37;
		  SendBuf[5]=(byte) (SectorAddr*4+BlockAddr);
		  CopyArray(SendBuf,6,_Data,0,4);
		  SendBuf[10]=ETX;
		  SendBuf[11]=CalXOR(SendBuf, SendBuf.length);//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 return OK;
		     }
		  }//end of else		
	}
	

	
	//****************************************************************************/
	
	//函数名称：RF610_S50Halt/RF610_S50Halt
	//函数功能：中断卡片
	//函数参数：void
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 
	
	public static int RF610_S50Halt()
	{

		  // Sends parameter 0x38 with no data; the result is status only.
		  byte[] SendBuf=new byte[7];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	 
			  
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=2;
		  SendBuf[3]=0x3B;
		  SendBuf[4]=0x38;
		  SendBuf[5]=ETX;		  
		  SendBuf[6]=CalXOR(SendBuf, SendBuf.length);//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 return OK;
		     }
		  }//end of else		
		
	}

	
	
	////////////////Mifare  S70 Card////////////////////
	
	//函数名称：RF610_S70DetectCard/RF610_S70DetectCard
	//函数功能：检测卡片
	//函数参数：void
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 
	
	public static int RF610_S70DetectCard()
	{

		  // Uses command byte 0x3C instead of 0x3B; otherwise the exchange matches
		  // RF610_S50DetectCard.
		  byte[] SendBuf=new byte[7];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	 
			  
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=2;
		  SendBuf[3]=0x3C;
		  SendBuf[4]=0x30;
		  SendBuf[5]=ETX;		  
		  SendBuf[6]=CalXOR(SendBuf, SendBuf.length);//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 return OK;
		     }
		  }//end of else		
		  

	}
	
	
	//****************************************************************************/
	
	//函数名称：RF610_S70GetCardID/RF610_S70GetCardID
	//函数功能：读卡序列号
	//函数参数：char SNR    卡序列号  存储
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 
	
	public static int RF610_S70GetCardID( byte[] _CardID)
	{

		  // On success, copies four ID bytes from payload index 6.
		  byte[] SendBuf=new byte[7];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	 
			  
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=2;
		  SendBuf[3]=0x3C;
		  SendBuf[4]=0x31;
		  SendBuf[5]=ETX;		  
		  SendBuf[6]=CalXOR(SendBuf, SendBuf.length);//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 CopyArray(_CardID,0,ReceiveBuf,6,4);
		    	 return OK;
		     }
		  }//end of else		
		  
	}
	
	//****************************************************************************/
	
	//函数名称：RF610_S70LoadSecKey/RF610_S70LoadSecKey
	//函数功能：导入密钥
	//函数参数：byte BlockAddr  目标扇区号  0-39
	//函数参数：byTE KEYType    密码类型    0x30-密钥A；0x31-密钥B
	//函数参数：byte KEY[]      密码        6个字节：E.g.“FF FF FF FF FF FF”
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 
	
	public static int RF610_S70LoadSecKey(byte _BlockAddr,byte _KEYType,byte[] _KEY)
	{
		  // Works like the S50 version except that sectors 0–39 are accepted.
		  byte[] SendBuf=new byte[15];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	 
			  
		  if((_BlockAddr < 0) || (_BlockAddr > 39)) return Bad_Parameter;	
		  if((_KEYType < 0x30) || (_KEYType >0x31)) return Bad_Parameter;	   
		   
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=10;
		  SendBuf[3]=0x3C;
		  SendBuf[4]=0x32;
		  SendBuf[5]=_BlockAddr;	
		  SendBuf[6]=_KEYType;
		  CopyArray(SendBuf,7,_KEY,0,6);
		  SendBuf[13]=ETX;		  
		  SendBuf[14]=CalXOR(SendBuf, SendBuf.length);;//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 return OK;
		     }
		  }//end of else		
	}
	
	
	//****************************************************************************/
	
	//函数名称：RF610_S70ReadBlock/RF610_S70ReadBlock
	//函数功能：读块
	//函数参数：byte SectorAddr  扇区号 0-39
	//函数参数：byte BlockAddr   块号  0-3 或 0-15
	//函数参数：char BlockData   16个字节
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 
	
	public static int RF610_S70ReadBlock(byte SectorAddr,byte BlockAddr,byte[] _BlockData)
	{
		  // Sectors 0–31 accept blocks 0–3 and map to SectorAddr*4 + BlockAddr (0–127). Sectors
		  // 32–39 accept blocks 0–15 and start at 128, so sector 33 block 5 is 16 + 128 + 5 = 149
		  // and sector 39 block 15 is 255. The byte cast makes values above 127 negative, but the
		  // bits sent are still 0x80–0xFF.
		  byte[] SendBuf=new byte[8];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	
		  byte Addr = 0;
			  
		  // The 0–15 check here applies to all sectors; the tighter 0–3 limit for sectors up to 31
		  // is applied inside the branch below.
		  if((BlockAddr < 0) || (BlockAddr > 15)) return Bad_Parameter;	
		  if((SectorAddr < 0) || (SectorAddr > 39)) return Bad_Parameter;	  		  
		  if( (SectorAddr >= 0) && (SectorAddr <= 31)){
			  if(BlockAddr > 3)	return Bad_Parameter;;
			  Addr = (byte) (SectorAddr*4+BlockAddr);
		  }else{
			  Addr = (byte) ((SectorAddr-32)*16+128+BlockAddr); 
		  }

		   
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=3;
		  SendBuf[3]=0x3C;
		  SendBuf[4]=0x33;
		  SendBuf[5]=Addr;;	
		  SendBuf[6]=ETX;		  
		  SendBuf[7]=CalXOR(SendBuf, SendBuf.length);;//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 CopyArray(_BlockData,0,ReceiveBuf,6,16);
		    	 return OK;
		     }
		  }//end of else	
		  
	}
	
	//****************************************************************************/
	
	//函数名称：RF610_S70WriteBlock/RF610_S70WriteBlock
	//函数功能：写块
	//函数参数：byte SectorAddr  扇区号 0-39
	//函数参数：byte BlockAddr   块号  0-3 或 0-15
	//函数参数：char BlockData   16个字节
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 
	
	public static int RF610_S70WriteBlock(byte SectorAddr,byte BlockAddr,byte[] _BlockData)
	{
		  // Uses the same address mapping as RF610_S70ReadBlock, with a 19-byte body carrying 16
		  // data bytes.
		  byte[] SendBuf=new byte[24];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	
		  byte Addr = 0;
			  
		  if((BlockAddr < 0) || (BlockAddr > 15)) return Bad_Parameter;	
		  if((SectorAddr < 0) || (SectorAddr > 39)) return Bad_Parameter;	  		  
		  if( (SectorAddr >= 0) && (SectorAddr <= 31)){
			  if(BlockAddr > 3)	return Bad_Parameter;;
			  Addr = (byte) (SectorAddr*4+BlockAddr);
		  }else{
			  Addr = (byte) ((SectorAddr-32)*16+128+BlockAddr); 
		  }
			   
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=19;
		  SendBuf[3]=0x3C;
		  SendBuf[4]=0x34;
		  SendBuf[5]= Addr;	
		  CopyArray(SendBuf,6,_BlockData,0,16);
		  SendBuf[22]=ETX;		  
		  SendBuf[23]=CalXOR(SendBuf, SendBuf.length);//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 return OK;
		     }
		  }//end of else		
		
	}
	

	//****************************************************************************/
	
	//函数名称：RF610_S70InitValue/RF610_S70InitValue
	//函数功能：初始化数值
	//函数参数：byte SectorAddr  扇区号 0-39
	//函数参数：byte BlockAddr   块号  0-3 或 0-15
	//函数参数：char Data       4个字节
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 
	
	public static int RF610_S70InitValue(byte SectorAddr,byte BlockAddr,byte[] _Data)
	{
		  // Builds the same value image as RF610_S50InitValue around the mapped Addr; for example,
		  // Addr 149 (0x95) gives the tail 95 6A 95 6A.
		  byte[] SendBuf=new byte[24];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	
		  byte Addr = 0;
		  int i = 0;
			  
		  if((BlockAddr < 0) || (BlockAddr > 15)) return Bad_Parameter;	
		  if((SectorAddr < 0) || (SectorAddr > 39)) return Bad_Parameter;	  		  
		  if( (SectorAddr >= 0) && (SectorAddr <= 31)){
			  if(BlockAddr > 3)	return Bad_Parameter;;
			  Addr = (byte) (SectorAddr*4+BlockAddr);
		  }else{
			  Addr = (byte) ((SectorAddr-32)*16+128+BlockAddr); 
		  }
		   
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=19;
		  SendBuf[3]=0x3C;
		  SendBuf[4]=0x35;
		  SendBuf[5]= Addr;;
		  CopyArray(SendBuf,6,_Data,0,4);
		  for(i=0; i<4;i++ ) SendBuf[10+i] =(byte)( ~ (int)_Data[i]);   
		  CopyArray(SendBuf,14,_Data,0,4);
		  for(i=0; i<4;i++)
		  {
		   if( i%2 == 0) 
		   {
			SendBuf[18+i] = (byte) (Addr);   
		   }
		   else
		    {
		     SendBuf[18+i] = (byte) (~(Addr));
		   }    
		  }   
		  SendBuf[22]=ETX;		  
		  SendBuf[23]=CalXOR(SendBuf, SendBuf.length);//检验码		  
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 return OK;
		     }
		  }//end of else		
		
	}
	

	//****************************************************************************/
	
	//函数名称：RF610_S70Increment/RF610_S70Increment
	//函数功能：数值块增值
	//函数参数：byte SectorAddr   扇区号 0-39
	//函数参数：byte   BlockAddr    块号   0-3 或 0-15
	//函数参数：char Value          要加上的数量  （低字节在前）
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 
	
	public static int RF610_S70Increment( byte SectorAddr, byte BlockAddr, byte[] _Data)
	{
		  // Sends parameter 0x36 with the mapped address and four value bytes.
		  byte[] SendBuf=new byte[12];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	
		  byte Addr = 0;
			  
		  if((BlockAddr < 0) || (BlockAddr > 15)) return Bad_Parameter;	
		  if((SectorAddr < 0) || (SectorAddr > 39)) return Bad_Parameter;	  		  
		  if( (SectorAddr >= 0) && (SectorAddr <= 31)){
			  if(BlockAddr > 3)	return Bad_Parameter;;
			  Addr = (byte) (SectorAddr*4+BlockAddr);
		  }else{
			  Addr = (byte) ((SectorAddr-32)*16+128+BlockAddr); 
		  }
		   
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=7;
		  SendBuf[3]=0x3C;
		  SendBuf[4]=0x36;
		  SendBuf[5]=Addr;;
		  CopyArray(SendBuf,6,_Data,0,4);
		  SendBuf[10]=ETX;
		  SendBuf[11]=CalXOR(SendBuf, SendBuf.length);//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 return OK;
		     }
		  }//end of else		
		
	}
	
	//****************************************************************************/
	
	//函数名称：RF610_S70Decrement/RF610_S70Decrement
	//函数功能：数值块减值
	//函数参数：byte SectorAddr   扇区号 0-39
	//函数参数：byte   BlockAddr    块号   0-3 或 0-15
	//函数参数：char Value          要减去的数值  （低字节在前）
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 
	
	public static int RF610_S70Decrement( byte SectorAddr, byte BlockAddr, byte[] _Data)
	{
		  // Sends parameter 0x37 with the mapped address and four value bytes.
		  byte[] SendBuf=new byte[12];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	
		  byte Addr = 0;
			  
		  if((BlockAddr < 0) || (BlockAddr > 15)) return Bad_Parameter;	
		  if((SectorAddr < 0) || (SectorAddr > 39)) return Bad_Parameter;	  		  
		  if( (SectorAddr >= 0) && (SectorAddr <= 31)){
			  if(BlockAddr > 3)	return Bad_Parameter;;
			  Addr = (byte) (SectorAddr*4+BlockAddr);
		  }else{
			  Addr = (byte) ((SectorAddr-32)*16+128+BlockAddr); 
		  }		   
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=7;
		  SendBuf[3]=0x3C;
		  SendBuf[4]=0x37;
		  SendBuf[5]=(byte)(Addr);;
		  CopyArray(SendBuf,6,_Data,0,4);
		  SendBuf[10]=ETX;
		  SendBuf[11]=CalXOR(SendBuf, SendBuf.length);//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 return OK;
		     }
		  }//end of else		
		
	}
	
	
	//****************************************************************************/
	
	//函数名称：RF610_S70Halt/RF610_S70Halt
	//函数功能：中断卡片
	//函数参数：void
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 
	
	public static int RF610_S70Halt()
	{

		  // Sends parameter 0x38 with no data.
		  byte[] SendBuf=new byte[7];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	 
			  
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=2;
		  SendBuf[3]=0x3C;
		  SendBuf[4]=0x38;
		  SendBuf[5]=ETX;		  
		  SendBuf[6]=CalXOR(SendBuf, SendBuf.length);//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 return OK;
		     }
		  }//end of else		
		
	}
	
	
	////////////////Mifare  C / UL Card////////////////////
	
	//函数名称：RF610_ULDetectCard/RF610_ULDetectCard
	//函数功能：检测卡片
	//函数参数：void
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 
	
	public static int RF610_ULDetectCard()
	{

		  // Uses command byte 0x3D with parameter 0x30; success is status only.
		  byte[] SendBuf=new byte[7];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	 
			  
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=2;
		  SendBuf[3]=0x3D;
		  SendBuf[4]=0x30;
		  SendBuf[5]=ETX;		  
		  SendBuf[6]=CalXOR(SendBuf, SendBuf.length);//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 return OK;
		     }
		  }//end of else		 
	}
	
	//****************************************************************************/
	
	//函数名称：RF610_ULGetCardID/RF610_ULGetCardID
	//函数功能：读卡序列号
	//函数参数：char SNR    卡序列号  存储
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 
	
	public static int RF610_ULGetCardID( byte[] _CardID)
	{

		  // The ID is seven bytes from payload index 6, so _CardID needs seven elements.
		  byte[] SendBuf=new byte[7];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	 
			  
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=2;
		  SendBuf[3]=0x3D;
		  SendBuf[4]=0x31;
		  SendBuf[5]=ETX;		  
		  SendBuf[6]=CalXOR(SendBuf, SendBuf.length);//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 CopyArray(_CardID,0,ReceiveBuf,6,7);
		    	 return OK;
		     }
		  }//end of else		
		  
					  
	}
	

	//****************************************************************************/
	
	//函数名称：RF610_ULReadBlock/RF610_ULReadBlock
	//函数功能：读块
	//函数参数：byte _Block      块号 0-15
	//函数参数：char BlockData   16个字节
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 
	
	public static int RF610_ULReadBlock( byte _Block, byte[] _BlockData)
	{
		  // Sends the block number 0–15 directly with parameter 0x32, with no sector mapping; 16
		  // bytes come back at index 6.
		  byte[] SendBuf=new byte[8];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	 
			  
		  if((_Block < 0) || (_Block > 15))  return Bad_Parameter;; 
		   
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=3;
		  SendBuf[3]=0x3D;
		  SendBuf[4]=0x32;
		  SendBuf[5]=_Block;	
		  SendBuf[6]=ETX;		  
		  SendBuf[7]=CalXOR(SendBuf, SendBuf.length);;//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 CopyArray(_BlockData,0,ReceiveBuf,6,16);
		    	 return OK;
		     }
		  }//end of else	
		  		 	
	}
	
	//****************************************************************************/
	
	//函数名称：RF610_ULWriteBlock/RF610_ULWriteBlock
	//函数功能：写块
	//函数参数：byte _Block      块号 0-15
	//函数参数：char BlockData   16个字节
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 
	
	public static int RF610_ULWriteBlock( byte _Block, byte[] _BlockData)
	{
		  // Sends parameter 0x33 with the block and 16 data bytes, for a count of 19.
		  byte[] SendBuf=new byte[24];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	 
			  
		  if((_Block < 0) || (_Block > 15))  return Bad_Parameter; 
		   
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=19;
		  SendBuf[3]=0x3D;
		  SendBuf[4]=0x33;
		  SendBuf[5]=_Block;
		  CopyArray(SendBuf,6,_BlockData,0,16);
		  SendBuf[22]=ETX;		  
		  SendBuf[23]=CalXOR(SendBuf, SendBuf.length);//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 return OK;
		     }
		  }//end of else		 
		
	}
	
	
	//****************************************************************************/
	
	//函数名称：RF610_ULHalt/RF610_ULHalt
	//函数功能：中断卡片
	//函数参数：void
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 
	
	public static int RF610_ULHalt()
	{

		  // Sends parameter 0x34 with no data.
		  byte[] SendBuf=new byte[7];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	 
			  
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=2;
		  SendBuf[3]=0x3D;
		  SendBuf[4]=0x34;
		  SendBuf[5]=ETX;		  
		  SendBuf[6]=CalXOR(SendBuf, SendBuf.length);//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 return OK;
		     }
		  }//end of else		
		
	}
	
	
	//****************************************************************************/
	////////////////CPU 卡////////////////////
	
	//函数名称：RF610_CPUCardPowerOn/RF610_CPUCardPowerOn
	//函数功能：复位上电
	//函数参数：byte ATR[]   复位返回复位信息
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 
	
	public static int RF610_CPUCardPowerOn(byte[] szATR)
	{
		  // Sends command 0x47 with parameter 0x30. Because the reply length varies, it copies
		  // msgDataLen[0] - 8 bytes from index 6, which is the header count minus 3; szATR must
		  // hold that many, up to 92 given the 100-byte receive buffer.
		  byte[] SendBuf=new byte[7];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	 
			  
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=2;
		  SendBuf[3]=0x47;
		  SendBuf[4]=0x30;
		  SendBuf[5]=ETX;		  
		  SendBuf[6]=CalXOR(SendBuf, SendBuf.length);//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 CopyArray(szATR,0,ReceiveBuf,6, msgDataLen[0]-8 );
		    	 return OK;
		     }
		  }//end of else		 
		  
	}
	
	
	//****************************************************************************/
	
	//函数名称：RF610_TypeBCardPowerOn/RF610_TypeBCardPowerOn
	//函数功能：B复位上电
	//函数参数：byte ATR[]   复位返回复位信息
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 
	

	public static int RF610_TypeBCardPowerOn(byte[] szATR)
	{

		  // Uses the same copy rule as RF610_CPUCardPowerOn, with command 0x49 and parameter 0x36.
		  byte[] SendBuf=new byte[7];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	 
			  
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=2;
		  SendBuf[3]=0x49;
		  SendBuf[4]=0x36;
		  SendBuf[5]=ETX;		  
		  SendBuf[6]=CalXOR(SendBuf, SendBuf.length);//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 CopyArray(szATR,0,ReceiveBuf,6, msgDataLen[0]-8 );
		    	 return OK;
		     }
		  }//end of else		 
		  
	}
	
	
	//****************************************************************************/
	
	//函数名称：RF610_TypeBCPUAPDU/RF610_TypeBCPUAPDU
	//函数功能：命令交互
	//函数参数：byte SCH  发送指令标识，0点位长度扩展标志
	//函数参数：int _dataLen      发送长度
	//函数参数：byte APDUCMD[] 发送命令
	//函数参数：byte RCH[] 接收卡返回标识，0-接收字节长度扩展标志
	//函数参数：byte ReceData[] 接收数据
	//函数参数：int Recelength[] 接收数据长度
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码
	
	public static int RF610_TypeBCPUAPDU(byte SCH, int _dataLen, byte[] _APDUData, byte[] RCH, byte[] _exData, int[] _exdataLen)
	{

		  // Sends an APDU under command 'I' and parameter '3'. The count is 5 + _dataLen (command,
		  // parameter, SCH, two length bytes and the APDU), so a 19-byte APDU gives a count of 24
		  // and a 29-byte frame. SendBuf holds 300 bytes, so _dataLen can be at most 290.
		  byte[] SendBuf=new byte[300];
		  byte[] ReceiveBuf = new byte[300];	
		  int[] msgDataLen = new int[2];	 

		  int tmpLen = 5+_dataLen;
 	 
		  SendBuf[0]=STX;
		  // Division and remainder split the count into big-endian bytes; for example, 295 becomes
		  // 0x01, 0x27.
		  SendBuf[1]= (byte)( tmpLen / 256 );
		  SendBuf[2]= (byte)( tmpLen % 256 );
		  SendBuf[3]='I';
		  SendBuf[4]='3';
		  SendBuf[5]= SCH;
		  SendBuf[6]= (byte)( _dataLen / 256 );
		  SendBuf[7]= (byte)( _dataLen % 256 );
		  CopyArray(SendBuf,8,_APDUData,0,_dataLen); 
		  SendBuf[8+_dataLen]=ETX;		  
		  // Covers 10 + _dataLen bytes, which includes the zero checksum slot at 9 + _dataLen, so
		  // the result equals the XOR of everything before it.
		  SendBuf[9+_dataLen]=CalXOR(SendBuf, 10 + _dataLen);//检验码		  
		 
		  SendData(SendBuf, 10 + _dataLen);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 // Byte 6 is returned as RCH[0], and the data start one byte later at index 7.
		    	 RCH[0] = ReceiveBuf[6];
		    	 // Masking with 0xFF reads the header as unsigned, which gives the same value as
		    	 // CommandEX's four-branch decode. For example, a count of 6 gives _exdataLen 2,
		    	 // copying indices 7 and 8.
		    	 tmpLen = (ReceiveBuf[1] & 0xFF) * 256 + (ReceiveBuf[2] & 0xFF);
		    	 _exdataLen[0] = tmpLen - 4;
		    	 if (_exdataLen[0] > _exData.length) return Bad_ReceiveData_Len;
		    	 int i1;
		    	 for (i1 = 0; i1<_exdataLen[0];i1++) 
		    	 {
		    		 	_exData[i1]=ReceiveBuf[7+i1];
		    	 }  
		    	 return OK;
		     }
		  }//end of else		
		
	}
	
	
	//****************************************************************************/
	
	//函数名称：RF610_TypeBPowerOff/RF610_TypeBPowerOff
	//函数功能：B断电
	//函数参数：无
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 
	
	public static int RF610_TypeBPowerOff()
	{
		  // Sends command 0x49 with parameter 0x35; the result is status only.
		  byte[] SendBuf=new byte[7];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	 
			  
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=2;
		  SendBuf[3]=0x49;
		  SendBuf[4]=0x35;
		  SendBuf[5]=ETX;		  
		  SendBuf[6]=CalXOR(SendBuf, SendBuf.length);//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 return OK;
		     }
		  }//end of else		 
	}
	
	
	//****************************************************************************/
	
	//函数名称：RF610_GetATQAAndSAK/RF610_GetATQAAndSAK
	//函数功能：获取ATQA和SAK
	//函数参数：byte Atqa[]  2个字节
	//函数参数：byte Sak[]   1个字节
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 
	
	public static int RF610_GetATQAAndSAK(byte[] Atqa,byte[] Sak)
	{

		  // Sends command 0x4A with parameter 0x30. Payload bytes 6–7 go to Atqa and byte 8 to
		  // Sak, so the arrays need two and one elements.
		  byte[] SendBuf=new byte[7];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	 
			  
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=2;
		  SendBuf[3]=0x4A;
		  SendBuf[4]=0x30;
		  SendBuf[5]=ETX;		  
		  SendBuf[6]=CalXOR(SendBuf, SendBuf.length);//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 CopyArray(Atqa,0,ReceiveBuf,6,2);
		    	 CopyArray(Sak,0,ReceiveBuf,8,1);
		    	 return OK;
		     }
		  }//end of else		 
		  

	}
	
	
	
	//****************************************************************************/
	
	//函数名称：RF610_CPUAPDU/RF610_CPUAPDU
	//函数功能：命令交互
	//函数参数：byte SCH  发送指令标识，0点位长度扩展标志  
	//函数参数：int _dataLen      发送长度 
	//函数参数：byte APDUCMD[] 发送命令
	//函数参数：byte RCH[] 接收卡返回标识，0-接收字节长度扩展标志 
	//函数参数：byte ReceData[] 接收数据
	//函数参数：int Recelength[] 接收数据长度
	//返回值：0--成功
	//   小于-100--失败，不相等0的错误代码
	
	public static int RF610_CPUAPDU(byte SCH, int _dataLen, byte[] _APDUData, byte[] RCH, byte[] _exData, int[] _exdataLen)
	{

		  // Uses the same frame and reply handling as RF610_TypeBCPUAPDU but with command 'G'.
		  // RF610_SelectPSE and the other helpers further down call it with SCH 0.
		  byte[] SendBuf=new byte[300];
		  byte[] ReceiveBuf = new byte[300];	
		  int[] msgDataLen = new int[2];	 

		  int tmpLen = 5+_dataLen;
 	 
		  SendBuf[0]=STX;
		  SendBuf[1]= (byte)( tmpLen / 256 );
		  SendBuf[2]= (byte)( tmpLen % 256 );
		  SendBuf[3]='G';
		  SendBuf[4]='3';
		  SendBuf[5]= SCH;
		  SendBuf[6]= (byte)( _dataLen / 256 );
		  SendBuf[7]= (byte)( _dataLen % 256 );
		  
		  CopyArray(SendBuf,8,_APDUData,0,_dataLen);
		 
		  SendBuf[8+_dataLen]=ETX;		  
		  SendBuf[9+_dataLen]=CalXOR(SendBuf, 10 + _dataLen);//检验码		  
		 
		  SendData(SendBuf, 10 + _dataLen);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 RCH[0] = ReceiveBuf[6];
		    	 tmpLen = (ReceiveBuf[1] & 0xFF) * 256 + (ReceiveBuf[2] & 0xFF);
		    	 _exdataLen[0] = tmpLen - 4;
		    	 // A payload longer than the caller's buffer is rejected before any byte is
		    	 // copied, and _exdataLen[0] then already holds the oversized length.
		    	 if (_exdataLen[0] > _exData.length) return Bad_ReceiveData_Len;
		    	 
		    	 int i1;
		    	 for (i1 = 0; i1<_exdataLen[0];i1++) 
		    	 {
		    		 	_exData[i1]=ReceiveBuf[7+i1];
		    	 }  
		    	 
		    	 return OK;
		     }
		  }//end of else		 		  		
	}
	
	
	
	////////////////SAM 卡////////////////////
	
	//函数名称：RF610_SAMCardPowerOn/RF610_SAMCardPowerOn
	//函数功能：SAM复位上电
	//函数参数：byte SN[] SAM卡通道，01-第一个卡座，02-第二个卡座
	//函数参数：char SIMTYPE[2] IC卡类型
	//函数参数：char ReceData[250] 复位ATR信息
	//函数参数：int Recelength 接收数据长度
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码
	
	public synchronized int RF610_SAMCardPowerOn(byte SN,byte[] _SIMTYPE, byte[] _exData, int[] _exdataLen)
	{
		  // Unlike the static methods, the SAM methods are synchronized instance methods, so they
		  // need an RF610_Serial object and lock on it while using the same static port. This one
		  // sends command 0x3A, parameter 0x30 and slot SN. A status other than 0x50 takes the
		  // reader's code from byte 7, not 6. On success, byte 7 is the type, byte 8 the ATR
		  // length, and the ATR follows from byte 9.
		  byte[] SendBuf=new byte[8];
		  byte[] ReceiveBuf = new byte[1024];	
		  int[] msgDataLen = new int[2];
			  
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=3;
		  SendBuf[3]=0x3A;
		  SendBuf[4]=0x30;
		  SendBuf[5]=SN;
		  SendBuf[6]=ETX;		  
		  SendBuf[7]=CalXOR(SendBuf, SendBuf.length);//检验码		  
		 
		  SendData(SendBuf, 8);		  		 			  
		  
		  //得到数据
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[7];
		     }
		     else
		     {
		    	  
	    		 _SIMTYPE[0] = ReceiveBuf[7];
		    	// The mask reads the length byte as unsigned for the size check, so 0xC8 counts as
		    	// 200. CopyArray applies the matching +256 lift to the signed value passed to it.
		    	if ((ReceiveBuf[8] & 0xFF) > _exData.length) return Bad_ReceiveData_Len;
		    	_exdataLen[0] = ReceiveBuf[8];
		    	 CopyArray(_exData,0,ReceiveBuf,9,ReceiveBuf[8]);
		    	 return OK;
		     }
		  }//end of else				  
	}
	
	
	//****************************************************************************/
	
	//函数名称：RF610_SAMPowerOff/RF610_SAMPowerOff
	//函数功能：SAM断电
	//函数参数：byte SN[] SAM卡通道，01-第一个卡座，02-第二个卡座
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码
	
	public synchronized int RF610_SAMPowerOff(byte SN)
	{
		// Sends parameter 0x35 with slot SN. The result is status only, with the error code read
		// from byte 7 as in the power-on method.
		byte[] SendBuf=new byte[8];
		byte[] ReceiveBuf = new byte[1024];	
		int[] msgDataLen = new int[2];
		  
		SendBuf[0]=STX;
		SendBuf[1]=0;
		SendBuf[2]=3;
		SendBuf[3]=0x3A;
		SendBuf[4]=0x35;
		SendBuf[5]=SN;
		SendBuf[6]=ETX;		  
		SendBuf[7]=CalXOR(SendBuf, SendBuf.length);//检验码		  
		 
		SendData(SendBuf, 8);		  		 			  
		  
		//得到数据
		if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		{ return ERR; }
		else 
		{  
			if (ReceiveBuf[4] != SendBuf[3])
			{
				return ERR; 
			}		  
			else if (ReceiveBuf[3] != 0x50) 
			{  
				return ReceiveBuf[7];
			}
			else
			{
				return OK;
			}
		}//end of else			  	  		
	}
	

	//****************************************************************************/
	
	//函数名称：RF610_SAMAPDU/RF610_SAMAPDU
	//函数功能：SAM命令交互
	//函数参数：byte SN[] SAM卡通道，01-第一个卡座，02-第二个卡座
	//函数参数：int APDULength 发送数据长度
	//函数参数：char APDUCMD[1024] 发送命令数据
	//函数参数：char ReceData[1024] 接收数据
	//函数参数：int Recelength 接收数据长度
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码	
	
	public synchronized int RF610_SAMAPDU(byte SN, int _dataLen, byte[] _APDUData, byte[] _exData, int[] _exdataLen)
	{
		 
		// Uses the frame of RF610_CPUAPDU with command 0x3A, parameter 0x32 and the slot byte in
		// place of SCH. SendBuf is 1024 bytes, so _dataLen may reach 1014. The reply carries its
		// own big-endian data length at bytes 7–8, with the data from byte 9.
		byte[] SendBuf=new byte[1024];
		byte[] ReceiveBuf = new byte[1024];	
		int[] msgDataLen = new int[2];
		  
		int tmpLen = 5+_dataLen;
	 	 
		SendBuf[0]=STX;
		SendBuf[1]= (byte)( tmpLen / 256 );
		SendBuf[2]= (byte)( tmpLen % 256 );
		SendBuf[3]=0x3A;
		SendBuf[4]=0x32;
		SendBuf[5]=SN;
		SendBuf[6]= (byte)( _dataLen / 256 );
		SendBuf[7]= (byte)( _dataLen % 256 );
		  
		CopyArray(SendBuf,8,_APDUData,0,_dataLen);
		 
		SendBuf[8+_dataLen]=ETX;		  
		// Covers 9 + _dataLen bytes, stopping just before the checksum slot. Because that slot is
		// still zero, the value matches the 10 + _dataLen span the other APDU methods use.
		SendBuf[9+_dataLen]=CalXOR(SendBuf, 9 + _dataLen);//检验码		  
		 
		SendData(SendBuf, 10 + _dataLen);		  		 			  
		    
		//得到数据	
		if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		{ return ERR; }
		else 
		{  
		    if (ReceiveBuf[4] != SendBuf[3])
		    {
		    	return ERR; 
		    }		  
		    else if (ReceiveBuf[3] != 0x50) 
		    {  
			     return ReceiveBuf[7];
		    }
		    else
		    {
		    	
		    	// Uses the same four-way unsigned decode as CommandEX, without the +2; for
		    	// example, 0x00 0x0A copies 10 bytes from indices 9 to 18.
		    	if( (ReceiveBuf[7] < 0) && (ReceiveBuf[8] >= 0))
				{
		    		tmpLen = (ReceiveBuf[7]+256) * 256 + ReceiveBuf[8];
				}					
				if( (ReceiveBuf[7] >= 0) && (ReceiveBuf[8] < 0))
				{
					tmpLen = ReceiveBuf[7]* 256 + (ReceiveBuf[8]+256);
				}					
				if( (ReceiveBuf[7] < 0) && (ReceiveBuf[8] < 0))
				{
					tmpLen = (ReceiveBuf[7]+256) * 256 + (ReceiveBuf[8]+256);
				}					
				if( (ReceiveBuf[7] >= 0) && (ReceiveBuf[8] >= 0))
				{
					tmpLen = ReceiveBuf[7]* 256 + ReceiveBuf[8];
				}		    	
		    	 
		    	 
		    	// The 9 + tmpLen check keeps the copy inside the 1024-byte receive buffer, and the
		    	// second check keeps it inside _exData.
		    	if ((9 + tmpLen > ReceiveBuf.length) || (tmpLen > _exData.length)) return Bad_ReceiveData_Len;
		    	_exdataLen[0] = tmpLen;
		    	CopyArray(_exData,0,ReceiveBuf,9,tmpLen);
		    	 return OK;
		    }
		}//end of else			  	 
				 
	}
	
//****************************************************************************/示例代码
	///////////////////////////////////////////////////////////////////////////////////////
	//                                                                                   // 
	//                                                                                   //
	//                                                                                   // 
	//                                  IC Card                                          //
	//                                                                                   // 
	//                                                                                   //
	//                                                                                   // 
	//
	/////////////////////////////////////////////////////////////////////////////////////// 

	//函数名称：RF610_ReadIDCardNum/RF610_ReadIDCardNum
	//函数功能：读卡序列号
	//函数参数：char SNR    卡序列号  存储
	//返回值：0--成功
	//  小于-100--失败，不相等0的错误代码 
	
	public static int RF610_ReadIDCardNum( byte[] _CardID)
	{

		  // Sends command 0x48 with parameter 0x30; on success, five ID bytes from index 6 go to
		  // _CardID.
		  byte[] SendBuf=new byte[7];
		  byte[] ReceiveBuf = new byte[100];	
		  int[] msgDataLen = new int[2];	 
			  
		  SendBuf[0]=STX;
		  SendBuf[1]=0;
		  SendBuf[2]=2;
		  SendBuf[3]=0x48;
		  SendBuf[4]=0x30;
		  SendBuf[5]=ETX;		  
		  SendBuf[6]=CalXOR(SendBuf, SendBuf.length);//检验码		  
		 
		  SendData(SendBuf, SendBuf.length);		  		 			  
		    
		  if (CommandEX(ReceiveBuf,msgDataLen)!=OK) 
		  { return ERR; }
		  else 
		  {  
		     if (ReceiveBuf[4] != SendBuf[3])
		     {
		    	 return ERR; 
		     }		  
		     else if (ReceiveBuf[3] != 0x50) 
		     {  
			     return ReceiveBuf[6];
		     }
		     else
		     {
		    	 CopyArray(_CardID,0,ReceiveBuf,6,5);
		    	 return OK;
		     }
		  }//end of else		
		  
	}
	
	
	
	//选择目录
	public static int RF610_SelectPSE()
	{
		// Sends a fixed 19-byte APDU: five header bytes ending in 0x0E, which equals the count of
		// the 14 bytes after them. The response data are not returned; only whether the response
		// ended in 0x90 0x00 is reported.
		byte[] SendApdu=new byte[100];	
		byte[] RecvApdu=new byte[1024];	
		int nRet = OK;
		byte[] RCH=new byte[2];
		int[]	length=new int[2];
		
		SendApdu[0]=0x00;
		SendApdu[1]=(byte)0xA4;
		SendApdu[2]=0x04;
		SendApdu[3]=0x00;
		SendApdu[4]=0x0E;
	 
		SendApdu[5]=0x31;
		SendApdu[6]=0x50;
		SendApdu[7]=0x41;
		SendApdu[8]=0x59;
		SendApdu[9]=0x2E;
	 
		SendApdu[10]=0x53;
		SendApdu[11]=0x59;
		SendApdu[12]=0x53;
		SendApdu[13]=0x2E;
		SendApdu[14]=0x44;
	 
		SendApdu[15]=0x44;
		SendApdu[16]=0x46;
		SendApdu[17]=0x30;
		SendApdu[18]=0x31;
		//选择目录
		nRet=RF610_CPUAPDU((byte)0,19,SendApdu,RCH,RecvApdu,length);
		if(nRet==OK)
		{
			// Success requires the last two response bytes to be 0x90 and 0x00. The first is
			// signed, so 0x90 arrives as -112, and -112 + 256 = 144 = 0x90; any non-negative byte
			// fails the test.
			if (((RecvApdu[length[0]-2]+256)==0x90)&&(RecvApdu[length[0]-1]==0x00))
			{
				  return OK;
			}
			else
			{
				return ERR;//NG
			}
		} 
		else
		{
			return nRet;
		}	 	 
		  
	}
	
	//读目录文件
	public static int RF610_ReadPSEDirFile()
	{
		// Sends a fixed five-byte APDU and reports only whether the response ended in 0x90 0x00.
		byte[] SendApdu=new byte[100];	
		byte[] RecvApdu=new byte[1024];	
		int nRet = OK;
		byte[] RCH=new byte[2];
		int[]	length=new int[2];
		
	    
		SendApdu[0]=0x00;
		SendApdu[1]=(byte)0xB2;
		SendApdu[2]=0x01;
		SendApdu[3]=0x0C;
		SendApdu[4]=0x00;

		nRet=RF610_CPUAPDU((byte)0,5,SendApdu,RCH,RecvApdu,length);
		if(nRet==OK)
		{
			if (((RecvApdu[length[0]-2]+256)==0x90)&&(RecvApdu[length[0]-1]==0x00))
			{
				return OK;//OK
			}
			else
			{
				return ERR;//NG
			}
		} 
		else
		{
			return nRet;
		}	  
		  
	}
	
	//选择ADF文件
	public static int RF610_SelectADFFile()
	{
		// Sends a 13-byte APDU whose five header bytes end in 0x08, the count of the eight bytes
		// after them; it applies the same 0x90 0x00 check.
		byte[] SendApdu=new byte[100];	
		byte[] RecvApdu=new byte[1024];	
		int nRet = OK;
		byte[] RCH=new byte[2];
		int[]	length=new int[2];
		
		
		SendApdu[0]=0x00;
		SendApdu[1]=(byte)0xA4;
		SendApdu[2]=0x04;
		SendApdu[3]=0x00;
		SendApdu[4]=0x08;
	 
		SendApdu[5]=(byte)0xA0;
		SendApdu[6]=0x00;
		SendApdu[7]=0x00;
		SendApdu[8]=0x03;
		SendApdu[9]=0x33;
		SendApdu[10]=0x01;
		SendApdu[11]=0x01;
		SendApdu[12]=0x01;
		nRet=RF610_CPUAPDU((byte)0,13,SendApdu,RCH,RecvApdu,length);
		if(nRet==OK)
		{
			if (((RecvApdu[length[0]-2]+256)==0x90)&&(RecvApdu[length[0]-1]==0x00))
			{
				return OK;//OK
			}
			else
			{
				return ERR;//NG
			}
		} 
		else
		{
			return nRet;
		}	 	  	  
		  
	}
	
	//读记录文件
	public static int RF610_ReadRecordFile(int[] length,byte[] ICCard)
	{
		// Sends the same five-byte APDU as RF610_ReadPSEDirFile, then finds the first 0x57 byte,
		// which the code treats as the track marker; the byte after it is the field length, and
		// the field bytes follow. Bytes are copied into ICCard until one has high nibble 0xD (not
		// copied) or low nibble 0xD (copied and counted as one). length[0] counts nibbles, so 0x62
		// 0x25 0x8D gives 2 + 2 + 1 = 5 and 0x12 0xD3 gives 2.
		int nRet = OK;
		int i=0,j=0;
		byte[] APDUCMD=new byte[7];
		byte[] ReceData=new byte[200];
		int[] Recelength=new int[2];
		byte[] RCH=new byte[2];
		
		
		int flag = -1;
		
		APDUCMD[0]=0x00;
		APDUCMD[1]=(byte)0xB2;
		APDUCMD[2]=0x01;
		APDUCMD[3]=0x0C;
		APDUCMD[4]=0x00;
	
		nRet=RF610_CPUAPDU((byte)0,5,APDUCMD,RCH,ReceData,Recelength);
		if(nRet==OK)
		{
			if (((ReceData[Recelength[0]-2]+256)==0x90)&&(ReceData[Recelength[0]-1]==0x00))
			{
				
				//找磁道标志
				for(i=0;i<Recelength[0]-1;i++)
				{
					// The scan stops one byte short of the end, so a found marker always has a
					// length byte after it.
					if(ReceData[i]==0x57)
					{
						flag=i;
						break;
					}
				}
				if (flag < 0) return ERR;//无磁道标志
				// len is a signed byte, so a field length of 0x80 or more is negative and the loop
				// copies nothing.
				byte len=ReceData[flag+1];
				for(i=0;i<len;i++)
				{
					
					// The high-nibble test comes first, so a byte such as 0xDD stops the copy
					// without being stored.
					if((ReceData[flag+2+i]&0xF0)==0xD0)
					{
						break;
					} 
					else if( (ReceData[flag+2+i]&0x0F) == 0x0D) {
						
						ICCard[i]=ReceData[flag+2+i]; 
						j+=1;
						break;
					}else
					{
						ICCard[i]=ReceData[flag+2+i];
						j+=2;
					} 
				}  
				
				length[0]=j;
				return OK;//OK
			}
			else
			{
				return ERR;//NG
			}
		}
		else
		{
			return nRet;
		}
	}
	
	 
	
	//GPO命令
	public static int RF610_GPOCMD()
	{
		// Sends a fixed 16-byte APDU whose five header bytes end in 0x0B, the count of the eleven
		// bytes after them. Unlike the other helpers, it accepts any response status and checks
		// only the exchange result.
		byte[] SendApdu=new byte[100];	
		byte[] RecvApdu=new byte[1024];	
		int nRet = OK;
		byte[] RCH=new byte[2];
		int[]	length=new int[2];
		
		SendApdu[0]=(byte)0x80;
		SendApdu[1]=(byte)0xA8;
		SendApdu[2]=0x00;
		SendApdu[3]=0x00;
		SendApdu[4]=0x0B;
	 
		SendApdu[5]=(byte)0x83;
		SendApdu[6]=0x09;
		SendApdu[7]=0x01;
		SendApdu[8]=0x00;
		SendApdu[9]=0x00;
		SendApdu[10]=0x00;
		SendApdu[11]=0x00;
	 
		SendApdu[12]=0x04;
		SendApdu[13]=0x00;
		SendApdu[14]=0x01;
		SendApdu[15]=0x56;
		nRet=RF610_CPUAPDU((byte)0,16,SendApdu,RCH,RecvApdu,length);
		if(nRet==OK)
		{
			return OK;//OK
		}
		else
		{
			return nRet;
		}	  
		
	}
	
	//country universal : 外国银行卡 or 国内银行卡
	public static int RF610_ReadICCardNum(int[] length, byte[] ICCard)
	{
		// Runs the card steps in a fixed order: RF610_CPUCardPowerOn, RF610_SelectPSE,
		// RF610_SelectADFFile, RF610_GPOCMD, then RF610_ReadRecordFile. It stops at the first
		// non-OK result and returns it. An 80 ms pause comes before each step after power-on. The
		// ATR is read into a 200-byte local and then ignored, and if power-on fails no APDU is
		// sent.
		byte[] ReceData=new byte[200];	
		
		int nRet=OK;
		
		nRet=RF610_CPUCardPowerOn(ReceData);//复位
		if(nRet==OK)
		{
		 
			try {
				
				Thread.sleep(80);
			} catch (InterruptedException e) {							
				e.printStackTrace();
			}	 
			nRet=RF610_SelectPSE();		 //选择目录
			if (nRet!=OK)
			{
				return nRet;
			}
			try {				
				Thread.sleep(80);
			} catch (InterruptedException e) {							
				e.printStackTrace();
			}		 
			
			nRet=RF610_SelectADFFile(); //选择ADF文件
			if (nRet!=OK)
			{
				return nRet;
			}
			
			try {				
				Thread.sleep(80);
			} catch (InterruptedException e) {							
				e.printStackTrace();
			}	 
			
			nRet=RF610_GPOCMD();      	//GPO命令
			if (nRet!=OK)
			{
				return nRet;
			}
			
			try {	 
				Thread.sleep(80);
			} catch (InterruptedException e) {							
				e.printStackTrace();
			}	 			
			 
			nRet=RF610_ReadRecordFile(length,ICCard); 	//读记录文件
			if (nRet!=OK)
			{
				return nRet;
			} 
			
			 
		}//if RF610_CPUCardPowerOn
		
		 
		
		return nRet;
	}
	
 
//****************************************************************************/
	
	//函数名称：RF610_ErrorCode/RF610_ErrorCode
	//函数功能：错误代码转换
	//函数参数：int ErrorCode  错误代码
	//函数参数：int LanguageFlag  地区标志，zhongguo-0 waiguo-1   RF610_ErrorCode(int ErrorCode,int LanguageFlag);
	//返回值：字符串 错误的描述信息
	
	public static String ErrorCode(int Error_Code,int LanguageFlag)
	{
	  // A LanguageFlag of 0 selects the Chinese table, and any other value selects the English
	  // one. Only the English table has a default, so with flag 0 an unlisted code returns an
	  // empty string, as do -999 and -998. Codes such as -11 from CommandEX's NAK path have no
	  // entry in either table.
	  String str="";
	  
	  if (LanguageFlag==0)
	  {
	    switch(Error_Code)
	    {
	      case -999:str="";break;
	      case -998:str="";break;
	      case -200:str="参数错误";break;
	      case -122:str="无权限操作串口";break;	
	      case -121:str="STX验证错误";break;
	      case -120:str="ACK验证错误";break;
	      case -107:str="串口写入多个字节错误";break;	
	      case -106:str="串口写入单个字节错误";break;
	      case -105:str="串口关闭错误";break;
	      case -104:str="串口读取数据长度错误";break;
	      case -103:str="串口读取数据错误";break;
	      case -102:str="串口参数设置错误";break;
	      case -101:  str="串口打开错误";break;
	      case -3:    str="进卡超时";break;
	      case -1:    str="一般错误";break;
	      case  0:    str="未定义的命令";break;
	      case  1:    str="命令参数错误";break;
	      case  2:    str="命令数据错误";break;
	      case  3:    str="命令不能执行";break;
	      case  4:    str="命令执行失败";break;
	      case  5:    str="电源错误，过高>13v";break;
	      case  6:    str="电源错误，过低<10v";break;
	      case  7:    str="主电源过低或不存在";break;
	      case  8:    str="传感器异常";break;
	      case 10:    str="卡片堵塞";break;
	      case 11:    str="打开闸门失败";break;
	      case 12:    str="卡片异常，有长卡";break;
	      case 13:    str="卡片异常，有短卡";break;
	      case 14:    str="后进卡超时";break;
	      case 33:    str="CPU卡复位失败";break;
	      case 34:    str="T=0的CPU卡片命令执行失败";break;
	      case 35:    str="T=1的CPU卡片容量请求失败";break;
	      case 36:    str="T=1的CPU卡片命令执行失败";break;
	      case 48:    str="SAM卡片复位失败";break;
	      case 49:    str="T=0的SAM卡命令执行失败";break;
	      case 50:    str="T=1的SAM卡容量请求失败";break;
	      case 51:    str="T=1的SAM卡命令执行失败";break;
	      case 64:    str="射频卡位置无卡,射频卡的操作命令不能执行"; break;
	      case 65:    str="寻卡失败";break;
	      case 66:    str="读序列号失败";break;
	      case 67:    str="验证密码错误";break;
	      case 68:    str="选择卡片错误";break;
	      case 69:    str="读数据失败";break;
	      case 70:    str="写数据失败";break;
	      case 73:    str="增值失败";break;
	      case 74:    str="减值失败";break;
	      case 80:    str="IC卡位置无卡片，IC卡命令不能执行";break;
	      case 81:    str="AT24系列卡读数据失败";break;
	      case 82:    str="AT24系列卡写数据失败";break;
	      case 83:    str="AT45DB041卡片复位失败";break;
	      case 86:    str="AT88S1608卡片复位失败";break;
	      case 87:    str="AT88S1608卡片密码校验错误";break; 
	      case 88:    str="AT88S1608卡片读数据错误";break;
	      case 89:    str="AT88S1608卡片写数据错误";break;
	      case 90:    str="AT88S1608卡片写熔丝错误";break;
	      case 91:    str="AT88S1608卡片初始化认证错误";break;
	      case 92:    str="AT88S1608卡片校验认证错误"; break;
	      case 93:    str="AT88S102卡片复位错误";break;
	      case 94:    str="AT88S102卡片校验密码错误";break;
	      case 95:    str="AT88S102卡片报销";break;
	      case 96:    str="AT88S102擦拭操作失败";break;
	      case 97:    str="AT88S102写操作失败";break;
	      case 98:    str="AT88S102设置密码错误";break;
	      case 99:    str="AT88S1604复位错误";break;
	      case 100:    str="AT88S1604校验密码错误";break;
	      case 101:    str="AT88S1604卡片报销";break;
	      case 102:   str="AT88S1604擦除错误";break;
	      case 103:    str="AT88S1604写错误";break;
	      case 104:    str="AT88S1604读错误";break;
	      case 105:    str="SLE4442复位错误";break;
	      case 106:    str="SLE4442卡片报销";break;
	      case 107:    str="SLE4442卡片密码错误";break;
	      case 112:    str="SLE4428复位失败";break;
	      case 113:    str="SLE4428卡片报销";break;
	      case 114:    str="SLE4428卡片密码校验错误";break; 
	      case 115:    str="SLE4428设置密码错误";break;
	      case 128:    str="卡片离开射频位置";break;
	      case 129:    str="卡片不支持CID";break;
	     }// end of switch
	    /***********************************************************************************/
	  }//end of if
	  else
	  {
	    switch(Error_Code)
	    { 
	      case -200:    str="Bad Parameter";break;
	      case -122:    str="Have No Right Option Serial";break;
	      case -121:    str="STX Check Error";break;
	      case -120:    str="ACK Check Error";break;
	      case -107:    str="Write data Error";break;
	      case -106:    str="Write one byte Error";break;
	      case -105:    str="Close Serial Error";break;
	      case -104:    str="Read Data length Error";break;
	      case -103:    str="Read Data Error";break;
	      case -102:    str="Set Serial Parameter Error";break;
	      case -101:    str="Open Serial Error";break;
	      case  -1:   str="Parameter Error";break;
	      case  0:    str="Undefine Command";break;
	      case  1:    str="Command Parameter Error";break;
	      case  2:    str="Command Data Error";break;
	      case  3:    str="Command Do not Excute";break;
	      case  4:    str="Command Excute Failed";break;
	      case  5:    str="Power Error, Vlotage is exceed 13V";break;
	      case  6:    str="Power Error, Vlotage is less than 10V";break;
	      case  7:    str="Main Power is too low or not exist";break;
	      case  8:    str="Sensor Error";break;
	      case 10:    str="Card jam";break;
	      case 11:    str="Open the valve failure";break;
	      case 12:    str="Card Error,have long Card";break;
	      case 13:    str="Card Error,have short Card";break;
	      case 14:    str="Back Enter Card TimeOut";break;
	      case 33:    str="CPU Card Reset Failed";break;
	      case 34:    str="T=0 CPU Card Command Excute Failed";break;
	      case 35:    str="T=1 CPU Card request Memory Failed";break;
	      case 36:    str="T=1 CPU Card Command Excute Failed";break;
	      case 48:    str="SAM Card Reset Failed";break;
	      case 49:    str="T=0 SAM Card Command Excute Failed";break;
	      case 50:    str="T=1 SAM Card request Memory Failed";break;
	      case 51:    str="T=1 SAM Card Command Excute Failed";break;
	      case 64:    str="No Card in RF Position,RF Option Command  Do not Excute";break;
	      case 65:    str="Detect Card Failed";break;
	      case 66:    str="Get Card ID Failed";break;
	      case 67:    str="Verify PassWord Failed";break; 
	      case 68:    str="Choose Card Error";break;
	      case 69:    str="Read Data Failed";break;
	      case 70:    str="Write Data Failed";break;
	      case 73:    str="Increase Value Failed";break;
	      case 74:    str="Decrease Value Failed";break;
	      case 80:    str="IC Card Position have no Card，IC Card Command Do not Excute";break;
	      case 81:    str="AT24 Type Card Read Data Failed";break;
	      case 82:    str="AT24 Type Card Write Data Failed";break;
	      case 83:    str="AT45DB041 Card Reset Failed";break;
	      case 86:    str="AT88S1608 Card Reset Failed";break;
	      case 87:    str="AT88S1608 Card Verify PassWord Error";break;
	      case 88:    str="AT88S1608 Card Read Data Error";break;
	      case 89:    str="AT88S1608 Card Write Data Error";break;
	      case 90:    str="AT88S1608 Card Write Fuse Error";break;
	      case 91:    str="AT88S1608 Card Initialization Verify Error";break;
	      case 92:    str="AT88S1608 Card Verify Authentication Error"; break;
	      case 93:    str="AT88S102 Card Reset Error";break;
	      case 94:    str="AT88S102 Card Verify PassWord Error";break;
	      case 95:    str="AT88S102 Card Damage";break;
	      case 96:    str="AT88S102 Card Erase Option Failed";break;
	      case 97:    str="AT88S102 Card Write Option Failed";break;
	      case 98:    str="AT88S102 Card Set PassWord Error";break;
	      case 99:    str="AT88S1604 Card Reset Error";break;
	      case 100:    str="AT88S1604 Card Verify PassWord Error";break;
	      case 101:    str="AT88S1604 Card Damage";break;
	      case 102:   str="AT88S1604 Card Erase Option Failed";break;
	      case 103:    str="AT88S1604 Card Write Option Failed";break;
	      case 104:    str="AT88S1604 Card Read Option Failed";break;
	      case 105:    str="SLE4442 Card Reset Error";break;
	      case 106:    str="SLE4442 Card Damage";break;
	      case 107:    str="SLE4442 Card PassWord Error";break;
	      case 112:    str="SLE4428 Card Reset Error";break;
	      case 113:    str="SLE4428 Card Damage";break;
	      case 114:    str="SLE4428 Card Verify PassWord Error";break;
	      case 115:    str="SLE4428 Card Set PassWord Error";break;
	      case 128:    str="Card leave RF Position";break;
	      case 129:    str="No Suuport CID";break;
	      default: str="Undefine Error Code";break;
	    }
	    /***********************************************************************************/	    
	   }//end of else
	  
	  return str;
	}//End of RF610_ErrorCode

}
