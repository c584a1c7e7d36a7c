// Stand-in for the Android support library's ActivityCompat, which no registry reached here serves.
package android.support.v4.app;

public class ActivityCompat
{
	public interface OnRequestPermissionsResultCallback
	{
		void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	}
}
