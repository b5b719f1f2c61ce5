/*
 * Data holder for one sermon; pubDate, videoId and downloaded start as "0", the other fields null.
 */
package org.ralteto.tjc_ia.core;

public class Sermon
{
	public String 	id;
	public String 	title;
	public String 	author;
	public String 	church;
	public String 	url;
	public String 	type;
	public String	pubDate = "0";
	public String		videoId = "0";
	public String downloaded = "0";


}
