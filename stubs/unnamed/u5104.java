// Stand-in for the packing tool's start hook that the launcher calls before super.onCreate; it lets the launcher go on.
package unnamed;

import android.app.Activity;

public class u5104
{
	public static void 三(Activity activity)
	{
	}
}
