/*
 * Plain holder for one language row and its selection flag.
 */
package com.ralnevel.android.eventedge.languages;

class LanguageCode
{
	public long id;
	public String name;
	public String title;
	public boolean selected;
}
