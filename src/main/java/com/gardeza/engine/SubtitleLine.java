package com.gardeza.engine;

/**
 * One subtitle: its text shows between from and to, in milliseconds of the movie.
 */
public class SubtitleLine
{
	/**
	 * Milliseconds from the movie's start, e.g. 00:01:02,500 is 62500.
	 */
	public long from;
	public long to;
	public String text;

	public SubtitleLine(long from, long to, String text)
	{
		this.from = from;
		this.to = to;
		this.text = text;
	}
}
