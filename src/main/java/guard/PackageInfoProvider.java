package guard;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * Looks up a package's PackageInfo, for the signing certificates the activity logs.
 */
public class PackageInfoProvider {

	public static PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags)
			throws NameNotFoundException {
		return packageManager.getPackageInfo(packageName, flags);
	}
}
