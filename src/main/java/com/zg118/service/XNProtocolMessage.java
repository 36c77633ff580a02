/*
 * Plain data holders passed between clients and XNService: terminal and chat payloads with
 * byte-array target and source, login credentials, and app info that round-trips through a
 * comma-separated string kept in preferences.
 */
package com.zg118.service;

import android.content.Context;
import android.util.Log;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class XNProtocolMessage {
	public static class XNTerminalData {
		public byte[] Target;
		public byte[] Source;
		public byte[] Message;
	}
	
	public static class XNAppInfo {
		public Context mContext = null;
		public String Packname = "";
		public Integer Logo = 0;
		public String mActivity = "";
		public XNAppInfo() {
		}
		public XNAppInfo(Context mycontext, String myValue) {
			this();
			try {
				mContext = mycontext;
				String[] tmpvalue = myValue.split(",");
				if(tmpvalue.length > 0)
				{
					Packname = tmpvalue[0];
				Log.d("vivi","Packname" + Packname);
				};
				if(tmpvalue.length > 1)
					Logo = Integer.valueOf(tmpvalue[1]);
				if(tmpvalue.length > 2)
					mActivity = tmpvalue[2];
				// remaining fields are key/value pairs
				for(int i = 3; tmpvalue.length > i ; i = i + 1)
				{
					// Fields from index 3 on are read as key,value pairs, each stored when i
					// reaches the value's even index: "p,5,A,k1,v1,k2" stores k1 to v1 at i=4 and
					// ignores the unpaired k2. A non-numeric logo stops parsing at that point, so
					// later fields keep their defaults.
					if(i % 2 == 0)RawArray.put(tmpvalue[i-1], tmpvalue[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public Hashtable<String,String> RawArray = new Hashtable<String,String>();
		@Override
		public String toString() {
			// Writes package, logo and activity, then each key/value pair in Hashtable order,
			// which is the layout the string constructor reads back.
			String tmpvalue = Packname + "," + String.valueOf(Logo) + "," + mActivity; 
			Enumeration<String> tmpKeys = RawArray.keys();
			if(tmpKeys != null )
			{
				while(tmpKeys.hasMoreElements()) {
					String tmpKey = tmpKeys.nextElement();
					tmpvalue += "," + tmpKey + "," + RawArray.get(tmpKey);
				}
			}
			return tmpvalue;
		}
		
	}
	
	public static class XNLoginData {
		public String User;
		public String Pass;
	}
	
	public static class XNMessageData {
		public byte[] Target;
		public byte[] Source;
		public int Command;
		public byte[] Message;
		public Date MakeDate;
	}

}
