/*
 * Runs HTTP GET and POST requests on an Apache DefaultHttpClient and hands each successful
 * response body to a ResponseHandler. Each public method builds an HttpGet or HttpPost, copies the
 * caller's header map onto it and passes it to executeRequest. executeRequest checks the status
 * code against the accepted codes, unwraps gzip bodies and feeds the stream to the handler.
 * Failures surface as an ApiException whose number separates status and network problems (-3),
 * other I/O errors (-1) and a missing upload file (-5). The handler must read the stream inside
 * onStream, because the stream is closed once that call returns.
 */
package com.welvevik.coins.net;

import android.text.TextUtils;

import com.welvevik.coins.api.ApiException;
import com.welvevik.coins.net.multipart.FilePart;
import com.welvevik.coins.net.multipart.MultipartEntity;
import com.welvevik.coins.net.multipart.Part;
import com.welvevik.coins.net.multipart.ProgressListener;
import com.welvevik.coins.util.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.HttpParams;

public class CoinsHttpClient extends DefaultHttpClient {
	/**
	 * Tag prefixed to this client's log lines; it is set once in the constructor.
	 */
	private String logTag;
	
	public CoinsHttpClient(String tag, ClientConnectionManager conman, HttpParams params) {
		super(conman, params);
		logTag = tag;
	}
	
	/**
	 * Performs the request synchronously and passes the body to handler.onStream. successCodes
	 * holds Integer values, and a null or empty list accepts only 200. On any failure it throws
	 * ApiException instead of returning.
	 */
	private void executeRequest(final ResponseHandler handler, final HttpRequestBase request, final ArrayList successCodes) {
		InputStream inputStream = null;
		InputStream responseStream = null;
		HttpEntity responseEntity = null;
		
        try {
			DebugLog.log(request.toString());

			/***************************************************************************
			 * Execute request and obtain responseEntity with response contents
			 * inside)
			 **************************************************************************/
			HttpResponse response = this.execute(request);
			// Stays -1 when there is no status line, which never equals the default 200, so that
			// request is treated as failed.
			int code = -1;
			if (response != null && response.getStatusLine() != null) {
				code = response.getStatusLine().getStatusCode();
				DebugLog.log(logTag, "http response code = " + code);
			}
			boolean isSuccess = false;
			// Example: with successCodes [200, 201], a 201 response passes, while a 204 throws
			// ApiException(-3).
			if (successCodes == null || successCodes.size() == 0) {
				isSuccess = code == 200;
			} else {
				Iterator i = successCodes.iterator();
				while (i.hasNext()) {
					// Elements are unboxed from Integer; any other element type throws
					// ClassCastException, which the catch-all clause turns into ApiException(-3).
					int successCode = (Integer) i.next();
					if (code == successCode) {
						isSuccess = true;
						break;
					}
				}
			}
			if (!isSuccess) {
				DebugLog.log(logTag, "bad response code");
				throw new ApiException(-3);
			}
			
			Header[] headers = response.getAllHeaders();
			if (headers != null) {
				for (Header header : headers) {
					DebugLog.log(logTag, "HEADER " + header.getName() + "=" + header.getValue());
				}
			}
			
			// Only a value of gzip, ignoring case, switches to a decompressing stream; any other
			// encoding reaches the handler raw.
			Header contentEncoding = response.getFirstHeader("Content-encoding");
			
			responseEntity = response.getEntity();
			inputStream = responseEntity.getContent();
			
			responseStream = inputStream;
			if (contentEncoding != null) {
				if ("gzip".equalsIgnoreCase(contentEncoding.getValue())) {
					responseStream = new GZIPInputStream(inputStream);
				}
			}

			// getContentLength gives -1 when the length is unknown, and that value reaches the
			// handler unchanged; for gzip bodies it is the compressed size.
			handler.onStream(responseStream, (int) responseEntity.getContentLength());
        }
		catch (ApiException e) {
			throw e;
		}
		catch (UnknownHostException unknownHost) {
			unknownHost.printStackTrace();
			throw new ApiException(-3);
		}
		catch (SocketException e) {
			e.printStackTrace();
			throw new ApiException(-3);
		}
		catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw new ApiException(-3);
		}
		catch (ProtocolException e) {
			e.printStackTrace();
			throw new ApiException(-3);
		}
		catch (SSLException e) {
			e.printStackTrace();
			throw new ApiException(-3);
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new ApiException(-1);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new ApiException(-3);
		}
		finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			}
			catch (Exception e) {}
			try {
				if (responseStream != null) {
					responseStream.close();
				}
			}
			catch (Exception e) {}
			try {
				if (responseEntity != null) {
					responseEntity.consumeContent();
				}
			} catch (IOException e) {
				DebugLog.log("Exception during entity.consumeContent(): " + e);
			}
		}
    }
	
	/**
	 * Adds each entry to the request as a header, skipping entries whose key or value is null or
	 * empty. Keys and values are cast to String, and a null map or target adds nothing.
	 */
	private void addHeaders(final AbstractHttpMessage target, final HashMap headers) {
		if (headers != null && target != null) {
			Set set = headers.keySet();
			if (set != null) {
				for (Object object : set) {
					if (!TextUtils.isEmpty((String) object)) {
						String key = (String) object;
						String value = (String) headers.get(key);
						if (!TextUtils.isEmpty(value)) {
							target.addHeader(key, value);
						}
					}
				}
			}
		}
	}
	
	public void executePostMultipart(final ResponseHandler handler, final String url, final MultipartEntity multipartEntity, final HashMap headers, final ArrayList successCodes) {
		DebugLog.log(logTag, "executeHttpPostRequest: " + url + " multipartEntity=" + multipartEntity);

		final HttpPost postMethod = new HttpPost(url);
		addHeaders(postMethod, headers);
		// A null entity sends the POST with no body.
		if (multipartEntity != null) {
			postMethod.setEntity(multipartEntity);
		}
		executeRequest(handler, postMethod, successCodes);
	}
	
	public void executePostFile(final ResponseHandler handler, final String url, final String path, final ProgressListener listener, final String fileFormName, final HashMap headers, final ArrayList successCodes) {
		Part[] parts = null;

		File uploadFile = new File(path);
		try {
			// Form field name defaults to file when fileFormName is null.
			String fileName = "file";
			if (fileFormName != null) {
				fileName = fileFormName;
			}
			FilePart fp = new FilePart(fileName, uploadFile);
            fp.setProgressListener(listener);
			parts = new Part[] { fp };
		} catch (FileNotFoundException e) {
			throw new ApiException(-5);
		}

        MultipartEntity multipartEntity = new MultipartEntity(parts);
		executePostMultipart(handler, url, multipartEntity, headers, successCodes);
    }

	public void executePostBody(final ResponseHandler handler, final String url, final String body, final HashMap headers, final ArrayList successCodes) {
		DebugLog.log(logTag, "executeHttpPostRequest: " + url + " body=" + body);
		final HttpPost postMethod = new HttpPost(url);
        addHeaders(postMethod, headers);
        if (body != null) {
        	// Encoded with the platform default charset; a null body sends no entity at all.
        	postMethod.setEntity(new ByteArrayEntity(body.getBytes()));
        }
        executeRequest(handler, postMethod, successCodes);
	}

	/**
	 * Sends a GET with no body, so any query parameters must already be in url.
	 */
	public void executeGet(final ResponseHandler handler, final String url, final HashMap headers, final ArrayList successCodes) {
		DebugLog.log(logTag, "executeHttpGetRequest: " + url);
    	final HttpGet getMethod = new HttpGet(url);
        addHeaders(getMethod, headers);
        executeRequest(handler, getMethod, successCodes);
	}
}
