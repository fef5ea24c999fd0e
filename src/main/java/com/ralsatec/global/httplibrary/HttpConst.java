/*
 * String constants for the two supported request methods, the form content type used for POST
 * bodies, and three header names.
 */
package com.ralsatec.global.httplibrary;

public class HttpConst {
	
	public static final String MethodPost = "POST";
	public static final String MethodGet = "GET";
	public static final String ContentTypeForm = "application/x-www-form-urlencoded";

	public static final String HeaderHost = "Host";
	public static final String HeaderContentType = "Content-Type"; 
	public static final String HeaderContentLength = "Content-Length"; 

}
