/*
 * Scans .srt text line by line into SubtitleLine objects. A time line opens a new entry. Following
 * non-blank lines join its text with newlines, and a blank line closes the entry.
 */
package com.gardeza.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads .srt text: numbered blocks of a "hh:mm:ss,mmm --> hh:mm:ss,mmm" line, one or more text
 * lines and a blank line, in file order.
 */
public class SubtitleParser
{
	private static final Pattern TIMES = Pattern.compile("(\\d+):(\\d+):(\\d+),(\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+),(\\d+)");

	public static List<SubtitleLine> parse(InputStream in) throws IOException
	{
		List<SubtitleLine> lines = new ArrayList<SubtitleLine>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		SubtitleLine line = null;
		for (String s = reader.readLine(); s != null; s = reader.readLine())
		{
			Matcher m = TIMES.matcher(s);
			// lookingAt anchors the match at the start of the line but allows trailing text. Block
			// numbers come right after a blank line, while line is null, so they are skipped.
			if (m.lookingAt())
			{
				line = new SubtitleLine(millis(m, 1), millis(m, 5), "");
				lines.add(line);
			}
			else if (s.trim().isEmpty())
				line = null;
			else if (line != null)
				line.text = line.text.isEmpty() ? s : line.text + "\n" + s;
		}
		reader.close();
		return lines;
	}

	private static long millis(Matcher m, int group)
	{
		// Groups 1 to 4 hold the start time and groups 5 to 8 the end time, so group is 1 or 5.
		long h = Long.parseLong(m.group(group)), min = Long.parseLong(m.group(group + 1));
		long s = Long.parseLong(m.group(group + 2)), ms = Long.parseLong(m.group(group + 3));
		// Example: 01:02:03,450 gives ((1*60+2)*60+3)*1000+450 = 3723450 ms.
		return ((h * 60 + min) * 60 + s) * 1000 + ms;
	}
}
