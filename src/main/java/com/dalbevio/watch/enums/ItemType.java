/*
 * Lists the item kinds and provides a case-sensitive check of whether a string is one of their
 * names.
 */
package com.dalbevio.watch.enums;

public enum ItemType {
		UnKnown,
		Movie,
		Episode,
		Season,
		Series,
		Scene,
		Contributor;
	   //Check if input string is valid enum item
	   public static boolean contains(String inputString) {
		  
		   boolean result = false;
		   if(inputString != null){
		       for (ItemType e : values()) {
		           // Compares against name() exactly, so "Movie" matches but "movie" or null
		           // returns false.
		           if (e.name().equals(inputString)) {
		               return true;
		           }
		       }
		   }
		   
		   return result;
	    }
	}
