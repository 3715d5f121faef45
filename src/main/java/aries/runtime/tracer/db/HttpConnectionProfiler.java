package aries.runtime.tracer.db;

import aries.base.profile.IProfileHttpURLConnection;

import java.net.HttpURLConnection;

/**
 * No-op HTTP connection profiler.
 */
public class HttpConnectionProfiler implements IProfileHttpURLConnection 
{	
	/**
	 * Does nothing.
	 *
	 * @param con the HTTP connection being opened (ignored)
	 */
	public void connect(HttpURLConnection con) 
	{
	}
}
