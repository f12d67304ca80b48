/*
 * Drives a USB card reader through two bulk endpoints: every command is a frame of STX, a two-byte
 * big-endian payload length, the payload, ETX and an XOR check byte, and SendAndRecvData carries
 * it out as send, ACK, ENQ and reply. RF610_USB_OpenRU must succeed first, because it stores the
 * connection and endpoints in static fields that every command reads; RF610_USB_CloseRU clears the
 * connection. Public commands cover reader control, sector/block memory cards (S50, S70, UL), CPU
 * and type-B cards, SAM slots and raw APDU exchange, each framing its parameters, checking the
 * echoed command byte and mapping a non-success status byte to a positive return code. A
 * package-private chain built on the CPU APDU call selects a payment application, runs GET
 * PROCESSING OPTIONS, reads records, requests a cryptogram and assembles field 55, passing results
 * between steps in static fields, so the steps must run in that order. ErrorCode turns any
 * returned number into Chinese or English text.
 */
package TeltaTix;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.text.format.Time;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;

	/**
	 * Every public method is synchronized on the instance, but the connection, endpoints and
	 * transaction buffers are static, so all instances share them while each instance has its own
	 * lock; calls made through two different instances are not serialized against each other.
	 */
	public class RF610_USB {

		/**
		 * OK is the only success value. ERR (-1) is also the value FindTagValue returns when a tag
		 * is not found and the value command methods return when the reply does not echo the
		 * command byte, so a caller cannot tell these cases apart by number.
		 */
		static int OK 									= 0;
		static int ERR 									= -1;
		/**
		 * STX opens every frame in both directions and is checked on receive. ETX is declared as
		 * an int, so every place that stores it in a frame narrows it with (byte).
		 */
		static byte STX									= 0x02;
		static int ETX 									= 0x03;
		/**
		 * Negative transport and setup codes. ErrorCode translates each one by its literal number,
		 * so any code added or renumbered here also needs a matching case in both of its language
		 * branches.
		 */
		static int NOUSBSERVICE							= -99;
		static int NOHIDDEVICE							= -100;
		static int NOHIDINTERFACE 						= -101;
		static int OPENHIDHANDLEFAILED 					= -102;
		static int HIDDEVICEHASCLOSED  					= -103;
		static int CLOSEHIDDEVICEFAILED  				= -104;
		static int SENDDATATIMEOUT 						= -105;
		static int RECEIVEDATATIMEOUT    				= -106;
		static int WRONG_BCC 							= -113;
		static int RECEIVEACKTIMEOUT  					= -109;
		static int HIDDEVICEHASOOPENED  				= -107;
		static int WRONGBAGHEAD  						= -108;
		static int SENDENQTIMEOUT  						= -110;
		static int ACKERR   							= -111;	
		
		/**
		 * Bad_Parameter comes from the S70 address checks, HasNoRight from a missing USB
		 * permission, and APDUCMDFAILED from an APDU whose final status word is not 90 00.
		 */
		static int 	Bad_Parameter 				        = -114;	
		static int 	HasNoRight		 	 				= -115;
		static int 	APDUCMDFAILED           		    = -123;
		static int 	APDUCMDFAILED_WrongCardType         = -124;


		/**
		 * Source for the unpredictable number: randomdata refreshes only the first four bytes.
		 * BuildDOLData copies as many bytes as a 9F37 DOL entry asks for, and BuildField55 always
		 * copies four into tag 9F37.
		 */
		static byte[] RandData 							= new byte[100];
		/**
		 * Keeps the five fixed bytes that BuildDOLData emits for tag 95.
		 */
		static byte[] Data_95 						    = new  byte[20];
		/**
		 * Holds the three BCD date bytes from the last BuildDOLData pass that met tag 9A;
		 * BuildField55 reads them back as 9A, so the field-55 date is the date that was sent to
		 * the card.
		 */
		static byte[] timearray 					    = new  byte[20];
		/**
		 * Filled by FindCDOL1 while records are read and consumed by GenerateAC, so record reading
		 * has to finish before GENERATE AC is built.
		 */
		static byte[] CDOL1_Data 						= new  byte[100];
		static int    CDOLlength 						= 0;
		/**
		 * Set by the record readers from the first tag-57 element that passes their length checks;
		 * the PBOC entry points copy it out as field 35 together with Track_2length.
		 */
		static byte[] Track_2Data 						= new  byte[100];
		/**
		 * Two bytes taken from the GET PROCESSING OPTIONS reply at offsets 2-3 and emitted as tag
		 * 82 in field 55.
		 */
		static byte[] AIP 							    = new  byte[4];
		/**
		 * The first two bytes of the tag-80 value from the GET PROCESSING OPTIONS reply; these are
		 * the same bytes as AIP when that reply starts with tag 80 and a one-byte length.
		 */
		static byte[] Data_7C 							= new  byte[2];
		static int    Track_2length 					= 0;
		/**
		 * Filled by ReadAFLRecords when it spots the 5F34 or 5F24 tag bytes in a record. The PBOC
		 * entry points return byte 0 of the first and three bytes of the second.
		 */
		static byte[] PBOC_5F34 						= new  byte[10];
		static byte[] PBOC_5F24 						= new  byte[10];
		static byte[] PBOC_9B02 						= new  byte[3];
		/**
		 * Length of the trailing part of the GENERATE AC tag-80 value, which is the value length
		 * minus 11. BuildField55 uses it as the 9F10 length, and every offset after 9F10 shifts by
		 * it.
		 */
		static int    len10             		        = 0;
		/**
		 * Set from TradeType by the PBOC entry points and written out by BuildDOLData whenever a
		 * DOL asks for tag 9C.
		 */
		static byte   TransactionType 					= 0;
		
		/**
		 * Set only when Open_Hid_Device manages to claim the interface. A null value means closed,
		 * which SendAndRecvData reports as HIDDEVICEHASCLOSED.
		 */
		static UsbDeviceConnection HidHandle 			= null;
		/**
		 * Interface 0's endpoint 1 is used for output and endpoint 0 for input. Both keep their
		 * values after a close and are overwritten by the next open.
		 */
		static UsbEndpoint epOut;
		static UsbEndpoint epIn;
		/**
		 * Vendor and product IDs that RF610_USB_OpenRU matches against the attached devices.
		 */
		static int    Vendor_ID 						= 0x5131;
		static int    Product_ID 						= 0x5750;

		/**
		 * Timeouts in milliseconds, passed to every bulkTransfer read and write.
		 */
		static int    ReadTimeOut 						= 4000;
		static int    WriteTimeOut 						= 2000;
		/**
		 * Packet size. Every transfer in either direction moves exactly this many bytes, and
		 * frames longer than this are split across several packets.
		 */
		static int 	  BulkTransfer_Length 				= 64;

		/**
		 * Tag numbers are held as ints. Values below 0x100 are one-byte tags and larger values
		 * pack both bytes, and this size is how FindTagValue picks between its one-byte and
		 * two-byte search.
		 */
		static int TAG_IIN 								= 0x42;
		static int TAG_CARD_AID							= 0x4F;
		static int TAG_APPLICATION_LABEL 				= 0x50;
		static int TAG_TRACK2_DATA 						= 0x57;
		static int TAG_PAN 								= 0x5A;
		static int TAG_CARDHOLDER_NAME 					= 0x5F20;
		static int TAG_APPLICATION_EXPIRATION_DATE 		= 0x5F24;
		static int TAG_APPLICATION_EFFECTIVE_DATE 		= 0x5F25;
		static int TAG_ISSUER_COUNTRY_CODE 				= 0x5F28;
		static int TAG_TRANSACTION_CURRENCY_CODE 		= 0x5F2A;
		static int TAG_LANGUAGE_PREFERENCE 				= 0x5F2D;
		static int TAG_SERVICE_CODE 					= 0x5F30;
		static int TAG_PAN_SEQUENCE_NUMBER 				= 0x5F34;		
		static int TAG_TRANSACTION_CURRENCY_EXPONENT 	= 0x5F36;	
		static int TAG_ISSUER_URL						= 0x5F50;
		static int TAG_IBAN								= 0x5F53;
		static int TAG_BIC								= 0x5F54;
		static int TAG_ISSUER_COUNTRY_CODE_2			= 0x5F55;
		static int TAG_ISSUER_COUNTRY_CODE_3			= 0x5F56;
		static int TAG_ACCOUNT_TYPE						= 0x5F57;
		
		
		static int TAG_APPLICATION_TEMPLATE 			= 0x61;
		static int TAG_FCI_TEMPLATE 					= 0x6F;
		static int TAG_SYS_DIRECTORY_RECORD 			= 0x70;
		static int TAG_ISSUER_SCRIPT_TEMPLATE_1 		= 0x71;
		static int TAG_ISSUER_SCRIPT_TEMPLATE_2 		= 0x72;
		static int TAG_DIRECTORY_TEMPALTE 				= 0x73;
		static int TAG_RESPONSE_TEMPLATE_2 				= 0x77;
		static int TAG_RESPONSE_TEMPLATE_1 				= 0x80;
		static int TAG_AIP 								= 0x82;
		static int TAG_COMMAND_TEMPLATE 				= 0x83;
		static int TAG_DF_NAME 							= 0x84;
		static int TAG_ISSUER_SCRIPT_COMMAND	 		= 0x86;
		static int TAG_APPLICATION_PRIORITY_INDICATOR 	= 0x87;
		static int TAG_SFI 								= 0x88;
		static int TAG_AUTHORISATION_CODE 				= 0x89;
		static int TAG_AUTHORISATION_RESPONSE_CODE 		= 0x8A;
		static int TAG_CDOL1 							= 0x8C;
		static int TAG_CDOL2 							= 0x8D;
		static int TAG_CVM_LIST 						= 0x8E;
		static int TAG_ICC_CA_PUBLIC_KEY_INDEX 			= 0x8F;
		static int TAG_ISSUER_PUBLIC_KEY_CERTIFICATE 	= 0x90;
		static int TAG_ISSUER_AUTHENTICATION_DATA 		= 0x91;
		static int TAG_ISSUER_PUBLIC_KEY_REMAINDER 		= 0x92;	
		static int TAG_SIGNED_STATIC_APP_DATA 			= 0x93;
		static int TAG_AFL 								= 0x94;
		static int TAG_TVR 								= 0x95;	
		static int TAG_TDOL 							= 0x97;	
		static int TAG_TC_HASH_VALUE 					= 0x98;
		static int TAG_TRANSACTION_PIN_DATA 			= 0x99;
		static int TAG_TRANSACTION_DATE 				= 0x9A;
		static int TAG_TSI 								= 0x9B;
		static int TAG_TRANSACTION_TYPE 				= 0x9C;
		static int TAG_DDF_NAME 						= 0x9D;
		
		static int TAG_ACQUIRER_ID 						= 0x9F01;
		static int TAG_AMOUNT_AUTHORISED_NUMERIC 		= 0x9F02;
		static int TAG_AMOUNT_OTHER_NUMERIC 			= 0x9F03;
		static int TAG_APPLICATION_DISCRETIONARY_DATA 	= 0x9F05;
		static int TAG_TERMINAL_AID 					= 0x9F06;
		static int TAG_APPLICATION_USAGE_CONTROL 		= 0x9F07;
		static int TAG_ICC_APPLICATION_VERSION 			= 0x9F08;
		static int TAG_TERMINAL_APPLICATION_VERSION 	= 0x9F09;
		static int TAG_CARDHOLDER_NAME_EXTENDED 		= 0x9F0B;
		static int TAG_DEFAULT_IAC 						= 0x9F0D;
		static int TAG_DENIAL_IAC 						= 0x9F0E;
		static int TAG_ONLINE_IAC 						= 0x9F0F;
		static int TAG_ISSUER_APPLICATION_DATA 			= 0x9F10;
		static int TAG_ISSUER_CODE_TABLE_INDEX 			= 0x9F11;
		static int TAG_APPLICATION_PREFERRED_NAME 		= 0x9F12;
		static int TAG_LAST_ONLINE_ATC 					= 0x9F13;
		static int TAG_LCOL 							= 0x9F14;
		static int TAG_MERCHANT_CATEGORY_CODE 			= 0x9F15;
		static int TAG_MERCHANT_ID 						= 0x9F16;
		static int TAG_PIN_TRY_COUNTER 					= 0x9F17;
		static int TAG_ISSUER_SCRIPT_ID 				= 0x9F18;
		static int TAG_TERMINAL_COUNTRY_CODE 			= 0x9F1A;
		static int TAG_TERMINAL_FLOOR_LIMIT 			= 0x9F1B;
		static int TAG_TERMINAL_ID 						= 0x9F1C;
		static int TAG_IFD_SEQUENCE_NUMBER 				= 0x9F1E;
		static int TAG_TRACK1_DISCRETIONARY_DATA 		= 0x9F1F;
		static int TAG_TRANSACTION_TIME 				= 0x9F21;
		static int TAG_TERMINAL_CA_PUBLIC_KEY_INDEX 	= 0x9F22;
		static int TAG_UCOL 							= 0x9F23;
		static int TAG_APPLICATION_CRYPTOGRAM 			= 0x9F26;
		static int TAG_CID 								= 0x9F27;
		static int TAG_ISSUER_PUBLIC_KEY_EXPONENT 		= 0x9F32;
		static int TAG_TERMINAL_CAPABILITIES 			= 0x9F33;
		static int TAG_CVM_RESULTS 						= 0x9F34;
		static int TAG_TERMINAL_TYPE					= 0x9F35;
		static int TAG_ATC 								= 0x9F36;
		static int TAG_UNPREDICTABLE_NUMBER 			= 0x9F37;
		static int TAG_PDOL 							= 0x9F38;
		static int TAG_POS_ENTRY_MODE 					= 0x9F39;
		static int TAG_AMOUNT_REFERENCE_CURRENCY 		= 0x9F3A;
		static int TAG_TRANS_REFERENCE_CURRENCY_CODE 	= 0x9F3C;
		static int TAG_TRANS_REFERENCE_CURRENCY_EXPONENT 	= 0x9F3D;
		static int TAG_ADDITIONAL_TERMINAL_CAPABILITIES = 0x9F40;
		static int TAG_TRANSACTION_SEQUENCE_COUNTER 	= 0x9F41;
		static int TAG_APP_CURRENCY_CODE  				= 0x9F42;
		static int TAG_APP_CURRENCY_EXPONENT  			= 0x9F44;
		static int TAG_DATA_AUTHENTICATION_CODE  		= 0x9F45;
		static int TAG_ICC_PUBLIC_KEY_CERTIFICATE  		= 0x9F46;
		static int TAG_ICC_PUBLIC_KEY_EXPONENT  		= 0x9F47;
		static int TAG_ICC_PUBLIC_KEY_REMAINDER  		= 0x9F48;
		static int TAG_DDOL  							= 0x9F49;
		static int TAG_SDA_LIST  						= 0x9F4A;
		static int TAG_SIGNED_DYNAMIC_APP_DATA   		= 0x9F4B;
		static int TAG_ICC_DYNAMIC_NUMBER   			= 0x9F4C;
		static int TAG_LOG_ENTRY   						= 0x9F4D;
		static int TAG_MERCHANT_NAME_AND_LOCATION   	= 0x9F4E;
		static int TAG_LOG_FORMAT   					= 0x9F4F;

		/**
		 * Two-byte tags in the 9F6D to 9F7B range. BuildDOLData recognises 9F7A by comparing bytes
		 * directly, not through these constants.
		 */
		static int TAG_EC_ResetThreshold  				= 0x9F6D;
		static int TAG_EC_IssuerAC  					= 0x9F74;
		static int TAG_EC_BalanceLimit  				= 0x9F77;
		static int TAG_EC_Single_TransLimit				= 0x9F78;
		static int TAG_EC_Balance  						= 0x9F79;
		static int TAG_EC_TSI  							= 0x9F7A;
		static int TAG_EC_TerminalTransLimit  			= 0x9F7B;
		
		
		/**
		 * 0xBF0C and 0xDF31 are above 0xFF, so FindTagValue searches for them as byte pairs.
		 */
		static int TAG_FCI_PROPRIETARY_TEMPLATE 		= 0xA5;
		static int TAG_FCI_ISSUER_DATA 					= 0xBF0C;
		static int TAG_ISSUERSCRIPTRESULT               = 0xDF31;
		
		/**
		 * Takes the first attached device whose vendor and product IDs match, uses its interface
		 * 0, and on success stores the claimed connection and both endpoints in the static fields.
		 * Each failure returns its own negative code. When permission is missing it only fires a
		 * permission request and returns HasNoRight, without waiting for the answer, so the caller
		 * has to call again once the user has granted access.
		 */
		private synchronized int Open_Hid_Device(Context context,int Vendor_id,int Product_id){ 
			UsbDevice mUsbDevice = null;
	    	UsbInterface mInterface = null;
      
	    	// A null manager means the USB system service is not available.
	    	UsbManager manager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
	        if (manager == null) {
	        	return NOUSBSERVICE;
	        }
	        
			HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator(); 
          

			// The iteration order of the device map decides which device is used when more than
			// one matches.
			while(deviceIterator.hasNext()){
				UsbDevice device = deviceIterator.next();
				if( device.getVendorId() == Vendor_id && device.getProductId() == Product_id)
				{
					mUsbDevice = device;
					break;
				}	
			}
      
			if( mUsbDevice == null){
				return NOHIDDEVICE;
			}
      
			// only the first interface of the device is used
			if (mUsbDevice.getInterfaceCount() > 0) {	  
				mInterface = mUsbDevice.getInterface(0);
			}
      
			if(mInterface == null ) {
				return NOHIDINTERFACE;
			}

          
          
			UsbDeviceConnection connection = null;

			if (!manager.hasPermission(mUsbDevice)) {
				// Nothing in this class listens for the broadcast this intent sends. An explicit
				// mutability flag is mandatory when creating a PendingIntent on current Android
				// targets.
				PendingIntent mPermissionIntent = 
						PendingIntent.getBroadcast(context, 0, new Intent("com.android.example.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE);
				manager.requestPermission(mUsbDevice, mPermissionIntent);
				return HasNoRight;

			}
				
			// openDevice returns null when the device cannot be opened, for example when it has
			// been detached since enumeration.
			connection = manager.openDevice( mUsbDevice );          
      
			if ( connection == null) {
				return OPENHIDHANDLEFAILED;
			}
      

			// With force set to true, claimInterface detaches any kernel driver bound to the
			// interface. If the claim fails, the connection is closed here so it is not left open.
			if (connection.claimInterface(mInterface, true)) { 
				HidHandle = connection;
				// The endpoint roles are fixed by index: index 1 becomes OUT and index 0 becomes
				// IN, and their directions are not examined.
				if(mInterface.getEndpoint(1) != null ) epOut = mInterface.getEndpoint(1);
				if(mInterface.getEndpoint(0) != null ) epIn = mInterface.getEndpoint(0);
			}
			else { 
				connection.close();
				return OPENHIDHANDLEFAILED;
			}
			
			return OK;
	      
	    }
		 
		/**
		 * Closes whatever connection is passed in and clears HidHandle; epOut and epIn are left as
		 * they were. A null connection yields HIDDEVICEHASCLOSED, so a second close reports that
		 * code instead of throwing.
		 */
		private synchronized int Close_Hid_Device(UsbDeviceConnection connection){
			if (connection != null){
				connection.close();          
				HidHandle = null;
				return OK;
			}
			return HIDDEVICEHASCLOSED;
		}
		 
		/**
		 * Copies element by element with no bounds checks. An offset or length that overruns
		 * either array throws ArrayIndexOutOfBoundsException, and a length of zero or less copies
		 * nothing.
		 */
		private synchronized void CopyArray(byte[] dest, int destoffset,byte[] data,int offset,int length){	         
			for(int i=0;i<length;i++)
			{
				dest[i+destoffset] = data[i+offset];
			}
		}
	        
		/**
		 * Zero-fills the whole array. SendAndRecvData relies on this so that each receive buffer
		 * starts clean.
		 */
		private synchronized void InitArray(byte[] ArrayData){
			for(int i = 0;i < ArrayData.length;i++){
				ArrayData[i] = 0;
			}             
		}
		
		/**
		 * Block check: the XOR of the first length bytes. For the reset frame 02 00 02 30 30 03
		 * the running value goes 02, 02, 00, 30, 00, 03, giving 0x03. Callers that pass the full
		 * frame length also cover the check-byte slot, which is still zero and so leaves the
		 * result unchanged.
		 */
		private synchronized byte CalXOR(byte[] Data, int length){
			byte Value = 0x00;

			for(int i=0;i < length;i++){
				Value = (byte) (Value ^ Data[i]);
          
			}     
			return Value;         
		}
		
		/**
		 * Produces two uppercase hex digits for the TX/RX trace. (byte)0xA5 is -91, which masks to
		 * 165 and prints as "a5" and then "A5"; 0x05 gives "5", which is padded to "05".
		 */
		private String ByteToHexString(byte by) {
			String str = "";

			// 保证得到的字符不是负数，因为负数转为整型时会在高位补1
			String hex = Integer.toHexString(by & 0xFF);

			if (hex.length() == 1) {
				hex = '0' + hex;
			}

			str += hex.toUpperCase();
			return str;
		}
	    
		/**
		 * Runs one complete exchange. It sends the frame in 64-byte packets, reads one packet that
		 * must start with ASCII ACK (0x06), sends a packet starting with ASCII ENQ (0x05), then
		 * reads the reply frame into RecvBuf and checks its check byte and STX. The frame length
		 * on both sides is the big-endian payload length in bytes 1-2 plus 5 (STX, two length
		 * bytes, ETX, check byte). It returns OK or a negative transport code and leaves the
		 * reply's status byte for the caller.
		 */
		private synchronized int SendAndRecvData(UsbDeviceConnection connection,byte[] SendBuf,byte[] RecvBuf){
			 	
			int re = 0;
			int i = 0;
			int SendLength = 0;
			int RecvLength = 0;
			// Staging packet. Only its first BulkTransfer_Length bytes are ever written to the
			// endpoint.
			byte[] SendData = new byte[65];
			// Packet buffer for receiving; each read asks for 64 bytes into it.
			byte[] RecvData = new byte[500];
	    	     
			// RecvBuf is cleared first, so a failed exchange does not leave bytes from an earlier
			// call where callers look for the reply.
			InitArray(RecvBuf);
	    	 	  
			// Bytes 1 and 2 are signed in Java, so 256 is added to each negative one to read it as
			// unsigned. For example, 01 90 is read as 1 and -112, and the second branch gives
			// 1*256 + 144 + 5 = 405 bytes on the wire.
			if(SendBuf[1] < 0 & SendBuf[2] >= 0){
				SendLength = (SendBuf[1] + 256)* 256 + SendBuf[2] + 5;
			}
			else if(SendBuf[1] >= 0 & SendBuf[2] < 0){
				SendLength = (SendBuf[1])* 256 + (SendBuf[2] + 256) + 5;
			}
			else if(SendBuf[1] < 0 & SendBuf[2] < 0){
				SendLength = (SendBuf[1] + 256)* 256 + (SendBuf[2] + 256) + 5;
			}
			else{
				SendLength = SendBuf[1] * 256 + SendBuf[2] + 5;
			}
	    	   
			if(connection == null) return HIDDEVICEHASCLOSED;

	    	   
			// A frame of 64 bytes or more goes out as whole packets followed by one packet for any
			// remainder. A 150-byte frame is sent as packets from offsets 0 and 64, then the 22
			// bytes from offset 128 (150 % 64); a frame of exactly 64 bytes is one packet with no
			// remainder.
			if(SendLength >= 64){
				for( i = 0; i < SendLength / BulkTransfer_Length;i++){
					CopyArray(SendData,0,SendBuf,i*BulkTransfer_Length,BulkTransfer_Length);

					re = connection.bulkTransfer(epOut,SendData,BulkTransfer_Length,WriteTimeOut);
							
					// A whole packet only counts as sent if all 64 bytes were written. For the
					// final partial packet, only a negative result is treated as a failure.
					if(re != BulkTransfer_Length){
						return SENDDATATIMEOUT;
					}
				}
		        	
				if(SendLength % BulkTransfer_Length != 0){
					CopyArray(SendData,0,SendBuf,i*BulkTransfer_Length,SendLength % BulkTransfer_Length);
					re = connection.bulkTransfer(epOut,SendData,BulkTransfer_Length,WriteTimeOut);
					
					if(re < 0){
						return SENDDATATIMEOUT;
					}
				}
			}	 
			else{
				// A frame shorter than 64 bytes fits in one packet.
				CopyArray(SendData,0,SendBuf,0, SendLength);  
				re = connection.bulkTransfer(epOut,SendData,BulkTransfer_Length,WriteTimeOut);
			
				if(re != BulkTransfer_Length){
					return SENDDATATIMEOUT;
				}
			}
	    	

	    	// Prints a hex trace of the outgoing frame to standard output.
	    	System.out.println("TX:");
	    	for(i = 0; i < SendLength;i++){
	    		System.out.print(ByteToHexString(SendBuf[i])+" ");
	    	}
	    	System.out.println("");
	    	 
	    	// First read: the reader's acknowledgement of the command packets.
	    	re= connection.bulkTransfer(epIn,RecvData,BulkTransfer_Length,ReadTimeOut);
	    	
		    if(re < 0){
		    	return RECEIVEACKTIMEOUT;
		    }

	    	System.out.println("RX:");
	    	for(i = 0; i < 1;i++){
	    		System.out.print(ByteToHexString(RecvData[i])+" ");
	    	}
	    	System.out.println("");
	    	
			// Anything other than ACK in the first byte aborts with ACKERR before ENQ is sent, so
			// the reply frame is never requested.
			if(RecvData[0] != 0x06){
				return ACKERR;
			}
	    	
	    	// The ENQ packet is all zeros apart from its first byte. The read that follows it is
	    	// expected to carry the start of the reply frame.
	    	InitArray(SendData);  
	    	SendData[0] = 0x05;
	    	re = connection.bulkTransfer(epOut, SendData, BulkTransfer_Length, WriteTimeOut);
	    	if(re < 0){
	    	  return SENDDATATIMEOUT;
	    	}
	    	System.out.println("TX: 05");

	    	// RecvData is zeroed so that a short read cannot leave bytes of the acknowledgement
	    	// packet where the reply header is read.
	    	InitArray(RecvData); 
	    	re= connection.bulkTransfer(epIn, RecvData, BulkTransfer_Length, ReadTimeOut);
  	    
	    	if(re < 0){
	    	  return RECEIVEDATATIMEOUT;
	    	}
	    	        
	    	// The same unsigned decode as for the sent frame, applied to the reply header found in
	    	// the first packet.
	    	if(RecvData[1] < 0 & RecvData[2] >= 0){
	    		RecvLength = (RecvData[1] + 256) * 256 + RecvData[2] + 5;
	    	}
	    	else if(RecvData[1] >= 0 & RecvData[2] < 0){
	    		RecvLength = RecvData[1] * 256 + (RecvData[2] + 256) +5;
	    	}
	    	else if(RecvData[1] < 0 & RecvData[2] < 0){
	    		RecvLength = (RecvData[1] + 256) * 256 + (RecvData[2] +256) + 5;
	    	}
	    	else{
	    		RecvLength = RecvData[1] * 256 + RecvData[2] + 5;
	    	}
	    	
	    	// A reply longer than the caller's buffer is rejected before any further packet is
	    	// read.
	    	if(RecvLength > RecvBuf.length){
	    		return WRONGBAGHEAD;
	    	}
	    	    
	    	// Multi-packet reply: the first packet is kept whole, then (RecvLength - 64) / 64 more
	    	// full packets are placed at offsets 64, 128, and so on, then the tail. A 150-byte
	    	// reply gives one extra full packet at 64 and a 22-byte tail at 128; a 128-byte reply
	    	// gives one extra full packet and no tail.
	    	if(RecvLength > BulkTransfer_Length ){
	    		CopyArray(RecvBuf, 0, RecvData, 0, BulkTransfer_Length);           
	    		for(i = 0; i < (RecvLength - BulkTransfer_Length) / BulkTransfer_Length;i++){
	    			InitArray(RecvData);
	    			re= connection.bulkTransfer(epIn, RecvData, BulkTransfer_Length, ReadTimeOut);
	    	  
	    			if(re != BulkTransfer_Length){
	    				return RECEIVEDATATIMEOUT;
	    			}

	    			CopyArray(RecvBuf, (i + 1)*BulkTransfer_Length, RecvData, 0, BulkTransfer_Length);
	    			
	    			 // Pauses 50 ms between full continuation packets. An interruption is only
	    			 // printed, and the loop carries on.
	    			 try {
	    				 Thread.sleep(50);
	    			  } catch (InterruptedException e) {
	    				e.printStackTrace();
	    			}
	    		}
	    		    
	    		if(RecvLength % BulkTransfer_Length != 0){
	    			InitArray(RecvData);
	    			re= connection.bulkTransfer(epIn, RecvData, BulkTransfer_Length, ReadTimeOut);
	              
	    			if(re < 0){
	    				return RECEIVEDATATIMEOUT;
	    			}

	    			// After the loop, i equals the number of extra full packets, so (i + 1) * 64
	    			// is the next free offset in RecvBuf.
	    			CopyArray(RecvBuf, (i + 1)*BulkTransfer_Length, RecvData, 0, RecvLength % BulkTransfer_Length);
	    		}
	    	}
	    	else{
	    	      CopyArray(RecvBuf, 0, RecvData, 0, RecvLength);
	    	}
	    	    
	    	System.out.println("RX:");
	    	for(i = 0; i < RecvLength;i++){
	    		System.out.print(ByteToHexString(RecvBuf[i])+" ");
	    	}
	    	System.out.println("");
	    	    
	    	// The last byte must equal the XOR of every byte before it. This is checked before
	    	// STX, so a frame with a good check byte but a wrong start byte returns WRONGBAGHEAD.
	    	if(RecvBuf[RecvLength - 1] != CalXOR(RecvBuf,RecvLength - 1)) return WRONG_BCC;
	    	
	    	if(RecvBuf[0] != STX) return WRONGBAGHEAD;
	    	 
	    	return OK;
	    }
//----------------------------------Public Function---------------------------------------------------------------------------------------------------------	 		 
		public synchronized int RF610_USB_OpenRU(Context context){
			return Open_Hid_Device(context,Vendor_ID,Product_ID);
		}
		 
		/**
		 * After this call, every command returns HIDDEVICEHASCLOSED until the reader is opened
		 * again.
		 */
		public synchronized int RF610_USB_CloseRU(){
			return Close_Hid_Device(HidHandle);
		} 
// ----------------------------------------------硬件----------------------------------------------
		public synchronized int RF610_USB_Reset(){
			 int nRet = 0;  
			 byte[] SendBuf = new byte[7];   
			 byte[] ReceiveBuf = new byte[100];
	    	     
			 InitArray(ReceiveBuf);
			 InitArray(SendBuf);
	    	 		    	 
			 SendBuf[0] = STX;
			 SendBuf[1] = 0x00;
			 SendBuf[2] = 0x02;
			 SendBuf[3] = 0x30;
			 SendBuf[4] = 0x30;
			 SendBuf[5] = (byte)ETX;
			 // The length field 00 02 counts bytes 3 and 4, so the frame is 2 + 5 = 7 bytes.
			 SendBuf[6] = (CalXOR(SendBuf,SendBuf.length));
			          
			 nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);
	     
			 if(nRet != OK) return nRet;
	    	 
			 if(ReceiveBuf[4] != SendBuf[3]) return ERR;
	    	     
			 if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
	    	    
			 return OK;                       
		}

		/**
		 * Copies the reply's data from offset 6 into _VerCode. Its length is the payload length
		 * minus the 3 bytes at offsets 3-5, so _VerCode must be large enough, and a payload length
		 * of 3 copies nothing.
		 */
		public synchronized int RF610_USB_GetHardVersion(byte[] _VerCode){
			 int nRet = 0;
			 byte[] SendBuf = new byte[7];
			 byte[] ReceiveBuf = new byte[100];
	    	
			 InitArray(ReceiveBuf);
			 InitArray(SendBuf);

			 SendBuf[0] = STX;
			 SendBuf[1] = 0x00;
			 SendBuf[2] = 0x02;
			 SendBuf[3] = 0x31;
			 SendBuf[4] = 0x30;
			 SendBuf[5] = (byte)ETX;
			 SendBuf[6] = (CalXOR(SendBuf,SendBuf.length));

			 nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			 if(nRet != OK) return nRet;
			 
			 if(ReceiveBuf[4] != SendBuf[3]) return ERR;
			 
			 if(ReceiveBuf[3] != 0x50)  return ReceiveBuf[6];

		     for(byte i = 0; i < (ReceiveBuf[1] * 256 + ReceiveBuf[2] - 3);i++){
			 	_VerCode[i] = ReceiveBuf[i + 6];
			 }
	     	
			 return OK;
		}
		  
		/**
		 * _PM is sent unchanged as the single parameter byte, so the length field is 3 and the
		 * frame is 8 bytes.
		 */
		public synchronized int RF610_USB_SetBeep(byte _PM){
			int nRet = 0;
			byte[] SendBuf = new byte[8];
			byte[] ReceiveBuf = new byte[1024];
	     	
			SendBuf[0] = STX;
			SendBuf[1] = 0x00;
			SendBuf[2] = 0x03;
			SendBuf[3] = 0x50;
			SendBuf[4] = 0x30;
			SendBuf[5] = _PM;
			SendBuf[6] = (byte)ETX;
			SendBuf[7] = (CalXOR(SendBuf,SendBuf.length));
	         
			nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);
	         
			if(nRet != OK) return nRet;
	    	     
			if(ReceiveBuf[4] != SendBuf[3])  return ERR;
	         
			if(ReceiveBuf[3] != 0x50)  return ReceiveBuf[6];
	     	
			return OK;
	   	}
//-----------------------------------------非接部分--------------------------------------------------------------------------------------------------------	  
		public synchronized int RF610_USB_S50DetectCard(){
			 int nRet = 0;
			 byte[] SendBuf = new byte[7];
			 byte[] ReceiveBuf = new byte[1024];

			 SendBuf[0] = STX;
			 SendBuf[1] = 0x00;
			 SendBuf[2] = 0x02;
			 SendBuf[3] = 0x3B;
			 SendBuf[4] = 0x30;
			 SendBuf[5] = (byte)ETX;
			 SendBuf[6] = (CalXOR(SendBuf,6));

			 nRet = SendAndRecvData(HidHandle,SendBuf, ReceiveBuf);
			
			 if(nRet != OK) return nRet;

			 if(ReceiveBuf[4] != SendBuf[3])  return ERR;
	    	     
			 if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
	    	
			 return OK;
		}
														                           
		/**
		 * Returns the reply's data as the card ID. The unsigned payload length minus 3 is copied
		 * from offset 6, so a 7-byte payload yields a 4-byte ID, and _CardID must be large enough
		 * for it.
		 */
		public synchronized int RF610_USB_S50GetCardID(byte[] _CardID){
	   		 int nRet = 0;
	   		 int len = 0;
			 byte[] SendBuf = new byte[7];
			 byte[] ReceiveBuf = new byte[1024];

			 SendBuf[0] = STX;
			 SendBuf[0] = STX;
			 SendBuf[1] = 0x00;
			 SendBuf[2] = 0x02;
			 SendBuf[3] = 0x3B;
			 SendBuf[4] = 0x31;
			 SendBuf[5] = (byte)ETX;
			 SendBuf[6] = (CalXOR(SendBuf,6));
	   
			 nRet = SendAndRecvData(HidHandle,SendBuf,  ReceiveBuf);
	   	
			 if(nRet != OK) return nRet;
	   	  	
			 if(ReceiveBuf[4] != SendBuf[3]) return ERR;
	   	   	
			 if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
	   	   
			if(ReceiveBuf[1] < 0 & ReceiveBuf[2] >= 0){
				len = (ReceiveBuf[1] + 256)* 256 + ReceiveBuf[2] - 3;
			}
			else if(ReceiveBuf[1] >= 0 & ReceiveBuf[2] < 0){
				len = ReceiveBuf[1] * 256 + (ReceiveBuf[2] + 256) -3 ;
			}
			else if(ReceiveBuf[1] < 0 & ReceiveBuf[2] < 0){
				len = (ReceiveBuf[1] + 256)* 256 + (ReceiveBuf[2] + 256) -3;
			}
			else{
				len = ReceiveBuf[1] * 256 + ReceiveBuf[2] - 3;
			}
	   	    
			CopyArray(_CardID,0,ReceiveBuf,6,len);
	   	
			return OK;	    	    
		}
	           
		/**
		 * The payload is 10 bytes (length field 0x0A): command, sub-command, sector, key type and
		 * six key bytes from _KEY, which therefore must hold at least six bytes.
		 */
		public synchronized int RF610_USB_S50LoadSecKey(byte SectorAddr,byte _KEYType,byte[] _KEY){
			  int nRet = 0;
			  byte[] SendBuf = new byte[15];
			  byte[] ReceiveBuf = new byte[1024];

			  SendBuf[0] = STX;
			  SendBuf[1] = 0x00;
			  SendBuf[2] = 0x0A;
			  SendBuf[3] = 0x3B;
			  SendBuf[4] = 0x32;
			  SendBuf[5] = SectorAddr;
			  SendBuf[6] = _KEYType;  
			  CopyArray(SendBuf,7,_KEY,0,6);
			  SendBuf[13] = (byte)ETX;
			  SendBuf[14] = (CalXOR(SendBuf,14));

			  nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			  if(nRet != OK) return nRet;
	    	    	
			  if(ReceiveBuf[4] != SendBuf[3]) return ERR;
	    		    
			  if(ReceiveBuf[3] != 0x50)  return ReceiveBuf[6];
	    	 
			  return OK;         
		}
	         
		/**
		 * The block address is SectorAddr * 4 + BlockAddr with no range check; sector 2 block 1
		 * gives 9. A value past 255 wraps when narrowed to byte, so sector 64 block 0 becomes 0.
		 */
		public synchronized int RF610_USB_S50ReadBlock(byte SectorAddr, byte BlockAddr,byte[] _BlockData){
			  int nRet = 0;
			  int len = 0;
			  byte[] SendBuf = new byte[8];
			  byte[] ReceiveBuf = new byte[1024];   
	   		 
			  SendBuf[0] = STX;
			  SendBuf[1] = 0x00;
			  SendBuf[2] = 0x03;
			  SendBuf[3] = 0x3B;
			  SendBuf[4] = 0x33;
			  SendBuf[5] = (byte)(SectorAddr * 4 + BlockAddr);
			  SendBuf[6] = (byte)ETX;
			  SendBuf[7] = (CalXOR(SendBuf,7));
	     	 
			  nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);
			  
			  if(nRet != OK) return nRet;
	    		    
			  if(ReceiveBuf[4] != SendBuf[3])   return ERR;
	    		    
			  if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
			  
			  if(ReceiveBuf[1] < 0 & ReceiveBuf[2] >= 0){
					len = (ReceiveBuf[1] + 256)* 256 + ReceiveBuf[2] -3 ;
			  }
			  else if(ReceiveBuf[1] >= 0 & ReceiveBuf[2] < 0){
					len = ReceiveBuf[1] * 256 + (ReceiveBuf[2] + 256)-3;
			  }
			  else if(ReceiveBuf[1] < 0 & ReceiveBuf[2] < 0){
					len = (ReceiveBuf[1] + 256)* 256 + (ReceiveBuf[2] + 256) -3;
			  }
			  else{
					len = ReceiveBuf[1] * 256 + ReceiveBuf[2] -3;
			  }
	    	    
			  CopyArray(_BlockData,0,ReceiveBuf,6,len);
			  
			  return OK;	   
		}
	         
		/**
		 * Always sends 16 bytes from _BlockData. The length field 0x13 = 19 covers command,
		 * sub-command, address and the 16 data bytes, which makes a 24-byte frame.
		 */
		public synchronized int RF610_USB_S50WriteBlock(byte SectorAddr, byte BlockAddr,byte[] _BlockData){
			  int nRet = 0;
			  byte[] SendBuf = new byte[24];
			  byte[] ReceiveBuf = new byte[1024];

			  SendBuf[0] = STX;
			  SendBuf[1] = 0x00;
			  SendBuf[2] = 0x13;
			  SendBuf[3] = 0x3B;
			  SendBuf[4] = 0x34;
			  SendBuf[5] = (byte)(SectorAddr * 4 + BlockAddr);
			  
			  CopyArray(SendBuf,6,_BlockData,0,16);
			  SendBuf[22] = (byte)ETX;
			  SendBuf[23] = (CalXOR(SendBuf,23));
	    	    
			  nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			  if(nRet != OK) return nRet;
	      		    
			  if(ReceiveBuf[4] != SendBuf[3])  return ERR;
	      		    
			  if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
	      		      
			  return OK;
			  		
		}
	    
		/**
		 * Builds a 16-byte value block from the 4-byte value in _Data: the value, its bitwise
		 * inverse, the value again, then the address, its inverse, the address and its inverse.
		 * For value 01 00 00 00 at sector 1 block 2 (address 6) this gives 01 00 00 00 FE FF FF FF
		 * 01 00 00 00 06 F9 06 F9.
		 */
		public synchronized int RF610_USB_S50InitValue(byte SectorAddr, byte BlockAddr,byte[] _Data){
			  int i;
			  int nRet = 0;
			  byte[] SendBuf = new byte[24];
			  byte[] ReceiveBuf = new byte[1024];   
	  		     
			  SendBuf[0] = STX;
			  SendBuf[1] = 0x00;
			  SendBuf[2] = 0x13;
			  SendBuf[3] = 0x3B;
			  SendBuf[4] = 0x35;
			  SendBuf[5] = (byte)(SectorAddr * 4 + BlockAddr);
			  
			  CopyArray(SendBuf,6,_Data,0,4);
			  for(i=0;i<4;i++)
			  {
			  	byte fa = (byte) ~(_Data[i]);
			  	SendBuf[10+i] = fa;
			  }	  	
			  CopyArray(SendBuf,14,_Data,0,4);
			  for(i=0;i<4;i++)
			  {
			  	if(i%2==0)
			  	{
			  	  SendBuf[18+i] = (byte)(SectorAddr * 4 + BlockAddr);	  	
			  	}
			  	else
			  	{
			      byte fa = (byte) ~(SectorAddr*4+BlockAddr);
			      SendBuf[18+i] = fa;  	
			  	}
			  }
			  SendBuf[22] = (byte)ETX;
			  SendBuf[23] = (CalXOR(SendBuf,23));

			  nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			  if(nRet != OK) return nRet;
	    		       
			  if(ReceiveBuf[4] != SendBuf[3])  return ERR;
	    		    
			  if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
	    		     
			  return OK; 
		}
	  	       
		/**
		 * Sends the 4-byte operand from _Data together with the computed block address, with
		 * length field 7 and a 12-byte frame. The address is not range-checked, just as in the S50
		 * read.
		 */
		public synchronized int RF610_USB_S50Increment(byte SectorAddr, byte BlockAddr,byte[] _Data){
			  int nRet = 0;
			  byte[] SendBuf = new byte[12];
			  byte[] ReceiveBuf = new byte[1024];
	   		     
			  SendBuf[0] = STX;
			  SendBuf[1] = 0x00;
			  SendBuf[2] = 0x07;
			  SendBuf[3] = 0x3B;
			  SendBuf[4] = 0x36;
			  SendBuf[5] = (byte)(SectorAddr * 4 + BlockAddr);
			  CopyArray(SendBuf,6,_Data,0,4);
			  SendBuf[10] = (byte)ETX;
			  SendBuf[11] = (CalXOR(SendBuf,11));

			  nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			  if(nRet != OK) return nRet;
			  
			  if(ReceiveBuf[4] != SendBuf[3])  return ERR;
			  
			  if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
	      	               
			  return OK;
				 
		}
		 
		/**
		 * Same frame as the S50 increment, differing only in sub-command 0x37.
		 */
		public synchronized int RF610_USB_S50Decrement(byte SectorAddr, byte BlockAddr,byte[] _Data){
			  int nRet = 0;
			  byte[] SendBuf = new byte[12];
			  byte[] ReceiveBuf = new byte[1024];
	     	
			  SendBuf[0] = STX;
			  SendBuf[1] = 0x00;
			  SendBuf[2] = 0x07;
			  SendBuf[3] = 0x3B;
			  SendBuf[4] = 0x37;
			  SendBuf[5] = (byte)(SectorAddr * 4 + BlockAddr);
			  CopyArray(SendBuf,6,_Data,0,4);
			  SendBuf[10] = (byte)ETX;
			  SendBuf[11] = (CalXOR(SendBuf,11));

			  nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			  if(nRet != OK) return nRet;
	         		    
			  if(ReceiveBuf[4] != SendBuf[3])  return ERR;
	         		    
			  if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
	         		      
			  return OK;
		}
	        
		/**
		 * S50 command without parameters, sub-command 0x38.
		 */
		public synchronized int RF610_USB_S50Halt(){ 
			  int nRet = 0;
			  byte[] SendBuf = new byte[7];
			  byte[] ReceiveBuf = new byte[1024];
		     	
			  SendBuf[0] = STX;
			  SendBuf[1] = 0x00;
			  SendBuf[2] = 0x02;
			  SendBuf[3] = 0x3B;
			  SendBuf[4] = 0x38;
			  SendBuf[5] = (byte)ETX;
			  SendBuf[6] = (CalXOR(SendBuf,6));
	    	    
			  nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			  if(nRet != OK) return nRet;
	              		    
			  if(ReceiveBuf[4] != SendBuf[3]) return ERR;
	              		    
			  if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
	              		      
			  return OK;
		}
		 
		/**
		 * The S70 calls use command byte 0x3C and the same sub-command numbering as the S50 calls,
		 * from 0x30 (detect) to 0x38 (halt).
		 */
		public synchronized int RF610_USB_S70DetectCard(){
			  int nRet = 0;
			  byte[] SendBuf = new byte[7];
			  byte[] ReceiveBuf = new byte[1024];   

			  SendBuf[0] = STX;
			  SendBuf[1] = 0x00;
			  SendBuf[2] = 0x02;
			  SendBuf[3] = 0x3C;
			  SendBuf[4] = 0x30;
			  SendBuf[5] = (byte)ETX;
			  SendBuf[6] = (CalXOR(SendBuf,6));

			  nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			  if(nRet != OK) return nRet;
	    	    	
			  if(ReceiveBuf[4] != SendBuf[3]) return ERR;
	      		    
			  if(ReceiveBuf[3] != 0x50)  return ReceiveBuf[6];
	      	     
			  return OK;	    	    
		}
	                  
		/**
		 * Reads the length bytes as signed values, which matches the unsigned decode in the S50
		 * version only while both bytes are below 0x80.
		 */
		public synchronized int RF610_USB_S70GetCardID(byte[] _CardID){
			  int nRet = 0;
			  byte[] SendBuf = new byte[7];
			  byte[] ReceiveBuf = new byte[1024];

			  SendBuf[0] = STX;
			  SendBuf[1] = 0x00;
			  SendBuf[2] = 0x02;
			  SendBuf[3] = 0x3C;
			  SendBuf[4] = 0x31;
			  SendBuf[5] = (byte)ETX;
			  SendBuf[6] = (CalXOR(SendBuf,6));

			  nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			  if(nRet != OK) return nRet;
	      	    		    
			  if(ReceiveBuf[4] != SendBuf[3]) return ERR;
	      		    
			  if(ReceiveBuf[3] != 0x50)  return ReceiveBuf[6];
	      		    
			  CopyArray(_CardID,0,ReceiveBuf,6,ReceiveBuf[1] * 256 + ReceiveBuf[2] - 3);

			  return OK;	    	    
		}
	       	         
		public synchronized int RF610_USB_S70LoadSecKey(byte SectorAddr,byte _KEYType,byte[] _KEY){
			int nRet = 0;
			byte[] SendBuf = new byte[15];
			byte[] ReceiveBuf = new byte[1024];

			SendBuf[0] = STX;
			SendBuf[1] = 0x00;
			SendBuf[2] = 0x0A;
			SendBuf[3] = 0x3C;
			SendBuf[4] = 0x32;
			SendBuf[5] = SectorAddr;
			SendBuf[6] = _KEYType;  
			CopyArray(SendBuf,7,_KEY,0,6);
			SendBuf[13] = (byte)ETX;
			SendBuf[14] = (CalXOR(SendBuf,14));

			nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			if(nRet != OK) return nRet;
	    	    	
			if(ReceiveBuf[4] != SendBuf[3]) return ERR;
	    		    
			if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
	    	 
			return OK;         
		}
	           
		/**
		 * Checks (sector, block) and maps it to one address byte. Sectors 0-31 allow blocks 0-3 at
		 * sector * 4 + block (0..127). Sectors 32-39 allow blocks 0-15 at (sector - 32) * 16 +
		 * 0x80 + block (128..255). Sector 33 block 5 gives 16 + 128 + 5 = 149 (0x95), and sector
		 * 39 block 15 gives 255. Input out of range returns Bad_Parameter before anything is sent.
		 */
		public synchronized int RF610_USB_S70ReadBlock(byte SectorAddr, byte BlockAddr,byte[] _BlockData){
			int nRet = 0;
			int len = 0;
			byte[] SendBuf = new byte[8];
			byte[] ReceiveBuf = new byte[1024];

			if(BlockAddr<0 || BlockAddr>15) return Bad_Parameter;
			if(SectorAddr<0 || SectorAddr>39) return Bad_Parameter;
			byte Addr;
			if(SectorAddr >= 0 && SectorAddr <= 31)
			{
				if(BlockAddr > 3) return Bad_Parameter;
				Addr = (byte) (SectorAddr*4+BlockAddr);
			}
			else
			{
				// The byte cast turns 128..255 into negative Java values, but the bit pattern sent
				// is still the intended address.
				Addr = (byte) ((SectorAddr-32)*16+0x80+BlockAddr);
			}			
			
			SendBuf[0] = STX;
			SendBuf[1] = 0x00;
			SendBuf[2] = 0x03;
			SendBuf[3] = 0x3C;
			SendBuf[4] = 0x33; 
			SendBuf[5] = Addr;
			SendBuf[6] = (byte)ETX;
			SendBuf[7] = (CalXOR(SendBuf,7));

			nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			if(nRet != OK) return nRet;
	    		    
			if(ReceiveBuf[4] != SendBuf[3]) return ERR;
	    		    
			if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
			  
			if(ReceiveBuf[1] < 0 & ReceiveBuf[2] >= 0){
				len = (ReceiveBuf[1] + 256)* 256 + ReceiveBuf[2] -3 ;
			}
			else if(ReceiveBuf[1] >= 0 & ReceiveBuf[2] < 0){
				len = ReceiveBuf[1] * 256 + (ReceiveBuf[2] + 256)-3;
			}
			else if(ReceiveBuf[1] < 0 & ReceiveBuf[2] < 0){
				len = (ReceiveBuf[1] + 256)* 256 + (ReceiveBuf[2] + 256) -3;
			}
			else{
				len = ReceiveBuf[1] * 256 + ReceiveBuf[2] -3;
			}
	    	    
			CopyArray(_BlockData,0,ReceiveBuf,6,len);
			  
			return OK;	   
		}
	         
		/**
		 * Uses the same address checks and mapping as the S70 read and writes 16 bytes from
		 * _BlockData in a 24-byte frame.
		 */
		public synchronized int RF610_USB_S70WriteBlock(byte SectorAddr,byte BlockAddr,byte[] _BlockData){
			  int nRet=0;
			  byte[] SendBuf = new byte[24];
			  byte[] ReceiveBuf = new byte[1024]; 	 

				if(BlockAddr<0 || BlockAddr>15) return Bad_Parameter;
				if(SectorAddr<0 || SectorAddr>39) return Bad_Parameter;
				byte Addr;
				if(SectorAddr >= 0 && SectorAddr <= 31)
				{
					if(BlockAddr > 3) return Bad_Parameter;
					Addr = (byte) (SectorAddr*4+BlockAddr);
				}
				else
				{
					Addr = (byte) ((SectorAddr-32)*16+0x80+BlockAddr);
				}	

			  SendBuf[0] = STX;
			  SendBuf[1] = 0x00;
			  SendBuf[2] = 0x13;
			  SendBuf[3] = 0x3C;
			  SendBuf[4] = 0x34;
			  SendBuf[5] = Addr;
			  CopyArray(SendBuf,6,_BlockData,0,16);
			  SendBuf[22] = (byte)ETX;
			  SendBuf[23] = (CalXOR(SendBuf,23));

			  nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);
			 
			  if(nRet != OK ) return nRet;
	         		    
			  if(ReceiveBuf[4] != SendBuf[3]) return ERR;
	         		    
				if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
	         		      
				return OK;
		}
	    
		/**
		 * Uses the same value-block layout as the S50 version, except that the trailer uses the
		 * mapped address, so sectors 32-39 get addresses from 0x80 up and their inverses.
		 */
		public synchronized int RF610_USB_S70InitValue(byte SectorAddr, byte BlockAddr,byte[] _Data){
			int i;
			int nRet = 0;
			byte[] SendBuf = new byte[24];
			byte[] ReceiveBuf = new byte[1024];  
			
			if(BlockAddr<0 || BlockAddr>15) return Bad_Parameter;
			if(SectorAddr<0 || SectorAddr>39) return Bad_Parameter;
			byte Addr;
			if(SectorAddr >= 0 && SectorAddr <= 31)
			{
				if(BlockAddr > 3) return Bad_Parameter;
				Addr = (byte) (SectorAddr*4+BlockAddr);
			}
			else
			{
				Addr = (byte) ((SectorAddr-32)*16+0x80+BlockAddr);
			}	

			  SendBuf[0] = STX;
			  SendBuf[1] = 0x00;
			  SendBuf[2] = 0x13;
			  SendBuf[3] = 0x3C;
			  SendBuf[4] = 0x35;
			  SendBuf[5] = Addr;
			  CopyArray(SendBuf,6,_Data,0,4);
			  for(i=0;i<4;i++)
			  {
			  	byte fa = (byte) ~(_Data[i]);
			  	SendBuf[10+i] = fa;
			  }	  	
			  CopyArray(SendBuf,14,_Data,0,4);
			  for(i=0;i<4;i++)
			  {
			  	if(i%2==0)
			  	{
			  	  // For sector 32 block 0 the address is 0x80, so the trailer is 80 7F 80 7F.
			  	  SendBuf[18+i] = Addr;
			  	}
			  	else
			  	{
			      byte fa = (byte) ~(Addr);
			      SendBuf[18+i] = fa;  	
			  	}
			  }
			  SendBuf[22] = (byte)ETX;
			  SendBuf[23] = (CalXOR(SendBuf,23));

			  nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			  if(nRet != OK) return nRet;
	      		    
			  if(ReceiveBuf[4] != SendBuf[3]) return ERR;
	      		    
			  if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
	      		     
			  return OK; 
		}
	  	       
		/**
		 * 4-byte operand as in the S50 increment, addressed through the S70 mapping and checks.
		 */
		public synchronized int RF610_USB_S70Increment(byte SectorAddr, byte BlockAddr,byte[] _Data){
			  int nRet = 0;
			  byte[] SendBuf = new byte[12];
			  byte[] ReceiveBuf = new byte[1024];
			  
			  if(BlockAddr<0 || BlockAddr>15) return Bad_Parameter;
				if(SectorAddr<0 || SectorAddr>39) return Bad_Parameter;
				byte Addr;
				if(SectorAddr >= 0 && SectorAddr <= 31)
				{
					if(BlockAddr > 3) return Bad_Parameter;
					Addr = (byte) (SectorAddr*4+BlockAddr);
				}
				else
				{
					Addr = (byte) ((SectorAddr-32)*16+0x80+BlockAddr);
				}	

			  SendBuf[0] = STX;
			  SendBuf[1] = 0x00;
			  SendBuf[2] = 0x07;
			  SendBuf[3] = 0x3C;
			  SendBuf[4] = 0x36;
			  SendBuf[5] = Addr;
			  CopyArray(SendBuf,6,_Data,0,4);
			  SendBuf[10] = (byte)ETX;
			  SendBuf[11] = (CalXOR(SendBuf,11));

			  nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			  if(nRet != OK) return nRet;
			  
			  if(ReceiveBuf[4] != SendBuf[3])  return ERR;
			  
			  if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
	      	               
			  return OK;
				 
		}
	   
		/**
		 * Mirror of the S70 increment with sub-command 0x37.
		 */
		public synchronized int RF610_USB_S70Decrement(byte SectorAddr, byte BlockAddr,byte[] _Data){
			  int nRet = 0;
			  byte[] SendBuf = new byte[12];
			  byte[] ReceiveBuf = new byte[1024];
			  
			  if(BlockAddr<0 || BlockAddr>15) return Bad_Parameter;
				if(SectorAddr<0 || SectorAddr>39) return Bad_Parameter;
				byte Addr;
				if(SectorAddr >= 0 && SectorAddr <= 31)
				{
					if(BlockAddr > 3) return Bad_Parameter;
					Addr = (byte) (SectorAddr*4+BlockAddr);
				}
				else
				{
					Addr = (byte) ((SectorAddr-32)*16+0x80+BlockAddr);
				}	
	     	
			  SendBuf[0] = STX;
			  SendBuf[1] = 0x00;
			  SendBuf[2] = 0x07;
			  SendBuf[3] = 0x3C;
			  SendBuf[4] = 0x37;
			  SendBuf[5] = Addr;
			  CopyArray(SendBuf,6,_Data,0,4);
			  SendBuf[10] = (byte)ETX;
			  SendBuf[11] = (CalXOR(SendBuf,11));

			  nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			  if(nRet != OK) return nRet;
	         		    
			  if(ReceiveBuf[4] != SendBuf[3])  return ERR;
	         		    
			  if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
	         		      
			  return OK;
		}
	        
		public synchronized int RF610_USB_S70Halt(){ 
			  int nRet = 0;
			  byte[] SendBuf = new byte[7];
			  byte[] ReceiveBuf = new byte[1024];
		     	
			  SendBuf[0] = STX;
			  SendBuf[1] = 0x00;
			  SendBuf[2] = 0x02;
			  SendBuf[3] = 0x3C;
			  SendBuf[4] = 0x38;
			  SendBuf[5] = (byte)ETX;
			  SendBuf[6] = (CalXOR(SendBuf,6));
	    	    
			  nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			  if(nRet != OK) return nRet;
	              		    
			  if(ReceiveBuf[4] != SendBuf[3]) return ERR;
	              		    
			  if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
	              		      
			  return OK;
		}
	                      
		/**
		 * The UL calls use command byte 0x3D with their own sub-commands: 0x30 detect, 0x31 ID,
		 * 0x32 read, 0x33 write, 0x34 halt.
		 */
		public synchronized int RF610_USB_ULDetectCard(){
			  int nRet = 0;
			  byte[] SendBuf = new byte[7];
			  byte[] ReceiveBuf = new byte[1024]; 
			 
			  SendBuf[0] = STX;
			  SendBuf[1] = 0x00;
			  SendBuf[2] = 0x02;
			  SendBuf[3] = 0x3D;
			  SendBuf[4] = 0x30;
			  SendBuf[5] = (byte)ETX;
			  SendBuf[6] = (CalXOR(SendBuf,6));

			  nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			  if(nRet != OK) return nRet;
	    	    	
			  if(ReceiveBuf[4] != SendBuf[3]) return ERR;
	      		    
			  if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
	      	     
			  return OK;	    	    
		}
	           
		/**
		 * Combines the length bytes as signed values before subtracting the 3 header bytes.
		 */
		public synchronized int RF610_USB_ULGetCardID(byte[] _CardID){
			 int nRet = 0;
			 int len = 0;
			  byte[] SendBuf = new byte[7];
			  byte[] ReceiveBuf = new byte[1024];
			  
			  SendBuf[0] = STX;
			  SendBuf[1] = 0x00;
			  SendBuf[2] = 0x02;
			  SendBuf[3] = 0x3D;
			  SendBuf[4] = 0x31;
			  SendBuf[5] = (byte)ETX;
			  SendBuf[6] = (CalXOR(SendBuf,6));

			  nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			  if(nRet != OK) return nRet;
	      	    		    
			  if(ReceiveBuf[4] != SendBuf[3]) return ERR;
	      		    
			  if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];

			  len = ReceiveBuf[1] * 256 + ReceiveBuf[2] - 3;
	      		    
			  CopyArray(_CardID,0,ReceiveBuf,6,len);

			  return OK;	    	    
		}
	         
		/**
		 * The page number is sent exactly as given, with no range check. The data length is taken
		 * from the reply header minus 3.
		 */
		public synchronized int RF610_USB_ULReadBlock(byte SectorAddr, byte[] _BlockData){
			  int nRet = 0;
			  byte[] SendBuf = new byte[8];
			  byte[] ReceiveBuf = new byte[1024];     

			  SendBuf[0] = STX;
			  SendBuf[1] = 0x00;
			  SendBuf[2] = 0x03;
			  SendBuf[3] = 0x3D;
			  SendBuf[4] = 0x32;
			  SendBuf[5] = SectorAddr;
			  SendBuf[6] = (byte)ETX;
			  SendBuf[7] = (CalXOR(SendBuf,7));

			  nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			  if(nRet != OK) return nRet;
	    		    
			  if(ReceiveBuf[4] != SendBuf[3]) return ERR;
	    		    
			  if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
	    		      
			  CopyArray(_BlockData,0,ReceiveBuf,6,(ReceiveBuf[1] << 8 | ReceiveBuf[2]) - 3);

			  return OK;	    	    
		}
	         
		/**
		 * Sends 16 bytes from _BlockData for the given page, in the same 24-byte frame layout as
		 * the S50 write.
		 */
		public synchronized int RF610_USB_ULWriteBlock(byte SectorAddr,byte[] _BlockData){
			  int nRet = 0;
			  byte[] SendBuf = new byte[24];
			  byte[] ReceiveBuf = new byte[1024];

			  SendBuf[0] = STX;
			  SendBuf[1] = 0x00;
			  SendBuf[2] = 0x13;
			  SendBuf[3] = 0x3D;
			  SendBuf[4] = 0x33;
			  SendBuf[5] = SectorAddr;
			  CopyArray(SendBuf,6,_BlockData,0,16);
			  SendBuf[22] = (byte)ETX;
			  SendBuf[23] = (CalXOR(SendBuf,23));

			  nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			  if(nRet != OK) return nRet;
	    		    
			  if(ReceiveBuf[4] != SendBuf[3])  return ERR;
	    		    
			  if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
	    		      
			  return OK;

		}
	        
		public synchronized int RF610_USB_ULHalt(){
			  int nRet = 0;
			  byte[] SendBuf = new byte[7];
			  byte[] ReceiveBuf = new byte[1024];
			  
			  SendBuf[0] = STX;
			  SendBuf[1] = 0x00;
			  SendBuf[2] = 0x02;
			  SendBuf[3] = 0x3D;
			  SendBuf[4] = 0x34;
			  SendBuf[5] = (byte)ETX;
			  SendBuf[6] = (CalXOR(SendBuf,6));

			  nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			  if(nRet != OK) return nRet;
	    		    
			  if(ReceiveBuf[4] != SendBuf[3]) return ERR;
	    		    
			  if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
	    		      
			  return OK;
		}

		/**
		 * Powers up the CPU card with command 0x47 and sub-command 0x30, and copies the reply data
		 * (payload length minus 3) into szATR, which must be big enough. Command 0x47 is shared
		 * with the APDU exchange (0x33) and power-off (0x35).
		 */
		public synchronized int RF610_USB_CPUCardPowerOn(byte[] szATR){
		   
			 int nRet = 0;
			 byte[] SendBuf = new byte[7];
			 byte[] ReceiveBuf = new byte[1024];   

			 SendBuf[0] = STX;
			 SendBuf[1] = 0x00;
			 SendBuf[2] = 0x02;
			 SendBuf[3] = 0x47;
			 SendBuf[4] = 0x30;
			 SendBuf[5] = (byte)ETX;
			 SendBuf[6] = (CalXOR(SendBuf,6));
			 
			 nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);
			 
			 if(nRet != OK) return nRet;
		    	    	
			 if(ReceiveBuf[4] != SendBuf[3]) return ERR;
		      		    
			 if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
		      		      
			 CopyArray(szATR,0,ReceiveBuf,6,ReceiveBuf[1] * 256 + ReceiveBuf[2] - 3);
			  
			 return OK;	    	    
		}
	         
		/**
		 * Type-B counterpart under command 0x49. Its power-on sub-command is 0x36, while its APDU
		 * and power-off calls reuse 0x33 and 0x35.
		 */
		public synchronized int RF610_USB_TypeBCardPowerOn(byte[] szATR){ 
			  int nRet = 0;
			  byte[] SendBuf = new byte[7];
			  byte[] ReceiveBuf = new byte[1024];   
			  
			  SendBuf[0] = STX;
			  SendBuf[1] = 0x00;
			  SendBuf[2] = 0x02;
			  SendBuf[3] = 0x49;
			  SendBuf[4] = 0x36;
			  SendBuf[5] = (byte)ETX;
			  SendBuf[6] = (CalXOR(SendBuf,6));

			  nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			  if(nRet != OK) return nRet;
	    	    	
			  if(ReceiveBuf[4] != SendBuf[3]) return ERR;
	      		    
			  if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
	      		      
			  CopyArray(szATR,0,ReceiveBuf,6,ReceiveBuf[1] * 256 + ReceiveBuf[2] - 3);
			  
			  return OK;	    	    
		}
	           
		/**
		 * Takes two bytes at offset 6 as ATQA and the byte at offset 8 as SAK, at fixed positions
		 * and without consulting the length field.
		 */
		public synchronized int RF610_USB_GetATQAAndSAK(byte[] Atqa,byte[] Sak){
			  int nRet = 0;
			  byte[] SendBuf = new byte[7];
			  byte[] ReceiveBuf = new byte[1024];   
			  
			  SendBuf[0] = STX;
			  SendBuf[1] = 0x00;
			  SendBuf[2] = 0x02;
			  SendBuf[3] = 0x4A;
			  SendBuf[4] = 0x30;
			  SendBuf[5] = (byte)ETX;
			  SendBuf[6] = (CalXOR(SendBuf,6));

			  nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			  if(nRet != OK) return nRet;
			    		    
			  if(ReceiveBuf[4] != SendBuf[3]) return ERR;
			    		    
			  if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
			    		      
			  CopyArray(Atqa,0,ReceiveBuf,6,2); 
			  CopyArray(Sak,0,ReceiveBuf,8,1);   
			  return OK;	    	    
		}
	          
		/**
		 * Wraps an APDU. The payload is command 0x47, sub-command 0x33, channel byte SCH, a
		 * two-byte big-endian APDU length and the APDU, so the length field is 5 + _dataLen and
		 * the frame is _dataLen + 10 bytes. The reply has RCH at offset 6 and the card's response
		 * (data plus status word) from offset 7, whose length is the payload length minus 4. A
		 * 5-byte APDU gives length field 00 0A and a 15-byte frame; a reply length field of 0x0C
		 * yields 8 response bytes.
		 */
		public synchronized int RF610_USB_CPUAPDU(byte SCH,int _dataLen,byte[] _APDUData,byte[] RCH,byte[] _exData,int[] _exdataLen){
			 int nRet = 0;
			 byte[] SendBuf = new byte[1024];
			 byte[] ReceiveBuf = new byte[1024];   
			 
			 // Dividing by 256 and taking the remainder splits the length big-endian. The
			 // 1024-byte SendBuf limits _dataLen to 1014, because the check byte lands at index 9
			 // + _dataLen.
			 int tmpLen = 5 + _dataLen;
			 SendBuf[0] = STX;
			 SendBuf[1] = (byte) (tmpLen / 256);
			 SendBuf[2] = (byte) (tmpLen % 256);
			 SendBuf[3] = 0x47;
			 SendBuf[4] = 0x33;
			 SendBuf[5] = SCH;
			 SendBuf[6] = (byte) (_dataLen / 256);
			 SendBuf[7] = (byte) (_dataLen % 256);
			 CopyArray(SendBuf,8,_APDUData,0,_dataLen);
			 SendBuf[8 + _dataLen] = (byte)ETX;
			 // The XOR covers _dataLen + 10 bytes, which includes the check-byte slot that is
			 // still zero.
			 SendBuf[9 + _dataLen] = (CalXOR(SendBuf,_dataLen + 10));

			 nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);
			 

			 if(nRet != OK) return nRet;
			    		    
			 if(ReceiveBuf[4] != SendBuf[3])  return ERR;
			    		    
			 if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
			    		      
			 // RCH[0] receives the byte just before the card's response.
			 RCH[0] = ReceiveBuf[6];
			 if(ReceiveBuf[1] < 0 & ReceiveBuf[2] >= 0){
					tmpLen = (ReceiveBuf[1] + 256)* 256 + ReceiveBuf[2];
			 }
			 else if(ReceiveBuf[1] >= 0 & ReceiveBuf[2] < 0){
					tmpLen = ReceiveBuf[1] * 256 + (ReceiveBuf[2] + 256);
			 }
			 else if(ReceiveBuf[1] < 0 & ReceiveBuf[2] < 0){
					tmpLen = (ReceiveBuf[1] + 256)* 256 + (ReceiveBuf[2] + 256);
			 }
			 else{
					tmpLen = ReceiveBuf[1] * 256 + ReceiveBuf[2];
			 }
		    	    
			 // A reply too short to hold the 4 header bytes, or too long for _exData, returns ERR.
			 // _exdataLen is only written after this check.
			 if(tmpLen < 4 || tmpLen - 4 > _exData.length) return ERR;
			 _exdataLen[0] = tmpLen -4;
			 CopyArray(_exData,0,ReceiveBuf,7,tmpLen - 4);

			 return OK;	    	    
		}
	    
		/**
		 * Same framing and reply parsing as the CPU APDU call, with command byte 0x49.
		 */
		public synchronized int RF610_USB_TypeBCPUAPDU(byte SCH,int _dataLen,byte[] _APDUData,byte[] RCH,byte[] _exData,int[] _exdataLen) {
			  int nRet = 0;
			  byte[] SendBuf = new byte[1024];
			  byte[] ReceiveBuf = new byte[1024];

			  int tmpLen = 5 + _dataLen;

			  SendBuf[0] = STX;
			  SendBuf[1] = (byte) (tmpLen / 256);
			  SendBuf[2] = (byte) (tmpLen % 256);
			  SendBuf[3] = 0x49;
			  SendBuf[4] = 0x33;
			  SendBuf[5] = SCH;
			  SendBuf[6] = (byte) (_dataLen / 256);
			  SendBuf[7] = (byte) (_dataLen % 256);
			  CopyArray(SendBuf,8,_APDUData,0,_dataLen);
			  SendBuf[8 + _dataLen] = (byte)ETX;
			  SendBuf[9 + _dataLen] = (CalXOR(SendBuf,_dataLen + 10));

			  nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			  if(nRet != OK) return nRet;

			  if(ReceiveBuf[4] != SendBuf[3]) return ERR;

			  if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];

			  RCH[0] = ReceiveBuf[6];
			  if(ReceiveBuf[1] < 0 & ReceiveBuf[2] >= 0){
				  tmpLen = (ReceiveBuf[1] + 256)* 256 + ReceiveBuf[2];
			  }
			  else if(ReceiveBuf[1] >= 0 & ReceiveBuf[2] < 0){
				  tmpLen = ReceiveBuf[1] * 256 + (ReceiveBuf[2] + 256);
			  }
			  else if(ReceiveBuf[1] < 0 & ReceiveBuf[2] < 0){
				  tmpLen = (ReceiveBuf[1] + 256)* 256 + (ReceiveBuf[2] + 256);
			  }
			  else{
				  tmpLen = ReceiveBuf[1] * 256 + ReceiveBuf[2];
			  }
			    	    
			  if(tmpLen < 4 || tmpLen - 4 > _exData.length) return ERR;
			  _exdataLen[0] = tmpLen - 4;
			  CopyArray(_exData,0,ReceiveBuf, 7, tmpLen-4);

			  return OK;
 	}    
		         
		/**
		 * Ends the CPU-card session with 0x47 / 0x35. The PBOC entry points send it after building
		 * field 55 and ignore its result.
		 */
		public synchronized int RF610_USB_PowerOff(){
			   int nRet = 0;
			   byte[] SendBuf = new byte[7];
			   byte[] ReceiveBuf = new byte[1024];

			   SendBuf[0] = STX;
			   SendBuf[1] = 0x00;
			   SendBuf[2] = 0x02;
			   SendBuf[3] = 0x47;
			   SendBuf[4] = 0x35;
			   SendBuf[5] = (byte)ETX;
			   SendBuf[6] = (CalXOR(SendBuf,SendBuf.length));

			   nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			   if(nRet != OK) return nRet;
			    		    
			   if(ReceiveBuf[4] != SendBuf[3]) return ERR;
			    		    
			   if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
			   		     
			   return OK;         
		}
	      
		/**
		 * Type-B session end with 0x49 / 0x35.
		 */
		public synchronized int RF610_USB_TypeBPowerOff(){
				 int nRet = 0;
				 byte[] SendBuf = new byte[7];
				 byte[] ReceiveBuf = new byte[1024];

				 SendBuf[0] = STX;
				 SendBuf[1] = 0x00;
				 SendBuf[2] = 0x02;
				 SendBuf[3] = 0x49;
				 SendBuf[4] = 0x35;
				 SendBuf[5] = (byte)ETX;
				 SendBuf[6] = (CalXOR(SendBuf,SendBuf.length));

				 nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

				 if(nRet != OK) return nRet;
				    		    
				 if(ReceiveBuf[4] != SendBuf[3]) return ERR;
				    		    
				 if(ReceiveBuf[3] != 0x50) return ReceiveBuf[6];
				   		     
				 return OK;          
		}
	
		/**
		 * The SAM commands use 0x3A with SN as the parameter byte. Unlike the other commands, the
		 * failure code is read from offset 7. On success, offset 7 is returned as _SIMTYPE, offset
		 * 8 as the data length, and the data starts at offset 9.
		 */
		public synchronized int RF610_USB_SAMCardPowerOn(byte SN,byte[] _SIMTYPE,byte[] _exData,int[] _exdataLen){ 
				 int nRet = 0;
				 byte[] SendBuf = new byte[8];
				 byte[] ReceiveBuf = new byte[1024];
					  
				 SendBuf[0] = STX;
				 SendBuf[1] = 0x00;
				 SendBuf[2] = 0x03;
				 SendBuf[3] = 0x3A;
				 SendBuf[4] = 0x30;
				 SendBuf[5] = SN;
				 SendBuf[6] = (byte)ETX;
				 SendBuf[7] = (CalXOR(SendBuf,SendBuf.length));

				 nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

				 if(nRet != OK) return nRet;
				     	  	
				 if(ReceiveBuf[4] != SendBuf[3]) return ERR;
				     		    
				 if(ReceiveBuf[3] != 0x50) return ReceiveBuf[7];
			     
				 if(ReceiveBuf[8] > _exData.length) return ERR;
				 _SIMTYPE[0] = ReceiveBuf[7];
				 _exdataLen[0] = ReceiveBuf[8];
				 CopyArray(_exData,0,ReceiveBuf,9,ReceiveBuf[8]);

				 return OK;	    	    
		}

		/**
		 * Like the other SAM calls, it reads the failure code from offset 7 instead of 6.
		 */
		public synchronized int RF610_USB_SAMPowerOff(byte SN){ 
		     int nRet = 0;        
		     byte[] SendBuf = new byte[8];
		     byte[] ReceiveBuf = new byte[1024];
		     
		     SendBuf[0] = STX;
		     SendBuf[1] = 0x00;
		     SendBuf[2] = 0x03;
		     SendBuf[3] = 0x3A;
		     SendBuf[4] = 0x35;
		     SendBuf[5] = SN;
		     SendBuf[6] = (byte)ETX;
		     SendBuf[7] = (CalXOR(SendBuf,SendBuf.length));

		     nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

		     if(nRet != OK) return nRet;
		    		    
		     if(ReceiveBuf[4] != SendBuf[3]) return ERR;
		    		    
		     if(ReceiveBuf[3] != 0x50) return ReceiveBuf[7];
		   		     
		     return OK;	    	    
		}
	         
		/**
		 * Same request layout as the CPU APDU call under command 0x3A, with SN in the channel
		 * position. The reply carries its own two-byte data length at offsets 7-8 and the data
		 * from offset 9, so the length is not derived from the frame length.
		 */
		public synchronized int RF610_USB_SAMAPDU(byte SN,int _dataLen,byte[] _APDUData,byte[] _exData,int[] _exdataLen){
			 int nRet = 0;
			 byte[] SendBuf = new byte[1024];
			 byte[] ReceiveBuf = new byte[1024];

			 int tmpLen = 5 + _dataLen;

			 SendBuf[0] = STX;
			 SendBuf[1] = (byte) (tmpLen / 256);
			 SendBuf[2] = (byte) (tmpLen % 256);
			 SendBuf[3] = 0x3A;
			 SendBuf[4] = 0x32;
			 SendBuf[5] = SN;
			 SendBuf[6] = (byte) (_dataLen / 256);
			 SendBuf[7] = (byte) (_dataLen % 256);
			 CopyArray(SendBuf,8,_APDUData,0,_dataLen);
			 SendBuf[8 + _dataLen] = (byte)ETX;
			 // Here the XOR covers _dataLen + 9 bytes, ending at ETX. Leaving out the zero
			 // check-byte slot gives the same value.
			 SendBuf[9 + _dataLen] = (CalXOR(SendBuf,_dataLen+9));

			 nRet = SendAndRecvData(HidHandle,SendBuf,ReceiveBuf);

			 if(nRet != OK) return nRet;
			    		    
			 if(ReceiveBuf[4] != SendBuf[3]) return ERR;
			    		    
			 if(ReceiveBuf[3] != 0x50) return ReceiveBuf[7];
			         	 
			 if(ReceiveBuf[7] < 0 & ReceiveBuf[8] >= 0){
				 tmpLen = (ReceiveBuf[7] + 256)* 256 + ReceiveBuf[8];
			 }
			 else if(ReceiveBuf[7] >= 0 & ReceiveBuf[8] < 0){
				 tmpLen = ReceiveBuf[7] * 256 + (ReceiveBuf[8] + 256);
			 }
			 else if(ReceiveBuf[7] < 0 & ReceiveBuf[8] < 0){
				 tmpLen = (ReceiveBuf[7] + 256)* 256 + (ReceiveBuf[8] + 256);
			 }
			 else{
				 tmpLen = ReceiveBuf[7] * 256 + ReceiveBuf[8];
			 }

			 // Rejects a declared length that would run past the 1024-byte reply buffer or past
			 // _exData, before writing _exdataLen.
			 if(9 + tmpLen > ReceiveBuf.length || tmpLen > _exData.length) return ERR;
			 _exdataLen[0] = tmpLen;
			 CopyArray(_exData,0,ReceiveBuf, 9, tmpLen);

			 return OK;	    	    
		}
	          
		/**
		 * Sends SELECT by name (00 A4 04 00, Lc 0x0E) carrying the 14 name bytes with no Le, and
		 * accepts only a final status word of 90 00.
		 */
		synchronized int RF610_USB_TypeASelectPSE(){ 
		       byte[] APDU = new byte[19]; 
		       byte[] RCH = new byte[2];
		       APDU[0]=0x00;APDU[1]=(byte) 0xA4;APDU[2]=04;APDU[3]=0x00;APDU[4]=0x0E;
		       APDU[5]=0x31;APDU[6]=0x50;APDU[7]=0x41;APDU[8]=0x59;APDU[9]=0x2E;APDU[10]=0x53;
		       APDU[11]=0x59;APDU[12]=0x53;APDU[13]=0x2E;APDU[14]=0x44;APDU[15]=0x44;APDU[16]=0x46;
		       APDU[17]=0x30;APDU[18]=0x31;
		   	
		       byte[] Recv = new byte[300];
		       int[] length = new int[2];
		       int nRet = RF610_USB_CPUAPDU((byte)0,19,APDU,RCH,Recv,length);
		      
		       if(nRet == OK){
		    	   // This status check is used throughout. 0x90 is negative as a Java byte (-112),
		    	   // so adding 256 gives 144 (0x90), while SW2 0x00 compares directly.
		    	   if( (Recv[length[0]-2] + 256 == 0x90) && (Recv[length[0]-1]==0x00) ){
		    		   return OK; 
		    	   }else{
		    		   return APDUCMDFAILED;
		    	   }
		       }
		       else{
		    	   return nRet;
		       }	  
		}
		  
		/**
		 * READ RECORD (INS B2) of record 1 with P2 0x0C, which encodes SFI 1 as 1 * 8 + 4, and Le
		 * 00. Only the status word is checked.
		 */
		synchronized int RF610_USB_TypeReadPSEDirFile(){
		       byte[] APDU = new byte[5];    	 
		       byte[] RCH = new byte[2];
		       APDU[0]=0x00;APDU[1]=(byte) 0xB2;APDU[2]=0x01;APDU[3]=0x0C;APDU[4]=0x00;
		  	    	    
		       byte[] Recv = new byte[300];
		       int[] length = new int[2];
		       int nRet = RF610_USB_CPUAPDU((byte)0,5,APDU,RCH,Recv,length);
		      
		       if(nRet == OK){
		    	   if( (Recv[length[0]-2] + 256 == 0x90) && (Recv[length[0]-1]==0x00) ){
		    		   return OK; 
		    	   }else{
		    		   return APDUCMDFAILED;
		    	   }
		       }
		       else{
		    	   return nRet;
		       }	  
		}
		  
		/**
		 * Selects a fixed 8-byte application identifier by name (Lc 0x08) and checks for 90 00.
		 */
		synchronized int RF610_USB_TypeASelectADFFile(){
		       byte[] APDU = new byte[13];
		       byte[] RCH = new byte[2];
		       APDU[0]=0x00;APDU[1]=(byte) 0xA4;APDU[2]=0x04;APDU[3]=0x00;APDU[4]=0x08;
		       APDU[5]=(byte) 0xA0;APDU[6]=0x00;APDU[7]=0x00;APDU[8]=0x03;APDU[9]=0x33;
		       APDU[10]=0x01;APDU[11]=0x01;APDU[12]=0x01;
	   	
		       byte[] Recv = new byte[300];
		       int[] length = new int[2];
		       int nRet = RF610_USB_CPUAPDU((byte)0,13,APDU,RCH,Recv,length);
		      
		       if(nRet == OK)
		       {
		    	   if( (Recv[length[0]-2] + 256 == 0x90) && (Recv[length[0]-1]==0x00) ){
		    		   return OK; 
		    	   }else{
		    		   return APDUCMDFAILED;
		    	   }
		       }
		       else{
		    	   return nRet;
		       }	      
		}
		  
		/**
		 * GET PROCESSING OPTIONS (80 A8 00 00) with Lc 0x0B: a fixed 9-byte template under tag 83
		 * and no Le. It returns OK whenever the exchange itself succeeds, without looking at the
		 * status word.
		 */
		synchronized int RF610_USB_TypeAGPOCMD(){
		       byte[] APDU = new byte[16];
  		       byte[] RCH = new byte[2];
		       APDU[0]=(byte) 0x80;APDU[1]=(byte) 0xA8;APDU[2]=0x00;APDU[3]=0x00;APDU[4]=0x0B;APDU[5]=(byte) 0x83;APDU[6]=0x09;
		       APDU[7]=0x01;APDU[8]=0x00;APDU[9]=0x00;APDU[10]=0x00;APDU[11]=0x00;
		       APDU[12]=0x04;APDU[13]=0x00;APDU[14]=0x01;APDU[15]=0x56;
	   	
		       byte[] Recv = new byte[300];
		       int[] length = new int[2];
		       int nRet = RF610_USB_CPUAPDU((byte)0,16,APDU,RCH,Recv,length);
		      
		       if(nRet == OK){
		    		   return OK; 
		       }
		       else{
		    	   return nRet;
		       }	  
		}

		/**
		 * Reads SFI 1 record 1, finds the first byte equal to TAG_TRACK2_DATA and copies its value
		 * up to the first 0xD nibble. len[0] counts digits: two for each whole byte, one for a
		 * byte whose low nibble is D (which is copied), and none for a byte whose high nibble is D
		 * (not copied). A value of 12 34 5D copies 12 34 5D and gives 5; 12 34 D5 copies 12 34 and
		 * gives 4.
		 */
		synchronized int RF610_USB_TypeAReadRecordFile(int[] len,byte[] CardID)
		{
		       byte[] APDU = new byte[5];    	 
		       byte[] RCH = new byte[2];
		       APDU[0]=0x00;APDU[1]=(byte) 0xB2;APDU[2]=0x01;APDU[3]=0x0C;APDU[4]=0x00;
		  	    	    
		       byte[] Recv = new byte[300];
		       int[] length = new int[2];
		       int flag=-1;
		       int j=0;
		       int nRet = RF610_USB_CPUAPDU((byte)0,5,APDU,RCH,Recv,length);
		       if(nRet == OK){
		    	   if( (Recv[length[0]-2] + 256 == 0x90) && (Recv[length[0]-1]==0x00) ){
		    		   for(int i=0;i<length[0]-1;i++)
		    		   {
		    			   if(Recv[i] == TAG_TRACK2_DATA){flag = i;break;}
		    		   }
		    		   if(flag < 0) return APDUCMDFAILED;
		    		   
		    		   // The element's length byte bounds the loop, so a value without any D
		    		   // nibble is copied in full.
		    		   int index = Recv[flag+1];
		    		   for(int i=0;i<index;i++)
	    			   {
		    			   if((Recv[flag+2+i]&0xf0) == 0xd0){break;}
		    			   
		    			   if((Recv[flag+2+i]&0x0f) == 0x0d)
		    			   {
		    				   CardID[i] = Recv[flag+2+i];
		    				   j = j+1;
		    				   break;
		    			   }
		    			   else
		    			   {
		    				   CardID[i] = Recv[flag+2+i];
		    				   j = j+2;
		    			   }
	    			   }
		    		   
		    		   len[0] = j;
		    		   
		    		   return OK; 
		    	   }else{
		    		   return APDUCMDFAILED;
		    	   }
		      }
		      else{
		    	   return nRet;
		      }	  
		}
		         
		/**
		 * Runs power-on, PSE select, the fixed application select and the record read in that
		 * order, sleeping 80 ms between steps. Any APDU step failure is reported as APDUCMDFAILED,
		 * while a power-on failure keeps its own code. The card is not powered off here.
		 */
		public synchronized int RF610_USB_TypeAReadICCardNum(int[] len,byte[] CardID)
		{
		       byte[] RecvBuf = new byte[50];
		      
		       int nRet = RF610_USB_CPUCardPowerOn(RecvBuf);
		       if(nRet == OK){  
		    	   try {
		    		  Thread.sleep(80);
		    		} catch (InterruptedException e) {
		    			e.printStackTrace();
		    		}
		    	   
			       nRet = RF610_USB_TypeASelectPSE();
			       if(nRet != OK )
			       {
			    	   return APDUCMDFAILED;
			       }
		    	   try {
		    		  Thread.sleep(80);
		    		} catch (InterruptedException e) {
		    			e.printStackTrace();
		    		}

			       nRet = RF610_USB_TypeASelectADFFile();
			       if(nRet != OK )
			       {
			    	   return APDUCMDFAILED;
			       }
		    	   try {
		    		  Thread.sleep(80);
		    		} catch (InterruptedException e) {
		    			e.printStackTrace();
		    		}
		    	   	    	   	    	   
			       nRet = RF610_USB_TypeAReadRecordFile(len,CardID);
			       if(nRet != OK )
			       {
			    	   return APDUCMDFAILED;
			       }
			       
			       return OK; 
		      }
		      else{	    	   
		    	   return nRet;		    	   
		      }
		}
		   
		/**
		 * Sends SELECT by name with the given identifier, Lc = filelen and no Le. When the card
		 * answers with exactly two bytes starting 0x61, a GET RESPONSE (00 C0 00 00) asks for the
		 * count given in the second byte, and its answer replaces the first. The accepted length
		 * comes back as a byte in Apdulen[0], so callers mask it with 0xFF: 200 arrives as -56 and
		 * masks back to 200.
		 */
		synchronized int SelectFile(byte[] file_id,int filelen,byte[] recvbuf,byte[] Apdulen)
		{
			int sendlen = 0;
			byte[] SendCommand = new byte[128];
		  	int nRet = 0;
		   	int[] recvlen = new int[2];
		   	byte[] RCH = new byte[2];
		   	InitArray(SendCommand);   
			SendCommand[0] = 0x00;
			SendCommand[1] = (byte)0xA4;
			SendCommand[2] = 0x04;
			SendCommand[3] = 0x00;
			SendCommand[4] = (byte)filelen;
			CopyArray(SendCommand,5,file_id,0,filelen);
			sendlen = 5+filelen;
			
			nRet = RF610_USB_CPUAPDU((byte)0,sendlen,SendCommand,RCH,recvbuf,recvlen);
			if(nRet != OK )
			{
				return nRet;
			}

			// The 61xx case requires a total length of 2, so a longer response that merely starts
			// with 0x61 is not followed up.
			if ( recvbuf[0] == (byte)0x61 && recvlen[0] == 2 )  
			{   	
		     	SendCommand[0] = 0x00;
		        SendCommand[1] = (byte)0xC0;
		        SendCommand[2] = 0x00;
		        SendCommand[3] = 0x00; 
		        SendCommand[4] = recvbuf[1];
		        sendlen = 5;
				
				nRet = RF610_USB_CPUAPDU((byte)0,sendlen,SendCommand,RCH,recvbuf,recvlen);
				if(nRet != OK )
				{
					return nRet;
				}
			}
		   
			if( (recvbuf[recvlen[0]-2] + 256 == 0x90) && (recvbuf[recvlen[0]-1]==0x00) )
			{
				Apdulen[0] = (byte)recvlen[0];
				return OK; 
			}else{
				return APDUCMDFAILED;
			}	
		}
		
		/**
		 * Same sequence as SelectFile, used by the Type-A chain.
		 */
		synchronized int TypeASelectFile(byte[] file_id,int filelen,byte[] recvbuf,byte[] Apdulen)
		{
			int sendlen = 0;
			byte[] SendCommand = new byte[128];
			int nRet = 0;
			int[] recvlen = new int[2];
			byte[] RCH = new byte[2];
			InitArray(SendCommand);
		    SendCommand[0] = 0x00;
		    SendCommand[1] = (byte)0xA4;
		    SendCommand[2] = 0x04;
		    SendCommand[3] = 0x00;
		    SendCommand[4] = (byte)filelen;
		    CopyArray(SendCommand,5,file_id,0,filelen);
		    sendlen = 5+filelen;
		    
		    nRet = RF610_USB_CPUAPDU((byte)0,sendlen,SendCommand,RCH,recvbuf,recvlen);
		    if(nRet != OK )
		    {
		    	return nRet;
		    }
		
		    if ( recvbuf[0] == (byte)0x61 && recvlen[0] == 2 )  
		    {
		      	SendCommand[0] = 0x00;
		       	SendCommand[1] = (byte)0xC0;
		        SendCommand[2] = 0x00;
		        SendCommand[3] = 0x00; 
		        SendCommand[4] = recvbuf[1];
		        sendlen = 5;
		        
		        nRet = RF610_USB_CPUAPDU((byte)0,sendlen,SendCommand,RCH,recvbuf,recvlen);
		        if(nRet != OK )
		        {
		           	return nRet;
		        }
		    }

		    if( (recvbuf[recvlen[0]-2] + 256 == 0x90) && (recvbuf[recvlen[0]-1]==0x00) )
		    {
		       	Apdulen[0] = (byte)recvlen[0];
		      	return OK; 
		    }else{
		       	return APDUCMDFAILED;
		    }	
		}	
	    
		/**
		 * Finds Tag in the first length bytes of LData by plain byte matching, not by walking the
		 * TLV structure, and copies its value into Recv. Tags 0x01-0xFE match one byte with the
		 * length in the next byte; tags 0x100-0xFFFF match a byte pair with the length after it.
		 * The first match whose value fits is taken. The result is OK with recvlenth[0] set, or -1
		 * when nothing fits or the tag is 0, 0xFF or above 0xFFFF. Searching 0x88 in ... A5 03 88
		 * 01 02 copies the single byte 02.
		 */
		synchronized int FindTagValue(byte[] LData,int length,int Tag,byte[] Recv,int[] recvlenth){
		       int i;
		       int nRet = -1;
		       int len;

		       if( (Tag > 0x00 &&  Tag < 0xFF))
		       {
		    	   for(i=0;i < length; i++)
		    	   {
		    		   // Bytes 0x80-0xFF are negative in Java, hence the separate +256 comparison;
		    		   // a tag in that range never equals the signed byte directly.
		    		   if( LData[i] < 0 )
		    		   {
		    			   if( LData[i] + 256 == Tag  )
		    			   {
		    				   if(LData[i+1] < 0)
		    				   {
		    					   len = LData[i+1]+256;
		    				   }
		    				   else
		    				   {
		    					   len = LData[i+1];
		    				   }
		    				   
		    				   // The value must lie inside LData and fit in Recv; if it does not,
		    				   // the scan carries on past this match.
		    				   if(length-i >= len && i+2+len <= LData.length && len <= Recv.length)
		    				   {
		    					   CopyArray( Recv,0, LData, i+2, len);
		    					   
		    					   recvlenth[0] = len;
		    					   nRet = OK;
		    					   break;    
		    				   }
		    			   }
		    		   } 
		    		   else
		    		   {
		    			   if( LData[i] ==  Tag )
		    			   {
		    				   if(LData[i+1] < 0)
		    				   {
		    					   len = LData[i+1]+256;
		    				   }
		    				   else
		    				   {
		    					   len = LData[i+1];
		    				   }
		    				   
		    				   if(length-i >= len && i+2+len <= LData.length && len <= Recv.length)
		    				   {
		    					   CopyArray( Recv,0, LData, i+2, len);
		    					   
		    					   recvlenth[0] = len;
		    					   nRet = OK;
		    					   break;    
		    				   }
		    			   }
		    		   }
		    	   }
		    	  
		    	   return nRet;    
		       }
		       else if( (Tag > 0xFF &&  Tag < 0x10000) )
		       {
		    	   // Both halves are narrowed to byte so they compare directly with the signed
		    	   // array elements. For 0x9F38, Value1 is -97 and Value2 is 56.
		    	   byte Value1 = (byte) (Tag / 256);
		    	   byte Value2 = (byte) (Tag % 256);
		    	  
		    	   for(i=0;i < length-1; i++)
		    	   {
		    		   if( LData[i] == Value1 && LData[i+1] == Value2  )
		    		   {
		    			   if(LData[i+2] < 0)
		    			   {
		    				   len = LData[i+2]+256;
		    			   }
		    			   else
		    			   {
		    				   len = LData[i+2];
		    			   }

		    			   if(length-i >= len && i+3+len <= LData.length && len <= Recv.length)
		    			   {
		    				   CopyArray( Recv,0, LData, i+3, len);

		    				   recvlenth[0] = len;
		    				   nRet = OK;
		    				   break;    
		    			   }
		    		   }
		    	   } 
		      
		    	   return nRet;
		       }
		       else
		       {
		            return nRet;
		       }   
		}
		  
		/**
		 * Fills the first num bytes of Data with values 0-255 from a new SecureRandom and always
		 * returns OK.
		 */
		synchronized int randomdata(int num,byte[] Data){
		    int i;

			SecureRandom rm = new SecureRandom();
		    for(i=0;i<num;i++)
		    {
		    	Data[i] = (byte) rm.nextInt(0x100);
		    }
			
		    return OK;  
		}
		  
		 /**
		  * Turns a data object list (tag and length pairs without values) into the concatenated
		  * values it asks for, writing them to Recv and the total to Recvlength[0]. A first byte
		  * with all five low bits set marks a two-byte tag, so that entry's length is its third
		  * byte; otherwise the length is the second byte. Tags without special handling get zeros
		  * of the requested length, while several special cases write a fixed count whatever
		  * length was requested.
		  */
		 synchronized void BuildDOLData(byte[] Data,int plen,byte[] Recv,int[] Recvlength)
		 {
		    int i,j;
		    int len=0;
		    Time tim = new Time();
		      
		    for (i = 0; i < plen; i++)
		    {
		    	if((Data[i]&0x1F)==0x1F)
		    	{
		            // 9F02 and 9F03 are filled with zeros of the requested length.
		            if(Data[i]+256==0x9F&&((Data[i+1]==0x02)||(Data[i+1]==0x03)))
		            {
		            	for(j=0;j<Data[i+2];j++)
		            	{
		            		Recv[len++] = 0x00;
		            	}
		            }
		            else if(Data[i]==0x5F&&Data[i+1]==0x2A)
		            {
		    		    // 5F2A gets these two fixed bytes, and 9F1A below gets the same two.
		    		    Recv[len++] = (byte)0x01;
		            	Recv[len++] = (byte)0x56;
		            }
		            else if(Data[i]+256==0x9F&&Data[i+1]==0x1A)
		            {
		            	Recv[len++] = (byte)0x01;
		            	Recv[len++] = (byte)0x56;
		            }
		            else if(Data[i]+256==0x9F&&Data[i+1]==0x37)
		            {
		            	// Copies the requested number of leading RandData bytes; randomdata
		            	// refreshes only the first four of them.
		            	for(j=0;j<Data[i+2];j++)
		            	{
		            		Recv[len++] = RandData[j];
		            	}
		            }
		            else if(Data[i]+256==0x9F&&Data[i+1]==0x21)
		            {
		            	// Time is written as BCD hh mm ss: each two-digit value k becomes (k / 10)
		            	// * 16 + k % 10, so minute 37 becomes 3 * 16 + 7 = 55 = 0x37.
		            	tim.setToNow();
		            	int k=tim.hour;
		            	Recv[len++] = (byte) (k/10*16+k%10);
		            	k=tim.minute;
		            	Recv[len++] = (byte) (k/10*16+k%10);
		            	k=tim.second;
		            	Recv[len++] = (byte) (k/10*16+k%10);
		            }
		            else if(Data[i]+256==0x9F&&Data[i+1]==0x4E)
		            {
		            	for(j=0;j<Data[i+2];j++)
		            	{
		            		Recv[len++] = 0x00;
		            	}
		            }
		            else if(Data[i]+256==0x9F&&Data[i+1]==0x33)
		            {
		            	// 9F33 is answered with three fixed bytes whatever length is requested.
		            	Recv[len++] = (byte)0x20;
		            	Recv[len++] = (byte)0xA1;
		            	Recv[len++] = (byte)0x00;
		            }
		            else if(Data[i]+256==0x9F&&Data[i+1]==0x7A)
		            {
		            	Recv[len++] = (byte)0x00;
		            }
		            else if(Data[i]+256==0x9F&&Data[i+1]==0x66)
		            {
		            	// For 9F66, a fixed first byte is followed by zeros up to the requested
		            	// length, so length 4 gives 54 00 00 00.
		            	Recv[len++] = (byte)0x54;
		            	for(j=0;j<Data[i+2]-1;j++)
		            	{
		            		Recv[len++] = 0x00;
		            	}
		            }		            		            	
		            else if(Data[i]+256==0xDF&&Data[i+1]==(byte)0x69)
		            {
		            	Recv[len++] = 0x00;
		            }		            	
		            else if(Data[i]+256==0xDF&&Data[i+1]==(byte)0x60)
		            {
		            	Recv[len++] = 0x00;
		            }
		            else
		            {
		            	for(j=0;j<Data[i+2];j++) Recv[len++] = 0x00;
		            }
		            
		            // Skips the second tag byte and the length byte; the loop's own increment then
		            // moves on to the next entry.
		            i += 2;   
		    	}
		    	else
		    	{
		            // One-byte tags: 95 writes five fixed bytes and keeps a copy in Data_95.
		            if(Data[i] + 256 == TAG_TVR)
		            {
		            	Data_95[0] = (byte) 0x80;
		            	Data_95[1] = (byte) 0x00;
		            	Data_95[2] = (byte) 0x04;
		            	Data_95[3] = (byte) 0xE8;
		            	Data_95[4] = (byte) 0x00;
		                for(j=0;j<5;j++)
		            	{
		            		Recv[len++] = Data_95[j];
		            	}  
		            }
		            else if(Data[i] + 256 == TAG_TRANSACTION_DATE)
		            {
		            	// The date is written as BCD YY MM DD from the device clock, so day 9
		            	// becomes 0x09.
		            	tim.setToNow();
						int k=tim.year-2000;
			            Recv[len++] = (byte) (k/10*16+k%10);
			            // Time.month is zero-based
			            k=tim.month+1;
			            Recv[len++] = (byte) (k/10*16+k%10);
			            k=tim.monthDay;
			            Recv[len++] = (byte) (k/10*16+k%10);
			            // len - 3 points back at the three date bytes just written, which are kept
			            // in timearray for BuildField55.
			            CopyArray( timearray,0, Recv, len-3, 3);
		            }
		            else if(Data[i] + 256 == TAG_TRANSACTION_TYPE)
		            {
		            	Recv[len++] = TransactionType;
		            }
		            else
		            {
		            	for(j=0;j<Data[i+1];j++) Recv[len++] = 0x00;
		            }
		            // Skips the length byte of a one-byte-tag entry.
		            i++;
		    	}
		    }

		    // For the list 9F 02 06 9A 03 9C 01 the output is six zeros, three date bytes and
		    // TransactionType, so Recvlength[0] is 10.
		    Recvlength[0] = len;
		 }
		  
		/**
		 * Scans for the first byte 0x8C followed by a length from 0x13 to 0x1F, copies that many
		 * bytes into CDOL and sets the static CDOLlength. It returns 0 when found and 1 otherwise,
		 * so callers stop searching once it reports 0.
		 */
		synchronized int FindCDOL1(byte[] Data,int len,byte[] CDOL)
		{
			 int i=0;
			 int flag = 1;
			 
			 for(i=0;i < len; i++)
			 { 
				 // Data[i] + 256 can equal 0x8C only for a negative byte, and 0x8C is one.
				 if ( Data[i]+256== TAG_CDOL1 && Data[i+1]>0x12 &&  Data[i+1]<0x20 )
				 {	   
					 CopyArray(CDOL,0,Data,i+2,Data[i+1]); 
					 CDOLlength = Data[i + 1];
					 flag = 0;
					 break; 
				 }		
			 }
			 
			 return flag;
		}
		  
		/**
		 * GET DATA (80 CA) for a two-byte tag with Le 00. The reply is expected as tag (2 bytes),
		 * length (1) and value, so bytes 3 and 4 are copied to Buf; 9F 36 02 00 1A 90 00 yields 00
		 * 1A. The status word is not checked.
		 */
		synchronized int GetData(int Tag,byte[] Buf){ 
			byte[] Data = new byte[2];
		  	byte[] Apdu = new byte[10];
		  	byte[] Recv = new byte[30];
		  	int[] length = new int[2];
		   	byte[] RCH = new byte[2];

		   	Data[0] = (byte) (Tag / 256);
		   	Data[1] = (byte) (Tag % 256);   

		   	Apdu[0] = (byte)0x80;Apdu[1] = (byte)0xCA;Apdu[2] = Data[0]; 
		   	Apdu[3] = Data[1];Apdu[4] = (byte)0x00;   	 

		    int nRet = RF610_USB_CPUAPDU((byte)0,5,Apdu,RCH,Recv,length);
			if(nRet != OK )
			{
				return nRet;
			}
			
			CopyArray( Buf,0,Recv,3,2); 

		    return OK;
		}
	         	  
		/**
		 * Same command and extraction as GetData, used by the Type-A chain.
		 */
		synchronized int TypeAGetData(int Tag,byte[] Buf){
			byte[] Data = new byte[2];
			byte[] Apdu = new byte[10];
			byte[] Recv = new byte[30];
			int[] length = new int[2];
			byte[] RCH = new byte[2];

			Data[0] = (byte) (Tag / 256);
			Data[1] = (byte) (Tag % 256);   

			Apdu[0] = (byte)0x80;Apdu[1] = (byte)0xCA;Apdu[2] = Data[0]; 
			Apdu[3] = Data[1];Apdu[4] = (byte)0x00;   	 

			int nRet = RF610_USB_CPUAPDU((byte)0,5,Apdu,RCH,Recv,length);
			if(nRet != OK )
			{
			return nRet;
			}
			
			CopyArray( Buf,0,Recv,3,2); 

			return OK;
		}
	    
		/**
		 * Reads the records named by one 4-byte AFL entry: byte 0 is the SFI byte (SFI * 8), and
		 * bytes 1 and 2 are the first and last record numbers. Each READ RECORD uses P1 = the
		 * record number and P2 = byte 0 + 4, so entry 08 01 03 00 reads records 1, 2 and 3 with P2
		 * 0x0C. Along the way it fills the static CDOL1, track 2, PAN sequence number and expiry
		 * date, each taken at most once per call.
		 */
		synchronized int ReadAFLRecords(byte[] Data)
		{
			byte[] RecvBuf = new byte[300];
			int[] length = new int[2];
			byte[] RCH = new byte[2];
			
		    int j,cout;
		    int flag = 2,track_flag=0,PAN_flag=0,Time_flag = 0;
		      
		    byte[] APDU = new byte[5]; 
		    APDU[0] = (byte)0x00;APDU[1] = (byte)0xB2;      
		    // If the last record number is below the first, the count is zero or negative and no
		    // record is read.
		    cout = Data[2]-Data[1]+1;   
		    
		    for(j=0;j<cout;j++)
		    {   
		    	APDU[2] = (byte)(Data[1]+j);    
		        APDU[3] = (byte)(Data[0]+4); 
		        APDU[4] = (byte)0x00;    
		        int nRet = RF610_USB_CPUAPDU((byte)0,5,APDU,RCH,RecvBuf,length);
				if(nRet != OK )
				{
					return nRet;
				}	    
		        try {
		        	// Waits 50 ms after each record before parsing it and before the next command.
		        	Thread.sleep(50);
		        } catch (InterruptedException e) {
		        	e.printStackTrace();
		        }
		        
		        // flag starts at 2, so the first record is always searched. Once FindCDOL1 returns
		        // 0, later records are no longer searched for CDOL1.
		        if(flag!=0)
		        {
		        	flag = FindCDOL1(RecvBuf,length[0],CDOL1_Data);  
		        }
		        
		        // Parses only records that start with tag 70 and whose length fits in one byte
		        // (bit 7 clear).
		        if(RecvBuf[0]==TAG_SYS_DIRECTORY_RECORD&&track_flag==0&&(RecvBuf[1]&0x80)==0) 
		        {
		        	for(int i=0;i<RecvBuf[1];i++)
		        	{	        			        		
		        		// Accepts tag 57 with a length of 15 to 36 whose value ends within the
		        		// record's declared length.
		        		if(RecvBuf[2+i]==TAG_TRACK2_DATA && RecvBuf[2+i+1]>0x0e && RecvBuf[2+i+1]< 0x25 && RecvBuf[1]-i>=RecvBuf[2+i+1])
		        		{
		        			CopyArray(Track_2Data,0,RecvBuf,4+i,RecvBuf[3+i]);  
		        			track_flag = 1;
		        			Track_2length = RecvBuf[3+i];
		        			break;
		        		}
		        	}		        	
		        }  
		        
		        if(RecvBuf[0]==TAG_SYS_DIRECTORY_RECORD&&PAN_flag==0&&(RecvBuf[1]&0x80)==0)
		        {
		        	for(int i=0;i<RecvBuf[1];i++)
		        	{	    
		        		// 95 and 52 are 0x5F and 0x34 in decimal, the two bytes of
		        		// TAG_PAN_SEQUENCE_NUMBER. The value length must fit PBOC_5F34.
		        		if(RecvBuf[j+2+i]==95 && RecvBuf[j+2+i+1]==52 && RecvBuf[j+4+i] <= PBOC_5F34.length)
		        		{
		        			CopyArray(PBOC_5F34,0,RecvBuf,j+5+i,RecvBuf[j+4+i]);  
		        			PAN_flag = 1;
		        			break;
		        		}
		        	}		        	
		        }  
		        
		        if(RecvBuf[0]==TAG_SYS_DIRECTORY_RECORD&&Time_flag==0&&(RecvBuf[1]&0x80)==0)
		        {
		        	for(int i=0;i<RecvBuf[1];i++)
		        	{	    
		        		// 95 and 36 are 0x5F and 0x24, the bytes of
		        		// TAG_APPLICATION_EXPIRATION_DATE, and only a 3-byte value is taken.
		        		if(RecvBuf[j+2+i]==95 && RecvBuf[j+2+i+1]==36 && RecvBuf[j+4+i]==3)
		        		{
		        			CopyArray(PBOC_5F24,0,RecvBuf,j+5+i,RecvBuf[j+4+i]);  
		        			Time_flag = 1;
		        			break;
		        		}
		        	}		        	
		        }
		    }
		    	    
			return OK;
		}
	    
		/**
		 * The same record loop as ReadAFLRecords, but it collects only CDOL1 and track 2, and it
		 * also accepts a 14-byte track-2 value.
		 */
		synchronized int TypeAReadAFLRecords(byte[] Data)
		{
			byte[] RecvBuf = new byte[300]; 
		    int[] length = new int[2];
		    int j,cout;
		    int flag=2,track_flag=0;
		      
		    byte[] APDU = new byte[5];  
		   	byte[] RCH = new byte[2];
		    APDU[0] = (byte)0x00;APDU[1] = (byte)0xB2;      
		    cout = Data[2]-Data[1]+1;   
		    
		    for(j=0;j<cout;j++)
		    {   
		    	APDU[2] = (byte)(Data[1]+j);    
		        APDU[3] = (byte)(Data[0]+4); 
		        APDU[4] = (byte)0x00;    
		        int nRet = RF610_USB_CPUAPDU((byte)0,5,APDU,RCH,RecvBuf,length);
				if(nRet != OK )
				{
					return nRet;
				}	    
		        try {
		        	Thread.sleep(50);
		        } catch (InterruptedException e) {
		        	e.printStackTrace();
		        }
		        
		        if(flag!=0)
		        {
		        	flag = FindCDOL1(RecvBuf,length[0],CDOL1_Data);  
		        }
		        
		        if(RecvBuf[0]==TAG_SYS_DIRECTORY_RECORD&&track_flag==0&&(RecvBuf[1]&0x80)==0) 
		        {
		        	for(int i=0;i<RecvBuf[1];i++)
		        	{	        			        		
		        		if(RecvBuf[2+i]==TAG_TRACK2_DATA && RecvBuf[2+i+1]>=0x0e && RecvBuf[2+i+1]< 0x25 && RecvBuf[1]-i>=RecvBuf[2+i+1])
		        		{
		        			CopyArray(Track_2Data,0,RecvBuf,4+i,RecvBuf[3+i]);  
		        			track_flag = 1;
		        			Track_2length = RecvBuf[3+i];
		        			break;
		        		}
		        	}		        	
		        }  
		    }	    	    
		   
			return OK;
		}
	         
		 /**
		  * Selects the payment system environment, reads the SFI from tag 88 in the reply, reads
		  * record 1 of that SFI and returns the first tag-4F value in szAD, with its length in
		  * Aidlen[0].
		  */
		 synchronized int ReadAID(byte[] szAD,byte[] szLB,byte[] szPT,int[] Aidlen)
		{
			byte[] APDU = new byte[14];
			byte[] RecvBuf = new byte[200]; 
			byte[] Apdu = new byte[200]; 
			byte[] PBOC_INFO_AL_88 = new byte[20];	
			byte[] length = new byte[2];
			int[] recvlen = new int[2];
			int[] len1 = new int[2];
			byte[] RCH = new byte[2];
			
			// payment system environment name
			APDU[0] = 0x31; APDU[1] = 0x50; APDU[2] = 0x41; APDU[3] = 0x59;    
			APDU[4] = 0x2E; APDU[5] = 0x53; APDU[6] = 0x59; APDU[7] = 0x53;    
			APDU[8] = 0x2E; APDU[9] = 0x44; APDU[10] = 0x44; APDU[11] = 0x46;  
			APDU[12] = 0x30; APDU[13] = 0x31;
		    
			int nRet = SelectFile(APDU,14,RecvBuf,length);
			
			if(nRet != OK )
			{
				return nRet;
			}
		  
			nRet = FindTagValue(RecvBuf,length[0] & 0xFF,TAG_SFI,PBOC_INFO_AL_88,recvlen);
			if(nRet != OK )
			{
				return nRet;
			}
			
			// The branch ladder sets P2 = SFI * 8 + 4 for SFI 1 to 6 (0x0C, 0x14, 0x1C, 0x24,
			// 0x2C, 0x34); any other SFI value falls back to SFI 1.
			if(PBOC_INFO_AL_88[0] == 1)
		    {
		       	Apdu[0] = 0x00; 
		      	Apdu[1] = (byte)0xB2; 
		      	Apdu[2] = (byte)0x01; 
		      	Apdu[3] = (byte)0x0C;
		      	Apdu[4] = (byte)0x00;   
		    }
			else if(PBOC_INFO_AL_88[0] == 2)
		    {
		       	Apdu[0] = 0x00; 
		      	Apdu[1] = (byte)0xB2; 
		      	Apdu[2] = (byte)0x01; 
		      	Apdu[3] = (byte)0x14;
		      	Apdu[4] = (byte)0x00;   
		    }
			else if(PBOC_INFO_AL_88[0] == 3)
		    {
		       	Apdu[0] = 0x00; 
		      	Apdu[1] = (byte)0xB2; 
		      	Apdu[2] = (byte)0x01; 
		      	Apdu[3] = (byte)0x1C;
		      	Apdu[4] = (byte)0x00;   
		    }
			else if(PBOC_INFO_AL_88[0] == 4)
		    {
		       	Apdu[0] = 0x00; 
		      	Apdu[1] = (byte)0xB2; 
		      	Apdu[2] = (byte)0x01; 
		      	Apdu[3] = (byte)0x24;
		      	Apdu[4] = (byte)0x00;   
		    }
			else if(PBOC_INFO_AL_88[0] == 5)
		    {
		       	Apdu[0] = 0x00; 
		      	Apdu[1] = (byte)0xB2; 
		      	Apdu[2] = (byte)0x01; 
		      	Apdu[3] = (byte)0x2C;
		      	Apdu[4] = (byte)0x00;   
		    }
			else if(PBOC_INFO_AL_88[0] == 6)
		    {
		       	Apdu[0] = 0x00; 
		      	Apdu[1] = (byte)0xB2; 
		      	Apdu[2] = (byte)0x01; 
		      	Apdu[3] = (byte)0x34;
		      	Apdu[4] = (byte)0x00;   
		    }
			else
		    {
		       	Apdu[0] = 0x00; 
		      	Apdu[1] = (byte)0xB2;
		      	Apdu[2] = (byte)0x01; 
		      	Apdu[3] = (byte)0x0C;
		      	Apdu[4] = (byte)0x00;   
		    }
		    
			// RecvBuf is cleared so that tag matching cannot hit bytes left over from the SELECT
			// response.
			InitArray(RecvBuf);
			nRet = RF610_USB_CPUAPDU((byte)0,5,Apdu,RCH,RecvBuf,recvlen);
			if(nRet != OK )
			{
			    return nRet;
			}	
			
			// Only after 90 00 is the record searched for tag 4F, and if the tag is absent the
			// method returns -1.
			if( (RecvBuf[recvlen[0]-2] + 256 == 0x90) && (RecvBuf[recvlen[0]-1]==0x00) ){
		       	nRet = FindTagValue(RecvBuf,recvlen[0],TAG_CARD_AID,szAD,len1);
		    	if(nRet != OK )
		    	{
		       		return nRet;
		    	}	
		    	
		    	Aidlen[0] = len1[0];
		    	
		    	return OK; 
			}else{
				return ERR;
			}	
		}
	    
		 /**
		  * Same steps as ReadAID, going through TypeASelectFile.
		  */
		 synchronized int TypeAReadAID(byte[] szAD,byte[] szLB,byte[] szPT,int[] Aidlen)
		{
			byte[] APDU = new byte[14];
			byte[] RecvBuf = new byte[200]; 
		   	byte[] Apdu = new byte[200]; 
		   	byte[] PBOC_INFO_AL_88 = new byte[20];	
		   	byte[] length = new byte[2];
		   	int[] recvlen = new int[2];
		   	int[] len1 = new int[2];
		   	byte[] RCH = new byte[2];
		      
		   	// payment system environment name
		   	APDU[0] = 0x31; APDU[1] = 0x50; APDU[2] = 0x41; APDU[3] = 0x59;    
		   	APDU[4] = 0x2E; APDU[5] = 0x53; APDU[6] = 0x59; APDU[7] = 0x53;    
		   	APDU[8] = 0x2E; APDU[9] = 0x44; APDU[10] = 0x44; APDU[11] = 0x46;  
		   	APDU[12] = 0x30; APDU[13] = 0x31;
		    
		   	int nRet = TypeASelectFile(APDU,14,RecvBuf,length);
		   	
		    if(nRet != OK )
		    {
		    	return nRet;
		    }	 	
		  
		    nRet = FindTagValue(RecvBuf,length[0] & 0xFF,TAG_SFI,PBOC_INFO_AL_88,recvlen);
		    if(nRet != OK )
		    {
		    	return nRet;
		    }	
		    
		    if(PBOC_INFO_AL_88[0] == 1)
		    {
		       	Apdu[0] = 0x00; 
		      	Apdu[1] = (byte)0xB2; 
		      	Apdu[2] = (byte)0x01; 
		      	Apdu[3] = (byte)0x0C;
		      	Apdu[4] = (byte)0x00;   
		    }
		    else if(PBOC_INFO_AL_88[0] == 2)
		    {
		       	Apdu[0] = 0x00; 
		      	Apdu[1] = (byte)0xB2; 
		      	Apdu[2] = (byte)0x01; 
		      	Apdu[3] = (byte)0x14;
		      	Apdu[4] = (byte)0x00;   
		    }
		    else if(PBOC_INFO_AL_88[0] == 3)
		    {
		       	Apdu[0] = 0x00; 
		      	Apdu[1] = (byte)0xB2; 
		      	Apdu[2] = (byte)0x01; 
		      	Apdu[3] = (byte)0x1C;
		      	Apdu[4] = (byte)0x00;   
		    }
		    else if(PBOC_INFO_AL_88[0] == 4)
		    {
		       	Apdu[0] = 0x00; 
		      	Apdu[1] = (byte)0xB2; 
		      	Apdu[2] = (byte)0x01; 
		      	Apdu[3] = (byte)0x24;
		      	Apdu[4] = (byte)0x00;   
		    }
		    else if(PBOC_INFO_AL_88[0] == 5)
		    {
		       	Apdu[0] = 0x00; 
		      	Apdu[1] = (byte)0xB2; 
		      	Apdu[2] = (byte)0x01; 
		      	Apdu[3] = (byte)0x2C;
		      	Apdu[4] = (byte)0x00;   
		    }
		    else if(PBOC_INFO_AL_88[0] == 6)
		    {
		       	Apdu[0] = 0x00; 
		      	Apdu[1] = (byte)0xB2; 
		      	Apdu[2] = (byte)0x01; 
		      	Apdu[3] = (byte)0x34;
		      	Apdu[4] = (byte)0x00;   
		    }
		    else
		    {
		       	Apdu[0] = 0x00; 
		      	Apdu[1] = (byte)0xB2;
		       	Apdu[2] = (byte)0x01; 
		      	Apdu[3] = (byte)0x0C;
		      	Apdu[4] = (byte)0x00;   
		    }
		    
		  	InitArray(RecvBuf);
		    nRet = RF610_USB_CPUAPDU((byte)0,5,Apdu,RCH,RecvBuf,recvlen);
		  	if(nRet != OK )
		  	{
		    	return nRet;
		  	}	
		  	
		  	if( (RecvBuf[recvlen[0]-2] + 256 == 0x90) && (RecvBuf[recvlen[0]-1]==0x00) ){
		       	nRet = FindTagValue(RecvBuf,recvlen[0],TAG_CARD_AID,szAD,len1);
		       	if(nRet != OK )
		       	{
		          return nRet;
		       	}	  
		       	
		       	Aidlen[0] = len1[0];
		       	
		       	return OK; 
		  	}else{
		     	return ERR;
		  	}	  
		}
	         
		 /**
		  * Selects the application by identifier and extracts its PDOL (tag 9F38) from the
		  * response into PDOL, with the length in recvlen[0]. A response without 9F38 makes the
		  * call return -1.
		  */
		 synchronized int SelectApplication(byte[]  Aid,int len,byte[] PDOL,int[] recvlen)
		 {		  
		   	byte[] recv = new byte[200];
		   	byte[] ll = new byte[2];
		    int nRet = SelectFile(Aid,len,recv,ll); 
		    if(nRet == OK)
		    {
		    	nRet = FindTagValue(recv,ll[0] & 0xFF,TAG_PDOL,PDOL,recvlen); 
				if(nRet != OK )
				{
				    return nRet;
				}		   
		    }
		    
		    return nRet;		    
		 }
	     
		 /**
		  * Type-A counterpart of SelectApplication, built on TypeASelectFile.
		  */
		 synchronized int TypeASelectApplication(byte[]  Aid,int len,byte[] PDOL,int[] recvlen)
		 {		  
		   	byte[] recv = new byte[200];
		   	byte[] ll = new byte[2];
		    int nRet = TypeASelectFile(Aid,len,recv,ll); 
		    if(nRet == OK)
		    {
		    	nRet = FindTagValue(recv,ll[0] & 0xFF,TAG_PDOL,PDOL,recvlen); 
				if(nRet != OK )
				{
				    return nRet;
				}		   
		    }
		    
		    return nRet;		    
		 }
		  
		 /**
		  * Builds the PDOL data with BuildDOLData and wraps it as tag 83 in GET PROCESSING OPTIONS
		  * (80 A8 00 00), with Lc = data + 2 and a trailing Le 00, so the APDU is data + 8 bytes.
		  * PDOL 9F 66 04 9F 02 06 gives 10 data bytes, Lc 0x0C and an 18-byte APDU. On 90 00 the
		  * tag-80 value is split into two leading bytes and the AFL, which is returned in szAFList
		  * with its length in Reocrdlen[0].
		  */
		 synchronized int GetProcessingOptions(byte[] PDOL,int pdollen,byte[] szAFList,int[] Reocrdlen)
		 {
			byte[]  Recv = new byte[200];
			byte[]  Apdu = new byte[200];
			byte[]  SendCommand = new byte[200];
			byte[]  Data = new byte[100];
		    int[]  recvlen = new int[2];
		    int[]  len = new int[2];
		    byte[] RCH = new byte[2];
		    
		    Apdu[0] = (byte)0x80; 
		    Apdu[1] = (byte)0xA8; 
		    Apdu[2] = (byte)0x00; 
		    Apdu[3] = (byte)0x00; 
		    
		    // The PDOL data is built before ReadApplicationData refreshes RandData, so a 9F37
		    // entry here takes RandData's earlier contents.
		    BuildDOLData(PDOL,pdollen,Data,len);  
		      
			Apdu[4] = (byte)(len[0]+2);    
			Apdu[5] = (byte)0x83;
			Apdu[6] = (byte)len[0];
			CopyArray( Apdu,7,Data,0,len[0]);   
			Apdu[7+len[0]] = (byte)0x00;
			int nRet = RF610_USB_CPUAPDU((byte)0,len[0]+8,Apdu,RCH,Recv,recvlen);
			if(nRet != OK )
			{
				return nRet;
			}
		    
	    	// A two-byte 61xx reply means more data is waiting, and SW2 becomes the Le of GET
	    	// RESPONSE.
	    	if(recvlen[0] == 2&&Recv[0]==0x61) 
			{
		    	SendCommand[0] = 0x00;
		    	SendCommand[1] = (byte)0xC0;
		    	SendCommand[2] = 0x00;
		    	SendCommand[3] = 0x00;    
		    	SendCommand[4] = Recv[1];  
				
				nRet = RF610_USB_CPUAPDU((byte)0,5,SendCommand,RCH,Recv,recvlen);
				if(nRet != OK )
				{
					return nRet;
				}
			}
	    
	    	if( (Recv[recvlen[0]-2] + 256 == 0x90) && (Recv[recvlen[0]-1]==0x00) ){
	    		// Offsets 2-3 assume the reply starts with tag 80 and a one-byte length.
	    		CopyArray(AIP,0,Recv,2,2); //获取 AIP 	    			    		  			    		 	
		    	InitArray(Data);		    	
		    	nRet = FindTagValue(Recv,recvlen[0],TAG_RESPONSE_TEMPLATE_1,Data,len);
			    if(nRet != OK )
			    {
			       return nRet;
			    }	
			    
			    CopyArray(Data_7C,0,Data,0,2);
				// The reply 80 0A 5C 00 08 01 01 00 10 01 02 00 90 00 has a 10-byte value, so 8
				// AFL bytes (two entries) are returned.
				CopyArray(szAFList,0,Data,2,len[0]-2);
				
				Reocrdlen[0] = len[0]-2;
				
				return OK; 
	    	}else{
	    		return ERR;
	    	} 		    		 
	    }
	    
	    /**
	     * Same command construction and reply split as GetProcessingOptions.
	     */
	    synchronized int TypeAGetProcessingOptions(byte[] PDOL,int pdollen,byte[] szAFList,int[] Reocrdlen)
		{
			byte[]  Recv = new byte[200];
			byte[]  Apdu = new byte[200];
			byte[]  SendCommand = new byte[200];
			byte[]  Data = new byte[100];
		    int[]  recvlen = new int[2];
		    int[]  len = new int[2];
		    byte[] RCH = new byte[2];
		    
		    Apdu[0] = (byte)0x80; 
		    Apdu[1] = (byte)0xA8; 
		    Apdu[2] = (byte)0x00; 
		    Apdu[3] = (byte)0x00; 
		    
		    BuildDOLData(PDOL,pdollen,Data,len);  
		      
			Apdu[4] = (byte)(len[0]+2);    
			Apdu[5] = (byte)0x83;
			Apdu[6] = (byte)len[0];
			CopyArray( Apdu,7,Data,0,len[0]);   
			Apdu[7+len[0]] = (byte)0x00;
			int nRet = RF610_USB_CPUAPDU((byte)0,len[0]+8,Apdu,RCH,Recv,recvlen);
			if(nRet != OK )
			{
				return nRet;
			}
		    
	    	if(recvlen[0] == 2&&Recv[0]==0x61) 
			{
		    	SendCommand[0] = 0x00;
		    	SendCommand[1] = (byte)0xC0;
		    	SendCommand[2] = 0x00;
		    	SendCommand[3] = 0x00;    
		    	SendCommand[4] = Recv[1];  
				
				nRet = RF610_USB_CPUAPDU((byte)0,5,SendCommand,RCH,Recv,recvlen);
				if(nRet != OK )
				{
					return nRet;
				}
			}
	    
	    	if( (Recv[recvlen[0]-2] + 256 == 0x90) && (Recv[recvlen[0]-1]==0x00) ){
	    		CopyArray(AIP,0,Recv,2,2); //获取 AIP 	    			    		  			    		 	
		    	InitArray(Data);		    	
		    	nRet = FindTagValue(Recv,recvlen[0],TAG_RESPONSE_TEMPLATE_1,Data,len);
			    if(nRet != OK )
			    {
			       return nRet;
			    }	
			    
			    CopyArray(Data_7C,0,Data,0,2);
				CopyArray(szAFList,0,Data,2,len[0]-2);
				
				Reocrdlen[0] = len[0]-2;
				
				return OK; 
	    	}else{
	    		return ERR;
	    	} 		    		 
	    }
	           
	    /**
	     * Walks the AFL four bytes at a time and reads each entry's records; len / 4 drops an
	     * incomplete trailing entry, so 10 bytes read two entries. Afterwards it refreshes the
	     * first four RandData bytes used by the GENERATE AC data and field 55, and issues GET DATA
	     * for the ATC.
	     */
	    synchronized int ReadApplicationData(byte[] Data,int len)
		{
		 	byte[] Recv = new byte[200];
		 	byte[] Apdu = new byte[50];
		 	int i;
		 	
		 	for(i=0;i< len / 4;i++)
		 	{    
		 			CopyArray(Apdu,0,Data,i*4, 4);         	       	       
					
		           	int nRet = ReadAFLRecords(Apdu); 
		  			if(nRet != OK )
		  			{
		    				return nRet;
		  			}		   
		 	}   	    	
		  		 	
		 	randomdata(4,RandData);
		  		
		 	GetData(TAG_ATC,Recv);
		 	
		 	return OK;
		}
		  
	    /**
	     * Type-A counterpart of ReadApplicationData, using TypeAReadAFLRecords and TypeAGetData.
	     */
	    synchronized int TypeAReadApplicationData(byte[] Data,int len)
		{
		 	byte[] Recv = new byte[200];
		 	byte[] Apdu = new byte[50];
		 	int i;
		 	
		 	for(i=0;i< len / 4;i++)
		 	{    
		 			CopyArray(Apdu,0,Data,i*4, 4);         	       	       
					
		           	int nRet = TypeAReadAFLRecords(Apdu); 
		  			if(nRet != OK )
		  			{
		    				return nRet;
		  			}		   
		 	}   	    	
		  		 	
		 	randomdata(4,RandData);
		  		
		 	TypeAGetData(TAG_ATC,Recv);
		 	
		 	return OK;
		}
	    
	    /**
	     * Reads SFI 1 record 1 and copies everything after the first 0x57 byte and its length
	     * byte, up to but not including the 2-byte status word; the length byte itself is not
	     * used. With 0x57 at index 2 in a 24-byte reply, 18 bytes are copied from index 4. If no
	     * 0x57 is found, Datalen is left unchanged and OK is still returned.
	     */
	    int ReadTrack2(byte[] Track2Data,int[] Datalen){  
	        byte[] Apdu = new byte[5]; 
	        Apdu[0]=0x00;Apdu[1]=(byte) 0xB2;Apdu[2]=0x01;Apdu[3]=0x0C;Apdu[4]=0x00; 
	        byte[] Recv = new byte[200];
	        int[] recvlen = new int[2];
	        byte[] RCH = new byte[2];
	        
	        int nRet = RF610_USB_CPUAPDU((byte)0,5,Apdu,RCH,Recv,recvlen);
	        if(nRet != OK )
	        {
	           return nRet;
	        }

	        for(int i=0;i<recvlen[0];i++)
	        {
	            if(Recv[i] == TAG_TRACK2_DATA){
	            	CopyArray(Track2Data,0,Recv,i+1+1,recvlen[0]-i-1-1-2);
	            	Datalen[0] = recvlen[0]-i-1-1-2;
	            	break;
	            }		            
	        }
	   
	        return OK;  
	    }
	    
		/**
		 * Same logic as ReadTrack2 for the Type-A chain.
		 */
		int TypeAReadTrack2(byte[] Track2Data,int[] Datalen){  
	    	byte[] Apdu = new byte[5]; 
	    	Apdu[0]=0x00;Apdu[1]=(byte) 0xB2;Apdu[2]=0x01;Apdu[3]=0x0C;Apdu[4]=0x00; 
	    	byte[] Recv = new byte[200];
	    	int[] recvlen = new int[2];
	    	byte[] RCH = new byte[2];
	        	
	    	int nRet = RF610_USB_CPUAPDU((byte)0,5,Apdu,RCH,Recv,recvlen);
	    	if(nRet != OK )
	    	{
	        	return nRet;
	    	}
	   
	    	for(int i=0;i<recvlen[0];i++)
	    	{
	    	    if(Recv[i] == TAG_TRACK2_DATA){
	    	    	CopyArray(Track2Data,0,Recv,i+1+1,recvlen[0]-i-1-1-2);
	    	    	Datalen[0] = recvlen[0]-i-1-1-2;
	    	    	break;
	    	    }		            
	    	}    
				
			return OK;
		}
	    
		 /**
		  * Builds the CDOL1 data from what FindCDOL1 stored and sends GENERATE AC (80 AE 80 00, Lc
		  * = data length, no Le). It follows a 61xx reply with GET RESPONSE and, on 90 00, needs
		  * at least 20 reply bytes. It then fills szAD with the first 29 bytes of the sent data,
		  * 7C 00 and two slices of the reply, and copies the tag-80 value into szAR. BuildField55
		  * reads szAD at fixed offsets, so it relies on the card's CDOL1 placing each item at
		  * those positions.
		  */
		 synchronized int GenerateAC(byte[] szPA,byte[]  szAD,byte[] szAR,byte TradeType)
		{
			byte[] Recv = new byte[200];
			byte[] Apdu = new byte[200];  
		    byte[] Data = new byte[200];
		    byte[] SendCommand = new byte[20];      
		    byte[] PBOC_INFO_AL_9F26 = new byte[20];
		    byte[] PBOC_INFO_AL_9F27 = new byte[10];
		    byte[] RCH = new byte[2];
		    int[] length = new int[2];
		    int[] len = new int[2];

		    Apdu[0] = (byte)0x80; 
		    Apdu[1] = (byte)0xAE; 
		    Apdu[2] = (byte) 0x80; 
		    Apdu[3] = (byte)0x00;
			BuildDOLData(CDOL1_Data,CDOLlength,Data,len); 
		        
		    Apdu[4] = (byte)len[0];    
		    CopyArray( Apdu,5,Data,0,len[0]);
		        
		    int nRet = RF610_USB_CPUAPDU((byte)0,5+len[0],Apdu,RCH,Recv,length); 
		    if(nRet != OK )
		    {
		       	return nRet;
		    }
		    
		    if(length[0] == 2&&Recv[0]==0x61) 
		    {
		        SendCommand[0] = 0x00;
		        SendCommand[1] = (byte)0xC0;
		        SendCommand[2] = 0x00;
		        SendCommand[3] = 0x00;    
		        SendCommand[4] = Recv[1];  
		           
		        nRet = RF610_USB_CPUAPDU((byte)0,5,SendCommand,RCH,Recv,length);
		        if(nRet != OK )
		        {
		        	return nRet;
		        }
		    }
		    
		    if( (Recv[length[0]-2] + 256 == 0x90) && (Recv[length[0]-1]==0x00) ){	    	   
		        if(length[0]<20) return ERR;	    	  
		      	CopyArray(PBOC_INFO_AL_9F26,0,Recv,5,8); //获取 PBOC_INFO_AL_9F26 数据	    			    			    		  			    		 	
		      	CopyArray(PBOC_INFO_AL_9F27,0,Recv,2,1); //获取 PBOC_INFO_AL_9F27 数据	
		      	// The 29 bytes starting at Apdu[5] are the CDOL1 data that was just sent.
		      	CopyArray(szAD,0,Apdu,5,29);
		       	szAD[29] = 0x7C;   
		       	szAD[30] = 0x00;  
		       	CopyArray(szAD,31,Recv,3,2);
		       	CopyArray(szAD,33,Recv,16,4);
		      	// szAR receives the tag-80 value: byte 0, bytes 1-2, bytes 3-10 and the rest,
		      	// which BuildField55 places as 9F27, 9F36, 9F26 and 9F10.
		      	nRet = FindTagValue(Recv,length[0],TAG_RESPONSE_TEMPLATE_1,szAR,len);//获取 9F10 数据
		      	// len10 is the value length minus those 11 leading bytes, so a 29-byte value gives
		      	// 18.
		      	len10 = len[0] - 11;
		       	if(nRet != OK )
		       	{
		           	return nRet;
		       	}
		      
		       	return OK; 
		    }else{
		       	return ERR;
		    }	
		}
	    
		 /**
		  * Same command, reply checks and output layout as GenerateAC, used by the Type-A chain.
		  */
		 synchronized int TypeAGenerateAC(byte[] szPA,byte[]  szAD,byte[] szAR,byte TradeType)
		{
			byte[] Recv = new byte[200];
			byte[] Apdu = new byte[200];  
		    byte[] Data = new byte[200];
		    byte[] SendCommand = new byte[20];      
		    byte[] PBOC_INFO_AL_9F26 = new byte[20];
		    byte[] PBOC_INFO_AL_9F27 = new byte[10];
		    int[] length = new int[2];
		    int[] len = new int[2];
		    byte[] RCH = new byte[2];

		    Apdu[0] = (byte)0x80; 
		    Apdu[1] = (byte)0xAE; 
		    Apdu[2] = (byte) 0x80; 
		    Apdu[3] = (byte)0x00;
			BuildDOLData(CDOL1_Data,CDOLlength,Data,len); 
		        
		    Apdu[4] = (byte)len[0];    
		    CopyArray( Apdu,5,Data,0,len[0]);
		        
		    int nRet = RF610_USB_CPUAPDU((byte)0,5+len[0],Apdu,RCH,Recv,length); 
		    if(nRet != OK )
		    {
		    	return nRet;
		    }
		    
		    if(length[0] == 2&&Recv[0]==0x61) 
		    {
		        SendCommand[0] = 0x00;
		        SendCommand[1] = (byte)0xC0;
		        SendCommand[2] = 0x00;
		        SendCommand[3] = 0x00;    
		        SendCommand[4] = Recv[1];  
		           
		        nRet = RF610_USB_CPUAPDU((byte)0,5,SendCommand,RCH,Recv,length);
		        if(nRet != OK )
		        {
		        	return nRet;
		        }
		    }
		    
		    if( (Recv[length[0]-2] + 256 == 0x90) && (Recv[length[0]-1]==0x00) ){	    	   
		        if(length[0]<20) return ERR;	    	  
		      	CopyArray(PBOC_INFO_AL_9F26,0,Recv,5,8); //获取 PBOC_INFO_AL_9F26 数据	    			    			    		  			    		 	
		      	CopyArray(PBOC_INFO_AL_9F27,0,Recv,2,1); //获取 PBOC_INFO_AL_9F27 数据	
		      	CopyArray(szAD,0,Apdu,5,29);
		       	szAD[29] = 0x7C;   
		       	szAD[30] = 0x00;  
		       	CopyArray(szAD,31,Recv,3,2);
		       	CopyArray(szAD,33,Recv,16,4);
		      	nRet = FindTagValue(Recv,length[0],TAG_RESPONSE_TEMPLATE_1,szAR,len);//获取 9F10 数据
		      	len10 = len[0] - 11;
		       	if(nRet != OK )
		       	{
		           	return nRet;
		       	}
		      
		       	return OK; 
		    }else{
		       	return ERR;
		    }	
		}
		  
		 /**
		  * Assembles the field-55 TLV block. The elements up to the 9F10 header sit at fixed
		  * offsets; every later offset adds len10, and the block ends at index 88 + len10, so it
		  * is 89 + len10 bytes long (107 for len10 = 18) and szField55 must hold that many. It
		  * depends on GenerateAC for szAD, szAR and len10, on GetProcessingOptions for AIP, on
		  * BuildDOLData for timearray and on randomdata for RandData.
		  */
		 synchronized void BuildField55(byte[] szAD,byte[] szAR,byte[] szField55)
		{	        
		    byte[] PBOC_INFO_AL_9F26 = new byte[8];	
		    byte[] PBOC_INFO_AL_9F27 = new byte[2];	
		    byte[] PBOC_INFO_AL_9F10 = new byte[100];	
		    byte[] PBOC_INFO_AL_9F37 = new byte[4];	
		    byte[] PBOC_INFO_AL_9F36 = new byte[2];	  
		    byte[] PBOC_INFO_AL_95 = new byte[5];	
		    byte[] PBOC_INFO_AL_9A = new byte[3];	  
		    byte[] PBOC_INFO_AL_9C = new byte[2];  
		    byte[] PBOC_INFO_AL_9F02 = new byte[6];  
		    byte[] PBOC_INFO_AL_5F2A = new byte[2];  	
		    byte[] PBOC_INFO_AL_82 = new byte[2]; 
		    byte[] PBOC_INFO_AL_9F1A = new byte[8]; 
		    byte[] PBOC_INFO_AL_9F03 = new byte[6]; 
		    byte[] PBOC_INFO_AL_9F33 = new byte[6]; 
		    byte[] PBOC_INFO_AL_9F34 = new byte[6]; 

		    CopyArray(PBOC_INFO_AL_9F26,0,szAR,3,8); //获取 PBOC_INFO_AL_9F26 数据
		    CopyArray(PBOC_INFO_AL_9F27,0,szAR,0,2); //获取 PBOC_INFO_AL_9F27 数据
		    CopyArray(PBOC_INFO_AL_9F10,0,szAR,11,len10); //获取 PBOC_INFO_AL_9F10 数据  
		    CopyArray(PBOC_INFO_AL_9F37,0,RandData,0,4); //生成 PBOC_INFO_AL_9F37 数据	       
		    CopyArray(PBOC_INFO_AL_9F36,0,szAR,1,2);  //获取 PBOC_INFO_AL_9F36 数据	        
		    
		    // szAD offsets 0-5 give 9F02, 6-11 give 9F03, 12-13 give 5F2A, 14-18 give 95, 19-20
		    // give 9F1A and 24 gives 9C.
		    CopyArray(PBOC_INFO_AL_95,0,szAD,14,5);
		    CopyArray(PBOC_INFO_AL_9A,0,timearray,0,3);
		    CopyArray(PBOC_INFO_AL_9C,0,szAD,24,1);
		    CopyArray(PBOC_INFO_AL_9F02,0,szAD,0,6);
		    CopyArray(PBOC_INFO_AL_5F2A,0,szAD,12,2);
		    CopyArray(PBOC_INFO_AL_82,0,AIP,0,2);		    
		    CopyArray(PBOC_INFO_AL_9F1A,0,szAD,19,2);
		    CopyArray(PBOC_INFO_AL_9F03,0,szAD,6,6);
		 	        
		    // 9F33 and 9F34 are fixed three-byte values; the 9F33 bytes here differ from those
		    // BuildDOLData sends to the card for that tag.
		    PBOC_INFO_AL_9F33[0] = 0x60;
		    PBOC_INFO_AL_9F33[1] = 0x40;
		    PBOC_INFO_AL_9F33[2] = (byte)0xE8;
		    PBOC_INFO_AL_9F34[0] = 0x3F;
		    PBOC_INFO_AL_9F34[1] = 0x00;
		    PBOC_INFO_AL_9F34[2] = 0x00;
		        
		    //PBOC_INFO_AL_9F26 9F27 9F10 9F37 9F36 95 9A 9C 9F02 5F2A 82 9F1A 9F03 9F33 9F34
		    
		    szField55[0] = (byte) 0x9F;    szField55[1] = (byte)0x26;            szField55[2] = (byte)0x08;
		    CopyArray( szField55,3,PBOC_INFO_AL_9F26,0,8);
		    
		    szField55[11] = (byte) 0x9F;   szField55[12] = (byte)0x27;           szField55[13] = (byte)0x01;
		    CopyArray( szField55,14,PBOC_INFO_AL_9F27,0,1);
		    
		    // From here on every offset shifts by len10; with len10 = 18, the 9F37 tag starts at
		    // index 36.
		    szField55[15] = (byte) 0x9F;   szField55[16] = (byte)0x10;           szField55[17] = (byte)len10;
		    CopyArray( szField55,18,PBOC_INFO_AL_9F10,0,len10);
		    
		    szField55[18+len10] = (byte) 0x9F;  szField55[19+len10] = (byte)0x37;       szField55[20+len10] = (byte)0x04;
		    CopyArray( szField55,21+len10,PBOC_INFO_AL_9F37,0,4);

		    szField55[25+len10] = (byte) 0x9F;  szField55[26+len10] = (byte)0x36;       szField55[27+len10] = (byte)0x02;
		    CopyArray( szField55,28+len10,PBOC_INFO_AL_9F36,0,2);
		    
		    szField55[30+len10] = (byte) 0x95;  szField55[31+len10] = (byte)0x05;       
		    CopyArray( szField55,32+len10,PBOC_INFO_AL_95,0,5);
		    
		    szField55[37+len10] = (byte) 0x9A;  szField55[38+len10] = (byte)0x03;       
		    CopyArray( szField55,39+len10,PBOC_INFO_AL_9A,0,3);
		    
		    szField55[42+len10] = (byte) 0x9C;  szField55[43+len10] = (byte)0x01;       
		    CopyArray( szField55,44+len10,PBOC_INFO_AL_9C,0,1);
		    
		    szField55[45+len10] = (byte) 0x9F;  szField55[46+len10] = (byte)0x02;  szField55[47+len10] = (byte)0x06;       
		    CopyArray( szField55,48+len10,PBOC_INFO_AL_9F02,0,6);
		    
		    szField55[54+len10] = (byte) 0x5F;  szField55[55+len10] = (byte)0x2A;  szField55[56+len10] = (byte)0x02;
		    CopyArray( szField55,57+len10,PBOC_INFO_AL_5F2A,0,2);
		    
		    szField55[59+len10] = (byte) 0x82;  szField55[60+len10] = (byte)0x02;  
		    CopyArray( szField55,61+len10,PBOC_INFO_AL_82,0,2);
		    
		    szField55[63+len10] = (byte) 0x9F;  szField55[64+len10] = (byte)0x1A;  szField55[65+len10] = (byte)0x02;
		    CopyArray( szField55,66+len10,PBOC_INFO_AL_9F1A,0,2);

		    szField55[68+len10] = (byte) 0x9F;  szField55[69+len10] = (byte)0x03;  szField55[70+len10] = (byte)0x06;
		    CopyArray( szField55,71+len10,PBOC_INFO_AL_9F03,0,6);

		    szField55[77+len10] = (byte) 0x9F;  szField55[78+len10] = (byte)0x33;  szField55[79+len10] = (byte)0x03;
		    CopyArray( szField55,80+len10,PBOC_INFO_AL_9F33,0,3);
			        
		    szField55[83+len10] = (byte) 0x9F;  szField55[84+len10] = (byte)0x34;  szField55[85+len10] = (byte)0x03;
		    CopyArray( szField55,86+len10,PBOC_INFO_AL_9F34,0,3);
		}
	    
		 /**
		  * Variant of BuildField55 with the same first eight elements. It then moves 9F02 to after
		  * 9F33, drops 9F34 and ends with a fixed two-byte 9B (F8 00). The block ends at index 86
		  * + len10, so it is 87 + len10 bytes long.
		  */
		 synchronized void BuildField55_JD(byte[] szAD,byte[] szAR,byte[] szField55)
		 {	        
		    byte[] PBOC_INFO_AL_9F26 = new byte[8];	
		    byte[] PBOC_INFO_AL_9F27 = new byte[2];	
		    byte[] PBOC_INFO_AL_9F10 = new byte[100];	
		    byte[] PBOC_INFO_AL_9F37 = new byte[4];	
		    byte[] PBOC_INFO_AL_9F36 = new byte[2];	  
		    byte[] PBOC_INFO_AL_95 = new byte[5];	
		    byte[] PBOC_INFO_AL_9A = new byte[3];	  
		    byte[] PBOC_INFO_AL_9C = new byte[2];  
		    byte[] PBOC_INFO_AL_9F02 = new byte[6];  
		    byte[] PBOC_INFO_AL_5F2A = new byte[2];  	
		    byte[] PBOC_INFO_AL_82 = new byte[2]; 
		    byte[] PBOC_INFO_AL_9F1A = new byte[8]; 
		    byte[] PBOC_INFO_AL_9F03 = new byte[6]; 
		    byte[] PBOC_INFO_AL_9F33 = new byte[6]; 
		    byte[] PBOC_INFO_AL_9F34 = new byte[6]; 
		    byte[] PBOC_INFO_AL_9B = new byte[2]; 

		    CopyArray(PBOC_INFO_AL_9F26,0,szAR,3,8); //获取 PBOC_INFO_AL_9F26 数据
		    CopyArray(PBOC_INFO_AL_9F27,0,szAR,0,2); //获取 PBOC_INFO_AL_9F27 数据
		    CopyArray(PBOC_INFO_AL_9F10,0,szAR,11,len10); //获取 PBOC_INFO_AL_9F10 数据  
		    CopyArray(PBOC_INFO_AL_9F37,0,RandData,0,4); //生成 PBOC_INFO_AL_9F37 数据	       
		    CopyArray(PBOC_INFO_AL_9F36,0,szAR,1,2);  //获取 PBOC_INFO_AL_9F36 数据	        
		    
		    CopyArray(PBOC_INFO_AL_95,0,szAD,14,5);
		    CopyArray(PBOC_INFO_AL_9A,0,timearray,0,3);
		    CopyArray(PBOC_INFO_AL_9C,0,szAD,24,1);
		    CopyArray(PBOC_INFO_AL_9F02,0,szAD,0,6);
		    CopyArray(PBOC_INFO_AL_5F2A,0,szAD,12,2);
		    CopyArray(PBOC_INFO_AL_82,0,AIP,0,2);		    
		    CopyArray(PBOC_INFO_AL_9F1A,0,szAD,19,2);
		    CopyArray(PBOC_INFO_AL_9F03,0,szAD,6,6);
		 	        
		    PBOC_INFO_AL_9F33[0] = 0x60;
		    PBOC_INFO_AL_9F33[1] = 0x40;
		    PBOC_INFO_AL_9F33[2] = (byte)0xE8;
		    PBOC_INFO_AL_9F34[0] = 0x3F;
		    PBOC_INFO_AL_9F34[1] = 0x00;
		    PBOC_INFO_AL_9F34[2] = 0x00;
		    PBOC_INFO_AL_9B[0] = (byte)0xF8;
		    PBOC_INFO_AL_9B[1] = 0x00;
		    
		    
		    //PBOC_INFO_AL_9F26 9F27 9F10 9F37 9F36 95 9A 9C 5F2A 82 9F1A 9F03 9F33 9F02 9B
		    
		    szField55[0] = (byte) 0x9F;    	  szField55[1] = (byte)0x26;          szField55[2] = (byte)0x08;
		    CopyArray( szField55,3,PBOC_INFO_AL_9F26,0,8);
		    
		    szField55[11] = (byte) 0x9F;   szField55[12] = (byte)0x27;           szField55[13] = (byte)0x01;
		    CopyArray( szField55,14,PBOC_INFO_AL_9F27,0,1);
		    
		    szField55[15] = (byte) 0x9F;   szField55[16] = (byte)0x10;           szField55[17] = (byte)len10;
		    CopyArray( szField55,18,PBOC_INFO_AL_9F10,0,len10);
		    
		    szField55[18+len10] = (byte) 0x9F;  szField55[19+len10] = (byte)0x37;       szField55[20+len10] = (byte)0x04;
		    CopyArray( szField55,21+len10,PBOC_INFO_AL_9F37,0,4);

		    szField55[25+len10] = (byte) 0x9F;  szField55[26+len10] = (byte)0x36;       szField55[27+len10] = (byte)0x02;
		    CopyArray( szField55,28+len10,PBOC_INFO_AL_9F36,0,2);
		    
		    szField55[30+len10] = (byte) 0x95;  szField55[31+len10] = (byte)0x05;       
		    CopyArray( szField55,32+len10,PBOC_INFO_AL_95,0,5);
		    
		    szField55[37+len10] = (byte) 0x9A;  szField55[38+len10] = (byte)0x03;       
		    CopyArray( szField55,39+len10,PBOC_INFO_AL_9A,0,3);
		    
		    szField55[42+len10] = (byte) 0x9C;  szField55[43+len10] = (byte)0x01;       
		    CopyArray( szField55,44+len10,PBOC_INFO_AL_9C,0,1);

		    szField55[45+len10] = (byte) 0x5F;  szField55[46+len10] = (byte)0x2A;  szField55[47+len10] = (byte)0x02;
		    CopyArray( szField55,48+len10,PBOC_INFO_AL_5F2A,0,2);
		    
		    szField55[50+len10] = (byte) 0x82;  szField55[51+len10] = (byte)0x02;  
		    CopyArray( szField55,52+len10,PBOC_INFO_AL_82,0,2);
		    
		    szField55[54+len10] = (byte) 0x9F;  szField55[55+len10] = (byte)0x1A;  szField55[56+len10] = (byte)0x02;
		    CopyArray( szField55,57+len10,PBOC_INFO_AL_9F1A,0,2);

		    szField55[59+len10] = (byte) 0x9F;  szField55[60+len10] = (byte)0x03;  szField55[61+len10] = (byte)0x06;
		    CopyArray( szField55,62+len10,PBOC_INFO_AL_9F03,0,6);

		    szField55[68+len10] = (byte) 0x9F;  szField55[69+len10] = (byte)0x33;  szField55[70+len10] = (byte)0x03;
		    CopyArray( szField55,71+len10,PBOC_INFO_AL_9F33,0,3);
			        
		    szField55[74+len10] = (byte) 0x9F;  szField55[75+len10] = (byte)0x02;  szField55[76+len10] = (byte)0x06;
		    CopyArray( szField55,77+len10,PBOC_INFO_AL_9F02,0,6);

		    // 9B is the last element and occupies indexes 83 + len10 to 86 + len10.
		    szField55[83+len10] = (byte) 0x9B;  szField55[84+len10] = (byte)0x02;
		    CopyArray( szField55,85+len10,PBOC_INFO_AL_9B,0,2);
		 }    
	
	    /**
	     * Runs a full payment-card read: power-on, PSE-based application selection, GET PROCESSING
	     * OPTIONS, record reading, GENERATE AC and field-55 assembly, in that order because each
	     * step uses static fields set by the previous ones. Failures after power-on are reported
	     * as step numbers 1 to 5 instead of the step's own code. On success it fills field 35 from
	     * track 2, field 55 from BuildField55 and PAN_Data[0] from the PAN sequence number, then
	     * powers the card off; the error returns leave it powered.
	     */
	    synchronized int RF610_USB_PBOCGet55FieldData(byte TradeType,byte[] szFiled35,int[] szFiled35len,byte[] szField55,int[] szFiled55len,byte[] PAN_Data)
		{
			byte[] Recv = new byte[1024];
			byte[] szAD = new byte[100];
			byte[] szLB = new byte[100];
			byte[] szPT = new byte[100];
			byte[] PDOL = new byte[100];
			byte[] AIDListArray = new byte[30];
			int[] PDOLlen = new int[2];
			int[] len = new int[2];
			byte[] CpuType = new byte[2];
		
			
			// TransactionType must be set before any DOL data is built, because BuildDOLData reads
			// it for tag 9C.
			TransactionType = TradeType;
			int nRet = RF610_USB_CPUCardPowerOn(Recv);
			
			if(nRet != OK )
			{
				return nRet;
			}	
		
			if(CpuType[0] != 0x30)
			{
		   		return ERR;
		   	}
			
			nRet = ReadAID(szAD,szLB,szPT,len); 
			
			if(nRet != OK )
			{
				return 1;
			}
		
			CopyArray(AIDListArray,0,szAD,0,len[0]); 
			nRet = SelectApplication(szAD,len[0],PDOL, PDOLlen); 
			
			if(nRet != OK )
			{
				return 2;
			}
			
			InitArray(Recv); 
			nRet = GetProcessingOptions(PDOL,PDOLlen[0],Recv,len);
			
			if(nRet != OK )
			{
				return 3;
			}
			
			nRet = ReadApplicationData(Recv, len[0]); 
			
			if(nRet != OK )
			{
				return 4;
			}
			
			CopyArray(szFiled35,0,Track_2Data,0,Track_2length);
			szFiled35len[0] = Track_2length;
			
			InitArray(szAD); 
			InitArray(szLB); 
			InitArray(szPT); 
			// The buffers are passed shifted: szLB becomes GenerateAC's szAD and szPT becomes its
			// szAR, matching the arguments later given to BuildField55.
			nRet = GenerateAC(szAD,szLB,szPT,TradeType);
			
			if(nRet != OK )
			{
				return 5;
			}
			
			BuildField55(szLB,szPT,szField55);
			// 89 + len10 is the length of the block BuildField55 wrote.
			szFiled55len[0] = 89 + len10;
			PAN_Data[0] = PBOC_5F34[0];
			
			RF610_USB_PowerOff();
			
			return OK; 	    	    
		}
	
	    /**
	     * Same sequence as the entry point above, but it builds field 55 with BuildField55_JD (87
	     * + len10 bytes) and also returns the three-byte expiry value collected into PBOC_5F24.
	     */
	    synchronized int RF610_USB_PBOCGet55FieldData_JD(byte TradeType,byte[] szFiled35,int[] szFiled35len,byte[] szField55,int[] szFiled55len,byte[] PAN_Data,byte[] Time_Data)
		{
			byte[] Recv = new byte[1024];
			byte[] szAD = new byte[100];
			byte[] szLB = new byte[100];
			byte[] szPT = new byte[100];
			byte[] PDOL = new byte[100];
			byte[] AIDListArray = new byte[30];
			int[] PDOLlen = new int[2];
			int[] len = new int[2];
			byte[] CpuType = new byte[2];
		
			
			TransactionType = TradeType;
			int nRet = RF610_USB_CPUCardPowerOn(Recv);
			
			if(nRet != OK )
			{
				return nRet;
			}	
		
			if(CpuType[0] != 0x30)
			{
		   		return ERR;
		   	}
			
			nRet = ReadAID(szAD,szLB,szPT,len); 
			
			if(nRet != OK )
			{
				return 1;
			}
		
			CopyArray(AIDListArray,0,szAD,0,len[0]); 
			nRet = SelectApplication(szAD,len[0],PDOL, PDOLlen); 
			
			if(nRet != OK )
			{
				return 2;
			}
			
			InitArray(Recv); 
			nRet = GetProcessingOptions(PDOL,PDOLlen[0],Recv,len);
			
			if(nRet != OK )
			{
				return 3;
			}
			
			nRet = ReadApplicationData(Recv, len[0]); 
			
			if(nRet != OK )
			{
				return 4;
			}
			
			CopyArray(szFiled35,0,Track_2Data,0,Track_2length);
			szFiled35len[0] = Track_2length;
			
			InitArray(szAD); 
			InitArray(szLB); 
			InitArray(szPT); 
			nRet = GenerateAC(szAD,szLB,szPT,TradeType);
			
			if(nRet != OK )
			{
				return 5;
			}
			
			BuildField55_JD(szLB,szPT,szField55);
			szFiled55len[0] = 87 + len10;
			PAN_Data[0] = PBOC_5F34[0];
			CopyArray(Time_Data,0,PBOC_5F24,0,3);
			
			RF610_USB_PowerOff();
			
			return OK; 	    	    
		}
	    
		/**
		 * Public Type-A flow built on the Type-A helpers. Unlike the package-private versions it
		 * returns each step's own code, does not return the PAN sequence number and does not power
		 * the card off.
		 */
		public synchronized int RF610_USB_TypeAPBOCGet55FieldData(byte TradeType,byte[] szFiled35,int[] szFiled35len,byte[] szField55,int[] szFiled55len)
		{
			byte[] Recv = new byte[1024];
			byte[] szAD = new byte[100];
			byte[] szLB = new byte[100];
			byte[] szPT = new byte[100];
			byte[] PDOL = new byte[100];
			byte[] AIDListArray = new byte[30];
			int[] PDOLlen = new int[2];
			int[] len = new int[2];
	        
			TransactionType = TradeType;
			int nRet = RF610_USB_CPUCardPowerOn(Recv);
			
			if(nRet != OK )
			{
				return nRet;
			}	
			
			nRet = TypeAReadAID(szAD,szLB,szPT,len); 
			
			if(nRet != OK )
			{
				return nRet;
			}
		
			CopyArray(AIDListArray,0,szAD,0,len[0]); 
			nRet = TypeASelectApplication(szAD,len[0],PDOL, PDOLlen); 
			
			if(nRet != OK )
			{
				return nRet;
			}
			
			InitArray(Recv); 
			nRet = TypeAGetProcessingOptions(PDOL,PDOLlen[0],Recv,len);
			
			if(nRet != OK )
			{
				return nRet;
			}
			
			nRet = TypeAReadApplicationData(Recv, len[0]); 
			
			if(nRet != OK )
			{
				return nRet;
			}
			
			CopyArray(szFiled35,0,Track_2Data,0,Track_2length);
			szFiled35len[0] = Track_2length;
			
			InitArray(szAD); 
			InitArray(szLB); 
			InitArray(szPT); 
			nRet = TypeAGenerateAC(szAD,szLB,szPT,TradeType);
			
			if(nRet != OK )
			{
				return nRet;
			}
			
			BuildField55(szLB,szPT,szField55);
			szFiled55len[0] = 89 + len10;
			return OK; 	    	    
		}
	    
	    /**
	     * Maps a code to text: LanguageFlag 0 selects Chinese and any other value selects English.
	     * Positive codes are the reader's status bytes returned by the command methods, negative
	     * ones are this class's constants, and unlisted codes get a generic message.
	     */
	    public synchronized String ErrorCode(int Error_Code,int LanguageFlag)
		{
			String str = "";
			
			if(LanguageFlag == 0)
			{
				switch(Error_Code)																							
				{
					case   0:	str = "未定义的命令"; 	break;
					case   1:	str = "命令参数错误"; 	break;
					case   2:	str = "命令数据错误"; 	break;
					case   3:	str = "命令不能执行"; 	break;					
					case   4:	str = "命令执行失败"; 	break;
					case  33: 	str = "CPU卡复位失败"; 	break;
					case  34:	str = "T=0的CPU卡片命令执行失败"; break;
					case  35:	str = "T=1的CPU卡片容量请求失败"; break;
					case  36:	str = "T=1的CPU卡片命令执行失败"; break;
					case  48: 	str = "SAM卡片复位失败"; break;
					case  49: 	str = "T=0的SAM卡命令执行失败"; break;
					case  50: 	str = "T=1的SAM卡容量请求失败"; break;
					case  51: 	str = "T=1的SAM卡命令执行失败"; break;
					case  64: 	str = "射频卡位置无卡,射频卡的操作命令不能执行"; break;
					case  65: 	str = "寻卡失败"; 	break;
					case  66: 	str = "读序列号失败"; 	break;
					case  67: 	str = "验证密码错误"; 	break;
					case  68: 	str = "选择卡片错误"; 	break;
					case  69: 	str = "读数据失败"; 	break;
					case  70: 	str = "写数据失败"; 	break;
					case  73: 	str = "增值失败"; break;
					case  74: 	str = "减值失败"; break;
					case  80: 	str = "IC卡位置无卡片，IC卡命令不能执行"; break;
					case  81: 	str = "AT24系列卡读数据失败"; break;
					case  82: 	str = "AT24系列卡写数据失败"; break;
					case  83: 	str = "AT45DB041卡片复位失败"; break;
					case  86: 	str = "AT88S1608卡片复位失败"; break;
					case  87: 	str = "AT88S1608卡片密码校验错误"; break;
					case  88: 	str = "AT88S1608卡片读数据错误"; break;
					case  89: 	str = "AT88S1608卡片写数据错误"; break;
					case  90: 	str = "AT88S1608卡片写熔丝错误"; break;
					case  91: 	str = "AT88S1608卡片初始化认证错误"; break;
					case  92: 	str = "AT88S1608卡片校验认证错误"; break;
					case  93: 	str = "AT88S102卡片复位错误"; break;
					case  94: 	str = "AT88S102卡片校验密码错误"; break;
					case  95: 	str = "AT88S102卡片报销"; break;
					case  96: 	str = "AT88S102擦拭操作失败"; break;
					case  97: 	str = "AT88S102写操作失败"; break;
					case  98: 	str = "AT88S102设置密码错误"; break;
					case  99: 	str = "AT88S1604复位错误"; break;
					case 100: 	str = "AT88S1604校验密码错误"; break;
					case 101: 	str = "AT88S1604卡片报销"; break;
					case 102: 	str = "AT88S1604擦除错误"; break;
					case 103: 	str = "AT88S1604写错误"; break;
					case 104: 	str = "AT88S1604读错误"; break;
					case 105: 	str = "SLE4442复位错误"; break;
					case 106: 	str = "SLE4442卡片报销"; break;
					case 107: 	str = "SLE4442卡片密码错误"; break;
					case 112: 	str = "SLE4428复位失败"; break;
					case 113: 	str = "SLE4428卡片报销"; break;
					case 114: 	str = "SLE4428卡片密码校验错误"; break;
					case 115: 	str = "SLE4428设置密码错误"; break;
					case 128: 	str = "卡片离开射频位置"; break;
					case 129: 	str = "卡片不支持CID"; break;
							      
					// -1 has the same value as ERR, which command methods also return when the
					// reply does not echo the command byte.
					case  -1: str = "参数错误"; break;
					case  -99: str = "未找到USB设备"; 	break;
					case -100: str = "未找到设备驱动"; break;
					case -101: str = "未找到设备通讯接口"; break;
					case -102: str = "打开驱动接口失败"; break;
					case -103: str = "驱动接口已经关闭"; 	break;
					case -104: str = "驱动接口关闭失败"; 	break;
					case -105: str = "数据发送超时"; 	break;
					case -106: str = "数据接收超时"; 	break;
					case -107: str = "驱动接口已经打开"; 	break;
					case -108: str = "数据帧错误帧头"; 	break;
					case -109: str = "数据接收超时"; 	break;
					case -110: str = "发送ENG超时"; 	break;
					case -111: str = "ACK错误"; 	break;
					case -113: str = "异或验证字节出错"; 	break;	
					case -114: str = "参数错误"; 	break;
					case -115: str = "程序对设备操作没有权限(提示：请重新插入设备，在设备插入后会有提示，是否对程序赋予操作设备的权限，请选择确定)"; 	break;	
					case -123: str = "APDU命令执行时未成功"; 	break;
					case -124: str = "错误卡类型"; 	break;
					default: str = "未定义的错误代码"; break;
			   }				
			}
			else
			{
				  switch( Error_Code )																							
				  {
					case   0:	str = "Undefine Command"; 	break;
					case   1:	str = "Command Parameter Error"; 	break;
					case   2:	str = "Command Data Error"; 	break;
					case   3:	str = "Command Do not Excute"; 	break;					
					case   4:	str = "Command Excute Failed"; break;
					case  33: 	str = "CPU Card Reset Failed"; 	break;
					case  34:	str = "T=0 CPU Card Command Excute Failed"; break;
					case  35:	str = "T=1 CPU Card request Memory Failed"; break;
					case  36:	str = "T=1 CPU Card Command Excute Failed"; break;
					case  48: 	str = "SAM Card Reset Failed"; break;
					case  49: 	str = "T=0 SAM Card Command Excute Failed"; break;
					case  50: 	str = "T=1 SAM Card request Memory Failed"; break;
					case  51: 	str = "T=1 SAM Card Command Excute Failed"; break;
					case  64: 	str = "No Card in RF Position,RF Option Command  Do not Excute"; break;
					case  65: 	str = "Detect Card Failed"; 	break;
					case  66: 	str = "Get Card ID Failed"; 	break;
					case  67: 	str = "Verify PassWord Failed"; 	break;
					case  68: 	str = "Choose Card Error"; 	break;
					case  69: 	str = "Read Data Failed"; 	break;
					case  70: 	str = "Write Data Failed"; 	break;
					case  73: 	str = "Increase Value Failed"; break;
					case  74: 	str = "Decrease Value Failed"; break;
					case  80: 	str = "IC Card Position have no Card，IC Card Command Do not Excute"; break;
					case  81: 	str = "AT24 Type Card Read Data Failed"; break;
					case  82: 	str = "AT24 Type Card Write Data Failed"; break;
					case  83: 	str = "AT45DB041 Card Reset Failed"; break;
					case  86: 	str = "AT88S1608 Card Reset Failed"; break;
					case  87: 	str = "AT88S1608 Card Verify PassWord Error"; break;
					case  88: 	str = "AT88S1608 Card Read Data Error"; break;
					case  89: 	str = "AT88S1608 Card Write Data Error"; break;
					case  90: 	str = "AT88S1608 Card Write Fuse Error"; break;
					case  91: 	str = "AT88S1608 Card Initialization Verify Error"; break;
					case  92: 	str = "AT88S1608 Card Verify Authentication Error"; break;
					case  93: 	str = "AT88S102 Card Reset Error"; break;
					case  94: 	str = "AT88S102 Card Verify PassWord Error"; break;
					case  95: 	str = "AT88S102 Card Damage"; break;
					case  96: 	str = "AT88S102 Card Erase Option Failed"; break;
					case  97: 	str = "AT88S102 Card Write Option Failed"; break;
					case  98: 	str = "AT88S102 Card Set PassWord Error"; break;
					case  99: 	str = "AT88S1604 Card Reset Error"; break;
					case 100: 	str = "AT88S1604 Card Verify PassWord Error"; break;
					case 101: 	str = "AT88S1604 Card Damage"; break;
					case 102: 	str = "AT88S1604 Card Erase Option Failed"; break;
					case 103: 	str = "AT88S1604 Card Write Option Failed"; break;
					case 104: 	str = "AT88S1604 Card Read Option Failed"; break;
					case 105: 	str = "SLE4442 Card Reset Error"; break;
					case 106: 	str = "SLE4442 Card Damage"; break;
					case 107: 	str = "SLE4442 Card PassWord Error"; break;
					case 112: 	str = "SLE4428 Card Reset Error"; break;
					case 113: 	str = "SLE4428 Card Damage"; break;
					case 114: 	str = "SLE4428 Card Verify PassWord Error"; break;
					case 115: 	str = "SLE4428 Card Set PassWord Error"; break;
					case 128: 	str = "Card leave RF Position"; break;
					case 129: 	str = "No Suuport CID"; break;
							      
					case  -1: str = "Parameter Error"; break;
					case  -99: str = "Can not find USB Serice"; 	break;
					case -100: str = "Can not find HID Device"; break;
					case -101: str = "Can not find HID Interface"; break;
					case -102: str = "Open Device Failed"; break;
					case -103: str = "Device Has Closed"; 	break;
					case -104: str = "Device Close Failed"; 	break;
					case -105: str = "Send Data Timeout"; 	break;
					case -106: str = "Receive Data Timeout"; 	break;
					case -107: str = "Device Has Open"; 	break;
					case -108: str = "Wrong Data Frame Head"; 	break;
					case -109: str = "Receive Data Timeout"; 	break;
					case -110: str = "Send ENG Timeout"; 	break;
					case -111: str = "ACK Error"; 	break;
					case -113: str = "Check BBC Error"; 	break;	
					case -114: str = "Parameter Error"; 	break;
					case -115: str = "Application Have no Right to Connect Equipment(Message: Please Inster Equipment Again,And then will Display a Message,Choose OK)"; 	break;
					case -123: str = "APDU CMD Excute Failed"; 	break;
					case -124: str = "Wrong Card Type"; 	break;
					default: str = "Undefine Error Code"; break;
			   }			   
			}					
		   return str; 
		}
	}
