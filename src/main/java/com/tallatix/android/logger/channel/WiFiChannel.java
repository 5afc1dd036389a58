/*
 * Sends log bytes over one TCP connection to a host set at runtime, on fixed port 23456. The
 * socket, the host string and the lock are static, so every instance shares one connection.
 * write() connects on first use, reuses the socket afterwards and drops it on any I/O error, so
 * the following write reconnects. setHostAddr and shutdown close the socket so that the next write
 * targets the current host.
 */
package com.tallatix.android.logger.channel;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class WiFiChannel implements Channel {
    private static final String TAG = "WiFiChannel";
    /**
     * An empty string means no host, and write then neither connects nor sends. It is static, so
     * setHostAddr on any instance changes it for all instances.
     */
    public static String SERVERIP = "";
    public static final int SERVERPORT = 23456;
    
    InetAddress serverAddr;
    static Socket socket = null;
    /**
     * Guards socket and SERVERIP and is held during connect, so a slow connect blocks other
     * writers for up to the 5000 ms timeout.
     */
    static Object sObj = new Object();
    
    @Override
    public boolean setup() {
        return false;
    }

    /**
     * Returns size when the bytes were handed to the stream and -1 when connect or write failed.
     * With no socket and an empty SERVERIP, nothing is sent and size comes back unchanged.
     */
    @Override
    public int write(byte buff[], int size) {
        synchronized (sObj) {
             	
            if (socket == null) {
            	if (!"".equals(SERVERIP)) {
            		try {
            			socket=new Socket();
            			// On failure socket is reset to null, so the send block below is skipped
            			// and -1 is returned.
            			socket.connect(new InetSocketAddress(SERVERIP, SERVERPORT),5000);
            		} catch (IOException e) {
            			e.printStackTrace();
            			socket = null;
            			size = -1;
            		} 
            	}
            }
            
            if (socket != null) {
            	try {
            		OutputStream os = socket.getOutputStream();
            		os.write(buff, 0, size);
            	} catch (IOException e) {
            		e.printStackTrace();
            		// A failed write closes and discards the socket, so the next call opens a
            		// fresh connection.
            		try {
            			socket.close();
            		} catch (IOException e1) {
            			e1.printStackTrace();
            		}
            		socket = null;
            		size = -1;
            	}
            }
            
            return size;
		}
    }

    @Override
    public boolean shutdown() {
        // Returns true whether or not a socket was open.
        synchronized (sObj) {
            if (socket != null) {
            	try {
					socket.close();
					socket = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
            
            return true;
        }
    }
 
	@Override
	public boolean listen() {
		return true;
	}

	private String getLocalIpAddress() {
	    try {
	        for (Enumeration en = NetworkInterface.getNetworkInterfaces();
	        		en.hasMoreElements();) {
	            NetworkInterface intf = (NetworkInterface) en.nextElement();
	            for (Enumeration enumIpAddr = intf.getInetAddresses();
	            		enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress()) {
	                    return inetAddress.getHostAddress().toString();
	                }
	            }
	        }
	    } catch (SocketException ex) {
	        // no address available
	    }
	    return null;
	}

	@Override
	public void setHostAddr(String addr) {
        synchronized (sObj) {
			// A new non-empty address closes an open socket, so the next write connects to the
			// new host.
			if (!"".equals(addr)) {
				if (!addr.equals(SERVERIP)) {
					shutdown();
				}
				SERVERIP = addr;

				try {
					// The lookup result is kept in serverAddr. A failed lookup is only printed and
					// SERVERIP stays set, so the next write still tries to connect by name.
					serverAddr = InetAddress.getByName(SERVERIP);
				} catch (UnknownHostException e1) {
					e1.printStackTrace();
				}
			} else {
				SERVERIP = addr;
                shutdown();
            }
        }
	}
}
