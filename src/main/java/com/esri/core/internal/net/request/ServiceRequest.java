/*
 * Sends HTTP requests to service URLs through the client, token tables and helpers inherited from
 * RequestBase. fetchBytes buffers the whole reply into a byte array and releases the entity, while
 * openStream hands back a stream for the caller to read. Both add a known token as the token
 * parameter, let prepareParams choose POST or GET, and check the status. When f is image but the
 * reply is not an image, they refresh the token once and retry for token services. openStream also
 * inspects textual JSON replies and may call itself again with a raised attempt count.
 */
package com.esri.core.internal.net.request;

import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.EsriServiceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public final class ServiceRequest extends RequestBase {

	private static final long serialVersionUID = 1L;

	/**
	 * serviceInfo is the request URL. When a token is known, it is written into the caller's map
	 * in place, and a new map is created only if none was passed; with no token and null
	 * parameters, the content-type check below is skipped.
	 */
	public static byte[] fetchBytes(String serviceInfo, Map<String, String> parameters) throws Exception 
	{
		 HttpUriRequest _post = null;
	     ByteArrayOutputStream byteArray = null;
	     HttpEntity response = null;
		 boolean shouldCheckContentType = false;
		 try
		 {
			 List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			 String token = getToken(serviceInfo);
			 
			 if (token != null)
			 {
				 if (parameters == null)
					 parameters = new HashMap<String, String>();
				 parameters.put("token", token);
			 }
			 // prepareParams fills pairs from the parameters, and its result picks POST over GET.
			 if (prepareParams(serviceInfo,  parameters, pairs)) {
				// Create the request
				
		         _post = createPostRequest(serviceInfo, pairs);
			 } else {
				 _post = createGetRequest(serviceInfo, pairs);
			 }
			 
			 HttpResponse res = httpClient.execute(_post);
		     // The HTTP status is checked before the entity is read.
		     checkResponse(res); 
		     response = res.getEntity();
		        
		     if (parameters != null) {
		    	 // A mismatch needs f=image together with a non-empty content type that does not
		    	 // start with "image", e.g. "text/plain"; a missing or empty content type is
		    	 // accepted.
		    	 if (parameters.containsKey("f") && parameters.get("f").equals("image") && response.getContentType() != null && !response.getContentType().getValue().equals(""))
		    	 {
		    		 if (!response.getContentType().getValue().startsWith("image"))
		    		 {
		    			 shouldCheckContentType = true;
		    		 }
		    	 }
		     }

			 if (shouldCheckContentType) {
				
				 String tokenKey = getTokenKey(serviceInfo);
					// A retry happens only for URLs registered as token services; otherwise the
					// mismatch becomes an EsriServiceException. parameters cannot be null here,
					// because the flag is set only inside the non-null branch.
					if (tokenServices != null && tokenServices.get(tokenKey) != null) {		
						_post.abort();
						_post = null;
						// Interruption is checked after aborting and before the token refresh goes
						// to the network.
						if (Thread.currentThread().isInterrupted()) {
							throw new InterruptedIOException();
						}

						refreshToken(tokenKey, credentials.get(tokenKey));
				        // The refreshed token replaces the old one in the map, and the pairs are
				        // rebuilt from scratch for a single fresh request.
				        parameters.put("token", tokens.get(tokenKey));
				        
				        pairs = new ArrayList<NameValuePair>();
						
						if (prepareParams(serviceInfo, parameters, pairs)) {
							_post = createPostRequest(serviceInfo, pairs);
				    		} else {
				    		 _post = createGetRequest(serviceInfo, pairs);
				    		}
						
				    	 res = httpClient.execute(_post);
					     checkResponse(res);
					     HttpEntity retryResponse = res.getEntity();
					     
					     //check again for the image
					     if (parameters.containsKey("f") && parameters.get("f").equals("image") && retryResponse.getContentType() != null && (retryResponse.getContentType().getValue().equals("") || retryResponse.getContentType().getValue().startsWith("image")))
					    	 ;// safe to continue
					     else {
					    	 throw new EsriServiceException("Requested an image but received content type text. Either the token used to access this server has expired or the parameters of this request are invalid.");
					     }
					     // On the retry an empty content type also passes; the retried entity then
					     // becomes the one read and released in finally.
					     response = retryResponse;
					}
					else {
						throw new EsriServiceException("Requested an image but received content type text. Either the token used to access this server has expired or the parameters of this request are invalid.");
					}
				 }
		 
			// The whole body is held in memory before it is returned.
			byteArray = new ByteArrayOutputStream();
			response.writeTo(byteArray);
			byte[]bytes = byteArray.toByteArray();
			byteArray.flush();
			return bytes;
		 }
		 catch (Exception e) {
				if (_post != null)
					_post.abort();
				// Failures are mapped: an HttpResponseException whose message contains
				// "Unauthorized", or an EsriServiceException with that text or code 401, becomes
				// EsriSecurityException -10001; anything else is rethrown unchanged.
				if (e instanceof HttpResponseException) {
					if (((HttpResponseException) e).getMessage().contains("Unauthorized"))
						throw new EsriSecurityException(-10001, "Invalid or missing user credentials", e);
					throw e;
				
				}
				else if (e instanceof EsriServiceException) {
					if (((EsriServiceException)e).getMessage().trim().contains("Unauthorized") || ((EsriServiceException)e).getCode() == 401) {
						throw new EsriSecurityException(-10001, "Invalid or missing user credentials", e);
				
					}
					else
						throw e;
				}
				 else throw e;
			}
			finally
			{
				// Runs on success and on failure, closing the buffer and consuming the entity's
				// remaining content.
				if (byteArray != null)
					byteArray.close();
				if (response != null)
					response.consumeContent();
			}
	}
	/**
	 * Starts at attempt 1; the count is passed on into each recursive retry.
	 */
	public static InputStream openStream(String serviceInfo, Map<String, String> parameters) throws Exception
	{
		return openStreamAttempt(serviceInfo, parameters, 1);
	}
	
	 private static InputStream openStreamAttempt(String serviceInfo, Map<String, String> parameters, int attempts) throws Exception
	 {
		// Create the request
		HttpUriRequest _post = null;
		HttpUriRequest _preRequest = null;
		InputStream stream = null;
		ByteArrayInputStream byteInputStream = null;
		HttpEntity response = null;
		 boolean shouldCheckContentType = false;
		 try
		 {
			 List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			 String token = getToken(serviceInfo);
			 
			 if (token != null)
			 {
				 if (parameters == null)
					 parameters = new HashMap<String, String>();
				 
				 parameters.put("token", token);
			 }
			 
			 if (prepareParams(serviceInfo,  parameters, pairs)) {
		         _post = createPostRequest(serviceInfo, pairs);
			 } else {
				 _post = createGetRequest(serviceInfo, pairs);
			 }
			 
			 HttpResponse res = httpClient.execute(_post);
		     checkResponse(res); // check http return status first
		     response = res.getEntity();
		     // The stream is opened right away and, on most paths, returned unread, so the caller
		     // owns it and must close it.
		     stream = response.getContent();
		     if (parameters != null) {
		    	 if (parameters.containsKey("f") && parameters.get("f").equals("image") && response.getContentType() != null && !response.getContentType().getValue().equals(""))
		    	 {
		    		 if (!response.getContentType().getValue().startsWith("image"))
		    			 shouldCheckContentType = true;
		    	 }
		    	 else if (parameters.containsKey("f") && parameters.get("f").equals("json") && response.getContentType() != null) {
		    		 // For f=json with a text content type, the body is read fully, byte by byte,
		    		 // and kept both as a string for inspection and as a fresh stream to return.
		    		 String contentType = response.getContentType().getValue();
			    	 if (contentType.startsWith("text")) {
			 			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			 			int b;
			 			while((b=stream.read())!=-1)
			 			    bo.write(b);
			 			bo.flush();
			 			byte[] bytes = bo.toByteArray();
			 		        
				        // Decodes using the platform default charset.
				        String s = new String(bytes);
				        byteInputStream = new ByteArrayInputStream(bytes);
				        
				        JsonParser parser = null;
				        try {
							parser = JsonRequest.jsonFactory.createJsonParser(new ByteArrayInputStream(bytes));
							parser.nextToken();
							EsriSecurityException[] ses = new EsriSecurityException[1];
							//check if secured service and handle security exception
							if (!shouldRetryForSecurity(s, parser, serviceInfo, ses, attempts)) {
								if (ses[0] != null)
									throw ses[0];
								return byteInputStream;
							} else {
								// A retry aborts this request and recurses with attempts+1, which
								// repeats the token lookup and the request.
								_post.abort();
								_post = null;
								return openStreamAttempt(serviceInfo, parameters, attempts+1);
							}
						} catch (JsonParseException e) {
							// not JSON after all: hand back the buffered body
							return byteInputStream;
						}
						 
					}
		    		 
					// JSON replies whose content type is not text are returned as the raw stream.
					return stream;
		    	 }
		    	 else {
			    	 return stream;
		    	 }
		    	 
		     }
		     else {
		    	 return stream;
		     }
		    
	     } catch (Exception e) {
				if (_post != null)
					_post.abort();
				if (_preRequest != null)
					_preRequest.abort();
				if (e instanceof HttpResponseException) {
					if (((HttpResponseException) e).getMessage().contains("Unauthorized"))
						throw new EsriSecurityException(-10001, "Invalid or missing user credentials", e);
					throw e;
				
				}
				else if (e instanceof EsriServiceException) {
					if (((EsriServiceException)e).getMessage().trim().contains("Unauthorized") || ((EsriServiceException)e).getCode() == 401) {
						throw new EsriSecurityException(-10001, "Invalid or missing user credentials", e);
				
					}
					else
						throw e;
				}
				 else throw e;
			}

		 // Only an f=image reply with a non-empty content type reaches this block, because every
		 // other path above returns or throws; an image content type returns the first stream
		 // unchanged.
		 try
		 {
			 if (shouldCheckContentType) {
				
				 String tokenKey = getTokenKey(serviceInfo); 
					if (tokenServices != null && tokenServices.get(tokenKey) != null) {
						_post.abort();
						_post = null;
						if (Thread.currentThread().isInterrupted()) {
							throw new InterruptedIOException();
						}
						
							refreshToken(tokenKey, credentials.get(tokenKey));
					        parameters.put("token", tokens.get(tokenKey));
					        
					         List<NameValuePair> pairs = new ArrayList<NameValuePair>();
							if (prepareParams(serviceInfo, parameters, pairs)) {
							     // The retry is kept in _preRequest so the catch below can abort
							     // it. Its reply passes when the content type is empty or starts
							     // with image, and its content then replaces stream.
							     _preRequest = createPostRequest(serviceInfo, pairs);
					    		} else {
					    			_preRequest = createGetRequest(serviceInfo, pairs);
					    		}
						
						       HttpResponse res = httpClient.execute(_preRequest);
					    	 checkResponse(res);
					     response = res.getEntity();
					     
					     if (parameters.containsKey("f") && parameters.get("f").equals("image") && response.getContentType() != null && (response.getContentType().getValue().equals("") || response.getContentType().getValue().startsWith("image")))
					    	 stream = response.getContent();
					     else {
					    	 throw new EsriServiceException("Requested an image but received content type text. Either the token used to access this server has expired or the parameters of this request are invalid.");
					     }
					}
					else {
						throw new EsriServiceException("Requested an image but received content type text. Either the token used to access this server has expired or the parameters of this request are invalid.");
					}
				 }
		 
			return stream;
		 }
		 catch (Exception e) {
				if (_post != null)
					_post.abort();
				if (_preRequest != null)
					_preRequest.abort();
				if (e instanceof HttpResponseException) {
					if (((HttpResponseException) e).getMessage().contains("Unauthorized"))
						throw new EsriSecurityException(-10001, "Invalid or missing user credentials", e);
					throw e;
				
				}
				else if (e instanceof EsriServiceException) {
					if (((EsriServiceException)e).getMessage().trim().contains("Unauthorized") || ((EsriServiceException)e).getCode() == 401) {
						throw new EsriSecurityException(-10001, "Invalid or missing user credentials", e);
				
					}
					else
						throw e;
				}
				 else throw e;
			}
	}
 
}
