/*
 * Serializable pair of a note and a URL, held in the urlist list.
 */
package com.elvelin.framework.privatemonery.entity;

import java.io.Serializable;

public class PrivateMoneryShowURLEntity implements Serializable {

	private static final long serialVersionUID = 1248460106996059413L;

	public String note;
	
	public String vUrl;; 
}
