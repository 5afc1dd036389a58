/*
 * Static helpers for byte-level formatting and arithmetic, string conversion, JSON traversal, gzip
 * streams and joining strings, with no shared state. The hex and debug dumps lay bytes out in rows
 * padded to 16 columns. The integer helpers read bytes as unsigned big-endian values. toWord,
 * sumArrayWords and onesComplement together give a 16-bit one's-complement sum of big-endian
 * words, and bitwiseNot complements it within 16 bits. CompressString produces gzip data that
 * GetStringFromInputStream can read back when zippedStream is true, though line breaks are dropped
 * on reading.
 */
package com.ralvivia.utils;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	public static String toHex(byte b) {
		// Masking with 0xff maps a negative byte into 0..255, so -1 gives "ff"; no leading zero is
		// added, so 10 gives "a".
		return(Integer.toHexString(b & 0xff));
	}
	
    public static String byteArrayToHex(byte[] b, int length) {
        StringBuilder hexString = new StringBuilder();
        // Values are not zero-padded, and a length larger than the array throws
        // ArrayIndexOutOfBoundsException.
        for (int byteIndex = 0; byteIndex < length; byteIndex++) {
                hexString.append(Integer.toHexString(b[byteIndex] & 0xff)).append(" ");
        }
        return hexString.toString();
    }
    
    public static String byteArrayToHex(byte[] b, int offset, int length) {
        StringBuilder hexString = new StringBuilder();
        int byteIndex;
        for (byteIndex = 0; byteIndex < length; byteIndex++) {
        	// Positions past the array end print three blanks so a short last row keeps its
        	// columns aligned.
        	if ((offset + byteIndex) >= b.length) {
        		hexString.append("   ");        		
        	}
        	else {
                String hexVal = Integer.toHexString(b[offset + byteIndex] & 0xff);
                // Single hex digits get a leading zero so each byte takes exactly three
                // characters.
                if (hexVal.length() < 2) {
                	  hexString.append("0");
                }	
                hexString.append(hexVal).append(" ");
        	}
        }
        // Pad the output to a 16-byte row width
        for ( ; byteIndex < 16; byteIndex++ ) {
          hexString.append("   ");   
        }
        return hexString.toString();
    }
    
    public static String byteArrayToHexDebug(byte[] b, int offset, int length) {
    	// The hex columns are followed by the printable characters of the same bytes in quotes.
    	return(byteArrayToHex(b, offset, length) + "'" + byteArrayToDebugString(b, offset, length) + "'");
    }

    public static String byteArrayToDebugString(byte[] b, int offset, int length) {
        int totalLen = 0;
        // The buffer is at least 16 characters so the trailing padding to 16 always fits.
        if (length > 16) { 
          totalLen = length;
        }
        else {
          totalLen = 16;
        }
        char[] dString = new char[totalLen];
        int effectiveLength = offset + length;
        int byteIndex = offset;
        int dIndex = 0;
        while (byteIndex < effectiveLength) {
            if (byteIndex >= b.length) {
                dString[dIndex++] = ' ';
            }
            else {
                int dInt = (int) b[byteIndex];
                // Only bytes 32..127 are shown; bytes 128..255 are negative once cast from a
                // signed byte, so they become blanks too.
                if ((dInt >= 32) && (dInt < 128)) {                 
                	dString[dIndex++] = (char) dInt;
                }
                else {
                    dString[dIndex++] = ' ';
                }
            }
            byteIndex++;
        }
        while (dIndex < 16) {
             dString[dIndex++] = ' ';   
        }
        return(new String(dString));            
    }    
	
	public static String toAddress(byte addr[]) {
		String res = "";		
		// A null or empty array gives an empty string; any length is accepted, one dotted field
		// per byte.
		if ((addr != null) && (addr.length > 0)) {
			for (int i=0; i < addr.length; i++) {
				if (i>0) {
					res = res + ".";
				}
				res = res + Integer.toString(toUnsigned(addr[i]));
			}
		}
		return(res);
	}
	
	public static int toUnsigned(byte b) {
		// Negative bytes get 256 added, so -1 becomes 255.
		return (b >= 0)?(((int) b)):(((int) b) + 256);
	}

	public static int toInt(byte num[], int offset, int digitCount) {
		int res = 0;
		// At most four bytes are read, stopping at the array end; bytes 0x01 0x02 with digitCount
		// 2 give 1*256+2 = 258.
		for (int i=0; i<4 && i<digitCount && i+offset<num.length; i++) {
			res = res * 256;
			res = res + Utils.toUnsigned(num[i+offset]);
		}
		return(res);
	}
	
	public static void toArray(int num, byte out[], int start, int digitCount) {
		for (int i=0; i<4 && i<digitCount && out != null; i++) {
			// Writes big-endian: for num 258 and digitCount 2, i=0 shifts by 8 to store 0x01, and
			// i=1 shifts by 0 to store 0x02.
			int offset = (digitCount-1-i)*8;
			byte cur = (byte) (num >>> offset);
			out[i+start] = cur;
		}
	}
	
	public static int getUnsignedSafe(byte in[], int idx) {
		int res = 0;
		// A null array or out-of-range index yields 0, so toWord treats bytes past the end as
		// zero.
		if (in != null && idx < in.length && idx >= 0) {
			res = Utils.toUnsigned(in[idx]);
		}
		return(res);
	}
	
	public static int toWord(byte data[], int start) {
		int first = getUnsignedSafe(data, start);
		int second = getUnsignedSafe(data, start + 1);
		
		// The first byte is the high byte: 0x12 then 0x34 gives 0x1234.
		return(second + ((first << 8) & 0xff00));
	}
	
	public static int bitwiseNot(int num) {
		int res = ~num;
		// Keeps only the low 16 bits: ~0x1234 is 0xffffedcb, which becomes 0xedcb.
		res = 0xffff & res;
		return(res);
	}

	public static int sumArrayWords(int baseSum, byte data[], int start, int len) {
		int sum = baseSum;
		// len counts words, so 2*len bytes are read from start; missing trailing bytes count as
		// zero.
		for (int w=0; w < len; ++w) {
			int cur = toWord(data, start + w*2);
			sum = sum + cur;
		}
		return(sum);
	}

	public static int onesComplement(int num) {
		int sum = num;
		
		// Fold carries above 16 bits back into the low word
		while ((sum &  0xffff0000) != 0) {
			// The loop repeats because folding can carry again: 0x1fffe folds to 0xfffe+0x1 =
			// 0xffff.
			int first = sum & 0x0000ffff;
			int second = sum >>> 16;
			sum = first + second;
		}
			
		return(sum);
	}
	
	public static String toString(byte arr[], int start) {
		StringBuffer res = new StringBuffer();
		// Each byte is cast straight to char, so a negative byte such as -1 becomes 0xFFFF rather
		// than a Latin-1 character.
		for (int i=start; i<arr.length; ++i) {
			res.append((char) arr[i]);
		}
		return(res.toString());            
	}
	
	public static String toString(byte arr[]) {
		return(toString(arr, 0));
	}
	
	private static String checkFlag(int flags, int check, String ifTrue) {
		// Returns ifTrue only when every bit of check is set in flags.
		return ((flags & check) != check) ? "" : ifTrue;
	}
	
	public static String toIPAddress(byte addr[]) {		
		StringBuffer res = new StringBuffer();
		// Exactly the first four bytes are read; a shorter array throws.
		for (int i=0; i<4; ++i) {
			int x = toUnsigned(addr[i]);
			if (res.length() > 0) {
				res.append(".");
			}
			res.append(Integer.toString(x));
		}
		
		return(res.toString());
	}
	
	public static void printStringToArray(String data) {
	}
	
	public static void printArray(byte data[]) {
		System.out.println();
		for (int i=0; i<data.length; ++i) {
			char c = (char) data[i];
			System.out.print(c);
		}
		System.out.println();
	}

		public static String formatDate(long date) {
        Date dateTime = new Date(date);
        // Formats in the default time zone; ZZZZ produces an RFC 822 offset such as +0100.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd'@'HH:mm:ssZZZZ");
        return formatter.format(dateTime);
    }

	public static JSONObject getJSONObject(JSONObject json, String[] keys) {
		JSONObject returnJson = json;
		for (String key:keys) {
			try {
				// A missing or non-object key is logged and skipped, so the following keys are
				// looked up from the last level that was found.
				returnJson = returnJson.getJSONObject(key);
			} catch (JSONException ex) {
				Log.e("Utils", "getJSONObject: Error retrieving json - " + ex.toString());
			}
		}
		return returnJson;
	}

	// Gzip-compresses the string and returns the compressed bytes as an input stream
	public static InputStream CompressString(String base) {
		InputStream result = null;
		GZIPOutputStream zipStream = null;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream(base.length());

		try {
			// Bytes come from the platform default charset.
			zipStream = new GZIPOutputStream(new BufferedOutputStream(outStream));
			zipStream.write(base.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing writes the gzip trailer, which is why the bytes are taken only after
				// close; if that fails, the result stays null.
				zipStream.close();
				result = new ByteArrayInputStream(outStream.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	public static String GetStringFromInputStream(InputStream is, boolean zippedStream) {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		if (null != is) {
			try {
				// GZIPInputStream reads the header when it is constructed, so non-gzip input fails
				// here and yields an empty string.
				if (true == zippedStream) {
					br = new BufferedReader(new InputStreamReader(new GZIPInputStream(is)));
				} else {
					br = new BufferedReader(new InputStreamReader(is));
				}

				while ((line = br.readLine()) != null) {
					// Lines are appended without terminators, so the result loses its newlines; on
					// an I/O error the text read so far is returned.
					sb.append(line);
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (null != br) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return sb.toString();
	}

	public static String GetStringByJoiningStringsInSet(Set<String> set, String seperator) {
		String result = null;

		if (null != set) {
			StringBuilder sb = new StringBuilder();
			// Items follow the set's iteration order, with the separator only between them; a null
			// set gives null and an empty set gives "".
			List<String> list = new ArrayList<String>(set);
			Iterator<String> it = list.iterator();

			if (it.hasNext()) {
				sb.append(it.next());
			}

			while (it.hasNext()) {
				sb.append(seperator).append(it.next());
			}

			result = sb.toString();
		}
		return result;
	}
}
