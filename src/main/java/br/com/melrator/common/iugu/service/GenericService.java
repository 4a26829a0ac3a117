/*
 * Sends JSON requests to a URL through a JAX-RS client from IuguConfiguration, and uses Gson to
 * turn a 200 response into an object of the requested class. The four public verb methods all
 * delegate to doReq, which passes null as the body for GET and DELETE. Any other status becomes an
 * IuguException carrying the status and any body text.
 */
package br.com.melrator.common.iugu.service;

import br.com.melrator.common.iugu.IuguConfiguration;
import br.com.melrator.common.iugu.exceptions.IuguException;

import com.google.gson.Gson;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.Response;

public class GenericService {
	
	public enum Method {GET, POST, PUT, DELETE}
	
	private IuguConfiguration configuracao = new IuguConfiguration();
	
	public <T> T doGet(String URL, Class<T> clazz) throws IuguException{		
	    return doReq(URL, null, clazz, Method.GET);		
	}	
	public <T> T doPost(String URL, Object data, Class<T> clazz) throws IuguException{
		return doReq(URL, data, clazz, Method.POST);
	}	
	public <T> T doPut(String URL, Object data, Class<T> clazz) throws IuguException{
	    return doReq(URL, data, clazz, Method.PUT);	    	   
	}
	public <T> T doDelete(String URL, Class<T> clazz) throws IuguException{
	    return doReq(URL, null, clazz, Method.DELETE);		
	}
	
	private <T> T doReq(String URL, Object data, Class<T> clazz, Method method) throws IuguException{
		Response response = null;
		Invocation.Builder request = configuracao.getNewClient().target(URL)			
			  .request("application/json");		
		switch (method) {
		 	case GET:
		 		response = request.get();
		 		break;
		 	case POST:
		 		// The body object goes to the client as an application/json entity; serializing it
		 		// is left to that client.
		 		response = request.post(Entity.entity(data,"application/json"));
		 		break;
		 	case PUT:
		 		response = request.put(Entity.entity(data,"application/json"));
		 		break;
		 	case DELETE:
		 		response = request.delete();
		 		break;	
		default:
			return null;
		}
		int ResponseStatus = response.getStatus();
		String ResponseText = null;
		
		// Only exactly 200 counts as success, so a 201 or 204 also ends in the exception below.
		if (ResponseStatus == 200)  {
			String json = response.readEntity(String.class);
			Gson gson = new Gson();
			return gson.fromJson(json,clazz);
		}else{			
			// The body is read only when present, so ResponseText stays null for an empty error
			// response.
			if (response.hasEntity())
				ResponseText = response.readEntity(String.class);
		}
		response.close();
		throw new IuguException("Error doing req!", ResponseStatus, ResponseText);
	}

}
