package stubs.servers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the RFID reader (devices/RFIDDevice_ZKRFID101) that the tablet reaches over TCP: a server on
 * 127.0.0.1 that sends every connected client one 18-byte frame per tag id the test gives (6 header bytes with
 * status 0 at byte 3, the 10 bytes of the id, CRC-16/MCRF4XX of the first 16 bytes, low byte first).
 */
public class CzytnikRFID
{
	private final ServerSocket serwer;
	private final List<Socket> klienci = new CopyOnWriteArrayList<>();

	public CzytnikRFID() throws IOException
	{
		serwer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			try {
				while (true)
					klienci.add(serwer.accept());
			} catch (IOException e) {
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** host:port, as the preference rfid_reader_address takes it. */
	public String adres()
	{
		return "127.0.0.1:" + serwer.getLocalPort();
	}

	/** Sends the frame of a tag id given as 20 hex digits. */
	public void odczyt(String tag)
	{
		byte[] ramka = ramka(tag);
		for (Socket s : klienci) {
			try {
				s.getOutputStream().write(ramka);
				s.getOutputStream().flush();
			} catch (IOException e) {
				klienci.remove(s);
			}
		}
	}

	/** The reader's frame for a tag id (the same over TCP and Bluetooth). */
	public static byte[] ramka(String tag)
	{
		byte[] ramka = new byte[18];
		ramka[1] = 18;
		for (int i = 0; i < 10; i++)
			ramka[6 + i] = (byte) Integer.parseInt(tag.substring(2 * i, 2 * i + 2), 16);
		int crc = 0xFFFF;
		for (int i = 0; i < 16; i++) {
			crc ^= ramka[i] & 0xFF;
			for (int b = 0; b < 8; b++)
				crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8408 : crc >> 1;
		}
		ramka[16] = (byte) crc;
		ramka[17] = (byte) (crc >> 8);
		return ramka;
	}

	public void stop() throws IOException
	{
		serwer.close();
		for (Socket s : klienci)
			s.close();
	}
}
