/*
 * Declares a nested permission class holding one constant permission string.
 */
package com.zaltafen.pmx_client;

public final class Manifest 
{
	public final static class permission 
	{
		public static final String C2D_MESSAGE = "com.example.newsapp.permission.C2D_MESSAGE";
	}
}
