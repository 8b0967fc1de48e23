/*
 * Pulls a CRC-checked data field from the newest bytes of a shared circular byte buffer, and
 * computes the CRC-16 used for that check. getMessageFromBuffer copies up to 35 of the newest
 * bytes while holding the buffer's lock. It then slides an 18-byte window backwards from the end
 * until the window's last two bytes match calculateCRC16 over its first 16. It checks the status
 * byte and returns the 10 bytes after the 6-byte header. The message builders each return a new
 * one-element array.
 */
package pl.welvilor.devices;

import java.io.IOException;

import pl.welvilor.commons.BooleanCommons;
import pl.welvilor.commons.CircularArrayList;

public class RFIDDevice_ZKRFID101 {
	public int TID_mode =0x00;
	public final static String TCPIP= "192.168.43.200";
	public final static int TCPPORT=6000;
	public final static String SSID= "ACME_WIFI";
	public final static String psswd= "<WIFI_PASSWORD>";	
	/**
	 * Frame layout is 6 header bytes, then 10 data bytes, then 2 CRC bytes, 18 in total;
	 * getMessageFromBuffer relies on these sums agreeing.
	 */
	public static int messageBytesLength=18;
	public static int noOfDataBytes=10;
	public static int noOfCheckSumBytes=2;
	public static int noOfHeaderBytes=6;

	private void commitToFile(String fileName)throws IOException{
		
		
	}

	public static byte[] getMessageFromBuffer(CircularArrayList<Byte> buf) throws Exception{
		int bytesCount = buf.size();
		boolean messageFound=false;
		// With fewer than one full frame buffered there is nothing to search, so it throws before
		// taking the lock.
		if (bytesCount<messageBytesLength){
			throw new Exception("buffer za krótki");
		} else {
			byte[] bufferAll=null;
			// Holds the buffer's monitor while copying, so code that also synchronizes on the
			// buffer can't modify it mid-copy.
			synchronized(buf){
				try {

					int transferedDataLength;
					// Copies at most 2*18-1 = 35 newest bytes, which gives 18 window positions.
					// For example, with 50 buffered it copies indices 15..49; with 20 buffered it
					// copies all 20 and gets 3 windows.
					if (bytesCount>=(messageBytesLength*2)-1){
						transferedDataLength=(messageBytesLength*2)-1;
					} else {
						transferedDataLength=buf.size();
					}
					bufferAll= new byte[transferedDataLength];
					for(int i=0;i<transferedDataLength;i++){
						// Offsets come from bytesCount, the size read before the lock was taken.
						bufferAll[i]=buf.get(bytesCount- transferedDataLength+i);
					}
				} catch (RuntimeException e){
					throw new Exception("buffer not synchronised1");
				} catch (Exception e){
					throw new Exception("buffer not synchronised2");
				}
			}
			byte[] buffer = new byte[messageBytesLength];
			byte[] checksum = new byte[noOfCheckSumBytes];
			// Scratch array for the 16 bytes (header plus data) that the CRC covers.
			byte[] calcuKtedChecksumPayload = new byte[noOfDataBytes+6];
			int crc16calculated;
			int crc16first;
			int crc16second;
			// scan backwards from the newest bytes for a frame with a valid CRC
			for(int i=0;i<bufferAll.length-messageBytesLength+1;i++){

				// Window i=0 is the newest 18 bytes, and each step moves one byte older; with 35
				// copied bytes the start offset runs from 17 down to 0.
				System.arraycopy(bufferAll, bufferAll.length-messageBytesLength-i, buffer,0, messageBytesLength);
				System.arraycopy(buffer,noOfHeaderBytes+noOfDataBytes, checksum, 0, noOfCheckSumBytes);
				System.arraycopy(buffer, 0, calcuKtedChecksumPayload, 0, noOfDataBytes+noOfHeaderBytes);
				crc16calculated=calculateCRC16(calcuKtedChecksumPayload, noOfHeaderBytes+noOfDataBytes);
				// The frame stores the CRC low byte first and high byte second.
				crc16second=(crc16calculated >> 8)&0xff;
				crc16first=(crc16calculated)&0xff;
				
				if ((BooleanCommons.UByte(checksum[1])==crc16second) 
					 && 
					(BooleanCommons.UByte(checksum[0])==crc16first)
					){
						messageFound=true;
						break;
				}	
			}
			if (!messageFound){
				throw new Exception("data not found");
			} else if (messageFound){
				// A frame with a valid CRC is still rejected unless header byte 3 is 0 or 1.
				if (BooleanCommons.UByte(buffer[3])!=0 &&
					BooleanCommons.UByte(buffer[3])!=1) {
					throw new Exception("wrong status");
				}
			}
			byte[] dataField = new byte[noOfDataBytes];
			System.arraycopy(buffer, noOfHeaderBytes, dataField, 0, noOfDataBytes);
			return dataField;
		}
	}

	/**
	 * Reflected CRC-16 with polynomial 0x8408, initial value 0xFFFF and no final XOR, over the
	 * first lengthValue bytes of data; data must hold at least that many bytes.
	 */
	public static  int calculateCRC16(byte[] data, int lengthValue) {
	    	int i, bit;
	    	int lengthBits = lengthValue*8;

	    	int crc = 0xFFFF;
	 
            for(i=0; i < lengthBits/8; i++){
                crc = crc ^ (BooleanCommons.UByte(data[i]) & 0xffff);
                crc = crc & 0xffff;
	    		for(bit=0; bit < 8; bit++){
	      			// Low bit set: shift right and XOR the polynomial; otherwise shift only. The
	      			// masks keep crc within 16 bits.
	      			if(((crc) & 0x01) == 1) {
			  			crc = (crc >> 1) ^ 0x8408;
			  			crc = crc & 0xffff;
					}
					else {
			  			crc = crc >> 1;
			  			
					}
				}
			}
			return crc;
     	}
    

	/**
	 * Each message builder returns a fresh single-element array holding 20, so callers may modify
	 * it freely.
	 */
	public static byte[] getMessageGoAnswerMode() {
		
			byte[] message =new byte[]{20};
			return message;
	}

	public static byte[] getMessageGoActiveMode() {
		byte[] message =new byte[]{20};
		return message;
	}

	/**
	 * Ignores its buffer and always returns -1.
	 */
	public int getLastCommandDataBlockFromDevice(
			CircularArrayList<Byte> mInputBuffer) {
		return -1;
	}

	public static byte[] getMessageIncreaseAntennaGain() {
		byte[] message =new byte[]{20};
		return message;
	}
	public static byte[] getMessageDecreaseAntennaGain() {
		byte[] message =new byte[]{20};
		return message;
	}


}
