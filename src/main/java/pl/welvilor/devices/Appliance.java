/*
 * Base device type whose two methods both just return an empty string.
 */
package pl.welvilor.devices;

public class Appliance {

	public String inquiryDevice(){
		return "";
 	}

	public String sendMessage(){
		return "";
	}

}
